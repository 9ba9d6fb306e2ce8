// Stand-in for CameraX's ImageCapture use case (not served here): takes a picture from the bound camera
// and hands it to the callback through the capture pipeline (the first commit's AttendanceCaptureTask kinds).
package camera

import app.attendance.AttendanceCaptureTask
import app.attendance.CaptureProcessor
import app.attendance.CaptureRequest
import app.listener.ResponseCallback
import capture.CaptureCallbacks
import cameracore.CameraInitializer
import java.util.concurrent.Executor
import util.MainExecutors

class ImageCapturer(camera: CameraInitializer) {
    internal val processor = CaptureProcessor(camera)

    /** The callback gets the image (or the error) on [executor]. */
    fun takePicture(executor: Executor, callback: ResponseCallback) {
        val request = CaptureRequest(CaptureCallbacks(executor, callback))
        MainExecutors.mainThreadExecutor().execute(AttendanceCaptureTask(processor, 0, request))
    }
}
