// Stand-in for Google Play services location (not served here): a fused-location client over the platform
// LocationManager's GPS provider, and a settings check that fails with a resolution (open the location
// settings) while GPS is off.
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

class LocationRequest private constructor(val priority: Int, val intervalMillis: Long, val minUpdateIntervalMillis: Long) {
    class Builder(private val priority: Int, private val intervalMillis: Long) {
        private var minUpdateIntervalMillis = intervalMillis
        fun setMinUpdateIntervalMillis(millis: Long) = apply { minUpdateIntervalMillis = millis }
        fun build() = LocationRequest(priority, intervalMillis, minUpdateIntervalMillis)
    }
}

class LocationSettingsRequest private constructor(val locationRequests: List<LocationRequest>, val alwaysShow: Boolean) {
    class Builder {
        private val requests = mutableListOf<LocationRequest>()
        private var alwaysShow = false
        fun addLocationRequest(request: LocationRequest) = apply { requests.add(request) }
        fun setAlwaysShow(show: Boolean) = apply { alwaysShow = show }
        fun build() = LocationSettingsRequest(requests.toList(), alwaysShow)
    }
}

class LocationSettingsResponse

open class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

class FusedLocationProviderClient(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /**
     * Reads only the GPS provider's last known fix, null when it has none; the real client fuses
     * all providers.
     */
    val lastLocation: Task<Location> get() = Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

    /** Each GPS fix goes to [callback] on [looper] as it comes. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void?> {
        val listener = listeners.getOrPut(callback) { LocationListener { callback.onLocationResult(LocationResult(listOf(it))) } }
        // Ignores the request's priority and intervals and asks GPS for every fix (0 ms, 0 m); the
        // real client paces updates by the request.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, looper)
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}

class SettingsClient(private val context: Context) {
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Ignores the request's entries and alwaysShow and checks only that GPS is on, unlike the
        // real client.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return Tasks.forResult(LocationSettingsResponse())
        val settings = PendingIntent.getActivity(
            context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE
        )
        return Tasks.forException(
            ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied", settings))
        )
    }
}

object LocationServices {
    @JvmStatic fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
    @JvmStatic fun getSettingsClient(context: Context) = SettingsClient(context)
}
