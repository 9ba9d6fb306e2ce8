// Stand-ins for the measurement SDK's shrunk session pieces (W1.*): the service with its log and event logger,
// the session tracker with its stored values, and the log channels (written to android.util.Log).
package W1

import android.content.Context
import android.os.Bundle
import android.util.Log

/** The measurement service: its log [S], its event logger and whether measurement is enabled. */
class j0_2(val context: Context) {
    val S = M_2()
    private val events = G0_2()
    var enabled = true

    fun g(): Boolean = enabled

    fun l(): G0_2 = events

    companion object {
        private var instance: j0_2? = null

        /** The one service of the process, made on first use. */
        @JvmStatic
        @Synchronized
        fun b(context: Context, options: Any?, id: Any?): j0_2 =
            instance ?: j0_2(context.applicationContext ?: context).also { instance = it }

        /** Checks that [component] exists before it is used. */
        @JvmStatic
        fun f(component: Any?) {
            checkNotNull(component) { "Component not created" }
        }
    }
}

/** Logs events (kept in [events] for this session) and user properties. */
class G0_2 {
    val events = ArrayList<Pair<String, Bundle?>>()
    val properties = HashMap<String, Any?>()

    fun J(origin: String, name: String, params: Bundle?, timeMillis: Long) {
        events.add(name to params)
    }

    fun K(origin: String, name: String, params: Bundle?, a: Boolean, b: Boolean, timeMillis: Long) =
        J(origin, name, params, timeMillis)

    fun y(timeMillis: Long, value: Any?, origin: String, name: String) {
        properties[name] = value
    }

    /** A timed-out session's events are dropped. */
    fun A() = events.clear()
}

/** The session tracker of service [K]. */
class l1(@JvmField val K: j0_2) {
    private val prefs = SessionPrefs()

    /** Thread and state checks; nothing to check off-device. */
    fun r() {}

    fun y() {}

    fun p(): SessionPrefs = prefs

    fun zzj(): M_2 = K.S

    fun s(): G0_2 = K.l()
}

/** Session values: [a0] last activity time, [b0] session id, [W] a session is due, [g0] first-open referrer. */
class SessionPrefs {
    val W = BoolValue()
    val a0 = LongValue()
    val b0 = LongValue()
    val g0 = StringValue()

    /** Whether the session has timed out at [now]: 30 minutes since the last activity. */
    fun w(now: Long): Boolean = now - a0.value > 30 * 60 * 1000L
}

class BoolValue {
    private var value = false

    fun a(v: Boolean) {
        value = v
    }

    fun b(): Boolean = value
}

class LongValue {
    var value = 0L

    fun b(v: Long) {
        value = v
    }
}

class StringValue {
    var value: String? = null

    fun g(): String? = value
}

/** Something with a log. */
class d0_2(private val log: M_2) {
    fun zzj(): M_2 = log
}

/** Log channels: P to R error, S to U warning, V info, W debug, X verbose. */
class M_2 {
    val P = O_2(Log.ERROR)
    val Q = O_2(Log.ERROR)
    val R = O_2(Log.ERROR)
    val S = O_2(Log.WARN)
    val T = O_2(Log.WARN)
    val U = O_2(Log.WARN)
    val V = O_2(Log.INFO)
    val W = O_2(Log.DEBUG)
    val X = O_2(Log.VERBOSE)
}

class O_2(private val priority: Int) {
    fun c(message: String) {
        Log.println(priority, "FA", message)
    }

    fun b(arg: Any?, message: String) = c("$message: $arg")

    fun a(arg1: Any?, arg2: Any?, message: String) = c("$message: $arg1, $arg2")

    fun d(message: String, arg1: Any?, arg2: Any?, arg3: Any?) = c("$message: $arg1, $arg2, $arg3")
}

/** Maps a level index (see r.r_2.g) to logAtLevel's branch: verbose 4, debug 1, info 0, warn 3, error 2. */
object f0_2 {
    val a = intArrayOf(4, 1, 0, 3, 2)
}

/** Takes an event logged on the client side. */
interface I1_2 {
    fun zza(origin: String?, name: String?, params: Bundle?)
}
