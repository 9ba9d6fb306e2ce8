// Stand-in for CameraX's capture processing node (shrunk name, not served here): turns a captured frame
// into the image handed to the app.
package com.google.android.gms.internal.measurement

import app.attendance.CaptureException
import app.attendance.CapturedImage
import capture.CaptureJob
import java.nio.ByteBuffer

class J1_2 {
    fun a(job: CaptureJob): CapturedImage {
        if (job.frame.isEmpty()) throw CaptureException("The camera gave no image data.")
        return CapturedImage(ByteBuffer.wrap(job.frame.copyOf()), job.rotationDegrees)
    }
}
