// Stand-in for Retrofit's platform under another name: callbacks run on the main thread, and the Java 8
// extras (CompletableFuture calls, Optional bodies) are there from API 24, as Retrofit decides on Android.
package app.http

import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class RuntimePlatform private constructor(val supportsExtras: Boolean) {
    /** Runs callbacks on the main thread. */
    fun callbackExecutor(): Executor = Executor { Handler(Looper.getMainLooper()).post(it) }

    companion object {
        val current = RuntimePlatform(Build.VERSION.SDK_INT >= 24)
    }
}
