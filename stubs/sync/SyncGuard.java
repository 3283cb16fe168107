// Stand-in for the Firebase datatransport synchronization guard, as the dead library leftovers in
// app.callbacks.ActionHolder/TaskHolder name it. Only the nested section type is used.
package sync;

public interface SyncGuard {
    interface Section {
        Object run();
    }
}
