// Stand-in for androidx core's shrunk accessibility view command (q0.s_2): performs an action on a view.
package q0

import android.view.View

interface s_2 {
    fun b(view: View): Boolean
}
