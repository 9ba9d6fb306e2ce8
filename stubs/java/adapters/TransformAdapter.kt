// Stand-in for CameraX's function adapter (not served here): calls an androidx Function as a Kotlin function.
package adapters

import androidx.arch.core.util.Function

class TransformAdapter<I, O>(@Suppress("UNUSED_PARAMETER") kind: Int, private val fn: Function<I, O>) : (I) -> O {
    override fun invoke(input: I): O = fn.apply(input)
}
