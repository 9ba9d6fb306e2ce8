/*
 * Holds per-child layout settings for a coordinator-style parent: size and margins from the
 * superclass, plus gravity, anchor, keyline, inset-edge and dodge flags, and an optional
 * LayoutBehavior. The XML constructor reads these from the CoordinatorLayout_Layout styleable. It
 * turns a layout_behavior class name into a fully qualified name and builds the behavior by
 * reflection, through a per-thread constructor cache shared with CoordinatorLayout. It then tells
 * the behavior it is attached to these params. The other constructors take only size and margins
 * from an existing params object and set every coordinator field to its default. Touch and
 * nested-scroll blocking flags are read back through didBlockInteraction.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import com.bravitor.app.R;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    /**
     * True when the inflated XML has a layout_behavior attribute, even an empty one that leaves
     * behavior null; every non-XML constructor sets it to false.
     */
    public boolean behaviorResolved;

    public LayoutBehavior behavior;
    public int gravity;
    public int anchorGravity;
    /**
     * Read as an integer from XML and set to -1 when the attribute is absent, as is anchorId.
     */
    public int keyline;
    public int anchorId;
    public int insetEdge;
    public int dodgeInsetEdges;
    public View dodgeView;
    public View anchorView;
    public boolean blockTouch;
    public boolean blockNestedScroll;

    public final Rect insetsRect = new Rect();

    public int offsetX;
    public int offsetY;

    public CoordinatorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        behaviorResolved = false;
        gravity = 0;
        anchorGravity = 0;
        keyline = -1;
        anchorId = -1;
        insetEdge = 0;
        dodgeInsetEdges = 0;
        // Every attribute is read from this one TypedArray before it is recycled at the end of the
        // block.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoordinatorLayout_Layout);
        gravity = a.getInteger(R.styleable.CoordinatorLayout_Layout_android_layout_gravity, 0);
        anchorId = a.getResourceId(R.styleable.CoordinatorLayout_Layout_layout_anchor, -1);
        anchorGravity = a.getInteger(R.styleable.CoordinatorLayout_Layout_layout_anchorGravity, 0);
        keyline = a.getInteger(R.styleable.CoordinatorLayout_Layout_layout_keyline, -1);
        insetEdge = a.getInt(R.styleable.CoordinatorLayout_Layout_layout_insetEdge, 0);
        dodgeInsetEdges = a.getInt(R.styleable.CoordinatorLayout_Layout_layout_dodgeInsetEdges, 0);
        behaviorResolved = a.hasValue(R.styleable.CoordinatorLayout_Layout_layout_behavior);
        if (behaviorResolved) {
            String className = a.getString(R.styleable.CoordinatorLayout_Layout_layout_behavior);
            LayoutBehavior parsed;
            // An empty attribute value gives no behavior, but behaviorResolved still stays true.
            if (TextUtils.isEmpty(className)) {
                parsed = null;
            } else {
                // Relative names are resolved against the app package, bare names against the widget package.
                if (className.startsWith(".")) {
                    // For example, package "a.b" and ".Foo" give "a.b.Foo", "Foo" gives the widget
                    // package plus ".Foo", and "x.Foo" is left as it is.
                    className = context.getPackageName() + className;
                } else if (className.indexOf('.') < 0) {
                    String widgetPackage = CoordinatorLayout.WIDGET_PACKAGE_NAME;
                    // When the widget package name is empty, a bare name is used unchanged.
                    if (!TextUtils.isEmpty(widgetPackage)) {
                        className = widgetPackage + "." + className;
                    }
                }
                try {
                    // Constructors are cached per thread by class name.
                    ThreadLocal constructors = CoordinatorLayout.sConstructors;
                    Map map = (Map) constructors.get();
                    // The first inflation on a thread creates that thread's map.
                    if (map == null) {
                        map = new HashMap<>();
                        constructors.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(className);
                    if (constructor == null) {
                        // The class is loaded without being initialized and must have a public
                        // constructor matching CONSTRUCTOR_PARAMS; caching it means later
                        // inflations of the same name skip the lookup.
                        constructor = Class.forName(className, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
                        constructor.setAccessible(true);
                        map.put(className, constructor);
                    }
                    // Context and attrs are passed on so the behavior can read its own XML
                    // attributes.
                    parsed = (LayoutBehavior) constructor.newInstance(context, attrs);
                } catch (Exception e) {
                    // A missing class, a missing constructor, a constructor that throws, or a
                    // class that is not a LayoutBehavior all end here, with the resolved class
                    // name in the message.
                    throw new RuntimeException("Could not inflate Behavior subclass " + className, e);
                }
            }
            behavior = parsed;
        }
        a.recycle();

        // Runs after every field is set, so the behavior sees the final gravity, anchor and inset
        // values.
        if (behavior != null) {
            behavior.onAttachedToLayoutParams(this);
        }
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams p) {
        super(p);
        behaviorResolved = false;
        gravity = 0;
        anchorGravity = 0;
        keyline = -1;
        anchorId = -1;
        insetEdge = 0;
        dodgeInsetEdges = 0;
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams p) {
        super(p);
        behaviorResolved = false;
        gravity = 0;
        anchorGravity = 0;
        keyline = -1;
        anchorId = -1;
        insetEdge = 0;
        dodgeInsetEdges = 0;
    }

    /**
     * Only size and margins come from other; its gravity, anchor, keyline, inset and behavior
     * fields are not carried over.
     */
    public CoordinatorLayoutParams(CoordinatorLayoutParams other) {
        super(other);
        behaviorResolved = false;
        gravity = 0;
        anchorGravity = 0;
        keyline = -1;
        anchorId = -1;
        insetEdge = 0;
        dodgeInsetEdges = 0;
    }

    /**
     * Type 0 returns blockTouch, type 1 returns blockNestedScroll, and any other type returns
     * false.
     */
    public final boolean didBlockInteraction(int type) {
        if (type == 0) {
            return blockTouch;
        } else if (type != 1) {
            return false;
        } else {
            return blockNestedScroll;
        }
    }

    public CoordinatorLayoutParams() {
        // Defaults to wrap_content in both directions.
        super(WRAP_CONTENT, WRAP_CONTENT);
        behaviorResolved = false;
        gravity = 0;
        anchorGravity = 0;
        keyline = -1;
        anchorId = -1;
        insetEdge = 0;
        dodgeInsetEdges = 0;
    }
}
