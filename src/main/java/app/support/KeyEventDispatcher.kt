package app.support

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.keyevent.KeyEventComponent
import java.util.WeakHashMap

/**
 * BaseActivity's key dispatch: unhandled-key listeners added here get each event first (the topmost
 * view first), and one that returns true claims it; otherwise the component's own dispatch runs.
 */
object KeyEventDispatcher {
    private val listeners = WeakHashMap<View, MutableList<View.OnUnhandledKeyEventListener>>()

    @JvmStatic
    fun addOnUnhandledKeyEventListener(view: View, listener: View.OnUnhandledKeyEventListener) {
        listeners.getOrPut(view) { ArrayList() }.add(listener)
    }

    /** True when a listener on [root] or a shown view under it claimed [event]. */
    @JvmStatic
    fun dispatchBeforeHierarchy(root: View, event: KeyEvent): Boolean {
        if (root.visibility != View.VISIBLE) return false
        if (root is ViewGroup) {
            for (i in root.childCount - 1 downTo 0) {
                if (dispatchBeforeHierarchy(root.getChildAt(i), event)) return true
            }
        }
        return listeners[root]?.toList()?.any { it.onUnhandledKeyEvent(root, event) } == true
    }

    /** Hands [event] to the platform dispatch of [component] (the activity's views, then the activity). */
    @JvmStatic
    fun dispatchKeyEvent(component: KeyEventComponent, root: View?, activity: Activity?, event: KeyEvent): Boolean =
        component.dispatchKeyEventSuper(event)
}
