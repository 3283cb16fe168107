/*
 * Asks for the master key before biometry is turned off: the typed key is compared with the
 * decrypted stored one, and a match sets the "biometry" preference to "no" and returns to the
 * biometry screen after a dialog. A theft monitor runs while the screen is in the foreground, and
 * a report of state 100 or any resume after a pause opens the login screen. Back leads to the
 * biometry screen.
 */
package br.com.mirovan.isenhas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class confirm_master_key extends AppCompatActivity
{
    public EditText passwordInput;
    public TextView uniqueLabel;
    public application app;
    /**
     * Set in onPause and never cleared, so every resume after the first goes to login.
     */
    public boolean paused = false;
    public Button eyeButton;

    public void eye(View view) {

        // Only exact TYPE_CLASS_TEXT counts as visible; any other type is treated as hidden and
        // switched to plain text, with the icon changed to match.
        if(passwordInput.getInputType()==InputType.TYPE_CLASS_TEXT)
        {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eyeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invisible));
        }
        else
        {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            eyeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.visible));
        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this activity; the biometry screen is
        // started on top of it.
        Intent i = new Intent(this, biometry.class);
        startActivity(i);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void next(View view) {

        try
        {
            SharedPreferences pref = getSharedPreferences("User", MODE_PRIVATE);
            // With no saved key the "NOTOKEN" default is passed to decrypt, and whatever decrypt
            // returns must equal the typed text for a match.
            String masterKey = pref.getString("masterKey", "NOTOKEN");

            if(app.decrypt(masterKey).equals(passwordInput.getText().toString()))
            {
                uniqueLabel.setTextColor(Color.WHITE);

                // The typed key is cleared from the field once it has matched.
                passwordInput.setText("");

                SharedPreferences.Editor userData = pref.edit();
                userData.putString("biometry", "no");
                userData.apply();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(getString(R.string.success));
                builder.setMessage(getString(R.string.success_biometry_disabled));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent i = new Intent(confirm_master_key.this, biometry.class);
                        startActivity(i);
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                uniqueLabel.setTextColor(Color.rgb(234,27,74));
                application.showError(this, getString(R.string.login_error));
            }

        }catch (Exception e)
        {
            // Any exception while reading, decrypting or comparing is only logged, so the screen
            // stays as it was and no error is shown.
            e.printStackTrace();
        }

    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_master_key);

        uniqueLabel = (TextView) findViewById(R.id.uniqueLabel);

        passwordInput = (EditText) findViewById(R.id.unique);

        eyeButton = (Button) findViewById(R.id.eye);

        // ACTION BAR
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));

        String text="<font color=#595959  face=\"Times New Roman\"></font>";
        getSupportActionBar().setTitle( Html.fromHtml(text));

        app = (application) getApplication();

        // The monitor is initialized before getInstance is used, and this screen's listener
        // replaces the monitor's single listener field.
        TheftSensorMonitor.initialize(this);

        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int theftState) {

                // RETURN TO LOGIN WHEN THE MONITOR REPORTS STATE 100
                if(theftState==100)
                {
                    Intent i = new Intent(confirm_master_key.this, login.class);
                    startActivity(i);
                }

            }
        };
    }


    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        // Monitoring stops while the screen is hidden and restarts in onResume.
        TheftSensorMonitor.getInstance().stopMonitoring();
    }

    @Override
    public void onResume() {
        super.onResume();

        TheftSensorMonitor.getInstance().startMonitoring();

        // On the first resume after onCreate the flag is still false, and the key field takes
        // focus.
        if(paused)
        {
            Intent i = new Intent(this, login.class);
            startActivity(i);
        }
        else
        {
            passwordInput.requestFocus();
        }
    }
}
