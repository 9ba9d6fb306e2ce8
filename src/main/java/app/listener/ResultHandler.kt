/*
 * Acts as a plain one-argument function, so it can be passed where a lambda is expected. kind is
 * fixed by the constructor that built it. Kind 0 records on the attendance screen whether the
 * detection list is non-empty. Kind 1 either starts the pending intent carried by the result or
 * moves from the splash screen to the chairman screen.
 */
package app.listener

import D2.a_2
import D2.e_2
import D2.l_2
import android.content.Intent
import com.bravitor.app.AttendanceActivity
import com.bravitor.app.ChairmanActivity
import com.bravitor.app.SplashActivity
import android.app.Activity

internal class ResultHandler : (Any?) -> Unit {

    private val kind: Int
    private val target: Activity

    constructor(activity: AttendanceActivity) : super() {
        this.kind = 0
        this.target = activity
    }

    constructor(dialogHelper: e_2, activity: SplashActivity) : super() {
        this.kind = 1
        this.target = activity
    }

    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val list = result as List<*>
                val activity = target as AttendanceActivity
                activity.hasDetections = !list.isEmpty()
                activity.runOnUiThread(SchoolZoneTask(activity, 0))
            }
            else -> {
                val result = result as a_2
                val code = result.a

                val activity = target as SplashActivity
                if (code == 2) {
                    l_2.a()
                    val pendingIntent = result.b
                    if (pendingIntent != null) {
                        l_2.a()
                        // The flag on the result stops the same pending intent from being launched
                        // twice. A second call just returns.
                        if (result.c) return
                        result.c = true
                        activity.startIntentSenderForResult(pendingIntent.intentSender, 999, null, 0, 0, 0, null)
                        return
                    }
                }

                // This is reached for any code other than 2, or for code 2 with no pending intent.
                // Finishing the splash activity keeps back navigation from returning to it.
                activity.startActivity(Intent(activity, ChairmanActivity::class.java))
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                activity.finish()
            }
        }
    }
}
