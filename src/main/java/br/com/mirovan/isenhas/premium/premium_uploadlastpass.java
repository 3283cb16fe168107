/*
 * Lets the user pick a LastPass CSV export, copies it into the app's data directory, turns each
 * row into an encrypted JSON entry and uploads the entries to the server. The picker result goes
 * through copyUriToFile into fileInput, and importPasswords reads that path into the shared
 * passwords array. If app.secret or app.passphrase is still empty, the KeyFetcher chain runs first
 * (requestAuth, then requestKey). sendPasswords then posts the entries through ApiClient ten at a
 * time, calling itself again from each success callback. authRetries is shared by both key
 * requests, and the theft monitor runs only while the screen is resumed.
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

import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * *****************************************************************************
 * <p>
 * Classe responsável por importar as senhas do Last Pass
 *******************************************************************************/

public class premium_uploadlastpass extends AppCompatActivity {

    public EditText fileInput;
    public LinearLayout formLayout;
    public TextView spinnerLabel, fileLabel;
    public ProgressBar progressSpinner;
    public application app;
    /**
     * Holds every entry built by the latest import. sendPasswords reads its length as the total
     * for the progress label, so it must not be replaced while an upload is running.
     */
    public JSONArray passwords = new JSONArray();
    /**
     * Counts failed attempts across requestAuth and requestKey. Callers reset it to zero before
     * starting a chain, and a successful auth resets it so the key request gets its own budget.
     */
    public int authRetries = 0;

    /**
     * Fetches the auth key. On success it stores the derived secret in the application object and
     * goes on to requestKey.
     */
    public final void requestAuth(){

        KeyFetcher.fetch("auth").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public void onComplete(Task<KeyResult> task) {
                // With the counter starting at zero, failures 1 to 5 raise it to 5 and retry. The
                // sixth failure sees 5 > 4, restores the form and shows error_auth, so there are
                // six attempts in all.
                if (!task.isSuccessful()) {
                    if (authRetries > 4) {
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        progressSpinner.setVisibility(View.INVISIBLE);
                        formLayout.setVisibility(View.VISIBLE);
                        application.showError(premium_uploadlastpass.this, getString(R.string.error_auth));
                    } else {
                        authRetries++;
                        requestAuth();
                    }
                } else {
                    // The counter is cleared here because requestKey checks the same field and
                    // would otherwise start with the retries already used by auth.
                    app.secret = KeyFetcher.secret(task.getResult(), app);
                    authRetries = 0;
                    requestKey();
                }
            }
        });

    }

    /**
     * Fetches the key that unlocks the passphrase, retrying on the same six-attempt rule as
     * requestAuth. It does not reset authRetries itself on success.
     */
    public final void requestKey(){

        KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public void onComplete(Task<KeyResult> task) {
                if (!task.isSuccessful()) {
                    if (authRetries > 4) {
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        progressSpinner.setVisibility(View.INVISIBLE);
                        formLayout.setVisibility(View.VISIBLE);
                        application.showError(premium_uploadlastpass.this, getString(R.string.error_auth));
                    } else {
                        authRetries++;
                        requestKey();
                    }
                } else {
                    // If the passphrase is still empty after unlocking, the rows already held,
                    // which were encrypted with that empty passphrase, are uploaded as they are.
                    KeyFetcher.unlock(task.getResult(), app);
                    // The rows were read before the passphrase came: read them again with it.
                    if (app.passphrase.length() != 0) importPasswords(null); else sendPasswords(passwords);
                }
            }
        });

    }

    /**
     * Called from the form with a view, or from requestKey with null. Null means a re-read, which
     * skips the partial-error dialog.
     */
    public void importPasswords(View view) {
        SharedPreferences prefs = getSharedPreferences("User", Context.MODE_PRIVATE);

        // An empty path only turns the file label red and parses nothing.
        if (!fileInput.getText().toString().matches("")) {
            fileLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
            try {
                CSVReader reader;
                // The parser splits each line into its fields, so a comma inside a quoted field
                // stays in that field.
                reader = new CSVReaderBuilder(new FileReader(fileInput.getText().toString())).withCSVParser(new CSVParserBuilder().withSeparator(',').withErrorLocale(Locale.getDefault()).build()).withErrorLocale(Locale.getDefault()).build();
                // The open reader still reads the plaintext copy, so the file itself goes now,
                // unless these rows are read again once the key has come.
                if (app.passphrase.length() != 0) new File(fileInput.getText().toString()).delete();
                String[] line;
                passwords = new JSONArray();
                // The decrypted account email is added to every entry as "user", in plain form,
                // unlike the other fields.
                String user = app.decrypt(prefs.getString("premiumEmail", "NOTOKEN"));
                // The first row is the header. An empty file makes readNext() return null, which
                // throws here and is reported by the outer catch as not_found_csv.
                String[] nextLine = java.util.Objects.requireNonNull(reader.readNext());

                // Verifica se o cabeçalho segue o formato do LastPass
                try {
                    // Only columns 1, 2 and 5 of the header are checked. A header with fewer than
                    // six columns throws, and the catch below reports the same format error.
                    if (!nextLine[1].equals("username") || !nextLine[2].equals("password") || !nextLine[5].equals("name")) {
                        application.showError(premium_uploadlastpass.this, getString(R.string.lastpass_error_format));
                        return;
                    }
                } catch (Exception ex) {
                        ex.printStackTrace();
                        application.showError(premium_uploadlastpass.this, getString(R.string.lastpass_error_format));
                        return;
                }

                // Set when any data row throws. That row is dropped, because passwords.put is the
                // last step of the try.
                boolean error = false;
                while ((line = reader.readNext()) != null) {
                    try {
                        // Columns used are 1 (username, stored as observation), 2 (password) and 5
                        // (name). A short row throws here and sets the error flag.
                        // Skips rows that repeat the header, but not an entry whose password is
                        // the word "password".
                        if (!(line[5].equals("name") && line[2].equals("password") && line[1].equals("username"))) {
                            JSONObject pass = new JSONObject();
                            pass.put("name", app.encryptWithPassphrase(stripDomain(line[5])));

                            // An empty username adds no observation key, so copyEntry later skips
                            // that field for the entry.
                            if (line[1].length() != 0) {
                                pass.put("observation", app.encryptWithPassphrase(line[1]));
                            }

                            pass.put("password", app.encryptWithPassphrase(line[2]));
                            // The "user" and "encrypted" keys stay in the passwords array only,
                            // because copyEntry copies just name, observation and password into
                            // each upload batch.
                            pass.put("user", user);
                            pass.put("encrypted", "1");

                            passwords.put(pass);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        error = true;
                    }
                }

                // The row count is logged at error level, so it shows up under any log filter.
                reader.close();
                Log.e("passwords", passwords.length() + "");
                // The upload chain is the same in both branches. The only difference is that this
                // one waits for the user to confirm.
                // A re-read (view null) does not ask again.
                if (error && view != null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(premium_uploadlastpass.this);
                    dialog.setTitle(getString(R.string.error));
                    dialog.setMessage(getString(R.string.error_upload));
                    dialog.setPositiveButton(getString(R.string.continue_alert), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dia, int whichButton) {
                            progressSpinner.setVisibility(View.VISIBLE);
                            spinnerLabel.setVisibility(View.VISIBLE);
                            formLayout.setVisibility(View.INVISIBLE);

                            // The order matters: without a secret the whole chain runs from auth,
                            // and with a secret but no passphrase only the key is fetched. Only
                            // when both are present does the upload start directly.
                            if(app.secret.length() == 0){
                                authRetries = 0;
                                requestAuth();
                            }else if(app.passphrase.length() == 0){
                                authRetries = 0;
                                requestKey();
                            }else{
                                sendPasswords(passwords);
                            }

                            dia.dismiss();
                        }
                    });
                    // Cancel leaves the parsed rows in passwords, and nothing is uploaded.
                    dialog.setNegativeButton(getString(R.string.cancel), new DismissListener());
                    AlertDialog alert = dialog.create();
                    alert.show();

                } else {

                    progressSpinner.setVisibility(View.VISIBLE);
                    spinnerLabel.setVisibility(View.VISIBLE);
                    formLayout.setVisibility(View.INVISIBLE);

                    if(app.secret.length() == 0){
                        authRetries = 0;
                        requestAuth();
                    }else if(app.passphrase.length() == 0){
                        authRetries = 0;
                        requestKey();
                    }else{
                        sendPasswords(passwords);
                    }


                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(premium_uploadlastpass.this, getString(R.string.not_found_csv), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The red label is the only signal that no file was chosen; no toast is shown.
            fileLabel.setTextColor(Color.parseColor("#E52449"));
        }

    }

    /**
     * Copies the content behind a picker URI into a new file in the app's data directory and
     * returns its absolute path. It returns null when there is no resolver, the stream cannot be
     * opened, or an IOException occurs.
     */
    public static String copyUriToFile(Context context, Uri srcUri) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }
        // The file is named after the current time in milliseconds, so each pick makes a new file
        // rather than overwriting an older copy.
        String filepath =  context.getApplicationInfo().dataDir + File.separator + System.currentTimeMillis();
        File file = new File(filepath);

        try {
            InputStream inputStream = resolver.openInputStream(srcUri);
            if (inputStream == null) {
                return null;
            }

            OutputStream outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. It cannot return 0 here,
            // because the buffer is never empty.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
            inputStream.close();
        } catch (IOException ignore) {
            return null;
        }

        return file.getAbsolutePath();
    }

    /**
     * Builds the upload form of an entry from the name, observation and password keys, leaving out
     * any key that is absent or null. It returns null if reading the entry throws.
     */
    public final JSONObject copyEntry(JSONObject entry){
        try {
            JSONObject newEntry = new JSONObject();
            if(!entry.isNull("name")) {
                newEntry.put("name", entry.getString("name"));
            }

            if(!entry.isNull("observation")) {
                newEntry.put("observation", entry.getString("observation"));
            }

            if(!entry.isNull("password")) {
                newEntry.put("password", entry.getString("password"));
            }
            return newEntry;
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * The parts are plain text, not regular expressions. A "." followed by, for example, "io" or
     * "com" is removed, wherever it appears in the string.
     */
    public final String stripDomain(String string) {
        // replaceAll takes a regular expression, but these patterns hold no special characters, so
        // they match literally like the replace calls below.
        string = string.replaceAll("http://", "");
        string = string.replaceAll("https://", "");
        string = string.replace("www.", "");
        string = string.replace("idmsa.", "");
        string = string.replace("accounts.", "");
        // Order matters for overlapping parts. For example, ".com" is removed before ".br", so
        // "site.com.br" becomes "site" in two steps.
        string = string.replace(".io", "");
        string = string.replace(".gov", "");
        string = string.replace(".ind", "");
        string = string.replace(".sc", "");
        string = string.replace(".sp","");
        string = string.replace(".rj","");
        string = string.replace(".mg","");
        string = string.replace(".com", "");
        string = string.replace(".net", "");
        string = string.replace(".br", "");
        string = string.replace(".au", "");
        string = string.replace(".cn", "");

        return string;
    }

    // Envia as senhas em lotes de 10 e chama a si mesmo com o restante
    public final void sendPasswords(final JSONArray remaining) {

        // Each call shows the spinner again, since the first call may come straight from a key
        // callback while the form is still visible.
        progressSpinner.setVisibility(View.VISIBLE);
        spinnerLabel.setVisibility(View.VISIBLE);
        formLayout.setVisibility(View.INVISIBLE);

        // The count is the number of entries sent before this batch. With 25 entries, the label
        // shows 0/25, then 10/25, then 20/25.
        final String send = getString(R.string.sending_passwords) + " (" + (this.passwords.length() - remaining.length()) + "/" + this.passwords.length() + ")";
        spinnerLabel.setText(send);

        JSONArray batch = new JSONArray();

        // A batch takes at most the first ten remaining entries. An empty array still sends an
        // empty batch, and a 200 reply then ends the upload with the success dialog.
        int length = remaining.length() < 10 ? remaining.length() : 10;

        for (int i = 0; i < length; i++) {
            try {
                // A failed copy only logs the error, and the loop goes on with the next entry of
                // the batch.
                JSONObject entry = copyEntry(remaining.getJSONObject(i));
                batch.put(entry);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        try {

            // The next batch starts only from this callback, so batches go one at a time and in
            // order.
            ApiClient.getInstance().createItems(batch, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    try {
                        int statusCode = result.getInt("statusCode");

                        // Any status other than 200 stops the chain, and the entries not yet sent
                        // are not retried.
                        if (statusCode == 200) {

                            JSONArray rest = new JSONArray();

                            // With exactly ten left, the test fails and the upload ends here,
                            // because this batch already held all ten.
                            if (remaining.length() > 10) {
                                for (int i = 10; i < remaining.length(); i++) {
                                    rest.put(remaining.getJSONObject(i));
                                }
                                sendPasswords(rest);

                            } else {
                                Log.e("FIM","FIM");
                                spinnerLabel.setVisibility(View.INVISIBLE);
                                progressSpinner.setVisibility(View.INVISIBLE);
                                formLayout.setVisibility(View.VISIBLE);

                                try {
                                    // Stores an "ok" flag under "getpasswords" in the application
                                    // before the success dialog is shown.
                                    app.putString("getpasswords", "ok");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                AlertDialog.Builder dialog = new AlertDialog.Builder(premium_uploadlastpass.this);
                                dialog.setTitle(getString(R.string.success));
                                dialog.setMessage(getString(R.string.success_upload));
                                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dia, int whichButton) {
                                        progressSpinner.setVisibility(View.INVISIBLE);
                                        spinnerLabel.setVisibility(View.INVISIBLE);
                                        formLayout.setVisibility(View.VISIBLE);
                                        // Clearing the path means a second tap on import only
                                        // turns the label red instead of sending the same file
                                        // again.
                                        fileInput.setText("");
                                        dia.dismiss();
                                    }
                                });

                                AlertDialog alert = dialog.create();
                                alert.show();
                            }

                        } else {
                            // The spinner hides, but the form stays invisible and the label shows
                            // error_sending.
                            progressSpinner.setVisibility(View.INVISIBLE);
                            spinnerLabel.setText(getString(R.string.error_sending));
                        }

                    } catch (Exception ex) {
                        spinnerLabel.setText(ex.getLocalizedMessage());
                        progressSpinner.setVisibility(View.INVISIBLE);
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the system picker for any openable file type. The result comes back to
     * onActivityResult with request code 1.
     */
    public void add(View view) {
        Intent chooseFile;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.setType("*/*");
        startActivityForResult(chooseFile, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The request and result codes are not checked. A cancelled pick with no data throws
            // here and shows the error_url toast.
            fileInput.setText(copyUriToFile(this, data.getData()));
        } catch (Exception ex) {
            Toast.makeText(premium_uploadlastpass.this, getString(R.string.error_url), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onBackPressed() {
        // After the default back handling, premium_import is started.
        super.onBackPressed();

        Intent importIntent = new Intent(this, premium_import.class);
        startActivity(importIntent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.premium_uploadlastpass);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The HTML wraps an empty string, so the action bar shows a blank title.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=" + "#FFFFFF" + "  face=\"Times New Roman\">" +
                ""
                + "</font>"));


        fileLabel = findViewById(R.id.fileLabel);
        fileInput = findViewById(R.id.file);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        progressSpinner = findViewById(R.id.spinner);
        formLayout = findViewById(R.id.linear);
        app = (application) getApplication();

        progressSpinner.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);

        // Asks for write access to external storage only when it is currently denied, using
        // request code 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, 0);
        }

        // Any state-change listener set earlier on the monitor instance is replaced by this one.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Only state 100 opens the login screen; every other state is ignored.
                if (state == 100) {
                    Intent intent = new Intent(premium_uploadlastpass.this, login.class);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Monitoring stops whenever the screen leaves the foreground and starts again in onResume.
        TheftSensorMonitor.getInstance().stopMonitoring();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming restarts the monitoring that onPause stopped, and the listener set in onCreate
        // is kept.
        TheftSensorMonitor.getInstance().startMonitoring();
    }

}
