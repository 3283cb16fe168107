/*
 * Holds a target, a payload and an integer kind, and acts as whichever callback it is handed to,
 * casting both slots to the types that callback needs. apply checks whether any event exists for a
 * context, and dispatch either fans a value out to two handlers or subscribes a source with an
 * executor. run records dropped-payload counts, onComplete starts an in-app review, and onFinish
 * completes a work intent.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import br.com.mirovan.isenhas.list;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import deferred.DeferredValue;
import deferred.ValueProvider;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import listeners.ExecutorListener;

import messaging.IntentWorkService;

import metrics.DropLog;

import session.SessionCoordinator;

import store.CursorReader;
import store.EventStore;

import subscribe.EventSource;

import sync.SyncGuard;

import tasks.TaskFinishListener;

import transport.EventContext;

import upload.EventUploader;

public final class TaskHolder implements OnCompleteListener, SyncGuard.Section, EventStore.DbFunction, DeferredValue.Handler, TaskFinishListener {
    /**
     * Read only by dispatch: 3 means both slots are handlers, and any other value means an
     * executor and a session listener.
     */
    public final int kind;
    public final Object target;

    public final Object payload;

    public TaskHolder(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.payload = argument;
    }

    @Override
    public final Object apply(Object value) {
        final EventStore repository = (EventStore) target;

        final EventContext entity = (EventContext) payload;

        final SQLiteDatabase database = (SQLiteDatabase) value;

        final Long contextId = EventStore.findContextId(database, entity);

        // No stored row for the context means it cannot have events, so the event query is
        // skipped.
        if (contextId == null)
            return Boolean.FALSE;

        // LIMIT 1 stops at the first match, since only existence is needed, not a count.
        final String query = "SELECT 1 FROM events WHERE context_id = ? LIMIT 1";

        final String[] selectionArgs = {contextId.toString()};

        return (Boolean) EventStore.withCursor(repository.getDatabase().rawQuery(query, selectionArgs), new CursorReader(2));
    }

    @Override
    public final void dispatch(ValueProvider provider) {
        switch (kind) {
            case 3:
                var first = (DeferredValue.Handler) target;
                var second = (DeferredValue.Handler) payload;

                first.dispatch(provider);
                // The target handler always runs before the payload handler, and both receive the
                // same provider.
                second.dispatch(provider);

                break;
            default:
                var service = (ExecutorService) target;
                var listener = (SessionCoordinator.Listener) payload;

                var source = (EventSource) provider.get();

                // The listener is not subscribed directly but wrapped together with the executor
                // service.
                source.subscribe(new ExecutorListener(service, listener));

                break;
        }
    }

    @Override
    public final Object run() {
        var service = (EventUploader) this.target;

        var map = (Map<String, Integer>) this.payload;

        // Each key is recorded with its own dropped count under the INVALID_PAYLOD reason; an
        // empty map records nothing.
        for (var entry : map.entrySet())
            service.metricsStore.recordDropped(entry.getValue(), DropLog.Reason.INVALID_PAYLOD, entry.getKey());

        return null;
    }

    @Override
    public final void onComplete(Task task) {
        var self = (Activity) this.target;
        var manager = (ReviewManager) this.payload;

        // Same flow as in ActionHolder but with mode 1 for ReviewDoneListener; a failed request
        // opens the list screen instead.
        if (task.isSuccessful()) {
            manager.launchReviewFlow(self, (ReviewInfo) task.getResult()).addOnCompleteListener(new ReviewDoneListener(1, self));

            return;
        }

        self.startActivity(new Intent(self, list.class));
    }

    @Override
    public final void onFinish(Task task) {
        var holder = (IntentWorkService) this.target;

        var result = (Intent) this.payload;

        holder.finishTask(result);
    }
}
