// Stand-in for the Firebase datatransport schedule callback used by the dead leftovers in
// app.callbacks.ActionHolder.
package schedule;

public interface ScheduleCallback {
    void onFailure(Exception e);
}
