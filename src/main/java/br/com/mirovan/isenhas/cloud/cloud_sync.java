/*
 * Uploads the stored passwords to the cloud one at a time. onResume resets position and fetches
 * the "auth" key, passing the result to AuthSessionCallback. sendPassword(index) decrypts one
 * entry from the passwords array, re-encrypts it for upload and calls ApiClient.createItems. When
 * the server answers 200 it calls itself with the next index, so requests run strictly in sequence
 * until index reaches total, and then cloud_success2 opens. A non-200 answer or an error in the
 * answer stops the chain with an error message.
 */
package br.com.mirovan.isenhas.cloud;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;

import callbacks.AuthSessionCallback;

import com.cunoraz.gifview.library.GifView;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;

public class cloud_sync extends AppCompatActivity {

	public application app;
	public int position = 0;
	/**
	 * These are the entries to upload and their count. sendPassword needs index below
	 * passwords.length() and total to match it, since only total decides when the chain ends.
	 */
	public JSONArray passwords = new JSONArray();
	public int total = 0;

	public TextView statusLabel;
	public GifView gifView;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_sync);

		
		getSupportActionBar().setElevation(0.0F);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\"></font>"));

		app = (application) getApplication();

        ApiClient.initialize(this);

		gifView = findViewById(R.id.gifview);

		statusLabel = findViewById(R.id.spinnerLabel);
	}

	@Override
	public final void onResume() {
		super.onResume();

		position = 0;
		KeyFetcher.fetch("auth").addOnCompleteListener(new AuthSessionCallback(this));
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		final Intent intent = new Intent(this, cloud_email.class);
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

	public final void sendPassword(final int index) {
		try {
			// Progress is 1-based, so index 0 with total 3 reads "(1/3)".
			statusLabel.setText(getString(R.string.sending_passwords) + "\n(" +(index + 1) +"/"+total+")");
			JSONArray items = new JSONArray();
			JSONObject stored = passwords.getJSONObject(index);
			JSONObject item = new JSONObject();

			// Shared items are skipped
			if (!stored.isNull("sharedDesc")){

				// Skipped entries advance synchronously, so a run of shared items recurses without
				// waiting for the server.
				if (index + 1 >= this.total) {
					final Intent intent = new Intent(this, cloud_success2.class);
					startActivity(intent);
				} else {
					sendPassword(index+1);
				}
				return;
			}

			// Fields are decrypted and then re-encrypted with encryptWithPassphrase. name and password are
			// required; getString throws when either is missing.
			item.put("name",app.encryptWithPassphrase(app.decrypt(stored.getString("name"))));
			item.put("password", app.encryptWithPassphrase(app.decrypt(stored.getString("password"))));
			if (!stored.isNull("old") && stored.getString("old").length() != 0) {
				item.put("old", app.encryptWithPassphrase(app.decrypt(stored.getString("old"))));
			}
			if (!stored.isNull("observation") && stored.getString("observation").length() != 0) {
				// The observation is decrypted first only when "aes" is present and non-null;
				// otherwise the stored text goes straight to encryptWithPassphrase.
				final String note = stored.isNull("aes") ? stored.getString("observation") : app.decrypt(stored.getString("observation"));
				item.put("observation", app.encryptWithPassphrase(note));
			}
			if (!stored.isNull("description") && stored.getString("description").length() != 0) {
				item.put("description", app.encryptWithPassphrase(app.decrypt(stored.getString("description"))));
			}
			if (!stored.isNull("type") && stored.getString("type").length() != 0) {
				// type is copied in plain text; every other field is re-encrypted.
				item.put("type", stored.getString("type"));
			}

			// Each request carries a one-element array holding just this entry.
			items.put(item);

			ApiClient.getInstance().createItems(items, new ApiClient.ResultCallback<JSONObject>() {
                @Override
				public void onResult(JSONObject result) {
					try {

						final int statusCode = result.getInt("statusCode");
						if (statusCode == 200) {
							// With total 3, index 2 gives 3 >= 3, so the last success opens
							// cloud_success2 instead of another upload.
							if (index + 1 >= total) {
								final Intent intent = new Intent(cloud_sync.this, cloud_success2.class);
								startActivity(intent);
							} else {
								sendPassword(index + 1);
							}
						} else {
							// The chain stops here with no retry, leaving later entries unsent.
							statusLabel.setText(getString(R.string.error_sending));
							gifView.setVisibility(View.INVISIBLE);
						}

					} catch (Exception e) {
						statusLabel.setText(getString(R.string.error_sending));
						gifView.setVisibility(View.INVISIBLE);

						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			// An exception while building an entry, such as a missing name or password, is only
			// logged, and no further entries are sent.
			e.printStackTrace();
		}
	}

}
