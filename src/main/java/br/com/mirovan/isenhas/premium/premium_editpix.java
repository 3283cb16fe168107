/*
 * Edits a stored pix entry (name, key and optional observation) and saves it both on the server
 * and in the local database. The flow matches the note editor: onResume fills the fields, next()
 * validates and loads keys through EditPixAuthListener or fetchKey(), and updatePix() sends the
 * update and rewrites the local Passwords row on status 200. updatePix() also tracks key changes:
 * when the key differs from the stored one, the stored one is sent as "old". contacts() can fill
 * the name from the phone contact picker; pickingContact keeps that trip from setting paused, so
 * returning from the picker does not force a login.
 */
package br.com.mirovan.isenhas.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;

import app.premium.callbacks.EditPixAuthListener;

import database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class premium_editpix extends AppCompatActivity {

    public EditText nameInput;
    public EditText passwordInput;
    public EditText observationInput;
    public TextView nameLabel;
    public TextView passwordLabel;
    public application app;
    public ProgressBar spinner;
    public TextView spinnerLabel;
    public LinearLayout contentLayout;
    public int authRetries = 0;
    public boolean paused = false;
    /**
     * Replaced by the entry's array in updatePix() when one exists; otherwise it stays an empty
     * array and is not sent.
     */
    private JSONArray shared = new JSONArray();
    /**
     * Set by contacts() just before the picker opens and read once by the next onPause.
     */
    public boolean pickingContact = false;

    /**
     * Same retry scheme as the note editor: at most 6 attempts with authRetries starting at 0,
     * then an error. Success goes straight to updatePix.
     */
    public final void fetchKey() {
        KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public final void onComplete(Task<KeyResult> task) {
                if(task.isSuccessful()){
                    KeyFetcher.unlock(task.getResult(), app);
                    updatePix();
                }else{
                    // The check runs before the increment, so the error appears on the sixth
                    // consecutive failure; each retry starts from the previous callback, so
                    // attempts never overlap.
                    if(authRetries>4){
                        application.showError(premium_editpix.this, getString(R.string.error_auth));
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }else{
                        authRetries++;
                        fetchKey();
                    }
                }
            }
        });
    }

    /**
     * Builds the server update. The pix key goes in "password", and every text value is encrypted
     * with encryptWithPassphrase.
     */
    public final void updatePix(){
        try{
            spinner.setVisibility(View.VISIBLE);
            spinnerLabel.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            // If entry or its id is missing, the JSON getters throw and the outer catch shows the
            // form again.
            JSONObject entry = app.config.getJSONObject("password");
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("id", entry.getString("id"));
            jsonObject.put("name", app.encryptWithPassphrase(nameInput.getText().toString()));
            jsonObject.put("type", "pix");
            jsonObject.put("password", app.encryptWithPassphrase(passwordInput.getText().toString()));
            // Example: stored key "A", typed "B", so old is sent as encrypted "A". If "A" is kept,
            // the earlier old value, when present, is sent again, so old always holds the most
            // recently replaced key.
            if(!passwordInput.getText().toString().equals(entry.getString("password"))){
                jsonObject.put("old",  app.encryptWithPassphrase(entry.getString("password")));
            }else{
                if(!entry.isNull("old")){
                    jsonObject.put("old",  app.encryptWithPassphrase(entry.getString("old")));
                }
            }
            // The observation is optional and is sent only when non-empty.
            if(observationInput.getText().toString().length()!=0){
                jsonObject.put("observation", app.encryptWithPassphrase(observationInput.getText().toString()));
            }
            if(!entry.isNull("shared")){
                shared = entry.getJSONArray("shared");
                jsonObject.put("shared",shared);
            }
            if(!entry.isNull("favorite")){
                // Any non-null favorite value is sent as the literal "ok".
                jsonObject.put("favorite", "ok");
            }

            ApiClient.getInstance().updateItem(jsonObject, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public final void onResult(JSONObject json) {
                    try{
                        int code = json.getInt("statusCode");
                        if(code==200){
                            Context context = getBaseContext();
                            DatabaseHelper dbHelper=new DatabaseHelper(context);
                            JSONObject entry = app.config.getJSONObject("password");
                            try {
                                app.putString("getpasswords","ok");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Local values use encrypt, unlike the encryptWithPassphrase values sent to the
                            // server.
                            String name = app.encrypt(nameInput.getText().toString());
                            String password = app.encrypt(passwordInput.getText().toString());
                            // The id comes from the same config entry the request was built from,
                            // so the local row updated matches the server item.
                            String id = app.config.getJSONObject("password").getString("id");
                            String observation = app.encrypt(observationInput.getText().toString());
                            // Unlike the server payload, the local old column always gets the key
                            // stored before this edit, even when the key was unchanged; the
                            // observation is written even when empty.
                            String old = app.encrypt(entry.getString("password"));
                            SQLiteDatabase db=dbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("name", name);
                            values.put("password", password);
                            values.put("observation", observation);
                            values.put("old", old);
                            values.put("type", "pix");
                            values.put("aes",  "ok");
                            values.putNull("description");
                            // Only the row whose id matches is changed; with no match, zero rows
                            // are updated and nothing is raised.
                            db.update("Passwords", values, "id=?", new String[]{id});
                            db.close();
                            AlertDialog.Builder builder = new AlertDialog.Builder(premium_editpix.this);
                            builder.setTitle(getString(R.string.success));
                            builder.setMessage(getString(R.string.success_edit_pix));
                            // The OK button opens premium_list; this activity is not finished
                            // here.
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog, int which) {
                                    Intent intent = new Intent(premium_editpix.this, premium_list.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();

                        }else if(code==408||code==401){
                            Intent intent = new Intent(premium_editpix.this, login.class);
                            startActivity(intent);
                        }else{
                            application.showError(premium_editpix.this, getString(R.string.error_edit_pix));
                        }
                        // This runs after every branch, so the form reappears even behind the
                        // success dialog.
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }catch(Exception e){
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            spinner.setVisibility(View.INVISIBLE);
            spinnerLabel.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Name is checked first, then key; each label turns white when its field passes and red (234,
     * 27, 74) when it is empty. The observation is never required.
     */
    public void next(View v){
        if(nameInput.length()==0){
            nameLabel.setTextColor(Color.rgb(234,27,74));
            application.showError(this, getString(R.string.error_name));
            return;
        }else{
            nameLabel.setTextColor(getResources().getColor(R.color.white));
        }
        if(passwordInput.length()==0){
            passwordLabel.setTextColor(Color.rgb(234,27,74));
            application.showError(this, getString(R.string.error_pix));
            return;
        }else{
            passwordLabel.setTextColor(getResources().getColor(R.color.white));
        }
        // The spinner appears before the branch so the form stays hidden during authentication.
        spinner.setVisibility(View.VISIBLE);
        spinnerLabel.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        // Authenticate first when the secret or passphrase is not loaded yet
        if(app.secret.length()==0){
            // The counter is reset before each new chain so earlier failures do not shorten it.
            authRetries = 0;
            KeyFetcher.fetch("auth").addOnCompleteListener(new EditPixAuthListener(premium_editpix.this));
        }else {
            if (app.passphrase.length() == 0) {
                authRetries = 0;
                fetchKey();
            } else {
                updatePix();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        // paused is true after any pause except the contact-picker trip, so only that return skips
        // the login redirect.
        if(paused){
            Intent intent = new Intent(premium_editpix.this, login.class);
            startActivity(intent);
        }else{
            try {
                JSONObject entry = app.config.getJSONObject("password");
                // onActivityResult runs before onResume, so a name chosen in the picker is kept
                // because only an empty field is filled.
                if(nameInput.getText().toString().length()==0){
                    nameInput.setText(entry.getString("name"));
                }
                // The key likewise, so an edited key survives the contact picker.
                if(passwordInput.getText().toString().length()==0){
                    passwordInput.setText(entry.getString("password"));
                }
                // Unlike name and key, the observation is overwritten on every resume whenever the
                // stored entry has one.
                if(!entry.isNull("observation")){
                    observationInput.setText(entry.getString("observation"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void hideKeyboard(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    }

    @Override
    public final void onBackPressed() {
        // super finishes this screen, then premium_resultpix is opened explicitly.
        super.onBackPressed();
        Intent intent = new Intent(premium_editpix.this,premium_resultpix.class);
        startActivity(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar home item is handled, and it behaves exactly like the back button;
        // other items return false.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_editpix);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        nameLabel = (TextView) findViewById(R.id.nameLabel);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        nameInput = (EditText)findViewById(R.id.name);
        passwordLabel = (TextView) findViewById(R.id.passwordLabel);
        passwordInput = (EditText) findViewById(R.id.password);
        observationInput = (EditText) findViewById(R.id.observation);
        app = (application) getApplication();
        spinner = (ProgressBar)findViewById(R.id.spinner);
        spinnerLabel = (TextView)findViewById(R.id.spinnerLabel);
        // The spinner starts hidden; next() and updatePix() show it only while work is pending.
        spinnerLabel.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);
        contentLayout = (LinearLayout) findViewById(R.id.linear);
        // When the name field loses focus, focus moves to the key field.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    passwordInput.requestFocus();
                }
            }
        });

        // initialize must run before getInstance() is used here and in onResume/onPause.
        TheftSensorMonitor.initialize(this);
        // Replaces any listener another screen set on the shared TheftSensorMonitor. Only exactly 100
        // triggers login.
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public final void onStateChanged(int state) {
                if (state == 100) {

                    Intent intent = new Intent(premium_editpix.this, login.class);
                    startActivity(intent);
                }
            }
        };

    }
    public void contacts(View v) {
        // Set before the picker starts, because starting it pauses this activity and onPause reads
        // the flag.
        pickingContact = true;
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Setting the phone content type limits the picker to phone entries, whose rows carry
        // DISPLAY_NAME; request code 1 is not checked on return.
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result is handled whatever its request code; a cancelled pick leaves the
        // fields untouched.
        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                // Only the first row is read; its DISPLAY_NAME becomes the name and focus moves on
                // to the key.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String name = cursor.getString(columnIndex);

                    nameInput.setText(name);
                    passwordInput.requestFocus();
                }
                // The cursor is closed whether or not it had rows.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Monitoring stops while paused and restarts in onResume.
        TheftSensorMonitor.getInstance().stopMonitoring();
        // Leaving for the contact picker does not lock the screen on return
        if(!pickingContact){

            paused = true;
        }else{
            // The flag is consumed after one pause, so the next pause after returning locks the
            // screen as usual.
            pickingContact = false;
        }
    }

}
