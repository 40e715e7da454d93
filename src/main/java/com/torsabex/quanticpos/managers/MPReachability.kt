/*
 * checkNetworkStatus compares current availability with the last value seen and logs an MQTT
 * device entry only when it changes. setUpWifi returns a label for the current connection. Nothing
 * in this object sets the two replicator flags; they are only held here.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import android.net.wifi.WifiManager
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPDeviceLogAction
import com.torsabex.quanticpos.helpers.MPDeviceLogModule
import com.torsabex.quanticpos.helpers.MPDeviceLogType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString

object MPReachability {
    /**
     * Starts false, so a first check that finds a network logs NETWORK_UP, while a first check
     * without one logs nothing.
     */
    private var currentNetworkAvailable = false
    var isReplicatorOnline = false
    var isLocalReptlicatorOnline = false

    fun checkNetworkStatus() {
        val currentlyAvailable = MPUtility.isNetworkAvailable(MPGlobalCache.getGlobalContext())
        // Only changes are logged, so repeated polling adds no entries.
        if (currentlyAvailable != currentNetworkAvailable) {
            currentNetworkAvailable = currentlyAvailable
            if (currentlyAvailable) {
                MPDeviceLogManager.makeMQTTDeviceLogEntry( MPDeviceLogType.INTERNET, MPDeviceLogModule.DEVICE_NETWORK, MPDeviceLogAction.NETWORK_UP)
            } else {
                MPDeviceLogManager.makeMQTTDeviceLogEntry( MPDeviceLogType.INTERNET, MPDeviceLogModule.DEVICE_NETWORK, MPDeviceLogAction.NETWORK_DOWN)
            }
        }
    }

    fun setUpWifi() :String{
        val context = MPGlobalCache.getGlobalContext().applicationContext
        if(!MPUtility.wifiOnAndConnected(context) && !MPUtility.ethernetOnAndConnected(context)) return localizedString(R.string.disconnected)
        if (MPUtility.wifiOnAndConnected(context)) {
            //Get connected network Name
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val name = wifiManager.connectionInfo?.ssid
            // The SSID is reported in double quotes, which are removed; a null or empty SSID reads
            // as disconnected.
            return if(!name.isNullOrEmpty()) name.replace("\"","") else localizedString(R.string.disconnected)
        }

        // Reached only when Wi-Fi is not connected but Ethernet is.
        return "LAN"
    }

}
