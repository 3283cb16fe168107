/*
 * Edits one saved password entry: onResume fills the fields from the "password" object in the
 * application's config, and next encrypts the fields and updates the matching row of the Passwords
 * table by its id. While the user types, the password gets a strength label from
 * application.passwordStrength and the name gets prefix suggestions from a string resource. A
 * theft monitor runs in the foreground, and a report of state 100 or any resume after a pause
 * opens login. Back drops any generated password from config and returns to result or alerts.
 */
package br.com.mirovan.isenhas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import database.DatabaseHelper;
import strength.PasswordStrength;

public class edit extends AppCompatActivity
{
    public EditText nameInput;
    public EditText passwordInput;
    public EditText observationInput;
    public EditText noteInput;
    public TextView nameLabel;
    public TextView passwordLabel;
    public TextView passwordDesc;
    public TextView strengthLabel;
    public ListView suggestionsList;
    /**
     * Rows for the suggestion adapter: a footer object at index 0, then one object per matching
     * name; rebuilt on each name change.
     */
    public ArrayList suggestions;

    /**
     * Set in onPause and never cleared, so the fields are filled only on the first resume.
     */
    public boolean paused=false;

    public application app;

    public void next(View view) {

        // The name is checked before the password, so with both empty only the name error is
        // shown.
        if(nameInput.length()!=0) {
            if (passwordInput.length()!=0) {
                try
                {
                    // The entry being edited is the "password" object in app.config; a missing
                    // entry throws JSONException and leads to the catch below.
                    JSONObject oldPassword = app.config.getJSONObject("password");

                    // GET CONTEXT INSTEAD OF this
                    Context context = getBaseContext();
                    // The helper is built on the base context, and a new one is created on each
                    // save.
                    SQLiteOpenHelper dbHelper = new DatabaseHelper(context);

                    // old gets the previous encrypted password only when the typed one differs
                    // from the decrypted stored value; an unchanged password writes null to the
                    // old column.
                    String old = null;
                    if(!passwordInput.getText().toString().equals(app.decrypt(oldPassword.getString("password"))))
                        old = oldPassword.getString("password");

                    String name = app.encrypt(nameInput.getText().toString());
                    String password = app.encrypt(passwordInput.getText().toString());
                    // The id of the entry loaded into config selects the row through the id=?
                    // clause.
                    String id = app.config.getJSONObject("password").getString("id");
                    String observation = app.encrypt(observationInput.getText().toString());
                    String type = null;
                    // Every edited row is written with type null and aes "ok".
                    String aes = "ok";
                    String description = app.encrypt(noteInput.getText().toString());

                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    values.put("password", password);
                    values.put("observation", observation);
                    values.put("old", old);
                    values.put("type", type);
                    values.put("aes", aes);
                    values.put("description", description);

                    // Unchanged fields are still re-encrypted and written, since every column is
                    // put in values.
                    db.update("Passwords", values, "id=?", new String[]{id});
                    db.close();

                    SharedPreferences pref = getSharedPreferences("User", MODE_PRIVATE);

                    SharedPreferences.Editor userData = pref.edit();
                    userData.putString("checkAlerts", "ok");
                    userData.apply();

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle(getString(R.string.success));
                    builder.setMessage(getString(R.string.success_edit));
                    // The list screen opens only when the dialog's Ok is tapped.
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent i = new Intent(edit.this, list.class);
                            startActivity(i);

                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
                catch(Exception e)
                {
                    // Any failure, including a missing config entry, shows the update error. The
                    // row is updated once every value is ready, so a failure before leaves it as
                    // it was.
                    e.printStackTrace();
                    application.showError(this, getString(R.string.error_edit));
                }

            } else {
                // A non-empty name with an empty password marks only the password label red.
                passwordLabel.setTextColor(Color.rgb(234, 27, 74));
                application.showError(this, getString(R.string.error_password));
            }
        }
        else
        {
            nameLabel.setTextColor(Color.rgb(234,27,74));
            application.showError(this, getString(R.string.error_name));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // REMOVE CONFIG GENERATED PASSWORD
        try
        {
            // Removing "generated" keeps a later edit screen from loading it in onResume; a
            // failure here is only logged, and navigation still happens.
            app.removeEntry("generated");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent i;
        // With no "passwords" entry in config, back goes to result, otherwise to alerts; super has
        // already run before this.
        if(app.config.isNull("passwords"))
            i = new Intent(this, result.class);
        else
            i = new Intent(this, alerts.class);

        startActivity(i);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);

        // ACTION BAR
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));

        String text="<font color=#595959  face=\"Times New Roman\"></font>";
        getSupportActionBar().setTitle( Html.fromHtml(text));

        nameLabel = (TextView) findViewById(R.id.nameLabel);
        nameInput = (EditText) findViewById(R.id.name);

        // DISABLE SCREENSHOTS
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        passwordLabel = (TextView) findViewById(R.id.passwordLabel);
        passwordInput = (EditText) findViewById(R.id.password);
        observationInput = (EditText) findViewById(R.id.observation);

        app = (application) getApplication();

        passwordDesc = (TextView) findViewById(R.id.passwordDesc);

        suggestionsList = (ListView) findViewById(R.id.suggestionsList);
        // The suggestion list starts hidden and appears only through the name watcher.
        suggestionsList.setVisibility(View.GONE);

        // The hint under the password shows only while the password field has focus, through the
        // focus listener below.
        passwordDesc.setVisibility(View.INVISIBLE);

        strengthLabel = (TextView) findViewById(R.id.strengthLabel);

        strengthLabel.setVisibility(View.INVISIBLE);

        noteInput = (EditText) findViewById(R.id.note);

        passwordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each change recomputes the strength of the full text and sets the label's text and
            // colour; a label text matching none of the three words falls to very strong.
            public void afterTextChanged(Editable s) {
                strengthLabel.setVisibility(View.VISIBLE);
                String password = s.toString();

                // Scoring comes from application.passwordStrength rather than being computed in
                // this class.
                PasswordStrength strength = application.passwordStrength(password);

                if(strength.getLabel(edit.this).equals("Weak"))
                {
                    strengthLabel.setText(R.string.weak);
                    strengthLabel.setTextColor(Color.parseColor("#E52449"));
                }
                else
                if(strength.getLabel(edit.this).equals("Medium"))
                {
                    strengthLabel.setText(R.string.reasonable);
                    strengthLabel.setTextColor(Color.parseColor("#F5BB00"));
                }
                else
                if(strength.getLabel(edit.this).equals("Strong"))
                {
                    strengthLabel.setText(R.string.strong);
                    strengthLabel.setTextColor(Color.parseColor("#29bf12"));
                }
                else
                {
                    strengthLabel.setText(R.string.verystrong);
                    strengthLabel.setTextColor(Color.parseColor("#29bf12"));
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                passwordDesc.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {

                try
                {
                    // The comma-separated resource is split with surrounding spaces dropped, so
                    // "Alpha , Beta" yields Alpha and Beta.
                    List suggestionNames = Arrays.asList(getString(R.string.suggestions_list).split("\\s*,\\s*"));

                    suggestions = new ArrayList();

                    // Index 0 is always this footer row, which the item click handler ignores.
                    JSONObject footerRow = new JSONObject();
                    footerRow.put("footer", getString(R.string.suggestions));
                    suggestions.add(footerRow);

                    for(int i=0; i<suggestionNames.size(); i++)
                    {
                        String suggestion = (String) suggestionNames.get(i);

                        // Matching is a case-insensitive prefix test: typing "al" against Alpha,
                        // Beta, Alpine keeps Alpha and Alpine, giving three rows with the footer.
                        if(suggestion.toLowerCase().startsWith(nameInput.getText().toString().toLowerCase()))
                        {
                            JSONObject row = new JSONObject();
                            row.put("name", suggestion);
                            suggestions.add(row);
                        }
                    }

                    // A size above 1 means at least one match; the length test hides the list for
                    // an empty name, where every suggestion would match the empty prefix.
                    if(suggestions.size()>1 && nameInput.getText().toString().length()!=0)
                    {
                        // SUGGESTIONS
                        addcell adapter = new addcell(edit.this, suggestions);
                        // A new adapter over the rebuilt rows is set on each change.
                        suggestionsList.setAdapter(adapter);

                        // SHOW CUSTOM LIST LAYOUT
                        suggestionsList.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // HIDE CUSTOM LIST LAYOUT
                        suggestionsList.setVisibility(View.GONE);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Leaving the name field moves focus to the password and hides the suggestions.
                if(!hasFocus)
                {
                    passwordInput.requestFocus();
                    suggestionsList.setVisibility(View.GONE);
                }
            }
        });

        // The monitor is initialized before getInstance is used, and this screen's listener
        // replaces the monitor's single listener field.
        TheftSensorMonitor.initialize(this);

        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int theftState)
            {
                // RETURN TO LOGIN WHEN THE MONITOR REPORTS STATE 100
                if(theftState==100)
                {
                    Intent i = new Intent(edit.this, login.class);
                    startActivity(i);
                }

            }
        };

        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is the footer row, so taps on it do nothing.
                if (position!=0)
                {
                    try
                    {
                        // The chosen name fills the field, and clearing its focus also runs the
                        // name focus listener, which hides the list and focuses the password.
                        nameInput.setText(((JSONObject) suggestions.get(position)).getString("name"));
                        suggestionsList.setVisibility(View.GONE);
                        nameInput.clearFocus();
                        passwordInput.requestFocus();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar home button runs the same back path, including removal of the generated
        // password.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Monitoring restarts on every resume and stops in onPause.
        TheftSensorMonitor.getInstance().startMonitoring();

        // Any resume after a pause, including coming back from generate, starts login instead of
        // reloading the fields.
        if(paused)
        {
            Intent i = new Intent(this, login.class);
            startActivity(i);
        }
        else
        {
            try
            {
                JSONObject passwordData = app.config.getJSONObject("password");

                // Name, observation and description are shown as stored in config; only the
                // password goes through decrypt.
                nameInput.setText(passwordData.getString("name"));
                passwordInput.setText(app.decrypt(passwordData.getString("password")));

                // A missing or null observation or description leaves that field as it is.
                if(!passwordData.isNull("observation"))
                    observationInput.setText(passwordData.getString("observation"));

                if(!passwordData.isNull("description"))
                    noteInput.setText(passwordData.getString("description"));

                // CHECK AND APPLY GENERATED PASSWORD FROM EDIT PASSWORD
                if(!app.config.isNull("generated"))
                    passwordInput.setText(app.config.getString("generated"));

                // The list is hidden last, since setting the name text above runs the name
                // watcher, which may show it.
                suggestionsList.setVisibility(View.GONE);
            }
            catch (Exception ex)
            {
                // A missing config key stops filling at that point, and fields set before it keep
                // their values.
                ex.printStackTrace();
            }

        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Hiding the keyboard also hides the suggestion list.
        suggestionsList.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        TheftSensorMonitor.getInstance().stopMonitoring();

        paused = true;
    }

    public void random(View view)
    {
        Intent i = new Intent(this, generate.class);
        startActivity(i);
    }
}
