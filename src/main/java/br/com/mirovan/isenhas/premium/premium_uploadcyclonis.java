/*
 * Imports a CSV export chosen by the user and uploads its entries to the server in batches of ten.
 * A picked document is first copied into the app's data directory, and its path is shown in
 * fileInput. importPasswords then parses that copy into the shared passwords array, with one
 * object of encrypted fields per row. Before the upload, an empty secret starts fetchAuth and an
 * empty passphrase starts fetchKey, and after fetchKey succeeds the file is parsed again.
 * uploadPasswords sends ten entries, waits for a 200 status, calls itself with the rest, and ends
 * with a success dialog. While the screen is resumed, TheftSensorMonitor watches, and state 100
 * opens the login screen.
 */
package br.com.mirovan.isenhas.premium;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.login;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class premium_uploadcyclonis extends AppCompatActivity {
    /**
     * Holds the absolute path returned by copyUriToFile. importPasswords opens whatever path this
     * text holds and treats empty text as no file chosen.
     */
    public EditText fileInput;
    public TextView spinnerLabel, fileLabel;
    public ProgressBar spinner;
    public application app;
    /**
     * Holds every parsed row of the current import and is replaced on each read. uploadPasswords
     * uses its length as the total in the progress label while it works through shrinking copies.
     */
    public JSONArray passwords = new JSONArray();
    /**
     * The form container. It is hidden while the spinner and its label show progress, and shown
     * again when the flow ends or fails.
     */
    public LinearLayout linearLayout;
    /**
     * Retry counter shared by fetchAuth and fetchKey. Each caller sets it to 0 before starting a
     * chain, and fetchAuth resets it on success so that fetchKey gets its own attempts.
     */
    public int authRetries = 0;

    /**
     * Runs before fetchKey, and only when app.secret is empty. authRetries is shared with fetchKey:
     * a failure at count 0..4 retries, so there are at most six attempts before the error dialog.
     */
    public final void fetchAuth() {
        KeyFetcher.fetch("auth").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public void onComplete(Task<KeyResult> task) {
                if (!task.isSuccessful()){
                    if (authRetries>4){
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                        application.showError(premium_uploadcyclonis.this,getString(R.string.error_auth));
                    }else{
                        authRetries++;
                        fetchAuth();
                    }

                }else{
                    app.secret = KeyFetcher.secret(task.getResult(), app);
                    authRetries = 0;
                    fetchKey();
                }
            }
        });
    }

    /**
     * Same retry rule as fetchAuth, for the "k" key. Failures at counts 0 to 4 retry at once with
     * no delay. The next failure restores the form and shows error_auth.
     */
    public final void fetchKey() {
        KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public void onComplete(Task<KeyResult> task) {

                if (!task.isSuccessful()) {
                    if (authRetries > 4) {
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                        application.showError(premium_uploadcyclonis.this, getString(R.string.error_auth));
                    } else {
                        authRetries++;
                        fetchKey();
                    }
                } else {
                    KeyFetcher.unlock(task.getResult(), app);

                    // The rows were read before the passphrase came: read them again with it.
                    if (app.passphrase.length() != 0) importPasswords(null); else uploadPasswords(passwords);
                }
            }
        });
    }

    /**
     * Takes a view for a request from the screen, or null when fetchKey calls it again after
     * unlocking. It checks that a path was entered, parses and validates the CSV and builds one
     * JSON object per row. Then it starts fetchAuth, fetchKey or uploadPasswords, depending on
     * which of secret and passphrase are still empty.
     */
    public void importPasswords(View v){
        SharedPreferences sharedPref = getSharedPreferences("User",Context.MODE_PRIVATE);
        // matches("") is true only for exactly empty text. In that case the label turns red and
        // nothing else happens.
        if(this.fileInput.getText().toString().matches("")){
            fileLabel.setTextColor(Color.parseColor("#E52449"));

            return;
        }else {
            fileLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        CSVReader reader;
        try {
            // the parser splits each record into its fields and takes the quotes off them, so a
            // comma inside a quoted field stays in that field
            Locale locale = Locale.getDefault();
            CSVParser parser = new CSVParserBuilder().withSeparator(',').withErrorLocale(locale).build();
            reader = new CSVReaderBuilder(new FileReader(this.fileInput.getText().toString())).withCSVParser(parser).withErrorLocale(locale).build();
            // The open reader still reads the plaintext copy, so the file itself goes now, unless
            // these rows are read again once the key has come.
            if (app.passphrase.length() != 0) new File(this.fileInput.getText().toString()).delete();
            // A fresh array, so a re-read after fetchKey replaces the rows built earlier instead
            // of adding a second copy of each.
            passwords = new JSONArray();
            // The saved premiumEmail value, or "NOTOKEN" when that key is absent, is decrypted
            // once and copied into every row as "user".
            String decrypted = app.decrypt(sharedPref.getString("premiumEmail","NOTOKEN"));
            // An empty file makes readNext return null, so requireNonNull throws. The outer catch
            // then shows the not_found_csv toast, the same as for a missing file.
            String[] nextLine = java.util.Objects.requireNonNull(reader.readNext());
            boolean error = false;
            try {
                // The format error fires when any of the three header cells differs. Fewer than
                // four fields throws and gives the same error.
                if (!nextLine[0].equals("Title") || !nextLine[2].equals("Login Name") || !nextLine[3].equals("Password")){
                    application.showError(this,getString(R.string.cyclonis_error_format));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                application.showError(this,getString(R.string.cyclonis_error_format));
                return;
            }
            // Each record after the header becomes one entry. A row with fewer than four fields
            // throws inside the inner try, is left out and sets error, while the remaining rows
            // are still read.
            while ((nextLine = reader.readNext()) != null) {
                try {
                    // A repeated header row anywhere in the file is skipped, but not an entry
                    // whose password is the word "Password".
                    if(nextLine[0].equals("Title") && nextLine[2].equals("Login Name") && nextLine[3].equals("Password")) continue;
                    JSONObject obj = new JSONObject();
                    obj.put("name",app.encryptWithPassphrase(cleanUrl(nextLine[0])));
                    // The "Login Name" column is stored as "observation", and only when it is
                    // non-empty. Column 1 is never read.
                    if(nextLine[2].length() != 0)obj.put("observation",app.encryptWithPassphrase(nextLine[2]));
                    obj.put("password",app.encryptWithPassphrase(nextLine[3]));
                    obj.put("user",decrypted);
                    // The "user" and "encrypted" keys stay in the local rows only, because
                    // filterFields copies neither into the batch that is sent.
                    obj.put("encrypted","1");
                    this.passwords.put(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    error = true;
                }
            }
            reader.close();
            // A re-read (v null) does not ask again.
            if(error && v != null) {
                // Shown only on a first read with at least one bad row. Continue hides the form
                // and runs the same secret and passphrase checks as the branch without errors, so
                // only the rows that parsed are uploaded.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.error));
                builder.setMessage(getString(R.string.error_upload));
                builder.setPositiveButton(getString(R.string.continue_alert),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                spinner.setVisibility(View.VISIBLE);
                                spinnerLabel.setVisibility(View.VISIBLE);
                                linearLayout.setVisibility(View.INVISIBLE);
                                // Secret is checked before passphrase, because fetchAuth itself
                                // goes on to fetchKey once the secret is set.
                                if(app.secret.length()==0){
                                    authRetries = 0;
                                    fetchAuth();
                                }else{
                                    if(app.passphrase.length() == 0){
                                        authRetries = 0;

                                        fetchKey();
                                    }else {
                                        uploadPasswords(passwords);
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),new DismissListener());
                AlertDialog alertDialog = builder.create();

                alertDialog.show();
            }else{
                // On this branch the progress views are switched on only when a secret already
                // exists. On the fetchAuth path they appear later, during the re-read or in
                // uploadPasswords.
                if(app.secret.length()==0){
                    authRetries = 0;
                    fetchAuth();
                }else{
                    spinner.setVisibility(View.VISIBLE);
                    spinnerLabel.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.INVISIBLE);
                    // After a re-read started by fetchKey, the passphrase is already set, so this
                    // goes straight to uploadPasswords.
                    if(app.passphrase.length() == 0){
                        authRetries = 0;
                        fetchKey();
                    }else {
                        uploadPasswords(passwords);
                    }
                }
            }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.not_found_csv), Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Copies the content behind uri into a new file in the app's data directory, named by the
     * current time in milliseconds, and returns its absolute path. It returns null when there is
     * no resolver, when the stream cannot be opened, or when an IOException occurs.
     */
    public static String copyUriToFile(Context context, Uri uri) {
        ContentResolver content = context.getContentResolver();
        if (content == null) {
            return null;
        }
        String filePath = context.getApplicationInfo().dataDir + File.separator + System.currentTimeMillis();

        File file = new File(filePath);
        try {
            InputStream inputStream = content.openInputStream(uri);
            if (inputStream == null) {
                return null;
            }

            OutputStream outputStream = new FileOutputStream(file);
            // Copies in 1024-byte chunks. read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }

            outputStream.close();
            inputStream.close();

        } catch (IOException ignore) {
            return null;
        }

        return file.getAbsolutePath();
    }

    /**
     * Copies only name, observation and password into a new object. Keys that are absent or hold
     * JSON null are left out, and an exception makes it return null.
     */
    public final JSONObject filterFields(JSONObject entry){
        try{
            JSONObject obj = new JSONObject();
            if(!entry.isNull("name"))obj.put("name",entry.getString("name"));
            if(!entry.isNull("observation"))obj.put("observation",entry.getString("observation"));
            if(!entry.isNull("password"))obj.put("password",entry.getString("password"));
            return obj;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public final String cleanUrl(String url){
        return url
                .replaceAll("http://","")
                .replaceAll("https://","")
                .replace("www.","")
                .replace("idmsa.","")
                .replace("accounts.","")
                .replace(".io","")
                .replace(".gov","")
                .replace(".ind","")
                .replace(".sc","")
                .replace(".sp","")
                .replace(".rj","")
                .replace(".mg","")
                .replace(".com","")
                .replace(".net","")
                .replace(".br","")
                .replace(".au","")
                .replace(".cn","")
                .replaceAll("\"","");
    }


    /**
     * Sends the first ten entries of items, and only after a 200 status calls itself with the
     * rest, so batches go out one at a time and in order. The first call gets the full passwords
     * array, and each later call gets a new array holding what remains.
     */
    public final void uploadPasswords(JSONArray items){

        spinner.setVisibility(View.VISIBLE);
        spinnerLabel.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.INVISIBLE);
        // The done count is the total minus what remains. With 25 rows the label reads 0/25, then
        // 10/25, then 20/25 before the last five are sent.
        String spinnerLabelText = getString(R.string.sending_passwords)+" ("+(passwords.length()-items.length())+"/"+passwords.length()+")";
        spinnerLabel.setText(spinnerLabelText);
        JSONArray batch = new JSONArray();
        // Takes at most ten entries. An entry that fails to read is logged and left out of the
        // batch.
        for(int i = 0; i<(items.length()<10?items.length():10);i++){
            try {
                batch.put(filterFields(items.getJSONObject(i)));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        try {
            ApiClient.getInstance().createItems(batch, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    try {
                        if(result.getInt("statusCode") ==200){
                            JSONArray rest = new JSONArray();
                            // More than ten means entries remain. Ten or fewer means this batch
                            // was the last.
                            if(items.length()>10) {
                                for (int i = 10; i < items.length(); i++)
                                    rest.put(items.getJSONObject(i));
                                uploadPasswords(rest);
                            }else{
                                Log.e("FIM","FIM");
                                spinnerLabel.setVisibility(View.INVISIBLE);
                                spinner.setVisibility(View.INVISIBLE);
                                linearLayout.setVisibility(View.VISIBLE);
                                try {
                                    // Stored under getpasswords through the application object
                                    // only after every batch has gone.
                                    app.putString("getpasswords", "ok");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(premium_uploadcyclonis.this);
                                builder.setTitle(getString(R.string.success));
                                builder.setMessage(getString(R.string.success_upload));
                                builder.setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                spinner.setVisibility(View.INVISIBLE);
                                                spinnerLabel.setVisibility(View.INVISIBLE);
                                                linearLayout.setVisibility(View.VISIBLE);
                                                // With the path cleared, a repeated import stops at
                                                // the empty-path check until a new file is picked.
                                                fileInput.setText("");
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                            }
                        }else{
                            // Any status other than 200 stops the chain: the spinner hides and the
                            // label shows error_sending, while the form stays hidden.
                            spinner.setVisibility(View.INVISIBLE);
                            spinnerLabel.setText(getString(R.string.error_sending));
                        }

                    }catch (Exception e){
                        // An exception while reading the response, such as a missing statusCode,
                        // puts its message in the label.
                        spinnerLabel.setText(e.getLocalizedMessage());
                        spinner.setVisibility(View.INVISIBLE);
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opens the system picker for any openable file type with request code 1. The chosen document
     * arrives in onActivityResult.
     */
    public void add(View v){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        try {
            this.fileInput.setText(copyUriToFile(this,data.getData()));
        }catch (Exception e){
            Toast.makeText(this, getString(R.string.error_url), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onBackPressed(){
        super.onBackPressed();
        startActivity(new Intent(premium_uploadcyclonis.this, premium_import.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_uploadcyclonis);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The HTML holds no text, so the action bar shows an empty title.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\"></font>"));
        fileLabel = findViewById(R.id.fileLabel);
        fileInput = findViewById(R.id.file);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        spinner = findViewById(R.id.spinner);
        linearLayout = findViewById(R.id.linear);
        this.app = ((application) getApplication());
        // Only the form is visible until an import begins.
        spinner.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);
        // Requests WRITE_EXTERNAL_STORAGE with request code 0 whenever the check is denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        // initialize must come before setTheftStateListener, which uses getInstance.
        TheftSensorMonitor.initialize(this);
        setTheftStateListener();
    }
    private void setTheftStateListener() {
        // 100: the session has expired, go back to the login screen
        TheftSensorMonitor.getInstance().listener = state -> {
            if(state == 100){
                Intent intent = new Intent(this, login.class);
                startActivity(intent);
            }

        };

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return false;
        }

    }

    @Override
    public final void onPause(){
        super.onPause();
        // Monitoring is stopped here and started again in onResume, so it runs only while this
        // screen is resumed.
        TheftSensorMonitor.getInstance().stopMonitoring();

    }

    @Override
    public final void onResume(){
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();


    }
}
