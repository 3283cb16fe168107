// Stand-in for the Firebase sessions coordinator used by the dead leftovers in
// app.callbacks.TaskHolder. Only the nested listener type is used.
package session;

public class SessionCoordinator {
    public interface Listener {
    }
}
