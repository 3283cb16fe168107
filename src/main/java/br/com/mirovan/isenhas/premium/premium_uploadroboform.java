/*
 * Lets the user pick a CSV export of saved logins, turns its rows into encrypted JSON entries and
 * uploads them through ApiClient. The add button opens the system file picker, onActivityResult
 * copies the chosen file into the app data directory and shows its path in fileInput, and
 * importPasswords reads that path, checks the header and fills the shared passwords array. Before
 * uploading, importPasswords makes sure app.secret and app.passphrase are set, chaining
 * requestAuthToken and then requestKeyToken, which share the authRetries counter. uploadPasswords
 * then sends the entries in batches, toggling the progress views. TheftSensorMonitor runs only
 * while the activity is resumed, and its listener opens the login screen when it reports state
 * 100.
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

public class premium_uploadroboform extends AppCompatActivity {
    public TextView fileLabel;
    public EditText fileInput;
    /**
     * Every entry parsed by the current import; importPasswords replaces it on each read, and
     * uploadPasswords uses its length as the total in the progress text.
     */
    public JSONArray passwords = new JSONArray();
    public TextView spinnerLabel;
    public ProgressBar progressBar;
    public LinearLayout linearLayout;
    /**
     * Shared by both token requests and reset to 0 before each chain. A failed fetch retries while
     * the counter is 0 to 4 and gives up when it is 5, so one chain makes at most six attempts.
     */
    public int authRetries = 0;
    /**
     * Set in onCreate; it holds secret, passphrase and the encrypt and decrypt helpers used below.
     */
    public application app;

    /**
     * Returns the absolute path of the copy, or null when there is no resolver, the stream cannot
     * be opened or an IOException occurs.
     */
    public static String copyUriToTempFile(Context context, Uri uri) {
        String filePath = "";
        ContentResolver content = context.getContentResolver();

        if (content == null)
            return null;

        // The copy is named after the current time in milliseconds, inside the app's own data
        // directory.
        filePath = context.getApplicationInfo().dataDir + File.separator + System.currentTimeMillis();
        File file = new File(filePath);
        try {
            InputStream in = content.openInputStream(uri);
            if (in == null)
                return null;

            // cria um arquivo para saída
            OutputStream out = new FileOutputStream(file);
            // cria uma matriz para os bytes
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);  // gravar a saída
            out.close();
            in.close();
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Keeps only name, observation and password, so the user and encrypted fields set in
     * importPasswords are not part of the uploaded batch. A key that is missing or JSON null is
     * left out, and any exception gives null.
     */
    public final JSONObject copyEntry(JSONObject passwordJsonObject){
        try{
            JSONObject passwordJsonObject_clean = new JSONObject();
            if(!passwordJsonObject.isNull("name"))
                passwordJsonObject_clean.put("name",passwordJsonObject.getString("name"));
            if(!passwordJsonObject.isNull("observation"))
                passwordJsonObject_clean.put("observation",passwordJsonObject.getString("observation"));
            if(!passwordJsonObject.isNull("password"))
                passwordJsonObject_clean.put("password",passwordJsonObject.getString("password"));

            return passwordJsonObject_clean;
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public final String cleanUrl(String url){
        url = url.replaceAll("http://","");
        url = url.replaceAll("https://","");
        url = url.replace("www.","");
        url = url.replace("idmsa.","");
        url = url.replace("accounts.","");
        url = url.replace(".io","");
        url = url.replace(".gov","");
        url = url.replace(".ind","");
        url = url.replace(".sc","");
        url = url.replace(".sp","");
        url = url.replace(".rj","");
        url = url.replace(".mg","");
        url = url.replace(".com","");
        url = url.replace(".net","");
        url = url.replace(".br","");
        url = url.replace(".au","");
        url = url.replace(".cn","");
        url = url.replaceAll("\"","");
        return url;
    }

    // Sends up to 10 entries per request, then continues with the remaining ones
    public final void uploadPasswords(JSONArray remaining){
        progressBar.setVisibility(View.VISIBLE);
        spinnerLabel.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.INVISIBLE);

        // Shows how many entries have already gone. With 25 entries the calls show 0/25, 10/25 and
        // 20/25, as remaining shrinks from 25 to 15 to 5.
        String status = this.getString(R.string.sending_passwords) + " ("+(this.passwords.length()-remaining.length())+"/"+this.passwords.length()+")";

        this.spinnerLabel.setText(status);

        JSONArray batch = new JSONArray();
        // Takes at most the first ten entries: min(remaining.length(), 10).
        for(int i = 0 ; i < ((remaining.length() >= 10) ? 10 : remaining.length()) ; i++){
            try {
                batch.put(copyEntry(remaining.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try{
            // The next batch is only started from this callback, so batches go one at a time and
            // in order.
            ApiClient.getInstance().createItems(batch, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {

                    try {
                        // A status other than 200 stops the chain, and the later batches are not
                        // sent.
                        if(result.getInt("statusCode") != 200) {
                            progressBar.setVisibility(View.INVISIBLE);
                            spinnerLabel.setText(getString(R.string.error_sending));
                            return;
                        }
                        // With more than ten entries left, everything from index 10 on becomes the
                        // next call's input. With exactly ten, this batch was the last.
                        if(remaining.length() > 10){
                            JSONArray rest = new JSONArray();
                            for(int i = 10 ; i < remaining.length() ; i++){
                                rest.put(remaining.getJSONObject(i));
                            }
                            uploadPasswords(rest);
                            return;
                        }
                        Log.e("FIM","FIM");
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                        try {
                            // Records a flag once every batch has succeeded; putString can throw
                            // JSONException, which is only logged.
                            app.putString("getpasswords","ok");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(premium_uploadroboform.this);
                        builder.setTitle(getString(R.string.success));
                        builder.setMessage(getString(R.string.success_upload));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressBar.setVisibility(View.INVISIBLE);
                                spinnerLabel.setVisibility(View.INVISIBLE);
                                linearLayout.setVisibility(View.VISIBLE);
                                // Clearing the path means a new import needs a new file pick.
                                fileInput.setText("");
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }catch(Exception e){
                        spinnerLabel.setText(e.getLocalizedMessage());
                        progressBar.setVisibility(View.INVISIBLE);
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the key result and passes it to KeyFetcher.unlock. On failure it calls itself again
     * with no delay, under the retry limit of authRetries.
     */
    public final void requestKeyToken(){
        KeyFetcher.fetch("k")
            .addOnCompleteListener(new OnCompleteListener<KeyResult>() {
                @Override
                public void onComplete(Task<KeyResult> task) {
                    if (task.isSuccessful()) {
                        KeyFetcher.unlock(task.getResult(), app);
                        // The rows were read before the passphrase came: read them again with it.
                        if (app.passphrase.length() != 0) importPasswords(null); else uploadPasswords(passwords);
                    } else {
                        if(authRetries > 4){
                            spinnerLabel.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            linearLayout.setVisibility(View.VISIBLE);
                            application.showError(premium_uploadroboform.this, getString(R.string.error_auth));
                            return;
                        }
                        authRetries++;
                        requestKeyToken();
                    }
                }
            });
    }

    /**
     * Stores the fetched secret in app.secret and always chains to requestKeyToken. Resetting
     * authRetries first gives the key fetch its own six attempts.
     */
    public final void requestAuthToken(){
        KeyFetcher.fetch("auth")
            .addOnCompleteListener(new OnCompleteListener<KeyResult>() {
                @Override
                public void onComplete(Task<KeyResult> task) {
                    if (task.isSuccessful()) {
                        app.secret = KeyFetcher.secret(task.getResult(), app);
                        authRetries = 0;
                        requestKeyToken();
                    } else {
                        if(authRetries > 4){
                            spinnerLabel.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            linearLayout.setVisibility(View.VISIBLE);
                            application.showError(premium_uploadroboform.this, getString(R.string.error_auth) );
                            return;
                        }
                        authRetries++;
                        requestAuthToken();
                    }
                }
            });
    }

    /**
     * v is the clicked view, or null when requestKeyToken asks for a re-read after the key has
     * arrived.
     */
    public void importPasswords(View v){

        SharedPreferences sharedPref = getSharedPreferences("User", Context.MODE_PRIVATE);

        // matches("") is true only for an empty path, and the label turns red to flag the missing
        // file.
        if(fileInput.getText().toString().matches("")) {
            fileLabel.setTextColor(Color.parseColor("#E52449"));
            return;
        }else{
            fileLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        try {
            // Each line is split into its fields by the parser, so a comma inside a quoted field
            // stays in that field
            CSVParser parser = new CSVParserBuilder().withSeparator(',').withErrorLocale(Locale.getDefault()).build();
            // A path that no longer exists throws here and ends in the toast from the outer catch.
            FileReader reader = new FileReader(fileInput.getText().toString());
            Locale locale = Locale.getDefault();
            CSVReader csvReader = new CSVReaderBuilder(reader).withCSVParser(parser).withErrorLocale(locale).build();
            // The open reader still reads the plaintext copy, so the file itself goes now, unless
            // these rows are read again once the key has come.
            if (app.passphrase.length() != 0) new File(fileInput.getText().toString()).delete();

            // Starting from an empty array keeps a re-read from adding the rows twice.
            passwords = new JSONArray();

            // Every entry gets this decrypted account value; when the preference is absent, the
            // default string is what gets decrypted.
            String user = app.decrypt(sharedPref.getString("premiumEmail", "NOTOKEN"));

            // The first record is the header. Columns used: 0 name, 3 login, 4 password.
            String[] header = java.util.Objects.requireNonNull(csvReader.readNext());
            try {
                // A header with fewer than five columns throws here and is reported as the same
                // format error.
                if(!header[0].equals("Name") || !header[3].equals("Login") || !header[4].equals("Pwd")){
                    application.showError(this, getString(R.string.roboform_error_format));
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
                application.showError(this, getString(R.string.roboform_error_format));
                return;
            }

            String[] nextLine;
            boolean error = false;

            // A row is kept only when columns 0, 3 and 4 all differ from the header words, so a
            // single matching cell is enough to skip it.
            while ((nextLine = csvReader.readNext()) != null) {
                try{
                    // Rows with two or fewer fields are skipped silently. Rows with three or four
                    // fields throw on nextLine[3] or nextLine[4] and set error. Repeated header
                    // rows are skipped.
                    if(
                            nextLine.length > 2 &&

                            !nextLine[0].equals("Name") &&
                            !nextLine[3].equals("Login") &&
                            !nextLine[4].equals("Pwd")
                    ){
                        JSONObject password = new JSONObject();
                        password.put("name", app.encryptWithPassphrase(cleanUrl(nextLine[0])));
                        // Observation is set only when the login is non-empty.
                        if( nextLine[3].length() != 0)
                            password.put("observation", app.encryptWithPassphrase(nextLine[3]));
                        // The password is always set, even when the cell is empty.
                        password.put("password", app.encryptWithPassphrase(nextLine[4]));
                        password.put("user", user);
                        password.put("encrypted","1");
                        passwords.put(password);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    error = true;
                }
            }
            csvReader.close();
            Log.e("passwords", ""+passwords.length());

            // When any row failed, the user may go on with the rows parsed so far or cancel.
            // A re-read (v null) does not ask again.
            if(error && v != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.error));
                builder.setMessage(getString(R.string.error_upload));
                builder.setPositiveButton(getString(R.string.continue_alert), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        progressBar.setVisibility(View.VISIBLE);
                        spinnerLabel.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.INVISIBLE);

                        // Takes the same path as the no-error case below, but only after the user
                        // agrees.
                        if(app.secret.length() == 0) {
                            authRetries = 0;
                            requestAuthToken();
                        }else if(app.passphrase.length() == 0){
                            authRetries = 0;
                            requestKeyToken();
                        }
                        else
                            uploadPasswords(passwords);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel),new CancelClickListener());
                builder.create().show();
                // Returns so that nothing uploads until the user chooses in the dialog.
                return;
            }

            progressBar.setVisibility(View.VISIBLE);
            spinnerLabel.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.INVISIBLE);

            // Picks the first missing step. With no secret, auth then key are fetched. With a
            // secret but no passphrase, only the key is fetched. With both, the upload starts at
            // once.
            if(app.secret.length() == 0) {
                authRetries = 0;
                requestAuthToken();
            }else if(app.passphrase.length() == 0){
                authRetries = 0;
                requestKeyToken();
            }
            else
                uploadPasswords(passwords);
        }
        catch (Exception e){
            // A missing file, an empty file and read errors all end in this same toast.
            e.printStackTrace();
            Toast.makeText(this,getString(R.string.not_found_csv), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the system picker for any openable file type with request code 1.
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
            Uri uri = data.getData();
            // The path of the private copy, not the picked Uri, is what importPasswords later
            // opens.
            this.fileInput.setText(copyUriToTempFile(this, uri));
        }catch (Exception e){
            Toast.makeText(this, this.getString(R.string.error_url), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // Navigate back to the previous activity
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
    }
    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(this, premium_import.class);
        startActivity(i);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_uploadroboform);

        getSupportActionBar().setElevation(0.0f);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The HTML font element is empty, so the action bar shows no title text.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\"></font>"));

        fileLabel = findViewById(R.id.fileLabel);
        fileInput = findViewById(R.id.file);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        progressBar = findViewById(R.id.spinner);
        linearLayout = findViewById(R.id.linear);
        app = (application) getApplication();

        // The progress views start hidden; uploadPasswords and the import paths show them.
        progressBar.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);

        // Asks once for write storage permission with request code 0 when it is currently denied.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

        // initialize must run before getInstance is used below and in onResume.
        TheftSensorMonitor.initialize(this);

        // Assigning the field replaces any listener set earlier. State 100 opens the login screen.
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int appState) {
                if(appState == 100){
                    Intent i = new Intent(premium_uploadroboform.this,login.class);
                    startActivity(i);
                }
            }
        };
    }
}
