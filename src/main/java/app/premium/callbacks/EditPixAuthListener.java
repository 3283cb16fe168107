package app.premium.callbacks;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.premium.premium_editpix;

/**
 * On failure, a new listener is registered under "auth". Success calls retryAuth() on
 * premium_editpix.
 */
public final class EditPixAuthListener implements x3.d_2<i7.a_2> {
  public final premium_editpix premium;
  public EditPixAuthListener(premium_editpix premium) { this.premium = premium; }
  @Override
  public final void j(x3.i_2<i7.a_2> task) {
    if (task.n()) {
      premium.app.secret = androidx.activity.result.a_2.e(task.j(), premium.app);
      // Reset so a later run of failures again gets five retries.
      premium.authRetries = 0;
      premium.retryAuth();
    } else {
      // gives up once five retries have failed
      if (premium.authRetries > 4) {
        application.showError(premium, premium.getString(R.string.error_auth));
      } else {
        premium.authRetries++;
        androidx.activity.result.d_2.k("auth").b(new EditPixAuthListener(premium));
      }
    }
  }
}
