// Stand-ins for shrunk androidx lifecycle pieces: the view-model factory interface (Q_2, adapted to the real
// ViewModelProvider.Factory by C.c_2), the activity's LifecycleRegistry (t_2) and ReportFragment's inject (I_2, G_2).
package androidx.lifecycle

import android.app.Activity
import androidx.lifecycle.viewmodel.CreationExtras

/** A view-model factory: by Java class, by Java class with extras, by class reference with extras. */
interface Q_2 {
    fun a(c: Class<*>): ViewModel

    fun l(c: Class<*>, extras: CreationExtras): ViewModel

    fun g(modelClass: kotlin.jvm.internal.d, extras: CreationExtras): ViewModel
}

/** The activity's lifecycle; [g] marks it CREATED when the activity saves its state. */
class t_2(owner: LifecycleOwner) : LifecycleRegistry(owner) {
    fun g() {
        currentState = Lifecycle.State.CREATED
    }
}

/** ReportFragment's companion, read before injecting. */
object I_2 {
    @JvmField
    val L = ReportFragment.Companion
}

object G_2 {
    /** Makes the platform report [activity]'s lifecycle events to its LifecycleRegistry. */
    @JvmStatic
    fun b(activity: Activity) = ReportFragment.injectIfNeededIn(activity)
}
