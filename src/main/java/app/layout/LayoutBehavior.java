package app.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base of the behaviors a child names in its layout_behavior attribute; subclasses keep the public
 * (Context, AttributeSet) constructor that CoordinatorLayoutParams calls.
 */
public class LayoutBehavior {
    public LayoutBehavior(Context context, AttributeSet attrs) {
    }

    /** Called once the params that hold this behavior are fully read. */
    public void onAttachedToLayoutParams(CoordinatorLayoutParams params) {
    }
}
