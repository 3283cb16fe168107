/*
 * Runs a form that adds one entry of type "pix" with a name, a required password field and an
 * optional observation. next() checks the two required fields, hides the form behind a spinner and
 * then reaches a save either directly or through a key fetch (fetchKey, or KeyFetcher with
 * AddPixAuthListener), depending on whether the application's secret and passphrase are empty.
 * savePix encrypts the fields, sends them through ApiClient and, by status code, shows a success
 * dialog, an error or the login screen. The pickingContact and paused flags link onPause and
 * onResume so that leaving the screen forces a login on return, except for the trip to the contact
 * picker.
 */
package br.com.mirovan.isenhas.premium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.login;

import app.premium.callbacks.AddPixAuthListener;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class premium_addpix extends AppCompatActivity {

    public EditText nameField, passwordField, observationField;
    public TextView nameLabel, errorLabel, passwordLabel, spinnerLabel;
    public LinearLayout formLayout;
    public ProgressBar spinner;
    /**
     * pickingContact is true only between contacts() and the next onPause; paused, once set, sends
     * every later onResume to the login screen.
     */
    public boolean pickingContact, paused;
    public application app;
    /**
     * Counts failed fetchKey attempts; next() resets it before each fetch path.
     */
    public int authRetries;
    /**
     * Entries read from app.config "allPasswords" in onResume; stays null when that key is absent,
     * and is used only for the duplicate-name warning.
     */
    public JSONArray passwords;

    // Retries the sign-in up to five times before reporting an error
    public final void fetchKey() {
        // Each failed attempt calls this method again. authRetries starts at 0 in next(), so there
        // are at most six calls: the first, then one each at counts 1 to 5. The error shows once
        // the count is above 4.
        KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public final void onComplete(Task<KeyResult> task) {
                if (!task.isSuccessful()) {
                    if (authRetries > 4) {
                        application.showError(premium_addpix.this, getString(R.string.error_auth));
                        // Puts back the form that next() hid, so the user can tap again, which
                        // also starts a fresh round of retries.
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        formLayout.setVisibility(View.VISIBLE);
                    } else {
                        authRetries++;
                        fetchKey();
                    }
                } else {
                    // In this path savePix runs only after a successful fetch, once the result has
                    // been passed to KeyFetcher.unlock together with the application.
                    KeyFetcher.unlock(task.getResult(), app);
                    savePix();
                }
            }
        });
    }
    public premium_addpix() {
        this.authRetries = 0;
        this.paused = false;
        this.pickingContact = false;
    }

    public void contacts(View view) {
        // Set before leaving so the onPause caused by the picker is not counted as the user
        // leaving, which would force a login on return.
        this.pickingContact = true;
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Restricting the picker to phone entries makes the returned URI a phone row, which is why
        // onActivityResult reads the Phone DISPLAY_NAME column.
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        this.startActivityForResult(intent, 1);
    }

    public final void savePix() {
        try {
            // Repeated from next() because fetchKey also ends here; showing the spinner again when
            // it is already visible has no further effect.
            this.spinner.setVisibility(View.VISIBLE);
            this.spinnerLabel.setVisibility(View.VISIBLE);
            this.formLayout.setVisibility(View.INVISIBLE);
            // createItems takes an array, so the single entry is wrapped in a one-element array.
            JSONArray pixJSON = new JSONArray();
            JSONObject pixObj = new JSONObject();
            // Name and password are always sent through encryptWithPassphrase. The observation is sent only
            // when it is non-empty, so an empty one leaves the key out.
            pixObj.put("name", this.app.encryptWithPassphrase(this.nameField.getText().toString()));
            pixObj.put("type", "pix");
            pixObj.put("password", this.app.encryptWithPassphrase(this.passwordField.getText().toString()));
            if (this.observationField.getText().toString().length() != 0) {
                pixObj.put("observation", this.app.encryptWithPassphrase(this.observationField.getText().toString()));
            }

            pixJSON.put(pixObj);
            ApiClient.getInstance().createItems(pixJSON, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public final void onResult(JSONObject result) {
                    try {
                        // A reply without statusCode throws here and lands in the catch below,
                        // which restores the form without showing any message.
                        int statusCode = result.getInt("statusCode");
                        if (statusCode == 200) {
                            FirebaseAnalytics.getInstance(premium_addpix.this).logEvent("new_pix_premium", new Bundle());
                            // Clears the form so the positive "add" button can start the next
                            // entry straight away.
                            nameField.setText("");
                            passwordField.setText("");
                            observationField.setText("");

                            try {
                                // Stores "getpasswords" = "ok" through the application; a
                                // JSONException here is only logged so the success dialog still
                                // shows.
                                app.putString("getpasswords", "ok");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(premium_addpix.this);
                            builder.setTitle(premium_addpix.this.getString(R.string.success));
                            builder.setMessage(premium_addpix.this.getString(R.string.success_add_pix));
                            // Staying on this screen only needs focus back on the name; the
                            // negative button instead opens premium_list.
                            builder.setPositiveButton(premium_addpix.this.getString(R.string.add), new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    nameField.requestFocus();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(premium_addpix.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(premium_addpix.this, premium_list.class);
                                    premium_addpix.this.startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (statusCode != 408 && statusCode != 401) {
                            application.showError(premium_addpix.this, getString(R.string.error_add_pix));
                        } else {
                            Intent intent = new Intent(premium_addpix.this, login.class);
                            premium_addpix.this.startActivity(intent);
                        }

                        // Runs after each of the three branches, so the form is visible again even
                        // behind the success dialog.
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        formLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        formLayout.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the name field as it was.
        if (resultCode == RESULT_OK) {
            try {
                String contactName;
                Cursor cursor = this.getContentResolver().query(data.getData(), null, null, null, null);
                // An empty or null cursor changes nothing; the null check also guards the close
                // below.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    this.nameField.setText(contactName);
                    // Focus moves on to the password, since the name is now filled.
                    this.passwordField.requestFocus();
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // Any failure while reading the contact is only logged, and the name field keeps
                // its old text.
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.premium_addpix);
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The title markup holds no text, so the action bar shows no title.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        this.nameLabel = (TextView) this.findViewById(R.id.nameLabel);
        // FLAG_SECURE: keep the screen out of screenshots and recents
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        this.nameField = (EditText) this.findViewById(R.id.name);
        this.errorLabel = (TextView) this.findViewById(R.id.errorLabel);
        this.passwordLabel = (TextView) this.findViewById(R.id.passwordLabel);
        this.passwordField = (EditText) this.findViewById(R.id.password);
        this.observationField = (EditText) this.findViewById(R.id.observation);
        this.app = (application) this.getApplication();
        this.spinner = (ProgressBar) this.findViewById(R.id.spinner);
        this.spinnerLabel = (TextView) this.findViewById(R.id.spinnerLabel);
        // The spinner and error label stay hidden until next() or the name watcher show them.
        this.spinnerLabel.setVisibility(View.INVISIBLE);
        this.spinner.setVisibility(View.INVISIBLE);
        this.formLayout = (LinearLayout) this.findViewById(R.id.linear);
        this.errorLabel.setVisibility(View.INVISIBLE);
        this.nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
                // The warning is hidden on each edit and shown again only while a stored name
                // matches.
                errorLabel.setVisibility(View.INVISIBLE);

                try {
                    // Stored names are lowercased but the typed text is not, so typing "bank"
                    // matches a stored "Bank" while typing "Bank" does not; if passwords is null
                    // the loop throws and the warning simply stays hidden.
                    for (int index = 0; index < premium_addpix.this.passwords.length(); ++index) {
                        JSONObject password = premium_addpix.this.passwords.getJSONObject(index);
                        String name = password.getString("name");
                        name = name.toLowerCase();
                        if (premium_addpix.this.nameField.getText().toString().equals(name)) {
                            premium_addpix.this.errorLabel.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Leaving the name field always hands focus to the password field.
                    passwordField.requestFocus();
                }

            }
        });
        // The monitor is a shared instance whose single listener is replaced here, so only the
        // screen created last gets its state changes; state 100 sends the user to login.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public final void onStateChanged(int state) {
                if (state == 100) {
                    Intent intent = new Intent(premium_addpix.this, login.class);
                    premium_addpix.this.startActivity(intent);
                }
            }
        };
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Monitoring runs only while the screen is in the foreground; onPause stops it.
        TheftSensorMonitor.getInstance().startMonitoring();
        // After any pause that was not for the contact picker, returning here opens login instead
        // of refreshing the form.
        if (this.paused) {
            Intent intent = new Intent(this, login.class);
            this.startActivity(intent);
        } else {
            try {
                if (!this.app.config.isNull("allPasswords")) {
                    this.passwords = this.app.config.getJSONArray("allPasswords");
                }
                // Prefills the name from "addName"; onBackPressed removes that entry so it does
                // not come back on the next visit.
                if (!this.app.config.isNull("addName")) {
                    this.nameField.setText(this.app.config.getString("addName"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.nameField.requestFocus();
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        // The picker flag is consumed by exactly one pause, so a later pause sets paused as usual.
        if (!this.pickingContact) {
            this.paused = true;
        } else {
            this.pickingContact = false;
        }

    }

    public void next(View view) {
        String toast = "";
        // Name is checked first, so with both fields empty only the name error shows and its label
        // turns red; each label returns to white once its field is filled.
        if (this.nameField.length() == 0) {
            this.nameLabel.setTextColor(Color.rgb(234, 27, 74));
            toast = this.getString(R.string.error_name);
            application.showError(this, toast);
        } else {
            this.nameLabel.setTextColor(this.getResources().getColor(R.color.white));
            if (this.passwordField.length() == 0) {
                this.passwordLabel.setTextColor(Color.rgb(234, 27, 74));
                toast = this.getString(R.string.error_pix);
                application.showError(this, toast);
            } else {
                this.passwordLabel.setTextColor(this.getResources().getColor(R.color.white));
                // The form stays hidden while a fetch or save is running.
                this.spinner.setVisibility(View.VISIBLE);
                this.spinnerLabel.setVisibility(View.VISIBLE);
                this.formLayout.setVisibility(View.INVISIBLE);
                // Chooses the shortest path to a save: a full auth when there is no secret, a
                // retried sign-in when there is no passphrase, otherwise a direct save. authRetries
                // is reset so each tap gets the full retry budget.
                if (this.app.secret.length() == 0) {
                    authRetries = 0;
                    KeyFetcher.fetch("auth").addOnCompleteListener(new AddPixAuthListener(this));
                } else if (this.app.passphrase.length() == 0) {
                    this.authRetries = 0;
                    this.fetchKey();
                } else {
                    this.savePix();
                }

            }
        }
    }

    public void hideKeyboard(View view) {
        // Hides the soft keyboard attached to the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button runs the same path as the back key, including its cleanup.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onBackPressed() {
        // super runs first, then the stored "addName" and "generated" entries are removed and
        // premium_list is opened; a failure while removing is only logged and does not stop the
        // navigation.
        super.onBackPressed();

        try {
            this.app.removeEntry("addName");
            this.app.removeEntry("generated");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, premium_list.class);
        this.startActivity(intent);
    }
}
