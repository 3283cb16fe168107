/*
 * Imports a password CSV export, encrypts each row and uploads the entries to the server. The user
 * picks a file with add, onActivityResult copies it into the app's data directory through
 * getPathFromUri, and importPasswords parses that copy into the passwords field. The secret and
 * passphrase must be present before sending: requestAuth fetches the secret and then calls
 * requestKey, which gets the passphrase and re-reads the file with it before uploadPasswords sends
 * the list ten entries at a time. authRetries is one retry counter shared by both key requests,
 * and the theft sensor monitor runs only between onResume and onPause.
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
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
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

import androidx.core.app.ActivityCompat;
import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import keys.KeyResult;

/**
 * Views are bound in onCreate; the spinner, its label and linearLayout swap visibility so that
 * either the form or the progress state is shown.
 */
public class premium_uploadgoogle extends AppCompatActivity {
    public TextView fileLabel;
    public EditText fileInput;
    public ProgressBar spinner;
    public TextView spinnerLabel;
    public application app;
    public LinearLayout linearLayout;

    /**
     * Holds the entries from the latest importPasswords call, each with an encrypted name and
     * password, an optional observation, and the user and encrypted keys; uploadPasswords uses its
     * length as the progress total.
     */
    public JSONArray passwords = new JSONArray();
    /**
     * Counts failed key fetches; callers set it to 0 before starting requestAuth or requestKey.
     */
    public int authRetries = 0;

    /**
     * Retries share authRetries: a failure retries while the count is 0 to 4, so there are at most
     * six attempts before the error is shown. Success resets the count so requestKey gets
     * its own budget.
     */
    public final void requestAuth(){
        KeyFetcher.fetch("auth")
                .addOnCompleteListener(new OnCompleteListener<KeyResult>() {
                    @Override
                    public void onComplete(Task<KeyResult> task) {
                        if(task.isSuccessful()) {
                            app.secret = KeyFetcher.secret(task.getResult(), app);
                            authRetries = 0;
                            requestKey();
                        }else{

                            if(authRetries > 4) {
                                spinnerLabel.setVisibility(View.INVISIBLE);
                                spinner.setVisibility(View.INVISIBLE);
                                linearLayout.setVisibility(View.VISIBLE);
                                application.showError(premium_uploadgoogle.this, getString(R.string.error_auth));
                            }else{
                                authRetries++;
                                requestAuth();
                            }
                        }
                    }
                });
    }

    /**
     * Reached either after auth succeeds or directly when app.secret is set but app.passphrase is
     * empty. Retry rules are the same as requestAuth.
     */
    public final void requestKey(){
        KeyFetcher.fetch("k")
                .addOnCompleteListener(new OnCompleteListener<KeyResult>() {
                    @Override
                    public void onComplete(Task<KeyResult> task) {
                        if(task.isSuccessful()) {
                            KeyFetcher.unlock(task.getResult(), app);
                            // The rows were read before the passphrase came: read them again with it.
                            if (app.passphrase.length() != 0) importPasswords(null); else uploadPasswords(passwords);
                        }else{

                            if(authRetries > 4) {
                                spinnerLabel.setVisibility(View.INVISIBLE);
                                spinner.setVisibility(View.INVISIBLE);
                                linearLayout.setVisibility(View.VISIBLE);
                                application.showError(premium_uploadgoogle.this, getString(R.string.error_auth));
                            }else{
                                authRetries++;
                                requestKey();
                            }
                        }
                    }
                });
    }

    /**
     * v is the clicked view on a user import and null when requestKey re-reads the file; a null v
     * only skips the partial-error dialog.
     */
    public void importPasswords(View v){
        SharedPreferences prefs = getSharedPreferences("User", Context.MODE_PRIVATE);

        // matches("") is true only for an empty path; the label turns red to flag the missing file
        // and nothing is read.
        if(fileInput.getText().toString().matches("")){
            fileLabel.setTextColor(Color.parseColor("#E52449"));
        }else {

            fileLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
            try {
                // Each line is split into its fields by the parser, so a comma inside a quoted
                // field stays in that field
                CSVParser parser = new CSVParserBuilder().withSeparator(',').withErrorLocale(Locale.getDefault()).build();
                // A missing or unreadable path throws here and ends in the not_found_csv toast of
                // the outer catch.
                CSVReader csvReader = new CSVReaderBuilder(new FileReader(fileInput.getText().toString())).withCSVParser(parser).withErrorLocale(Locale.getDefault()).build();
                // The open reader still reads the plaintext copy, so the file itself goes now,
                // unless these rows are read again once the key has come.
                if (app.passphrase.length() != 0) new File(fileInput.getText().toString()).delete();
                passwords = new JSONArray();

                // The stored account email is decrypted once and tagged onto every entry;
                // "NOTOKEN" is the default passed when none is stored.
                String email = app.decrypt(prefs.getString("premiumEmail","NOTOKEN"));

                boolean isError = false;
                // The first row is taken as the header. An empty file makes readNext() return null,
                // and the outer catch shows not_found_csv.
                String[] firstLine = java.util.Objects.requireNonNull(csvReader.readNext());
                try {
                    // Only the first four header cells are checked, so extra trailing columns
                    // pass; a header with fewer than four cells throws and reaches the catch below
                    // with the same format error.
                    if(!firstLine[0].equals("name") || !firstLine[1].equals("url") || !firstLine[2].equals("username") || !firstLine[3].equals("password")){
                        application.showError(this,getString(R.string.google_error_format));
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    application.showError(this,getString(R.string.google_error_format));
                    return;
                }

                String[] row = null;
                while ((row = csvReader.readNext()) != null) {

                    try {

                        // A row with fewer than four fields throws, sets isError and is skipped.
                        // A repeated header is skipped, but not an entry whose password is the
                        // word "password".
                        if(!(row[0].equals("name") && row[2].equals("username") && row[3].equals("password"))) {
                            JSONObject pass = new JSONObject();

                            String url = row[0];
                            String name = stripUrlPrefixes(url);

                            pass.put("name", app.encryptWithPassphrase(name));

                            // An empty username adds no observation key, and filterPasswordFields
                            // then sends none for that entry.
                            if (row[2].length() != 0) {
                                pass.put("observation", app.encryptWithPassphrase(row[2]));
                            }

                            pass.put("password",app.encryptWithPassphrase(row[3]));

                            // user and encrypted stay in the local list only: filterPasswordFields
                            // drops them before upload.
                            pass.put("user",email);

                            pass.put("encrypted","1");

                            passwords.put(pass);
                        }

                    } catch (Exception e) {
                        isError = true;
                        e.printStackTrace();
                    }
                }

                csvReader.close();
                Log.e("passwords",passwords.length()+"");

                // Rows that failed are already dropped. The user can still upload the rows that
                // parsed or cancel the whole import.
                // A re-read (v null) does not ask again.
                if (isError && v != null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);

                    alert.setTitle(getString(R.string.error));
                    alert.setMessage(getString(R.string.error_upload));

                    alert.setPositiveButton(getString(R.string.continue_alert), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            spinner.setVisibility(View.VISIBLE);
                            spinnerLabel.setVisibility(View.VISIBLE);

                            linearLayout.setVisibility(View.INVISIBLE);

                            // No secret means auth and then key, a secret without passphrase means
                            // key only, and with both present the upload starts at once.
                            if(app.secret.length() == 0){
                                authRetries = 0;
                                requestAuth();
                            }else{
                                if(app.passphrase.length() == 0){
                                    authRetries = 0;
                                    requestKey();
                                }else{
                                    uploadPasswords(passwords);
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    alert.setNegativeButton(getString(R.string.cancel), new CancelClickListener());
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } else {
                    // With no failed rows, or on a re-read, the upload path starts without asking.
                    spinner.setVisibility(View.VISIBLE);
                    spinnerLabel.setVisibility(View.VISIBLE);

                    linearLayout.setVisibility(View.INVISIBLE);

                    if(app.secret.length() == 0){
                        authRetries = 0;
                        requestAuth();
                    }else{
                        if(app.passphrase.length() == 0){
                            authRetries = 0;
                            requestKey();
                        }else{
                            uploadPasswords(passwords);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.not_found_csv), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the picked content into a new file in the app's data directory and returns its
     * absolute path, or null if the resolver or stream is missing or an IOException occurs.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
            return null;
        // The file name is the current time in milliseconds, so each pick makes a new file.
        String tempFilename = (context.getApplicationInfo()).dataDir + File.separator + System.currentTimeMillis();
        File filePath = new File(tempFilename);
        try {
            InputStream inputStream = contentResolver.openInputStream(uri);
            if (inputStream == null)
                return null;
            OutputStream outputStream = new FileOutputStream(filePath);
            byte[] bytes = new byte[1024];
            while (true) {
                int i = inputStream.read(bytes);
                // read returns -1 at the end of the stream, which leaves the loop; a read of 0
                // also stops it.
                if (i > 0) {
                    outputStream.write(bytes, 0, i);
                    continue;
                }
                break;
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException f) {
            return null;
        }
        return filePath.getAbsolutePath();
    }

    /**
     * Builds the object that is actually sent: only name, observation and password are copied,
     * each only when present and non-null; any error returns null.
     */
    public final JSONObject filterPasswordFields(JSONObject item){

        try {
            JSONObject json = new JSONObject();

            if (!item.isNull("name"))
                json.put("name", item.getString("name"));

            if (!item.isNull("observation"))
                json.put("observation", item.getString("observation"));

            if (!item.isNull("password"))
                json.put("password", item.getString("password"));

            return json;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Removes each listed scheme, subdomain and suffix token wherever it occurs in the string, in
     * the order shown, not only at the start or end. The two scheme patterns go through replaceAll
     * as regexes, which match them literally since they hold no special characters.
     */
    public final String stripUrlPrefixes(String url)
    {
        return url.replaceAll("http://", "").
                replaceAll("https://", "").
                replace("www.","").
                replace("idmsa.","").
                replace("accounts.","").
                replace(".io","").
                replace(".gov","").
                replace(".ind","").
                replace(".sc","").
                replace(".sp","").
                replace(".rj","").
                replace(".mg","").
                replace(".com","").
                replace(".net","").
                replace(".br","").
                replace(".au","").
                replace(".cn","")
                ;
    }

    // Sends the entries in batches of 10, recursing with the remainder after each successful batch
    public final void uploadPasswords(final JSONArray remaining){

        spinner.setVisibility(View.VISIBLE);
        spinnerLabel.setVisibility(View.VISIBLE);

        linearLayout.setVisibility(View.INVISIBLE);

        // passwords is the field holding the full import list. With 25 entries and 15 remaining,
        // the label reads "(10/25)".
        String text = getString(R.string.sending_passwords) + " (" + (passwords.length()-remaining.length()) + "/" + passwords.length() + ")";
        spinnerLabel.setText(text);

        JSONArray batch = new JSONArray();

        // max becomes the smaller of 10 and the remaining count; with 3 left the batch holds
        // entries 0 to 2.
        int max = 10;

        // An empty list sends an empty batch, and the reply then leads straight to the success
        // dialog.
        if(remaining.length() < 10){
            max = remaining.length();
        }

        for(int i = 0; i < max; i++){

            try {
                // An element that is not a JSON object throws, is logged and is left out of the
                // batch.
                batch.put(filterPasswordFields(remaining.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        try {

            // The next batch is only sent from this callback, so batches go out one after another,
            // each after the previous reply.
            ApiClient.getInstance().createItems(batch, new ApiClient.ResultCallback<JSONObject>() {

                @Override
                public void onResult(JSONObject response) {

                    try {
                        // Only a statusCode of 200 moves on; with 25 entries the batches hold 10,
                        // 10 and 5.
                        if(response.getInt("statusCode") == 200){
                            JSONArray rest = new JSONArray();

                            // Exactly 10 remaining ends here as well, since that batch held them
                            // all.
                            if(remaining.length() > 10){

                                for(int i = 10; i < remaining.length();i++){
                                    rest.put(remaining.getJSONObject(i));
                                }

                                uploadPasswords(rest);

                            }else{
                                Log.e("FIM","FIM");
                                spinnerLabel.setVisibility(View.INVISIBLE);
                                spinner.setVisibility(View.INVISIBLE);
                                linearLayout.setVisibility(View.VISIBLE);

                                try {
                                    // Sets the getpasswords value to "ok" once every batch has
                                    // been accepted.
                                    app.putString("getpasswords", "ok");
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                                AlertDialog.Builder alert = new AlertDialog.Builder(premium_uploadgoogle.this);

                                alert.setTitle(getString(R.string.success));
                                alert.setMessage(getString(R.string.success_upload));

                                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        spinner.setVisibility(View.INVISIBLE);
                                        spinnerLabel.setVisibility(View.INVISIBLE);

                                        linearLayout.setVisibility(View.VISIBLE);

                                        // Clearing the path means another import needs a new file
                                        // pick.
                                        fileInput.setText("");
                                        dialog.dismiss();
                                    }
                                });

                                AlertDialog alertDialog = alert.create();
                                alertDialog.show();
                            }
                        }else{
                            // On a non-200 reply the form stays hidden and the label shows the
                            // error; the batch is not sent again.
                            spinner.setVisibility(View.INVISIBLE);
                            spinnerLabel.setText(getString(R.string.error_sending));
                        }

                    }catch (Exception error){
                        // A reply without statusCode, or any other failure here, shows its message
                        // in place of the progress text.
                        spinnerLabel.setText(error.getLocalizedMessage());
                        spinner.setVisibility(View.INVISIBLE);

                        error.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opens the system picker for any openable file type; its result comes back to
     * onActivityResult with request code 1.
     */
    public void add(View v){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        try {
            // The request and result codes are not checked; a cancelled pick gives null data,
            // which throws and shows the error_url toast.
            fileInput.setText(getPathFromUri(this, data.getData()));
        }catch (Exception e){
            Toast.makeText(this, getString(R.string.error_url), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onBackPressed() {
        // super closes this screen as usual, and premium_import is then started in its place.
        super.onBackPressed();
        Intent intent = new Intent(this,premium_import.class);
        startActivity(intent);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_uploadgoogle);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The title is set to an empty font element, so the bar shows no text.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\"></font>"));

        fileLabel = findViewById(R.id.fileLabel);
        fileInput = findViewById(R.id.file);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        spinner = findViewById(R.id.spinner);
        linearLayout = findViewById(R.id.linear);

        app = (application)getApplication();

        spinner.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);

        // Write storage permission is requested, with request code 0, only when it is currently
        // denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }

        TheftSensorMonitor.initialize(this);
        // A state of 100 from the monitor opens the login screen; this screen is not finished by
        // it.
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener(){

            @Override
            public void onStateChanged(int state) {
                if(state == 100){
                    Intent intent = new Intent(premium_uploadgoogle.this, login.class);
                    startActivity(intent);
                }
            }

        };
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, and it behaves like the back button.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Monitoring stops when the screen leaves the foreground and restarts in onResume, so the
        // listener set in onCreate reacts only while this screen is active.
        TheftSensorMonitor.getInstance().stopMonitoring();
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
    }
}
