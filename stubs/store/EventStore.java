// Stand-in for the Firebase datatransport event store used by the dead leftovers in
// app.callbacks.ActionHolder/TaskHolder. Nothing in the app builds one; every member is empty.
package store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import metrics.DropLog;
import transport.EventContext;

public class EventStore {
    public interface DbFunction {
        Object apply(Object value);
    }

    public static Long findContextId(SQLiteDatabase database, EventContext context) {
        return null;
    }

    public static Object withCursor(Cursor cursor, CursorReader reader) {
        return null;
    }

    public SQLiteDatabase getDatabase() {
        return null;
    }

    public Object loadEvents(EventContext context) {
        return null;
    }

    public void recordDropped(int count, DropLog.Reason reason, String name) {
    }
}
