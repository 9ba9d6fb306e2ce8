// Stand-ins for appcompat's shrunk cascading-menu pieces (k.*): the popup with its handler (P) and shown menus (R),
// an entry (its menu b), a menu and a menu item.
package k

import android.os.Handler
import android.os.Looper

class f_2 {
    @JvmField
    val P = Handler(Looper.getMainLooper())

    @JvmField
    val R = ArrayList<e_2>()
}

class e_2(@JvmField val b: l_2)

open class l_2 {
    var isOpen = true

    fun close() {
        isOpen = false
    }

    /** Runs [item]'s action; false when it has none. */
    fun performItemAction(item: o_2): Boolean = item.action?.run() != null
}

class o_2(val action: Runnable?)
