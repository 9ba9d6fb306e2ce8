// Stand-in for Play In-App Update's shrunk AppUpdateManager (e_2), AppUpdateInfo (a_2) and update
// options (l_2) (not served; no Play Store here): "no update" unless a caller sets [e_2.info].
package D2

import android.app.PendingIntent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** Update info: [a] the availability code (1 none, 2 available), [b] the update flow's intent, [c] set once it was started. */
class a_2(val a: Int, val b: PendingIntent?) {
    var c = false
}

class e_2 {
    /** The update info, delivered as a completed Task. */
    fun a(): Task<a_2> = Tasks.forResult(info)

    companion object {
        @JvmStatic
        var info = a_2(1, null)
    }
}

object l_2 {
    /** The immediate update type. */
    @JvmStatic
    fun a() = 1
}
