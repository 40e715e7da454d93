/*
 * Asks Android for USB permission on every attached device and reports the result through a
 * callback. Each call drops the receiver left by the previous call, registers a new one for the
 * shared permission action, then requests permission device by device. Devices that already have
 * permission report true at once, while later grants arrive through the receiver. The receiver
 * stays registered until the next call.
 */
package com.torsabex.quanticpos.printer

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager

object MPSNBCPrinterManager {
    fun checkPermissionForSNBCPrinter(callBack: (Boolean) -> Unit) {
        val actionUsBPermission = MPSyviviaManager.ACTION_USB_PERMISSION
        val usbManager = MPGlobalCache.globalContext.getSystemService(Context.USB_SERVICE) as UsbManager
        // Unregistering first keeps one receiver alive, so an older callback cannot fire on a
        // newer request's broadcast.
        this.unregisterReceiver()
        usbReciever = UsbReciever(callBack)
        // From Android 12 the intent must be mutable so the system can add the device and grant
        // extras. setPackage keeps the broadcast inside this app.
        val pendingIntent = PendingIntent.getBroadcast(
            MPGlobalCache.globalContext,
            0,
            Intent(actionUsBPermission).setPackage(MPGlobalCache.globalContext.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        )
        val filter = IntentFilter(actionUsBPermission)
        // From Android 13 a receiver registered at runtime must state whether it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MPGlobalCache.globalContext.registerReceiver(usbReciever, filter,
                Context.RECEIVER_EXPORTED)
        } else {
            MPGlobalCache.globalContext.registerReceiver(usbReciever, filter)
        }

        if (usbManager.deviceList == null || usbManager.deviceList.isEmpty()) {
            callBack(false)
            return
        }
        // The callback can fire once for each device that already has permission, and again from
        // the receiver. Opening and closing the device checks that it can be reached, and a failed
        // open ends the loop.
        for (usbDevice in usbManager.deviceList.values) {
            usbManager.requestPermission(usbDevice, pendingIntent)
            if (usbManager.hasPermission(usbDevice)) {
                callBack(true)
                val usbDeviceConnection = usbManager.openDevice(usbDevice)
                if (usbDeviceConnection == null) {
                    break
                }
                usbDeviceConnection.close()
            }
        }
    }

    private class UsbReciever(private val callBack: (Boolean) -> Unit) :
        BroadcastReceiver() {
        /**
         * Reports only granted requests: true when a device extra is present, false without one. A
         * denial sends no callback.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent!!.action
            if (MPSyviviaManager.ACTION_USB_PERMISSION == action) {
                val usbDevice = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,
                        false)
                ) {
                    if (usbDevice != null) {
                        callBack(true)
                    } else {
                        callBack(false)
                    }
                }
            }
        }
    }

    private var usbReciever: UsbReciever? = null

    private fun unregisterReceiver() {
        usbReciever?.let {
            try {
                MPGlobalCache.globalContext.unregisterReceiver(it)
                usbReciever = null
            } catch (_: Exception) {
            }
        }
    }
}
