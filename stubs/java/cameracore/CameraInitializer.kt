// Stand-in for CameraX's CameraX instance (not served here): the device camera. It sees a frame (JPEG bytes
// handed in by a caller, or a small plain grey picture) and the faces ML Kit would find in it.
package cameracore

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import java.io.ByteArrayOutputStream

class CameraInitializer(@Suppress("UNUSED_PARAMETER") context: Context) {
    companion object {
        /** JPEG bytes the camera sees; null gives a plain grey frame. */
        @JvmField @Volatile var frame: ByteArray? = null
        @JvmField @Volatile var rotationDegrees = 0
        /** Faces in the frame, as the face detector reports them. */
        @JvmField @Volatile var faces: List<Rect> = emptyList()
    }

    /** Takes the current frame as JPEG bytes. */
    fun capture(): ByteArray = frame ?: ByteArrayOutputStream().also {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            .compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()
}
