/*
 * On API 26 and later, registers a notification channel at app start. The channel plays a sound
 * from a raw resource with notification audio attributes, and lights and vibration are turned on
 * through the NotificationChannels helpers.
 */
package com.bravitor.app

import android.app.Application
import android.app.NotificationManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import notify.NotificationChannels

class CMGSApp : Application() {

    override fun onCreate() {

        super.onCreate()

        // Notification channels exist only from Android O onward; older versions skip this whole
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val manager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            val soundUri =
                Uri.parse("android.resource://$packageName/${R.raw.mu_danger}")

            val audioAttributes =
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()

            NotificationChannels.prepare()
            val channel =
                NotificationChannels.create()
            NotificationChannels.configure(channel)
            NotificationChannels.enableLights(channel)
            NotificationChannels.enableVibration(channel)
            channel.setSound(soundUri, audioAttributes)

            // Android keeps a channel's sound once the channel has been created, so calling this
            // again with the same channel does not replace the sound.
            manager.createNotificationChannel(channel)
        }
    }
}
