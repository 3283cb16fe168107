/*
 * Screen that shows one stored password entry, read from the "password" object in app.config, and
 * lets the user switch between current and old password, copy it, share it as a QR code, edit it,
 * delete it or toggle it as a favourite. Toggling the favourite leads to updatePassword, which
 * sends the whole entry through ApiClient.updateItem. Before that it may first run the "auth"
 * fetch or fetchKey(), depending on whether app.secret and app.passphrase are empty. Long
 * operations show spinner and spinnerLabel and hide contentLayout, and their callbacks switch the
 * three back. onPause sets paused, so the next onResume sends the user to login instead of filling
 * the views. TheftSensorMonitor runs between onResume and onPause, and its state 100 also opens
 * login.
 */
package br.com.mirovan.isenhas.premium;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.premium.business.share_list;
import br.com.mirovan.isenhas.qrcode;

import android.content.ClipDescription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.premium.callbacks.ResultAuthListener;
import app.premium.callbacks.ResultDeleteResponseHandler;
import app.premium.callbacks.ResultEditResponseHandler;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import keys.KeyResult;

public class premium_result extends AppCompatActivity {
    /**
     * Set in onCreate; its config holds the "password" entry that every handler here reads, and it
     * supplies encryption, secret, passphrase and key storage.
     */
    public application app;
    /**
     * Set from the entry's "favorite" key in onCreateOptionsMenu and flipped by the star item;
     * updatePassword sends "favorite":"ok" only while this is true and omits the key otherwise.
     */
    public boolean favorite = false;
    public TextView nameView, passwordView, observationView, noteView;
    /**
     * spinner, spinnerLabel and contentLayout change together: busy shows the first two and makes
     * the content INVISIBLE, which keeps its space in the layout.
     */
    public ProgressBar spinner;
    public TextView spinnerLabel;
    public LinearLayout contentLayout;
    public Button actualButton, oldButton, editButton, shareButton;
    public TextView titleDescView, titleShareView;

    /**
     * Retry counter for fetchKey(). It is reset to 0 before each new authentication chain
     * starts.
     */
    public int authRetries = 0;
    /**
     * Set true in onPause; while true, onResume opens login instead of showing the entry.
     */
    public boolean paused = false;

    /**
     * Sends the whole entry back: name, password, old and observation go through encryptWithPassphrase, and the
     * shared array is sent as stored. The spinner covers the layout while the request runs, and
     * every exit path restores the layout.
     */
    public final void updatePassword() {
        try {

            // The busy state is set before any JSON is read, so a missing field thrown below
            // reaches the outer catch, which restores the layout.
            spinner.setVisibility(View.VISIBLE);
            spinnerLabel.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            spinnerLabel.setText(getString(R.string.updating_password));

            // getString throws JSONException if "id", "name" or "password" is absent, ending the
            // method in the outer catch before any request is sent.
            JSONObject json = this.app.config.getJSONObject("password");

            JSONObject params = new JSONObject();
            params.put("id", json.getString("id"));
            params.put("name", this.app.encryptWithPassphrase(json.getString("name")));
            params.put("password", this.app.encryptWithPassphrase(json.getString("password")));
            // isNull is true for a missing key as well as a JSON null, so absent optional fields
            // are left out of params rather than sent empty.
            if(!json.isNull("old")){
                params.put("old", this.app.encryptWithPassphrase(json.getString("old")));
            }
            if(!json.isNull("observation")){
                params.put("observation", this.app.encryptWithPassphrase(json.getString("observation")));
            }
            // The description goes through encryptWithPassphrase too: the server keeps only the fields sent.
            if(!json.isNull("description")){
                params.put("description", this.app.encryptWithPassphrase(json.getString("description")));
            }

            if(favorite){ params.put("favorite", "ok"); }

            if(!json.isNull("shared")) {
                params.put("shared", json.getJSONArray("shared"));
            }

            // The result arrives in the callback; this method returns before it runs, leaving the
            // spinner showing until then.
            ApiClient.getInstance().updateItem(params, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject response) {
                    try {
                        int statusCode = response.getInt("statusCode");
                        if(statusCode == 200) {
                            try {
                                // Stores "getpasswords" = "ok" in app before the success dialog; a
                                // JSONException here is only logged, so the dialog still appears.
                                app.putString("getpasswords", "ok");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(premium_result.this);
                            alertDialogBuilder.setTitle(getString(R.string.success));
                            alertDialogBuilder.setMessage(getString(R.string.success_edit));
                            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens premium_list on top; this activity is not finished
                                    // here.
                                    Intent intent = new Intent(premium_result.this, premium_list.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                        else if(statusCode == 408 || statusCode == 401){
                            Intent intent = new Intent(premium_result.this, login.class);
                            startActivity(intent);
                        }
                        else {
                            // Any other status, for example 500, shows the generic edit error.
                            application.showError(premium_result.this, getString(R.string.error_edit));
                        }
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                    } catch(Exception e) {
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            });
        } catch(Exception e) {
            spinner.setVisibility(View.INVISIBLE);
            spinnerLabel.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Marks the current-password toggle as selected (filled button, white text) and the other as
     * outlined, then shows the entry's current password.
     */
    public void actual(View v) {
        try {
            JSONObject json;
            actualButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
            oldButton.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
            actualButton.setTextColor(Color.WHITE);
            oldButton.setTextColor(Color.parseColor("#1E94FE"));
            json = this.app.config.getJSONObject("password");
            passwordView.setText(json.getString("password"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Mirror of actual(); onResume hides both toggles when "old" is null, so this normally runs
     * only for entries that have one. If getString still throws, the buttons are restyled but the
     * text is unchanged.
     */
    public void old(View v) {
        try {
            JSONObject json;
            oldButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
            actualButton.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
            oldButton.setTextColor(Color.WHITE);
            actualButton.setTextColor(Color.parseColor("#1E94FE"));
            json = this.app.config.getJSONObject("password");
            passwordView.setText(json.getString("old"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first and, by default, finishes this activity; a new list screen is then
        // started instead of returning to an older one.
        super.onBackPressed();
        Intent intent = null;
        SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
        // A missing preference reads as "NOTOKEN", which is not "yes", so it leads to
        // premium_list.
        String paths = preferences.getString("paths", "NOTOKEN");
        // premium_passwords is chosen only when "paths" is "yes" and config has no "searching"
        // key; every other case goes to premium_list.
        if(paths.equals("yes") && this.app.config.isNull("searching")) {
            intent = new Intent(this, premium_passwords.class);
        } else {
            intent = new Intent(this, premium_list.class);
        }
        startActivity(intent);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        try {
            JSONObject json = this.app.config.getJSONObject("password");
            // The menu is inflated only for entries without "sharedDesc", so shared entries get no
            // favourite item and favoriteMenu stays unset.
            if(json.isNull("sharedDesc")) {
                getMenuInflater().inflate(R.menu.result_menu, menu);
                this.favoriteMenu = menu;
                if(!json.isNull("favorite")) {
                    favorite = true;
                    // Assumes the star is item 0 of result_menu; onOptionsItemSelected relies on
                    // the same index.
                    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_fill));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returning true displays the menu even when nothing was inflated.
        return true;
    }

    /**
     * Kept from onCreateOptionsMenu so the star icon can be swapped when the item is tapped.
     */
    public Menu favoriteMenu;

    @SuppressLint("UseCompatLoadingForDrawables")
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar home arrow follows the same route as the back button.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if(item.getItemId() == R.id.favorite) {
            // The flag and icon flip before any request; updatePassword later reads the flag to
            // decide whether "favorite" is sent.
            if(favorite){
                favorite = false;
                this.favoriteMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_open));
            } else {
                favorite = true;
                this.favoriteMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_fill));

            }

            spinner.setVisibility(View.VISIBLE);
            spinnerLabel.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            // The spinner shown here is hidden by updatePassword's paths or by fetchKey's final
            // failure.
            spinnerLabel.setText(getString(R.string.checking_security));

            // With no secret, the full auth flow runs; with a secret but no passphrase, only
            // fetchKey() runs; with both present, the update is sent directly.
            if(this.app.secret.length() == 0) {
                authRetries = 0;
                // The "auth" result goes to ResultAuthListener, which is given this activity.
                KeyFetcher.fetch("auth")
                        .addOnCompleteListener(new ResultAuthListener(this));
            } else if(this.app.passphrase.length() == 0) {
                authRetries = 0;
                fetchKey();
            } else {
                updatePassword();
            }

            return true;
        }

        // False lets the system handle items this screen does not recognise.
        return false;
    }

    // Retries up to five times before reporting an authentication error
    public final void fetchKey() {
        // Each attempt is an asynchronous fetch of "k"; a failure retries from inside the callback
        // at once, with no delay between attempts.
        KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public void onComplete(Task<KeyResult> task) {
                if (!task.isSuccessful()) {
                    // authRetries starts at 0, so failures raise it 0→5 across five retries, and the
                    // sixth consecutive failure shows the error.
                    if (authRetries > 4) {
                        application.showError(premium_result.this, getString(R.string.error_auth));
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        authRetries++;
                        fetchKey();
                    }
                } else {
                    // On success the fetched key and app are passed to KeyFetcher.unlock, and then
                    // the update is sent.
                    KeyFetcher.unlock(task.getResult(), app);
                    updatePassword();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Monitoring restarts on every resume and stops in onPause, so it only runs while this
        // screen is in the foreground.
        TheftSensorMonitor.getInstance().startMonitoring();
        // Coming back after the activity was paused requires logging in again
        if(paused) {
            Intent intent = new Intent(this, login.class);
            // The views are not filled in this branch; login is opened over this screen.
            startActivity(intent);
        } else {
        try {
            JSONObject json = this.app.config.getJSONObject("password");
            nameView.setText(json.getString("name"));
            passwordView.setText(json.getString("password"));
            // An empty or missing observation or description leaves the view's text as set by the
            // layout.
            if(!json.isNull("observation") && json.getString("observation").length() != 0) {
                observationView.setText(json.getString("observation"));
            }

            if(!json.isNull("description") && json.getString("description").length() != 0) {
                noteView.setText(json.getString("description"));
            }

            // Shared entries hide the edit and share controls and use a different description
            // title; the same "sharedDesc" key also suppresses the menu and changes the delete
            // path.
            if(!json.isNull("sharedDesc")) {
                editButton.setVisibility(View.INVISIBLE);
                titleDescView.setText(getString(R.string.result_sharedesc));
                shareButton.setVisibility(View.INVISIBLE);
                titleShareView.setVisibility(View.INVISIBLE);
            }


            SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
            String result = preferences.getString("business", "NOTOKEN");
            // A missing "business" preference (default "NOTOKEN") switches the share title to
            // share_desc.
            if(result.equals("NOTOKEN")) {
                titleShareView.setText(R.string.share_desc);
            }


            // With an old password, current starts selected, matching actual(); without one, both
            // toggles are removed with GONE so they take no space.
            if(!json.isNull("old")) {
                actualButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
                oldButton.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
                actualButton.setTextColor(Color.WHITE);
                oldButton.setTextColor(Color.parseColor("#1E94FE"));
            } else {
                actualButton.setVisibility(View.GONE);
                oldButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
      }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_result);

        getSupportActionBar().setElevation(0.0f);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#171717"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        // The HTML holds a font tag with no text, so the action-bar title shows empty.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));

        // FLAG_SECURE blocks screenshots and screen recording of this window, which shows plain
        // passwords.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        this.app = (application) getApplication();
        nameView = (TextView) findViewById(R.id.name);
        passwordView = (TextView) findViewById(R.id.password);
        observationView = (TextView) findViewById(R.id.observation);
        noteView = (TextView) findViewById(R.id.note);
        spinner = (ProgressBar) findViewById(R.id.spinner);
        spinnerLabel = (TextView) findViewById(R.id.spinnerLabel);
        contentLayout = (LinearLayout) findViewById(R.id.linear);
        // Only the spinner and its label start hidden; contentLayout keeps its layout visibility.
        spinner.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);
        actualButton = (Button) findViewById(R.id.actual);
        oldButton = (Button) findViewById(R.id.old);
        editButton = (Button) findViewById(R.id.edit);
        titleDescView = (TextView) findViewById(R.id.titledesc);
        titleShareView = (TextView) findViewById(R.id.titleshare);
        shareButton = (Button) findViewById(R.id.share);

        TheftSensorMonitor.initialize(this);
        // The listener is replaced on each onCreate, so the latest instance of this screen
        // receives state changes.
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Only state 100 opens login; all other states are ignored here.
                if(state == 100) {
                    Intent intent = new Intent(premium_result.this, login.class);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        // Set after monitoring stops; see onResume for its effect.
        paused = true;
    }

    public void share(View v){
        Intent intent = new Intent(this, qrcode.class);
        // Sends whatever passwordView shows, so the old password is shared if that toggle is
        // selected.
        intent.putExtra("transfer", this.passwordView.getText().toString());
        startActivity(intent);
    }
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that holds the given view.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void remove(View v) {
        try {
            AlertDialog.Builder alertDialogBuilder;
            JSONObject json = this.app.config.getJSONObject("password");
            // The presence of "sharedDesc" picks the branch: shared entries call removeSharedItem
            // with ResultEditResponseHandler, and owned entries call removeItem with
            // ResultDeleteResponseHandler.
            if(!json.isNull("sharedDesc")) {
                alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.delete));
                alertDialogBuilder.setMessage(getString(R.string.deletedescshare));
                alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            spinner.setVisibility(View.VISIBLE);
                            spinnerLabel.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.INVISIBLE);
                            spinnerLabel.setText(getString(R.string.deleting));

                            // The entry is read again when the button is pressed, not when the
                            // dialog was built.
                            JSONObject entry = app.config.getJSONObject("password");
                            ApiClient.getInstance().removeSharedItem(entry.getString("id"), new ResultEditResponseHandler(premium_result.this));

                        } catch(Exception e) {
                            // A missing "id" or a throw while starting the request restores the
                            // layout before the dialog closes.
                            spinner.setVisibility(View.INVISIBLE);
                            spinnerLabel.setVisibility(View.INVISIBLE);
                            contentLayout.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }

                        // The dialog is dismissed after the request is started, whether or not it
                        // threw.
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new CancelListener());
            } else {
                alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.delete));
                alertDialogBuilder.setMessage(getString(R.string.deletedesc));
                alertDialogBuilder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        spinner.setVisibility(View.VISIBLE);
                        spinnerLabel.setVisibility(View.VISIBLE);
                        spinnerLabel.setText(getString(R.string.deleting));
                        contentLayout.setVisibility(View.INVISIBLE);

                        try {
                            JSONObject json = app.config.getJSONObject("password");
                            // The response and the layout after it are left to
                            // ResultDeleteResponseHandler, which is given this activity.
                            ApiClient.getInstance().removeItem(json.getString("id"), new ResultDeleteResponseHandler(premium_result.this));
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new CancelDeleteListener());
            }



            // Both branches reach here with alertDialogBuilder assigned; an exception from reading
            // the entry skips the dialog entirely.
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the shared list element by element as strings into app before opening share_list.
     * When the entry has no shared list, a list left from another entry is removed.
     */
    public void shareuser(View v) {
        try {
            JSONObject json = this.app.config.getJSONObject("password");
            if(!json.isNull("shared")) {

                JSONArray shared = new JSONArray();
                JSONArray current = json.getJSONArray("shared");

                // Builds a new array instead of passing the stored one; getString coerces
                // non-string elements to their string form.
                for(int i = 0; i < current.length(); i++) {
                    shared.put(current.getString(i));
                }

                this.app.putArray("shared", shared);
            }
            else this.app.removeEntry("shared");
            Intent intent = new Intent(this, share_list.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the displayed text, which may be the old password. On Android N and later the clip
     * description is marked sensitive (EXTRA_IS_SENSITIVE).
     */
    public void copy(View v) {
        ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled with the password string resource and holds the displayed text as
        // plain text.
        ClipData clipData = ClipData.newPlainText(getString(R.string.password), passwordView.getText().toString());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            PersistableBundle extras = new PersistableBundle();
            extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
            clipData.getDescription().setExtras(extras);
        }
        clipboardManager.setPrimaryClip(clipData);
        // The short toast confirms the copy, since the clipboard change itself is not visible.
        Toast.makeText(this, getString(R.string.result_copied), Toast.LENGTH_SHORT).show();
    }
    public void edit(View v) {
        // No extras are passed; premium_edit is started on top of this screen.
        Intent intent = new Intent(this, premium_edit.class);
        startActivity(intent);
    }
}
