// Stand-in for a Firebase event source used by the dead leftovers in app.callbacks.TaskHolder.
package subscribe;

import listeners.ExecutorListener;

public interface EventSource {
    void subscribe(ExecutorListener listener);
}
