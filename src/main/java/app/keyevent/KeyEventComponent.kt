package app.keyevent

import android.view.KeyEvent

/** A window callback that can hand a key event to its platform dispatch, past its own override. */
interface KeyEventComponent {
    fun dispatchKeyEventSuper(event: KeyEvent): Boolean
}
