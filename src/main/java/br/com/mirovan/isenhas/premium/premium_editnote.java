/*
 * Edits a stored note and saves it both on the server and in the local database. onResume fills
 * the two fields from the "password" object in app.config. next() validates them and makes sure
 * keys are loaded: an empty secret goes through EditNoteAuthListener, an empty passphrase through
 * fetchKey(), and otherwise updateNote() runs at once. updateNote() sends the encrypted values
 * through ApiClient.updateItem, and on status 200 it rewrites the matching local Passwords row and
 * shows a success dialog. Once onPause has set paused, every later resume redirects to login
 * instead of showing the note again.
 */
package br.com.mirovan.isenhas.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import app.premium.callbacks.EditNoteAuthListener;

import database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class premium_editnote extends AppCompatActivity {

    public EditText nameInput;
    public EditText observationInput;
    public TextView nameLabel;
    public TextView observationLabel;
    public application app;
    public ProgressBar spinner;
    public TextView spinnerLabel;
    public LinearLayout contentLayout;
    /**
     * Attempt counter for the fetchKey() chain; next() resets it to 0 before every chain so
     * earlier failures do not shorten the next one.
     */
    public int authRetries = 0;
    /**
     * Set by onPause and never cleared here, so after the first pause every onResume sends the
     * user to login.
     */
    public boolean paused = false;

    /**
     * Retries authentication until it succeeds, then saves the note. With authRetries starting at
     * 0, up to 6 attempts run (the first plus 5 retries) before the error is shown.
     */
    public final void fetchKey() {
        // Each retry is started from inside the previous completion callback, so attempts run one
        // after another and never overlap.
        KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public final void onComplete(Task<KeyResult> task) {
                if(task.isSuccessful()){
                    // updateNote() runs only after unlock has been given the result and app, so
                    // the passphrase path never encrypts before the key step completes.
                    KeyFetcher.unlock(task.getResult(), app);
                    updateNote();
                }else{
                    // The check happens before the increment, so the error appears on the sixth
                    // consecutive failure, when authRetries is 5.
                    if(authRetries > 4){
                        application.showError(premium_editnote.this, getString(R.string.error_auth));
                        // Restores the form so the user can press next again, which starts a fresh
                        // chain of attempts.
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
     * Hides the form behind the spinner and builds the request. Every failure path, including an
     * exception thrown while building it, shows the form again.
     */
    public final void updateNote(){
        try{
            spinner.setVisibility(View.VISIBLE);
            spinnerLabel.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            // entry is the item opened earlier in app.config; if it or its id is missing,
            // getJSONObject/getString throw and the outer catch restores the form.
            JSONObject entry = app.config.getJSONObject("password");
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("id", entry.getString("id"));
            // Server values use encryptWithPassphrase, while the local row written on success uses encrypt.
            jsonObject.put("name", app.encryptWithPassphrase(nameInput.getText().toString()));
            jsonObject.put("password", app.encryptWithPassphrase(observationInput.getText().toString()));
            jsonObject.put("type", "note");
            // Any non-null favorite value is sent as the literal "ok", so the favorite mark is
            // kept across the edit.
            if(!entry.isNull("favorite")){
                jsonObject.put("favorite", "ok");
            }
            // The shared array is passed through unchanged so the update does not drop existing
            // sharing.
            if(!entry.isNull("shared")){
                JSONArray shared = entry.getJSONArray("shared");
                jsonObject.put("shared",shared);
            }

            // The callback runs later; each branch ends by showing the form again, so the spinner
            // never stays up after a reply.
            ApiClient.getInstance().updateItem(jsonObject, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public final void onResult(JSONObject json) {
                    try{
                        // A reply without statusCode throws here and is handled by the inner
                        // catch, which only restores the form.
                        int code = json.getInt("statusCode");
                        if(code==200){
                            Context context = getBaseContext();
                            DatabaseHelper dbHelper=new DatabaseHelper(context);
                            app.config.getJSONObject("password");
                            try {
                                // putString declares JSONException, so it is wrapped; a failure
                                // there is logged and the local write still happens.
                                app.putString("getpasswords","ok");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String name = app.encrypt(nameInput.getText().toString());
                            String password = app.encrypt(observationInput.getText().toString());
                            String id = app.config.getJSONObject("password").getString("id");
                            SQLiteDatabase db=dbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("name", name);
                            values.put("password", password);
                            // A note keeps only a name and its body (stored in the password
                            // column); observation, old and description are cleared to null.
                            values.putNull("observation");
                            values.putNull("old");
                            values.put("type", "note");
                            values.put("aes",  "ok");
                            values.putNull("description");
                            // Only the row whose id matches the entry is changed; if none matches,
                            // update affects zero rows and raises nothing.
                            db.update("Passwords", values, "id=?", new String[]{id});
                            db.close();
                            AlertDialog.Builder builder = new AlertDialog.Builder(premium_editnote.this);
                            builder.setTitle(getString(R.string.success));
                            builder.setMessage(getString(R.string.success_edit_note));
                            // The OK button opens premium_list; this activity is not finished
                            // here.
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog, int which) {
                                    Intent intent = new Intent(premium_editnote.this, premium_list.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();

                        }else if(code==408||code==401){
                            Intent intent = new Intent(premium_editnote.this, login.class);
                            startActivity(intent);
                        }else{
                            application.showError(premium_editnote.this, getString(R.string.error_edit_note));
                        }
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
     * Checks run in order, name then body; the first empty field turns its label red (234, 27,
     * 74), shows an error and stops before anything is sent.
     */
    public void next(View v){
        if(nameInput.length()==0){
            nameLabel.setTextColor(Color.rgb(234,27,74));
            application.showError(this, getString(R.string.error_name));
            return;
        }
        if(observationInput.length()==0){
            observationLabel.setTextColor(Color.rgb(234,27,74));
            application.showError(this, getString(R.string.error_note));
            return;
        }
        // The spinner appears before the branch so the form stays hidden during whichever
        // authentication path follows.
        spinner.setVisibility(View.VISIBLE);
        spinnerLabel.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        // Authenticate first when the secret or passphrase is not loaded yet
        if(app.secret.length()==0){
            authRetries = 0;
            KeyFetcher.fetch("auth").addOnCompleteListener(new EditNoteAuthListener(premium_editnote.this));
        }else{
            if(app.passphrase.length()==0){
                authRetries = 0;
                fetchKey();
            }else{
                updateNote();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        if(paused){
            Intent intent = new Intent(premium_editnote.this, login.class);
            startActivity(intent);
        }else{
            try {
                JSONObject entry = app.config.getJSONObject("password");
                // Both fields are overwritten from the stored entry on the first resume.
                nameInput.setText(entry.getString("name"));
                observationInput.setText(entry.getString("password"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void hideKeyboard(View v){
        // Uses the given view's window token to close the soft keyboard for that window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    }

    @Override
    public final void onBackPressed() {
        // super finishes this screen, then premium_resultnote is opened explicitly.
        super.onBackPressed();
        Intent intent = new Intent(premium_editnote.this,premium_resultnote.class);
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
        setContentView(R.layout.premium_editnote);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        nameLabel = (TextView) findViewById(R.id.nameLabel);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        nameInput = (EditText)findViewById(R.id.name);
        observationLabel = (TextView) findViewById(R.id.observationLabel);
        observationInput = (EditText) findViewById(R.id.observation);
        app = (application) getApplication();
        spinner = (ProgressBar)findViewById(R.id.spinner);
        spinnerLabel = (TextView)findViewById(R.id.spinnerLabel);
        // The spinner starts hidden; next() and updateNote() show it only while work is pending.
        spinnerLabel.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);
        contentLayout = (LinearLayout) findViewById(R.id.linear);
        // When the name field loses focus, focus moves straight to the note body.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    observationInput.requestFocus();
                }
            }
        });

        // initialize must run before getInstance() is used here and in onResume/onPause.
        TheftSensorMonitor.initialize(this);
        // This replaces whatever listener another screen installed on the shared TheftSensorMonitor.
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public final void onStateChanged(int state) {
                // Only the exact value 100 triggers the login redirect. Other states are
                // ignored.
                if (state == 100) {

                    Intent intent = new Intent(premium_editnote.this, login.class);
                    startActivity(intent);
                }
            }
        };



    }
    @Override
    public final void onPause() {
        super.onPause();
        // Setting paused here makes the next onResume send the user to login.
        TheftSensorMonitor.getInstance().stopMonitoring();

        paused = true;
    }
}
