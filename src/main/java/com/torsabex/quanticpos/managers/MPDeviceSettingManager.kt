package com.torsabex.quanticpos.managers

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import com.torsabex.quanticpos.BuildConfig
import com.torsabex.quanticpos.helpers.MPGlobalCache
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID

/**
 * What the app knows about the device it runs on: its installation ID (made once and kept in the
 * app's preferences, so a terminal document can be tied to this install), build numbers, model
 * and network address.
 */
object MPDeviceSettingManager {

    private const val PREF_FILE = "mp_device_settings"
    private const val KEY_INSTALLATION_ID = "installationID"

    private var cachedIP: String = ""

    fun getInstalltionID(): String {
        val prefs = MPGlobalCache.globalContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        var id = prefs.getString(KEY_INSTALLATION_ID, null)
        if (id.isNullOrEmpty()) {
            id = UUID.randomUUID().toString().uppercase()
            prefs.edit().putString(KEY_INSTALLATION_ID, id).apply()
        }
        return id
    }
    val installtionID: String @JvmName("installtionIDValue") get() = getInstalltionID()

    fun getVersionCode(): Int = BuildConfig.VERSION_CODE
    val versionCode: Int @JvmName("versionCodeValue") get() = getVersionCode()

    fun getBuildVersionName(): String = BuildConfig.VERSION_NAME
    val buildVersionName: String @JvmName("buildVersionNameValue") get() = getBuildVersionName()

    fun getBuildVersionNumber(): String = BuildConfig.VERSION_CODE.toString()
    val buildVersionNumber: String @JvmName("buildVersionNumberValue") get() = getBuildVersionNumber()

    fun getDeviceBundleID(): String = MPGlobalCache.globalContext.packageName
    val deviceBundleID: String @JvmName("deviceBundleIDValue") get() = getDeviceBundleID()

    fun getDeviceBrand(): String = Build.BRAND ?: ""
    val deviceBrand: String @JvmName("deviceBrandValue") get() = getDeviceBrand()

    fun getDeviceManufacture(): String = Build.MANUFACTURER ?: ""
    val deviceManufacture: String @JvmName("deviceManufactureValue") get() = getDeviceManufacture()

    fun getDeviceModel(): String = Build.MODEL ?: ""
    val deviceModel: String @JvmName("deviceModelValue") get() = getDeviceModel()

    fun getDeviceOSVersion(): String = Build.VERSION.RELEASE ?: ""
    val deviceOSVersion: String @JvmName("deviceOSVersionValue") get() = getDeviceOSVersion()

    fun getDeviceName(): String = "${getDeviceManufacture()} ${getDeviceModel()}".trim()
    val deviceName: String @JvmName("deviceNameValue") get() = getDeviceName()

    /** The SSID of the Wi-Fi network, without quotes; empty when none is known. */
    @Suppress("DEPRECATION")
    fun getDeviceSSID(): String {
        return try {
            val wifi = MPGlobalCache.globalContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val ssid = wifi?.connectionInfo?.ssid ?: ""
            if (ssid == WifiManager.UNKNOWN_SSID) "" else ssid.removeSurrounding("\"")
        } catch (e: Exception) {
            ""
        }
    }
    val deviceSSID: String @JvmName("deviceSSIDValue") get() = getDeviceSSID()

    /** The last address refreshIPPublicAddress found. */
    fun getIPAddress(): String {
        if (cachedIP.isEmpty()) refreshIPPublicAddress()
        return cachedIP
    }
    val IPAddress: String @JvmName("IPAddressValue") get() = getIPAddress()

    /** Reads the device's first IPv4 address that isn't loopback and returns it. */
    fun refreshIPPublicAddress(): String {
        cachedIP = try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress ?: ""
        } catch (e: Exception) {
            ""
        }
        return cachedIP
    }

    /** The address search of the Google Places SDK, which this build doesn't carry: nothing to set up. */
    fun initGooglePlacesApi(ctx: Context) {
    }
}
