/*
 * Receives USB permission broadcasts and gives the device from the intent to the callback. It acts
 * only on MPSyviviaManager.ACTION_USB_PERMISSION when permission was granted.
 */
package com.torsabex.quanticpos.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager

class UsbReciever(
    private val callback: (UsbDevice?) -> Unit
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent!!.action
        if (MPSyviviaManager.ACTION_USB_PERMISSION == action) {
            val usbDevice = intent.getParcelableExtra<UsbDevice>(
                UsbManager.EXTRA_DEVICE
            )
            // A missing grant flag counts as denied, and usbDevice may be null if the intent
            // carries no device extra.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                callback.invoke(usbDevice)
            }
        }
    }
}
