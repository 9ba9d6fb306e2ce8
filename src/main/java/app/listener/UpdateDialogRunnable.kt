/*
 * Shows the update dialog when run. A forced update has no Later button and cannot be dismissed
 * with back.
 */
package app.listener

import android.app.AlertDialog
import com.bravitor.app.MainActivity

/**
 * updateUrl goes only to the click listener. The dialog body text is fixed.
 */
internal class UpdateDialogRunnable(private val activity: MainActivity, private val updateUrl: String, private val isForceUpdate: Boolean) :
    Runnable {
    override fun run() {
        val builder = AlertDialog.Builder(activity)
            .setTitle("Update Available")
            .setMessage("A new version of CampusApp is available. Please update for the best experience.")
            .setPositiveButton("Update Now", OpenUrlClickListener(activity, updateUrl, isForceUpdate))
            .setCancelable(!isForceUpdate)

        if (!isForceUpdate) {
            builder.setNegativeButton("Later", null)
        }

        val dialog = builder.create()
        dialog.show()
        if (isForceUpdate) {
            // These are set on the dialog itself, after create. An outside tap no longer cancels
            // it, and any cancel goes to FinishOnCancelListener.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOnCancelListener(FinishOnCancelListener(activity))
        }
    }
}
