package app.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.KeyEvent.*
import android.view.View
import android.widget.FrameLayout
import app.support.KeyEventDispatcher
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    class KeyActivity : BaseActivity() {
        val viewKeys = mutableListOf<Int>()
        lateinit var field: View

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            field = View(this).apply {
                isFocusable = true
                setOnKeyListener { _, code, e -> if (e.action == ACTION_DOWN) viewKeys += code; true }
            }
            setContentView(FrameLayout(this).apply { addView(field) })
            field.requestFocus()
        }
    }

    @Test
    fun claimedKeysStopAndOthersReachTheViews() {
        val activity = Robolectric.buildActivity(KeyActivity::class.java).setup().get()
        val seen = mutableListOf<Int>()
        KeyEventDispatcher.addOnUnhandledKeyEventListener(activity.field) { _, e -> seen += e.keyCode; e.keyCode == KEYCODE_A }
        assertTrue(activity.dispatchKeyEvent(KeyEvent(ACTION_DOWN, KEYCODE_A)))
        assertTrue(activity.dispatchKeyEvent(KeyEvent(ACTION_DOWN, KEYCODE_B)))
        assertEquals(listOf(KEYCODE_A, KEYCODE_B), seen)
        assertEquals(listOf(KEYCODE_B), activity.viewKeys)
        assertTrue(activity.dispatchKeyShortcutEvent(KeyEvent(ACTION_DOWN, KEYCODE_A)))
        // A hidden view's listener is passed over.
        activity.field.visibility = View.GONE
        assertFalse(activity.dispatchKeyShortcutEvent(KeyEvent(ACTION_DOWN, KEYCODE_A)))
        assertEquals(3, seen.size)
    }
}
