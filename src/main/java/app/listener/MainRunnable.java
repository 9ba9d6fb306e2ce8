package app.listener;

import com.bravitor.app.MainActivity;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

/**
 * Action 0 is posted to the UI thread when an update check fails.
 */
public final class MainRunnable implements Runnable {
    public final int action;

    public MainRunnable(int action) {
        this.action = action;
    }

    public final void run() {
        switch (action) {
            case 0:
                int flags = MainActivity.NO_FLAGS;
                return;
            case 1:
                int receiverValue = AlarmManagerSchedulerBroadcastReceiver.a;
                return;
            default:
                return;
        }
    }
}
