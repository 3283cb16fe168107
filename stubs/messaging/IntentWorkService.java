// Stand-in for the Firebase messaging intent service used by the dead leftovers in
// app.callbacks.TaskHolder.
package messaging;

import android.content.Intent;

public class IntentWorkService {
    public void finishTask(Intent intent) {
    }
}
