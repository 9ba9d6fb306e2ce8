package tasks

import com.bravitor.app.ChairmanActivity

/** ChairmanActivity's delayed move on to the portal. */
class DelayedTask(private val activity: ChairmanActivity) : Runnable {
    override fun run() = activity.handleStop()
}
