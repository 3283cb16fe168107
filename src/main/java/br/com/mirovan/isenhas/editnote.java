/*
 * Lets the user edit a stored note. The fields are filled from the entry held in the application's
 * config under "password", and next() validates them, encrypts them and writes them back to the
 * Passwords row with that entry's id, then offers a return to the list. The paused flag set in
 * onPause makes any later onResume send the user to login instead of reshowing the note. The theft
 * monitor is set up in onCreate, started in onResume and stopped in onPause, and its listener also
 * opens login.
 */
package br.com.mirovan.isenhas;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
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

import database.DatabaseHelper;

import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class editnote extends AppCompatActivity {

    /**
     * Starts false and is set true only in onPause, so once the activity has been paused, every
     * later resume redirects to login.
     */
    public boolean paused = false;
    public EditText nameInput;
    public EditText observationInput;
    public TextView nameLabel;
    public TextView observationLabel;
    /**
     * Set in onCreate from getApplication(); supplies encrypt, decrypt and the config JSON that
     * holds the entry being edited.
     */
    public application app;


    /**
     * Checks the name first, then the note text. The first empty field has its label turned red
     * and an error shown, and nothing is saved.
     */
    public void next(View v){

        if(nameInput.length() == 0){
            nameLabel.setTextColor(Color.rgb(234,27,74));
            application.showError(this,getString(R.string.error_name));
        }

        else if(observationInput.length() == 0){
            observationLabel.setTextColor(Color.rgb(234,27,74));
            application.showError(this,getString(R.string.error_note));
        }

        else {

            try {

                //get password id
                Context context = getBaseContext();
                SQLiteOpenHelper sqLiteOpenHelper = new DatabaseHelper(context);
                // Both fields are encrypted before storage. The note body goes into the password
                // column, and observation, old and description are set to null, so the row is
                // stored with type note.
                String name = this.app.encrypt(nameInput.getText().toString());
                String value = this.app.encrypt(observationInput.getText().toString());
                // The row id comes from the same config entry that onResume reads. If it is
                // missing, a JSONException goes to the catch and nothing is written.
                String id = this.app.config.getJSONObject("password").getString("id");

                //update passwords table
                final SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
                ContentValues passwordValues = new ContentValues();
                passwordValues.put("name", name);
                passwordValues.put("password", value);
                passwordValues.put("observation", (String) null);
                passwordValues.put("old", (String) null);
                passwordValues.put("type", "note");
                passwordValues.put("aes", "ok");
                passwordValues.put("description", (String) null);
                // Only the row whose id matches the edited entry is changed.
                db.update("Passwords", passwordValues, "id=?", new String[]{id});

                //build the success dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.success));
                alertDialogBuilder.setMessage(getString(R.string.success_edit_note));
                // Pressing Ok starts the list screen first and then dismisses the dialog.
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //change activity
                        Intent intent = new Intent(editnote.this, list.class);
                        startActivity(intent);

                        //close dialog
                        dialog.dismiss();
                    }
                });

                //show dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            catch(Exception ex){
                // Any failure in encryption, the config lookup or the database write is only
                // printed; no message is shown and the form stays open.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        // Example: switching to another app calls onPause, which sets paused to true. Coming back
        // runs onResume, which opens login and returns before the fields are refilled.
        if (this.paused){
            startActivity(new Intent(this, login.class));
            return;
        }
        try {

            //get the values saved
            JSONObject password = this.app.config.getJSONObject("password");
            nameInput.setText(password.getString("name"));
            // The name is shown as stored, while the note body is decrypted. A non-null
            // observation then replaces that text in the same field.
            observationInput.setText(this.app.decrypt(password.getString("password")));
            if(!password.isNull("observation")) {
                observationInput.setText(password.getString("observation"));
            }
        }

        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void hideKeyboard(View v){

        //hide keyboard
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the note result screen is opened explicitly.
        startActivity(new Intent(this, resultnote.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editnote);


        //set the actionbar
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        nameLabel = findViewById(R.id.nameLabel);
        nameInput = findViewById(R.id.name);

        //disable screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        observationLabel = findViewById(R.id.observationLabel);
        observationInput = findViewById(R.id.observation);
        this.app = (application) getApplication();

        //onfocus changes
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the name field moves focus to the note field.
                if(!hasFocus){
                    observationInput.requestFocus();
                }
            }
        });
        // Initializes the monitor with this activity and installs a listener that opens login when
        // the monitor reports state 100.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public final void onStateChanged(int state) {
                if (state == 100) {
                    Intent intent = new Intent(editnote.this, login.class);
                    startActivity(intent);
                }
            }
        };
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home/up button behaves like Back. Other items return false so that
        // default handling can run.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause(){
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();

        this.paused = true;
    }
}
