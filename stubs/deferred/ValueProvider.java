// Stand-in for the Firebase component provider used by the dead leftovers in app.callbacks.
package deferred;

public interface ValueProvider {
    Object get();
}
