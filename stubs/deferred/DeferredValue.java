// Stand-in for the Firebase deferred component value, as the dead library leftovers in
// app.callbacks.ActionHolder/TaskHolder name it. Only the nested handler type is used.
package deferred;

public interface DeferredValue {
    interface Handler {
        void dispatch(ValueProvider provider);
    }
}
