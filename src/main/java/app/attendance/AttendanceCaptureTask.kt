/*
 * Runs one step of an image capture chosen by kind, casting target and payload to the types that
 * step expects. Kind 1 processes a CaptureJob on the current thread and posts the image or a
 * CaptureException to the main thread as kind 2 or 3. Those steps check that the tracker is not
 * aborted, mark it complete and pass the result to the callbacks' executor as kind 6 or 5. The
 * final step decodes, rotates and mirrors the photo, then posts it as a form upload with the
 * activity's ids, GPS position and a cookie token. Kinds 0 and 4 only forward a request or drop a
 * tracker.
 */
package app.attendance

import util.MainExecutors
import util.StateChecks
import util.ThreadChecks

import capture.CaptureCallbacks
import capture.CaptureJob
import capture.CapturePipeline
import capture.CaptureTracker
import capture.PendingCapture

import app.listener.ResponseCallback

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Base64
import android.util.Log
import android.webkit.CookieManager
import android.widget.Toast

import com.bravitor.app.AttendanceActivity
import com.google.android.gms.internal.measurement.J1_2

import java.io.ByteArrayOutputStream
import java.util.Objects

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Runnable that hands image capture results to their callbacks and uploads the attendance photo.
 */
class AttendanceCaptureTask(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
    @JvmField val payload: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                (target as CaptureProcessor).process(payload as CaptureRequest)
                return
            }
            1 -> {
                val processor = target as J1_2
                val job = payload as CaptureJob
                val pending = job.request
                // OutOfMemoryError and RuntimeException are wrapped in CaptureException, so the
                // main-thread step always gets that one type; any other Throwable is not caught
                // and leaves run().
                try {
                    val image = processor.a(job)
                    // The pending request becomes the target of the follow-up task, so kinds 2 and
                    // 3 can reach its tracker on the main thread.
                    MainExecutors.mainThreadExecutor().execute(AttendanceCaptureTask(pending, 2, image))
                } catch (e: CaptureException) {
                    MainExecutors.mainThreadExecutor().execute(AttendanceCaptureTask(pending, 3, e))
                } catch (e: OutOfMemoryError) {
                    val exception = CaptureException("Processing failed due to low memory.", e)
                    MainExecutors.mainThreadExecutor().execute(AttendanceCaptureTask(pending, 3, exception))
                } catch (e: RuntimeException) {
                    val exception = CaptureException("Processing failed.", e)
                    MainExecutors.mainThreadExecutor().execute(AttendanceCaptureTask(pending, 3, exception))
                }
                return
            }
            2 -> {
                val tracker = (target as PendingCapture).tracker
                ThreadChecks.checkMainThread()
                // An aborted tracker gets neither markComplete() nor a callback, so the result is
                // dropped.
                if (!tracker.aborted) {
                    // Enforces the call order: the capture future must already be done, or
                    // checkState throws before anything is delivered.
                    StateChecks.checkState(tracker.captureFuture.isDone, "onImageCaptured() must be called before onFinalResult()")
                    tracker.markComplete()
                    val callbacks = tracker.callbacks
                    val task = AttendanceCaptureTask(callbacks, 6, payload as CapturedImage)
                    // The callbacks' own executor decides which thread runs the user-facing step.
                    callbacks.executor.execute(task)
                }
                return
            }
            3 -> {
                val tracker = (target as PendingCapture).tracker
                ThreadChecks.checkMainThread()
                if (!tracker.aborted) {
                    StateChecks.checkState(tracker.captureFuture.isDone, "onImageCaptured() must be called before onFinalResult()")
                    tracker.markComplete()
                    val exception = payload as CaptureException
                    ThreadChecks.checkMainThread()
                    val callbacks = tracker.callbacks
                    val task = AttendanceCaptureTask(callbacks, 5, exception)
                    callbacks.executor.execute(task)
                }
                return
            }
            4 -> {
                (target as CapturePipeline).trackers.remove(payload as CaptureTracker)
                return
            }
            5 -> {
                val callback = (target as CaptureCallbacks).callback
                // A missing callback is reported as an IllegalStateException, not as a silent
                // skip.
                if (callback == null) {
                    throw IllegalStateException("One and only one callback is allowed.")
                }
                callback.onError(payload as CaptureException)
                return
            }
            else -> {
                // requireNonNull throws NullPointerException if no callback is set.
                val callback = Objects.requireNonNull((target as CaptureCallbacks).callback)
                val image = payload as CapturedImage
                Objects.requireNonNull(image)
                Log.d("Attendance", "onCaptureSuccess called")
                val activity = callback.activity
                // Plane 0 holds the encoded image bytes; get() copies all remaining bytes and
                // moves the buffer position to its limit.
                val buffer = image.planes()[0].buffer()
                val remaining = buffer.remaining()
                val bytes = ByteArray(remaining)
                buffer.get(bytes)
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, remaining)
                // Rotate to the sensor orientation and mirror horizontally
                val matrix = Matrix()
                // postRotate followed by postScale means rotation is applied first and the mirror
                // second; for example, 90 degrees turns a 640x480 frame into 480x640 before it is
                // flipped left to right.
                matrix.postRotate(image.imageInfo().rotationDegrees().toFloat())
                matrix.postScale(-1.0f, 1.0f)
                val resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                // The image can be closed here because its bytes were already copied into the
                // array.
                image.close()
                sendAttendanceData(activity, resultBitmap)
                return
            }
        }
    }

    private fun sendAttendanceData(activity: AttendanceActivity, resultBitmap: Bitmap) {
        Log.d("Attendance", "uploadAttendance() called")
        // Each failed check shows a toast and returns before any encoding or network work.
        if (activity.adminId.isEmpty()) {
            Toast.makeText(activity, "Error: Admin ID missing.", Toast.LENGTH_LONG).show()
            return
        }

        // Safety check: do we have GPS?
        if (activity.lastLatitude == null) {
            Toast.makeText(activity, "Waiting for GPS...", Toast.LENGTH_SHORT).show()
            return
        }
        // Convert Bitmap to Base64
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Quality 80 on a 0 to 100 scale trades size for detail.
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
        // NO_WRAP keeps the Base64 on one line, so the data URI has no embedded line breaks.
        val base64Image = "data:image/jpeg;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)

        // A missing cookie becomes an empty string, which splits into one empty piece that matches
        // nothing, so fcmToken stays empty.
        val cookieString = CookieManager.getInstance().getCookie("https://attendance.example") ?: ""
        // Extract the fcm_token cookie
        var fcmToken = ""
        for (cookie in cookieString.split(";")) {
            val keyValuePair = cookie.trim().split("=")
            // Only pieces with exactly one "=" count, so a value containing "=" is skipped, and
            // the last match wins; for "a=1; fcm_token=xyz" the token is "xyz".
            if (keyValuePair.size == 2 && keyValuePair[0] == "fcm_token") {
                fcmToken = keyValuePair[1]
            }
        }
        val requestBody = FormBody.Builder()
            .add("image", base64Image)
            .add("teacher_id", activity.teacherId)
            .add("admin_id", activity.adminId)
            .add("lat", activity.lastLatitude.toString())
            .add("lng", activity.lastLongitude.toString())
            .add("fcm_token", fcmToken)
            .build()
        val request = Request.Builder()
            .url("https://attendance.example/api/attendance/teacher_upload.php")
            .post(requestBody)
            .build()
        // A new OkHttpClient is built on each upload.
        val client = OkHttpClient()
        // enqueue returns at once; the response goes to ResponseCallback mode 2 on an OkHttp thread.
        client.newCall(request).enqueue(ResponseCallback(activity, 2))
    }
}
