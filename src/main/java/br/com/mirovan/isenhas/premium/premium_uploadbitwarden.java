/*
 * Screen that lets the user pick a file, copies it into the app's data directory, parses it as CSV
 * and uploads the resulting entries. Control runs add, then onActivityResult (which fills
 * fileInput with the copied path), then importPasswords from the button. importPasswords builds
 * the shared passwords array and then picks a step: authenticate when app.secret is empty, loadKey
 * when app.passphrase is empty, otherwise sendPasswords. authenticate chains into loadKey, and
 * loadKey either re-reads the file or sends. sendPasswords calls itself once per accepted batch
 * until the list is used up. While the screen is resumed, a sensor monitor runs, and state 100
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

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.ApiClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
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

/**
 * Imports a comma-separated export picked by the user. It reads column 3 (name) and the
 * login_username and login_password columns, encrypts each value, and uploads the entries in batches of 10
 * through ApiClient.
 */
public class premium_uploadbitwarden extends AppCompatActivity {

    /**
     * Form container. It is hidden whenever the spinner and spinnerLabel are shown, and shown
     * again when an auth step fails for good or the upload finishes.
     */
    public LinearLayout contentLayout;
    public TextView spinnerLabel;
    public ProgressBar spinner;
    public TextView fileLabel;
    public EditText fileInput;
    public application app;
    /**
     * Failure counter shared by authenticate and loadKey; each chain sets it to 0 before starting.
     * Trace: failures at 0 through 4 each increment and retry, and the failure seen at 5 passes
     * the > 4 test, so a step gets six attempts in all.
     */
    public int authRetries;

    /**
     * Entries built by the most recent importPasswords run; sendPasswords reads its length as the
     * total for the progress text, so it must not be replaced while a send is running.
     */
    public JSONArray passwords = new JSONArray();

    /**
     * Fetches the "auth" key result and stores the derived secret in app.secret. On success it
     * moves on to loadKey; on failure it calls itself until authRetries passes 4, then restores
     * the form and shows error_auth.
     */
    public final void authenticate() {
        KeyFetcher.fetch("auth").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public final void onComplete(Task<KeyResult> result) {
                if (result.isSuccessful()) {
                    app.secret = KeyFetcher.secret(result.getResult(), app);
                    // Reset so loadKey starts with a full retry budget of its own, rather than the
                    // one authenticate used up.
                    authRetries = 0;
                    loadKey();
                } else {
                    if (authRetries > 4) {
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        application.showError(premium_uploadbitwarden.this, getString(R.string.error_auth));
                    } else {
                        authRetries++;
                        authenticate();
                    }
                }
            }
        });
    }

    /**
     * Fetches the "k" key result and passes it to KeyFetcher.unlock. Its failure handling mirrors
     * authenticate: it retries itself on the same counter and, after the sixth failed attempt,
     * restores the form and shows error_auth.
     */
    public final void loadKey() {
        KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public final void onComplete(Task<KeyResult> result) {
                if (result.isSuccessful()) {
                    KeyFetcher.unlock(result.getResult(), app);
                    // The rows were read before the passphrase came: read them again with it.
                    if (app.passphrase.length() != 0) importPasswords(null); else sendPasswords(passwords);
                } else {
                    if (authRetries > 4) {
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        application.showError(premium_uploadbitwarden.this, getString(R.string.error_auth));
                    } else {
                        authRetries++;
                        loadKey();
                    }
                }
            }
        });
    }

    /**
     * Called from the layout button with a non-null view, or from loadKey with null to read the
     * same file again. With an empty path it only turns the label red and does nothing else.
     */
    public void importPasswords(View view) {
        SharedPreferences prefs = getSharedPreferences("User", Context.MODE_PRIVATE);

        // matches("") is true only for an exactly empty string; a path made of spaces goes on to
        // the reader and fails there.
        if (fileInput.getText().toString().matches("")) {
            fileLabel.setTextColor(Color.parseColor("#E52449"));
        } else {
            fileLabel.setTextColor(ContextCompat.getColor(this, R.color.white));

            CSVReader reader;
            String decryptedEmail;
            try {
                //ler arquivo
                // comma as separator: the parser splits each record into its fields, so a comma
                // inside a quoted field stays in that field
                CSVParser parser = new CSVParserBuilder().withSeparator(',').withErrorLocale(Locale.getDefault()).build();
                // Opens the path that onActivityResult put in fileInput, that is, the copy made by
                // copyUriToFile.
                reader = new CSVReaderBuilder(new FileReader(fileInput.getText().toString())).withCSVParser(parser).withErrorLocale(Locale.getDefault()).build();
                // The open reader still reads the plaintext copy, so the file itself goes now,
                // unless these rows are read again once the key has come.
                if (app.passphrase.length() != 0) new File(fileInput.getText().toString()).delete();
                // Cleared on every run, so a re-read replaces the earlier entries instead of
                // appending to them.
                passwords = new JSONArray();
                // "NOTOKEN" is the fallback when no premiumEmail is stored; the decrypted result
                // is put into each entry under "user".
                decryptedEmail = app.decrypt(prefs.getString("premiumEmail", "NOTOKEN"));
                String[] row;
                boolean error = false;

                // The first record is the header row. An empty file throws here and ends in the
                // not_found_csv toast.
                String[] firstLine = java.util.Objects.requireNonNull(reader.readNext());
                try {
                    if (!firstLine[7].equals("login_username") && !firstLine[3].equals("name") && !firstLine[8].equals("login_password")) {
                        application.showError(premium_uploadbitwarden.this, getString(R.string.bitwarden_error_format));
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // If showError itself throws, the toast is the fallback so the user still sees
                    // a message.
                    try {
                        application.showError(premium_uploadbitwarden.this, getString(R.string.bitwarden_error_format));
                    } catch (Exception e) {
                        e.printStackTrace();
                        //mostrar erro
                        Toast.makeText(this, getString(R.string.not_found_csv), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // The columns are found by their header names: newer exports add "reprompt" before
                // login_uri, which moves login_username and login_password one place on.
                java.util.List<String> header = java.util.Arrays.asList(firstLine);
                // When a header name is absent, indexOf returns -1, so row[-1] throws inside the
                // loop below; such rows are caught and only set error.
                int userColumn = header.indexOf("login_username"), passwordColumn = header.indexOf("login_password");
                while ((row = reader.readNext()) != null) {
                    try {
                        // Rows with fewer than 8 fields, and items that are not logins (secure
                        // notes), are skipped without setting error.
                        if (row.length > 7 && row[2].equals("login")) {
                            // A header row repeated inside the data matches one of these fields
                            // and is skipped rather than imported.
                            if (row[7].equals("login_username") || row[3].equals("name") || row[8].equals("login_password")) {
                                continue;
                            }
                            String username = row[userColumn];
                            String name = row[3];
                            String password = row[passwordColumn];
                            //adicionar a lista para enviar
                            JSONObject request = new JSONObject();
                            request.put("name", app.encryptWithPassphrase(cleanUrl(name)));
                            // An empty username adds no "observation" key, and copyPasswordEntry
                            // later copies only the keys that are present.
                            if (username.length() != 0) {
                                request.put("observation", app.encryptWithPassphrase(username));
                            }
                            request.put("password", app.encryptWithPassphrase(password));
                            // "user" and "encrypted" are kept in passwords but are not among the
                            // keys copyPasswordEntry passes on to the upload.
                            request.put("user", decryptedEmail);
                            request.put("encrypted", "1");
                            passwords.put(request);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        error = true;
                    }
                }

                reader.close();
                Log.e("passwords", passwords.length() + "");

                // A re-read (view null) does not ask again.
                if (error == true && view != null) {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(premium_uploadbitwarden.this);
                    dialog.setTitle(getString(R.string.error));
                    dialog.setMessage(getString(R.string.error_upload));
                    dialog.setPositiveButton(getString(R.string.continue_alert), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            spinner.setVisibility(View.VISIBLE);
                            spinnerLabel.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.INVISIBLE);
                            // The order matters: with no secret, authenticate runs first and then
                            // continues into loadKey itself; with a secret but no passphrase, only
                            // loadKey runs; with both present, sending starts directly.
                            if (app.secret.length() == 0) {
                                authRetries = 0;
                                authenticate();
                            } else if (app.passphrase.length() == 0)
                            {
                                authRetries = 0;
                                loadKey();
                            } else sendPasswords(passwords);
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), new CancelClickListener());
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                } else {
                    spinner.setVisibility(View.VISIBLE);
                    spinnerLabel.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.INVISIBLE);
                    if (app.secret.length() == 0) {
                        authRetries = 0;
                        authenticate();
                    } else if (app.passphrase.length() == 0)
                    {
                        authRetries = 0;
                        loadKey();
                    } else sendPasswords(passwords);
                }

            } catch (Exception e) {
                e.printStackTrace();
                //mostrar erro
                Toast.makeText(this, getString(R.string.not_found_csv), Toast.LENGTH_SHORT).show();
            }


        }

    }

    /**
     * Copies the picked content into a file in the app's data directory, named by the current time
     * in milliseconds. Returns its absolute path, or null if the resolver, either stream or the
     * copy fails.
     */
    public static String copyUriToFile(Context context, Uri uri)  {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)    return null;
        File filesDir = new File(context.getApplicationInfo().dataDir);
        File file = new File(filesDir, System.currentTimeMillis() + "");
        InputStream is;
        try {
            is = contentResolver.openInputStream(uri);
            if (is == null) return null;
        } catch (FileNotFoundException ex) {
            return null;
        }

        OutputStream os;
        try {
            os = new FileOutputStream(file);
        } catch (FileNotFoundException ex) {
            return null;
        }

        byte[] buffer = new byte[1024];
        int length;
        try {
            // read returns -1 at end of stream; the loop also stops on a 0-byte read.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.close();
            is.close();
        } catch (IOException ex) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Builds a new object holding only name, observation and password, each copied only when
     * present and non-null; it returns null if reading or writing a key throws.
     */
    public final JSONObject copyPasswordEntry(JSONObject oldEntry) {
        try {
            JSONObject entry = new JSONObject();
            if (!oldEntry.isNull("name")) {
                entry.put("name", oldEntry.getString("name"));
            }
            if (!oldEntry.isNull("observation")) {
                entry.put("observation", oldEntry.getString("observation"));
            }
            if (!oldEntry.isNull("password")) {
                entry.put("password", oldEntry.getString("password"));
            }

            return entry;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Every replace removes the text wherever it occurs, not only at the end. For example,
     * "portal.sp.gov.br" loses ".gov", then ".sp", then ".br", and ends as "portal". Double quotes
     * are removed last.
     */
    public final String cleanUrl(String url) {
        url = url.replaceAll("http://", "");
        url = url.replaceAll("https://", "");
        url = url.replace("www.", "");
        url = url.replace("idmsa.", "");
        url = url.replace("accounts.", "");
        url = url.replace(".io", "");
        url = url.replace(".gov", "");
        url = url.replace(".ind", "");
        url = url.replace(".sc", "");
        url = url.replace(".sp", "");
        url = url.replace(".rj", "");
        url = url.replace(".mg", "");
        url = url.replace(".com", "");
        url = url.replace(".net", "");
        url = url.replace(".br", "");
        url = url.replace(".au", "");
        url = url.replace(".cn", "");
        url = url.replaceAll("\"", "");
        return url;
    }

    /**
     * Sends the first batch of remaining and, after an HTTP 200 reply, calls itself with the rest.
     * Progress is total minus remaining. Example with 23 entries: the counter shows 0/23, then
     * 10/23, then 20/23, and the last call sends 3 and then shows the success dialog.
     */
    public final void sendPasswords(final JSONArray remaining) {
        spinner.setVisibility(View.VISIBLE);
        spinnerLabel.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        String status = getString(R.string.sending_passwords) +
                " (" + (passwords.length() - remaining.length()) + "/" + passwords.length() + ")";
        spinnerLabel.setText(status);

        JSONArray batch = new JSONArray();
        // Batch size is the smaller of 10 and the number left; an empty list still sends an empty
        // batch.
        int limit = remaining.length() >= 10 ? 10 : remaining.length();
        for (int i = 0; i < limit; i++) {
            try {
                JSONObject passwordEntry = copyPasswordEntry(remaining.getJSONObject(i));
                batch.put(passwordEntry);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            ApiClient.getInstance().createItems(batch, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    try {
                        int responseCode = result.getInt("statusCode");
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            JSONArray rest = new JSONArray();
                            // Pairs with the limit above: only entries from index 10 onward are
                            // carried into the next call.
                            if (remaining.length() > 10) {
                                for (int i = 10; i < remaining.length(); i++) {
                                    rest.put(remaining.getJSONObject(i));
                                }
                                sendPasswords(rest);
                            } else {
                                Log.e("FIM", "FIM");

                                spinnerLabel.setVisibility(View.INVISIBLE);
                                spinner.setVisibility(View.INVISIBLE);
                                contentLayout.setVisibility(View.VISIBLE);
                                try {
                                    // Stores the "getpasswords" flag as "ok" through the
                                    // application object once the final batch is accepted.
                                    app.putString("getpasswords", "ok");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AlertDialog.Builder dialog = new AlertDialog.Builder(premium_uploadbitwarden.this);
                                dialog.setTitle(getString(R.string.success));
                                dialog.setMessage(getString(R.string.success_upload));
                                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        spinner.setVisibility(View.INVISIBLE);
                                        spinnerLabel.setVisibility(View.INVISIBLE);
                                        contentLayout.setVisibility(View.VISIBLE);
                                        fileInput.setText("");
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alertDialog = dialog.create();
                                alertDialog.show();
                            }
                        } else {
                            // On a non-200 code the chain stops without retrying; the form stays
                            // hidden and the label shows error_sending.
                            spinner.setVisibility(View.INVISIBLE);
                            spinnerLabel.setText(getString(R.string.error_sending));
                        }
                    } catch (Exception ex) {
                        spinnerLabel.setText(ex.getLocalizedMessage());
                        spinner.setVisibility(View.INVISIBLE);
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the system picker for any openable file type with request code 1; onActivityResult
     * handles the result.
     */
    public void add(View v) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(i, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Uri uri = data.getData();
            String url = copyUriToFile(this, uri);
            fileInput.setText(url);
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.error_url), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public final void onBackPressed() {
        // After the default back handling, the import menu screen is started explicitly.
        super.onBackPressed();
        Intent backIntent = new Intent(this, premium_import.class);
        startActivity(backIntent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_uploadbitwarden);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        
        // The font tag wraps no text, so the action bar title is empty.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\"></font>"));


        fileLabel = findViewById(R.id.fileLabel);
        fileInput = findViewById(R.id.file);

        spinnerLabel = findViewById(R.id.spinnerLabel);
        spinner = findViewById(R.id.spinner);
        contentLayout = findViewById(R.id.linear);
        // The application object holds the secret, the passphrase and the encryption methods that
        // the import and auth steps use.
        app = (application) getApplication();

        spinner.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // A denied result requests write access with request code 0.
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
        // The listener is replaced on each create, and state 100 sends the user to the login
        // screen.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 100) {
                    Intent intent = new Intent(premium_uploadbitwarden.this, login.class);
                    startActivity(intent);
                }
            }
        };


    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar home button is handled; it goes through the same back path to the
        // import screen.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Monitoring runs only while the screen is in the foreground: it stops here and restarts
        // in onResume.
        TheftSensorMonitor.getInstance().stopMonitoring();
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
    }
}
