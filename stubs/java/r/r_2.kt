// Stand-in for the measurement SDK's shrunk log-level index (r.r_2.g): an android.util.Log priority as 0 (VERBOSE) to 4 (ERROR).
package r

import android.util.Log

object r_2 {
    fun g(level: Int): Int = (level - Log.VERBOSE).coerceIn(0, 4)
}
