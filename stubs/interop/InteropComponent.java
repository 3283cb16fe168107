// Stand-in for a Firebase interop component used by the dead leftovers in
// app.callbacks.ActionHolder.
package interop;

public interface InteropComponent {
    void activate();
}
