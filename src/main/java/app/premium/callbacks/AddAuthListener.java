package app.premium.callbacks;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.premium.premium_add;

/**
 * Each failure registers a fresh listener under "auth", and the count stays on the activity.
 */
public final class AddAuthListener implements x3.d_2<i7.a_2> {
  public final premium_add premium;
  public AddAuthListener(premium_add premium) { this.premium = premium; }
  @Override
  public final void j(x3.i_2<i7.a_2> task) {
    if (task.n()) {
      premium.app.secret = androidx.activity.result.a_2.e(task.j(), premium.app);
      // Reset so a later run of failures again gets five retries.
      premium.authRetries = 0;
      premium.authenticate();
    } else {
      // gives up once five retries have failed
      if (premium.authRetries > 4) {
        application.showError(premium, premium.getString(R.string.error_auth));
      } else {
        // The count is shared by all chained listeners: values 0 to 4 retry, and at 5 the error
        // shows.
        premium.authRetries++;
        androidx.activity.result.d_2.k("auth").b(new AddAuthListener(premium));
      }
    }
  }
}
