package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.listener.ScriptRunnable
import com.bravitor.app.MainActivity

/** Kind 1: a push message broadcast by the messaging service goes to the page as onFcmMessageReceived. */
class MessageReceiver(private val kind: Int, private val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        activity.webView.post(ScriptRunnable(activity, intent.getStringExtra(EXTRA_DATA) ?: "", 4))
    }

    companion object {
        const val ACTION = "com.bravitor.app.FCM_MESSAGE"
        const val EXTRA_DATA = "data"
    }
}
