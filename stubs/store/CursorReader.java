// Stand-in for a Firebase datatransport cursor reader used by the dead leftovers in
// app.callbacks.TaskHolder.
package store;

public class CursorReader {
    public CursorReader(int kind) {
    }
}
