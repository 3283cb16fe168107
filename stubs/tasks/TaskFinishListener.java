// Stand-in for the Firebase messaging task-finish callback used by the dead leftovers in
// app.callbacks.TaskHolder.
package tasks;

import com.google.android.gms.tasks.Task;

public interface TaskFinishListener {
    void onFinish(Task task);
}
