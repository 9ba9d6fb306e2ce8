// Stand-ins for ML Kit face detection's shrunk logging pieces (not served): the detector options (O7) and their
// logged form (b5, with the enums X4, Y4, Z4, a5), event names (t5), call details (s5), the details wrapper (W4),
// the context holder (a3_2) and the logger (H7) that sends events through a transport (F7) to a sink (E7).
package com.google.android.gms.internal.mlkit_vision_face_bundled

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

enum class X4 { NO_CLASSIFICATIONS, ALL_CLASSIFICATIONS }

enum class Y4 { NO_CONTOURS, ALL_CONTOURS }

enum class Z4 { NO_LANDMARKS, ALL_LANDMARKS }

enum class a5 { FAST, ACCURATE }

enum class t5 { OPTIONAL_MODULE_FACE_DETECTION_CREATE, OPTIONAL_MODULE_FACE_DETECTION_INFERENCE }

/** Modes (2 = all / accurate): i performance, j landmarks, k classification, l contours; m tracking, n min face size. */
class O7(val i: Int, val j: Int, val k: Int, val l: Int, val m: Boolean, val n: Float)

class b5(builder: R1.e3_2) {
    val landmarks = builder.a
    val classifications = builder.b
    val performance = builder.c
    val contours = builder.d
    val tracking = builder.e
    val minFaceSize = builder.f
}

/** Call details (none are read here). */
class s5

class W4(val details: R0.r_2)

object a3_2 {
    var context: Context? = null

    @JvmStatic
    fun a(context: Context) {
        this.context = context.applicationContext ?: context
    }
}

/** Received events: (name, library version, event). */
class E7 {
    val events = ArrayList<Triple<t5, String, P1.f_2>>()
}

class F7(context: Context, private val sink: E7, kind: Int) {
    fun a(name: t5, version: String, event: P1.f_2) {
        sink.events.add(Triple(name, version, event))
    }
}

/** The face-detection logger: [e] resolves the library version, [i] keeps each event's last log time. */
class H7(context: Context, shared: b3.j_2, private val transport: F7) {
    @JvmField
    val g = "face-detection"

    @JvmField
    val e: Task<String> = Tasks.call(b3.m_2.INSTANCE) { z1.m_2.c.a(g) }

    @JvmField
    val i = HashMap<t5, Long>()

    fun a(event: P1.f_2, name: t5, version: String) = transport.a(name, version, event)
}
