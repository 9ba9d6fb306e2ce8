package async

import android.os.Handler
import app.listener.SchoolZoneTask
import com.bravitor.app.AttendanceActivity

/** Re-checks the school zone every second on [handler] until the screen is finishing or gone. */
class HandlerTask(
    private val activity: AttendanceActivity,
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val handler: Handler
) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        SchoolZoneTask(activity, 0).run()
        handler.postDelayed(this, 1000)
    }
}
