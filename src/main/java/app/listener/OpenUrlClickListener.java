/*
 * Dialog button handler that opens url with a VIEW intent and then closes the main activity when
 * finishAfter is true.
 */
package app.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bravitor.app.MainActivity;

public final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    public final String url;
    public final boolean finishAfter;
    public final MainActivity activity;

    public OpenUrlClickListener(MainActivity activity, String url, boolean finishAfter) {
        this.url = url;
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Uri.parse does not validate the string, so a malformed url only shows up when an
        // activity tries to handle it.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // If no app can handle the intent, startActivity throws and finish is not reached.
        activity.startActivity(intent);
        if (finishAfter) {
            activity.finish();
        }
    }
}
