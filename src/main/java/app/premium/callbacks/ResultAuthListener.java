package app.premium.callbacks;

import android.view.View;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.premium.premium_result;
import keys.KeyFetcher;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * On failure, a new listener is registered under "auth". Success leads to fetchKey() on
 * premium_result.
 */
public final class ResultAuthListener implements OnCompleteListener<KeyResult> {
  public final premium_result premium;
  public ResultAuthListener(premium_result premium) { this.premium = premium; }
  @Override
  public final void onComplete(Task<KeyResult> task) {
    if (task.isSuccessful()) {
      premium.app.secret = KeyFetcher.secret(task.getResult(), premium.app);
      // Reset so a later run of failures again gets five retries.
      premium.authRetries = 0;
      premium.fetchKey();
    } else {
      // gives up once five retries have failed
      if (premium.authRetries > 4) {
        application.showError(premium, premium.getString(R.string.error_auth));
        // The spinner goes and the form comes back, as on the request's own errors.
        premium.spinner.setVisibility(View.INVISIBLE);
        premium.spinnerLabel.setVisibility(View.INVISIBLE);
        premium.contentLayout.setVisibility(View.VISIBLE);
      } else {
        premium.authRetries++;
        KeyFetcher.fetch("auth").addOnCompleteListener(new ResultAuthListener(premium));
      }
    }
  }
}
