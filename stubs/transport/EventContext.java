// Stand-in for the Firebase datatransport context used by the dead leftovers in app.callbacks.
package transport;

public class EventContext {
}
