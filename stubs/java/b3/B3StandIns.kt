// Stand-ins for ML Kit's shrunk common pieces (b3.*): the app's shared values (j_2) and the background executor of
// the logger (m_2.INSTANCE, one daemon thread).
package b3

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class j_2(val context: Context)

enum class m_2 : Executor {
    INSTANCE;

    private val worker = Executors.newSingleThreadExecutor { Thread(it, "mlkit-logger").apply { isDaemon = true } }

    override fun execute(command: Runnable) = worker.execute(command)
}
