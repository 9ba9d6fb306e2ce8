// Stand-in for CameraX's ProcessCameraProvider (not served here): the one provider per process, its
// initialisation future, and the binding of the capture and the analysis stream to a screen.
package provider

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import androidx.arch.core.util.Function
import camera.ImageCapturer
import cameracore.CameraInitializer
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

class CameraProviderStore private constructor() {
    val lock = Any()
    var future: ListenableFuture<CameraInitializer>? = null
    var camera: CameraInitializer? = null

    /**
     * Binds the front camera: returns its capture, and runs [analyzer] on [analysisExecutor] with the
     * faces of each frame (one a second) until [activity] is destroyed or the executor shut down.
     */
    fun bindToLifecycle(activity: Activity, analysisExecutor: Executor, analyzer: (List<Rect>) -> Unit): ImageCapturer {
        val cam = checkNotNull(camera) { "CameraX is not initialized" }
        val capture = ImageCapturer(cam)
        val handler = Handler(Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {
                if (activity.isDestroyed) return capture.processor.pipeline.abort()
                val faces = CameraInitializer.faces
                try { analysisExecutor.execute { analyzer(faces) } } catch (e: RejectedExecutionException) { return }
                handler.postDelayed(this, 1000)
            }
        })
        return capture
    }

    companion object {
        @JvmStatic val instance = CameraProviderStore()
    }
}

/** Turns the initialised camera into the provider. */
class ProviderTransform(@Suppress("UNUSED_PARAMETER") context: Context) : Function<CameraInitializer, CameraProviderStore> {
    override fun apply(input: CameraInitializer): CameraProviderStore =
        CameraProviderStore.instance.also { synchronized(it.lock) { it.camera = input } }
}
