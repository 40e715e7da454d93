package com.torsabex.quanticpos.helpers

import android.content.Intent
import com.torsabex.quanticpos.socket.socketconn.MonitoringService

fun startMqttIfEnabled() {
    // Without a top activity, nothing is started or stopped.
    val activity = MPUtility.getTopActivity() ?: return
    // Restart the monitoring service when credentials exist and no handler is set; stop it when there are no credentials
    if (MPMqttHelper.socketCred != null && MPGlobalCache.globalContext.msgHandler == null) {
        // Stopping first makes this a fresh restart even if the service is already running.
        activity.stopService(Intent(activity, MonitoringService::class.java))
        activity.startService(Intent(activity, MonitoringService::class.java))
    } else if (MPMqttHelper.socketCred == null && MPUtility.isMyServiceRunning(MonitoringService::class.java.name)) activity.stopService(Intent(activity, MonitoringService::class.java))
}
