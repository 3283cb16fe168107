/*
 * Screen shown after the passwords are uploaded: next() opens premium_list and back returns to
 * cloud_sync. The paused flag makes any return to this screen after it was paused open login
 * instead.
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
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.premium.premium_list;
import androidx.appcompat.app.AppCompatActivity;

public class cloud_success2 extends AppCompatActivity {

	/**
	 * Set in onPause and never cleared, so once the screen has been paused every later onResume
	 * redirects.
	 */
	public boolean paused = false;
	public void next(View view) {
		final Intent intent = new Intent(this, premium_list.class);
		startActivity(intent);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_success2);

		getSupportActionBar().setElevation(0.0F);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));

	}

	@Override
	public final void onPause() {
		super.onPause();

		paused = true;
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The first onResume after onCreate sees false, because onPause has not run yet, so the
		// screen shows normally once.
		if (paused){
			final Intent intent = new Intent(this, login.class);
			startActivity(intent);
		}

	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		final Intent intent = new Intent(this, cloud_sync.class);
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
