/*
 * Posts a system notification with the given title and message. It creates the high-importance
 * channel on first use, builds the notification, then switches to the main dispatcher to post it.
 * As a suspend function, it must be called from a coroutine.
 */
package com.torsabex.quanticpos.helpers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.torsabex.quanticpos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showNotification(title: String, aMessage: String) {

    // Random ids let notifications stack. If two calls draw the same id, the later notification
    // replaces the earlier one.
    val mNotificationId: Int = MPUtility.getRandomNumber(10, 200)

    val applicationContext = MPGlobalCache.globalContext.applicationContext

    // If this is null, the null-safe calls below skip silently and nothing is posted.
    val notificationManager =
        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

    val channelId = "my_package_channel_1" // The id of the channel.
    val channelName =
        "my_package_channel" //     The user-visible name of the channel

    // Create a notification and set the notification channel.

    if (notificationManager?.getNotificationChannel(channelId) == null) {
        // if not already present , will be create
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(channelId, channelName, importance)
        mChannel.enableVibration(true)
        mChannel.lightColor = Color.GREEN
        mChannel.vibrationPattern = longArrayOf(
            100,
            200,
            300,
            400,
            500,
            400,
            300,
            200,
            400
        )
        // The channel's settings apply only when it is first created, so later edits here do not
        // reach an existing channel.
        notificationManager?.createNotificationChannel(mChannel)
    }

    // The second setContentText overrides the first, so the body shows aMessage.
    val mBuilder = NotificationCompat.Builder(applicationContext, channelId)
        .setContentTitle(title)
        .setSmallIcon(android.R.drawable.ic_popup_reminder)
        .setContentText(R.string.app_name.localizedString())
        .setContentText(aMessage)
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(false)
        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        .setTicker(title)
        .setVibrate(longArrayOf(
            100,
            200,
            300,
            400,
            500,
            400
        ))

    val notification = mBuilder.build()

    withContext(Dispatchers.Main) {
        notificationManager?.notify(mNotificationId, notification)
    }

}
