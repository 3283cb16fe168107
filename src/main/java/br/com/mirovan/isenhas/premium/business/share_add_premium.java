/*
 * Adds a typed email address to the "shared" JSON array in the application's config and saves it
 * through app.putArray. After that it asks whether to add another address or go to share_list.
 * Unlike share_add, there is no picker dialog here. This screen also holds a progress spinner with
 * its label and a form container: onCreate hides the spinner and label, and the dialog's "Add"
 * button hides them again and shows the container. The TheftSensorMonitor singleton is stopped on
 * pause and restarted on resume. Its event 100, and any resume after a pause, open login.
 */
package br.com.mirovan.isenhas.premium.business;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.login;

import org.json.JSONArray;
import androidx.appcompat.app.AppCompatActivity;

public class share_add_premium extends AppCompatActivity {

    /**
     * spinner, spinnerLabel and container are only ever toggled between visible and invisible.
     * emailField is an EditText, so its text can be checked for length without toString.
     */
    public TextView emailLabel, spinnerLabel;
    public EditText emailField;
    public application app;
    public ProgressBar spinner;
    public LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_add_premium);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=" + '#' + "595959" + "  face=\"Times New Roman\">" + "" + "</font>"));

        emailLabel = (TextView) findViewById(R.id.emailLabel);
        emailField = (EditText) findViewById(R.id.email);

        app = (application) getApplication();

        container = (LinearLayout) findViewById(R.id.linear);

        spinner = (ProgressBar) findViewById(R.id.spinner);
        spinnerLabel = (TextView) findViewById(R.id.spinnerLabel);
        // The spinner and its label begin invisible, so the screen opens showing only the form.
        spinnerLabel.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);

        // initialize must come before getInstance. The listener assigned here replaces any
        // listener left by the screen that opened this one.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor sessionManager = TheftSensorMonitor.getInstance();
        // Return to the login screen when the session signals event 100
        sessionManager.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int event) {
                switch (event) {
                    case 100:
                        Intent intent = new Intent(share_add_premium.this, login.class);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        // paused is never reset, so every resume after the first pause sends the user to login.
        paused = true;
    }

    public boolean paused = false;
    @Override
    public void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        if (paused) {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        }
    }

    /**
     * A blank field colors the label red and saves nothing. Otherwise the text is appended
     * unchanged, with no duplicate check, and a JSON error is only printed.
     */
    public void next(View view) {

        if (emailField.getText().length() == 0) {
            emailLabel.setTextColor(Color.rgb(234, 27, 74));
        } else {

            try {
                JSONArray shared = new JSONArray();
                // When "shared" is absent or JSON null, a new array is started instead of reading
                // the config.
                if (!app.config.isNull("shared")) {
                    shared = app.config.getJSONArray("shared");
                }
                shared.put(emailField.getText().toString());
                app.putArray("shared", shared);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.success));

                builder.setMessage(getString(R.string.success_add_user));

                // Besides clearing the field, "Add" returns the screen to its form state: spinner
                // and label hidden, container visible.
                builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        spinner.setVisibility(View.INVISIBLE);
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        container.setVisibility(View.VISIBLE);
                        emailField.setText("");
                        dialog.dismiss();
                    }
                });
                // "No" leaves for the share list. This activity is not finished here.
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(share_add_premium.this, share_list.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the soft keyboard for the window that owns the passed view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow is routed to onBackPressed. Any other item returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen, and a new share_list is then started on
        // top of the stack.
        super.onBackPressed();
        Intent intent = new Intent(share_add_premium.this, share_list.class);
        startActivity(intent);
    }
}
