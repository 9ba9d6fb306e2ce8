// Stand-in for CameraX's Futures.transform (not served here): a future of fn(result of input), run on executor.
package async

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

object FutureTransforms {
    /**
     * Cancelling the result leaves input running here; CameraX's transform cancels input too.
     */
    @JvmStatic fun <I, O> transform(input: ListenableFuture<I>, fn: (I) -> O, executor: Executor): ListenableFuture<O> =
        CallbackToFutureAdapter.getFuture { completer ->
            input.addListener({
                try {
                    completer.set(fn(input.get()))
                } catch (e: ExecutionException) {
                    completer.setException(e.cause ?: e)
                } catch (e: Exception) {
                    completer.setException(e)
                }
            }, executor)
            "transform"
        }
}
