/*
 * Bundles several unrelated callbacks into one object with two untyped slots, target and argument,
 * which each callback casts to the types it expects. A holder therefore works only for the
 * callback it was built for. run loads stored events for a context, and onComplete chains an
 * in-app review or falls back to the list screen. dispatch activates an interop component,
 * onFailure settles a task source, and then drops a finished request from the tracker's pending
 * map.
 */
package app.callbacks;

import android.content.Intent;

import br.com.mirovan.isenhas.add;
import br.com.mirovan.isenhas.list;

import com.google.android.play.core.review.ReviewInfo;

import deferred.DeferredValue;
import deferred.ValueProvider;

import interop.InteropComponent;

import messaging.RequestTracker;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import report.ReportResult;

import com.google.android.play.core.review.ReviewManager;

import schedule.ScheduleCallback;

import sync.SyncGuard;

import transport.EventContext;

import upload.EventUploader;

public final class ActionHolder implements OnCompleteListener, SyncGuard.Section, ScheduleCallback, DeferredValue.Handler, Continuation {
    public final Object target;
    public final Object argument;

    public ActionHolder(Object target, Object argument) {
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object run() {
        EventUploader service = (EventUploader) this.target;
        EventContext command = (EventContext) this.argument;

        // The context is passed as the filter to the uploader's own event store, and the loaded
        // result is returned as the section's value.
        return service.eventStore.loadEvents(command);
    }

    @Override
    public final void onComplete(Task task) {
        var self = (add) this.target;
        var manager = (ReviewManager) this.argument;

        // A failed review request skips the review and opens the list screen straight away; on
        // success, ReviewDoneListener with mode 0 handles what follows the flow.
        if (task.isSuccessful()) {
            manager.launchReviewFlow(self, (ReviewInfo) task.getResult()).addOnCompleteListener(new ReviewDoneListener(0, self));

            return;
        }

        self.startActivity(new Intent(self, list.class));
    }

    @Override
    public final void dispatch(ValueProvider provider) {
        var component = (InteropComponent) provider.get();

        component.activate();
    }

    @Override
    public final void onFailure(Exception e) {
        var callback = (TaskCompletionSource) this.target;
        var status = (ReportResult) this.argument;

        // A null exception counts as success, and the source is resolved with the stored
        // ReportResult.
        if (e != null)
            callback.setException(e);
        else
            callback.setResult(status);

    }

    @Override
    public final Object then(Task task) {
        var self = (RequestTracker) this.target;
        var uid = (String) this.argument;

        // Locking on the tracker guards pendingRequests against concurrent changes. The task is
        // returned unchanged, so the next continuation sees the original outcome.
        synchronized (self) {
            var tasksMap = self.pendingRequests;

            tasksMap.remove(uid);

            return task;
        }
    }
}
