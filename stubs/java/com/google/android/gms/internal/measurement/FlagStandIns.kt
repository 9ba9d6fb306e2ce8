// Stand-ins for the measurement SDK's shrunk feature flags (not served): flag groups (n4, g3_2, x3_2, D3_2, f3_2,
// a3_2) whose flags give their value through a(), and the group suppliers (l4, e3_2, v3_2, B3_2, d3_2, Z2_2) whose
// j.get() gives the group. Each flag holds its default value; a caller may set another.
package com.google.android.gms.internal.measurement

class FlagValue(@Volatile var value: Any?) {
    fun a(): Any? = value
}

class FlagGroupSupplier<T>(private val group: T) {
    fun get(): T = group
}

object n4 {
    val a = FlagValue(true)
    val d = FlagValue(true)
    val h = FlagValue(false)
}

object l4 {
    val j = FlagGroupSupplier(n4)
}

object g3_2 {
    val l = FlagValue(null)
    val Q = FlagValue(100L)
    val T = FlagValue(1000L)
    val U = FlagValue(500L)
    val W = FlagValue(10L)
}

object e3_2 {
    val j = FlagGroupSupplier(g3_2)
}

object x3_2 {
    val a = FlagValue(true)
    val b = FlagValue(false)
}

object v3_2 {
    val j = FlagGroupSupplier(x3_2)
}

object D3_2 {
    val a = FlagValue(true)
}

object B3_2 {
    val j = FlagGroupSupplier(D3_2)
}

object f3_2 {
    val a = FlagValue(false)
}

object d3_2 {
    val j = FlagGroupSupplier(f3_2)
}

object a3_2 {
    val a = FlagValue(true)
}

object Z2_2 {
    val j = FlagGroupSupplier(a3_2)
}
