package startup

import app.listener.ResultHandler
import app.listener.SchoolZoneTask
import com.bravitor.app.AttendanceActivity
import com.google.common.util.concurrent.ListenableFuture
import provider.CameraProviderStore

/**
 * Runs once the camera provider is ready: binds the front camera's capture and a face analysis
 * (results to [ResultHandler]) to the screen, keeps the capture in imageCapture and marks the
 * screen initialised before re-checking the school zone.
 */
class CameraBindTask(
    private val providerFuture: ListenableFuture<CameraProviderStore>,
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val activity: AttendanceActivity
) : Runnable {
    override fun run() {
        val provider = providerFuture.get()
        activity.imageCapture = provider.bindToLifecycle(activity, activity.cameraExecutor, ResultHandler(activity))
        activity.initialized = true
        SchoolZoneTask(activity, 0).run()
    }
}
