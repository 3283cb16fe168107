// Stand-in for the Firebase datatransport uploader used by the dead leftovers in
// app.callbacks.ActionHolder/TaskHolder.
package upload;

import store.EventStore;

public class EventUploader {
    public EventStore eventStore;
    public EventStore metricsStore;
}
