/*
 * Lets the user add an email address to the "shared" JSON array kept in the application's config,
 * either by typing it or by picking it from a dialog that lists config "allUsers" minus those
 * already shared and the current premium user. next checks that the field is filled, appends the
 * text, saves the array through app.putArray, then asks whether to add another address or go to
 * share_list. The TheftSensorMonitor singleton is started on every resume and stopped on every
 * pause. Its event 100, and any resume that follows a pause, open the login screen.
 */
package br.com.mirovan.isenhas.premium.business;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.login;

import org.json.JSONArray;
import androidx.appcompat.app.AppCompatActivity;

public class share_add extends AppCompatActivity {

    /**
     * Both views come from the layout in onCreate; next reads emailField, and permission writes
     * the chosen address into it.
     */
    public TextView emailLabel, emailField;
    public application app;
    /**
     * Position the picker opens at in each permission dialog. The picker listener updates it, so
     * reopening the dialog starts where the last one was left.
     */
    public int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_add);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The font tag wraps an empty string, so the action bar shows no title text, only the dark
        // background.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=" + '#' + "595959" + "  face=\"Times New Roman\">" + "" + "</font>"));

        emailLabel = (TextView) findViewById(R.id.emailLabel);
        emailField = (TextView) findViewById(R.id.email);

        app = (application) getApplication();

        // initialize must run before getInstance so the singleton is bound to this activity. The
        // listener set below replaces whatever listener the previous screen assigned.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor sessionManager = TheftSensorMonitor.getInstance();
        // Return to the login screen when the session signals event 100
        sessionManager.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int event) {
                switch (event) {
                    case 100:
                        Intent intent = new Intent(share_add.this, login.class);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        // The flag is never cleared. Once the screen has been paused, every later onResume starts
        // login.
        paused = true;
    }

    public boolean paused = false;
    @Override
    public void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        if (paused) {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        }
    }

    /**
     * An empty field turns the label red and saves nothing. Otherwise the text is appended exactly
     * as typed, with no trimming and no comparison with existing entries. Any JSON error is
     * printed and no dialog appears.
     */
    public void next(View view) {

        if (emailField.getText().toString().length() == 0) {
            emailLabel.setTextColor(Color.rgb(234, 27, 74));
        } else {

            try {
                JSONArray shared = new JSONArray();
                // org.json's isNull is true when the key is absent or holds JSON null. In either
                // case the list starts as a new empty array.
                if (!app.config.isNull("shared")) {
                    shared = app.config.getJSONArray("shared");
                }
                shared.put(emailField.getText().toString());
                app.putArray("shared", shared);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.success));

                builder.setMessage(getString(R.string.success_add_user));

                // "Add" clears the field and stays on this screen for another entry. "No" opens
                // share_list.
                builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        emailField.setText("");
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(share_add.this, share_list.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the picker choices as allUsers minus every shared address and minus the current user.
     * For example, allUsers [a, b, c] with shared [b] and a decrypted premiumEmail of c leaves
     * [a]. A missing "allUsers" key makes getJSONArray throw, and the catch at the end means no
     * dialog is shown.
     */
    public void permission(View view) {
        try {
            JSONArray allUsers = app.config.getJSONArray("allUsers");
            // Shared Users and Current User
            JSONArray shared = new JSONArray();
            if (!app.config.isNull("shared")) {
                JSONArray otherShared = app.config.getJSONArray("shared");
                for (int i = 0; i < otherShared.length(); i++) {
                    shared.put(otherShared.getString(i));
                }
            }
            SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
            // The stored premium email is decrypted before it is compared. If no value is stored,
            // the default "NOTOKEN" is passed to decrypt instead.
            shared.put(app.decrypt(sp.getString("premiumEmail", "NOTOKEN")));
            // Remove Shared Users and Current User From List
            final JSONArray choices = new JSONArray();
            for (int i = 0; i < allUsers.length(); i++) {
                boolean contains = false;
                // A quadratic scan with exact, case-sensitive string equality; the inner loop
                // keeps scanning after a match.
                for (int j = 0; j < shared.length(); j++)
                    if (shared.getString(j).equals(allUsers.getString(i)))
                        contains = true;
                if (!contains) choices.put(allUsers.getString(i));
            }
            // Presente Dialog
            NumberPicker numberPicker = new NumberPicker(this);
            String[] display = new String[choices.length()];
            for (int i = 0; i < choices.length(); i++)
                display[i] = choices.getString(i);
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(display.length - 1);
            numberPicker.setDisplayedValues(display);
            numberPicker.setValue(selectedIndex);
            // Moving the picker records its position for the next dialog and fills the email field
            // right away.
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selectedIndex = newVal;
                    try {
                        emailField.setText(choices.getString(newVal));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(numberPicker);
            builder.setTitle(getString(R.string.permission));
            // onValueChange fires only when the value moves, so a picker left where it opened
            // would set nothing. Ok fills the field with the entry the picker shows.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        emailField.setText(choices.getString(numberPicker.getValue()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard of the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow takes the same path as the back key. Every other item returns
        // false and is left to default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and share_list is then started as a new activity, so leaving
        // always lands on share_list.
        super.onBackPressed();
        Intent intent = new Intent(share_add.this, share_list.class);
        startActivity(intent);
    }
}
