// Stand-in for a Firebase executor-bound listener used by the dead leftovers in
// app.callbacks.TaskHolder.
package listeners;

import java.util.concurrent.ExecutorService;

import session.SessionCoordinator;

public class ExecutorListener {
    public ExecutorListener(ExecutorService executor, SessionCoordinator.Listener listener) {
    }
}
