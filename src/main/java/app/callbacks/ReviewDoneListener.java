package app.callbacks;

import android.app.Activity;
import android.content.Intent;

import br.com.mirovan.isenhas.list;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs when the in-app review flow ends, whatever its outcome, and opens list, as the holders do
 * when the flow could not start.
 */
public final class ReviewDoneListener implements OnCompleteListener<Void> {
    public final int kind;
    public final Activity activity;

    public ReviewDoneListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        activity.startActivity(new Intent(activity, list.class));
    }
}
