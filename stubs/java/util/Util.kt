// Stand-in for CameraX's executor and precondition helpers (not served here).
package util

import android.os.Handler
import android.os.Looper
import androidx.core.os.ExecutorCompat
import java.util.concurrent.Executor

/**
 * Posts work to the main looper; failed checks throw IllegalStateException.
 */
object MainExecutors {
    fun mainThreadExecutor(): Executor = ExecutorCompat.create(Handler(Looper.getMainLooper()))
}

object StateChecks {
    fun checkState(condition: Boolean, message: String) = check(condition) { message }
}

object ThreadChecks {
    fun checkMainThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
}
