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

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;

public class premium_uploadcustom extends AppCompatActivity {

    //Objeto usado para acessar informações compartilhadas entre as activities -->
    public application app;
    //  JSONArray para armazenar senhas pendentes de envio -->
    public JSONArray pendingPasswords = new JSONArray();

    public LinearLayout linearLayout;
    public TextView fileLabel;
    public EditText fileInput;
    public TextView spinnerLabel;
    public ProgressBar spinner;
    public int authRetries=0;
    //  Método para verificar a autenticação do usuário -->
    public final void checkAuth() {
        // Sign-in runs first; authRetries counts failures, so after the first failure up to five
        // more attempts are made (six in total) before the error message is shown.
        KeyFetcher.fetch("auth").addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                if(authRetries>4) {
                    spinnerLabel.setVisibility(View.INVISIBLE);
                    spinner.setVisibility(View.INVISIBLE);
                    linearLayout.setVisibility(View.VISIBLE);
                    application.showError(premium_uploadcustom.this, getString(R.string.error_auth));
                }else{
                    authRetries++;
                    checkAuth();
                }
            }else{
                // authRetries is reset here so the key step gets its own five retries instead of
                // inheriting the ones used by this step.
                app.secret = KeyFetcher.secret(task.getResult(), app);
                authRetries=0;
                checkKey();
            }
        });
    }

    //  Método para verificar a chave de criptografia -->
    public final void checkKey() {
        // Shares authRetries with checkAuth, so callers reset it to 0 before calling this directly.
        KeyFetcher.fetch("k").addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                if(authRetries>4) {
                    spinnerLabel.setVisibility(View.INVISIBLE);
                    spinner.setVisibility(View.INVISIBLE);
                    linearLayout.setVisibility(View.VISIBLE);
                    application.showError(premium_uploadcustom.this, getString(R.string.error_auth));
                }
                else{
                    authRetries++;
                    checkKey();
                }
            }else{
                KeyFetcher.unlock(task.getResult(), app);
                // On success this uploads the whole pendingPasswords field from the start, not a
                // caller-supplied subset.
                // The rows were read before the passphrase came: read them again with it.
                if (app.passphrase.length() != 0) importPasswords(null); else uploadPasswords(pendingPasswords);
            }
        });
    }

    //  Método para importar senhas a partir de um arquivo -->
    public void importPasswords(View view) {
        //  Obtem preferências -->
        SharedPreferences sharedPreferences = this.getSharedPreferences("User", Context.MODE_PRIVATE);
        // An empty path only marks the label red; nothing is read or sent.
        if(fileInput.getText().toString().matches("")){
            fileLabel.setTextColor(Color.parseColor("#E52449"));
        }else {
            fileLabel.setTextColor(ContextCompat.getColor(this,R.color.white));
            //  Importar senhas a partir de um arquivo CSV -->
            try {
                Locale locale = Locale.getDefault();
                CSVParser parser = new CSVParserBuilder().withSeparator(',').withErrorLocale(locale).build();
                FileReader fileReader = new FileReader(fileInput.getText().toString());
                // Each row is split into its fields by the parser, so a comma inside a quoted
                // field stays in that field.
                CSVReader reader = new CSVReaderBuilder(fileReader).withCSVParser(parser).withErrorLocale(locale).build();
                // The open reader still reads the plaintext copy, so the file itself goes now,
                // unless these rows are read again once the key has come.
                if (app.passphrase.length() != 0) new File(fileInput.getText().toString()).delete();
                boolean error = false;
                // The same email is attached to every row built below.
                String userEmail = app.decrypt(sharedPreferences.getString("premiumEmail", "NOTOKEN"));
                pendingPasswords = new JSONArray();
                // The first row is treated as a header and never uploaded. On an empty file line
                // is null, which throws here, and the outer catch shows not_found_csv.
                String[] line = reader.readNext();
                String[] header = java.util.Objects.requireNonNull(line);
                try {
                    // A header with fewer than four columns throws here; that is swallowed and the
                    // import goes on with the following rows.
                    if(header[0].equals("name") && header[1].equals("url") && header[2].equals("username") && header[3].equals("password")) {
                        reader.close();
                        application.showError(this, getString(R.string.google_format));
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                do{
                    line = reader.readNext();
                    if(line != null) {
                        try {
                            // Columns are read by position: 0 is name, 1 is observation, 2 is
                            // password. A row with fewer than three fields throws and is skipped,
                            // but it sets error.
                            JSONObject password = new JSONObject();
                            password.put("name", app.encryptWithPassphrase(line[0]));
                            // The observation key is left out entirely when column 1 is empty.
                            if(line[1].length()!=0)
                            password.put("observation", app.encryptWithPassphrase(line[1]));
                            password.put("password", app.encryptWithPassphrase(line[2]));

                            // user and encrypted are stored on each row but removed by
                            // filterPasswordFields before upload.
                            password.put("user", userEmail);
                            password.put("encrypted","1");
                            pendingPasswords.put(password);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error = true;
                        }
                    }
                }while(line != null);
                reader.close();
                Log.e("passwords",""+pendingPasswords.length());
                // When some rows failed, the user chooses whether to send the rows that did parse;
                // Cancel only closes the dialog and pendingPasswords keeps them.
                // A re-read (view null) does not ask again.
                if(error && view != null){
                    //  Mensagem de erro avisando de que falha em algumas senhas não serão enviadas -->
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.error));
                    builder.setMessage(getString(R.string.error_upload));
                    builder.setPositiveButton(getString(R.string.continue_alert), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            spinner.setVisibility(View.VISIBLE);
                            spinnerLabel.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.INVISIBLE);
                            // With no secret the full auth-then-key chain runs; with a secret but
                            // no passphrase only the key step runs; with both, the upload starts
                            // at once.
                            if(app.secret.length()==0){
                                authRetries=0;
                                checkAuth();
                            }else if(app.passphrase.length()==0) {
                                authRetries=0;
                                checkKey();
                            }else {
                                uploadPasswords(pendingPasswords);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogDismissListener());
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }else{
                    spinner.setVisibility(View.VISIBLE);
                    spinnerLabel.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.INVISIBLE);
                    // Same order as the dialog branch above: sign-in, then key, then upload.
                    if(app.secret.length()==0){
                        authRetries=0;
                        checkAuth();
                    }else if(app.passphrase.length()==0) {
                        authRetries=0;
                        checkKey();
                    }else {
                        uploadPasswords(pendingPasswords);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.not_found_csv), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //  Método para enviar senhas pendentes em lotes -->
    public final void uploadPasswords(JSONArray passwords) {
        spinner.setVisibility(View.VISIBLE);
        spinnerLabel.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.INVISIBLE);
        // Progress is the overall total minus what remains. Example: with 25 rows, the second call
        // gets 15, so it shows "(10/25)".
        String text = getString(R.string.sending_passwords) + " ("+(pendingPasswords.length()-passwords.length())+"/"+pendingPasswords.length()+")";
        spinnerLabel.setText(text);
        JSONArray limitedPasswords = new JSONArray();
        // At most 10 rows are sent per request. An empty array is still sent, and a 200 reply
        // leads to the success dialog.
        int limit = passwords.length() <10 ? passwords.length() : 10;
        for (int i = 0; i < limit; i++) {
            try {
                limitedPasswords.put(filterPasswordFields(passwords.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            ApiClient.getInstance().createItems(limitedPasswords, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject response) {
                    try{
                        int status = response.getInt("statusCode");
                        if(status == 200) {
                            JSONArray newUploadPasswords = new JSONArray();
                            // Each successful batch recurses with everything after index 10, so
                            // batches go out one at a time, in order.
                            if(passwords.length()>10) {

                                for (int i = 10; i < passwords.length(); i++) {
                                    newUploadPasswords.put(passwords.getJSONObject(i));
                                }
                                uploadPasswords(newUploadPasswords);
                            }else{
                                Log.e("FIM","FIM");
                                spinnerLabel.setVisibility(View.INVISIBLE);
                                spinner.setVisibility(View.INVISIBLE);
                                linearLayout.setVisibility(View.VISIBLE);

                                //  Atualiza a flag de senhas obtidas -->
                                try {
                                    // The getpasswords flag is set only after the last batch
                                    // succeeds.
                                    app.putString("getpasswords","ok");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                //  Mensagem para o usuário informando que o envio das senhas foi concluido -->
                                AlertDialog.Builder builder = new AlertDialog.Builder(premium_uploadcustom.this);
                                builder.setTitle(getString(R.string.success));
                                builder.setMessage(getString(R.string.success_upload));

                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        spinner.setVisibility(View.INVISIBLE);
                                        spinnerLabel.setVisibility(View.INVISIBLE);
                                        linearLayout.setVisibility(View.VISIBLE);
                                        fileInput.setText("");
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        } else {
                            // A non-200 reply stops the chain. Later batches are not sent, and
                            // there is no retry.
                            spinner.setVisibility(View.INVISIBLE);
                            spinnerLabel.setText(getString(R.string.error_sending));
                        }
                    }catch (Exception e){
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


    /**
     * Filters out unnecessary fields from a password object.
     *
     * @param passwordObject The JSON object containing password details.
     * @return A filtered JSONObject with only the required fields.
     */
    public final JSONObject filterPasswordFields(JSONObject passwordObject) {
        // Only name, observation and password pass through; missing or null keys are left out.
        // Returns null if reading fails.
        try {
            JSONObject filteredObject = new JSONObject();
            if(!passwordObject.isNull("name")){
                filteredObject.put("name", passwordObject.getString("name"));
            }
            if(!passwordObject.isNull("observation")){
                filteredObject.put("observation", passwordObject.getString("observation"));
            }
            if(!passwordObject.isNull("password")){
                filteredObject.put("password", passwordObject.getString("password"));
            }
            return filteredObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    ///////////////////////////////////////////////////
    //  Adicionar importação de CSV
    ///////////////////////////////////////////////////

    public void add(View view) {
        // Any document type can be picked; the result arrives in onActivityResult with request
        // code 1.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Request and result codes are not checked. A cancelled picker gives null data, which
        // throws here and shows error_url.
        try {
            Uri uri = data.getData();
            String file = copyUriToFile(this,uri);
            fileInput.setText(file);
        }catch (Exception e){
            Toast.makeText(this, getString(R.string.error_url), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the picked content into the app's data directory because FileReader needs a file
     * path, not a content Uri. Returns null when there is no resolver, no stream, or an
     * IOException.
     */
    public static String copyUriToFile(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        if(resolver == null) {
            return null;
        }

        String dataDir = context.getApplicationInfo().dataDir;
        // The file is named by the current time in milliseconds, so each pick creates a new file.
        File file = new File(dataDir + File.separator + System.currentTimeMillis());
        try {
            InputStream stream = resolver.openInputStream(uri);
            if(stream == null) {
                return null;
            }

            // Both streams are closed by this try, also when reading or writing fails.
            try (stream; OutputStream output = new FileOutputStream(file)) {
                int read = 0;
                byte[] bytes = new byte[1024];
                // Stops when read returns 0 or less, which includes end of stream (-1).
                while ((read = stream.read(bytes)) > 0) {
                    output.write(bytes, 0, read);
                }
            }
        } catch (IOException e) {
            return null;
        }

        return file.getAbsolutePath();
    }

    //Override do método voltar -->
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Back always opens premium_import after the default handling.
        Intent intent = new Intent(this, premium_import.class);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_uploadcustom);
        //  Seta o título e o estilo da barra de ação -->
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\">" + "" + "</font>"));


        //  Indica cada uma das variáveis às referências no layout -->
        fileLabel = findViewById(R.id.fileLabel);
        fileInput = findViewById(R.id.file);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        spinner = findViewById(R.id.spinner);
        linearLayout = findViewById(R.id.linear);

        //  Indica a variável utilizada para acessar variáveis locais existentes em outras activities -->
        app = ((application) this.getApplication());

        //  Inicializa variáveis de layout -->
        spinner.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);

        //Verify permission with filesystem, if not already granted, let's request them.
        int resultExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (resultExternalStorage == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        TheftSensorMonitor.initialize(this);
        // State 100 sends the user to the login screen.
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                if(state==100){
                    Intent intent = new Intent(premium_uploadcustom.this, login.class);
                    startActivity(intent);
                }
            }
        };

    }
    @Override
    public final void onPause() {
        super.onPause();
        // Monitoring runs only between onResume and onPause, so the listener reacts only while
        // this screen is in the foreground.
        TheftSensorMonitor.getInstance().stopMonitoring();
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is routed through onBackPressed, so both paths open premium_import.
            this.onBackPressed();
            return true;
        }
        return false;
    }


}
