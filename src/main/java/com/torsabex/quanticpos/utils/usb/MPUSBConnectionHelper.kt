/*
 * Opens a USB serial port on a chosen device, writes a stored request to it repeatedly and passes
 * replies to a listener. connectDevice finds a driver, trying the default prober first and then
 * the custom one, then opens and configures the port. It then starts a SerialInputOutputManager,
 * which calls onNewData, and replies are posted to the main thread. startSendingRequest stores the
 * request, sends it once and starts a main-looper timer that re-sends the stored request every 500
 * ms or so. disconnect closes the port, detaches and stops the IO manager and cancels the timer,
 * and sends are refused until connectDevice sets isConnected.
 */
package com.torsabex.quanticpos.utils.usb

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPUSBDataManager
import com.torsabex.quanticpos.utils.CustomProber
import com.torsabex.quanticpos.utils.usbSerialForAndroid.driver.UsbSerialDriver
import com.torsabex.quanticpos.utils.usbSerialForAndroid.driver.UsbSerialPort
import com.torsabex.quanticpos.utils.usbSerialForAndroid.driver.UsbSerialProber
import com.torsabex.quanticpos.utils.usbSerialForAndroid.util.SerialInputOutputManager
import java.io.IOException
import java.util.Calendar
import kotlin.text.Charsets

class MPUSBConnectionHelper(private val listener: MPUSBConnectionListener) : SerialInputOutputManager.Listener {

    private var device: UsbDevice? = null
    private var usbSerialPort: UsbSerialPort? = null
    private var usbIoManager: SerialInputOutputManager? = null
    private var isConnected: Boolean = false
    private var currentObj: MPUSBDeviceObj? = null
    private var mHandler: Handler? = null
    private var mRunnable: Runnable? = null
    /**
     * Time of the last timer-driven send; it stays null until the first tick.
     */
    private var last2SecondUpdate: Calendar? = null

    /**
     * The runnable does one check and then reschedules itself, so the timer is a chain of single
     * delayed posts.
     */
    init {
        mRunnable = Runnable {
            doCodeToNotifyEverySecond()
            startTimer()
        }
    }

    fun connectDevice(obj: MPUSBDeviceObj, callback: (Boolean)-> Unit) {
        device = obj.device
        var driver = UsbSerialProber.getDefaultProber().probeDevice(device)
        if (driver == null) {
            // Fall back to the custom prober for devices the default one does not know
            driver = CustomProber.getCustomProber().probeDevice(device)
        }

        if (driver == null) {
            status("connection failed: no driver for device")
            return
        } else if (driver.ports.size <= (obj.port ?: 0)) {
            status("connection failed: not enough ports at device")
            return
        }
        try {
            usbSerialPort = driver.ports[obj.port ?: 0]
            usbSerialPort?.open(obj.connection)

            // This is caught on its own so that a port which rejects these settings still ends up
            // connected.
            try {
                usbSerialPort?.setParameters(obj.baudRate, obj.dataBits, obj.stopBits, UsbSerialPort.PARITY_EVEN)
                usbSerialPort?.setDTR(true)
                usbSerialPort?.setRTS(true)
            } catch (e: UnsupportedOperationException) {
                status("unsupport setparameters")
            }

            // The IO manager reads the port and calls back onNewData with each chunk it receives.
            usbIoManager = SerialInputOutputManager(usbSerialPort, this)

            usbIoManager!!.start()
            status("connected")
            isConnected = true
            callback.invoke(true)
        } catch (e: Exception) {
            status("connection failed: " + e.message)
            disconnect()
        }
    }


    fun startSendingRequest(obj: MPUSBDeviceObj) {
        currentObj = obj
        sendRequest(obj)
        startTimer()
    }

    private fun sendRequest(obj: MPUSBDeviceObj) {
        val hexData = obj.hexData
        // A request with null hexData writes nothing and gives no status.
        if (hexData != null) {
            if (!isConnected) {
                status("Not Connected")
                return
            }
            try {
                // The write waits up to 10000 ms, and a failure is shown as a toast through
                // onRunError.
                usbSerialPort!!.write(hexData, 10000)
            } catch (e: java.lang.Exception) {
                onRunError(e)
            }
        }
    }

    fun disconnect() {
        isConnected = false
        try {
            usbSerialPort?.close()
        } catch (ignored: IOException) {
        }
        // The listener is cleared before stopping so that the manager makes no further data
        // callbacks to this object.
        usbIoManager?.let {
            it.setListener(null)
            it.stop()
        }
        usbIoManager = null
        usbSerialPort = null
        // isConnected is already false here, so the listener receives false with this message.
        status("Disconnect")
        stopTimer()
    }

    private fun status(str: String) {
        listener.onConnectionStatus(isConnected, str)
    }


    override fun onNewData(data: ByteArray?) {
        if (data != null) {
            // Bytes are decoded as UTF-8 and empty results are dropped. The listener gets both the
            // text and the raw bytes on the main thread.
            val dataResponse = String(data, Charsets.UTF_8)
            if (dataResponse.isNotEmpty()) {
                Handler(Looper.getMainLooper()).post {
                    listener.onReceiveResponse(dataResponse, data)
                }
            }
        }
    }

    override fun onNewDataString(data: String?) {}

    override fun onRunError(e: java.lang.Exception?) {
        QMessage.showToast(e?.message ?: "Failed")
    }

    private fun startTimer() {
        // A new Handler is made on each tick, and stopTimer cancels through the latest one.
        mHandler = Handler(Looper.getMainLooper())
        if (mRunnable == null) {
            mRunnable = Runnable {
                doCodeToNotifyEverySecond()
                startTimer()
            }
        }
        mRunnable?.let { mHandler!!.postDelayed(it, 500) }
    }

    private fun doCodeToNotifyEverySecond() {
        if (last2SecondUpdate == null) last2SecondUpdate = Calendar.getInstance()
        // The stored request is re-sent once at least 500 ms have passed; for example, with a
        // stamp at 1000 a check at 1499 skips and a check at 1500 sends and resets the stamp.
        if (last2SecondUpdate!!.timeInMillis + 500 <= MPUtility.getCurrentMilliSecond()) {
            last2SecondUpdate = Calendar.getInstance()
            currentObj?.let { sendRequest(it) }
        }
    }

    fun sendTestRequest() {
        // With no stored request this uses the PDN scale request and keeps it, so later timer
        // ticks send it too.
        if (currentObj == null) {
            currentObj = MPUSBDataManager.getRequestForPDNScale()
        }
        sendRequest(currentObj!!)
    }

    private fun stopTimer() {
        if (mRunnable != null) {
            mHandler?.removeCallbacks(mRunnable!!)
        }
        // This also drops any other messages or callbacks posted to this handler.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        // The runnable is cleared here; startTimer rebuilds it when polling resumes.
        mRunnable = null
    }

    /**
     * Holds the connection settings and the request bytes, with defaults of 9600 baud, 7 data bits
     * and 1 stop bit.
     */
    class MPUSBDeviceObj {
        var connection: UsbDeviceConnection? = null
        var baudRate = 9600
        var hexData: ByteArray? = null
        var dataBits = 0
        var stopBits = 0
        var parity = 0
        var vendorID = 1027
        var device: UsbDevice? = null
        var driver: UsbSerialDriver? = null
        var port: Int? = null

        init {
            dataBits = UsbSerialPort.DATABITS_7
            stopBits = UsbSerialPort.STOPBITS_1
            baudRate = 9600
        }
    }
}
