/*
 * Activity for adding an entry of type "pix". onCreate loads the stored entries and decrypts their
 * names so the name field can warn about a case-insensitive duplicate. next() encrypts name, key
 * and observation and inserts them through DatabaseHelper while fewer than five rows exist, and
 * otherwise logs an analytics event and opens the cloud screen. A persistent "review" counter
 * grows with each save, and on its third save the Play in-app review flow replaces the success
 * dialog. TheftSensorMonitor and the paused flag enforce the session, and pickingContact or
 * reviewing each exempt one pause from the forced login.
 */
package br.com.mirovan.isenhas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.TaskHolder;

import br.com.mirovan.isenhas.cloud.cloud;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class addpix extends AppCompatActivity {

    public TextView nameLabel;
    public TextView passwordLabel;
    public TextView errorLabel;
    public EditText nameInput;
    public EditText passwordInput;
    public EditText observationInput;
    public application app;
    /**
     * Entries with decrypted names, read by the duplicate-name check; onResume can replace it with
     * app.config "allPasswords", and the check then uses whatever names that array holds.
     */
    public JSONArray items;
    /**
     * Set by contacts() so the pause caused by the picker screen does not force a login; onPause
     * clears it.
     */
    public boolean pickingContact = false;
    /**
     * Set before the review flow starts, so the onPause caused by its own screen does not force a
     * login either.
     */
    public boolean reviewing = false;
    /**
     * Set by onPause for a non-exempt pause. Nothing here clears it, so once it is true every
     * later onResume opens login.
     */
    public boolean paused = false;

    /**
     * Default for the review counter when it was never stored, so the first save writes 1.
     */
    public static final int NO_REQUEST = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addpix);
        // Actionbar
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        // Set inputs
        nameLabel = (TextView)findViewById(R.id.nameLabel);
        nameInput = (EditText)findViewById(R.id.name);
        errorLabel = (TextView)findViewById(R.id.errorLabel);
        passwordLabel = (TextView)findViewById(R.id.passwordLabel);
        passwordInput = (EditText)findViewById(R.id.password);
        observationInput = (EditText)findViewById(R.id.observation);
        // Load passwords array
        app = (application) getApplication();
        DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
        String [] columns={
                "id",
                "name",
                "password",
                "observation",
                "old",
                "type",
                "aes",
                "description",
        };
        SQLiteDatabase sqLiteDatabase= databaseHelper.getReadableDatabase();
        Cursor cursor=sqLiteDatabase.query("Passwords",columns,null,null,null,null,null,null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        sqLiteDatabase.close();
        // Rows become JSON objects keyed by the columns above; only name is decrypted below, and
        // the other fields stay as stored.
        JSONArray rawItems = application.cursorToJson(cursor);
        // Disable screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Decrypt items
        items = new JSONArray();
        // A single failing decrypt or missing name ends the loop, leaving items with only the
        // entries before it.
        try {
            for (int i = 0; i < rawItems.length(); i++) {
                JSONObject encryptedItem = rawItems.getJSONObject(i);
                encryptedItem.put("name", app.decrypt(encryptedItem.getString("name")));
                items.put(encryptedItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Check if name already exists
        errorLabel.setVisibility(View.INVISIBLE);
        nameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // The label is hidden first so it clears once the text stops matching. The whole field
            // is then compared, lowercased, with every name; for example, typing "Bank" shows the
            // error when "bank" is stored.
            public void afterTextChanged(Editable s) {
                errorLabel.setVisibility(View.INVISIBLE);
                try {
                    for (int i = 0; i < items.length(); i++) {
                        String item = items.getJSONObject(i).getString("name").toLowerCase();
                        if (nameInput.getText().toString().toLowerCase().equals(item)) {
                            errorLabel.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Leaving the name field always moves focus to the key field.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    nameInput.clearFocus();
                    passwordInput.requestFocus();
                }
            }
        });

        // Session Manager
        TheftSensorMonitor.initialize(addpix.this);
        TheftSensorMonitor monitor = TheftSensorMonitor.getInstance();
        // Assigning the field replaces whatever listener the instance held before; state 100 sends
        // the user to login.
        monitor.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Return to login when the session ends
                if (state == 100) {
                    Intent intent = new Intent(addpix.this, login.class);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Monitoring restarts on each resume, pairing with stopMonitoring in onPause.
        TheftSensorMonitor.getInstance().startMonitoring();
        // paused is set by every pause except the one caused by the contact picker or the review
        // flow, so coming back from the background forces a login.
        if (paused) {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        } else {
            try {
                // Load passwords
                if (!app.config.isNull("allPasswords")) {
                    items = app.config.getJSONArray("allPasswords");
                }
                if (!app.config.isNull("addName")) {
                    nameInput.setText(app.config.getString("addName"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the system picker for phone contacts with request code 1. The result arrives in
     * onActivityResult, which does not check the request code.
     */
    public void contacts(View v) {
        pickingContact = true;
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    /**
     * Hides the soft keyboard attached to the window of the given view.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled, so a cancelled pick leaves the fields unchanged. The display
        // name of the first row fills the name field, which runs the duplicate check, and focus
        // then moves to the key field.
        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri contactData = intent.getData();
                ContentResolver cr = getContentResolver();
                Cursor cursor = cr.query(contactData, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    nameInput.setText(name);
                    passwordInput.requestFocus();
                }
                // The cursor is closed whether or not it returned rows.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Validates name first and then key, reporting only the first empty field and restoring a
     * label's colour once its field passes. With both fields filled, the entry is saved, or the
     * user is sent to the cloud screen when the limit is reached.
     */
    public void next(View v) {
        // Error validations
        if (nameInput.length() == 0) {
            nameLabel.setTextColor(Color.rgb(234,27,74));
            application.showError(this, getString(R.string.error_name));
        } else {
            nameLabel.setTextColor(getResources().getColor(R.color.white));
            if (passwordInput.length() == 0) {
                passwordLabel.setTextColor(Color.rgb(234, 27, 74));
                application.showError(this, getString(R.string.error_pix));
            } else {
                passwordLabel.setTextColor(getResources().getColor(R.color.white));
                // Validate DBs local size
                DatabaseHelper db = new DatabaseHelper(getBaseContext());
                Cursor cursor = db.getPasswords();
                // The limit counts every row from getPasswords, of any type. With 4 rows the save
                // goes ahead and makes 5, and the next attempt goes to the cloud screen.
                JSONArray dbJson = application.cursorToJson(cursor);
                // Save password
                if(dbJson.length() < 5) {
                    // Encrypt Strings
                    String name = app.encrypt(nameInput.getText().toString());
                    String password = app.encrypt(passwordInput.getText().toString());
                    String observation = app.encrypt(observationInput.getText().toString());
                    // Save password
                    db.insertPassword(name, password, observation, "pix", null);
                    // The entry is stored with type "pix"; alerts.loadAlerts rates only entries
                    // whose type is null.
                    db.close();
                    // Increase review
                    SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
                    // The counter persists across sessions and only grows. A stored 2 becomes 3
                    // and starts the review flow below, while 4 and later values show the dialog
                    // again.
                    int review = prefs.getInt("review", NO_REQUEST);
                    review = review + 1;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("review", review);
                    editor.apply();
                    // Firebase Analytics event
                    FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(this);
                    Bundle bundle = new Bundle();
                    // The event carries the name as typed, so it must be read before the fields
                    // are reset below.
                    bundle.putString("name", nameInput.getText().toString());
                    fbAnalytics.logEvent("new_pix", bundle);
                    // Reset inputs
                    nameInput.setText("");
                    passwordInput.setText("");
                    observationInput.setText("");
                    // Show alert
                    Log.e("Token", "Token"+review);
                    // Only the exact value 3 starts the review. reviewing exempts the pause caused
                    // by the review screen, and TaskHolder receives the activity and the manager
                    // when the request completes.
                    if (review == 3) {
                        reviewing = true;
                        ReviewManager manager = ReviewManagerFactory.create(addpix.this);
                        manager.requestReviewFlow().addOnCompleteListener(new TaskHolder(addpix.this, 0, manager));
                    } else {
                        // The positive button keeps the user on this screen for another entry; the
                        // negative button opens the list screen.
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(getString(R.string.success));
                        alert.setMessage(getString(R.string.success_add_pix));
                        alert.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                nameInput.requestFocus();
                                dialog.dismiss();
                            }
                        });
                        alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(addpix.this, list.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        alert.create().show();
                    }
                } else {
                    // Firebase Analytics event
                    FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(this);
                    Bundle bundle = new Bundle();
                    fbAnalytics.logEvent("passwords_limit_reached", bundle);
                    // Go to Cloud Page
                    try {
                        // This value is stored before the cloud screen starts; if storing fails,
                        // the error is only logged and the screen still opens.
                        app.putString("cloudtheme", "addpix");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(addpix.this, cloud.class);
                    startActivity(intent);
                }
            }
        }
    }


    //Back button
    @Override
    public final void onBackPressed() {
        // Opens the list screen after the default back handling has run.
        super.onBackPressed();
        Intent intent = new Intent(addpix.this, list.class);
        startActivity(intent);
    }

    // back button
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button takes the same path as back; other items return false.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }


    //Force logout
    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor monitor = TheftSensorMonitor.getInstance();
        // Monitoring stops on every pause, whether or not the pause is exempt.
        monitor.stopMonitoring();
        // A picker- or review-caused pause is consumed once: the flags reset, so the next real pause
        // forces a login.
        if (!pickingContact && !reviewing) {
            paused = true;
        } else {
            pickingContact = false;
            reviewing = false;
        }
    }


}
