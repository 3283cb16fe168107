package app.premium.callbacks;

import android.view.View;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.premium.premium_resultnote;
import keys.KeyFetcher;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Same retry scheme as the other auth listeners. Success leads to fetchKey() on
 * premium_resultnote.
 */
public final class ResultNoteAuthListener implements OnCompleteListener<KeyResult> {
  public final premium_resultnote activity;
  public ResultNoteAuthListener(premium_resultnote activity) { this.activity = activity; }
  @Override
  public final void onComplete(Task<KeyResult> task) {
    if (task.isSuccessful()) {
      activity.app.secret = KeyFetcher.secret(task.getResult(), activity.app);
      // Reset so a later run of failures again gets five retries.
      activity.authRetries = 0;
      activity.fetchKey();
    } else {
      // gives up once five retries have failed
      if (activity.authRetries > 4) {
        application.showError(activity, activity.getString(R.string.error_auth));
        // The spinner goes and the form comes back, as on the request's own errors.
        activity.spinner.setVisibility(View.INVISIBLE);
        activity.spinnerLabel.setVisibility(View.INVISIBLE);
        activity.contentLayout.setVisibility(View.VISIBLE);
      } else {
        activity.authRetries++;
        KeyFetcher.fetch("auth").addOnCompleteListener(new ResultNoteAuthListener(activity));
      }
    }
  }
}
