package callbacks;

import android.content.Intent;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.cloud.cloud_success2;
import br.com.mirovan.isenhas.cloud.cloud_sync;
import database.DatabaseHelper;
import keys.KeyFetcher;
import keys.KeyResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * cloud_sync's key steps: "auth" gives the secret, then "k" sets the passphrase that encryptWithPassphrase
 * needs. Then the local Passwords rows become cloud_sync's list and the upload starts at the first.
 * Each failure retries its step; the count is shared by both steps and reset between them, and
 * once five retries have failed the error shows.
 */
public final class AuthSessionCallback implements OnCompleteListener<KeyResult> {
  public final cloud_sync sync;
  public int authRetries = 0;
  public AuthSessionCallback(cloud_sync sync) { this.sync = sync; }
  @Override
  public final void onComplete(Task<KeyResult> task) {
    if (task.isSuccessful()) {
      sync.app.secret = KeyFetcher.secret(task.getResult(), sync.app);
      authRetries = 0;
      unlock();
    } else {
      // gives up once five retries have failed
      if (authRetries > 4) {
        application.showError(sync, sync.getString(R.string.error_auth));
      } else {
        authRetries++;
        KeyFetcher.fetch("auth").addOnCompleteListener(this);
      }
    }
  }

  public final void unlock() {
    KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
      @Override
      public void onComplete(Task<KeyResult> task) {
        if (!task.isSuccessful()) {
          if (authRetries > 4) {
            application.showError(sync, sync.getString(R.string.error_auth));
            return;
          }
          authRetries++;
          unlock();
          return;
        }
        KeyFetcher.unlock(task.getResult(), sync.app);
        DatabaseHelper dbHelper = new DatabaseHelper(sync);
        sync.passwords = application.cursorToJson(dbHelper.getPasswords());
        dbHelper.close();
        sync.total = sync.passwords.length();
        // sendPassword needs at least one item; an empty vault has nothing to send.
        if (sync.total == 0) {
          Intent intent = new Intent(sync, cloud_success2.class);
          sync.startActivity(intent);
        } else {
          sync.sendPassword(0);
        }
      }
    });
  }
}
