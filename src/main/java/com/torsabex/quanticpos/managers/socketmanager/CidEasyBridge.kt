/*
 * Finds and connects a USB caller-ID device (matched only by a fixed vendor and product ID) and
 * forwards each incoming caller number to the socket manager in the global cache, or runs a fake
 * binder in test mode. init picks the mode and leads, in real mode, to connectRealDevice, which
 * registers attach, detach and permission receivers and then scans the USB device list. The scan
 * puts each matching device into bindingList with a null binder, and traceBindedDevices asks
 * permission for one such device at a time. Each permission broadcast runs
 * handlePermissionResults, which creates and starts a UsbDataBinder for each granted device and
 * then asks for the next one. destroy undoes all of this, and init must run again before
 * rescanUsbFromExternal does anything.
 */
package com.torsabex.quanticpos.managers.socketmanager

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.showLogs

object CidEasyBridge {

    private const val TAG = "CidEasyBridge"

    /**
     * Set only in fake mode and cleared by destroy; getFakeBinder hands it out, so it is null in
     * real mode or before init.
     */
    private var fakeBinder: UsbDataBinderFake? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by init and cleared by destroy; rescanUsbFromExternal does nothing and isReady returns
     * false while it is false.
     */
    private var isInitialized = false

    private var usbManager: UsbManager? = null
    private var permissionIntent: PendingIntent? = null
    /**
     * Key is a matched device, value its binder; a null value means the device was found but has
     * no binder yet. Entries are added in traceUsbDevices, filled in handlePermissionResults, and
     * removed on detach, on a refused request, or by destroy.
     */
    private val bindingList = HashMap<UsbDevice, UsbDataBinder?>()

    // CidEasy VID & PID
    private const val DEVICE_VENDOR_ID = 0x1234
    /**
     * This vendor and product pair is the only test used to pick the caller-ID device from the USB
     * list.
     */
    private const val DEVICE_PRODUCT_ID = 0x0001

    /**
     * Holds the mode chosen by the last init; init compares against it to decide whether a second
     * call must reset everything.
     */
    private var useFakeDevice = false

    private const val ACTION_USB_PERMISSION = "com.cideasy.USB_PERMISSION"
    /**
     * Makes sure the three receivers are registered once, and lets destroy unregister them only
     * when they were registered.
     */
    private var receiversRegistered = false

    /**
     * Last device visited by traceBindedDevices; when that loop stops at a request, this is the
     * device whose permission was just asked, which handlePermissionResults uses to spot a
     * refusal.
     */
    var udevice: UsbDevice? = null
        private set

    /**
     * Does nothing unless keyShowOrderScreenCallerID equals 1. For example, init(false) twice
     * leaves the second call as a no-op, while init(false) then init(true) runs destroy first and
     * then starts fake mode.
     */
    fun init(useFakeDevice: Boolean = false) {
        if (MPCommonFunctions.keyShowOrderScreenCallerID != 1) return
        val context: Context = MPGlobalCache.globalContext

        if (isInitialized) {
            if (this.useFakeDevice == useFakeDevice) {
                showLogs(TAG, "init: already initialized. Updated listener only.")
                return
            }

            // We need to reset mode
            destroy()


        }

        this.useFakeDevice = useFakeDevice
        // Set in both modes, though only the real USB path reads it; traceUsbDevices and the
        // permission code stop early when it is null.
        usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

        // Set before any device is found, so isReady turns true even if no device is plugged in or
        // permission is never granted.
        isInitialized = true

        showLogs(TAG, "CidEasyBridge init → useFakeDevice=$useFakeDevice, DEVICE_VENDOR_ID=$DEVICE_VENDOR_ID, DEVICE_PRODUCT_ID=$DEVICE_PRODUCT_ID")

        if (useFakeDevice) {
            showLogs(TAG, "Initializing FAKE CallerID device (test mode)")
            setupFakeBinder()
        } else {
            debug("Initializing REAL CallerID device (USB mode)")
            connectRealDevice()
        }
    }

    /**
     * Reports only that init ran, not that a device is bound or that a binder is running.
     */
    fun isReady(): Boolean = isInitialized

    // ---------------- FAKE DEVICE FLOW ----------------

    private fun setupFakeBinder() {
        showLogs(TAG, "setupFakeBinder: creating UsbDataBinderFake")
        // The fake listener logs port, time and callee but passes only the caller number to the
        // socket manager.
        fakeBinder = UsbDataBinderFake().apply {
            setFakeListener(object : UsbDataBinder.BinderListener {
                override fun onBinderCliReceived(
                    thePort: Char,
                    theDateTime: String,
                    theCaller: String,
                    theCallee: String
                ) {
                    showLogs(TAG, "FAKE onBinderCliReceived → port=$thePort, dateTime=$theDateTime, caller=$theCaller, callee=$theCallee")
                    debug("onCallerReceived -> caller=$theCaller, callee=$theCallee, port=$thePort, dateTime=$theDateTime")
                    val context: MPGlobalCache = MPGlobalCache.globalContext
                    // If the global cache holds no socket manager, the safe call drops the caller
                    // number without error.
                    context.mpCallerIdSocketManger?.receivedCallerIdString(theCaller)
                }

                override fun onBinderLineEvent(thePort: Char, theEvent: String) {
                    showLogs(TAG, "FAKE onBinderLineEvent → port=$thePort, event=$theEvent")
                }

            })
        }
    }

    // ---------------- REAL USB FLOW ----------------

    private fun connectRealDevice() {
        val context: Context = MPGlobalCache.globalContext

        if (context == null) return

        debug("connectRealDevice: registering USB attach/detach & permission receivers")

        // Guarded by the flag so repeated connectRealDevice calls, for example after a mode reset,
        // do not register the same receivers twice.
        if (!receiversRegistered) {
            // ---------- REGISTER RECEIVERS ----------
            context.registerReceiver(usbAttachReceiver, IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED))
            context.registerReceiver(usbDetachReceiver, IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED))

            // Modern Android permission PendingIntent + receiver
            permissionIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                debug("Creating PendingIntent (TIRAMISU+), action=$ACTION_USB_PERMISSION, FLAG_IMMUTABLE")
                PendingIntent.getBroadcast(
                    context, 0,
                    Intent(ACTION_USB_PERMISSION),
                    PendingIntent.FLAG_IMMUTABLE
                ).also {
                    debug("Registering usbPermissionReceiver with RECEIVER_EXPORTED")
                    context.registerReceiver(usbPermissionReceiver, IntentFilter(ACTION_USB_PERMISSION), Context.RECEIVER_EXPORTED)
                }
            } else {
                debug("Creating PendingIntent (pre-TIRAMISU), action=$ACTION_USB_PERMISSION")
                PendingIntent.getBroadcast(
                    context, 0,
                    Intent(ACTION_USB_PERMISSION),
                    0
                ).also {
                    debug("Registering usbPermissionReceiver (pre-TIRAMISU)")
                    context.registerReceiver(usbPermissionReceiver, IntentFilter(ACTION_USB_PERMISSION))
                }
            }

            receiversRegistered = true
        } else {
            debug("connectRealDevice: receivers already registered, skipping re-register")
        }
        // ---------- SCAN AND REQUEST ----------
        traceUsbDevices()
    }

    /**
     * Lets outside code force a new USB scan; it is a no-op before init and in fake mode.
     */
    fun rescanUsbFromExternal() {
        // Only used in REAL USB mode
        if (!isInitialized) {
            debug("rescanUsbFromExternal: ignored because not initialized")
            return
        }
        if (useFakeDevice) {
            debug("rescanUsbFromExternal: ignored because useFakeDevice=true")
            return
        }
        debug("rescanUsbFromExternal: triggering traceUsbDevices()")
        traceUsbDevices()
    }


    fun getFakeBinder(): UsbDataBinderFake? {
        return fakeBinder
    }

    /**
     * Adds each newly seen matching device with a null binder and leaves existing entries alone,
     * so a running binder is never replaced. Devices that have gone away are not removed here;
     * only the detach receiver does that. With two matching devices present, both get null entries
     * and traceBindedDevices then asks for the first.
     */
    private fun traceUsbDevices() {
        val theManager = usbManager

        if (theManager == null) {
            debug("traceUsbDevices: usbManager is null (not initialized?)")
            return
        }

        // Any throwable from reading the device list or requesting permission is logged through
        // debug and dropped; nothing retries until the next attach, rescan or permission
        // broadcast.
        try {
            val devicesMap: Map<String, UsbDevice> = theManager.deviceList
            debug("traceUsbDevices: usbManager.deviceList.size=${devicesMap.size}")

            for (device in devicesMap.values) {
                debug("traceUsbDevices: found device → ${deviceSummary(device)}")

                // Filter by VID & PID
                if (device.vendorId == DEVICE_VENDOR_ID &&
                    device.productId == DEVICE_PRODUCT_ID
                ) {
                    if (!bindingList.containsKey(device)) {
                        debug("MATCHED CidEasy device (VID/PID). NEW DEVICE DETECTED : ${device.deviceName}")
                        bindingList[device] = null
                    } else {
                        debug("MATCHED CidEasy device but already in bindingList : ${device.deviceName}")
                    }
                } else {
                    debug("Device does NOT match CidEasy VID/PID, ignoring.")
                }
            }

            debug("traceUsbDevices: bindingList.size=${bindingList.size}")
            traceBindedDevices()

        } catch (t: Throwable) {
            // This will catch EVERYTHING: Exception, IllegalStateException, etc.
            debug("traceUsbDevices: FATAL ${t.javaClass.simpleName}: ${t.message}")
        }
    }

    /**
     * Asks permission for at most one unbound device per call, in HashMap order; the break means
     * the next device is asked only after handlePermissionResults calls this again.
     */
    private fun traceBindedDevices() {
        // Check what devices have a binder
        val theManager = usbManager ?: return
        debug("traceBindedDevices: checking bindingList (size=${bindingList.size})")
        for ((bindKey: UsbDevice, bindValue: UsbDataBinder?) in bindingList) {
            // Updated on every pass, so after the loop udevice is the device just asked, or the
            // last entry when every device already has a binder.
            udevice = bindKey

            val hasPerm = theManager.hasPermission(bindKey)
            debug("traceBindedDevices: device=${deviceSummary(bindKey)}, hasBinder=${bindValue != null}, hasPermission=$hasPerm")
            if (bindValue == null) {
                // Device present, but no binder yet → request permission
                debug("No binder yet for device=${bindKey.deviceName}. Requesting permission...")
                theManager.requestPermission(bindKey, permissionIntent)
                debug("REQUESTING PERMISSION : ${bindKey.deviceName}")
                break
            } else {
                debug("Binder already exists for device=${bindKey.deviceName}, skipping permission request.")
            }
        }
    }

    /**
     * Does not read the grant flag from the broadcast. It rechecks every matching device in the
     * live list with hasPermission, so one broadcast can bind several devices that are already
     * permitted.
     */
    private fun handlePermissionResults() {
        val theManager = usbManager ?: return

        val context: Context = MPGlobalCache.globalContext

        if (context == null) return

        val devicesMap: Map<String, UsbDevice> = theManager.deviceList
        showLogs(TAG, "handlePermissionResults: called, deviceList.size=${devicesMap.size}")

        for (device in devicesMap.values) {
            showLogs(TAG, "handlePermissionResults: evaluating device → ${deviceSummary(device)}")

            if (device.vendorId == DEVICE_VENDOR_ID &&
                device.productId == DEVICE_PRODUCT_ID
            ) {
                val permissionGranted = theManager.hasPermission(device)
                showLogs(TAG, "handlePermissionResults: CidEasy device hasPermission=$permissionGranted")

                if (permissionGranted) {
                    // The map lookup also returns null for a device not yet in bindingList, so a
                    // permitted device that was never scanned still gets a binder here.
                    if (bindingList[device] == null) {
                        showLogs(TAG, "PERMISSION GRANTED FOR : ${device.deviceName}, creating UsbDataBinder")
                        val newBinder = UsbDataBinder(theManager, device)
                        bindingList[device] = newBinder

                        showLogs(TAG, "Calling StartCidEasyThread for ${device.deviceName}")
                        // The binder thread is started with the global context, and the listener
                        // is attached right after it.
                        newBinder.StartCidEasyThread(context)

                        newBinder.setBinderListener(object : UsbDataBinder.BinderListener {
                            override fun onBinderLineEvent(thePort: Char, theEvent: String) {
                                showLogs(TAG, "REAL onBinderLineEvent → port=$thePort, event=$theEvent")
                            }
                            override fun onBinderCliReceived(thePort: Char, theDateTime: String, theCaller: String, theCallee: String) {
                                showLogs(TAG, "REAL onBinderCliReceived → port=$thePort, dateTime=$theDateTime, caller=$theCaller, callee=$theCallee")
                                // In real mode each caller also shows a debug toast before the
                                // number goes to the socket manager.
                                QMessage.showDebugToast("onCallerReceived -> caller=$theCaller, callee=$theCallee, port=$thePort, dateTime=$theDateTime")
                                val context: MPGlobalCache = MPGlobalCache.globalContext
                                context.mpCallerIdSocketManger?.receivedCallerIdString(theCaller)
                            }
                        })
                    } else {
                        showLogs(TAG, "PERMISSION GRANTED but binder already exists for : ${device.deviceName}")
                    }
                } else {
                    showLogs(TAG, "PERMISSION STILL NOT GRANTED : ${device.deviceName}")
                    // The device just asked was refused; drop it so the next device is asked.
                    // A later attach or rescan adds it again.
                    if (device == udevice) {
                        bindingList.remove(device)
                    }
                }
            } else {
                showLogs(TAG, "handlePermissionResults: device does not match CidEasy VID/PID, skipping.")
            }
        }
        showLogs(TAG, "handlePermissionResults: done iterating devices, calling traceBindedDevices() again.")
        // Calling this again makes permission requests run one after another: with the last device
        // bound or dropped, the next null entry, if any, is asked now.
        traceBindedDevices()
    }

    /**
     * Works in either mode and when nothing was set up, because each step is guarded by a flag, a
     * null check or a catch. Each receiver is unregistered in its own try so that one failure does
     * not leave the others registered.
     */
    fun destroy() {
        debug("destroy: cleaning up CidEasyBridge, initialized=$isInitialized, useFakeDevice=$useFakeDevice")

        fakeBinder = null

        // Unregister receivers if we registered them
        if (receiversRegistered) {

            val context: Context = MPGlobalCache.globalContext

            if (context != null) {
                try {
                    context.unregisterReceiver(usbAttachReceiver)
                    debug("destroy: usbAttachReceiver unregistered")
                } catch (e: Exception) {
                    showLogs(TAG, "destroy: usbAttachReceiver unregister failed: ${e.message}")
                }

                try {
                    context.unregisterReceiver(usbDetachReceiver)
                    showLogs(TAG, "destroy: usbDetachReceiver unregistered")
                } catch (e: Exception) {
                    showLogs(TAG, "destroy: usbDetachReceiver unregister failed: ${e.message}")
                }

                try {
                    context.unregisterReceiver(usbPermissionReceiver)
                    showLogs(TAG, "destroy: usbPermissionReceiver unregistered")
                } catch (e: Exception) {
                    showLogs(TAG, "destroy: usbPermissionReceiver unregister failed: ${e.message}")
                }
            }

            receiversRegistered = false
        }

        // Cleanup binders
        showLogs(TAG, "destroy: destroying all binders, bindingList.size=${bindingList.size}")
        // Null values are devices that never got a binder, so the safe call skips them.
        for (binder in bindingList.values) {
            try {
                binder?.onDestroy()
            } catch (e: Exception) {
                showLogs(TAG, "destroy: binder.onDestroy() failed: ${e.message}")
            }
        }

        bindingList.clear()
        showLogs(TAG, "destroy: bindingList cleared")

        // Reset fields
        permissionIntent = null
        usbManager = null
        udevice = null
        isInitialized = false
        // Resetting the mode means a later init with either mode value runs a full setup.
        useFakeDevice = false
    }

    private fun deviceSummary(device: UsbDevice): String {
        return "name=${device.deviceName}, vendorId=${device.vendorId}, productId=${device.productId}, " +
                "class=${device.deviceClass}, subClass=${device.deviceSubclass}"
    }

    /**
     * Rescans the whole device list instead of using only the attached device, so any matching
     * device not yet in bindingList is picked up and asked for.
     */
    private val usbAttachReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            debug("usbAttachReceiver.onReceive: action=${intent.action}, extras=${intent.extras}")

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED == intent.action) {
                // Check which device is being handled
                val newDevice = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                if (newDevice != null) {
                    debug("USB_DEVICE_ATTACHED intent for device: ${deviceSummary(newDevice)}")
                }

                // To handle any changed after attaching the device
                traceUsbDevices()
            }
        }
    }



    /**
     * Stops and forgets the binder of the removed device, but does not start a new scan or
     * permission request.
     */
    private val usbDetachReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            debug("usbDetachReceiver.onReceive: action=${intent.action}, extras=${intent.extras}")

            if (UsbManager.ACTION_USB_DEVICE_DETACHED == intent.action) {
                // Check which device is being detached
                val newDevice = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                if (newDevice != null) {
                    debug("USB_DEVICE_DETACHED for device: ${deviceSummary(newDevice)}")

                    val binder = bindingList[newDevice]
                    binder?.onDestroy()

                    // Clear it from the list
                    bindingList.remove(newDevice)
                    debug("DEVICE DETACHED & removed from bindingList : ${newDevice.deviceName}")
                }
            }
        }
    }

    /**
     * Only broadcasts carrying the permission action lead to handlePermissionResults; any other
     * action is logged and ignored.
     */
    private val usbPermissionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            debug("usbPermissionReceiver.onReceive: action=${intent.action}, extras=${intent.extras}")

            if (ACTION_USB_PERMISSION == intent.action) {
                debug("usbPermissionReceiver: ACTION_USB_PERMISSION received")
                handlePermissionResults()
            }
        }
    }

    // Debug output is currently disabled.
    private fun debug(msg: String) {
    }
}
