/*
 * Lets the user enable or disable an account recovery key. onResume makes sure app.secret and
 * app.passphrase are set, fetching the auth key through RecoveryKeyAuthListener or the k key
 * through fetchKey. loadUserRecovery then asks the server for the user and shows either a
 * generated candidate with the switch off, or the switch on with the key hidden. A user toggle of
 * the switch calls updateUser, which sends the SHA-256 hex of the shown key or disables recovery,
 * and restores the screen from a result dialog. switchSetByCode marks the one switch change
 * loadUserRecovery makes, so the listener does not upload it.
 */
package br.com.mirovan.isenhas.premium;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;

import android.content.ClipDescription;

import java.security.SecureRandom;
import java.util.Random;

import app.premium.callbacks.RecoveryKeyAuthListener;

import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import keys.KeyResult;

public class premium_recovery_key extends AppCompatActivity {

    public application app;
    public Switch enableSwitch;
    public TextView passwordView;
    public LinearLayout container;
    public ImageView copyButton;
    public TextView alertTopView;
    public ProgressBar spinner;
    public TextView spinnerLabel;
    public TextView alertView;
    public ImageView imageView;
    /**
     * Set while the code checks the switch to mirror server state. The listener then swallows
     * that callback and does not send an update.
     */
    public boolean switchSetByCode = false;
    /**
     * Counts failed k-key fetches in the current sequence; onResume resets it to 0 before each
     * fetch starts.
     */
    public int authRetries = 0;

    @Override
    public void onBackPressed(){
        // Opens premium_settings without calling super, so the back press does not finish this
        // activity.
        Intent intent = new Intent(this, premium_settings.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_recovery_key);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        Spanned span = Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>");
        getSupportActionBar().setTitle(span);

        container = findViewById(R.id.linear);
        enableSwitch = findViewById(R.id.enable);
        passwordView = findViewById(R.id.password);
        copyButton = findViewById(R.id.copy);
        alertTopView = findViewById(R.id.alert1);
        alertView = findViewById(R.id.alert);
        spinner = findViewById(R.id.spinner);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        imageView = findViewById(R.id.image);
        // Content stays hidden until the server state is known, and onResume hides it again on
        // each return.
        container.setVisibility(View.INVISIBLE);

        app = (application) getApplication();

        // Checking keeps the key now in passwordView, shows it in red and uploads its hash.
        // Unchecking generates a new candidate and uploads null, which sends recoveryenabled
        // false. The early return applies only to the check made by loadUserRecovery.
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                String pass = null;
                if(isChecked){
                    if(switchSetByCode){
                        switchSetByCode = false;
                        return;
                    }
                    showRecoveryKey(passwordView.getText().toString());
                    pass = passwordView.getText().toString();
                }
                else
                {
                    showRecoveryKey(null);
                }
                updateUser(pass);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        spinner.setVisibility(View.VISIBLE);
        container.setVisibility(View.INVISIBLE);

        // An empty string marks a missing secret or passphrase. authRetries is reset before either
        // fetch, so retries count from 0.
        if(app.secret.length() == 0){
            authRetries = 0;
            KeyFetcher.fetch("auth").addOnCompleteListener(new RecoveryKeyAuthListener(this));
        }
        else{
            if(app.passphrase.length() == 0){
                authRetries = 0;
                fetchKey();
            }
            else
                loadUserRecovery();
        }

    }

    /**
     * Retries by calling itself from the failure callback. authRetries goes from 0 to 5 over five
     * failures; the sixth failure sees 5 > 4, shows error_auth and hides the spinner, so at most
     * six fetches run. On success the result is unlocked into app and loadUserRecovery continues.
     */
    public final void fetchKey(){
        KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public void onComplete(Task<KeyResult> task) {
                if (!task.isSuccessful()) {
                    if(authRetries > 4){
                        application.showError(premium_recovery_key.this, getString(R.string.error_auth));
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        return;
                    }
                    authRetries++;
                    fetchKey();
                    return;
                }
                KeyFetcher.unlock(task.getResult(), app);
                loadUserRecovery();
                return;
            }
        });
    }

    /**
     * Calls getUser and branches on statusCode. A 200 with a null user.recovery shows a fresh
     * candidate with the switch off. A 200 with any value turns the switch on, hides the key text,
     * copy button and lower alert, and shows only recovery_alert2 in red. A 408 or 401 opens
     * login, and other codes show error_get_user. The spinner is hidden for every result that
     * reaches the callback, including one that fails to parse.
     */
    public final void loadUserRecovery(){
        spinnerLabel.setText(getString(R.string.check_user));
        try{
            ApiClient.getInstance().getUser(new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    try{
                        int statusCode = result.getInt("statusCode");
                        if (statusCode == 200) {
                            if(result.getJSONObject("data").getJSONObject("user").isNull("recovery"))
                                showRecoveryKey(null);
                            else{
                                // setChecked raises the listener synchronously when the switch was
                                // off, so the flag must be set before the call.
                                switchSetByCode = true;
                                enableSwitch.setChecked(true);
                                // A switch already on raises no callback, so the flag is cleared here too.
                                switchSetByCode = false;
                                copyButton.setVisibility(View.GONE);
                                alertTopView.setTextColor(Color.parseColor("#ea1b4b"));
                                alertTopView.setText(getString(R.string.recovery_alert2));
                                alertView.setVisibility(View.GONE);
                                passwordView.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.recovery_key);
                                container.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if(statusCode == 408 || statusCode == 401){
                                Intent intent = new Intent(premium_recovery_key.this, login.class);
                                startActivity(intent);
                            }
                            else
                                application.showError(premium_recovery_key.this, getString(R.string.error_get_user));
                        }
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                    }catch(Exception e){
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * A null key is the disabled state: grey text, a new random candidate and the disabled image.
     * A non-null key is the enabled state: red text showing that key. Both end with the content
     * visible.
     */
    public final void showRecoveryKey(String key){
        alertView.setVisibility(View.VISIBLE);
        alertTopView.setVisibility(View.VISIBLE);
        copyButton.setVisibility(View.VISIBLE);
        passwordView.setVisibility(View.VISIBLE);
        alertTopView.setText(getString(R.string.recovery_key_alert));
        if(key == null){
            // When the switch is on, this raises the listener's off branch, which calls this
            // method again and then updateUser(null); when it is already off, no callback runs.
            enableSwitch.setChecked(false);
            alertTopView.setTextColor(Color.parseColor("#363638"));
            alertView.setTextColor(Color.parseColor("#363638"));
            passwordView.setTextColor(Color.parseColor("#363638"));
            // Builds a 10-character candidate with SecureRandom. It starts with one uppercase
            // letter, one lowercase letter and one digit, then adds seven characters from the
            // 62-character alphaNum set until the length reaches 10.
            Random rand = new SecureRandom();
            StringBuilder candidate = new StringBuilder(12);
            String ABC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            String abc = "abcdefghijklmnopqrstuvwxyz";
            String alpha = ABC + abc;
            String num = "0123456789";
            String alphaNum = alpha + num;
            candidate.append(ABC.charAt(rand.nextInt(25)));
            candidate.append(abc.charAt(rand.nextInt(25)));
            candidate.append(num.charAt(rand.nextInt(9)));
            while (candidate.length() < 10) { // length of the random string.
                int index = rand.nextInt(alphaNum.length());
                candidate.append(alphaNum.charAt(index));
            }
            passwordView.setText(candidate.toString());
            imageView.setImageResource(R.drawable.recovery_key_disabled);
        }
        else{
            // When called from the listener's on branch, the switch is already on, so no further
            // callback runs.
            enableSwitch.setChecked(true);
            alertTopView.setTextColor(Color.parseColor("#ea1b4b"));
            alertView.setTextColor(Color.parseColor("#ea1b4b"));
            passwordView.setTextColor(Color.parseColor("#ea1b4b"));
            passwordView.setText(key);
            imageView.setImageResource(R.drawable.recovery_key);
        }
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the content behind the spinner until the dialog's OK button restores it. For a key,
     * the payload's user object carries recovery as the SHA-256 hex of the key plus
     * recoveryenabled "true". For null, it carries only recoveryenabled "false". This method never
     * sends the plain key.
     */
    public final void updateUser(String password){

        container.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.VISIBLE);
        spinnerLabel.setVisibility(View.VISIBLE);
        spinnerLabel.setText(getString(R.string.updating_user));

        try{
            JSONObject data = new JSONObject();
            JSONObject user = new JSONObject();
            if(password != null)
                user.put("recovery", application.sha256Hex(password));
            user.put("recoveryenabled", password != null ? "true" : "false");
            data.put("user", user);

            ApiClient.getInstance().updateUser(data, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    try{
                        // Only a 200 status shows the success title. Any other status shows the
                        // error title, and either dialog's OK restores the content.
                        if (result.getInt("statusCode") == 200) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(premium_recovery_key.this);
                            builder.setTitle(getString(R.string.success));
                            builder.setMessage(R.string.user_updated);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    container.setVisibility(View.VISIBLE);
                                    spinner.setVisibility(View.INVISIBLE);
                                    spinnerLabel.setVisibility(View.INVISIBLE);
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(premium_recovery_key.this);
                            builder.setTitle(getString(R.string.error));
                            builder.setMessage(R.string.user_updated);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    container.setVisibility(View.VISIBLE);
                                    spinner.setVisibility(View.INVISIBLE);
                                    spinnerLabel.setVisibility(View.INVISIBLE);
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }catch(Exception e){e.printStackTrace();}
                }
            });
        }catch(Exception e){e.printStackTrace();}


    }

    /**
     * Copies whatever passwordView shows, including a candidate not yet enabled. On Android N and
     * later, the clip description carries EXTRA_IS_SENSITIVE so the system can hide the text in
     * clipboard previews.
     */
    public void copy(View v){
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.password), passwordView.getText().toString());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PersistableBundle extras = new PersistableBundle();
            extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
            clip.getDescription().setExtras(extras);
        }
        clipboard.setPrimaryClip(clip);
        Toast toast = Toast.makeText(premium_recovery_key.this, getString(R.string.key_copied), Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button runs onBackPressed, so it also goes to premium_settings.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        else{
            return false;
        }
    }

}
