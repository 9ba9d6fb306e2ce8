// Stand-in for CameraX's image-capture pipeline pieces (not served here): the job a capture hands to
// processing, the pipeline's open captures and each capture's tracker.
package capture

import app.attendance.AttendanceCaptureTask
import java.util.concurrent.CompletableFuture

class PendingCapture(val tracker: CaptureTracker)

/** A captured frame waiting for processing. */
class CaptureJob(val request: PendingCapture, val frame: ByteArray, val rotationDegrees: Int)

class CapturePipeline {
    val trackers = mutableListOf<CaptureTracker>()

    /** The camera closed: open captures deliver nothing more. */
    fun abort() {
        trackers.forEach { it.aborted = true }
        trackers.clear()
    }
}

class CaptureTracker(val callbacks: CaptureCallbacks, private val pipeline: CapturePipeline) {
    @Volatile var aborted = false
    /** Done once the camera has taken the frame. */
    val captureFuture = CompletableFuture<Unit>()

    fun markComplete() = AttendanceCaptureTask(pipeline, 4, this).run()
}
