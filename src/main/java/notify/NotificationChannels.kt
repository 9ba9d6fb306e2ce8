package notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color

/** The app's notification channel, built by CMGSApp step by step (API 26 and up). */
object NotificationChannels {
    const val ID = "campus_alerts"
    private lateinit var channel: NotificationChannel

    /** Makes the channel with its id, name and importance. */
    fun prepare() {
        channel = NotificationChannel(ID, "Campus Alerts", NotificationManager.IMPORTANCE_HIGH)
    }

    /** The channel made by [prepare]. */
    fun create() = channel

    fun configure(channel: NotificationChannel) {
        channel.description = "Messages from the school portal"
    }

    fun enableLights(channel: NotificationChannel) {
        channel.enableLights(true)
        channel.lightColor = Color.RED
    }

    fun enableVibration(channel: NotificationChannel) {
        channel.enableVibration(true)
        channel.vibrationPattern = longArrayOf(0, 500, 250, 500)
    }
}
