// Stand-in for ML Kit's shrunk face-detector details builder (R0.r_2): the options (L_3) and call details (M).
package R0

class r_2(kind: Int, flag: Boolean) {
    @JvmField var L_3: Any? = null
    @JvmField var M: Any? = null
}
