/*
 * A form for adding a password item: it collects a name, a password, an optional observation and
 * an optional note, encrypts each filled field with app.encryptWithPassphrase, and sends them as
 * one item through ApiClient.createItems. While the user types, the name field offers
 * prefix-matched suggestions from a comma-separated string resource, and the password field shows
 * a strength label. Pressing next validates the name and password, then chooses a path by which
 * app keys are still empty: an "auth" fetch handled by AddAuthListener, fetchKey for the "k" key,
 * or savePassword directly. fetchKey and savePassword share authRetries and toggle the spinner
 * against the form. onPause sets wasPaused, so any later onResume starts login; a theft-sensor
 * state of 100 starts login too.
 */
package br.com.mirovan.isenhas.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.addcell;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;

import app.premium.callbacks.AddAuthListener;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strength.PasswordStrength;
import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import keys.KeyResult;

public class premium_add extends AppCompatActivity {

    public EditText nameInput;
    public EditText passwordInput, observationInput, noteInput;
    public TextView errorLabel, passwordLabel, nameLabel, spinnerLabel, passwordDesc, strengthLabel;
    public ProgressBar spinner;
    public LinearLayout formLayout;
    public ListView suggestionsList;

    public application app;
    /**
     * Counts failed "k" fetches. next resets it to 0 before each key path, so every press of next
     * gets a fresh retry budget.
     */
    public int authRetries = 0;
    /**
     * Only onPause sets this, and nothing here clears it. So only the first onResume refills the
     * form; every resume after a pause starts login.
     */
    public boolean wasPaused = false;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.premium_add);

        getSupportActionBar().setElevation(0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The font element wraps no text, so the action bar title renders empty.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        nameLabel = findViewById(R.id.nameLabel);

        // FLAG_SECURE: keep the screen out of screenshots and recents
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        nameInput = findViewById(R.id.name);
        errorLabel = findViewById(R.id.errorLabel);
        passwordLabel = findViewById(R.id.passwordLabel);
        passwordInput = findViewById(R.id.password);
        observationInput = findViewById(R.id.observation);
        app = (application) getApplication();
        spinner = findViewById(R.id.spinner);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        spinnerLabel.setVisibility(View.INVISIBLE);
        noteInput = findViewById(R.id.note);
        suggestionsList = findViewById(R.id.suggestionsList);

        spinner.setVisibility(View.INVISIBLE);
        formLayout = findViewById(R.id.linear);
        errorLabel.setVisibility(View.INVISIBLE);
        passwordDesc = findViewById(R.id.passwordDesc);
        passwordDesc.setVisibility(View.INVISIBLE);
        strengthLabel = findViewById(R.id.strengthLabel);
        strengthLabel.setVisibility(View.INVISIBLE);
        suggestionsList.setVisibility(View.GONE);

        nameInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Rebuilds the list on every edit. The resource is split on commas with surrounding
            // spaces trimmed, so "Bank , Email" gives "Bank" and "Email". Entries that start with
            // the typed text, ignoring case, are kept. Typing "em" keeps "Email".
            public void afterTextChanged(Editable s) {
                // Any edit to the name clears a previous error message.
                errorLabel.setVisibility(View.INVISIBLE);
                try {
                    String names = getString(R.string.suggestions_list);
                    List<String> items = Arrays.asList(names.split("\\s*,\\s*"));
                    // The footer object always sits at index 0, so a real match first appears at
                    // index 1.
                    suggestions = new ArrayList<>();
                    JSONObject obj = new JSONObject();
                    obj.put("footer", getString(R.string.suggestions));
                    suggestions.add(obj);
                    for (int i = 0; i < items.size(); i++) {
                        String name = items.get(i);
                        if (name.toLowerCase().startsWith(nameInput.getText().toString().toLowerCase())) {
                            obj = new JSONObject();
                            obj.put("name", name);
                            suggestions.add(obj);
                        }
                    }
                    // The size must exceed 1 because the footer alone is no match. An empty name
                    // matches every entry, since every string starts with "", so the empty case
                    // must be hidden explicitly.
                    if (suggestions.size() > 1 && nameInput.getText().toString().length() != 0){
                        addcell adapter = new addcell(premium_add.this, suggestions);
                        suggestionsList.setAdapter(adapter);
                        suggestionsList.setVisibility(View.VISIBLE);
                    } else {
                        suggestionsList.setVisibility(View.GONE);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The password description shows only while the password field has focus.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    passwordDesc.setVisibility(View.VISIBLE);
                } else {
                    passwordDesc.setVisibility(View.INVISIBLE);
                }

            }
        });
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the name field hides the suggestions and moves focus straight to the
                // password field.
                if(!hasFocus){
                    suggestionsList.setVisibility(View.GONE);
                    passwordInput.requestFocus();

                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

                strengthLabel.setVisibility(View.VISIBLE);

                String password = s.toString();

                PasswordStrength strength = application.passwordStrength(password);

                // getLabel is matched against English literals; each branch swaps in a localized
                // string and a colour. Red is weak, amber is medium, and green covers strong and
                // anything else.
                if (strength.getLabel(premium_add.this).equals("Weak")){
                    strengthLabel.setText(R.string.weak);
                    strengthLabel.setTextColor(Color.parseColor("#E52449"));
                } else if (strength.getLabel(premium_add.this).equals("Medium")){
                    strengthLabel.setText(R.string.reasonable);
                    strengthLabel.setTextColor(Color.parseColor("#F5BB00"));
                } else if (strength.getLabel(premium_add.this).equals("Strong")){
                    strengthLabel.setText(R.string.strong);
                    strengthLabel.setTextColor(Color.parseColor("#29bf12"));
                } else {
                    // Any other value returned by getLabel, including an unexpected one, is
                    // shown as very strong.
                    strengthLabel.setText(R.string.verystrong);
                    strengthLabel.setTextColor(Color.parseColor("#29bf12"));
                }

            }
        });

        // The monitor is initialised with this activity, and its single listener field is
        // replaced, so only this screen's handler reacts. State 100 starts login.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 100){
                    Intent it = new Intent(premium_add.this, login.class);
                    premium_add.this.startActivity(it);
                }
            }
        };

        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the footer object, which has no "name" key.
                if (position == 0) {
                    //do nothing
                } else {
                    try {
                        // setText fires afterTextChanged, which may make the list visible again.
                        // The list is therefore hidden after the text is set, not before.
                        nameInput.setText(((JSONObject) suggestions.get(position)).getString("name"));
                        suggestionsList.setVisibility(View.GONE);
                        nameInput.clearFocus();
                        passwordInput.requestFocus();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

    }
    /**
     * Holds JSONObjects: the footer at index 0, then one object with a "name" key per match. It is
     * replaced, not cleared, on each name edit.
     */
    public ArrayList suggestions;

    @Override
    public final void onResume() {
        super.onResume();
        // Monitoring started here is stopped in onPause, so it runs only while the screen is in
        // front.
        TheftSensorMonitor.getInstance().startMonitoring();
        // Coming back after a pause always requires logging in again
        if (wasPaused) {
            Intent it = new Intent(premium_add.this, login.class);
            premium_add.this.startActivity(it);
        } else {
            try {

                if (!(app.config.isNull("allPasswords"))) {
                    JSONArray a = app.config.getJSONArray("allPasswords");
                }

                // "addName" is written by random before it opens premium_generate. onBackPressed
                // removes both "addName" and "generated".
                if (!(app.config.isNull("generated"))){
                    passwordInput.setText(app.config.getString("generated"));
                }

                if (!(app.config.isNull("addName"))){
                    nameInput.setText(app.config.getString("addName"));
                }
                // Setting the name above fires afterTextChanged, which can show the list, so it is
                // hidden again here.
                suggestionsList.setVisibility(View.GONE);

            } catch (Exception ex){
                ex.printStackTrace();
            }
            // Focus on the name runs on every resume that does not go to login, even when the
            // fields were refilled.
            nameInput.requestFocus();
        }

    }

    /**
     * The window token comes from the tapped view. Hiding the keyboard also hides the suggestions.
     */
    public void hideKeyboard(View view){
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
        suggestionsList.setVisibility(View.GONE);
    }

    public void importPass(View view){
        Intent it = new Intent(premium_add.this, premium_import.class);
        startActivity(it);
    }

    /**
     * Recursive: each failure increments authRetries and calls itself again. Starting from 0, that
     * allows at most six attempts, the first plus five retries. On success the result and app go
     * to KeyFetcher.unlock, and then savePassword runs.
     */
    public final void fetchKey() {
        // Fetch the key; on failure retry, giving up with an error once the retries pass five
        KeyFetcher.fetch("k")
                .addOnCompleteListener(new OnCompleteListener<KeyResult>() {
                    @Override
                    public void onComplete(Task<KeyResult> task) {
                        if (!task.isSuccessful()) {
                            if (premium_add.this.authRetries > 4) {
                                application.showError(premium_add.this, premium_add.this.getString(R.string.error_auth));
                                // The form is restored so the user can press next again, and next
                                // resets the retry count.
                                premium_add.this.spinner.setVisibility(View.INVISIBLE);
                                premium_add.this.spinnerLabel.setVisibility(View.INVISIBLE);
                                premium_add.this.formLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                            premium_add.this.authRetries = premium_add.this.authRetries + 1;
                            premium_add.this.fetchKey();
                            return;
                        }
                        // The key is unlocked into app before savePassword runs. The failure
                        // branches never reach savePassword.
                        KeyFetcher.unlock(task.getResult(), premium_add.this.app);
                        premium_add.this.savePassword();
                    }
                });
    }

    public void next(View view) {
        // EditText.length() is the text length. The checks run name first, so at most one error
        // shows per press.
        if (this.nameInput.length() == 0) {
            this.nameLabel.setTextColor(Color.rgb(234, 27, 74));
            application.showError(this, getString(R.string.error_name));
        } else {
            // A label is reset to white only once its own field passes.
            this.nameLabel.setTextColor(getResources().getColor(R.color.white));
            if (this.passwordInput.length() == 0) {
                this.passwordLabel.setTextColor(Color.rgb(234, 27, 74));
                application.showError(this, getString(R.string.error_password));
                return;
            }
            this.passwordLabel.setTextColor(getResources().getColor(R.color.white));
            this.spinner.setVisibility(View.VISIBLE);
            this.spinnerLabel.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the form keeps its layout space while the spinner shows.
            this.formLayout.setVisibility(View.INVISIBLE);
            // Fetch whichever key is still missing before saving
            if (this.app.secret.length() == 0) {
                // The auth fetch hands its completion to AddAuthListener with this activity, not
                // to fetchKey.
                this.authRetries = 0;
                KeyFetcher.fetch("auth").addOnCompleteListener(new AddAuthListener(this));
            } else if (this.app.passphrase.length() == 0) {
                this.authRetries = 0;
                fetchKey();
            } else {
                savePassword();
            }
        }
    }

    /**
     * Spinner and form visibility are set again here because this method is reached from next and
     * from the fetchKey callback.
     */
    public final void savePassword() {
        try {
            spinner.setVisibility(View.VISIBLE);
            spinnerLabel.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.INVISIBLE);
            // A one-element array is sent: createItems receives a list of items even though this
            // form creates one.
            final JSONArray data = new JSONArray();
            JSONObject obj = new JSONObject();
            // Every stored text field is passed through app.encryptWithPassphrase before it is placed in the
            // request.
            obj.put("name", app.encryptWithPassphrase(nameInput.getText().toString()));

            String password = passwordInput.getText().toString();
            obj.put("password", app.encryptWithPassphrase(password));
            // The optional observation and note are left out entirely when empty. The note travels
            // under the "description" key.
            if (observationInput.getText().toString().length() != 0) {
                obj.put("observation", app.encryptWithPassphrase(observationInput.getText().toString()));
            }
            if (noteInput.getText().toString().length() != 0) {
                obj.put("description", app.encryptWithPassphrase(noteInput.getText().toString()));
            }
            data.put(obj);
            ApiClient.getInstance().createItems(data, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject response) {
                    try {
                        // 200 counts as success. 408 and 401 start login. Any other code shows the
                        // add error and leaves the fields filled for another try.
                        int code = response.getInt("statusCode");
                        if (code == 200) {

                            Bundle bundle = new Bundle();
                            FirebaseAnalytics.getInstance(premium_add.this).logEvent("new_password_premium", bundle);

                            // The fields are cleared only on success, so a failed save keeps the
                            // user's input.
                            premium_add.this.nameInput.setText("");
                            premium_add.this.passwordInput.setText("");
                            premium_add.this.observationInput.setText("");
                            premium_add.this.noteInput.setText("");
                            // A JSONException from putString is only logged, so the preferences
                            // write and the dialog still happen.
                            try {
                                premium_add.this.app.putString("getpasswords", "ok");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // "checkAlerts" is written to the private "User" preferences with
                            // apply, which saves asynchronously.
                            SharedPreferences.Editor editor = premium_add.this.getSharedPreferences("User", MODE_PRIVATE).edit();
                            editor.putString("checkAlerts", "ok");
                            editor.apply();

                            AlertDialog.Builder builder = new AlertDialog.Builder(premium_add.this);
                            builder.setTitle(premium_add.this.getString(R.string.success));
                            builder.setMessage(premium_add.this.getString(R.string.success_add));
                            // The positive button keeps this screen open to add another item. The
                            // negative button goes to premium_list.
                            builder.setPositiveButton(premium_add.this.getString(R.string.add), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    premium_add.this.nameInput.requestFocus();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(premium_add.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent it = new Intent(premium_add.this, premium_list.class);
                                    premium_add.this.startActivity(it);
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();

                        } else if (code != 408 && code != 401) {
                            application.showError(premium_add.this, premium_add.this.getString(R.string.error_add));
                        } else {
                            Intent it = new Intent(premium_add.this, login.class);
                            premium_add.this.startActivity(it);
                        }
                        // Every status code ends with the form visible again. The catch below does
                        // the same when the response lacks "statusCode".
                        premium_add.this.spinner.setVisibility(View.INVISIBLE);
                        premium_add.this.spinnerLabel.setVisibility(View.INVISIBLE);
                        premium_add.this.formLayout.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        premium_add.this.spinner.setVisibility(View.INVISIBLE);
                        premium_add.this.spinnerLabel.setVisibility(View.INVISIBLE);
                        premium_add.this.formLayout.setVisibility(View.VISIBLE);
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Stores the typed name under "addName" in app before opening premium_generate; a failure
     * there is logged and the generator still opens.
     */
    public void random(View view) {
        try {
            app.putString("addName", nameInput.getText().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Intent it = new Intent(premium_add.this, premium_generate.class);
        startActivity(it);
    }

    @Override
    public final void onBackPressed() {
        // super runs first, then the draft name and generated password are removed from app and
        // premium_list is started.
        super.onBackPressed();
        try {
            app.removeEntry("addName");
            app.removeEntry("generated");
        } catch (Exception ex){
            ex.printStackTrace();
        }
        Intent it = new Intent(premium_add.this, premium_list.class);
        startActivity(it);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button goes through onBackPressed, so both share the same cleanup. Other items
        // return false and are left to default handling.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;

        }
        return false;
    }

    @Override
    public final void onPause() {
        // Setting wasPaused here makes the next onResume start login, including after returning
        // from premium_generate or premium_import.
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        wasPaused = true;
    }
}
