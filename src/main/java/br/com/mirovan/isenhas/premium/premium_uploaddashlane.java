/*
 * Imports a CSV export chosen with the system file picker, passes its fields through the
 * application's encryption and uploads them to the server in batches of ten. add opens the picker,
 * onActivityResult copies the picked content into a file in the app data directory and puts its
 * path in the input, and importPasswords parses that file into passwords. When the application
 * holds no secret or no passphrase yet, requestAuth and requestKey fetch them first, sharing
 * authRetries, and requestKey reads the file again once the passphrase is known before
 * uploadPasswords sends the entries. The spinner, its label and the form layout are switched
 * together so that either the progress or the form shows. A TheftSensorMonitor listener, started
 * on resume and stopped on pause, opens the login screen when it reports state 100.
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

public class premium_uploaddashlane extends AppCompatActivity {

    /**
     * Set in onCreate; its secret and passphrase decide which step importPasswords starts, and it
     * does the encryption and decryption used here.
     */
    public application app;

    /**
     * Replaced with a fresh array at each run of importPasswords; uploadPasswords uses its length
     * as the total in the progress text while it sends the shorter remaining arrays.
     */
    public JSONArray passwords = new JSONArray();

    /**
     * All four views are bound in onCreate. fileLabel is recolored when the path is empty, and the
     * spinner and its label show while keys are fetched or batches are sent.
     */
    public TextView fileLabel;
    public EditText fileInput;
    public TextView spinnerLabel;
    public ProgressBar spinner;

    /**
     * Form container, hidden during progress and shown again when key fetching gives up or the
     * last batch succeeds.
     */
    public LinearLayout linearLayout;
    /**
     * Failure counter shared by requestAuth and requestKey; importPasswords zeroes it before
     * starting either chain.
     */
    public int authRetries = 0;
    /**
     * Retries on failure until authRetries exceeds 4, which allows up to six attempts before the
     * error is shown. On success the count is reset so requestKey gets its own six attempts.
     */
    public final void requestAuth() {
        KeyFetcher.fetch("auth").addOnCompleteListener(
                new OnCompleteListener<KeyResult>() {
                    @Override
                    public void onComplete(Task<KeyResult> task) {
                        if (!task.isSuccessful()) {
                            if (authRetries > 4) {
                                spinnerLabel.setVisibility(View.INVISIBLE);
                                spinner.setVisibility(View.INVISIBLE);
                                linearLayout.setVisibility(View.VISIBLE);
                                application.showError(premium_uploaddashlane.this,getString(R.string.error_auth));
                                return;
                            }

                            authRetries++;
                            requestAuth();
                            return;
                        }
                        // Storing the secret on app lets the next import skip this fetch, since
                        // importPasswords only calls requestAuth while the secret is empty.
                        app.secret = KeyFetcher.secret(task.getResult(),app);
                        authRetries = 0;
                        requestKey();
                    }
                });
    }
    /**
     * Fetches the key with the same six-attempt scheme as requestAuth, counting from the value
     * requestAuth reset on success or importPasswords set to zero.
     */
    public final void requestKey(){
        KeyFetcher.fetch("k").addOnCompleteListener(
                new OnCompleteListener<KeyResult>() {
                    @Override
                    public void onComplete(Task<KeyResult> task) {
                        if (!task.isSuccessful()) {
                            if (authRetries > 4) {
                                // Giving up hides the progress and brings back the form, so the
                                // user can start the import again by hand.
                                spinnerLabel.setVisibility(View.INVISIBLE);
                                spinner.setVisibility(View.INVISIBLE);
                                linearLayout.setVisibility(View.VISIBLE);
                                application.showError(premium_uploaddashlane.this,getString(R.string.error_auth));
                                return;
                            }

                            authRetries++;
                            requestKey();
                            return;
                        }
                        // After unlock, app.passphrase alone decides whether the file is read
                        // again or the rows already held are sent.
                        KeyFetcher.unlock(task.getResult(), app);

                        // The rows were read before the passphrase came: read them again with it.
                        if (app.passphrase.length() != 0) importPasswords(null); else uploadPasswords(passwords);

                    }
                });
    }


    /**
     * Reads the CSV at the path in fileInput, builds one JSON entry per data row into passwords,
     * then starts the auth, key or upload step. v is the tapped view, or null when requestKey
     * reads the file again; the null only suppresses the bad-row dialog.
     */
    public void importPasswords(View v) {
        SharedPreferences prefs = getSharedPreferences("User", Context.MODE_PRIVATE);

        // An empty path stops the import here and only recolors the label; the label goes back to
        // the normal color once a path is present.
        if (fileInput.getText().toString().matches("")) {
            fileLabel.setTextColor(Color.parseColor("#E52449"));
            return;
        }
        fileLabel.setTextColor(ContextCompat.getColor(this, R.color.white));

        try {
            boolean error = false;


            Locale locale = Locale.getDefault();
            // The parser splits each record into its fields, so a comma inside a quoted field
            // stays in that field. The column positions used are 0 username, 3 title and 4 password.
            CSVParser parser = new CSVParserBuilder().withSeparator(',').withErrorLocale(locale).build();
            // A missing or unreadable path throws here and ends in the outer catch, which shows
            // the not-found toast.
            FileReader fileReader = new FileReader(fileInput.getText().toString());
            CSVReader csvReader = new CSVReaderBuilder(fileReader).withCSVParser(parser).withErrorLocale(locale).build();
            // The open reader still reads the plaintext copy, so the file itself goes now, unless
            // these rows are read again once the key has come.
            if (app.passphrase.length() != 0) new File(fileInput.getText().toString()).delete();

            // Starting a new array keeps a second read from adding its rows after those of the
            // first.
            passwords = new JSONArray();

            String[] nextLine;

            // Decrypted once and stored as "user" on every entry, but copyEntry leaves it out of
            // what is sent.
            String email = app.decrypt(prefs.getString("premiumEmail", "NOTOKEN"));

            //ignoring headers

            String[] firstLine = java.util.Objects.requireNonNull(csvReader.readNext());
            boolean header = false;
            try
            {
                // The first record is always consumed here and never imported. It passes when
                // column 0 is "username", column 3 "title" and column 4 "password". Too few
                // columns throw and show the format error.
                header = firstLine[0].equals("username");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                application.showError(premium_uploaddashlane.this,getString(R.string.dashlane_error_format));
                return;
            }
            try
            {
                if (!header || !firstLine[3].equals("title") || !firstLine[4].equals("password")) {
                    application.showError(premium_uploaddashlane.this,getString(R.string.dashlane_error_format));
                    return;
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                application.showError(premium_uploaddashlane.this,getString(R.string.dashlane_error_format));
                return;
            }

            // A repeated header row is skipped wherever it appears, but not an entry whose
            // password is the word "password". A row that throws is dropped, sets error, and the
            // loop goes on.
            while ((nextLine = csvReader.readNext()) != null) {
                try {
                    if (nextLine[0].equals("username") && (nextLine[3].equals("title") && nextLine[4].equals("password"))){
                        continue;
                    }

                    JSONObject p = new JSONObject();
                    p.put("name",app.encryptWithPassphrase(simplifyDomain(nextLine[3])));

                    // The observation field holds column 0 and is set only when it is non-empty.
                    if (nextLine[0].length() != 0) {
                        p.put("observation",app.encryptWithPassphrase(nextLine[0]));          //Password description
                    }
                    p.put("password",app.encryptWithPassphrase(nextLine[4]));         //the password
                    p.put("user", email);
                    // Like "user", this flag stays on the local entry only; the server batch
                    // carries name, observation and password.
                    p.put("encrypted", "1");
                    passwords.put(p);
                } catch (Exception e) {
                    error = true;
                    e.printStackTrace();
                }
            }
            csvReader.close();
            // Logs how many rows were parsed, which is the total later shown in the progress text.
            Log.e("passwords", "" + passwords.length());
            // With bad rows the user can upload the rows that did parse or cancel. The parsed rows
            // stay in passwords either way.
            // A re-read (v null) does not ask again.
            if (error && v != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.error));
                builder.setMessage(getString(R.string.error_upload));
                builder.setPositiveButton(getString(R.string.continue_alert), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No secret starts requestAuth, which chains into requestKey and then the
                        // upload. A secret without a passphrase starts only requestKey. With both,
                        // the upload starts at once. authRetries is zeroed before each chain.
                        spinner.setVisibility(View.VISIBLE);
                        spinnerLabel.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.INVISIBLE);

                        //Check if the attestation and the license key is still active
                        if (app.secret.length() == 0) {
                            authRetries = 0;
                            requestAuth();
                        } else{
                            if (app.passphrase.length() == 0) {
                                authRetries = 0;
                                requestKey();
                            }else {
                                uploadPasswords(passwords);
                            }
                        }

                        dialog.dismiss();
                    }
                });
                // Cancel only closes the dialog; the parsed rows stay in passwords, but nothing is
                // sent until the import is started again.
                builder.setNegativeButton(getString(R.string.cancel), new DismissClickListener());
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Same three-way choice as the dialog's continue button, taken at once when no row
                // failed or when the file is read a second time.
                spinner.setVisibility(View.VISIBLE);
                spinnerLabel.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.INVISIBLE);


                //Check if the attestation and the license key is still active
                if (app.secret.length() == 0) {
                    authRetries = 0;
                    requestAuth();
                } else{
                    if (app.passphrase.length() == 0) {
                        authRetries = 0;
                        requestKey();
                    }else {
                        uploadPasswords(passwords);
                    }
                }


            }
        } catch (Exception e) {
            // Any failure not caught inside, from opening the file to starting the next step, ends
            // the import with the not-found toast.
            e.printStackTrace();

            Toast.makeText(premium_uploaddashlane.this, getString(R.string.not_found_csv), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    //bellow needed to access the file picker
    public static String getFilePathFromUri(Context context, Uri uri) {
        // Copies the picked content into a new file in the app's data directory, named by the
        // current time in milliseconds, and returns its absolute path so that FileReader can open
        // it by path. Returns null when there is no resolver, the stream is null or an IOException
        // occurs.
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }
        String filePath = context.getApplicationInfo().dataDir + File.separator + System.currentTimeMillis();
        File file = new File(filePath);
        try {
            InputStream inputStream = resolver.openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            OutputStream outputStream = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the len bytes just read.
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

    //Copies only the fields that are sent to the server
    public final JSONObject copyEntry(JSONObject entry) {
        // Each key is copied only when it is present and not JSON null, so an entry without an
        // observation gives a copy without one; a JSONException returns null instead of a copy.
        try {
            JSONObject copy = new JSONObject();
            if (!entry.isNull("name"))
                copy.put("name", entry.getString("name"));
            if (!entry.isNull("observation"))
                copy.put("observation", entry.getString("observation"));
            if (!entry.isNull("password"))
                copy.put("password", entry.getString("password"));
        return copy;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;

    }


    public final String simplifyDomain(String domain) {
        return domain.replaceAll("http://", "").replaceAll("https://", "").replace("www.", "").replace("idmsa.", "").replace("accounts.", "").replace(".io", "").replace(".gov", "").replace(".ind", "").replace(".sc", "").replace(".sp", "").replace(".rj", "").replace(".mg", "").replace(".com", "").replace(".net", "").replace(".br", "").replace(".au", "").replace(".cn", "");
    }


    /**
     * Sends at most ten entries, then calls itself with the rest only after a 200 reply, so
     * batches go one at a time. remaining is the unsent tail, while passwords stays the full list
     * for progress. Any other status stops the chain and leaves the form hidden.
     */
    public final void uploadPasswords(final JSONArray remaining) {
        spinner.setVisibility(View.VISIBLE);
        spinnerLabel.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.INVISIBLE);

        // With 25 parsed rows the label reads (0/25), then (10/25) and (20/25) as the shorter
        // remaining arrays come back in; with no rows it reads (0/0).
        String text = getString(R.string.sending_passwords)+" ("+ (passwords.length()-remaining.length())+"/"+passwords.length()+")";
        spinnerLabel.setText(text);

        JSONArray sendPasswords = new JSONArray();
        int maxItems = 10;
        // The batch holds min(remaining, 10) entries: 25 remaining sends 10, and 5 remaining sends
        // all 5. An empty array still sends one empty batch, which then ends in the success
        // dialog.
        int len = remaining.length() < maxItems ? remaining.length() : maxItems;
        for (int i = 0; i < len; i++) {
            try {
                // Only the copied fields go to the server; entries that throw here are skipped, so
                // the batch can be shorter than len.
                sendPasswords.put(copyEntry(remaining.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            ApiClient.getInstance().createItems(sendPasswords, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    try {
                        if (result.getInt("statusCode") == 200) {
                            JSONArray rest = new JSONArray();
                            // rest holds the entries from index 10 on; when 10 or fewer were left,
                            // this batch was the last one.
                            if (remaining.length() > maxItems) {
                                for (int i = maxItems; i < remaining.length(); i++) {
                                    rest.put(remaining.getJSONObject(i));
                                }

                                uploadPasswords(rest);
                            } else {
                                Log.e("FIM", "FIM");
                                spinnerLabel.setVisibility(View.INVISIBLE);
                                spinner.setVisibility(View.INVISIBLE);
                                linearLayout.setVisibility(View.VISIBLE);
                                try {
                                    // Stores "ok" under "getpasswords" through the application
                                    // object, but only once every batch has returned 200.
                                    app.putString("getpasswords", "ok");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(premium_uploaddashlane.this);
                                builder.setTitle(getString(R.string.success));
                                builder.setMessage(getString(R.string.success_upload));
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        spinner.setVisibility(View.INVISIBLE);
                                        spinnerLabel.setVisibility(View.INVISIBLE);
                                        linearLayout.setVisibility(View.VISIBLE);
                                        // Clearing the path means a second tap on import stops at
                                        // the empty-path check until a new file is picked.
                                        fileInput.setText("");
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();

                            }
                        } else {
                            // The chain stops with the spinner hidden but the form still hidden,
                            // and the label shows the error text instead of progress.
                            spinner.setVisibility(View.INVISIBLE);
                            spinnerLabel.setText(getString(R.string.error_sending));

                        }
                    } catch (Exception e) {
                        // A reply without a numeric statusCode also ends here, and its message
                        // replaces the progress text.
                        spinnerLabel.setText(e.getLocalizedMessage());
                        spinner.setVisibility(View.INVISIBLE);

                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void add(View v) {
        // Opens the system picker for any openable content with request code 1, which is the only
        // request this activity starts for a result here.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 1);

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick gives null data, whose getData throws and shows the URL error toast;
        // requestCode and resultCode are not checked, so any result is treated as a picked file.
        try {
            Uri fileUri = data.getData();
            fileInput.setText(getFilePathFromUri(premium_uploaddashlane.this, fileUri));
        } catch (Exception ex) {
            Toast.makeText(premium_uploaddashlane.this, getString(R.string.error_url), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public final void onBackPressed() {

        super.onBackPressed();
        // Starts premium_import as a new activity instead of relying on the back stack to return
        // to it.
        startActivity(new Intent(this, premium_import.class));

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar home arrow goes through onBackPressed, so both ways back open
        // premium_import.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_uploaddashlane);

        // setElevation is only called from HONEYCOMB on, removing the shadow under the action bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setElevation(0);
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The font tag wraps no text, so the action bar shows a blank title.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\">" + "" + "</font>"));

        fileLabel = findViewById(R.id.fileLabel);
        fileInput = findViewById(R.id.file);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        spinner = findViewById(R.id.spinner);

        linearLayout = findViewById(R.id.linear);

        app = (application) getApplication();

        // Only the form is visible at start; the spinner and its label appear once an import
        // begins.
        spinner.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);


        // Asks for write access only while it is denied, with request code 0.
        if (ContextCompat.checkSelfPermission(premium_uploaddashlane.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(premium_uploaddashlane.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }

        // Initialize the singleton so the listener can be notified
        TheftSensorMonitor.initialize(this);

        // Add session listener
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int newState) {
                // Any other state is ignored; the login activity is started on top, without
                // finishing this one.
                if (newState == 100) {
                    Intent intent = new Intent(premium_uploaddashlane.this, login.class);
                    startActivity(intent);
                }
            }

        };


    }

    @Override
    public final void onResume() {
        super.onResume();
        // Monitoring runs only between onResume and onPause, so the listener set in onCreate is
        // notified only while this screen is in the foreground.
        TheftSensorMonitor.getInstance().startMonitoring();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stopping here pairs with the start in onResume, so each resume starts monitoring once
        // and each pause stops it.
        TheftSensorMonitor.getInstance().stopMonitoring();
    }


}
