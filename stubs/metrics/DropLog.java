// Stand-in for the Firebase datatransport drop log used by the dead leftovers in
// app.callbacks.TaskHolder (the constant keeps the spelling the code uses).
package metrics;

public class DropLog {
    public enum Reason {
        INVALID_PAYLOD
    }
}
