/*
 * Collects the e-mail address for cloud access and asks the server to send a token to it. next()
 * checks the field, switches the form to the spinner, reads the stored subscription id from the
 * "User" preferences and hands the normalised address to ApiClient.sendEmailToken with an
 * EmailTokenCallback. onResume prefills the field from the saved premium e-mail. onCreate must run
 * ApiClient.initialize before next() can use getInstance().
 */
package br.com.mirovan.isenhas.cloud;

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

import java.util.Locale;
import androidx.appcompat.app.AppCompatActivity;

public class cloud_email extends AppCompatActivity  {

	public application app;
	public TextView emailLabel;
	public EditText emailInput;
	public LinearLayout formLayout;
	public ProgressBar spinner;
	public TextView spinnerLabel;
	public void next(View view) {
		// An empty field paints the label in the error colour and stops here; the next valid
		// attempt sets it back to white.
		if (emailInput.length() == 0) {
			emailLabel.setTextColor(Color.rgb(234, 27, 74));
			application.showError(this, getString(R.string.cloud_email_error));
			return;
		}

		emailLabel.setTextColor(Color.WHITE);

		spinnerLabel.setVisibility(View.VISIBLE);
		spinner.setVisibility(View.VISIBLE);
		formLayout.setVisibility(View.INVISIBLE);

		try {

			final SharedPreferences prefs = getSharedPreferences("User", Context.MODE_PRIVATE);
			String subscriptionId = prefs.getString("subscriptionId", "none");
			// Only values longer than four characters are decrypted, so the default "none"
			// (exactly four characters) is sent as it is.
			if (subscriptionId.length() > 4) {
				subscriptionId = app.decrypt(subscriptionId);
			}
			String email = emailInput.getText().toString().toLowerCase(Locale.ROOT).replace(" ", "");
			ApiClient.getInstance().sendEmailToken(email, subscriptionId, new EmailTokenCallback(this, email));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		final SharedPreferences prefs = getSharedPreferences("User", Context.MODE_PRIVATE);
		// "NOTOKEN" marks that nothing is stored; any other value is decrypted before it is shown,
		// otherwise the empty field just takes focus.
		final String email = prefs.getString("premiumEmail", "NOTOKEN");
		if (!email.equals("NOTOKEN")){
			emailInput.setText(app.decrypt(email));
		} else {
			emailInput.requestFocus();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_email);

		getSupportActionBar().setElevation(0.0F);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\"></font>"));

		app = (application) getApplication();

		emailLabel = findViewById(R.id.emailLabel);
		emailInput = findViewById(R.id.email);

		formLayout = findViewById(R.id.linear);

		spinner = findViewById(R.id.spinner);
		spinnerLabel = findViewById(R.id.spinnerLabel);

		spinnerLabel.setVisibility(View.INVISIBLE);
		spinner.setVisibility(View.INVISIBLE);

        // Initialised here so that getInstance() is ready when next() runs.
        ApiClient.initialize(this);

	}

	public void hideKeyboard(View view) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	@Override
	public final void onBackPressed() {
		// Back always leads to cloud_success, after super has finished this screen.
		super.onBackPressed();
		final Intent intent = new Intent(this, cloud_success.class);
		startActivity(intent);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return false;
	}
}
