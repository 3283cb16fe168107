/*
 * A form for adding a note item: the name and note text are each encrypted with
 * app.encryptWithPassphrase and sent with "type" set to "note" as one item through
 * ApiClient.createItems. next checks that both fields are filled, then chooses a path by which app
 * keys are empty: an "auth" fetch handled by AddNoteAuthListener, fetchKey for the "k" key, or
 * saveNote directly. fetchKey and saveNote share authRetries and the spinner and form visibility,
 * which stay switched until the server answers or the retries run out. onPause stops the theft
 * monitor and sets wasPaused, so any later onResume starts login; a theft-sensor state of 100 also
 * starts login.
 */
package br.com.mirovan.isenhas.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;

import app.premium.callbacks.AddNoteAuthListener;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import keys.KeyResult;

public class premium_addnote extends AppCompatActivity {

    public EditText nameInput, observationInput;
    public TextView observationLabel, nameLabel, spinnerLabel;
    public ProgressBar spinner;
    public LinearLayout formLayout;

    public application app;
    /**
     * Counts failed "k" fetches. next resets it to 0 before each key path.
     */
    public int authRetries = 0;
    /**
     * Only onPause sets this, so every resume after the first pause starts login.
     */
    public boolean wasPaused = false;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.premium_addnote);

        getSupportActionBar().setElevation(0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        nameLabel = findViewById(R.id.nameLabel);

        // FLAG_SECURE: keep the screen out of screenshots and recents
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        nameInput = findViewById(R.id.name);
        observationLabel = findViewById(R.id.observationLabel);
        observationInput = findViewById(R.id.observation);
        app = (application) getApplication();
        spinner = findViewById(R.id.spinner);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        spinnerLabel.setVisibility(View.INVISIBLE);

        spinner.setVisibility(View.INVISIBLE);
        formLayout = findViewById(R.id.linear);

        // Leaving the name field moves focus to the note text. The name is cleared of focus
        // explicitly so only one field holds it.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    nameInput.clearFocus();
                    observationInput.requestFocus();

                }
            }
        });

        // Replacing the monitor's single listener means only this screen's handler reacts. State
        // 100 starts login.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 100){
                    Intent it = new Intent(premium_addnote.this, login.class);
                    premium_addnote.this.startActivity(it);
                }
            }
        };

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Monitoring runs from here until onPause stops it.
        TheftSensorMonitor.getInstance().startMonitoring();
        // Coming back after a pause always requires logging in again
        if (wasPaused) {
            Intent it = new Intent(premium_addnote.this, login.class);
            premium_addnote.this.startActivity(it);
        } else {

            // Focus on the name runs only on a resume that does not go to login.
            nameInput.requestFocus();

        }

    }

    /**
     * The tapped view supplies the window token. This form has no suggestion list to hide.
     */
    public void hideKeyboard(View view){
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Fetches the "k" key with recursive retries. Each failure raises authRetries and calls this
     * method again, so from 0 it tries six times in all. The sixth failure shows the auth error
     * and restores the form. On success the result is unlocked into app and saveNote runs.
     */
    public final void fetchKey() {
        // Fetch the key; on failure retry, giving up with an error once the retries pass five
        KeyFetcher.fetch("k")
                .addOnCompleteListener(new OnCompleteListener<KeyResult>() {
                    @Override
                    public void onComplete(Task<KeyResult> task) {
                        if (!task.isSuccessful()) {
                            // The error branch is reached when authRetries is 5, after the first
                            // attempt and five retries have all failed.
                            if (premium_addnote.this.authRetries > 4) {
                                application.showError(premium_addnote.this, premium_addnote.this.getString(R.string.error_auth));
                                // The form comes back so the user can press next again, and next
                                // resets the count.
                                premium_addnote.this.spinner.setVisibility(View.INVISIBLE);
                                premium_addnote.this.spinnerLabel.setVisibility(View.INVISIBLE);
                                premium_addnote.this.formLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                            premium_addnote.this.authRetries = premium_addnote.this.authRetries + 1;
                            premium_addnote.this.fetchKey();
                            return;
                        }
                        KeyFetcher.unlock(task.getResult(), premium_addnote.this.app);
                        premium_addnote.this.saveNote();
                    }
                });
    }

    public void next(View view) {
        // The name is checked before the note, so at most one error shows per press.
        if (this.nameInput.length() == 0) {
            this.nameLabel.setTextColor(Color.rgb(234, 27, 74));
            application.showError(this, getString(R.string.error_name));
        } else {
            // The note text is required here, unlike the optional observation on the password
            // form.
            if (this.observationInput.length() == 0) {
                this.observationLabel.setTextColor(Color.rgb(234, 27, 74));
                application.showError(this, getString(R.string.error_note));
                return;
            }
            this.spinner.setVisibility(View.VISIBLE);
            this.spinnerLabel.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the form keeps its layout space while the spinner shows.
            this.formLayout.setVisibility(View.INVISIBLE);
            // Fetch whichever key is still missing before saving
            if (this.app.secret.length() == 0) {
                // The auth fetch hands its completion to AddNoteAuthListener with this activity.
                this.authRetries = 0;
                KeyFetcher.fetch("auth").addOnCompleteListener(new AddNoteAuthListener(this));
            } else if (this.app.passphrase.length() == 0) {
                this.authRetries = 0;
                fetchKey();
            } else {
                saveNote();
            }
        }
    }

    public final void saveNote() {
        try {
            // Visibility is set again because this method is reached both from next and from the
            // fetchKey callback.
            spinner.setVisibility(View.VISIBLE);
            spinnerLabel.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.INVISIBLE);
            final JSONArray data = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("name", app.encryptWithPassphrase(nameInput.getText().toString()));

            // The note body is sent under the "password" key. "type" set to "note", which is sent
            // unencrypted, is the only field that marks this item as a note.
            obj.put("password", app.encryptWithPassphrase(observationInput.getText().toString()));
            obj.put("type", "note");
            data.put(obj);
            ApiClient.getInstance().createItems(data, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject response) {
                    try {
                        // 200 counts as success. 408 and 401 start login. Any other code shows the
                        // note error and keeps the input.
                        int code = response.getInt("statusCode");
                        if (code == 200) {
                            Bundle bundle = new Bundle();
                            FirebaseAnalytics.getInstance(premium_addnote.this).logEvent("new_note_premium", bundle);

                            // The fields are cleared only on success.
                            premium_addnote.this.nameInput.setText("");
                            premium_addnote.this.observationInput.setText("");

                            // A JSONException from putString is only logged, and the success
                            // dialog is still shown.
                            try {
                                premium_addnote.this.app.putString("getpasswords", "ok");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(premium_addnote.this);
                            builder.setTitle(premium_addnote.this.getString(R.string.success));
                            builder.setMessage(premium_addnote.this.getString(R.string.success_add_note));
                            // The positive button stays here to add another note. The negative
                            // button goes to premium_list.
                            builder.setPositiveButton(premium_addnote.this.getString(R.string.add), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    premium_addnote.this.nameInput.requestFocus();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(premium_addnote.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent it = new Intent(premium_addnote.this, premium_list.class);
                                    premium_addnote.this.startActivity(it);
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();

                        } else if (code != 408 && code != 401) {
                            application.showError(premium_addnote.this, premium_addnote.this.getString(R.string.error_add_note));
                        } else {
                            Intent it = new Intent(premium_addnote.this, login.class);
                            premium_addnote.this.startActivity(it);
                        }
                        // The form is restored after every status code. The catch below does the
                        // same when the response lacks "statusCode".
                        premium_addnote.this.spinner.setVisibility(View.INVISIBLE);
                        premium_addnote.this.spinnerLabel.setVisibility(View.INVISIBLE);
                        premium_addnote.this.formLayout.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        premium_addnote.this.spinner.setVisibility(View.INVISIBLE);
                        premium_addnote.this.spinnerLabel.setVisibility(View.INVISIBLE);
                        premium_addnote.this.formLayout.setVisibility(View.VISIBLE);
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public final void onBackPressed() {
        // super runs first, then premium_list is started. No stored entries are removed on this
        // screen.
        super.onBackPressed();
        Intent it = new Intent(premium_addnote.this, premium_list.class);
        startActivity(it);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button shares onBackPressed. Other items return false.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;

        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        // Setting wasPaused here makes every later onResume start login.
        wasPaused = true;
    }
}
