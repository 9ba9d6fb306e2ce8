package com.bravitor.app

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.receiver.MessageReceiver
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import notify.NotificationChannels
import org.json.JSONObject

/** A push message becomes a notification on the app's channel and a broadcast of its data to the portal screen. */
class PushMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, NotificationChannels.ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(message.notification?.title ?: data["title"] ?: getString(R.string.app_name))
            .setContentText(message.notification?.body ?: data["body"])
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        getSystemService(NotificationManager::class.java).notify(System.currentTimeMillis().toInt(), notification)
        sendBroadcast(
            Intent(MessageReceiver.ACTION).setPackage(packageName)
                .putExtra(MessageReceiver.EXTRA_DATA, JSONObject(data as Map<*, *>).toString())
        )
    }
}
