/*
 * Runs a foreground service whose ongoing notification shows the Couchbase replicator's sync
 * state. onCreate posts the notification with empty text, because a started foreground service has
 * to call startForeground promptly. Every start command registers the shared replicator observer
 * and asks for a replicator restart. After that, each status change reposts the notification under
 * the same id with a localized status text. onDestroy logs the stop, detaches the observer and
 * clears static state held by the payment and utility helpers.
 */
package com.torsabex.quanticpos.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.ReplicatorChange
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPAppStatus
import com.torsabex.quanticpos.helpers.MPDeviceLogAction
import com.torsabex.quanticpos.helpers.MPDeviceLogModule
import com.torsabex.quanticpos.helpers.MPDeviceLogType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.views.MPOrderScreen

class TimerService : Service() {

    override fun onCreate() {
        super.onCreate()
        startNotificationService("")
    }

    /**
     * Runs on every start request, not just the first one. Because the same observer instance is
     * passed to observeForever each time, repeated starts do not stack duplicate observers.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        observeSynStatus()
        restartCouchbaseReplicatorIfStopped()
        // START_STICKY asks the system to recreate the service after killing it. onCreate then
        // rebuilds the foreground notification.
        return START_STICKY
    }

    private fun restartCouchbaseReplicatorIfStopped() {
        // Tries to start the Couchbase replicator when it is stopped or offline.
        CouchbaseHelper.callToStartReplicatorWhenStopedOrOffline()
        MPExecutionManager.startTimerServiceIfNotRunning()
    }

    /**
     * Every call uses notification id 101. Each status update therefore replaces the text of the
     * one existing notification instead of adding another.
     */
    private fun startNotificationService(message: String) {
        val NOTIFICATION_CHANNEL_ID = "my_timer_service"
        val channelName = "My Timer Service"
        val chan = createNotificationChannel(NOTIFICATION_CHANNEL_ID, channelName)
        val openActivity = Intent(this, MPOrderScreen::class.java)
        val requestId = 111
        // FLAG_IMMUTABLE is mandatory for PendingIntents on recent Android versions.
        // FLAG_UPDATE_CURRENT reuses the intent registered under request code 111 and refreshes it
        // rather than creating a second one.
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        val intent: PendingIntent = PendingIntent.getActivity(this, requestId, openActivity, flags)

        val notification: Notification = NotificationCompat.Builder(this, chan)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(intent)
            .setContentTitle(localizedString(R.string.app_name))
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
        // This assignment overwrites any flags the builder set. It leaves only the ongoing flag,
        // so the user cannot swipe the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT
        val notificationId = 101
        // From Android Q onward, startForeground accepts a foreground service type, and data sync
        // is declared here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                notificationId,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            startForeground(notificationId, notification)
        }
    }

    /**
     * Registering a channel id that already exists does not create a duplicate. Once a channel
     * exists, its importance can no longer be changed by code, so IMPORTANCE_NONE stays in effect.
     */
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_NONE
        )
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
        manager.createNotificationChannel(chan)
        return channelId
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    /**
     * The stop is logged before any cleanup so that the entry is still written while the logging
     * scope is alive. The log scope is cleared last.
     */
    override fun onDestroy() {
        MPDeviceLogManager.makeMQTTDeviceLogEntry(
            MPDeviceLogType.SERVICE,
            MPDeviceLogModule.DEVICE_SERVICE,
            MPDeviceLogAction.SERVICE_STOP
        )
        super.onDestroy()
        // Removing the observer is required because observeForever has no lifecycle owner. Without
        // it, the LiveData would keep a reference to this destroyed service and keep calling
        // startForeground on it.
        MPAppStatus.getReplicatorLiveData()?.removeObserver(replicatorObserver)
        MPPaxHelperManager.paxListner = null
        MPUtility.currentBundle = null
        MPPaxHelperManager.currentPOSLink = null
        MPAppStatus.onDestroyCalled()
        MPDeviceLogManager.clearCoroutineScope()
    }

    private fun observeSynStatus() {
        MPAppStatus.getReplicatorLiveData()?.observeForever(replicatorObserver)
    }

    /**
     * Maps each replicator activity level to a notification text. STOPPED, OFFLINE, IDLE and BUSY
     * repost the notification; CONNECTING and any other level change nothing.
     */
    private val replicatorObserver = Observer<ReplicatorChange> { replicatorChange ->
        val synStatus = replicatorChange.replicator.status.activityLevel
        when (synStatus) {
            ReplicatorActivityLevel.STOPPED -> {
                startNotificationService(localizedString(R.string.stopped))
            }

            ReplicatorActivityLevel.OFFLINE -> {
                startNotificationService(localizedString(R.string.offline))
            }

            // While the replicator is connecting, the previous status text stays visible.
            ReplicatorActivityLevel.CONNECTING -> {
            }

            ReplicatorActivityLevel.IDLE -> {
                startNotificationService(localizedString(R.string.online))
            }

            ReplicatorActivityLevel.BUSY -> {
                startNotificationService(localizedString(R.string.syncing))
            }

            else -> {

            }
        }
    }
}
