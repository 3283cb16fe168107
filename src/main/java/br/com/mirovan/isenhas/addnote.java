/*
 * Adds a note, which is a name plus body text, to the same store add uses, with the type "note".
 * onCreate sets the secure window flag, links the name field's focus on to the body and installs
 * the TheftSensorMonitor listener. next checks both fields and counts the stored rows. Below five
 * rows it encrypts and saves, bumps the shared review counter and then shows either the review
 * flow or a dialog asking whether to add another; at five or more it opens cloud. paused, set by
 * onPause unless the review flow is running, makes onResume open login.
 */
package br.com.mirovan.isenhas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.TaskHolder;
import br.com.mirovan.isenhas.cloud.cloud;

import database.DatabaseHelper;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import androidx.appcompat.app.AppCompatActivity;

public class addnote extends AppCompatActivity {

    public EditText nameInput;
    public EditText observationInput;
    public TextView nameLabel;
    public TextView observationLabel;
    public application app;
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
        // super.onBackPressed finishes this screen, and list is then started explicitly.
        super.onBackPressed();
        Intent list = new Intent(this, list.class);
        startActivity(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addnote);
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        nameLabel = (TextView) findViewById(R.id.nameLabel);
        // FLAG_SECURE keeps the note text out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        nameInput = (EditText) findViewById(R.id.name);
        observationLabel = (TextView) findViewById(R.id.observationLabel);
        observationInput = (EditText) findViewById(R.id.observation);
        app = ((application) this.getApplication());

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean gainFocus) {
                // Leaving the name field moves focus on to the note body.
                if (!gainFocus) {
                    nameInput.clearFocus();
                    observationInput.requestFocus();
                }
            }
        });

        TheftSensorMonitor.initialize(this);
        // Replaces the listener on the getInstance() object, so state 100 opens login from this
        // screen.
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 100) {
                    Intent intent = new Intent(addnote.this, login.class);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause but the review flow's makes the next resume open login.
        if (!reviewing) {
            paused = true;
        } else {
            reviewing = false;
        }
        TheftSensorMonitor.getInstance().stopMonitoring();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Monitoring restarts before the paused check, matching the stop in onPause.
        TheftSensorMonitor.getInstance().startMonitoring();
        if (paused) {
            Intent login = new Intent(this, login.class);
            startActivity(login);
        }
    }

    public void next(View v) {
        // When length() gives 0, the matching label turns red and nothing is saved. The name is
        // checked before the note text.
        if (nameInput.length() == 0) {
            nameLabel.setTextColor(Color.rgb(234, 27, 74));
            application.showError(this, getString(R.string.error_name));
        } else if (observationInput.length() == 0) {
            observationLabel.setTextColor(Color.rgb(234, 27, 74));
            application.showError(this, getString(R.string.error_note));
        } else {
            Cursor cursor = null;
            DatabaseHelper db = new DatabaseHelper(getBaseContext());
            cursor = db.getPasswords();
            // With 4 rows stored, the note is saved as the fifth; with 5 or more, the user is sent
            // to cloud.
            if (application.cursorToJson(cursor).length() < 5) {
                // The note body is encrypted into the password slot, the observation and note
                // slots are null, and "note" marks the type.
                db.insertPassword(app.encrypt(nameInput.getText().toString()), app.encrypt(observationInput.getText().toString()), null, "note", null);
                db.close();
                SharedPreferences prefs = getSharedPreferences("User", Context.MODE_PRIVATE);
                // This is the same counter add uses, so for example two passwords and then one
                // note reach 3 together.
                int review = prefs.getInt("review", NO_REQUEST);
                review++;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("review", review);
                editor.apply();
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                mFirebaseAnalytics.logEvent("new_note", bundle);
                // Both fields are cleared before the dialog or the review flow, so a second note
                // starts empty.
                nameInput.setText("");
                observationInput.setText("");
                // Only the save that brings the counter to exactly 3 starts the review flow
                // instead of the success dialog. TaskHolder receives the completed request.
                if (review == 3) {
                    reviewing = true;
                    ReviewManager manager = ReviewManagerFactory.create(this);
                    manager.requestReviewFlow().addOnCompleteListener(new TaskHolder(this, 1, manager));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.success));
                    builder.setMessage(getString(R.string.success_add_note));
                    // The positive button keeps this screen for another note, and the negative one
                    // goes to list.
                    builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nameInput.requestFocus();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent list = new Intent(addnote.this, list.class);
                            startActivity(list);
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                // Reached when 5 or more rows exist. Nothing is saved and the fields keep their
                // text.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                mFirebaseAnalytics.logEvent("passwords_limit_reached", bundle);
                try {
                    // Stores "addnote" under cloudtheme before opening cloud. If the put fails,
                    // the trace is printed and cloud still opens.
                    app.putString("cloudtheme", "addnote");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, cloud.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the tapped view.
     */
    public void hideKeyboard(View view) {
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
