package runnables

import android.app.Activity
import android.widget.Toast
import com.bravitor.app.AttendanceActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * On the UI thread: tells that the school settings could not load, or shows the server's reply
 * to an upload. The reply is JSON `{"success": …, "message": …}`; its message is shown, and a
 * success ends the screen with RESULT_OK so the portal reloads. A reply that is not JSON is shown
 * as it came.
 */
class ErrorPostRunnable private constructor(
    private val activity: AttendanceActivity,
    private val reply: String?,
    private val error: Exception?
) : Runnable {
    constructor(activity: AttendanceActivity, @Suppress("UNUSED_PARAMETER") kind: Int, e: Exception) : this(activity, null, e)
    constructor(reply: String?, activity: AttendanceActivity) : this(activity, reply, null)

    override fun run() {
        if (error != null) {
            Toast.makeText(activity, "Failed to load school settings", Toast.LENGTH_LONG).show()
            return
        }
        val json = try { JSONObject(reply ?: "") } catch (e: JSONException) { null }
        Toast.makeText(activity, json?.optString("message") ?: reply, Toast.LENGTH_LONG).show()
        if (json != null && json.optBoolean("success")) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
