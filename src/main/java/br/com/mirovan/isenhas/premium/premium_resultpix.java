/*
 * Shows one stored Pix entry, read from the "password" object in app.config. The user can switch
 * between its current and old value, copy it, share it as a QR code, edit, delete or share it with
 * other users, and toggle its favorite flag. onResume fills the views from that object, and every
 * handler reads the same object again. Toggling the favorite first obtains key material, either
 * through ResultPixAuthListener or the retrying fetchKey(), unless a secret and passphrase are
 * already present. updatePix() then re-encrypts and uploads the whole item. While a request runs,
 * the spinner and its label cover the content layout.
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
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.premium.callbacks.DeleteCallback;
import app.premium.callbacks.ResultPixAuthListener;
import app.premium.callbacks.SharedDeleteCallback;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.premium.business.share_list;
import br.com.mirovan.isenhas.qrcodepix;

import android.content.ClipDescription;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class premium_resultpix extends AppCompatActivity {

    /**
     * Application object cast once in onCreate. It holds the config JSON, the secret and
     * passphrase checked before a favorite update, and the passphrase encryption used by
     * updatePix().
     */
    public application app;

    public TextView nameView;
    public TextView passwordView;
    public TextView observationView;
    /**
     * The spinner, spinnerLabel and contentLayout form one busy overlay: while a request runs, the
     * first two are visible and contentLayout is invisible, and each exit path of updatePix()
     * swaps them back.
     */
    public ProgressBar spinner;
    public TextView spinnerLabel;
    public LinearLayout contentLayout;
    public Button actualButton;
    public Button oldButton;
    public Button editButton;
    public TextView titleDescView;
    public Button shareButton;
    public TextView titleShareView;

    /**
     * Set only when onCreateOptionsMenu inflates result_menu, which it skips for shared items;
     * item 0 of that menu is the star icon that the favorite code swaps.
     */
    public Menu menu;

    /**
     * Tracks whether the item is marked favorite; updatePix() sends "favorite":"ok" only while
     * this is true.
     */
    public boolean favorite = false;
    /**
     * Set by every onPause and never cleared in this class, so only the first onResume after
     * onCreate shows the item; any later resume opens login instead.
     */
    public boolean needsLogin = false;
    /**
     * Counts failed fetchKey() attempts; reset to 0 before each new sequence so every favorite
     * tap gets the full number of tries.
     */
    public int authRetries = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_resultpix);

        // Zero elevation removes the shadow under the action bar.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The font element wraps no text, so the action bar shows an empty title.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));

        // FLAG_SECURE keeps the displayed value out of screenshots, screen recordings and the
        // recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        app = (application) getApplication();

        nameView = findViewById(R.id.name);
        passwordView = findViewById(R.id.password);
        observationView = findViewById(R.id.observation);
        spinner = findViewById(R.id.spinner);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        contentLayout = findViewById(R.id.linear);

        spinner.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);

        actualButton = findViewById(R.id.actual);
        oldButton = findViewById(R.id.old);

        editButton = findViewById(R.id.edit);
        titleDescView = findViewById(R.id.titledesc);
        shareButton = findViewById(R.id.share);
        titleShareView = findViewById(R.id.titleshare);

        // The monitor is a singleton, so assigning listener replaces any listener set before.
        // Monitoring only runs between onResume and onPause.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                // State 100 is the only value acted on; it opens login without finishing this
                // activity.
                if (state == 100) {
                    Intent it = new Intent(premium_resultpix.this, login.class);
                    startActivity(it);
                }
            }
        };
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        try {
            JSONObject data = app.config.getJSONObject("password");
            // Items with a "sharedDesc" get no menu at all, so the favorite star cannot be tapped
            // for them.
            if (data.isNull("sharedDesc")) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.result_menu, menu);
                this.menu = menu;
                // Any non-null "favorite" value counts as set, which matches updatePix() writing
                // the string "ok".
                if (!data.isNull("favorite")) {
                    favorite = true;
                    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_fill));
                }
            }
        } catch (JSONException e) {
            // A missing "password" object leaves the menu empty, but the method still returns
            // true.
            e.printStackTrace();
        }
        return true;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.favorite){
            // The flag and icon are flipped before authentication starts, so that updatePix()
            // sends the new state.
            if (favorite){
                favorite = false;
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_open));
            }
            else{
                favorite = true;
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_fill));
            }
            // The overlay goes up before any branch below, because each branch finishes
            // asynchronously or in updatePix(), which shows it again.
            spinner.setVisibility(View.VISIBLE);
            spinnerLabel.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            spinnerLabel.setText(getString(R.string.checking_security));
            // Without a secret the auth goes through ResultPixAuthListener. With a secret but no
            // passphrase it uses the retrying fetchKey(). Only with both does the update go
            // straight out.
            if (app.secret.length() == 0) {
                authRetries = 0;
                KeyFetcher.fetch("auth").addOnCompleteListener(new ResultPixAuthListener(this));
            }
            else if (app.passphrase.length() == 0) {
                authRetries = 0;
                fetchKey();
            }
            else{
                updatePix();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed() finishes this screen, and the list to return to is then started
        // explicitly. premium_passwords is chosen when the "paths" preference is "yes" and
        // app.config has no "searching" entry (isNull is also true for an absent key); otherwise
        // premium_list opens. With no stored preference, the "NOTOKEN" default picks premium_list.
        super.onBackPressed();
        SharedPreferences prefs = getSharedPreferences("User", Context.MODE_PRIVATE);
        if (prefs.getString("paths", "NOTOKEN").equals("yes") && app.config.isNull("searching")){
            Intent it = new Intent(premium_resultpix.this, premium_passwords.class);
            startActivity(it);
        }
        else {
            Intent it = new Intent(premium_resultpix.this, premium_list.class);
            startActivity(it);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        // Coming back after any pause (another screen, home, screen off) lands on login, and the
        // views are not filled.
        if (needsLogin){
            Intent it = new Intent(this, login.class);
            startActivity(it);
            return;
        }

        try {
            JSONObject data = app.config.getJSONObject("password");
            nameView.setText(data.getString("name"));
            passwordView.setText(data.getString("password"));
            // An absent or empty observation leaves the layout's own text in place.
            if (!data.isNull("observation") && data.getString("observation").length() != 0)
                observationView.setText(data.getString("observation"));
            // Items shared by someone else hide the edit and share controls and swap the
            // description title.
            if (!data.isNull("sharedDesc")){
                editButton.setVisibility(View.INVISIBLE);
                titleDescView.setText(getString(R.string.result_sharedesc));
                shareButton.setVisibility(View.INVISIBLE);
                titleShareView.setVisibility(View.INVISIBLE);
            }
            // With an old value, both toggle buttons show and "actual" starts selected, matching
            // the current password set above; without one, both buttons are removed from the
            // layout.
            if (!data.isNull("old")){
                actualButton.setBackground(ContextCompat.getDrawable(premium_resultpix.this, R.drawable.button));
                oldButton.setBackground(ContextCompat.getDrawable(premium_resultpix.this, R.drawable.borderbutton));
                actualButton.setTextColor(Color.WHITE);
                oldButton.setTextColor(Color.parseColor("#1E94FE"));
            }
            else{
                actualButton.setVisibility(View.GONE);
                oldButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        needsLogin = true;
    }

    /**
     * The selected button gets the filled "button" drawable with white text, and the other gets
     * "borderbutton" with blue text; old() applies the mirror image.
     */
    public void actual(View view){
        try{
            actualButton.setBackground(ContextCompat.getDrawable(premium_resultpix.this, R.drawable.button));
            oldButton.setBackground(ContextCompat.getDrawable(premium_resultpix.this, R.drawable.borderbutton));
            actualButton.setTextColor(Color.WHITE);
            oldButton.setTextColor(Color.parseColor("#1E94FE"));
            JSONObject data = app.config.getJSONObject("password");
            passwordView.setText(data.getString("password"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void old(View view){
        try{
            oldButton.setBackground(ContextCompat.getDrawable(premium_resultpix.this, R.drawable.button));
            actualButton.setBackground(ContextCompat.getDrawable(premium_resultpix.this, R.drawable.borderbutton));
            oldButton.setTextColor(Color.WHITE);
            actualButton.setTextColor(Color.parseColor("#1E94FE"));
            JSONObject data = app.config.getJSONObject("password");
            // copy() and share() read passwordView, so after this they use the old value.
            passwordView.setText(data.getString("old"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(View view){
        try {
            AlertDialog alertDialog;
            AlertDialog.Builder builder;
            JSONObject data = app.config.getJSONObject("password");
            // Shared items are deleted through removeSharedItem with SharedDeleteCallback, and the
            // others through removeItem with DeleteCallback.
            if (!data.isNull("sharedDesc")){
                builder = new AlertDialog.Builder(premium_resultpix.this);
                builder.setTitle(getString(R.string.delete));
                builder.setMessage(getString(R.string.deletedesc_pix_shared));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            spinner.setVisibility(View.VISIBLE);
                            spinnerLabel.setVisibility(View.VISIBLE);
                            spinnerLabel.setText(getString(R.string.deleting));
                            contentLayout.setVisibility(View.INVISIBLE);
                            JSONObject data = app.config.getJSONObject("password");
                            // The overlay stays up after this call returns; in this branch, only a
                            // thrown exception restores it right here.
                            ApiClient.getInstance().removeSharedItem(data.getString("id"), new SharedDeleteCallback(premium_resultpix.this));
                        } catch (Exception e) {
                            spinner.setVisibility(View.INVISIBLE);
                            spinnerLabel.setVisibility(View.INVISIBLE);
                            contentLayout.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        // The dialog closes whether or not the request could be started.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new CancelListener());
            }
            else {
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.delete));
                builder.setMessage(getString(R.string.deletedesc_pix));
                builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        spinner.setVisibility(View.VISIBLE);
                        spinnerLabel.setVisibility(View.VISIBLE);
                        spinnerLabel.setText(getString(R.string.deleting));
                        contentLayout.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject data = app.config.getJSONObject("password");
                            // This callback is also given the activity, and the overlay shown
                            // above is not restored in this method.
                            ApiClient.getInstance().removeItem(data.getString("id"), new DeleteCallback(premium_resultpix.this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DismissListener());
            }
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareuser(View view){
        try {
            // A missing "password" object skips both the array copy and opening share_list.
            JSONObject data = app.config.getJSONObject("password");
            // Each entry is copied as a string into the app-level "shared" value for share_list.
            // Without a "shared" array the value left from another item is removed.
            if (!data.isNull("shared")) {
                JSONArray shared = new JSONArray();
                JSONArray current = data.getJSONArray("shared");
                for (int i = 0; i < current.length(); i++) {
                    shared.put(current.getString(i));
                }
                app.putArray("shared", shared);
            }
            else app.removeEntry("shared");
            Intent it = new Intent(premium_resultpix.this, share_list.class);
            startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the text currently shown, so the old value is copied after old() has selected it.
     */
    public void copy(View view){
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.pix), passwordView.getText().toString());
        // ClipDescription extras need API 24. The EXTRA_IS_SENSITIVE flag asks the system
        // clipboard UI not to show the value in its preview.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            PersistableBundle bundle = new PersistableBundle();
            bundle.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
            clip.getDescription().setExtras(bundle);
        }
        clipboard.setPrimaryClip(clip);
        // From API 33, the system shows its own copy confirmation, so the toast is limited to API
        // 32 and below.
        if (android.os.Build.VERSION.SDK_INT <= 32)
            Toast.makeText(premium_resultpix.this, getString(R.string.result_copied_pix), Toast.LENGTH_SHORT).show();
    }

    public void edit(View view){
        Intent it = new Intent(premium_resultpix.this, premium_editpix.class);
        startActivity(it);
    }

    public void share(View view){
        // qrcodepix receives the displayed value under the "transfer" extra, which may be the old
        // value.
        Intent it = new Intent(premium_resultpix.this, qrcodepix.class);
        it.putExtra("transfer", passwordView.getText().toString());
        startActivity(it);
    }

    /**
     * Uses the window token of the tapped view, so any view on this screen can be passed in.
     */
    public void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Rebuilds and sends the whole item, encrypting name, password, observation and old with
     * encryptWithPassphrase each time. "shared" is sent as stored.
     */
    public final void updatePix(){
        try {
            spinner.setVisibility(View.VISIBLE);
            spinnerLabel.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            spinnerLabel.setText(getString(R.string.updating_pix));
            JSONObject passwordData = app.config.getJSONObject("password");
            // A new object is built instead of sending passwordData, so only the keys listed below
            // go out, and any other keys in passwordData stay local.
            JSONObject data = new JSONObject();
            data.put("id", passwordData.getString("id"));
            data.put("name", app.encryptWithPassphrase(passwordData.getString("name")));
            // The type is fixed to "pix" because this screen only updates Pix entries.
            data.put("type", "pix");
            data.put("password", app.encryptWithPassphrase(passwordData.getString("password")));
            if (!passwordData.isNull("observation"))
                data.put("observation", app.encryptWithPassphrase(passwordData.getString("observation")));
            if (!passwordData.isNull("old"))
                data.put("old", app.encryptWithPassphrase(passwordData.getString("old")));
            if (!passwordData.isNull("shared"))
                data.put("shared", passwordData.getJSONArray("shared"));
            // An unfavorite is sent by leaving "favorite" out; the key is written only while the
            // flag is true.
            if (favorite)
                data.put("favorite", "ok");
            ApiClient.getInstance().updateItem(data, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    try {
                        // A result without "statusCode" throws into the catch below, which only
                        // restores the overlay.
                        int statusCode = result.getInt("statusCode");
                        if (statusCode == 200){
                            try {
                                app.putString("getpasswords", "ok");
                            } catch (JSONException error) {
                                error.printStackTrace();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(premium_resultpix.this);
                            builder.setTitle(getString(R.string.success));
                            builder.setMessage(getString(R.string.success_edit_pix));
                            builder.setPositiveButton("Ok", new DialogInterface
                                    .OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // "Ok" opens premium_list instead of returning to this screen,
                                    // and this activity is not finished.
                                    Intent it = new Intent(premium_resultpix.this, premium_list.class);
                                    startActivity(it);
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                        else if (statusCode == 408 || statusCode == 401){
                            Intent it = new Intent(premium_resultpix.this, login.class);
                            startActivity(it);
                        }
                        else{
                            application.showError(premium_resultpix.this, getString(R.string.error_edit_pix));
                        }
                        // Runs after every status branch, so the success dialog and the error show
                        // over restored content.
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Reached when a required key such as "id", "name" or "password" is missing, or
            // encryption throws; nothing is sent then.
            spinner.setVisibility(View.INVISIBLE);
            spinnerLabel.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Requests key "k" and, after KeyFetcher.unlock has applied the result to app, runs
     * updatePix(). Each failure calls this method again until authRetries exceeds 4. With
     * authRetries reset to 0 by the caller, failures 1 to 5 raise it to 5, and the sixth failure
     * shows error_auth. At most six fetches run per favorite tap.
     */
    public final void fetchKey() {
        KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public void onComplete(Task<KeyResult> task) {
                if (task.isSuccessful()) {
                    KeyFetcher.unlock(task.getResult(), app);
                    updatePix();
                }
                else {
                    // The overlay is restored only on this last failure, so the spinner stays up
                    // through every retry.
                    if(authRetries > 4) {
                        application.showError(premium_resultpix.this, getString(R.string.error_auth));
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        authRetries++;
                        fetchKey();
                    }
                }
            }
        });
    }
}
