// Stand-in for CameraX's initialisation resolver (not served here): completes the provider's future with
// the camera, which is ready at once.
package setup

import androidx.concurrent.futures.CallbackToFutureAdapter
import cameracore.CameraInitializer
import provider.CameraProviderStore

class CameraSetupResolver(
    @Suppress("UNUSED_PARAMETER") store: CameraProviderStore,
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val camera: CameraInitializer
) : CallbackToFutureAdapter.Resolver<CameraInitializer> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<CameraInitializer>): Any {
        completer.set(camera)
        return "CameraX-initialize"
    }
}
