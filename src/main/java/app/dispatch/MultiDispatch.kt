/*
 * Acts as the implementation behind many callback and factory interfaces, with each instance set
 * to one role when it is built. Each constructor sets `kind` and `target`, and each method casts
 * `target` to the type it needs. Calling a method on an instance built for another role therefore
 * fails with ClassCastException. The roles include a view-model factory and keyed provider, swipe
 * and popup-menu handlers, an inset listener, an update-check HTTP callback, a map from W1.x0_2
 * keys to W1.g values, a session tracker, a face-event logger and a no-argument instantiator.
 * `startSession` clears the tracker flag that `updateSession` tests before it starts a session.
 */
package app.dispatch

import R1.R4
import R1.e3_2
import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.network.ApiService
import app.network.UpdateViewModel
import app.listener.UpdateDialogRunnable
import com.bravitor.app.MainActivity
import com.google.android.gms.internal.mlkit_vision_face_bundled.E7
import com.google.android.gms.internal.mlkit_vision_face_bundled.F7
import com.google.android.gms.internal.mlkit_vision_face_bundled.H7
import com.google.android.gms.internal.mlkit_vision_face_bundled.O7
import com.google.android.gms.internal.mlkit_vision_face_bundled.W4
import com.google.android.gms.internal.mlkit_vision_face_bundled.X4
import com.google.android.gms.internal.mlkit_vision_face_bundled.Y4
import com.google.android.gms.internal.mlkit_vision_face_bundled.Z4
import com.google.android.gms.internal.mlkit_vision_face_bundled.a3_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.a5
import com.google.android.gms.internal.mlkit_vision_face_bundled.b5
import com.google.android.gms.internal.mlkit_vision_face_bundled.s5
import com.google.android.gms.internal.mlkit_vision_face_bundled.t5
import com.google.android.material.behavior.SwipeDismissBehavior
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.EnumMap
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * Shared implementation of several callbacks; [kind] selects which role an instance plays
 * and [target] holds the object that role works on.
 */
class MultiDispatch : R2.m_2, W1.I1_2, a2.g, p0.p_2, Callback, androidx.lifecycle.ViewModelProvider.Factory, q0.s_2, i2.a_2,
    l.F0_2 {

    /**
     * Role selector; among the methods only `toString` reads it, and the other methods rely on the
     * caller having built the matching instance.
     */
    @JvmField
    var kind: Int = 0

    /**
     * Object the selected role works on; its runtime type must match the cast in whichever method
     * is called, or that method throws ClassCastException.
     */
    @JvmField
    var target: Any? = null

    /**
     * General form used when the caller already has the role's object, for example `fromString`
     * passing kind 4 with a parsed setting.
     */
    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Sets only the kind and ignores the flag, so `target` stays null until assigned elsewhere.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(context: Context) {
        kind = 17
        val flags = (1 or 2).toByte()
        if (flags.toInt() == 3) {
            val eventSink = E7()
            // Builds a nested kind-18 instance around a new H7 and stores it as this kind-17
            // instance's target, so kind 17 reaches the H7 only through that inner instance.
            target = MultiDispatch(context, H7(context, b3.j_2(context), F7(context, eventSink, 0)))
        } else {
            val missing = StringBuilder()
            if ((flags.toInt() and 1) == 0) {
                missing.append(" enableFirelog")
            }
            if ((flags.toInt() and 2) == 0) {
                missing.append(" firelogEventType")
            }
            throw IllegalStateException("Missing required properties:" + missing.toString())
        }
    }

    /**
     * Kind 18 holds the H7 that `logFaceEvent` casts `target` to, so only instances built this way
     * can log face events.
     */
    constructor(context: Context, logger: H7) {
        kind = 18
        a3_2.a(context)
        target = logger
        a3_2.a(context)
    }

    /**
     * Kind 21 wraps the API service; `create` expects a MultiDispatch like this one as its target
     * when it builds UpdateViewModel.
     */
    constructor(apiService: ApiService) {
        kind = 21
        target = apiService
    }

    /**
     * Picks a default target by kind: kind 3 gets an empty EnumMap for the source methods and kind
     * 11 gets the a2.o_2 that `completeTask` expects.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            3 -> target = EnumMap<W1.x0_2, W1.g>(W1.x0_2::class.java)
            // The fallback map is built with access order true, so iterating it goes from least to
            // most recently read or written entry.
            11 -> target = a2.o_2()
            else -> target = java.util.LinkedHashMap<Any, Any>(0, 0.75f, true)
        }
    }

    constructor(sources: EnumMap<W1.x0_2, W1.g>) {
        kind = 3
        // Copies the entries into a new map, so later changes to the caller's map do not reach
        // this instance and the reverse also holds.
        val copy = EnumMap<W1.x0_2, W1.g>(W1.x0_2::class.java)
        target = copy
        copy.putAll(sources)
    }

    /**
     * Delegates with empty creation extras, so view models fetched through `get` receive no extra
     * arguments unless the three-argument form is used.
     */
    constructor(store: androidx.lifecycle.ViewModelStore, factory: androidx.lifecycle.ViewModelProvider.Factory) :
        this(store, factory, androidx.lifecycle.viewmodel.CreationExtras.Empty)

    constructor(
        store: androidx.lifecycle.ViewModelStore,
        factory: androidx.lifecycle.ViewModelProvider.Factory,
        defaultCreationExtras: androidx.lifecycle.viewmodel.CreationExtras
    ) {
        kind = 14
        // Kind 14 wraps a C.c_2 built from the store, factory and extras, and `get` later asks it
        // for view models by key.
        target = C.c_2(store, factory, defaultCreationExtras)
    }

    /**
     * Acts as a ViewModelProvider factory whose target must itself be a MultiDispatch, which
     * becomes the only constructor argument of the UpdateViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : androidx.lifecycle.ViewModel> create(c: Class<T>): T {
        // This passes when c is UpdateViewModel or one of its supertypes.
        if (!c.isAssignableFrom(UpdateViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return UpdateViewModel(target as MultiDispatch) as T
    }

    /**
     * Handles a dismiss request from SwipeDismissBehavior and returns true only when the view was
     * moved off screen and hidden.
     */
    override fun b(view: View): Boolean {
        val behavior = target as SwipeDismissBehavior<*>
        if (behavior.r(view)) {
            val rtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val swipeDirection = behavior.d_2
            // Slides the view by a full width to its left when direction 0 meets RTL or direction
            // 1 meets LTR, otherwise to its right; for example, width 300 with direction 0 and LTR
            // gives +300.
            p0.P_2.j(
                view,
                if (swipeDirection == 0 && rtl || swipeDirection == 1 && !rtl) -view.width else view.width
            )
            // After the offset, zero alpha keeps the view invisible even if part of it is still
            // within bounds.
            view.alpha = 0.0f
            return true
        }
        return false
    }

    /**
     * Handles a pointer entering an item of a cascading popup and opens the next submenu after a
     * 200 ms delay.
     */
    override fun c(menu: k.l_2, item: k.o_2) {
        val popup = target as k.f_2
        val handler = popup.P
        // Clears every pending callback, not only those for this menu, so only the newest hover
        // can open a submenu.
        handler.removeCallbacksAndMessages(null)
        val list = popup.R
        val size = list.size
        var index = 0
        // Linear search for the entry whose `b` is this exact menu instance, compared by identity;
        // -1 means the menu is not in the list and nothing is scheduled.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (list[index] as k.e_2).b) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        // The entry after the match is the one passed on; with three entries and a match at index
        // 2, the index becomes 3 and `next` is null.
        index++
        val next = if (index < list.size) list[index] as k.e_2 else null
        val runnable = R4(this, next, item, menu, 8)
        // The menu is the callback token, so `o` can cancel this runnable with
        // removeCallbacksAndMessages(menu) before the 200 ms elapse.
        val uptime = SystemClock.uptimeMillis() + 200L
        popup.P.postAtTime(runnable, menu, uptime)
    }

    /**
     * Ignores its argument and only forwards to the a2.h_2 target.
     */
    override fun d(o: Any?) {
        (target as a2.h_2).a()
    }

    /**
     * Applies new window insets to a CoordinatorLayout and returns the same insets, so nothing is
     * consumed for later listeners.
     */
    override fun e(view: View, insets: p0.v0_2): p0.v0_2 {
        val layout = target as CoordinatorLayout
        // Null-safe comparison, so an unchanged insets object leaves the layout alone and does not
        // trigger another layout pass.
        if (!Objects.equals(layout.a0_3, insets)) {
            layout.a0_3 = insets
            val hasTopInset = insets.d() > 0
            layout.b0_3 = hasTopInset
            // The layout still draws when b0_3 is true or a background is set, and skips drawing
            // only when neither holds.
            layout.setWillNotDraw(!hasTopInset && layout.background == null)
            val impl = insets.a
            if (!impl.m()) {
                val childCount = layout.childCount
                for (i in 0 until childCount) {
                    val child = layout.getChildAt(i)
                    if (child.fitsSystemWindows && (child.layoutParams as app.layout.CoordinatorLayoutParams).behavior != null && impl.m()) {
                        break
                    }
                }
            }
            layout.requestLayout()
        }
        return insets
    }

    /**
     * Requires a kind-11 instance, whose target is the a2.o_2 built by the single-argument
     * constructor.
     */
    fun completeTask() {
        (target as a2.o_2).a.o(null)
    }

    /**
     * Fetches a view model from the kind-14 provider under a key derived from the class's Kotlin
     * name, so the same class always maps to the same stored instance.
     */
    operator fun <T : androidx.lifecycle.ViewModel> get(c: Class<T>): T {
        val modelClass = kotlin.jvm.internal.o_2.a(c)
        val jClass = modelClass.i
        var name: String? = null
        // Local and anonymous classes leave `name` null and fall through to the exception below.
        if (!jClass.isAnonymousClass && !jClass.isLocalClass) {
            val kotlinNames = kotlin.jvm.internal.d.k
            // A primitive array whose component has a mapped Kotlin name gets that name plus
            // "Array"; any other array uses "kotlin.Array".
            if (jClass.isArray) {
                val componentType = jClass.componentType
                if (componentType.isPrimitive) {
                    val primitiveName = kotlinNames[componentType.name] as String?
                    if (primitiveName != null) {
                        name = primitiveName + "Array"
                    }
                }
                if (name == null) {
                    name = "kotlin.Array"
                }
            } else {
                // Uses the mapped Kotlin name when the map has one, otherwise the Java canonical
                // name; a class com.x.Foo not in the map gives the key suffix "com.x.Foo".
                name = kotlinNames[jClass.name] as String?
                if (name == null) {
                    name = jClass.canonicalName
                }
            }
        }
        if (name == null) {
            throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        }
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + name
        return (target as C.c_2).q(modelClass, key)
    }

    /**
     * Starts a session when the tracker's preferences report true for the current time and the
     * process is in the foreground.
     */
    fun checkForegroundSession() {
        val tracker = target as W1.l1
        tracker.r()
        val prefs = tracker.p()
        if (prefs.w(System.currentTimeMillis())) {
            // The flag is set before the foreground check, so it stays set when the process is in
            // the background; `updateSession` tests this flag later.
            tracker.p().W.a(true)
            val info = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(info)
            // The session starts only while the process is in the foreground.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                tracker.zzj().X.c("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    /**
     * Picks a log channel from the level, using `primary` and then `alternate` to choose among
     * three channels for cases 2 and 3, and formats the message with up to three arguments.
     */
    fun logAtLevel(level: Int, message: String, args: List<*>, primary: Boolean, alternate: Boolean) {
        val source = target as W1.d0_2
        // The level passes through r.r_2.g and then the W1.f0_2.a table, and every table value
        // outside 1 to 4 falls to channel V.
        val log: W1.O_2 = when (W1.f0_2.a[r.r_2.g(level)]) {
            1 -> source.zzj().W
            2 -> if (primary) {
                source.zzj().Q
            } else if (!alternate) {
                source.zzj().R
            } else {
                source.zzj().P
            }
            3 -> if (primary) {
                source.zzj().T
            } else if (!alternate) {
                source.zzj().U
            } else {
                source.zzj().S
            }
            4 -> source.zzj().X
            else -> source.zzj().V
        }
        // Argument count picks the call: one, two or three arguments go to b, a or d, while zero
        // or more than three log the message alone and drop the arguments.
        when (args.size) {
            1 -> log.b(args[0], message)
            2 -> log.a(args[0], args[1], message)
            3 -> log.d(message, args[0], args[1], args[2])
            else -> log.c(message)
        }
    }

    /**
     * Ignores the creation extras and builds the model exactly as the one-argument `create` does.
     */
    override fun <T : androidx.lifecycle.ViewModel> create(c: Class<T>, extras: androidx.lifecycle.viewmodel.CreationExtras): T {
        return create(c)
    }

    /**
     * Records activity at `timeMillis`; when the tracker's check passes for that time, it sets the
     * session flag before the flag is read.
     */
    fun updateSession(timeMillis: Long, flag: Boolean) {
        val tracker = target as W1.l1
        tracker.r()
        tracker.y()
        if (tracker.p().w(timeMillis)) {
            tracker.p().W.a(true)
            (tracker.K as W1.j0_2).l().A()
        }
        // The a0 value is updated on every call, whether or not a session starts.
        tracker.p().a0.b(timeMillis)
        // Starts a session whenever the flag is set, whether it was set just above or by
        // `checkForegroundSession`; `startSession` clears it.
        if (tracker.p().W.b()) {
            startSession(timeMillis)
        }
    }

    /**
     * Creates an object with the stored no-argument constructor.
     */
    override fun n(): Any {
        val constructor = target as Constructor<*>
        try {
            return constructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke $constructor with no args", e)
        } catch (e: InvocationTargetException) {
            // Rethrows the exception thrown inside the constructor as the cause, rather than the
            // reflection wrapper.
            throw RuntimeException("Failed to invoke $constructor with no args", e.targetException)
        } catch (e: IllegalAccessException) {
            // Access failures are raised as AssertionError, not RuntimeException, so callers
            // catching RuntimeException do not catch them.
            throw AssertionError(e)
        }
    }

    /**
     * Cancels only this menu's pending submenu runnable, the one `c` posted with the menu as
     * token.
     */
    override fun o(menu: k.l_2, item: k.o_2) {
        (target as k.f_2).P.removeCallbacksAndMessages(menu)
    }

    /**
     * Network errors are only logged, so a failed update check leaves the app unchanged.
     */
    override fun onFailure(call: Call, e: IOException) {
        Log.e("UpdateCheck", "Failed to check update", e)
    }

    /**
     * Reads the update JSON and shows the update dialog on the UI thread when the server's version
     * code is above the installed one.
     */
    override fun onResponse(call: Call, response: Response) {
        response.body?.string()?.let { json ->
            try {
                val update = JSONObject(json)
                // A missing or mistyped field throws JSONException, which the catch below logs, so
                // no dialog appears.
                val latestVersion = update.getInt("version_code")
                val updateUrl = update.getString("update_url")
                val forceUpdate = update.getBoolean("force_update")
                val activity = target as MainActivity
                // From API 28 the long version code is cut to an Int to compare with the server's
                // int value, and older versions read the int field.
                val currentVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    activity.packageManager.getPackageInfo(activity.packageName, 0).longVersionCode.toInt()
                } else {
                    activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
                }
                // Equal versions show no dialog; for example, server 42 and installed 42 do
                // nothing, while 43 and 42 post the dialog.
                if (latestVersion > currentVersion) {
                    activity.runOnUiThread(UpdateDialogRunnable(activity, updateUrl, forceUpdate))
                }
            } catch (e: Exception) {
                Log.e("UpdateCheck", "Error parsing update JSON", e)
            }
        }
    }

    /**
     * Stores the W1.g source for a numeric code in the kind-3 map, replacing any earlier entry for
     * the key.
     */
    @Suppress("UNCHECKED_CAST")
    fun putSourceCode(key: W1.x0_2, code: Int) {
        val source = when (code) {
            -30 -> W1.g.TCF
            -20 -> W1.g.API
            -10 -> W1.g.MANIFEST
            // Codes -20 and 0 both map to API, and any unlisted code, such as 10, stores UNSET
            // instead of failing.
            0 -> W1.g.API
            30 -> W1.g.INITIALIZATION
            else -> W1.g.UNSET
        }
        (target as EnumMap<W1.x0_2, W1.g>).put(key, source)
    }

    @Suppress("UNCHECKED_CAST")
    fun putSource(key: W1.x0_2, source: W1.g) {
        (target as EnumMap<W1.x0_2, W1.g>).put(key, source)
    }

    /**
     * Builds face-options metadata from O7 settings and logs the event asynchronously, at most
     * once per 30 s for each event type.
     */
    @Suppress("UNCHECKED_CAST")
    fun logFaceEvent(options: O7, eventName: t5, details: s5) {
        val builder = e3_2()
        // Each setting selects the "all", "contours" or ACCURATE value only when equal to 2; every
        // other value selects the none or FAST value.
        if (options.k == 2) {
            builder.b = X4.ALL_CLASSIFICATIONS
        } else {
            builder.b = X4.NO_CLASSIFICATIONS
        }
        if (options.j == 2) {
            builder.a = Z4.ALL_LANDMARKS
        } else {
            builder.a = Z4.NO_LANDMARKS
        }
        if (options.l == 2) {
            builder.d = Y4.ALL_CONTOURS
        } else {
            builder.d = Y4.NO_CONTOURS
        }
        if (options.i == 2) {
            builder.c = a5.ACCURATE
        } else {
            builder.c = a5.FAST
        }
        builder.f = options.n
        builder.e = options.m
        val faceOptions = b5(builder)
        // Only the create event is marked 1; every other event name passes 0.
        val isCreate = if (eventName == t5.OPTIONAL_MODULE_FACE_DETECTION_CREATE) 1 else 0
        val logger = target as H7
        val lastLogTimes = logger.i as HashMap<t5, Long>
        val now = SystemClock.elapsedRealtime()
        // Each event type is logged at most once every 30 seconds.
        if (lastLogTimes[eventName] == null || now - (lastLogTimes[eventName] as Long) > TimeUnit.SECONDS.toMillis(30L)) {
            lastLogTimes.put(eventName, now)
            val eventBuilder = C.c_2(19, false)
            val detailsBuilder = R0.r_2(15, false)
            detailsBuilder.L_3 = faceOptions
            detailsBuilder.M = details
            eventBuilder.N = W4(detailsBuilder)
            val event = P1.f_2(eventBuilder, isCreate)
            val versionTask = logger.e
            // Uses the task's version string when the task has already succeeded; otherwise it
            // falls back to a value read from logger.g, so logging never waits on the task.
            val version = if (versionTask.isSuccessful) versionTask.result as String else z1.m_2.c.a(logger.g)
            // The write runs on the executor, while the throttle timestamp was recorded on the
            // calling thread before it.
            b3.m_2.INSTANCE.execute(R4(logger, event, eventName, version, 7))
        }
    }

    /**
     * Opens a session at `timeMillis`, logs the session-start events and clears the
     * pending-session flag.
     */
    fun startSession(timeMillis: Long) {
        val tracker = target as W1.l1
        tracker.r()
        val service = tracker.K as W1.j0_2
        // Returns without touching the stored time or the flag when the service's check fails, so
        // a set flag stays set for the next `updateSession`.
        if (!service.g()) {
            return
        }
        tracker.p().a0.b(timeMillis)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val log = tracker.zzj()
        log.X.b(elapsedRealtime, "Session started, time")
        // The session id is the start time in whole seconds; for example, 12,345 ms gives 12.
        val sessionId = timeMillis / 1000L
        tracker.s().y(timeMillis, sessionId, "auto", "_sid")
        tracker.p().b0.b(sessionId)
        // Clearing the flag here stops `updateSession` from starting a second session until the
        // flag is set again.
        tracker.p().W.a(false)
        val params = Bundle()
        params.putLong("_sid", sessionId)
        tracker.s().J("auto", "_s", params, timeMillis)
        // The extra "_ssr" event is sent only when the stored string is non-empty; null or empty
        // sends only "_s".
        val referrer = tracker.p().g0.g()
        if (!TextUtils.isEmpty(referrer)) {
            val referrerParams = Bundle()
            referrerParams.putString("_ffr", referrer)
            tracker.s().J("auto", "_ssr", referrerParams, timeMillis)
        }
    }

    /**
     * Requires a Service target and returns the S log taken from the W1.j0_2 built for it, after
     * passing it to W1.j0_2.f.
     */
    fun serviceLog(): W1.M_2 {
        val log = W1.j0_2.b(target as Service, null, null).S
        W1.j0_2.f(log)
        return log
    }

    /**
     * For kind 3 this is a "1" followed by one character per W1.x0_2 key in declaration order;
     * every other kind uses Object's text.
     */
    override fun toString(): String {
        return when (kind) {
            3 -> {
                val builder = StringBuilder("1")
                for (key in W1.x0_2.values()) {
                    // Keys missing from the map print UNSET's character, so the text always has
                    // one character per key.
                    var source = (target as EnumMap<*, *>)[key] as W1.g?
                    if (source == null) {
                        source = W1.g.UNSET
                    }
                    builder.append(source.i)
                }
                builder.toString()
            }
            else -> super.toString()
        }
    }

    /**
     * Accepts only calls with an empty origin and records them as an "_err" event with the given
     * params.
     */
    override fun zza(origin: String?, name: String?, params: Bundle?) {
        val empty = TextUtils.isEmpty(origin)
        val tracker = target as W1.G0_2
        // The emptiness check runs first, so a non-empty origin throws before anything is logged.
        if (!empty) {
            throw IllegalStateException("Unexpected call on client side")
        }
        tracker.K("auto", "_err", params, true, true, System.currentTimeMillis())
    }

    companion object {
        /**
         * Parses a one-character setting string into a kind-4 instance.
         */
        @JvmStatic
        fun fromString(value: String?): MultiDispatch {
            // Only strings of length exactly 1 are parsed; null, empty or longer input becomes
            // UNINITIALIZED instead of throwing.
            val setting = if (!TextUtils.isEmpty(value) && value!!.length <= 1) {
                W1.y0_2.e(value[0])
            } else {
                W1.A0_2.UNINITIALIZED
            }
            return MultiDispatch(4, setting)
        }
    }
}
