package app.ui

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent

import androidx.lifecycle.G_2
import androidx.lifecycle.I_2
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.t_2

import app.keyevent.KeyEventComponent
import app.support.KeyEventDispatcher

abstract class BaseActivity : Activity(), LifecycleOwner, KeyEventComponent {

    val lifecycleRegistry = t_2(this)
    override val lifecycle: androidx.lifecycle.Lifecycle get() = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        I_2.L
        G_2.b(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        lifecycleRegistry.g()
        super.onSaveInstanceState(outState)
    }

    /** Dispatches the event to the platform implementation, bypassing this class's override. */
    final override fun dispatchKeyEventSuper(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val root = window.decorView
        // A handler that claims the event before the view hierarchy ends dispatch here, so neither
        // the hierarchy nor the activity sees it.
        if (KeyEventDispatcher.dispatchBeforeHierarchy(root, event)) return true

        // This activity is passed as the component, whose dispatchKeyEventSuper reaches the
        // platform dispatch without re-entering this override.
        return KeyEventDispatcher.dispatchKeyEvent(this, root, this, event)
    }

    final override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        val root = window.decorView
        if (KeyEventDispatcher.dispatchBeforeHierarchy(root, event)) return true

        return super.dispatchKeyShortcutEvent(event)
    }
}
