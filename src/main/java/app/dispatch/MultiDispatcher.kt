/*
 * Bundles several small interfaces in one class whose kind field selects the behaviour of
 * newInstance, requestUpdates and getFlagValue. resolveVersion compares a module's local and
 * remote versions through a VersionSource. removeLocationListener removes a listener from a
 * LocationClient under that client's lock and completes a TaskCompletionSource, either at once or
 * through a remote callback. The ViewModel factory returns a DefaultViewModel for any class.
 * getFlagValue calls get() on one holder and then reads one typed value.
 */
package app.dispatch

import location.CompletionCallback
import location.ListenerRegistration
import location.ListenerRemover
import location.ListenerRequest
import location.LocationClient
import location.LocationServiceProxy
import location.ParcelWriter
import location.ResultCallback
import location.ServiceProxy
import location.StatusCallback
import location.UpdateRequest

import flags.FlagSupplier

import versions.ModuleVersions
import versions.VersionInfo
import versions.VersionPolicy
import versions.VersionSource

import androidx.lifecycle.viewmodel.CreationExtras

import instances.InstanceFactory
import com.google.gson.internal.LinkedTreeMap

import com.google.android.gms.tasks.TaskCompletionSource
import tasks.TaskContinuation
import tasks.TaskHandle

import apicalls.ClientCall
import com.google.android.gms.common.api.internal.ListenerHolder

import viewmodels.DefaultViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import mapping.Mapper

import android.content.Context
import android.os.IInterface
import android.os.Looper

import com.google.android.gms.internal.measurement.B3_2
import com.google.android.gms.internal.measurement.D3_2
import com.google.android.gms.internal.measurement.Z2_2
import com.google.android.gms.internal.measurement.a3_2
import com.google.android.gms.internal.measurement.d3_2
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.g3_2
import com.google.android.gms.internal.measurement.l4
import com.google.android.gms.internal.measurement.n4
import com.google.android.gms.internal.measurement.v3_2
import com.google.android.gms.internal.measurement.x3_2
import com.google.android.gms.location.zzo

import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

open class MultiDispatcher(
    @JvmField val kind: Int
) : Mapper, VersionSource, VersionPolicy, ViewModelProvider.Factory, TaskContinuation, ClientCall, ListenerRemover, InstanceFactory, FlagSupplier {
    /**
     * Kind 12 gives a ConcurrentHashMap and 13 a LinkedTreeMap; any other kind, including every
     * preset in the companion, gives an ArrayDeque.
     */
    override fun newInstance(): Any? = when (kind) {
        12 -> ConcurrentHashMap<Any?, Any?>()
        13 -> LinkedTreeMap<Any, Any>()
        else -> ArrayDeque<Any?>()
    }

    /**
     * Always returns null, whatever the key.
     */
    override fun obtainHolder(key: TaskHandle): Any? = null

    /**
     * Selection is 0 when both versions are 0, -1 when local is at least remote, and 1 when remote
     * is newer; for example, local 3 and remote 5 give 1, while 5 and 5 give -1.
     */
    override fun resolveVersion(context: Context, module: String, provider: VersionSource): VersionInfo {
        val versionInfo = VersionInfo()
        versionInfo.localVersion = provider.localVersion(context, module)
        var selection = 1
        val remote = provider.remoteVersion(context, module, true)
        versionInfo.remoteVersion = remote
        val local = versionInfo.localVersion
        if (local == 0 && remote == 0) {
            selection = 0
        } else if (local >= remote) {
            selection = -1
        }
        versionInfo.selection = selection
        return versionInfo
    }

    override fun localVersion(context: Context, module: String): Int =
        ModuleVersions.localVersion(context, module)

    override fun remoteVersion(context: Context, module: String, flag: Boolean): Int =
        ModuleVersions.remoteVersion(context, module, flag)

    override fun removeLocationListener(
        impl: LocationClient,
        listener: ListenerHolder.ListenerKey<*>,
        unregister: Boolean,
        resultHolder: TaskCompletionSource<Any?>
    ) {
        val listeners = impl.listeners
        // Holding the listeners lock makes the lookup, removal and unregistration one step for any
        // code that locks the same map.
        synchronized(listeners) {
            val removed = impl.listeners.remove(listener) as ListenerRegistration?
            if (removed == null) {
                // An unknown listener completes the task with false and sends nothing to the
                // service.
                resultHolder.setResult(false)
                return
            }

            // Clearing the transport's holder stops further deliveries to the removed listener.
            removed.transport.holder().clear()
            if (unregister) {
                // The feature check picks between a raw transaction 89 and the older sendUpdate
                // path.
                if (impl.hasFeature(zzo.zzj)) {
                    val proxy: ServiceProxy = impl.remoteService() as LocationServiceProxy
                    val key = System.identityHashCode(removed)
                    val strLen = key.toString().length
                    // The capacity is the digit count plus 18, the length of "ILocationListener@";
                    // an identity hash of 12345 gives "ILocationListener@12345".
                    val listenerKey = StringBuilder(strLen + 18)
                        .append("ILocationListener@")
                        .append(key)
                        .toString()
                    val request = ListenerRequest(1, null, removed, null, listenerKey)
                    // StatusCallback holds resultHolder, so on this path the task is completed
                    // later by the service's reply, not by this method.
                    val callback = StatusCallback(true, resultHolder)
                    val parcel = proxy.obtainParcel()
                    ParcelWriter.writeParcelable(parcel, request)
                    parcel.writeStrongBinder(callback)
                    proxy.transact(89, parcel)
                } else {
                    val service = impl.remoteService() as LocationServiceProxy
                    service.sendUpdate(UpdateRequest(2, null, removed, null, null, ResultCallback(true, resultHolder), null))
                }
                return
            }
            // Without unregistration the task completes with true as soon as the listener is
            // removed locally.
            resultHolder.setResult(true)
        }
    }

    /**
     * Returns its input unchanged.
     */
    override fun apply(obj: Any?): Any? = obj

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(cls: Class<T>): T = DefaultViewModel() as T

    /**
     * Creation extras are ignored and the call goes to the single-argument create.
     */
    override fun <T : ViewModel> create(cls: Class<T>, creationExtras: CreationExtras): T =
        create(cls)

    /**
     * Only the callback binder is written to the parcel; the result reaches the
     * TaskCompletionSource through that callback. Kind 8 uses transaction 67 and any other kind
     * uses 95.
     */
    override fun requestUpdates(impl: Any?, resultHolder: Any?) {
        val source = resultHolder as TaskCompletionSource<Any?>
        val client = impl as LocationClient
        when (kind) {
            8 -> {
                val proxy: ServiceProxy = client.remoteService() as LocationServiceProxy
                val callback: IInterface = ResultCallback(null, source)
                val parcel = proxy.obtainParcel()
                parcel.writeStrongBinder(callback.asBinder())
                proxy.transact(67, parcel)
            }
            else -> {
                val proxy: ServiceProxy = client.remoteService() as LocationServiceProxy
                val callback: IInterface = CompletionCallback(3, source)
                val parcel = proxy.obtainParcel()
                parcel.writeStrongBinder(callback.asBinder())
                proxy.transact(95, parcel)
            }
        }
    }

    /**
     * Each branch calls get() on one holder before reading its value. Long values are narrowed
     * with toInt(), which drops the high bits outside Int range. The default branch returns a
     * String or null.
     */
    override fun getFlagValue(): Any? {
        return when (kind) {
            17 -> {
                l4.j.get()
                n4.h.a() as Boolean
            }
            18 -> {
                l4.j.get()
                n4.d.a() as Boolean
            }
            19 -> {
                l4.j.get()
                n4.a.a() as Boolean
            }
            20 -> {
                e3_2.j.get()
                (g3_2.Q.a() as Long).toInt()
            }
            21 -> {
                v3_2.j.get()
                x3_2.b.a() as Boolean
            }
            22 -> {
                v3_2.j.get()
                x3_2.a.a() as Boolean
            }
            23 -> {
                B3_2.j.get()
                D3_2.a.a() as Boolean
            }
            24 -> {
                e3_2.j.get()
                (g3_2.U.a() as Long).toInt()
            }
            25 -> {
                d3_2.j.get()
                f3_2.a.a() as Boolean
            }
            26 -> {
                Z2_2.j.get()
                a3_2.a.a() as Boolean
            }
            27 -> {
                e3_2.j.get()
                (g3_2.T.a() as Long).toInt()
            }
            28 -> {
                e3_2.j.get()
                (g3_2.W.a() as Long).toInt()
            }
            else -> {
                e3_2.j.get()
                g3_2.l.a() as String?
            }
        }
    }

    /**
     * The presets use kinds 6 to 10; sharedInstance starts as null.
     */
    companion object {
        @JvmField
        val dequeFactory: MultiDispatcher = MultiDispatcher(6)
        @JvmField
        val mapFactory: MultiDispatcher = MultiDispatcher(7)
        @JvmField
        val locationRemover: MultiDispatcher = MultiDispatcher(8)
        @JvmField
        val loaderFactory: MultiDispatcher = MultiDispatcher(9)
        @JvmField
        val settingsFactory: MultiDispatcher = MultiDispatcher(10)
        @JvmField
        var sharedInstance: MultiDispatcher? = null

        /**
         * A thread without a Looper gets null from myLooper(), so it counts as not the main
         * thread.
         */
        @JvmStatic
        fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    }
}
