/*
 * Handles the OkHttp replies for the attendance screen. Mode 0 is the school-settings request. Any
 * other mode logs the raw body and passes it to ErrorPostRunnable. OkHttp calls these methods on a
 * background thread, so every screen change is posted with runOnUiThread. Mode 0 stores the zone
 * centre and radius on the activity before posting SchoolZoneTask, which then reads them.
 */
package app.listener

import android.util.Log
import android.widget.Toast
import com.bravitor.app.AttendanceActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import runnables.ErrorPostRunnable
import app.attendance.CaptureException
import java.io.IOException

class ResponseCallback(val activity: AttendanceActivity, private val mode: Int) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        when (mode) {
            0 -> {
                Log.e("Attendance", "Failed to fetch settings: " + e.message, e)
                activity.runOnUiThread(
                    ErrorPostRunnable(
                        activity,
                        13,
                        e
                    )
                )
            }

            else -> {
                // A network failure in any non-zero mode posts SchoolZoneTask mode 2 rather than
                // an error runnable.
                activity.runOnUiThread(SchoolZoneTask(activity, 2))
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val data: String?
        when (mode) {
            0 -> {
                // string() reads the whole body and closes it, so the body can be read only once.
                // The HTTP status is not checked, so a non-JSON error body reaches the parser and
                // ends in the catch.
                data = response.body?.string()
                Log.d("Attendance", "Settings Response: $data")
                // A null body or success=false posts nothing, and the screen is not told the
                // settings loaded. getDouble throws on a missing or non-numeric field, so all three
                // are read before any is assigned, and a parse error is told as a failed load.
                if (data != null) {
                    try {
                        val obj = JSONObject(data)
                        if (obj.getBoolean("success")) {
                            val lat = obj.getDouble("lat")
                            val lng = obj.getDouble("lng")
                            val radius = obj.getDouble("radius")
                            activity.schoolLatitude = lat
                            activity.schoolLongitude = lng
                            activity.allowedRadius = radius
                            Log.d(
                                "Attendance",
                                "Settings parsed: Lat=" + activity.schoolLatitude + ", Lng=" + activity.schoolLongitude + ", Rad=" + activity.allowedRadius
                            )
                            // This is posted only after all three fields are set, so the task sees
                            // the new zone.
                            activity.runOnUiThread(SchoolZoneTask(activity, 1))
                        } else {
                            Log.e(
                                "Attendance",
                                "Settings API returned success=false: " + obj.optString("message")
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("Attendance", "Error parsing settings: " + e.message + "\nData: " + data)
                        activity.runOnUiThread(ErrorPostRunnable(activity, 13, e))
                    }
                }
            }

            else -> {
                data = response.body?.string()
                Log.d("Attendance", "Server Response: $data")
                // The body may be null, and it is passed on as is with no parsing here.
                activity.runOnUiThread(ErrorPostRunnable(data, activity))
            }
        }
    }

    fun onError(exc: CaptureException) {
        // Unlike the other methods, this shows the toast directly, so it must be called on a
        // thread with a Looper.
        Log.e("Attendance", "Capture failed: " + exc.message, exc)
        Toast.makeText(activity.baseContext, "Capture failed", Toast.LENGTH_SHORT).show()
    }
}
