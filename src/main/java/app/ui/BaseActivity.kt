/*
 * Base activity that is its own lifecycle owner and sends key events through KeyEventDispatcher. A
 * ReportFragment is injected in onCreate to drive the registry. Saving state moves the registry
 * back to CREATED.
 */
package app.ui

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ReportFragment

import app.keyevent.KeyEventComponent
import app.support.KeyEventDispatcher

abstract class BaseActivity : Activity(), LifecycleOwner, KeyEventComponent {

    val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReportFragment.injectIfNeededIn(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Set before the superclass saves state, so observers treat the activity as no longer
        // started from then on.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        super.onSaveInstanceState(outState)
    }

    /** Dispatches the event to the platform implementation, bypassing this class's override. */
    final override fun dispatchKeyEventSuper(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val root = window.decorView
        // The pre-hierarchy hook gets first chance at the event, and returning true consumes it.
        if (KeyEventDispatcher.dispatchBeforeHierarchy(root, event)) return true

        // Otherwise the dispatcher handles the event with this activity and its decor view.
        return KeyEventDispatcher.dispatchKeyEvent(this, root, this, event)
    }

    final override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        val root = window.decorView
        if (KeyEventDispatcher.dispatchBeforeHierarchy(root, event)) return true

        // Shortcut events that were not consumed go to the platform Activity.
        return super.dispatchKeyShortcutEvent(event)
    }
}
