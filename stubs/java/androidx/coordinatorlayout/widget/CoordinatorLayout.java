// Stand-in for androidx's CoordinatorLayout (not served): the behavior lookup pieces CoordinatorLayoutParams reads
// (widget package, constructor signature, per-thread constructor cache) and the insets state MultiDispatch keeps.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.Map;

public class CoordinatorLayout extends ViewGroup {
    public static final String WIDGET_PACKAGE_NAME =
            CoordinatorLayout.class.getName().substring(0, CoordinatorLayout.class.getName().lastIndexOf('.'));
    public static final Class<?>[] CONSTRUCTOR_PARAMS = {Context.class, AttributeSet.class};
    public static final ThreadLocal<Map<String, Constructor<?>>> sConstructors = new ThreadLocal<>();

    /** The last window insets applied, and whether they have a top inset. */
    public p0.v0_2 a0_3;
    public boolean b0_3;

    public CoordinatorLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
