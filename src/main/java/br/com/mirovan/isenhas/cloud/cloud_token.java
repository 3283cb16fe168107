/*
 * Verifies the token e-mailed to the user and, when the account has one, a recovery code. next()
 * checks the token field. If the app config holds a "recovery" entry, it first reveals the
 * recovery fields and returns so the user can fill them, and a later press calls verifyToken.
 * verifyToken sends the e-mail from the launching intent, the token and the hashed recovery code.
 * On success it saves the encrypted e-mail and session token in the "User" preferences before
 * opening cloud_sync. The "business" intent extra decides both the stored flag and where back
 * leads.
 */
package br.com.mirovan.isenhas.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.cloud.business.cloud_business_email;
import br.com.mirovan.isenhas.premium.cloud_recovery_help;

import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class cloud_token extends AppCompatActivity {

	public application app;
	public EditText tokenInput;
	public TextView tokenLabel;
	public TextView spinnerLabel;
	public LinearLayout formLayout;
	public ProgressBar spinner;
	/**
	 * Taken from the "email" intent extra in onCreate and sent as given, with no lower-casing
	 * here.
	 */
	public String email;
	public EditText recoveryInput;
	public TextView recoveryTitle;
	public TextView recoveryLabel;
	public ImageView helpButton;
	/**
	 * True only when the launching intent carried "business" equal to "ok".
	 */
	public boolean isBusiness = false;

	public void next(View view) {
		try {
			if (tokenInput.length() == 0) {
				tokenLabel.setTextColor(Color.rgb(234, 27, 74));

				application.showError(this, getString(R.string.cloud_restore_token_error));
				return;
			}

			tokenLabel.setTextColor(Color.WHITE);

			// Accounts with a recovery code must enter it before verifying
			if (!app.config.isNull("recovery")) {
				// Only an empty recovery field stops here; the reveal is repeated on each press
				// until something is typed.
				if (recoveryInput.getText().toString().length() == 0) {
					recoveryTitle.setVisibility(View.VISIBLE);
					recoveryInput.setVisibility(View.VISIBLE);
					recoveryLabel.setVisibility(View.VISIBLE);
					helpButton.setVisibility(View.VISIBLE);
					return;
				}
			}

			verifyToken();
		} catch (Exception e) {
			// Any exception raised by the checks above is reported the same way as an empty token.
			tokenLabel.setTextColor(Color.rgb(234, 27, 74));

			application.showError(this, getString(R.string.cloud_restore_token_error));
		}
	}

	public final void verifyToken() {
		spinnerLabel.setVisibility(View.VISIBLE);
		spinner.setVisibility(View.VISIBLE);
		// The form stays hidden until the callback restores it, whatever the response.
		formLayout.setVisibility(View.INVISIBLE);

		// An empty code is sent unless the check below passes. In that case the value from
		// application.sha256Hex of the typed code is sent instead of the code itself.
		String recoveryCode = "";

		if (recoveryInput.length() > 0) {
			recoveryCode = application.sha256Hex(recoveryInput.getText().toString());
		}

		try {
			ApiClient.getInstance().verifyEmailToken(email, tokenInput.getText().toString(), recoveryCode, new ApiClient.ResultCallback<JSONObject>() {
                @Override
				public void onResult(JSONObject response) {
					try {
						Log.e("response", "" + response.optInt("statusCode"));
						final int code = response.getInt("statusCode");
						if (code == 200) {
							final SharedPreferences prefs = getSharedPreferences("User", Context.MODE_PRIVATE);
							final SharedPreferences.Editor editor = prefs.edit();
							if (isBusiness) {
								editor.putString("business", "ok");
							}
							editor.putString("premiumEmail", app.encrypt(email));
							editor.putString("subscriptionStatus", "ACTIVE");
							// If data.token is missing, getJSONObject or getString throws before
							// apply(), so none of these edits is saved and the catch only restores
							// the form.
							editor.putString("userToken", app.encrypt(response.getJSONObject("data").getString("token")));
							editor.apply();
							final Intent intent = new Intent(cloud_token.this, cloud_sync.class);
							startActivity(intent);
						} else if (code == 405) {
							// 405 shows the token error and 406 the recovery error; each paints
							// its own label red and resets the other to white.
							application.showError(cloud_token.this, getString(R.string.cloud_restore_token_error));
							tokenLabel.setTextColor(getResources().getColor(R.color.red));
							recoveryLabel.setTextColor(getResources().getColor(R.color.white));
						} else if (code == 406) {
							application.showError(cloud_token.this, getString(R.string.cloud_restore_recovery_error));
							recoveryLabel.setTextColor(getResources().getColor(R.color.red));
							tokenLabel.setTextColor(getResources().getColor(R.color.white));
						} else {
							application.showError(cloud_token.this, getString(R.string.cloud_restore_token_error));
						}

						// This runs after every handled status, including 200 after cloud_sync has
						// been started.
						spinnerLabel.setVisibility(View.INVISIBLE);
						spinner.setVisibility(View.INVISIBLE);
						formLayout.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						spinnerLabel.setVisibility(View.INVISIBLE);
						spinner.setVisibility(View.INVISIBLE);
						formLayout.setVisibility(View.VISIBLE);
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		tokenInput.requestFocus();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_token);

		getSupportActionBar().setElevation(0.0F);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\"></font>"));

		app = (application) getApplication();

		tokenLabel = findViewById(R.id.tokenLabel);
		tokenInput = findViewById(R.id.token);

		email = getIntent().getStringExtra("email");

		spinner = findViewById(R.id.spinner);
		spinnerLabel = findViewById(R.id.spinnerLabel);

		spinnerLabel.setVisibility(View.INVISIBLE);
		spinner.setVisibility(View.INVISIBLE);

		formLayout = findViewById(R.id.linear);
		formLayout.setVisibility(View.VISIBLE);

		recoveryTitle = findViewById(R.id.titledesc2);
		recoveryInput = findViewById(R.id.recovery);
		recoveryLabel = findViewById(R.id.recoveryLabel);

		// The recovery views start GONE, taking no space; next() makes them visible only when the
		// config asks for a code.
		recoveryTitle.setVisibility(View.GONE);
		recoveryInput.setVisibility(View.GONE);
		recoveryLabel.setVisibility(View.GONE);

		helpButton = findViewById(R.id.helpbutton);
		helpButton.setVisibility(View.GONE);

		final String business = getIntent().getStringExtra("business");
		if (business != null && business.equals("ok")) {
			isBusiness = true;
		}
	}

	/**
	 * Opens cloud_recovery_help from the help button, which appears together with the recovery
	 * fields.
	 */
	public void help(View view) {
		final Intent intent = new Intent(this, cloud_recovery_help.class);
		startActivity(intent);
	}

	public void hideKeyboard(View view) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		final Intent intent;
		// Back goes to the business e-mail screen when isBusiness is set, else to cloud_email.
		if (isBusiness) {
			intent = new Intent(this, cloud_business_email.class);
		} else {
			intent = new Intent(this, cloud_email.class);
		}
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
