// Stand-ins for CameraX's TakePictureManager, TakePictureRequest, ImageCaptureException and ImageProxy
// (not served here): a request becomes a tracked capture whose frame is processed on a worker.
package app.attendance

import cameracore.CameraInitializer
import capture.CaptureCallbacks
import capture.CaptureJob
import capture.CapturePipeline
import capture.CaptureTracker
import capture.PendingCapture
import com.google.android.gms.internal.measurement.J1_2
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import util.ThreadChecks

class CaptureRequest(val callbacks: CaptureCallbacks)

class CaptureException(message: String, cause: Throwable? = null) : Exception(message, cause)

class CaptureProcessor(private val camera: CameraInitializer) {
    val pipeline = CapturePipeline()
    private val node = J1_2()

    /** On the main thread: takes the camera's frame, then processes it on a worker. */
    fun process(request: CaptureRequest) {
        ThreadChecks.checkMainThread()
        val tracker = CaptureTracker(request.callbacks, pipeline)
        pipeline.trackers.add(tracker)
        val frame = camera.capture()
        tracker.captureFuture.complete(Unit)
        worker.execute(AttendanceCaptureTask(node, 1, CaptureJob(PendingCapture(tracker), frame, CameraInitializer.rotationDegrees)))
    }

    companion object {
        private val worker = Executors.newCachedThreadPool()
    }
}

/** A processed picture: one plane of JPEG bytes and the rotation that makes it upright. */
class CapturedImage(private val data: ByteBuffer, private val rotation: Int) : AutoCloseable {
    class Plane(private val data: ByteBuffer) { fun buffer() = data }
    class Info(private val rotation: Int) { fun rotationDegrees() = rotation }

    private var closed = false
    fun planes(): Array<Plane> = check(!closed) { "Image is already closed" }.let { arrayOf(Plane(data)) }
    fun imageInfo() = Info(rotation)
    override fun close() { closed = true }
}
