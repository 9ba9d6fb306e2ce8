package app.layout

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.util.AttributeSet
import android.util.SparseArray
import android.view.AbsSavedState.EMPTY_STATE
import android.view.ViewGroup.MarginLayoutParams
import com.bravitor.app.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayoutTest {
    class Slide(context: Context, attrs: AttributeSet) : LayoutBehavior(context, attrs) {
        var attached: CoordinatorLayoutParams? = null
        override fun onAttachedToLayoutParams(params: CoordinatorLayoutParams) { attached = params }
    }

    private val slide = Slide::class.java.name

    private fun params(behavior: String? = null, vararg attrs: Pair<Int, String>): CoordinatorLayoutParams {
        val set = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.layout_width, "10px").addAttribute(android.R.attr.layout_height, "20px")
        attrs.forEach { set.addAttribute(it.first, it.second) }
        if (behavior != null) set.addAttribute(R.attr.layout_behavior, behavior)
        return CoordinatorLayoutParams(RuntimeEnvironment.getApplication(), set.build())
    }

    @Test
    fun paramsReadTheirAttributesAndBehavior() {
        val p = params(
            slide, android.R.attr.layout_gravity to "bottom", R.attr.layout_anchor to "@id/webView",
            R.attr.layout_anchorGravity to "top|end", R.attr.layout_keyline to "2",
            R.attr.layout_insetEdge to "left", R.attr.layout_dodgeInsetEdges to "top|bottom"
        )
        assertEquals(listOf(10, 20, 0x50, R.id.webView, 0x30 or 0x00800005, 2, 0x03, 0x70),
            listOf(p.width, p.height, p.gravity, p.anchorId, p.anchorGravity, p.keyline, p.insetEdge, p.dodgeInsetEdges))
        assertTrue(p.behaviorResolved)
        assertSame(p, (p.behavior as Slide).attached)
        val plain = params()
        assertEquals(listOf(0, -1, 0, -1, 0, 0, false), with(plain) { listOf(gravity, anchorId, anchorGravity, keyline, insetEdge, dodgeInsetEdges, behaviorResolved) })
        val empty = params("")
        assertTrue(empty.behaviorResolved)
        assertNull(empty.behavior)
        // Unmakeable behaviors fail with the expanded name.
        assertEquals(
            listOf("com.bravitor.app.Missing", "androidx.coordinatorlayout.widget.Missing", "java.lang.String")
                .map { "Could not inflate Behavior subclass $it" },
            listOf(".Missing", "Missing", "java.lang.String").map { runCatching { params(it) }.exceptionOrNull()!!.message })
    }

    @Test
    fun interactionBlocksAndCopiesStartAtDefaults() {
        val p = params(slide, android.R.attr.layout_gravity to "top", R.attr.layout_keyline to "4")
        p.blockTouch = true
        assertEquals(listOf(true, false, false), (0..2).map { p.didBlockInteraction(it) })
        p.blockNestedScroll = true
        p.blockTouch = false
        assertEquals(listOf(false, true, false), (0..2).map { p.didBlockInteraction(it) })
        p.setMargins(1, 2, 3, 4)
        for (c in listOf(CoordinatorLayoutParams(p), CoordinatorLayoutParams(p as MarginLayoutParams)))
            assertEquals(listOf(10, 20, 1, 2, 0, -1, -1, null), with(c) { listOf(width, height, leftMargin, topMargin, gravity, keyline, anchorId, behavior) })
        assertEquals(listOf(-2, -2, -1), with(CoordinatorLayoutParams()) { listOf(width, height, keyline) })
    }

    @Test
    fun savedStateKeepsChildStatesThroughAParcel() {
        fun SavedState.back(): SavedState = Parcel.obtain().let {
            writeToParcel(it, 0)
            it.setDataPosition(0)
            SavedState.CREATOR.createFromParcel(it).also { _ -> it.recycle() }
        }
        val state = SavedState(EMPTY_STATE)
        assertEquals(0, state.back().childStates.size())
        state.childStates = SparseArray<Any>().apply {
            put(7, Bundle().apply { putString("k", "seven") })
            put(3, SavedState(EMPTY_STATE))
        }
        val back = state.back().childStates
        assertEquals(listOf(3, 7), listOf(back.keyAt(0), back.keyAt(1)))
        assertEquals("seven", (back[7] as Bundle).getString("k"))
        assertEquals(0, (back[3] as SavedState).childStates.size())
    }
}
