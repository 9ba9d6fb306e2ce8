// Stand-in for a shrunk per-thread value holder (holders.ValueHolder); kind 5 holds a java.util.Random per thread.
package holders

import java.util.Random

class ValueHolder(private val kind: Int) : ThreadLocal<Any?>() {
    override fun initialValue(): Any? = if (kind == 5) Random() else null
}
