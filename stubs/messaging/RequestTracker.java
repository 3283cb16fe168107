// Stand-in for the Firebase messaging request deduplicator used by the dead leftovers in
// app.callbacks.ActionHolder.
package messaging;

import java.util.HashMap;
import java.util.Map;

public class RequestTracker {
    public final Map<String, Object> pendingRequests = new HashMap<>();
}
