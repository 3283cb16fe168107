/*
 * Collects the email for a business plan and sends it along with the stored subscription id.
 * onCreate binds the views, hides the spinner and initializes ApiClient. onResume prefills the
 * field from the encrypted premiumEmail preference. next validates the field, swaps the form for
 * the spinner and hands the request to ApiClient, with a BusinessEmailCallback that receives the
 * cleaned email. Back and the home arrow both leave for new_update or settings.
 */
package br.com.mirovan.isenhas.cloud.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.new_update;
import br.com.mirovan.isenhas.settings;

import callbacks.BusinessEmailCallback;

import java.util.Locale;
import androidx.appcompat.app.AppCompatActivity;

public class cloud_business_email extends AppCompatActivity {

    public application app;
    public EditText emailInput;
    public TextView emailLabel, spinnerLabel;
    public ProgressBar spinner;
    public LinearLayout formLayout;

    /**
     * An empty field turns the label red and shows an error. Otherwise the form is hidden behind
     * the spinner before the request goes out, and nothing in this method shows the form again.
     */
    public void next(View view){
        if(emailInput.length()==0){
            emailLabel.setTextColor(Color.rgb(234, 27, 74));
            application.showError(this,getString(R.string.cloud_email_error));
        } else {
            emailLabel.setTextColor(Color.WHITE);
            spinnerLabel.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.INVISIBLE);
            spinnerLabel.setText(getString(R.string.sending_email));

            try {
                SharedPreferences prefs = getSharedPreferences("User",Context.MODE_PRIVATE);
                String subscriptionId = prefs.getString("subscriptionId","none");
                // The default "none" is four characters long, so it is sent unchanged; only a
                // longer stored value is decrypted.
                if(subscriptionId.length() > 4){
                    subscriptionId = app.decrypt(subscriptionId);
                }

                // Lowercasing uses Locale.ROOT so the result does not depend on the device
                // language, and every space is removed: "A B@C" becomes "ab@c".
                String email = emailInput.getText().toString().toLowerCase(Locale.ROOT).replace(" ", "");

                ApiClient.getInstance().sendBusinessEmailToken(email, subscriptionId, new BusinessEmailCallback(this,email));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // The parent call finishes this screen first; the next screen is then started explicitly.
        super.onBackPressed();
        try {
            Intent intent;
            // A pending new_update entry is used once: it is removed before the update screen
            // opens, so the next back press goes to settings.
            if (app.config.isNull("new_update") == false) {
                app.removeEntry("new_update");
                intent = new Intent(this, new_update.class);
            } else {
                intent = new Intent(this, settings.class);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cloud_business_email);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The font tags wrap an empty string, so the action bar title is blank.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\">" + "</font>"));
        app = (application) getApplication();

        emailLabel = findViewById(R.id.emailLabel);
        emailInput = findViewById(R.id.email);
        formLayout = findViewById(R.id.linear);

        spinner = findViewById(R.id.spinner);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        spinnerLabel.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);

        // Must run before next() calls ApiClient.getInstance().
        ApiClient.initialize(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("User",Context.MODE_PRIVATE);
        String email = prefs.getString("premiumEmail","NOTOKEN");

        // This runs on every resume, so a stored premium email replaces anything typed before the
        // screen was left. Without a stored email the field only gets focus.
        if(!email.equals("NOTOKEN")){
            emailInput.setText(app.decrypt(email));
        }else{
            emailInput.requestFocus();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled, using the same routing as back; other items return
        // false.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return false;
        }
    }
}
