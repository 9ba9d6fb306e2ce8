// Stand-in for Material's SwipeDismissBehavior (not served): the swipe direction (d_2: 0 start to end, 1 end to
// start, 2 either) and whether a view may be swiped away (r).
package com.google.android.material.behavior

import android.view.View

open class SwipeDismissBehavior<V : View> {
    @JvmField
    var d_2 = 2

    open fun r(view: View): Boolean = true
}
