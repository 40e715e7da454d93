/*
 * Builds a DeviceinfoVo snapshot of the terminal and hands it to the callback. Firmware, serial,
 * kernel versions and the device manager SDK version are read first. Model, storage, RAM and
 * battery then each run in their own try block. A failure in one of those later blocks is only
 * printed and leaves its fields unset, and Success is still delivered. An exception thrown in the
 * first part reaches the outer catch, which reports Fail instead.
 */
package com.jalvonor.valorvp500sdk

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs

import com.newland.nsdk.core.api.common.exception.NSDKException
import com.newland.nsdk.core.api.internal.devicemanager.DeviceInfo
import com.newland.nsdk.core.api.internal.devicemanager.DeviceManager
import com.newland.sdk.emvl3.internal.transaction.EmvL3Impl
import com.jalvonor.valorsdk.Listener.OnDeviceinfoResult
import com.jalvonor.valorsdk.Vo.DeviceinfoVo

import java.text.DecimalFormat

internal class DeviceInfoCollector {
    /**
     * Invokes the callback synchronously before returning; storage and memory sizes are whole
     * megabytes formatted with two decimals.
     */
    fun getDeviceInfo(context: Context, result: OnDeviceinfoResult) {
        val info = DeviceinfoVo()
        try {
            val fingerprint = Build.DISPLAY
            val VERSIONID="v4.3.0"
            info.FirmwareVer = fingerprint
            info.SerialNum = ApplicationUtil().getTerminalSerial(false)
            EmvManager.getInstance().getEmvL3()
            info.CtosApi = VERSIONID
            info.CL_KernelVer = " "
            // The cast assumes the EMV L3 instance is an EmvL3Impl; any other type throws
            // ClassCastException, which the outer catch turns into Fail.
            val version = (EmvManager.getInstance().getEmvL3() as EmvL3Impl).getVersion(1)
            info.CT_KernelVer = version
            var deviceManager: DeviceManager? =null
            // Without a module manager there is no DEVICE_MANAGER to query, so collection stops
            // here before model, storage, RAM or battery are read.
            if (ServiceHelper.getInstance().getModuleManager() == null) {
                throw NsdkUninitializedException()
            } else {
                deviceManager = ServiceHelper.getInstance().getModuleManager()
                    .getModule("DEVICE_MANAGER") as DeviceManager
                val deviceManagerSdkVersion = deviceManager.SDKVersion
                info.VEN_SDLVer = deviceManagerSdkVersion
            }

            var deviceModel: String? = null
            try {
                // A null result or an NSDKException leaves Device_Model null instead of failing
                // the whole call.
                val deviceInfo: DeviceInfo? = DeviceInfoHelper.currentDeviceInfo()
                if (deviceInfo != null) {
                    deviceModel = deviceInfo.deviceModel
                }
            } catch (e: NSDKException) {
                e.printStackTrace()
            }
            info.Device_Model = deviceModel

            try {
                // Total adds the system partition (root directory) to external storage. For
                // example, 1,000 blocks of 4096 bytes is 4,096,000 bytes, which integer division
                // by 1024*1024 truncates to 3, formatted as "3.00 MB".
                val internalStat = StatFs(Environment.getRootDirectory().absolutePath)
                val externalStat = StatFs(Environment.getExternalStorageDirectory().absolutePath)
                val internalTotal =
                    (internalStat.blockCountLong * internalStat.blockSizeLong) / (1024 * 1024)
                val internalFree =
                    (internalStat.availableBlocksLong * internalStat.blockSizeLong) / (1024 * 1024)
                val externalTotal =
                    (externalStat.blockCountLong * externalStat.blockSizeLong) / (1024 * 1024)
                val externalFree =
                    (externalStat.availableBlocksLong * externalStat.blockSizeLong) / (1024 * 1024)
                val total = internalTotal + externalTotal
                val free = internalFree + externalFree
                // Free counts only blocks available to apps, so used also includes reserved
                // blocks.
                val used = total - free
                val d = DecimalFormat("0.00")
                AppLogger().logDebug("Total memory", d.format(total).toString())
                AppLogger().logDebug("free memory", d.format(free).toString())
                AppLogger().logDebug("used memory", d.format(used).toString())
                info.Total_DiskSize = d.format(total).toString() + " MB"
                info.Used_DiskSize = d.format(used).toString() + " MB"
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val mi = ActivityManager.MemoryInfo()
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                activityManager.getMemoryInfo(mi)

                val d = DecimalFormat("0.00")
                info.Total_RamSize = d.format(mi.totalMem / 1048576L).toString() + " MB"
                // Used RAM is total minus what the system reports as available, truncated to whole
                // MB before formatting.
                val usedRamMb = (mi.totalMem - mi.availMem) / 1048576L
                info.Used_RamSize = d.format(usedRamMb).toString() + " MB"
                AppLogger().logDebug("used Ram memory", d.format(usedRamMb).toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                var batteryStatus: Intent? = null
                var chargePlug=0
                var usbCharge=false
                var acCharge =false
                var isCharging=false
                val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                var batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                AppLogger().logDebug("Battery Percentage 4--->", "" + batLevel)
                info.BatteryPerc = batLevel.toString()
                var ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                // A null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
                // Intent without keeping a registration. If that Intent is null, status and plug
                // become 0, which reads as not charging.
                batteryStatus = context.applicationContext.registerReceiver(null, ifilter)
                val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: 0
                // A full battery that is still on power counts as charging.
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL
                AppLogger().logDebug("isCharging", isCharging.toString())
                chargePlug = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: 0
                usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB
                acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC
                AppLogger().logDebug("isusbCharge", usbCharge.toString())
                AppLogger().logDebug("isacCharge", acCharge.toString())
                val status1:String
                // USB is checked before AC; any other plug type while charging, such as wireless,
                // gives plain CHARGING.
                status1 = if(isCharging && usbCharge){
                    "CHARGING_USB"
                } else if(isCharging && acCharge){
                    "CHARGING_AC"
                } else if(isCharging){
                    "CHARGING"
                } else {
                    "NON-CHARGING"
                }
                info.BatteryStatus = status1
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached even when the model, storage, RAM or battery blocks failed, so the receiver
            // must cope with unset fields.
            result.Success(info)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger().logDebug("GetDeviceinfo", e.toString())
            result.Fail("Get Fail")
        }
    }
}
