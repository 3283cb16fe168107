/*
 * Shows one stored Pix entry read from the "password" object in app.config: its name, the
 * decrypted value under "password", an optional observation, and buttons to switch between the
 * current and old value when "old" exists. After a pause, the next resume opens login instead of
 * redrawing, and a TheftSensorMonitor event 100 does the same. The shown value can be copied with
 * a sensitive flag, opened in qrcodepix, edited in editpix, or shared through cloud with
 * "sharepix". Deleting removes the row by id from the Passwords table and opens the list screen.
 */
package br.com.mirovan.isenhas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mirovan.isenhas.cloud.cloud;
import database.DatabaseHelper;

import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class resultpix extends AppCompatActivity
{

    /**
     * Set in onCreate; its config holds the entry shown and its decrypt turns stored values into
     * display text.
     */
    public application app;
    public TextView name, password, observation;
    public Button actual, old;
    /**
     * Starts false and is set only by onPause, so after the first pause every onResume goes to
     * login.
     */
    public boolean paused = false;

    @Override
    public final void onResume() {
        super.onResume();
        // Paired with stopMonitoring in onPause, so monitoring covers only the time this screen is
        // in front.
        TheftSensorMonitor.getInstance().startMonitoring();

        // after the screen was left, a new login is required
        if (paused)
        {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        }

        else
        {
            try
            {
                // An exception on any key or in decrypt goes to the catch, so fields after the
                // failing one are not filled.
                JSONObject entry = app.config.getJSONObject("password");
                name.setText(entry.getString("name"));
                password.setText(app.decrypt(entry.getString("password")));

                // A null or empty observation leaves the view unchanged.
                if (!entry.isNull("observation") && entry.getString("observation").length() != 0)
                    observation.setText(entry.getString("observation"));

                // When an old value exists, the current button starts highlighted to match the
                // current value shown above; otherwise both switch buttons are hidden.
                if (!entry.isNull("old"))
                {
                    actual.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
                    old.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
                    actual.setTextColor(Color.WHITE);
                    old.setTextColor(Color.parseColor("#1E94FE"));
                }

                else
                {
                    actual.setVisibility(View.GONE);
                    old.setVisibility(View.GONE);
                }
            }

            catch (Exception e){ e.printStackTrace(); }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        paused = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultpix);

        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        // The cast needs the app's Application class to be application, or onCreate throws.
        app = (application) getApplication();

        name = (TextView) findViewById(R.id.name);
        password = (TextView) findViewById(R.id.password);
        observation = (TextView) findViewById(R.id.observation);
        actual = (Button) findViewById(R.id.actual);
        old = (Button) findViewById(R.id.old);
        // FLAG_SECURE keeps the shown value out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        TheftSensorMonitor.initialize(this);

        // Assigns the listener on the instance getInstance returns, replacing any listener set
        // there earlier.
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener()
        {
            @Override
            public void onStateChanged(int event)
            {
                // event 100 forces a new login
                if (event == 100)
                {
                    Intent intent = new Intent(resultpix.this, login.class);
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
    public final void onBackPressed() {
        // After the default back handling, the list screen is started as a new activity.
        super.onBackPressed();
        Intent intent = new Intent(this, list.class);
        startActivity(intent);
    }

    /**
     * Click handler for the current-value button: it moves the highlight here and shows the
     * decrypted "password" again. Any error is printed.
     */
    public void actual(View view) {
        try
        {
            actual.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
            old.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
            actual.setTextColor(Color.WHITE);
            old.setTextColor(Color.parseColor("#1E94FE"));
            JSONObject entry = app.config.getJSONObject("password");
            password.setText(app.decrypt(entry.getString("password")));
        }

        catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Shows the decrypted "old" value. The colors change before the lookup, so if "old" is missing
     * the highlight moves while the text stays.
     */
    public void old(View view) {
        try
        {
            old.setBackground(ContextCompat.getDrawable(this,R.drawable.button));
            actual.setBackground(ContextCompat.getDrawable(this,R.drawable.borderbutton));
            old.setTextColor(Color.WHITE);
            actual.setTextColor(Color.parseColor("#1E94FE"));
            JSONObject entry = app.config.getJSONObject("password");
            password.setText(app.decrypt(entry.getString("old")));
        }

        catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Hides the soft keyboard attached to the window that holds the clicked view.
     */
    public void hideKeyboard(View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void edit(View view)
    {
        // No extras are passed to editpix.
        Intent intent = new Intent(this, editpix.class);
        startActivity(intent);
    }

    public void remove(View view)
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.delete));
        alert.setMessage(getString(R.string.deletedesc_pix));
        alert.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try
                {
                    // Deletes the row whose id equals the entry's "id". A failure is only printed,
                    // and the list screen still opens.
                    Context context = getBaseContext();
                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                    JSONObject entry = app.config.getJSONObject("password");
                    String where = "id= ?";
                    String[] whereArgs = { entry.getString("id") };
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    db.delete("Passwords", where, whereArgs);
                    db.close();
                }

                catch (Exception e){ e.printStackTrace(); }

                Intent intent = new Intent(resultpix.this, list.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new PixCancelListener());
        alert.create().show();
    }

    public void shareuser(View view)
    {
        // "sharepix" is stored for the cloud screen; if storing fails, the error is printed and
        // cloud opens anyway.
        try { app.putString("cloudtheme", "sharepix"); }  catch (Exception e){ e.printStackTrace(); }
        Intent intent = new Intent(this, cloud.class);
        startActivity(intent);
    }

    public void copy(View view)
    {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the displayed text, which is the old value if that button was pressed last.
        ClipData clip = ClipData.newPlainText(getString(R.string.password), password.getText().toString());

        int sdk = Build.VERSION.SDK_INT;

        // On API 24 and up the clip is marked sensitive in its description extras;
        // older versions copy without extras.
        if (sdk >= Build.VERSION_CODES.N) {
            PersistableBundle extras = new PersistableBundle();
            extras.putBoolean(android.content.ClipDescription.EXTRA_IS_SENSITIVE, true);
            clip.getDescription().setExtras(extras);
        }

        clipboard.setPrimaryClip(clip);

        // The toast appears only up to API 32 (S_V2); on newer versions nothing is shown here
        // after copying.
        if (sdk <= Build.VERSION_CODES.S_V2)
            Toast.makeText(this, getString(R.string.result_copied_pix), Toast.LENGTH_SHORT).show();
    }

    public void generateqr(View view)
    {
        Intent intent = new Intent(this, qrcodepix.class);
        // The displayed text, current or old, is passed as "transfer", which qrcodepix reads in
        // onCreate and encodes.
        intent.putExtra("transfer", password.getText().toString());
        startActivity(intent);
    }
}
