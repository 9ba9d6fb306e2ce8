package app.support

import com.bravitor.app.MainActivity

/** The bridge's location switch: kind 18 starts the location updates, kind 2 stops them. */
class BridgeRunnable(private val kind: Int, private val activity: MainActivity) : Runnable {
    override fun run() {
        if (kind == 2) activity.fusedLocationClient.removeLocationUpdates(activity.locationCallback)
        else activity.startLocationUpdates()
    }
}
