/*
 * Dialog button handler that runs the main activity's superclass back-press behavior through a
 * static helper, whichever button was pressed.
 */
package app.listener;

import android.content.DialogInterface;

import com.bravitor.app.MainActivity;

public final class MainClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.callSuperOnBackPressed(activity);
    }
}
