/*
 * Opens a USB printer through the Print library and reports the outcome to one stored callback.
 * connectToUSBPrinter scans the attached devices for a printer-class interface and asks the system
 * for permission. The reply arrives through mUsbReceiver, which opens the port once access is
 * granted. The same receiver closes the port and reports false on USB detach, on a Bluetooth ACL
 * disconnect, or when the adapter turns off. The object's fields hold the device, the callback and
 * the registration flag across these calls, and each path that reports a result then clears
 * callbackConnect.
 */
package com.torsabex.quanticpos.printer

import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager

import print.Print

object MPAMPPrinterManager{

    /**
     * Looked up again on each connect call.
     */
    private var mUsbManager: UsbManager? = null
    /**
     * Shared with the receiver, which overwrites it with whatever device each broadcast carries.
     */
    private var device: UsbDevice? = null
    /**
     * Stops the receiver from being registered twice.
     */
    private var isUSBReceiverRegistered: Boolean = false
    private var isDeviceConnected: Boolean = false
    /**
     * A one-shot result. A later connect call replaces it, and the receiver clears it after
     * invoking it.
     */
    private var callbackConnect: ((Boolean) -> Unit)? = null

    /**
     * The result is not returned here. It reaches the callback later from the receiver, or at once
     * if no printer interface is found.
     */
    fun connectToUSBPrinter(callback: (Boolean) -> Unit) {

        this.callbackConnect = callback
        mUsbManager =
            MPGlobalCache.globalContext.getSystemService(Context.USB_SERVICE) as? UsbManager
        // This is null when the USB service is unavailable, and then the callback is not invoked.
        val deviceIterator = mUsbManager?.deviceList?.values?.iterator()
        var iterFacesInt: UsbInterface?
        var aBytes: Int

        if (deviceIterator != null) {
            val intent = Intent(MPSyviviaManager.ACTION_USB_PERMISSION)
            // Naming this package makes the permission broadcast explicit, so it reaches only this
            // app.
            intent.setPackage(MPGlobalCache.globalContext.packageName)

            // From Android 12 a PendingIntent must declare its mutability. Mutable lets the system
            // add the device and permission-granted extras that the receiver reads.
            val flags = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> PendingIntent.FLAG_MUTABLE
                else -> 0
            }
            val pendingIntent =
                PendingIntent.getBroadcast(
                    MPGlobalCache.globalContext,
                    0, intent,
                    flags
                )

            // Registered before any request so that the permission reply cannot arrive unheard.
            if (!isUSBReceiverRegistered) registerUSBReceiver()
            var permissionRequested = false
            // The break only leaves the interface loop, so every device with a printer interface
            // gets its own permission request. With two printers attached, two requests go out and
            // each reply runs the receiver.
            while (deviceIterator.hasNext()) {

                device = deviceIterator.next()

                aBytes = device?.interfaceCount ?: 0

                for (i in 0 until aBytes) {

                    iterFacesInt = device?.getInterface(i)

                    if (iterFacesInt != null) {
                        val iClass: Int = iterFacesInt.interfaceClass

                        // USB interface class 7 is the printer class
                        if (iClass == 7) {
                            mUsbManager?.requestPermission(device, pendingIntent)
                            permissionRequested = true

                            break
                        }
                    }

                }

            }

            // The callback is copied and cleared before it is invoked. That way a callback that
            // starts a new connect keeps its fresh callback.
            if (!permissionRequested) {
                val cb = callbackConnect
                callbackConnect = null
                cb?.invoke(false)
            }

        }
    }

    private fun registerUSBReceiver() {

        // A single receiver handles the permission reply, USB detach, and both Bluetooth events.
        var iFilter = IntentFilter(MPSyviviaManager.ACTION_USB_PERMISSION)
        iFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        iFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        iFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)

        // From API 33 the flagged overload is used, marking the receiver as not exported to other
        // apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            MPGlobalCache.globalContext.registerReceiver(
                mUsbReceiver, iFilter,
                Context.RECEIVER_NOT_EXPORTED
            )

        } else {
            MPGlobalCache.globalContext.registerReceiver(mUsbReceiver, iFilter)
        }
        isUSBReceiverRegistered = true
    }

    /**
     * The flag guard matters because unregisterReceiver throws for a receiver that is not
     * registered.
     */
    fun unRegisterAMPUSB() {
        if (isUSBReceiverRegistered) {
            MPGlobalCache.globalContext.unregisterReceiver(mUsbReceiver)
            isUSBReceiverRegistered = false
        }
    }

    private val mUsbReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action

                if (MPSyviviaManager.ACTION_USB_PERMISSION == action) {

                    // Locks on the receiver object itself.
                    synchronized(this) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // From API 33 the typed overload is used. The untyped one is
                            // deprecated there.
                            device = intent.getParcelableExtra(
                                UsbManager.EXTRA_DEVICE, UsbDevice::class.java
                            )
                        } else {
                            device =
                                intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                        }

                        // Permission was denied, or the extra is missing, so false is reported.
                        if (!intent.getBooleanExtra(
                                UsbManager.EXTRA_PERMISSION_GRANTED,
                                false
                            )
                        ) {
                            isDeviceConnected = false

                            callbackConnect?.invoke(false)
                            callbackConnect = null

                            return
                        }

                        val aBytes = if (device != null) device!!.interfaceCount else 0
                        var iterFacesInt: UsbInterface?
                        var iClass: Int
                        var retMain = 0

                        if (device != null) {

                            // Interfaces are checked in order. A non-printer interface ends the
                            // scan with false. A printer interface opens the port, where a return
                            // of 0 counts as success.
                            for (i in 0 until aBytes) {
                                iterFacesInt = device!!.getInterface(i)
                                iClass = iterFacesInt.interfaceClass
                                if (iClass == 7) {
                                    retMain = Print.PortOpen(
                                         MPGlobalCache.globalContext, device
                                    )
                                    if (retMain != 0) {
                                        isDeviceConnected = false

                                        callbackConnect?.invoke(false)
                                        callbackConnect = null
                                        return

                                    } else {
                                        isDeviceConnected = true

                                        callbackConnect?.invoke(true)
                                        callbackConnect = null
                                        // The loop continues, but the callback is already null, so
                                        // later interfaces cannot report a second result.
                                        continue
                                    }
                                } else {
                                    isDeviceConnected = false

                                    callbackConnect?.invoke(false)
                                    callbackConnect = null
                                    return
                                }
                            }
                        }
                    }
                }
                // This check runs independently of the permission branch. Each action matches at
                // most one branch.
                if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {

                    // The detached device replaces the stored one whether or not it was the
                    // printer.
                    device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)

                    val aBytes = if (device != null) device!!.interfaceCount else 0
                    var iterFacesInt: UsbInterface?
                    var iClass: Int

                    if (device != null) {

                        for (i in 0 until aBytes) {
                            iterFacesInt = device!!.getInterface(i)
                            iClass = iterFacesInt.interfaceClass
                            // The shared port is closed only if the detached device has a printer
                            // interface.
                            if (iClass == 7) {
                                Print.PortClose()

                                isDeviceConnected = false

                                callbackConnect?.invoke(false)
                                callbackConnect = null
                            }
                        }
                    }
                }


                if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
                    // The port is closed only if it is open, so a disconnect with no open port
                    // leaves the state unchanged.
                    if (Print.IsOpened()) {
                        Print.PortClose()

                        isDeviceConnected = false
                        callbackConnect?.invoke(false)
                        callbackConnect = null
                    }

                } else if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                    // A missing extra yields ERROR, which matches no case, so nothing happens.
                    val blueState = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                    )

                    when (blueState) {
                        BluetoothAdapter.STATE_OFF ->
                            if (Print.IsOpened()) {
                                Print.PortClose()

                                isDeviceConnected = false
                                callbackConnect?.invoke(false)
                                callbackConnect = null
                            }
                    }
                }

            } catch (e: Exception) {
                val cb = callbackConnect
                callbackConnect = null
                cb?.invoke(false)
            }


        }
    }


}
