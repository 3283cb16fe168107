/*
 * Adds one password entry to the local database. While the user types, it checks the name against
 * the names already stored and shows name suggestions and a strength label. onCreate reads every
 * stored row and decrypts the names into passwords. Text watchers on the name and password fields
 * then drive the duplicate warning, the suggestion list and the strength label. onResume reapplies
 * values left in app.config when the user comes back from generate. next checks the fields,
 * encrypts and saves while fewer than five rows exist, and otherwise hands off to cloud. paused
 * and reviewing together decide whether a resume forces login.
 */
package br.com.mirovan.isenhas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.callbacks.ActionHolder;
import br.com.mirovan.isenhas.cloud.cloud;
import br.com.mirovan.isenhas.premium.premium_import;
import database.DatabaseHelper;
import strength.PasswordStrength;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class add extends AppCompatActivity {

    public EditText nameInput;
    public EditText passwordInput;
    public EditText observationInput;
    public EditText noteInput;
    public TextView errorLabel;
    public TextView nameLabel;
    public TextView passwordLabel;
    public TextView passwordDesc;
    public TextView strengthLabel;
    public ListView suggestionsList;
    public application app;
    /**
     * Rows for suggestionsList. Index 0 is always the header row holding a footer key, and later
     * rows hold a name key. It is rebuilt on each name edit and read back by position in the item
     * click handler.
     */
    public ArrayList suggestions;
    /**
     * Entries with decrypted names, used only for the case-insensitive duplicate check. onResume
     * replaces it with app.config allPasswords when that key is present.
     */
    public JSONArray passwords;
    /**
     * Default for the review counter read from prefs, so the first save stores 1.
     */
    public static final int NO_REQUEST = 0;
    public boolean paused = false;
    /**
     * Set before the review flow starts, so the onPause caused by its own screen does not force a
     * login when this screen comes back.
     */
    public boolean reviewing = false;

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and list is then started explicitly instead of
        // relying on the back stack.
        super.onBackPressed();
        Intent list = new Intent(this, list.class);
        startActivity(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add);
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        nameLabel = (TextView) findViewById(R.id.nameLabel);
        nameInput = (EditText) findViewById(R.id.name);
        errorLabel = (TextView) findViewById(R.id.errorLabel);
        passwordLabel = (TextView) findViewById(R.id.passwordLabel);
        passwordInput = (EditText) findViewById(R.id.password);
        observationInput = (EditText) findViewById(R.id.observation);
        suggestionsList = (ListView) findViewById(R.id.suggestionsList);
        noteInput = (EditText) findViewById(R.id.note);
        TextView noteLabel = (TextView) findViewById(R.id.noteLabel);
        app = ((application) this.getApplication());
        Cursor cursor = null;
        DatabaseHelper db = new DatabaseHelper(getBaseContext());
        SQLiteDatabase database = db.getReadableDatabase();
        // Every column is fetched, but only the name is read from here on.
        String[] projection = {
                "id",
                "name",
                "password",
                "observation",
                "old",
                "type",
                "aes",
                "description"
        };
        String sortOrder = null;
        cursor = database.query(
                "Passwords",
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );
        if (cursor != null) {
            cursor.moveToFirst();
        }
        database.close();
        JSONArray passwordsDB = application.cursorToJson(cursor);
        strengthLabel = (TextView) findViewById(R.id.strengthLabel);
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays while a
        // password is typed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        strengthLabel.setVisibility(View.INVISIBLE);
        suggestionsList.setVisibility(View.GONE);
        passwords = new JSONArray();
        // Only the name field is decrypted. An exception at entry i ends the loop, so passwords
        // keeps just the entries before it.
        try {
            for (int i = 0; i < passwordsDB.length(); i++) {
                JSONObject entry = passwordsDB.getJSONObject(i);
                entry.put("name", app.decrypt(entry.getString("name")));
                passwords.put(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        passwordDesc = (TextView) findViewById(R.id.passwordDesc);
        passwordDesc.setVisibility(View.INVISIBLE);
        errorLabel.setVisibility(View.INVISIBLE);

        nameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // The warning is hidden first, so it stays visible only while the current text
                // matches some stored name.
                errorLabel.setVisibility(View.INVISIBLE);
                try {
                    for (int i = 0; i < passwords.length(); i++) {
                        JSONObject entry = passwords.getJSONObject(i);
                        String name = entry.getString("name");
                        // Both the stored name and the typed text are lowercased before comparing.
                        name = name.toLowerCase();
                        if (nameInput.getText().toString().toLowerCase().equals(name))
                            errorLabel.setVisibility(View.VISIBLE);
                    }
                    // Splits the comma list and trims spaces around each comma. For example, "Mail
                    // , Bank" gives "Mail" and "Bank".
                    String[] suggestionsArray = getString(R.string.suggestions_list).split("\\s*,\\s*");
                    suggestions = new ArrayList();
                    // The header row goes first, so addcell draws it as the heading and the click
                    // handler can skip position 0.
                    JSONObject row = new JSONObject();
                    try {
                        row.put("footer", getString(R.string.suggestions));
                        suggestions.add(row);
                        for (int i = 0; i < Arrays.asList(suggestionsArray).size(); i++) {
                            String name = (String) Arrays.asList(suggestionsArray).get(i);
                            // Prefix match that ignores case: typing "ba" keeps "Bank" but drops
                            // "Debank". Empty text matches every name, and the check below hides
                            // the list in that case.
                            if (name.toLowerCase().startsWith(nameInput.getText().toString().toLowerCase())) {
                                row = new JSONObject();
                                row.put("name", name);
                                suggestions.add(row);
                            }
                        }
                        // size() > 1 means at least one name matched besides the header row.
                        if (suggestions.size() > 1 && nameInput.getText().toString().length() != 0) {
                            addcell adapter = new addcell(add.this, suggestions);
                            suggestionsList.setAdapter(adapter);
                            suggestionsList.setVisibility(View.VISIBLE);
                        } else {
                            suggestionsList.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                strengthLabel.setVisibility(View.VISIBLE);
                String password = editable.toString();
                // getLabel's result is compared with English strings. A label that is none of
                // Weak, Medium or Strong falls to the last branch, which shows very strong in the
                // same green as strong.
                PasswordStrength strength = application.passwordStrength(password);
                if (strength.getLabel(add.this).equals("Weak")) {
                    strengthLabel.setText(R.string.weak);
                    strengthLabel.setTextColor(Color.parseColor("#E52449"));
                } else if (strength.getLabel(add.this).equals("Medium")) {
                    strengthLabel.setText(R.string.reasonable);
                    strengthLabel.setTextColor(Color.parseColor("#F5BB00"));
                } else if (strength.getLabel(add.this).equals("Strong")) {
                    strengthLabel.setText(R.string.strong);
                    strengthLabel.setTextColor(Color.parseColor("#29bf12"));
                } else {
                    strengthLabel.setText(R.string.verystrong);
                    strengthLabel.setTextColor(Color.parseColor("#29bf12"));
                }
            }
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }
        });

        // The password hint is visible only while the password field has focus.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean gainFocus) {
                if (gainFocus) {
                    passwordDesc.setVisibility(View.VISIBLE);
                } else {
                    passwordDesc.setVisibility(View.INVISIBLE);
                }
            }
        });

        observationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean gainFocus) {
                // Leaving the observation field moves focus on to the note field.
                if (!gainFocus) {
                    observationInput.clearFocus();
                    noteInput.requestFocus();
                }
            }
        });

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean gainFocus) {
                // Leaving the name field hides the suggestions and moves focus on to the password
                // field.
                if (!gainFocus) {
                    suggestionsList.setVisibility(View.GONE);
                    nameInput.clearFocus();
                    passwordInput.requestFocus();
                }
            }
        });

        TheftSensorMonitor.initialize(this);
        // Replaces the listener on the getInstance() object. When it reports state 100, login
        // opens from this screen.
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 100) {
                    Intent intent = new Intent(add.this, login.class);
                    startActivity(intent);
                }
            }
        };

        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Position 0 is the header row and has no name key, so clicks on it are ignored.
                if (position != 0) {
                    try {
                        JSONObject selectedSuggestion = (JSONObject) suggestions.get(position);
                        String name = selectedSuggestion.getString("name");
                        // setText fires the name watcher, which can show the list again. That is
                        // why the list is hidden right after this.
                        nameInput.setText(name);
                        suggestionsList.setVisibility(View.GONE);
                        nameInput.clearFocus();
                        passwordInput.requestFocus();
                        for (int i = 0; i < passwords.length(); i++) {
                            JSONObject entry = passwords.getJSONObject(i);
                            String storedName = entry.getString("name");
                            storedName = storedName.toLowerCase();
                            if (nameInput.getText().toString().toLowerCase().equals(storedName))
                                errorLabel.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        // Any pause but the review flow's sets paused, and login opens instead. generate and cloud
        // come back through a new add, which applies the values below.
        if (paused) {
            Intent login = new Intent(this, login.class);
            startActivity(login);
        } else {
            try {
                // isNull is true for a missing key as well, so each value is applied only when it
                // was actually stored.
                if (!app.config.isNull("allPasswords")) {
                    passwords = app.config.getJSONArray("allPasswords");
                }
                if (!app.config.isNull("generated")) {
                    // next removes "generated" after a save, so this fills the field only until an
                    // entry is stored.
                    passwordInput.setText(app.config.getString("generated"));
                }
                if (!app.config.isNull("addName")) {
                    nameInput.setText(app.config.getString("addName"));
                }
                suggestionsList.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // reviewing lets exactly one pause through without setting paused, and is then cleared.
        if (!reviewing) {
            paused = true;
        } else {
            reviewing = false;
        }
        // Monitoring stops on every pause and restarts in onResume, so it runs only while this
        // screen is in front.
        TheftSensorMonitor.getInstance().stopMonitoring();
    }

    public void importPass(View view) {
        Intent intent = new Intent(this, premium_import.class);
        startActivity(intent);
    }

    public void next(View v) {
        // When length() gives 0, the matching label turns red and nothing is saved. The name is
        // checked before the password.
        if (nameInput.length() == 0) {
            nameLabel.setTextColor(Color.rgb(234, 27, 74));
            application.showError(this, getString(R.string.error_name));
        } else if (passwordInput.length() == 0) {
            passwordLabel.setTextColor(Color.rgb(234, 27, 74));
            application.showError(this, getString(R.string.error_password));
        } else {
            // The row count comes from getPasswords. With 4 rows stored, this entry is saved and
            // becomes the fifth; with 5 or more, the user is sent to cloud instead.
            Cursor cursor = null;
            DatabaseHelper db = new DatabaseHelper(getBaseContext());
            cursor = db.getPasswords();
            if (application.cursorToJson(cursor).length() < 5) {
                // Name, password, observation and note are each encrypted before insertion. The
                // fourth argument is null here, while addnote passes "note" in that slot.
                db.insertPassword(app.encrypt(nameInput.getText().toString()), app.encrypt(passwordInput.getText().toString()), app.encrypt(observationInput.getText().toString()), null, app.encrypt(noteInput.getText().toString()));
                db.close();
                SharedPreferences prefs = getSharedPreferences("User", Context.MODE_PRIVATE);
                // The counter lives in the User prefs and is shared with addnote, so saves of both
                // kinds add up.
                int review = prefs.getInt("review", NO_REQUEST);
                review++;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("review", review);
                // Written as "ok" on each password save; addnote does not write this key.
                editor.putString("checkAlerts", "ok");
                editor.apply();
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                bundle.putString("name", nameInput.getText().toString());
                mFirebaseAnalytics.logEvent("new_password", bundle);
                // The fields are cleared only after the name has gone into the analytics bundle,
                // so the next entry starts empty. The generated password is dropped too, or back
                // from generate would bring it into the next entry.
                nameInput.setText("");
                passwordInput.setText("");
                observationInput.setText("");
                noteInput.setText("");
                app.removeEntry("generated");
                Log.e("Token", "Token" + review);
                // Only the save that brings the counter to exactly 3 starts the review flow. That
                // save skips the success dialog, and ActionHolder receives the completed request.
                if (review == 3) {
                    reviewing = true;
                    ReviewManager manager = ReviewManagerFactory.create(this);
                    manager.requestReviewFlow().addOnCompleteListener(new ActionHolder(add.this, manager));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.success));
                    builder.setMessage(getString(R.string.success_add));
                    // The positive button keeps this screen open for another entry, and the
                    // negative one goes to list.
                    builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nameInput.requestFocus();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent list = new Intent(add.this, list.class);
                            startActivity(list);
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                // Reached when 5 or more rows exist. The entry is not saved and the fields keep
                // their text.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                mFirebaseAnalytics.logEvent("passwords_limit_reached", bundle);
                try {
                    // Stores "add" under cloudtheme before opening cloud. If the put fails, the
                    // trace is printed and cloud still opens.
                    app.putString("cloudtheme", "add");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, cloud.class);
                startActivity(intent);
            }
        }
    }

    public void random(View view) {
        try {
            // Keeps the typed name in app.config, so onResume can put it back when add is shown
            // again after generate.
            app.putString("addName", nameInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent generate = new Intent(this, generate.class);
        startActivity(generate);
    }

    public void hideKeyboard(View view) {
        // The suggestion list is hidden along with the keyboard, since tapping outside the fields
        // should close both.
        suggestionsList.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The up arrow routes through onBackPressed, so it also ends on list.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }
}
