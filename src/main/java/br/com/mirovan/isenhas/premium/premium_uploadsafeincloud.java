/*
 * Imports a CSV export into the premium cloud store. The user picks a file through the system
 * picker, it is copied into the app's data directory, and its rows become encrypted entries that
 * are uploaded in batches of ten. importPasswords parses the rows into pendingPasswords, then
 * makes sure the application holds a secret and a passphrase before sending. authenticate leads on
 * to fetchKey, and once fetchKey has set the passphrase it runs importPasswords again so the rows
 * are encrypted with it. sendPasswords calls itself from the server callback until the list is
 * used up, while a theft sensor monitor runs in the foreground and opens the login screen on code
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
import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class premium_uploadsafeincloud extends AppCompatActivity {

    public ProgressBar progressSpinner;
    public TextView fileLabel;
    public EditText fileInput;
    /**
     * Holds every parsed and encrypted entry of the last import. sendPasswords uses its length as
     * the total in the progress text, so it stays fixed while batches go out, and only
     * importPasswords replaces it.
     */
    public JSONArray pendingPasswords = new JSONArray();
    public application app;
    public TextView statusLabel;
    public LinearLayout contentLayout;
    /**
     * Counts failed key fetches for authenticate and fetchKey together. Each chain sets it back to
     * 0 before it starts, and a success in authenticate resets it again before fetchKey begins.
     */
    public int authRetries = 0;

    /**
     * After super closes this screen, premium_import is opened, so going back lands on the import
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, premium_import.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_uploadsafeincloud);

        getSupportActionBar().setElevation(0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The HTML holds an empty font element, so the action bar shows no title text.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\"></font>"));
        fileLabel = findViewById(R.id.fileLabel);
        fileInput = findViewById(R.id.file);

        statusLabel = findViewById(R.id.spinnerLabel);
        progressSpinner = findViewById(R.id.spinner);
        contentLayout = findViewById(R.id.linear);
        app = (application) getApplication();

        progressSpinner.setVisibility(View.INVISIBLE);
        statusLabel.setVisibility(View.INVISIBLE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }


        // The monitor must be initialized before getInstance is used here and in onPause and
        // onResume. The listener set on the shared instance reacts to code 100 by opening the
        // login screen over this one.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener(){
            @Override
            public void onStateChanged(int messageCode) {
                if(messageCode == 100) {
                    Intent intent = new Intent(premium_uploadsafeincloud.this, login.class);
                    startActivity(intent);

                }
            }
        };
    }
    /**
     * This is called with a View from the layout and with null from fetchKey, and the null case
     * skips the partial-error dialog and goes straight on to sending. The path read from fileInput
     * is the copy made by copyUriToFile, or text the user typed.
     */
    public void importPasswords(View view) {
        SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);

        // An empty path marks the label red and stops before any file is opened.
        if (fileInput.getText().toString().matches("")) {
            fileLabel.setTextColor(Color.parseColor("#E52449"));
            return;
        }
        fileLabel.setTextColor(ContextCompat.getColor(this, R.color.white));

        try {
            Locale locale = Locale.getDefault();
            // The parser splits each record into its fields and takes the quotes off them, so a
            // comma inside a quoted field stays in that field.
            CSVParser parser = new CSVParserBuilder().withSeparator(',').withErrorLocale(locale).build();
            FileReader reader = new FileReader(fileInput.getText().toString());
            CSVReader csvReader = new CSVReaderBuilder(reader).withCSVParser(parser).withErrorLocale(locale).build();
            // The open reader still reads the plaintext copy, so the file itself goes now, unless
            // these rows are read again once the key has come.
            if (app.passphrase.length() != 0) new File(fileInput.getText().toString()).delete();
            pendingPasswords = new JSONArray();
            String userEmail = app.decrypt(prefs.getString("premiumEmail", "NOTOKEN"));
            // An empty file gives null here, and the resulting NullPointerException lands in the
            // outer catch as the not-found toast.
            String[] header = java.util.Objects.requireNonNull(csvReader.readNext());
            try {
                // The first three header cells must be exactly Title, Login and Password. A header
                // with fewer than three cells throws an index error, which the catch below turns
                // into the same format error.
                if (!header[0].equals("Title") || !header[1].equals("Login") || !header[2].equals("Password")) {
                    application.showError(this,getString(R.string.safeincloud_error_format));
                    return;
                }
            } catch (Exception e)   {
                e.printStackTrace();
                application.showError(this,getString(R.string.safeincloud_error_format));
                return;
            }

            // This is set when any row fails while being encrypted or stored.
            boolean errors = false;
            try {
                String columns[];

                while ((columns = csvReader.readNext()) != null) {
                    try {
                        // Rows of one or two cells are dropped without marking an error.
                        if (columns.length > 2) {

                            // A repeated header row is skipped, but not an entry whose password
                            // is the word "Password".
                            if (columns[0].equals("Title") && columns[1].equals("Login") && columns[2].equals("Password")) {
                                continue;
                            }

                            JSONObject entity = new JSONObject();
                            // The name passes through stripDomain; login and password are kept
                            // as the parser gives them.
                            entity.put("name",app.encryptWithPassphrase(stripDomain(columns[0])));

                            // The observation key is left out when column 1 is empty.
                            if (columns[1].length() != 0) {
                                // The second CSV column, headed Login, is what goes under
                                // observation.
                                entity.put("observation",app.encryptWithPassphrase(columns[1]));
                            }

                            entity.put("password",app.encryptWithPassphrase(columns[2]));
                            // The account email is stored as decrypted from preferences, not
                            // passphrase-encrypted like the three fields above. extractFields
                            // drops user and encrypted again before upload.
                            entity.put("user",userEmail);
                            entity.put("encrypted", "1");
                            pendingPasswords.put(entity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errors = true;
                    }

                }
                csvReader.close();
                Log.e("passwords",pendingPasswords.length()+"");

                // A re-read (view null) does not ask again.
                if (errors && view != null) {

                    // This offers to go on with the rows that did parse. Continue runs the same
                    // start as the branch below, and Cancel only closes the dialog with the form
                    // still shown.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getString(R.string.error));
                    alertDialogBuilder.setMessage(getString(R.string.error_upload));
                    alertDialogBuilder.setPositiveButton(getString(R.string.continue_alert),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressSpinner.setVisibility(View.VISIBLE);
                                    statusLabel.setVisibility(View.VISIBLE);
                                    contentLayout.setVisibility(View.INVISIBLE);
                                    // This picks the first missing step. No secret means
                                    // authenticate, which itself leads to fetchKey. A secret
                                    // without a passphrase goes straight to fetchKey. With both
                                    // present, the upload starts at once from the first batch.
                                    if (app.secret.length() == 0) {
                                        authRetries = 0;
                                        authenticate();
                                    } else if (app.passphrase.length() == 0) {
                                        authRetries = 0;
                                        fetchKey();
                                    } else {
                                        sendPasswords(pendingPasswords);
                                    }
                                    dialog.dismiss();
                                }
                            });
                    alertDialogBuilder.setNegativeButton(getString(R.string.cancel),new DismissClickListener());
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else {
                    // This is the same start as the dialog's Continue button: the form is hidden
                    // behind the spinner until the upload ends or fails.
                    progressSpinner.setVisibility(View.VISIBLE);
                    statusLabel.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.INVISIBLE);
                    if (app.secret.length() == 0) {
                        authRetries = 0;
                        authenticate();
                    } else if (app.passphrase.length() == 0) {
                        authRetries = 0;
                        fetchKey();
                    } else {
                        sendPasswords(pendingPasswords);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this,this.getString(R.string.not_found_csv),Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,this.getString(R.string.not_found_csv),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Copies the picked content into a new file under the app's data directory, named by the
     * current time in milliseconds, so time 12345 gives dataDir/12345. It returns the absolute
     * path, or null when there is no resolver, no stream or an IOException.
     */
    public static String copyUriToFile(final Context context, final Uri uri) {
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }
        final String rootPath = context.getApplicationInfo().dataDir+File.separator+System.currentTimeMillis();

        final File file = new File(rootPath);
        try {
            final InputStream inputStream = resolver.openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            final OutputStream outputStream = new FileOutputStream(file);
            final byte buffer[] = new byte[1024];

            int length;
            // The loop stops as soon as read returns 0 or -1, and each pass writes at most 1024
            // bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();
        } catch (final IOException ex) {
            return null;
        }
        return file.getAbsolutePath();
    }


    /**
     * Opens the system picker for any openable file. The choice comes back to onActivityResult,
     * which does not check the request code 1 or the result code.
     */
    public void add(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("*/*");

        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A cancelled pick gives null resultData, and the exception from getData lands in the
        // catch as the error toast. A failed copy returns null, which is passed to setText without
        // a toast.
        super.onActivityResult(requestCode, resultCode, resultData);
        Uri uri = null;
        try {
            uri = resultData.getData();
            fileInput.setText(copyUriToFile(this,uri));
        } catch (Exception e) {
            Toast.makeText(this, this.getString(R.string.error_url), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds the upload form of an entry with only name, observation and password. isNull is also
     * true for absent keys, so an entry without observation yields an object without it. Any JSON
     * error returns null.
     */
    public JSONObject extractFields(JSONObject entry) {
        try {
            JSONObject fields = new JSONObject();

            if (!entry.isNull("name")) {
                fields.put("name", entry.getString("name"));
            }

            if (!entry.isNull("observation")) {
                fields.put("observation", entry.getString("observation"));
            }

            if (!entry.isNull("password")) {
                fields.put("password",entry.getString("password"));
            }
            return fields;
        } catch(Exception e)    {
            e.printStackTrace();
        }
        return null;
    }
    public String stripDomain(String rawDomain) {
        return rawDomain.replaceAll("http://", "")
                .replaceAll("https://", "")
                .replace("www.", "")
                .replace("idmsa.", "")
                .replace("accounts.", "")
                .replace(".io", "")
                .replace(".gov", "")
                .replace(".ind", "")
                .replace(".sc", "")
                .replace(".sp", "")
                .replace(".rj", "")
                .replace(".mg", "")
                .replace(".com", "")
                .replace(".net", "")
                .replace(".br", "")
                .replace(".au", "")
                .replace(".cn", "")
                .replaceAll("\"", "");
    }


    /**
     * Sends the first 10 items of remaining and, on status 200, calls itself with the rest.
     * Batches therefore go out one at a time, in order.
     */
    public void sendPasswords(JSONArray remaining) {
        // The progress counts entries already sent. With 23 pending, the successive calls see 23,
        // 13 and 3 remaining and show 0/23, 10/23 and 20/23.
        String statusString = getString(R.string.sending_passwords)+" ("+(pendingPasswords.length()-remaining.length())+"/"+pendingPasswords.length()+")";
        statusLabel.setText(statusString);

        JSONArray batch = new JSONArray();
        int limit = 10;
        // An empty list still sends one empty request and then shows the success dialog.
        if ( remaining.length() < 10 ) {
            limit = remaining.length();
        }
        // Each of the first limit entries is reduced by extractFields, and one that throws is only
        // logged.
        for ( int i = 0; i < limit; i++) {
            try {
                batch.put(extractFields(remaining.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            ApiClient.getInstance().createItems(batch, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    try {
                        int statusCode = result.getInt("statusCode");
                        // Only status 200 moves on. Any other code stops the spinner and shows the
                        // sending error while the form stays hidden.
                        if (statusCode == 200) {
                            JSONArray rest = new JSONArray();
                            // Entries from index 10 on form the next call's list, so exactly 10
                            // remaining means this batch was the last. With 23 pending, the third
                            // call holds 3, this branch is skipped, and the success path runs.
                            if ( remaining.length() > 10 ) {

                                for (int i = 10; i < remaining.length(); i++) {
                                    rest.put(remaining.getJSONObject(i));
                                }
                                sendPasswords(rest);

                            } else {
                                Log.e("FIM","FIM");
                                statusLabel.setVisibility(View.INVISIBLE);
                                progressSpinner.setVisibility(View.INVISIBLE);
                                contentLayout.setVisibility(View.VISIBLE);
                                try {
                                    // Stores "ok" under getpasswords through the application
                                    // before telling the user of success.
                                    app.putString("getpasswords","ok");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(premium_uploadsafeincloud.this);
                                alertDialogBuilder.setTitle(getString(R.string.success));
                                alertDialogBuilder.setMessage(getString(R.string.success_upload));
                                alertDialogBuilder.setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                progressSpinner.setVisibility(View.INVISIBLE);
                                                statusLabel.setVisibility(View.INVISIBLE);
                                                contentLayout.setVisibility(View.VISIBLE);
                                                // With the path cleared, a further tap on import
                                                // stops at the empty-path check.
                                                fileInput.setText("");

                                                dialog.dismiss();
                                            }
                                        });

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();

                            }
                        } else {
                            progressSpinner.setVisibility(View.INVISIBLE);
                            statusLabel.setText(getString(R.string.error_sending));
                        }
                    } catch (Exception e) {
                        statusLabel.setText(e.getLocalizedMessage());
                        progressSpinner.setVisibility(View.INVISIBLE);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Errors thrown while starting the request are only logged.
            e.printStackTrace();
        }

    }

    /**
     * When task.isSuccessful() is false it calls itself again. Because authRetries starts at 0 and the error
     * shows only once it exceeds 4, that makes six attempts in all.
     */
    public void authenticate() {
        // Fetches the auth key asynchronously. On success the secret is derived from the result
        // and stored in the application, and the shared counter is reset so fetchKey gets its own
        // attempts.
        KeyFetcher.fetch("auth")
                .addOnCompleteListener(new OnCompleteListener<KeyResult>() {
                    @Override
                    public void onComplete(Task<KeyResult> task) {
                        if (!task.isSuccessful()) {
                            if (authRetries > 4) {
                                statusLabel.setVisibility(View.INVISIBLE);
                                progressSpinner.setVisibility(View.INVISIBLE);
                                contentLayout.setVisibility(View.VISIBLE);
                                application.showError(premium_uploadsafeincloud.this,getString(R.string.error_auth));
                            } else {
                                authRetries = authRetries + 1;
                                authenticate();

                            }
                        } else {
                            app.secret = KeyFetcher.secret(task.getResult(),app);
                            authRetries = 0;
                            fetchKey();
                        }
                    }
                });
    }

    /**
     * Shares authRetries with authenticate. On success the whole pending list is sent, starting
     * from the first batch.
     */
    public void fetchKey() {
        // Fetches the key in the same way, with the same limit on retries and the same error
        // screen.
        KeyFetcher.fetch("k")
                .addOnCompleteListener(new OnCompleteListener<KeyResult>() {
                    @Override
                    public void onComplete(Task<KeyResult> task) {
                        if (! task.isSuccessful()) {
                            if (authRetries > 4) {
                                statusLabel.setVisibility(View.INVISIBLE);
                                progressSpinner.setVisibility(View.INVISIBLE);
                                contentLayout.setVisibility(View.VISIBLE);
                                application.showError(premium_uploadsafeincloud.this,getString(R.string.error_auth));
                            } else {
                                authRetries = authRetries + 1;
                                fetchKey();
                            }
                        } else {
                            // When unlock leaves a passphrase, importPasswords(null) reads the
                            // file again, deletes it, and reaches sendPasswords because secret and
                            // passphrase are now both set. Only if the passphrase is still empty
                            // are the rows already parsed sent as they are.
                            KeyFetcher.unlock(task.getResult(),app);
                            // The rows were read before the passphrase came: read them again with it.
                            if (app.passphrase.length() != 0) importPasswords(null); else sendPasswords(pendingPasswords);
                        }
                    }
                });
    }

    /**
     * Only the action bar's home item is handled, as a back press, and other items return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Sensor monitoring stops while this screen is not in front and starts again in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
    }
    @Override
    public void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
    }
}
