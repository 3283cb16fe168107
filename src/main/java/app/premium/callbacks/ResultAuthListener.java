package app.premium.callbacks;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.premium.premium_result;

/**
 * On failure, a new listener is registered under "auth". Success leads to authenticate() on
 * premium_result.
 */
public final class ResultAuthListener implements x3.d_2<i7.a_2> {
  public final premium_result premium;
  public ResultAuthListener(premium_result premium) { this.premium = premium; }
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
        premium.authRetries++;
        androidx.activity.result.d_2.k("auth").b(new ResultAuthListener(premium));
      }
    }
  }
}
