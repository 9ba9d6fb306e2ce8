/*
 * Routes results to the main activity from activity result launchers, location-settings failures
 * and Firebase token tasks, with an integer mode picking the branch. Each onActivityResult branch
 * casts the result to the type its launcher produces. A mode must therefore be paired only with a
 * launcher of that result type, or the cast throws ClassCastException. onFailure does not depend
 * on the mode. onComplete stores or forwards the messaging token to the WebView.
 */
package app.listener

import android.app.Activity
import android.content.IntentSender
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.CookieManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.IntentSenderRequest
import androidx.core.content.FileProvider
import com.bravitor.app.MainActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import org.json.JSONObject

internal class ActivityCallback : ActivityResultCallback<Any?>, OnFailureListener, OnCompleteListener<String> {
    private val activity: MainActivity
    private val mode: Int

    constructor(activity: MainActivity, mode: Int) {
        this.activity = activity
        this.mode = mode
    }

    override fun onActivityResult(result: Any?) {
        when (mode) {
            0 -> {
                result as ActivityResult
                if (activity.filePathCallback != null) {
                    // URIs come from the clip data when several items were picked, otherwise from
                    // the intent's data, otherwise from the URI prepared for a camera shot. For
                    // example, three picked files give an array of three URIs. A cancelled result,
                    // or one with none of these sources, passes null.
                    val results = if (result.resultCode == Activity.RESULT_OK) {
                        val intent = result.data
                        val clipData = intent?.clipData
                        val dataUri = intent?.data
                        if (clipData != null) {
                            Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
                        } else if (dataUri != null) {
                            arrayOf(dataUri)
                        } else {
                            activity.cameraImageUri?.let { arrayOf(it) }
                        }
                    } else null
                    activity.filePathCallback?.onReceiveValue(results)
                    // Clearing the field after the reply means each callback is answered once. A
                    // later result that arrives with no pending callback is ignored.
                    activity.filePathCallback = null
                }
            }

            1 -> {
                result as ActivityResult
                activity.webView.reload()
                Log.d("Attendance", "WebView reloaded after AttendanceActivity finished")
            }

            2 -> {
                result as Map<String, Any?>
                // Only missing permissions are requested, so a missing key was granted before. Both
                // camera and fine location must be granted to continue.
                val cameraGranted = result["android.permission.CAMERA"] != false
                val locationGranted = result["android.permission.ACCESS_FINE_LOCATION"] != false
                // Example: a map holding only CAMERA=true counts location as granted, so the flow
                // continues.
                if (cameraGranted && locationGranted) {
                    activity.checkLocationSettings()
                    activity.startLocationUpdates()
                } else {
                    activity.showToast("Permissions Required: CampusApp requires Camera to function. Please grant it in settings.")
                    // After 3000 ms, ActionRunnable mode 0 opens the app's details settings and
                    // finishes the activity.
                    Handler(Looper.getMainLooper()).postDelayed(ActionRunnable(activity, 0), 3000)
                }
            }

            3 -> {
                result as ActivityResult
                // On refusal, checkLocationSettings is called again after the toast.
                if (result.resultCode == Activity.RESULT_OK) activity.startLocationUpdates()
                else {
                    activity.showToast("GPS is required for attendance")
                    activity.checkLocationSettings()
                }
            }

            6 -> {
                result as Boolean
                if (!result) activity.showToast("Camera permission denied")
            }

            7 -> {
                result as Boolean
                if (result) {
                    // This is the same capture path as ActionRunnable mode 3. It runs once the
                    // permission requested there is granted, and a null image file launches
                    // nothing.
                    val photoFile = activity.createImageFile()
                    if (photoFile != null) {
                        val photoURI = FileProvider.getUriForFile(
                            activity,
                            "com.bravitor.app.fileprovider",
                            photoFile
                        )
                        activity.takePictureLauncher.launch(photoURI)
                    }
                } else {
                    activity.showToast("Camera permission denied")
                }
            }

            8 -> {
                // A failed or cancelled capture sends nothing. A successful capture also sends
                // nothing when currentPhotoPath is null.
                if (result as Boolean) {
                    activity.currentPhotoPath?.let { path ->
                        val json = JSONObject().apply {
                            put("path", path)
                            put("status", "success")
                        }
                        activity.dispatchToWebView("onImageCaptured", json)
                    }
                }
            }

            else -> {
                // The default branch takes the picker's Uri. A null result, as on cancel, sends
                // nothing.
                result as Uri?
                if (result != null) {
                    val json = JSONObject().apply {
                        put("uri", result.toString())
                        put("status", "success")
                    }
                    activity.dispatchToWebView("onImageSelected", json)
                }
            }
        }
    }

    override fun onFailure(e: Exception) {
        // Any other exception type is ignored, and so is a resolution that cannot be sent.
        if (e is ResolvableApiException) {
            try {
                val pendingIntent = e.resolution
                val intentSenderRequest =
                    IntentSenderRequest.Builder(pendingIntent.intentSender).build()
                activity.locationSettingsLauncher.launch(intentSenderRequest)
            } catch (sendEx: IntentSender.SendIntentException) {
                // the resolution could not be started; nothing else to do
            }
        }
    }

    override fun onComplete(task: Task<String>) {
        when (mode) {
            5 -> {
                // On failure only a warning is logged, and neither the cookie nor the page is
                // touched.
                if (!task.isSuccessful) {
                    Log.w("FCM", "Fetching FCM registration token failed", task.exception)
                    return
                }
                val token = task.result
                Log.d("FCM_TOKEN_ACTUAL", "FCM registration token received")
                val cookieManager = CookieManager.getInstance()
                val url = "https://portal.example"
                val domain = Uri.parse(url).host
                val cookieString =
                    ("fcm_token=" + token + "; Domain=" + (domain ?: "") + "; Path=/; Max-Age=" + 31536000 + "; SameSite=Lax; Secure")
                cookieManager.setCookie(url, cookieString)
                // flush writes the cookies to persistent storage now, so the token is kept even if
                // the process ends soon after.
                cookieManager.flush()
                // Posting to the WebView runs the script on the UI thread. Mode 0 calls
                // onFcmTokenReceived only if the page defines it.
                activity.webView.post(ScriptRunnable(activity, token, 0))
            }

            else -> {
                // Any other mode, such as 10 from ActionRunnable, forwards only a successful token
                // through ScriptRunnable mode 2. A failed task is dropped without a log.
                if (task.isSuccessful) {
                    val token = task.result
                    activity.webView.post(ScriptRunnable(activity, token, 2))
                }
            }
        }
    }
}
