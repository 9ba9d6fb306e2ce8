// Stand-ins for the measurement SDK's shrunk consent pieces (W1.*): the consent keys, where a key's setting came
// from (each source with a one-character code), and a consent setting parsed from its one-character code.
package W1

/** Consent keys, in the order MultiDispatch writes their sources. */
enum class x0_2 { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

/** Where a key's setting came from; [i] is its code. */
enum class g(@JvmField val i: Char) { UNSET('0'), API('1'), MANIFEST('2'), INITIALIZATION('3'), TCF('4') }

/** A consent setting; [code] is its one-character form. */
enum class A0_2(val code: Char) { UNINITIALIZED('-'), POLICY('p'), DENIED('0'), GRANTED('1') }

object y0_2 {
    /** The setting whose code is [c]; an unknown code is UNINITIALIZED. */
    fun e(c: Char): A0_2 = A0_2.values().firstOrNull { it.code == c } ?: A0_2.UNINITIALIZED
}
