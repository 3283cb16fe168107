/*
 * Lets the user edit a stored Pix entry. The name, key value and observation are filled from the
 * config's "password" entry, the name can also come from a picked contact, and next() encrypts the
 * fields and updates the matching Passwords row. When the key changes, the previous encrypted
 * value is kept in the old column. The paused flag forces login on a later resume, and
 * pickingContact keeps the pause caused by the contact picker from counting. The theft monitor is
 * set up in onCreate, started in onResume and stopped in onPause.
 */
package br.com.mirovan.isenhas;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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

public class editpix extends AppCompatActivity {

    /**
     * Becomes true on any pause not caused by the contact picker; the next onResume then opens
     * login.
     */
    public boolean paused;
    /**
     * Set by contacts() just before the picker opens, so that the pause the picker causes is not
     * treated as leaving the screen.
     */
    public boolean pickingContact;
    public application app;
    public EditText nameInput;
    public EditText passwordInput;
    public EditText observationInput;
    public TextView nameLabel;
    public TextView passwordLabel;

    public editpix(){
        this.paused = false;
        this.pickingContact = false;
    }

    /**
     * Checks the name first, then the Pix value. The first empty one has its label turned red and
     * an error shown, and nothing is saved. The observation may be left empty.
     */
    public void next(View v){

        if(nameInput.length() == 0){
            nameLabel.setTextColor(Color.rgb(234,27,74));
            application.showError(this,getString(R.string.error_name));
        }

        else if(passwordInput.length() == 0){
            passwordLabel.setTextColor(Color.rgb(234,27,74));
            application.showError(this, getString(R.string.error_pix));
        }

        else {

            try {

                //get password id
                final JSONObject password = this.app.config.getJSONObject("password");
                Context context = getBaseContext();
                SQLiteOpenHelper sqLiteOpenHelper = new DatabaseHelper(context);
                String old = null;
                // Compares the typed value with the decrypted stored one. Example: if "abc" is
                // stored and "abd" is typed, old gets the stored encrypted "abc". If "abc" is
                // typed again, old stays null and the column is cleared.
                if(!passwordInput.getText().toString().equals(app.decrypt(password.getString("password")))) {
                    old = password.getString("password");
                }
                String name = this.app.encrypt(nameInput.getText().toString());
                String value = this.app.encrypt(passwordInput.getText().toString());
                String id = this.app.config.getJSONObject("password").getString("id");
                // The observation is encrypted even when it is empty, whereas editnote writes null
                // to that column.
                String observation = this.app.encrypt(observationInput.getText().toString());

                //update passwords table
                final SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
                ContentValues passwordValues = new ContentValues();
                passwordValues.put("name", name);
                passwordValues.put("password", value);
                passwordValues.put("observation", observation);
                passwordValues.put("old", old);
                passwordValues.put("type", "pix");
                passwordValues.put("aes", "ok");
                passwordValues.put("description", (String) null);
                // The update is keyed by the entry id, and the connection is closed before the
                // dialog is built.
                db.update("Passwords", passwordValues, "id=?", new String[]{id});
                db.close();

                //build the success dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.success));
                alertDialogBuilder.setMessage(getString(R.string.success_edit_pix));
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //change activity
                        Intent intent = new Intent(editpix.this, list.class);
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
                ex.printStackTrace();
                // Unlike editnote, a failure here also shows an error message to the user.
                application.showError(this, getString(R.string.error_edit_pix));
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        if (this.paused){
            startActivity(new Intent(this, login.class));
            return;
        }
        try {

            //get the values saved
            JSONObject password = this.app.config.getJSONObject("password");
            // The name is filled only when empty, so a contact name set in onActivityResult, which
            // runs before onResume, is kept. The Pix value is reloaded from storage on each
            // resume.
            if(nameInput.getText().toString().length() == 0) {
                nameInput.setText(password.getString("name"));
            }
            passwordInput.setText(this.app.decrypt(password.getString("password")));
            if(!password.isNull("observation")) {
                observationInput.setText(password.getString("observation"));
            }
        }

        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Opens the contact picker with request code 1; the display name of the chosen entry is put
     * into the name field in onActivityResult.
     */
    public void contacts(View v){

        //flag picker paused
        this.pickingContact = true;

        //select contact
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Restricting the intent to the phone content type makes the picker list phone-number
        // entries.
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    public void hideKeyboard(View v){

        //hide keyboard
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //handle the picked contact
        if (resultCode == RESULT_OK) {
            // Only an OK result is handled. A cancelled pick leaves the name field as it was.
            try{

                //load data
                Uri uri = data.getData();
                ContentResolver cr = getContentResolver();
                Cursor cursor = cr.query(uri, null, null, null, null);

                //check that the contact was found
                if ((cursor != null ? cursor.getCount() : 0) > 0) {
                    // A null or empty cursor leaves the fields unchanged. Otherwise the first
                    // row's display name fills the name field and focus moves to the value field.
                    cursor.moveToFirst();

                    // get columns
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    nameInput.setText(name);
                    passwordInput.requestFocus();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the Pix result screen is opened.
        startActivity(new Intent(this, resultpix.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editpix);

        //set the actionbar
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        nameLabel = findViewById(R.id.nameLabel);
        nameInput = findViewById(R.id.name);

        //disable screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        passwordLabel = findViewById(R.id.passwordLabel);
        passwordInput = findViewById(R.id.password);
        observationInput = findViewById(R.id.observation);
        this.app = (application) getApplication();

        //onfocus changes
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    passwordInput.requestFocus();
                }
            }
        });
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public final void onStateChanged(int state) {
                if (state == 100) {
                    Intent intent = new Intent(editpix.this, login.class);
                    startActivity(intent);
                }
            }
        };
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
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

        // Example: contacts() sets pickingContact, and the pause caused by the picker clears that
        // flag instead of setting paused, so returning resumes normally. The next ordinary pause
        // then sets paused.
        if(this.pickingContact == false){

            this.paused = true;
        }

        else{

            this.pickingContact = false;
        }
    }
}
