/*
 * Finds a USB serial device by vendor ID, gets permission, opens it and fills in the caller's
 * device object. It also turns raw scale output into a unit and a weight.
 * searchConnectUSBDeviceByVendor registers a permission receiver, then walks the attached devices.
 * Devices that already have permission are opened at once; the others are opened when the receiver
 * gets the grant. Both paths end in openUSBDevice, which calls back only when both a connection
 * and a serial driver are found. parseRawResponse buffers fragments in a shared builder until a
 * carriage return arrives, then parses the text and resets the builder.
 */
package com.torsabex.quanticpos.managers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToFloat
import com.torsabex.quanticpos.helpers.getOnlyAlphbets
import com.torsabex.quanticpos.helpers.getOnlyNumericDigits
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.utils.CustomProber
import com.torsabex.quanticpos.utils.UsbReciever
import com.torsabex.quanticpos.utils.usb.MPUSBConnectionHelper
import com.torsabex.quanticpos.utils.usbSerialForAndroid.driver.UsbSerialDriver
import com.torsabex.quanticpos.utils.usbSerialForAndroid.driver.UsbSerialProber

object MPUSBDataManager {
    const val WRITE_WAIT_MILLIS_FOR_USB = 10000
    private var usbReciever: UsbReciever? = null
    /**
     * These are sample fragments of one reading split across reads. The first two yield a result
     * only once the "\r" in the second has been appended.
     */
    val testResponseSample = "\n00.675L"
    val testResponseSample2 = "B\r\n"
    val testResponseSample3 = "00.675LB\r"

    fun searchConnectUSBDeviceByVendor(
        obj: MPUSBConnectionHelper.MPUSBDeviceObj,
        callback: (data: MPUSBConnectionHelper.MPUSBDeviceObj) -> Unit,
        callbackLog: (log: String) -> Unit
    ) {

        var PERMISSION_ACTION = MPSyviviaManager.ACTION_USB_PERMISSION
        var usbManager = MPGlobalCache.globalContext.getSystemService(Context.USB_SERVICE) as UsbManager
        // The receiver is registered before any permission request, so a grant that arrives later
        // still opens the device.
        usbReciever = UsbReciever({ device ->
            device?.let {
                openUSBDevice(obj, usbManager, device, callback)
            }
        })

        // On Android 12 and above the intent is made mutable so that the system can add the
        // granted device to it.
        val permissionIntent = PendingIntent.getBroadcast(
            MPGlobalCache.globalContext, 0,
            Intent(PERMISSION_ACTION).setPackage(MPGlobalCache.globalContext.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
        )

        val filter = IntentFilter(PERMISSION_ACTION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MPGlobalCache.globalContext.registerReceiver(usbReciever, filter, Context.RECEIVER_EXPORTED)
        } else {
            MPGlobalCache.globalContext.registerReceiver(usbReciever, filter)
        }


        // Every attached device with a matching vendor ID is handled, so two matches can invoke
        // the callback twice.
        for (device in usbManager.deviceList) {
            callbackLog.invoke("VendorID " + device.value.vendorId)
            if (device.value.vendorId == obj.vendorID) {
                val usbDevice = device.value
                if (usbManager.hasPermission(usbDevice)) {
                    openUSBDevice(
                        obj, usbManager, usbDevice, callback
                    )
                } else {
                    usbManager.requestPermission(usbDevice, permissionIntent)
                }
            }
        }
    }

    fun unRegisterReceiver() {
        // Errors while unregistering are ignored, and in that case the reference is kept.
        usbReciever?.let {
            try {
                MPGlobalCache.globalContext.unregisterReceiver(usbReciever)
                usbReciever = null
            } catch (ex: Exception) {

            }

        }
    }

    private fun openUSBDevice(
        data: MPUSBConnectionHelper.MPUSBDeviceObj,
        usbManager: UsbManager,
        usbDevice: UsbDevice,
        callback: (data: MPUSBConnectionHelper.MPUSBDeviceObj) -> Unit
    ) {
        val connection = usbManager.openDevice(usbDevice)
        // When the device cannot be opened, nothing happens and the callback is not invoked.
        if (connection != null) {
            val customProber = CustomProber.getCustomProber()
            // The default prober is tried first; the custom prober is a fallback for devices it
            // does not recognise.
            var driver: UsbSerialDriver? = UsbSerialProber.getDefaultProber().probeDevice(usbDevice)
            if (driver == null) {
                driver = customProber.probeDevice(usbDevice)
            }
            if (driver != null) {
                data.device = usbDevice
                data.driver = driver
                data.connection = connection

                val ports = driver.ports
                if (ports != null) {
                    // The loop leaves port at the last index, for example 1 for two ports. With no
                    // ports, the value stays unchanged.
                    for (i in ports.indices) {
                        data.port = i
                    }
                }
                callback.invoke(data)
                QMessage.showDebugToast(usbDevice.productName + " Connected")
            } else {
                // Without a driver the connection is closed, so no open handle is left behind.
                connection.close()
            }
        }
    }
    /**
     * The buffer is shared by every caller and holds partial text between reads.
     */
    var responseBuilder = StringBuilder()
    fun parseRawResponse(result: String): Pair<String, Float>? {
        responseBuilder.append(result)
        // A carriage return marks the end of a reading. Any text after it in the same chunk is
        // parsed along with it, and then it is cleared.
        if (responseBuilder.contains("\r")) {
            val fullResult = responseBuilder.toString()
            var parsedResult = parseWeightScaleResponse(fullResult)
            responseBuilder.clear()
            return parsedResult
        }
        return null
    }

    private fun parseWeightScaleResponse(fullResult: String): Pair<String, Float>? {

        val result = fullResult
            .replace("\n", "")
            .replace("\r", "")
            .replace(" ", "")
            .trim()

        // A reading that starts with six underscores is reported as overweight and gives no value.
        if (result.length >= 6 && result.take(6) == "______") {
            QMessage.showToast("Over Weight")
            return null
        }
        val weightUnit = result.getOnlyAlphbets()
        var response: Pair<String, Float>? = null
        if (weightUnit.isNotEmpty()) {
            // The number is taken only from the text before the unit letters. For example,
            // 00.675LB splits into 00.675 and LB.
            val weight = result.substringBefore(weightUnit).getOnlyNumericDigits().fromAnyToFloat()

            weight?.let {
                response = Pair(weightUnit, weight)
            }
        }

        return response

    }


    /**
     * Builds the serial settings and command bytes that the shown code sets for the PDN scale
     * request.
     */
    fun getRequestForPDNScale(): MPUSBConnectionHelper.MPUSBDeviceObj {
        val dataToWeigh = MPUSBConnectionHelper.MPUSBDeviceObj()
        dataToWeigh.vendorID = 1027
        dataToWeigh.dataBits = 7
        dataToWeigh.stopBits = 1
        dataToWeigh.baudRate = 9600
        dataToWeigh.parity = 2
        dataToWeigh.hexData = byteArrayOf(0x57, 0x0D) // "57 0D"

        return dataToWeigh
    }

    fun getTestResponse(): String {
        return "30 32 2E 31 34 30 4B 47 02.140KG\n30 OD 03   0.."
    }

}
