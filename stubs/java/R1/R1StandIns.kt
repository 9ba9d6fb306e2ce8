// Stand-ins for shrunk pieces under R1: a shared runnable (R4; kind 7 logs an ML Kit event, kind 8 opens a hovered
// menu item after closing the next menu) and ML Kit's face-options builder (e3_2).
package R1

import com.google.android.gms.internal.mlkit_vision_face_bundled.H7
import com.google.android.gms.internal.mlkit_vision_face_bundled.X4
import com.google.android.gms.internal.mlkit_vision_face_bundled.Y4
import com.google.android.gms.internal.mlkit_vision_face_bundled.Z4
import com.google.android.gms.internal.mlkit_vision_face_bundled.a5
import com.google.android.gms.internal.mlkit_vision_face_bundled.t5

class R4(private val a: Any?, private val b: Any?, private val c: Any?, private val d: Any?, private val kind: Int) :
    Runnable {
    override fun run() {
        when (kind) {
            7 -> (a as H7).a(b as P1.f_2, c as t5, d as String)
            8 -> {
                (b as k.e_2?)?.b?.close()
                (d as k.l_2).performItemAction(c as k.o_2)
            }
        }
    }
}

class e3_2 {
    @JvmField var a: Z4? = null
    @JvmField var b: X4? = null
    @JvmField var c: a5? = null
    @JvmField var d: Y4? = null
    @JvmField var e = false
    @JvmField var f = 0f
}
