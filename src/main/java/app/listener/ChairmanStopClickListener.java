/*
 * On click, cancels the delayed task pending on the given handler, then asks the chairman activity
 * to stop.
 */
package app.listener;

import android.os.Handler;
import android.view.View;

import com.bravitor.app.ChairmanActivity;

import tasks.DelayedTask;

public final class ChairmanStopClickListener implements View.OnClickListener {
    public final Handler handler;
    public final DelayedTask pendingRunnable;
    public final ChairmanActivity activity;

    public ChairmanStopClickListener(Handler handler, DelayedTask pendingRunnable, ChairmanActivity activity) {
        this.handler = handler;
        this.pendingRunnable = pendingRunnable;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Removing the task first keeps it from running after handleStop.
        handler.removeCallbacks(pendingRunnable);
        activity.handleStop();
    }
}
