// Stand-ins for androidx core's shrunk insets pieces (p0.*), handing on to the real core/platform: window insets
// (v0_2 over WindowInsetsCompat), the insets listener (p_2) and a view offset helper (P_2).
package p0

import android.view.View
import androidx.core.view.WindowInsetsCompat

interface p_2 {
    fun e(view: View, insets: v0_2): v0_2
}

object P_2 {
    @JvmStatic
    fun j(view: View, offset: Int) = view.offsetLeftAndRight(offset)
}

class v0_2(@JvmField val compat: WindowInsetsCompat) {
    @JvmField
    val a = Impl(compat)

    @Suppress("DEPRECATION")
    fun d(): Int = compat.systemWindowInsetTop

    override fun equals(other: Any?) = other is v0_2 && other.compat == compat

    override fun hashCode() = compat.hashCode()

    class Impl(private val compat: WindowInsetsCompat) {
        fun m(): Boolean = compat.isConsumed
    }
}
