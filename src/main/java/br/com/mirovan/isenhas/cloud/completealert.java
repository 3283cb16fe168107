/*
 * Screen that offers the cloud e-mail step: next() opens cloud_email and back opens list. Like
 * cloud_success2, it tracks pauses: every onResume after the first pause starts login instead of
 * staying here.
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
import br.com.mirovan.isenhas.list;
import br.com.mirovan.isenhas.login;
import androidx.appcompat.app.AppCompatActivity;

public class completealert extends AppCompatActivity {

	/**
	 * Stays true once set; the first onResume after onCreate sees false, so only returns after a
	 * pause redirect.
	 */
	public boolean paused = false;

	public void next(View view) {
		final Intent intent = new Intent(this, cloud_email.class);
		startActivity(intent);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completealert);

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

		if (paused){
			final Intent intent = new Intent(this, login.class);
			startActivity(intent);
		}

	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this screen first, and list is then started in its place.
		final Intent intent = new Intent(this, list.class);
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
