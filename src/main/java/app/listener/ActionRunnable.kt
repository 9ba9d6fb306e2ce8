/*
 * Runs one activity action chosen by an integer mode, so a single Runnable can be posted to a
 * Handler or passed as a callback. The modes open the app details settings, read the last
 * location, fetch the Firebase messaging token, start a camera capture, or hand a shared image URI
 * to the page. Any other mode opens the image picker. Results come back through other listeners:
 * ActivityCallback for the token, and the activity's launchers for the camera and the picker.
 */
package app.listener

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.bravitor.app.MainActivity
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject

internal class ActionRunnable(private val activity: MainActivity, private val mode: Int) : Runnable {
    /**
     * Set only by the three-argument constructor. For any other construction it stays null.
     */
    private var uri: Uri? = null

    /** Mode 15 hands an image shared into the app to the page. */
    constructor(activity: MainActivity, mode: Int, uri: Uri?) : this(activity, mode) {
        this.uri = uri
    }

    override fun run() {
        when (mode) {
            0 -> {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", activity.packageName, null)
                }
                activity.startActivity(intent)
                activity.finish()
            }

            1 -> {
                // Without fine location permission nothing is read, and requestAppPermissions is
                // called instead. The last location may be null, and it is handed to
                // MainResultHandler mode 1 on the main thread.
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) activity.fusedLocationClient.lastLocation.addOnSuccessListener(
                    TaskExecutors.MAIN_THREAD,
                    OnSuccessListener(MainResultHandler(activity, 1)::invoke)
                )
                else activity.requestAppPermissions()
            }

            2 -> {
                // The token arrives in ActivityCallback.onComplete. Mode 10 takes its default
                // branch there, which posts ScriptRunnable mode 2 only when the task succeeds.
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(ActivityCallback(activity, 10))
            }

            3 -> {
                // With camera permission the capture starts at once. Otherwise the permission is
                // requested, and its callback starts the capture once granted.
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val photoFile = activity.createImageFile()
                    // If createImageFile returns null, no capture is launched and the user is
                    // shown nothing.
                    if (photoFile != null) {
                        val photoURI = FileProvider.getUriForFile(
                            activity,
                            "com.bravitor.app.fileprovider",
                            photoFile
                        )
                        activity.takePictureLauncher.launch(photoURI)
                    }
                } else {
                    activity.capturePermissionLauncher.launch(
                        Manifest.permission.CAMERA
                    )
                }
            }

            // Because toString is called on the nullable value, a null uri is sent as the text
            // "null".
            15 -> activity.dispatchToWebView("onImageShared", JSONObject().put("uri", uri.toString()))

            else -> activity.pickImageLauncher.launch("image/*")
        }
    }
}
