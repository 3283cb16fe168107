/*
 * Shows an intermediate screen in the cloud flow: next() opens the e-mail step, cloud_email, and
 * back (the hardware key or the action-bar home button) finishes this screen and opens cloud.
 */
package br.com.mirovan.isenhas.cloud;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import br.com.mirovan.isenhas.R;
import androidx.appcompat.app.AppCompatActivity;

public class cloud_success extends AppCompatActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_success);

		getSupportActionBar().setElevation(0.0F);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));

	}

	public void next(View view) {
		final Intent intent = new Intent(this, cloud_email.class);
		startActivity(intent);
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		final Intent intent = new Intent(this, cloud.class);
		startActivity(intent);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Only the action-bar home item is handled, by routing it through onBackPressed; any other
		// item returns false so default handling can apply.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return false;
	}
}
