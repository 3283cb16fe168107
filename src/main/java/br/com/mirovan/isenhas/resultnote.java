/*
 * Shows one stored note read from the "password" object in app.config: its name and its decrypted
 * text, which is stored under the "password" key. After a pause, the next resume opens login
 * instead of redrawing, and a TheftSensorMonitor event 100 also opens login. The note text can be
 * copied, edited, or shared through the cloud screen, and the entry can be deleted by id from the
 * Passwords table before the list screen opens.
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
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mirovan.isenhas.cloud.cloud;
import database.DatabaseHelper;

import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class resultnote extends AppCompatActivity
{

    public application app;
    public TextView name, password;
    /**
     * Set by onPause and never cleared here, so after the first pause every resume opens login.
     */
    public boolean paused = false;

    @Override
    public final void onResume() {
        super.onResume();
        // Monitoring runs between this resume and the next onPause.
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
                // If a key is missing or decrypt fails, the error is printed and the views keep
                // whatever they held before.
                JSONObject entry = app.config.getJSONObject("password");
                name.setText(entry.getString("name"));
                password.setText(app.decrypt(entry.getString("password")));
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
        setContentView(R.layout.resultnote);

        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        // The cast needs the app's Application class to be application, or onCreate throws.
        app = (application) getApplication();
        name = (TextView) findViewById(R.id.name);
        password = (TextView) findViewById(R.id.password);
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
                    Intent intent = new Intent(resultnote.this, login.class);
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
     * Hides the soft keyboard attached to the window that holds the clicked view.
     */
    public void hideKeyboard(View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void edit(View view)
    {
        // No extras are passed to editnote.
        Intent intent = new Intent(this, editnote.class);
        startActivity(intent);
    }

    public void shareuser(View view)
    {
        // "sharenote" is stored for the cloud screen; a failure is printed and cloud opens anyway.
        try { app.putString("cloudtheme", "sharenote"); }  catch (Exception e){ e.printStackTrace(); }
        Intent intent = new Intent(this, cloud.class);
        startActivity(intent);
    }

    public void copy(View view)
    {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Labelled with the note string; no sensitive flag is set in the clip description, and the
        // toast is shown on every API level.
        ClipData clip = ClipData.newPlainText(getString(R.string.note), password.getText().toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, getString(R.string.note_copied), Toast.LENGTH_SHORT).show();
    }

    public void remove(View view)
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.delete));
        alert.setMessage(getString(R.string.deletedescnote));
        alert.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try
                {
                    // Deletes the row matching the entry's "id". Any failure is only printed, and
                    // the list screen opens regardless.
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

                Intent intent = new Intent(resultnote.this, list.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new NoteCancelListener());
        alert.create().show();
    }
}
