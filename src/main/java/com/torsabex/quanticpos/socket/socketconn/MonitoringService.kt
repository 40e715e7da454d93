/*
 * Keeps one MQTT connection open from a background service and schedules a relaunch ten seconds
 * after the app task is removed. Each start command swaps in a new connection on an IO coroutine,
 * while onDestroy cancels that scope and ends the held connection. The connection field is swapped
 * only under a lock on the service, so a start that races destruction ends its own connection
 * rather than leaving it open.
 */
package com.torsabex.quanticpos.socket.socketconn

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.torsabex.quanticpos.helpers.MPGlobalCache
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MonitoringService : Service() {
    private var context: Context? = null
    private var connection: MQTTConnection? = null
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

   override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        context = this

       serviceScope.launch {
           synchronized(this@MonitoringService) { connection.also { connection = null } }?.end()
           val newConnection = MQTTConnection()
           newConnection.start()
           // If onDestroy cancelled the scope while start ran, the new connection is not stored
           // and is ended as the stale one.
           val stale = synchronized(this@MonitoringService) {
               if (isActive) connection.also { connection = newConnection } else newConnection
           }
           stale?.end()
           if (MPGlobalCache.globalContext.msgHandler === stale) MPGlobalCache.globalContext.msgHandler = null
       }

        // The system will not recreate the service by itself, so after task removal only the alarm
        // set in restart brings it back.
        return Service.START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        restart()
    }

    private fun restart() {
        val restartService = Intent(
            this,
            MonitoringService::class.java
        )
        val restartServicePI = PendingIntent.getService(
            applicationContext, 0, restartService, PendingIntent.FLAG_IMMUTABLE
        )
        val alarmService = getSystemService(ALARM_SERVICE) as AlarmManager
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.add(Calendar.SECOND, 10)
        alarmService[AlarmManager.RTC_WAKEUP, calendar.timeInMillis] = restartServicePI
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        val current = synchronized(this) {
            serviceScope.cancel()
            connection.also { connection = null }
        }
        current?.end()
        MPGlobalCache.globalContext.msgHandler = null
    }
}
