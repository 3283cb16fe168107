/*
 * Handles the outcome of an "auth" key fetch for premium_add. Success stores the derived secret on
 * the shared app object and continues with fetchKey(). Failure starts a new fetch with a fresh
 * instance of this listener. The activity's authRetries counter carries the attempt count across
 * those instances.
 */
package app.premium.callbacks;

import android.view.View;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.premium.premium_add;
import keys.KeyFetcher;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class AddAuthListener implements OnCompleteListener<KeyResult> {
  public final premium_add activity;
  public AddAuthListener(premium_add activity) { this.activity = activity; }
  @Override
  public final void onComplete(Task<KeyResult> task) {
    if (task.isSuccessful()) {
      activity.app.secret = KeyFetcher.secret(task.getResult(), activity.app);
      // Reset so that a later auth failure on this activity starts again with the full retry
      // allowance.
      activity.authRetries = 0;
      activity.fetchKey();
    } else {
      // gives up once five retries have failed
      if (activity.authRetries > 4) {
        application.showError(activity, activity.getString(R.string.error_auth));
        // The spinner goes and the form comes back, as on the request's own errors.
        activity.spinner.setVisibility(View.INVISIBLE);
        activity.spinnerLabel.setVisibility(View.INVISIBLE);
        activity.formLayout.setVisibility(View.VISIBLE);
      } else {
        activity.authRetries++;
        KeyFetcher.fetch("auth").addOnCompleteListener(new AddAuthListener(activity));
      }
    }
  }
}
