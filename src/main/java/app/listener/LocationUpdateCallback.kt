/*
 * Receives fused location updates and, depending on the mode, does one of two things. Mode 0
 * checks the attendance screen's position against the school zone. Any other mode forwards every
 * fix to the main page. target is cast to AttendanceActivity in mode 0 and to MainActivity
 * otherwise, so the mode must match the activity passed in.
 */
package app.listener

import android.location.Location
import com.bravitor.app.AttendanceActivity
import com.bravitor.app.MainActivity
import com.bravitor.app.R
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import android.app.Activity
import org.json.JSONObject

internal class LocationUpdateCallback(private val target: Activity, private val mode: Int) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        when (mode) {
            0 -> {
                // A result with no last location leaves the status and the stored coordinates
                // unchanged.
                val location = locationResult.lastLocation ?: return
                val latitude = location.latitude
                val longitude = location.longitude

                val activity = target as AttendanceActivity
                activity.lastLatitude = latitude
                activity.lastLongitude = longitude

                val results = FloatArray(1)
                Location.distanceBetween(
                    latitude, longitude,
                    activity.schoolLatitude, activity.schoolLongitude, results
                )
                val distanceInMeters = results[0]

                // distanceBetween writes the distance in metres into results[0]. With a radius of
                // 100, a fix 120 m away gives OUTSIDE ZONE, while exactly 100 m still counts as
                // inside.
                val inBounds = distanceInMeters <= activity.allowedRadius

                activity.binding.tvLocationStatus.text = if (inBounds) "VERIFIED" else "OUTSIDE ZONE"
                activity.binding.locationIndicator.setBackgroundResource(if (inBounds) R.drawable.btn_location_success else R.drawable.btn_location_error)

                activity.updateStatus(inBounds)
            }

            else -> {
                // A batch may hold several fixes. Each one is sent as its own onLocationReceived
                // call, in order.
                for (location in locationResult.locations) {
                    val locationData = JSONObject().apply {
                        put("lat", location.latitude)
                        put("lng", location.longitude)
                    }
                    (target as MainActivity).dispatchToWebView("onLocationReceived", locationData)
                }
            }
        }
    }
}
