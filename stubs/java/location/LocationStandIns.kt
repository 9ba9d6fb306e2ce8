// Stand-ins for Play services location's shrunk client internals (location.*): the client with its registered
// listeners and remote service, the service proxy that sends parcels to the service's binder, the requests it
// sends and the binder callbacks that set a task's result when the service answers.
package location

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.tasks.TaskCompletionSource

class LocationClient(private val service: ServiceProxy, private val features: Set<Feature>) {
    @JvmField
    val listeners = HashMap<ListenerHolder.ListenerKey<*>, ListenerRegistration>()

    fun hasFeature(feature: Feature): Boolean = feature in features

    fun remoteService(): ServiceProxy = service
}

/** A registered location listener: the binder the service calls, and the holder that delivers to the listener. */
class ListenerRegistration(@JvmField val transport: Transport) : Binder() {
    class Transport(private val holder: ListenerHolder<*>) {
        fun holder(): ListenerHolder<*> = holder
    }
}

interface ListenerRemover {
    fun removeLocationListener(impl: LocationClient, listener: ListenerHolder.ListenerKey<*>, unregister: Boolean, resultHolder: TaskCompletionSource<Any?>)
}

interface ServiceProxy {
    fun obtainParcel(): Parcel

    fun transact(code: Int, parcel: Parcel)
}

/** Sends one-way transactions to the location service's [remote] binder. */
class LocationServiceProxy(private val remote: IBinder) : ServiceProxy {
    override fun obtainParcel(): Parcel = Parcel.obtain().apply { writeInterfaceToken(DESCRIPTOR) }

    override fun transact(code: Int, parcel: Parcel) {
        try {
            remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
    }

    fun sendUpdate(request: UpdateRequest) {
        val parcel = obtainParcel()
        ParcelWriter.writeParcelable(parcel, request)
        transact(59, parcel)
    }

    companion object {
        const val DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService"
    }
}

object ParcelWriter {
    /** A present marker, then the parcelable's own fields. */
    @JvmStatic
    fun writeParcelable(parcel: Parcel, value: Parcelable) {
        parcel.writeInt(1)
        value.writeToParcel(parcel, 0)
    }
}

/** A request the service reads field by field. */
open class ServiceRequest(private vararg val fields: Any?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) =
        fields.forEach { dest.writeValue(if (it is IInterface) it.asBinder() else it) }

    override fun describeContents() = 0
}

/** Type 1 removes the listener whose binder is [registration]; [key] names it. */
class ListenerRequest(type: Int, request: Parcelable?, registration: IBinder?, callback: IBinder?, key: String?) :
    ServiceRequest(type, request, registration, callback, key)

/** Type 2 removes the listener [listener]; [callback] gets the result. */
class UpdateRequest(
    type: Int,
    request: Parcelable?,
    listener: IBinder?,
    intent: Parcelable?,
    binder: IBinder?,
    callback: IInterface?,
    key: String?
) : ServiceRequest(type, request, listener, intent, binder, callback, key)

/** A callback binder: when the service calls it, [source] gets [result]. */
open class ResultBinder(private val result: Any?, private val source: TaskCompletionSource<Any?>) : Binder(), IInterface {
    override fun asBinder(): IBinder = this

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        source.trySetResult(result)
        return true
    }
}

class ResultCallback(result: Boolean?, source: TaskCompletionSource<Any?>) : ResultBinder(result, source)

class StatusCallback(result: Boolean, source: TaskCompletionSource<Any?>) : ResultBinder(result, source)

class CompletionCallback(kind: Int, source: TaskCompletionSource<Any?>) : ResultBinder(null, source)
