// Stand-in for CameraX's executor and future helpers (not served here); futures come from androidx
// concurrent-futures.
package concurrent

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

object ExecutorProvider {
    /** Runs each task at once on the calling thread. */
    @JvmStatic fun direct(): Executor = Executor { it.run() }
}

object FutureAdapter {
    @JvmStatic fun <T> create(resolver: CallbackToFutureAdapter.Resolver<T>): ListenableFuture<T> =
        CallbackToFutureAdapter.getFuture(resolver)
}
