/*
 * Closes the main activity when the dialog this listener is attached to is cancelled.
 */
package app.listener;

import android.content.DialogInterface;

import com.bravitor.app.MainActivity;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public FinishOnCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
