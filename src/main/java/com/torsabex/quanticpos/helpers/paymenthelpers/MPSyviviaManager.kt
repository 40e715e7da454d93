/*
 * Process-wide singleton that drives card readers through two SDK paths: an MTSCRA instance (lib)
 * for older readers and an mtusdk IDevice (device) for DynaFlex units. MTSCRA events arrive on the
 * main thread through m_scraHandler and are dispatched by numeric code, while IDevice events come
 * through eventSubscriber. Both paths update m_connectionState, isConnected and
 * mConnectionObserver. A transaction caller registers completion, progress and remove-card blocks
 * and calls startEMV; when the ARQC arrives the manager delivers card data, answers with an
 * acquirer response and clears the completion and progress blocks. Detection runs through USB
 * permission checks and SDK device lists, which fill objHardware, choose a swiper type and open
 * the reader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultCaller
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import com.syvivia.mobile.android.mtlib.MTConnectionState
import com.syvivia.mobile.android.mtlib.MTConnectionType
import com.syvivia.mobile.android.mtlib.MTDeviceInformation
import com.syvivia.mobile.android.mtlib.MTSCRA
import com.syvivia.mobile.android.mtusdk.BarCodeDataBuilder
import com.syvivia.mobile.android.mtusdk.ConnectionState
import com.syvivia.mobile.android.mtusdk.ConnectionStateBuilder
import com.syvivia.mobile.android.mtusdk.CoreAPI
import com.syvivia.mobile.android.mtusdk.DeviceType
import com.syvivia.mobile.android.mtusdk.EventType
import com.syvivia.mobile.android.mtusdk.IData
import com.syvivia.mobile.android.mtusdk.IDevice
import com.syvivia.mobile.android.mtusdk.IEventSubscriber
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPSyviviaEMVStatus
import com.torsabex.quanticpos.helpers.MPSyviviaEntryMethod
import com.torsabex.quanticpos.helpers.MPSyviviaSwiperType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.utils.TLVParser
import kotlinx.coroutines.sync.Semaphore
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.roundToInt

/**
 * Walks advertisement data as length-type-value structures and collects every 128-bit service UUID
 * from type 0x06 and 0x07 entries. The length byte counts the type byte plus the payload, so an
 * entry with length 17 holds exactly one UUID: it is read, offset moves 16 bytes, len drops to 1
 * and the inner loop stops. A zero length ends the walk, and so does reaching the last two bytes
 * of the array.
 */
private fun parseUUIDs(advertisedData: ByteArray): List<UUID> {
    val uuids: MutableList<UUID> = ArrayList()
    var offset = 0
    while (offset < advertisedData.size - 2) {
        var len = advertisedData[offset++].toInt()
        if (len == 0) break
        val type = advertisedData[offset++].toInt()
        // Any other type is skipped by advancing len - 1 bytes, because its type byte has already
        // been consumed.
        when (type) {
            // 128-bit service UUIDs (incomplete / complete list)
            0x06, 0x07 -> while (len >= 16) {
                try {
                    // wrap positions the buffer at offset. The offset++ here and the += 15 below
                    // advance offset by 16 per UUID whether or not the read succeeds.
                    val buffer = ByteBuffer.wrap(advertisedData, offset++, 16).order(
                        ByteOrder.LITTLE_ENDIAN
                    )
                    val mostSignificantBit = buffer.long
                    val leastSignificantBit = buffer.long
                    // The second long read (bytes 8-15) becomes the UUID's high 64 bits and the
                    // first (bytes 0-7) its low 64 bits, which turns the little-endian advertised
                    // form into standard UUID order; the variable names are the reverse of their
                    // roles.
                    uuids.add(UUID(leastSignificantBit, mostSignificantBit))
                } catch (e: IndexOutOfBoundsException) {
                    // Defensive programming on the length of the array could has failed, however
                    // we should not crash even if the sent data is malformed
                }
                offset += 15
                len -= 16
            }

            else -> offset += len - 1
        }
    }
    return uuids
}

/**
 * Removes every two-hex-digit group, with or without a leading 0x and ignoring case; for example
 * "0x4Azz" becomes "zz" and "abcd" becomes an empty string.
 */
fun String.stringFromHexString(): String {
    val regex = Regex("(0x)?([0-9a-f]{2})", RegexOption.IGNORE_CASE)
    return this.replace(regex, "")
}

@SuppressLint("StaticFieldLeak")
object MPSyviviaManager {
    // MARK: - Properties
    var lib: MTSCRA? = null

    /**
     * Last swiper type chosen by setSwiperType or setSwiperTypeDynaflex; connectDevice and
     * refreshConnectedHardware branch on it.
     */
    var deviceType: MPSyviviaSwiperType? = null

    /**
     * Written by both the permission receiver and checkUSBPermissionForSyvivia; when several
     * matching devices are checked in one pass, the last one decides the value.
     */
    var isAnyUSBDeviceHasPermission = false

    /**
     * Receives card data from onARQCReceived and is cleared right after, so each transaction needs
     * a fresh setCompletionBlock.
     */
    private var completionBlock: ((Any?, MPError?) -> Unit)? = null

    /**
     * Receives display text from onDisplayMessageRequest; it is also cleared once an ARQC has been
     * handled.
     */
    private var progressBlock: ((Any?, MPError?) -> Unit)? = null

    /**
     * Invoked on one specific transaction-status value and not cleared by this object after
     * firing; removeRemoveCardBlock does that.
     */
    private var removeCardBlock: (() -> Unit)? = null

    /**
     * Single shared slot: each sendCommand overwrites it, so only the most recent caller's
     * callback is reachable.
     */
    private var cmdCompletionBlock: ((String) -> Unit)? = null

    var objHardware: MPSyviviaHardwareObject? = null

    /**
     * Chooses the acquirer response layout in onARQCReceived. This object never assigns it after
     * initialization, so the format 0 builder is the one used.
     */
    private var m_emvMessageFormat: Int = 0

    /**
     * Cached connection flag written by the MTSCRA and DynaFlex state handlers, by
     * getDeviceConnected and by the disconnect paths.
     */
    var isConnected = false

    /**
     * A cancelled java.util.Timer cannot schedule again, which is why onUserSelectionRequest
     * replaces it with a new Timer after cancelling it.
     */
    private var tmrTimeout = Timer()

    // Bluetooth and Device
    private var mBluetoothAdapter: BluetoothAdapter? = null

    private var mScanCallback: CustomScanCallback? = null

    private var mScanning = false

    /**
     * Service UUID that the scan callbacks compare parsed advertisement UUIDs against.
     */
    var mServiceUuid: UUID? = null

    /**
     * Set by setupDeviceWithBlueToothDynaflex and cleared by disconnectDynaflexDevice; most
     * DynaFlex methods return false or do nothing while it is null.
     */
    @Suppress("DEPRECATION")
    var device: IDevice? = null

    /**
     * One-shot barcode receiver. It is set by startDynaflexBarcodeScanner and cleared on the first
     * non-empty barcode, on stop, on a failed start and on disconnect.
     */
    private var dynaflexBarcodeScanCallback: ((String) -> Unit)? = null

    /**
     * Last MTSCRA or DynaFlex state seen; isDeviceOpened compares it to Connected. The close paths
     * reset it to Disconnected without posting to mConnectionObserver, except
     * disconnectDynaflexDevice.
     */
    private var m_connectionState: MTConnectionState? = MTConnectionState.Disconnected

    private var bleDeviceSignal: Int? = null

    private var usbReciever: UsbReciever? = null

    /**
     * Built from MPGlobalCache.globalContext when the object is first initialized, so that context
     * must be available before MPSyviviaManager is first touched. The permission PendingIntent and
     * the receiver filter both use this action.
     */
    val ACTION_USB_PERMISSION: String = "${MPGlobalCache.globalContext.packageName}.USB_PERMISSION"

    /**
     * Fed with postValue, so observers get updates on the main thread, and states posted in quick
     * succession can collapse into the last one.
     */
    val mConnectionObserver = MutableLiveData<MTConnectionState>()

    /**
     * Time in milliseconds after which classic discovery and LE scans are stopped.
     */
    private val SCAN_PERIOD: Long = 10000

    /**
     * Receives the result of the USB permission prompt raised in checkUSBPermissionForSyvivia.
     */
    private class UsbReciever : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (ACTION_USB_PERMISSION == action) {
                val usbDevice = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                val permissionGranted =
                    intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)

                // Only a grant unregisters the receiver. A denial leaves it registered until the
                // next checkUSBPermissionForSyvivia call replaces it.
                if (permissionGranted) {
                    if (usbDevice != null) {
                        isAnyUSBDeviceHasPermission = true
                        QMessage.showDebugToast("${usbDevice.deviceName} Connected")
                        // A granted device resumes detection through
                        // refreshConnectedHardware(false), never through the DynaFlex branch that
                        // checkUSBPermissionForSyvivia can choose.
                        refreshConnectedHardware(false)

                    } else {
                        isAnyUSBDeviceHasPermission = false
                    }
                    unregisterUSBReceiver()
                }
            }
        }
    }

    // MARK: - MTLib Callback
    // Dispatches MTSCRA handler events by their numeric codes
    val syviViaCallBack = Handler.Callback { message ->
        try {
            // Each code maps to one callback and any other code is ignored. Exceptions from the
            // casts or from the callbacks are swallowed by the empty catch, and every message is
            // reported as handled by returning true.
            when (message.what) {
                0 -> onDeviceConnectionStateChanged(message.obj as MTConnectionState)
                3 -> onDeviceResponse(message.obj as ByteArray)
                200 -> onTransactionStatus(message.obj as ByteArray)
                201 -> onDisplayMessageRequest(message.obj as ByteArray)
                202 -> onUserSelectionRequest(message.obj as ByteArray)
                203 -> onARQCReceived(message.obj as ByteArray)
                204 -> onTransactionResult(message.obj as ByteArray)
                205 -> onCommandResult(message.obj as ByteArray)
            }
        } catch (error: Exception) {
        }
        true
    }

    // MARK: - Dynaflex Events
    val eventSubscriber: IEventSubscriber = IEventSubscriber { eventType, data ->
        when (eventType) {
            EventType.ConnectionState -> {
                // Translates the mtusdk state into the MTConnectionState used elsewhere, so one
                // observer and one isConnected flag serve both reader families; unmapped states
                // are dropped.
                when (ConnectionStateBuilder.GetValue(data?.StringValue())) {
                    ConnectionState.Connected -> onDynaflexDeviceConnectionStateChanged(MTConnectionState.Connected)
                    ConnectionState.Disconnected -> onDynaflexDeviceConnectionStateChanged(MTConnectionState.Disconnected)
                    ConnectionState.Disconnecting -> onDynaflexDeviceConnectionStateChanged(MTConnectionState.Disconnecting)
                    ConnectionState.Connecting -> onDynaflexDeviceConnectionStateChanged(MTConnectionState.Connecting)
                    ConnectionState.Error -> onDynaflexDeviceConnectionStateChanged(MTConnectionState.Error)
                    else -> {}
                }
            }
            // Barcode payloads go to onDynaflexBarcodeData; every other event type is ignored.
            EventType.BarCodeData -> onDynaflexBarcodeData(data)
            else -> {}
        }
    }

    // MARK: - States
    private var m_syncEvent: Any? = null

    // MARK: - Handler
    private val m_scraHandler = android.os.Handler(Looper.getMainLooper(), syviViaCallBack)

    private val mLeScanCallback = object : ScanCallback() {

        override fun onBatchScanResults(results: MutableList<ScanResult?>) {
            val iter = results.listIterator()
            while (iter.hasNext()) {
                processScanResult(iter.next())
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            processScanResult(result)
        }

        private fun processScanResult(scanResult: ScanResult?) {
            scanResult?.let { result ->
                val scanRecord = result.scanRecord
                val bluetoothDevice = result.device

                scanRecord?.let { record ->
                    val bytes = record.bytes
                    val serviceUuids = parseUUIDs(bytes)

                    serviceUuids?.listIterator()?.forEach { uuid ->
                        mServiceUuid?.let {
                            uuid.compareTo(it)
                        }
                    }
                }
            }
        }

        override fun onScanFailed(errorCode: Int) {
        }
    }

    // MARK: - Callback Functions
    fun onDeviceConnectionStateChanged(deviceState: MTConnectionState?) {
        // A null state is ignored entirely: it is not recorded and matches neither branch below.
        if (deviceState != null) {
            this.m_connectionState = deviceState
            mConnectionObserver.postValue(deviceState)
        }

        // On Connected the reader clock is set first, and command 580101 follows after
        // sendCommand's 100 ms delay. On Disconnected, disconnectDevice clears buffers and closes
        // the MTSCRA.
        if (deviceState == MTConnectionState.Connected) {
            isConnected = true
            setDateTime()
            sendCommand("580101") { }
        } else if (deviceState == MTConnectionState.Disconnected) {
            isConnected = false
            disconnectDevice()
        }
    }

    /**
     * Unlike the MTSCRA handler, this sends no command, closes nothing, and updates isConnected
     * before recording and posting the state. setDateTime still goes through lib, so it only
     * reaches a reader that MTSCRA reports as connected.
     */
    fun onDynaflexDeviceConnectionStateChanged(deviceState: MTConnectionState?) {
        if (deviceState == MTConnectionState.Connected) {
            isConnected = true
            setDateTime()
        } else if (deviceState == MTConnectionState.Disconnected) {
            isConnected = false
        }

        if (deviceState != null) {
            this.m_connectionState = deviceState
            mConnectionObserver.postValue(deviceState)
        }
    }

    private fun onDeviceResponse(mData: ByteArray) {
        TLVParser.getTextString(mData, 0)
    }

    private fun onCommandResult(mData: ByteArray) {
        TLVParser.getHexString(mData)
    }

    // MARK: - Device Setup
    fun setSwiperType(swiperType: MPSyviviaSwiperType, isUSB: Boolean = false) {
        // Every call builds a new MTSCRA bound to m_scraHandler, so the address and connection
        // type set on an earlier instance do not carry over; callers set the address after this.
        lib = MTSCRA(MPGlobalCache.globalContext, m_scraHandler)
        deviceType = swiperType

        // Only TDYNAMO without isUSB gets BLEEMVT. Every other type, including EDYNAMO, is set to
        // USB here, and setupDeviceWithBlueTooth overrides this afterwards.
        if (swiperType == MPSyviviaSwiperType.TDYNAMO && !isUSB) {
            lib?.setConnectionType(MTConnectionType.BLEEMVT)
        } else {
            lib?.setConnectionType(MTConnectionType.USB)
        }
    }

    /**
     * Records the type without creating an MTSCRA; isUSB has no effect.
     */
    fun setSwiperTypeDynaflex(swiperType: MPSyviviaSwiperType, isUSB: Boolean = false) {
        deviceType = swiperType
    }

    /**
     * Replaces any earlier block; onARQCReceived calls it once with card data and then clears it.
     */
    fun setCompletionBlock(completion: (Any?, MPError?) -> Unit) {
        completionBlock = completion
    }

    fun removeCompletionBlock() {
        completionBlock = null
    }

    fun setProgressBlock(completion: (Any?, MPError?) -> Unit) {
        progressBlock = completion
    }

    fun removeProgressBlock() {
        progressBlock = null
    }

    fun setRemoveCardBlock(completion: () -> Unit) {
        removeCardBlock = completion
    }

    fun removeRemoveCardBlock() {
        removeCardBlock = null
    }

    /**
     * Ends with openDevice in both branches. When already Connected, openDevice is called twice;
     * otherwise the device is first closed and the state reset to Disconnected.
     */
    fun setDeviceIDBLE() {
        if (isDeviceOpened()) {
            lib?.openDevice()
        } else {
            QMessage.showDebugToast("magtekdiconnect setDeviceIDBLE")
            lib?.closeDevice()
            m_connectionState = MTConnectionState.Disconnected
        }
        lib?.openDevice()
    }

    /**
     * Reads only the cached m_connectionState, not the library, so it reflects the last state
     * event or reset.
     */
    fun isDeviceOpened(): Boolean {
        return m_connectionState == MTConnectionState.Connected
    }

    // MARK: - Device Connection
    fun connectDevice(device: MPSyviviaHardwareObject? = null) {
        // Does nothing while lib is null. EDYNAMO goes through the close-and-reopen path of
        // setDeviceIDBLE; other types open only when not already Connected.
        if (lib != null) {
            if (deviceType == MPSyviviaSwiperType.EDYNAMO) {
                setDeviceIDBLE()
            } else {
                if (!isDeviceOpened()) {
                    lib?.openDevice()

                    if (objHardware?.name == "iDynamo5") {
                    }
                }
            }
        }
    }

    // MARK: - Command Handling
    fun sendCommand(command: String?, cmdCompletionBlock: (String) -> Unit) {
        // The 100 ms delayed runnable reads this field when it runs, so a second sendCommand
        // inside that window takes over the first one's failure report. The callback is invoked
        // only with "Failed": when lib is null or when sendCommandToDevice returns anything but 0.
        this.cmdCompletionBlock = cmdCompletionBlock

        Handler(Looper.getMainLooper()).postDelayed({
            if (lib == null) {
                this.cmdCompletionBlock!!.invoke("Failed")
                return@postDelayed
            }

            val response = lib?.sendCommandToDevice(command)
            if (response == null || response != 0) {
                this.cmdCompletionBlock?.invoke("Failed")
            }
        }, 100)
    }

    suspend fun sendCommandSync(command: String?): String {
        var responseString = ""
        // The semaphore starts with its single permit already taken, so acquire suspends until the
        // callback releases it, and the string the callback stored is then returned.
        val semaphore = Semaphore(1, 1)
        m_syncEvent = ReentrantLock()

        sendCommand(command) { response ->
            responseString = response
            semaphore.release()
        }

        semaphore.acquire()
        return responseString
    }

    /**
     * Sends the reader its clock as one command: month, day, hour, minute and second as two hex
     * digits each, a literal 00, then the year minus 2008. For month 12, day 31, 23:59:58 and a
     * year offset of 16, the field is 0c1f173b3a0010; it is appended to the fixed prefix and
     * followed by 00000000.
     */
    fun setDateTime() {
        val calendar = Calendar.getInstance()
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)
        val year = calendar.get(Calendar.YEAR) - 2008

        val strDateTime = String.format("%1\$02x%2\$02x%3\$02x%4\$02x%5\$02x00%6\$02x", month, day, hour, minute, second, year)
        val strCommand = "49220000030C001C0000000000000000000000000000000000$strDateTime" + "00000000"

        // Sent only when MTSCRA reports a connected device.
        if (lib?.isDeviceConnected() == true) {
            val result = lib?.sendCommandToDevice(strCommand)
            result?.toInt()
        }
    }

    /**
     * Ignores instances other than MTSCRA. isConnected takes the reported value only while
     * m_connectionState is Connected, and an updateHardwareConnection broadcast then tells
     * listeners to read it again.
     */
    fun onDeviceConnectionDidChange(deviceType: Int, connected: Boolean, instance: Any?) {
        android.os.Handler(Looper.getMainLooper()).post {
            if (instance is MTSCRA) {
                if (isDeviceOpened()) {
                    isConnected = connected
                } else {
                    isConnected = false
                }

                MPGlobalCache.globalContext.sendBroadcast(android.content.Intent("updateHardwareConnection"))
            }
        }
    }

    /**
     * Marks the reader disconnected and broadcasts updateHardwareConnection.
     */
    fun bleReaderDidDisconnected(connectionInfo: MTDeviceInformation) {
        isConnected = false
        MPGlobalCache.globalContext.sendBroadcast(android.content.Intent("updateHardwareConnection"))
    }

    /**
     * Priority: a connected DynaFlex device wins, then MTSCRA's own flag, then the cached
     * isConnected when lib is null. The first two write their answer back into isConnected.
     */
    fun getDeviceConnected(): Boolean {
        if (device?.getConnectionState() == com.syvivia.mobile.android.mtusdk.ConnectionState.Connected) {
            isConnected = true
            return true
        }

        return lib?.let {
            isConnected = it.isDeviceConnected
            isConnected
        } ?: isConnected
    }

    /** getDeviceConnected() under the property name the PIN screen reads. */
    val deviceConnected: Boolean
        /**
         * The JvmName is needed because the property getter would otherwise compile to
         * getDeviceConnected(), clashing with the function that has the same JVM signature.
         */
        @JvmName("deviceConnectedValue") get() = getDeviceConnected()

    /**
     * Empty unless the DynaFlex device is connected; MTSCRA readers never yield a name here.
     */
    fun getDeviceName(): String {
        return if (device?.getConnectionState() == com.syvivia.mobile.android.mtusdk.ConnectionState.Connected) {
            device?.getDeviceInfo()?.getName().orEmpty()
        } else {
            ""
        }
    }

    /**
     * Reflects only the mtusdk device, not MTSCRA.
     */
    fun getDynaflexDeviceConnected(): Boolean {
        return device?.getConnectionState() == com.syvivia.mobile.android.mtusdk.ConnectionState.Connected
    }

    /**
     * Returns false without storing the callback when no DynaFlex device is connected.
     */
    fun startDynaflexBarcodeScanner(
        timeout: Byte = 0x00,
        callback: (String) -> Unit
    ): Boolean {
        val currentDevice = device ?: return false
        if (currentDevice.getConnectionState() != com.syvivia.mobile.android.mtusdk.ConnectionState.Connected) {
            return false
        }

        // Stored before starting, so an early barcode event finds it; it is cleared again if the
        // start returns false or throws.
        dynaflexBarcodeScanCallback = callback

        return try {
            val didStart = currentDevice.getDeviceControl().startBarCodeReader(timeout, 0x00.toByte())
            if (!didStart) {
                dynaflexBarcodeScanCallback = null
            }

            didStart
        } catch (error: Exception) {
            dynaflexBarcodeScanCallback = null
            showLogs("DynaflexBarcode", error.message ?: "Failed to start barcode scanner")
            false
        }
    }

    /**
     * Each line is sent with a trailing NUL character. false is returned when there is no
     * connected DynaFlex device or when the call throws.
     */
    fun showDynaflexText(line1: String, line2: String): Boolean {
        val currentDevice = device ?: return false
        if (currentDevice.getConnectionState() != com.syvivia.mobile.android.mtusdk.ConnectionState.Connected) {
            return false
        }

        return try {
            currentDevice.getDeviceControl().showUIPageWithTextLines(
                0x00.toByte(),
                "$line1\u0000",
                "$line2\u0000",
                null,
                null,
                null,
                null
            )
        } catch (error: Exception) {
            showLogs("DynaflexDisplay", error.message ?: "Failed to show text")
            false
        }
    }

    /**
     * Does not check the connection state; the callback is dropped whether the stop succeeds,
     * fails or throws.
     */
    fun stopDynaflexBarcodeScanner(): Boolean {
        val currentDevice = device ?: return false

        return try {
            val didStop = currentDevice.getDeviceControl().stopBarCodeReader()
            dynaflexBarcodeScanCallback = null
            didStop
        } catch (error: Exception) {
            dynaflexBarcodeScanCallback = null
            showLogs("DynaflexBarcode", error.message ?: "Failed to stop barcode scanner")
            false
        }
    }

    /**
     * Decodes the payload as UTF-8 and strips trailing NUL characters; a null step or an empty
     * value leaves the callback in place for the next barcode. The callback is taken and cleared
     * before posting to the main thread, so only the first non-empty barcode after a start is
     * delivered.
     */
    @Suppress("DEPRECATION")
    private fun onDynaflexBarcodeData(data: IData?) {
        val payload = data?.ByteArray() ?: return
        val barcodeData = BarCodeDataBuilder.GetBarCodeData(DeviceType.MMS, payload) ?: return
        val barcodeBytes = barcodeData.Data() ?: return
        val barcodeValue = String(barcodeBytes, Charsets.UTF_8).trimEnd('\u0000')

        if (barcodeValue.isEmpty()) {
            return
        }

        val callback = dynaflexBarcodeScanCallback
        dynaflexBarcodeScanCallback = null

        android.os.Handler(Looper.getMainLooper()).post {
            callback?.invoke(barcodeValue)
        }
    }

    /**
     * Returns error unless both the cached state and MTSCRA report a connection. The amount goes
     * to the reader as six BCD bytes and cash back as six zero bytes. The library's result code is
     * mapped to MPSyviviaEMVStatus by rawValue, with error for codes that match no entry.
     */
    fun startEMV(amount: Double, cashBack: String = "\$00.00"): MPSyviviaEMVStatus {
        if (isDeviceOpened()) {
            if (lib?.isDeviceConnected() == true) {
                val amountBytes = amountToByteArray(amount)
                val cashBackBytes = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00)
                val currency = byteArrayOf(0x08, 0x40) // USD
                val result = lib?.startTransaction(
                    0x3C,
                    0x07,
                    0x00,
                    amountBytes,            // Amount
                    0x00,
                    cashBackBytes,         // CashBack
                    currency,              // Currency
                    0x02
                )

                return try {
                    MPSyviviaEMVStatus.values().find { it.rawValue == result } ?: MPSyviviaEMVStatus.error
                } catch (e: Exception) {
                    MPSyviviaEMVStatus.error
                }
            }
        }
        return MPSyviviaEMVStatus.error
    }

    /**
     * Scales by 100, rounds to whole cents, formats as 12 decimal digits and reads each digit pair
     * as a hex byte, which gives packed BCD: 12.34 becomes 1234, then "000000001234", then the
     * bytes 00 00 00 00 12 34.
     */
    private fun amountToByteArray(d: Double): ByteArray {
        var amount = d
        // Multiply by 10 to the power of 2
        for (i in 0 until 2) {
            amount *= 10
        }

        // roundToInt rounds to the nearest cent. Values beyond Int range saturate
        // at Int.MAX_VALUE.
        val amountInt = amount.roundToInt()
        // Convert int to twelve digit string
        val tempAmount = String.format("%012d", amountInt)
        // Convert string to bytes
        return hexToByteArray(tempAmount)
    }

    /**
     * Parses two characters per byte in base 16; a character outside 0-9, a-f and A-F throws
     * NumberFormatException.
     */
    private fun hexToByteArray(hexString: String): ByteArray {
        var tempString = hexString

        // An odd-length input is left-padded with one 0, so "abc" yields 0x0a 0xbc.
        if (tempString.length % 2 != 0) {
            tempString = "0$tempString"
        }

        val byteData = ByteArray(tempString.length / 2)
        for (i in byteData.indices) {
            val index = i * 2
            val byteValue = tempString.substring(index, index + 2)
            byteData[i] = byteValue.toInt(16).toByte()
        }

        return byteData
    }

    fun cancelTransaction() {
        lib?.cancelTransaction()
    }

    /**
     * Cancels on the DynaFlex device; cancelTransaction and cancelEMV act only on MTSCRA.
     */
    fun cancelDynaflexTransaction() {
        device?.cancelTransaction()
    }

    // MARK: - EMV Callbacks
    fun onARQCReceived(data: ByteArray) {
        // The whole ARQC payload is kept as hex in encryptedTrack1 and parsed twice. The
        // parseTLVData output supplies the card fields; the parseEMVData output supplies the KSN,
        // the encryption type and the serial.
        val arqcString = TLVParser.getHexString(data)
        val tlvNodes = TLVParser.parseTLVData(
            TLVParser.getByteArrayFromHexString(TLVParser.getHexString(data)),
            true,
            ""
        )
        val cardInfoNodes = TLVParser.parseEMVData(data, true, "")

        val cardData = MPSyviviaCardData().apply {
            encryptedTrack1 = arqcString
            entryMethod = MPSyviviaEntryMethod.EMV.rawValue
        }

        // All remaining work runs on the main thread. When parseTLVData returned null nothing else
        // happens, so no acquirer response is sent and the completion block is not called.
        Handler(Looper.getMainLooper()).post {
            tlvNodes?.let { nodes ->
                TLVParser.getTagValue(nodes, "TLV_CARDNAME")?.let { cardName ->
                    cardData.cardName = cardName
                }
                // Each field prefers the TLV_ entry and falls back to the standard EMV tag: 5F20
                // for cardholder name, 5F24 for expiry date and 9F12 for application preferred
                // name.
                if (cardData.cardName.isNullOrEmpty()) {
                    TLVParser.getTagValue(nodes, "5F20")?.let { cardName ->
                        cardData.cardName = cardName
                    }
                }

                TLVParser.getTagValue(nodes, "TLV_CARDLAST4")?.let { cardLast4 ->
                    cardData.cardLast4 = cardLast4
                }

                TLVParser.getTagValue(nodes, "TLV_CARDEXPDATE")?.let { expDate ->
                    cardData.cardExpDate = expDate
                }
                if (cardData.cardExpDate.isNullOrEmpty()) {
                    TLVParser.getTagValue(nodes, "5F24")?.let { expDate ->
                        cardData.cardExpDate = expDate
                    }
                }

                TLVParser.getTagValue(nodes, "TLV_CFGCARDNAME")?.let { cardTypeName ->
                    cardData.cardTypeName = cardTypeName
                }
                if (cardData.cardTypeName.isNullOrEmpty()) {
                    TLVParser.getTagValue(nodes, "9F12")?.let { cardTypeName ->
                        cardData.cardTypeName = cardTypeName
                    }
                }

                val deviceKSN = TLVParser.getByteArrayFromHexString(TLVParser.getTagValue(cardInfoNodes, "DFDF54"))
                val encryptionType = TLVParser.getByteArrayFromHexString(TLVParser.getTagValue(cardInfoNodes, "DFDF55"))
                val deviceSN = TLVParser.getByteArrayFromHexString(TLVParser.getTagValue(cardInfoNodes, "DFDF25"))

                // The response always reports approval; a format value other than 0 or 1 yields
                // null, which setAcquirerResponse skips.
                val acceptedResponse = when (m_emvMessageFormat) {
                    0 -> buildAcquirerResponseFormat0(deviceSN = deviceSN, approved = true)
                    1 -> buildAcquirerResponseFormat1(deviceKSN, encryptionType, deviceSN, true)
                    else -> null
                }

                setAcquirerResponse(acceptedResponse)

                // Completion and progress are cleared after a single delivery, so a new
                // transaction must register its blocks again.
                completionBlock?.invoke(cardData, null)
                removeCompletionBlock()
                removeProgressBlock()
            }
        }
    }

    fun onTransactionResult(data: ByteArray) {
        getDataFromEMVResponse(data)
    }

    /**
     * Drops the first and last byte of the response before hex-encoding, so a 10-byte response
     * yields 8 bytes of TLV; fewer than 2 bytes makes copyOfRange throw. Card fields are filled
     * with the same tag preferences as onARQCReceived, but synchronously and with no acquirer
     * response.
     */
    fun getDataFromEMVResponse(data: ByteArray): MPSyviviaCardData {
        val dataSize = data.size
        val strTLV = TLVParser.getHexString(data.copyOfRange(1, dataSize - 1))

        val cardData = MPSyviviaCardData().apply {
            encryptedTrack1 = strTLV
            entryMethod = MPSyviviaEntryMethod.EMV.rawValue
        }

        val tlvNodes = TLVParser.parseTLVData(
            TLVParser.getByteArrayFromHexString(strTLV),
            true,
            ""
        )

        tlvNodes?.let { nodes ->
            TLVParser.getTagValue(nodes, "TLV_CARDNAME")?.let { cardName ->
                cardData.cardName = cardName
            }
            if (cardData.cardName.isNullOrEmpty()) {
                TLVParser.getTagValue(nodes, "5F20")?.let { cardName ->
                    cardData.cardName = cardName
                }
            }

            TLVParser.getTagValue(nodes, "TLV_CARDLAST4")?.let { cardLast4 ->
                cardData.cardLast4 = cardLast4
            }

            TLVParser.getTagValue(nodes, "TLV_CARDEXPDATE")?.let { expDate ->
                cardData.cardExpDate = expDate
            }
            if (cardData.cardExpDate.isNullOrEmpty()) {
                TLVParser.getTagValue(nodes, "5F24")?.let { expDate ->
                    cardData.cardExpDate = expDate
                }
            }

            TLVParser.getTagValue(nodes, "TLV_CFGCARDNAME")?.let { cardTypeName ->
                cardData.cardTypeName = cardTypeName
            }
            if (cardData.cardTypeName.isNullOrEmpty()) {
                TLVParser.getTagValue(nodes, "9F12")?.let { cardTypeName ->
                    cardData.cardTypeName = cardTypeName
                }
            }
        }

        return cardData
    }

    /**
     * Only the exact status 0800000000 triggers removeCardBlock, and the block stays registered
     * afterwards.
     */
    fun onTransactionStatus(data: ByteArray) {
        val transactionStatus = TLVParser.getHexString(data)

        if (transactionStatus == "0800000000") {
            removeCardBlock?.invoke()
        }
    }

    /**
     * Needs more than 2 bytes. Byte 1 is a timeout in seconds, so 0x1E gives a 30000 ms timer.
     * Bytes 0x80 and up are negative after toLong, and they start no timer, just as 0 does. A new
     * request cancels and replaces any pending timer; selectionTimedOut then runs on the Timer
     * thread, not the main thread.
     */
    fun onUserSelectionRequest(data: ByteArray) {
        if (data.size > 2) {
            val selectionType = data[0]
            val selectionTimeout = data[1].toLong() * 1000

            if (selectionTimeout > 0) {
                tmrTimeout.cancel()
                tmrTimeout = Timer()
                tmrTimeout.schedule(object : TimerTask() {
                    override fun run() {
                        selectionTimedOut()
                    }
                }, selectionTimeout)
            }
        }
    }

    /**
     * Splits NUL-terminated strings starting at startIndex. Bytes after the last NUL are dropped,
     * and two NULs in a row give an empty string. From index 0, the bytes A 00 B C 00 D yield
     * ["A", "BC"].
     */
    fun getSelectionList(data: ByteArray?, startIndex: Int): ArrayList<String> {
        val cleanData = ArrayList<String>()
        if (data == null || startIndex >= data.size) return cleanData

        var previousIndex = startIndex

        for (index in startIndex until data.size) {
            if (data[index] == 0.toByte()) {
                if (index - previousIndex >= 0) {
                    val selection = String(data, previousIndex, index - previousIndex, Charsets.UTF_8)
                    cleanData.add(selection)
                }
                previousIndex = index + 1
            }
        }
        return cleanData
    }

    /**
     * Reports a timed-out selection to MTSCRA; it is called from onUserSelectionRequest's timer
     * and from MPSyviviaSelectionTimeoutTask.
     */
    fun selectionTimedOut() {
        lib?.setUserSelectionResult(2, 0)
    }

    fun cancelEMV() {
        lib?.cancelTransaction()
    }

    fun resetDevice() {
        lib?.sendCommandToDevice("0200")
    }

    /**
     * A null response, as produced for an unknown message format, is skipped.
     */
    fun setAcquirerResponse(response: ByteArray?) {
        response?.let { responseData ->
            lib?.setAcquirerResponse(responseData)
        }
    }

    /**
     * Layout: a 2-byte big-endian length of everything after it, tag F9 with a 1-byte length, the
     * DFDF25 serial entry, the fixed indication header and a 4-byte status. With a 10-byte serial
     * the buffer is 26 bytes: length 24, F9 length 22, serial at 8-17, indication at 18-21 and
     * status at 22-25. deviceSN must not be null, since it is copied with !!, and the length bytes
     * wrap past 255 through toByte.
     */
    fun buildAcquirerResponseFormat0(deviceSN: ByteArray?, approved: Boolean): ByteArray {
        val sizeDeviceSN = deviceSN?.size ?: 0

        val formatHeader = byteArrayOf(0xDF.toByte(), 0xDF.toByte(), 0x25, sizeDeviceSN.toByte())
        val indicationHeader = byteArrayOf(0xFA.toByte(), 0x06, 0x70, 0x04)
        val status00 = byteArrayOf(0x8A.toByte(), 0x02, 0x30, 0x30) // approved
        val status05 = byteArrayOf(0x8A.toByte(), 0x02, 0x30, 0x35) // denied

        val bufferSize = sizeDeviceSN + 8 + 4 + 4
        val buffer = ByteArray(bufferSize)

        val bodySize = bufferSize - 2
        buffer[0] = ((bodySize shr 8) and 0xFF).toByte()
        buffer[1] = (bodySize and 0xFF).toByte()
        // Append Tag
        buffer[2] = 0xF9.toByte()
        buffer[3] = (bufferSize - 4).toByte()
        // Append Format Len
        System.arraycopy(formatHeader, 0, buffer, 4, formatHeader.size)

        // Append Device SN
        System.arraycopy(deviceSN!!, 0, buffer, 8, deviceSN.size)

        val currentBufferSize = 8 + sizeDeviceSN

        // Append Indication
        System.arraycopy(indicationHeader, 0, buffer, currentBufferSize, indicationHeader.size)

        val offset = currentBufferSize + indicationHeader.size

        // Append Status
        if (approved) {
            System.arraycopy(status00, 0, buffer, offset, status00.size)
        } else {
            System.arraycopy(status05, 0, buffer, offset, status05.size)
        }

        return buffer
    }

    /**
     * Uses the same framing as format 0, with KSN and encryption-type entries before the serial,
     * and pads the total up to a multiple of 8. With a 10-byte KSN, a 1-byte type and a 10-byte
     * serial, the unpadded size is 45, padded to 48, and the buffer is 52 bytes. In it: length 50,
     * F9 length 41, KSN at 8-17, type at 22, serial at 27-36, status at 41-44, and bytes 45-51
     * zero. All three arrays must be non-null.
     */
    fun buildAcquirerResponseFormat1(macKSN: ByteArray?, macEncryptionType: ByteArray?, deviceSN: ByteArray?, approved: Boolean): ByteArray {
        val sizeKSN = macKSN?.size ?: 0
        val sizeEncryption = macEncryptionType?.size ?: 0
        val sizeDeviceSN = deviceSN?.size ?: 0

        val ksnHeader = byteArrayOf(0xDF.toByte(), 0xDF.toByte(), 0x54, sizeKSN.toByte())
        val encTypeHeader = byteArrayOf(0xDF.toByte(), 0xDF.toByte(), 0x55, sizeEncryption.toByte())
        val formatHeader = byteArrayOf(0xDF.toByte(), 0xDF.toByte(), 0x25, sizeDeviceSN.toByte())
        val indicationHeader = byteArrayOf(0xFA.toByte(), 0x06, 0x70, 0x04)
        val status00 = byteArrayOf(0x8A.toByte(), 0x02, 0x30, 0x30) // approved
        val status05 = byteArrayOf(0x8A.toByte(), 0x02, 0x30, 0x35) // denied

        var bufferSize = 8 + sizeKSN + 4 + sizeEncryption + 4 + sizeDeviceSN + 4 + 4
        // Unpadded TLV size, used for the tag length
        val tlvSize = bufferSize
        // Rounds up to the next multiple of 8: 45 becomes 48, while 48 stays 48.
        bufferSize += if (bufferSize % 8 > 0) 8 - (bufferSize % 8) else 0
        val buffer = ByteArray(bufferSize + 4)

        val bodySize = bufferSize + 4 - 2;
        buffer[0] = ((bodySize shr 8) and 0xFF).toByte()
        buffer[1] = (bodySize and 0xFF).toByte()

        // Append Tag
        buffer[2] = 0xF9.toByte()
        // Uses the unpadded size, so the padding bytes fall outside the F9 length while the 2-byte
        // prefix covers them.
        buffer[3] = (tlvSize - 4).toByte()
        // Append KSN Header
        System.arraycopy(ksnHeader, 0, buffer, 4, ksnHeader.size)

        // Append getKSN
        System.arraycopy(macKSN!!, 0, buffer, 8, macKSN.size)

        val bufferTmpSize = 8 + sizeKSN

        // Append ENC Header
        System.arraycopy(encTypeHeader, 0, buffer, bufferTmpSize, encTypeHeader.size)

        // Append EncType
        System.arraycopy(macEncryptionType!!, 0, buffer, bufferTmpSize + encTypeHeader.size, macEncryptionType.size)

        // Append Format Header
        System.arraycopy(
            formatHeader,
            0,
            buffer,
            bufferTmpSize + encTypeHeader.size + sizeEncryption,
            formatHeader.size
        )

        // APpend Device SN
        System.arraycopy(
            deviceSN!!,
            0,
            buffer,
            bufferTmpSize + encTypeHeader.size + sizeEncryption + formatHeader.size,
            deviceSN.size
        )

        // Append indication
        System.arraycopy(
            indicationHeader,
            0,
            buffer,
            bufferTmpSize + encTypeHeader.size + sizeEncryption + formatHeader.size + sizeDeviceSN,
            indicationHeader.size
        )

        // Append status
        val offset = bufferTmpSize + encTypeHeader.size + sizeEncryption + formatHeader.size + sizeDeviceSN + indicationHeader.size
        if (approved) {
            System.arraycopy(status00, 0, buffer, offset, status00.size)
        } else {
            System.arraycopy(status05, 0, buffer, offset, status05.size)
        }

        return buffer
    }

    /**
     * Decodes text from offset 0 and passes it as the progress block's first argument; a null
     * array or a missing block does nothing.
     */
    fun onDisplayMessageRequest(data: ByteArray?) {
        data?.let {
            val message = TLVParser.getTextString(it, 0)
            progressBlock?.invoke(message, null)
        }
    }

    // MARK: - Bluetooth Setup
    fun setupDeviceWithBlueTooth(swiperType: MPSyviviaSwiperType) {
        // Closes any existing MTSCRA first. setSwiperType then builds a new one, which is switched
        // to BLEEMVT for every swiper type, overriding the USB choice that setSwiperType makes for
        // non-TDYNAMO readers.
        if (lib != null) {
            QMessage.showDebugToast("magtekdiconnect setupDeviceWithBlueTooth")
            lib?.clearBuffers()
            lib?.closeDevice()
            m_connectionState = MTConnectionState.Disconnected
        }

        setSwiperType(swiperType, false)
        lib?.setConnectionType(MTConnectionType.BLEEMVT)
    }

    @Suppress("DEPRECATION")
    fun setupDeviceWithBlueToothDynaflex(swiperType: MPSyviviaSwiperType, newDevice: IDevice?) {
        // Runs even when newDevice is null, so deviceType and lib change before the null return.
        setSwiperType(swiperType, false)

        val connectedDevice = newDevice ?: return
        // Holding a different device closes it first, which posts Disconnected and clears
        // isConnected until the new device reports Connected.
        if (device != null && device !== connectedDevice) {
            disconnectDynaflexDevice()
        }

        device = connectedDevice
        // Unsubscribing before subscribing means a repeated call for the same device does not
        // stack subscriptions.
        connectedDevice.unsubscribeAll(eventSubscriber)
        connectedDevice.subscribeAll(eventSubscriber)
        connectedDevice.getDeviceControl().open()
    }

    /**
     * Caches the default adapter for the scan helpers. When it is null only a toast is shown, and
     * both scan methods then return early because they require an enabled adapter.
     */
    fun startScanningBlueToothDevice() {
        val manager = MPGlobalCache.globalContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothAdapter = manager.adapter

        if (mBluetoothAdapter == null) {
            QMessage.showToast("Bluetooth not supported")
        }

        lib?.let {
            Handler(Looper.getMainLooper()).postDelayed({
            }, 10000)
        }
    }

    /**
     * Needs BLUETOOTH_SCAN; without it nothing is stopped and only a toast is shown. When
     * mScanning is set, it cancels classic discovery and stops the LE scan, ignoring errors, and
     * drops mScanCallback so that scanLeDevice creates a fresh one.
     */
    @SuppressLint("MissingPermission")
    private fun stopScanning() {
        if (ActivityCompat.checkSelfPermission(MPGlobalCache.globalContext, android.Manifest.permission.BLUETOOTH_SCAN)
            != PackageManager.PERMISSION_GRANTED
        ) {
            QMessage.showToast("Bluetooth scan permission required")
            return
        }

        if (mScanning) {
            mBluetoothAdapter?.let { adapter ->
                adapter.cancelDiscovery()
                adapter.bluetoothLeScanner?.let { scanner ->
                    mScanCallback?.let { callback ->
                        try {
                            scanner.stopScan(callback)
                        } catch (e: Exception) {
                        }
                        mScanCallback = null
                    }
                }
            }
            mScanning = false
        }
    }

    // MARK: - Device Connection Functions
    fun onDeviceList(instance: Any?, connectionType: Int, deviceList: java.util.ArrayList<Any>?) {
        // A null list broadcasts nothing; an empty but non-null list still triggers
        // updateHardwareConnection on the main thread.
        if (deviceList != null) {
            android.os.Handler(Looper.getMainLooper()).post {
                MPGlobalCache.globalContext.sendBroadcast(android.content.Intent("updateHardwareConnection"))
            }
        }
    }

    /**
     * Sets the address even when already open. It opens the device, and schedules command 480101
     * for 2 s later, only when the cached state is not Connected. Nothing happens while lib is
     * null.
     */
    fun connectDeviceWithBlueTooth(addrss: String) {
        if (lib != null) {
            lib?.setAddress(addrss)
            if (!isDeviceOpened()) {
                lib?.openDevice()
                Handler(Looper.getMainLooper()).postDelayed({
                    sendCommand("480101") {
                        setDateTime()
                    }
                }, 2000)
            }
        }
    }

    /**
     * Resets m_connectionState but neither isConnected nor mConnectionObserver;
     * onDeviceConnectionStateChanged also lands here on Disconnected.
     */
    fun disconnectDevice() {
        QMessage.showDebugToast("magtekdiconnect disconnectDevice")
        lib?.let {
            it.clearBuffers()
            it.closeDevice()
            m_connectionState = MTConnectionState.Disconnected
        }
    }

    /**
     * Clears the barcode callback and the event subscription before closing. The finally block
     * resets device, isConnected and the state, and posts Disconnected even when close throws.
     */
    fun disconnectDynaflexDevice() {
        val currentDevice = device ?: return

        try {
            dynaflexBarcodeScanCallback = null
            currentDevice.unsubscribeAll(eventSubscriber)
            currentDevice.getDeviceControl().close()
        } catch (error: Exception) {
            showLogs("Dynaflex", error.message ?: "")
        } finally {
            device = null
            isConnected = false
            m_connectionState = MTConnectionState.Disconnected
            mConnectionObserver.postValue(MTConnectionState.Disconnected)
        }
    }

    // MARK: - Hardware Detection
    fun isHardwareSyvivia(): Boolean {
        // Exact, case-sensitive comparison against the manufacturer field.
        return objHardware?.manufecturer == "SyviVia"
    }

    /**
     * The manufacturer must equal "SyviVia" or "USB Swipe Reader" exactly; the type is then
     * derived from the hardware name, and otherwise NONE is returned.
     */
    fun getSyviviaSwiperType(): MPSyviviaSwiperType {
        return objHardware?.let { hardware ->

            if (hardware.manufecturer == "SyviVia" || hardware.manufecturer == "USB Swipe Reader") {
                getSwipeTypeFromTerminalModel(hardware.name ?: "")
            } else {
                MPSyviviaSwiperType.NONE
            }
        } ?: MPSyviviaSwiperType.NONE
    }

    /**
     * Builds objHardware for every non-null device in the list, so the last one wins, and calls
     * setSwiperType(DYNAFLEX) for each. callBack is invoked only with false, for a null or empty
     * list.
     */
    fun refreshConnectedHardwareDynaflex(context : Context, callBack : ((Boolean) -> Unit)? = null) {
        @Suppress("DEPRECATION")
        CoreAPI.getDeviceList(context, DeviceType.MMS) { deviceList ->
            if (deviceList.isNullOrEmpty()) {
                callBack?.invoke(false)
                return@getDeviceList
            }
            val deviceNames = ArrayList<String?>()
            for (ddlDevice in deviceList!!) {
                if (ddlDevice != null) {
                    var deviceName = ddlDevice.Name()
                    val deviceSerial = ddlDevice.getDeviceInfo().getSerial()
                    // The serial, when present, replaces the display name.
                    if (!deviceSerial.isNullOrEmpty()) {
                        deviceName = deviceSerial
                    }
                    objHardware = MPSyviviaHardwareObject().apply {
                        // manufecturer receives the model string, so isHardwareSyvivia and
                        // getSyviviaSwiperType compare against the model on this path.
                        manufecturer = ddlDevice.getDeviceInfo().getModel() ?: ""
                        name = ddlDevice.getDeviceInfo().getName() ?: ""
                        isConnected = true
                        model = ddlDevice.getDeviceInfo().getModel()
                        serialNumber = ddlDevice.getDeviceInfo().getSerial() ?: ""
                        connectionID = ddlDevice.getConnectionInfo().getAddress()
                        modelType = getSwipeTypeFromTerminalModel(ddlDevice.Name() ?: "")
                    }
                    setSwiperType(MPSyviviaSwiperType.DYNAFLEX, false)
                    deviceNames.add(deviceName)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun refreshConnectedHardwareDynaflex(context: Context,deviceName: String, callBack : ((Boolean) -> Unit)? = null) {
        // Returns without invoking callBack when a DynaFlex device is already connected.
        if (device?.getConnectionState() == com.syvivia.mobile.android.mtusdk.ConnectionState.Connected) {
            return
        }

        @Suppress("DEPRECATION")
        CoreAPI.getDeviceList(context, DeviceType.MMS) { deviceList ->
            val bluetoothDevices = deviceList.orEmpty()
            if (bluetoothDevices.isEmpty()) {
                callBack?.invoke(false)
                return@getDeviceList
            }

            // Picks the first device whose model contains deviceName, ignoring case; if none
            // matches, false is reported.
            val ddlDevice = bluetoothDevices.firstOrNull { device ->
                device != null && device.getDeviceInfo().getModel().contains(deviceName, ignoreCase = true)
            } ?: run {
                callBack?.invoke(false)
                return@getDeviceList
            }

            objHardware = MPSyviviaHardwareObject().apply {
                manufecturer = ddlDevice.getDeviceInfo().getModel() ?: ""
                name = ddlDevice.getDeviceInfo().getName() ?: ""
                isConnected = true
                model = ddlDevice.getDeviceInfo().getModel()
                serialNumber = ddlDevice.getDeviceInfo().getSerial() ?: ""
                connectionID = ddlDevice.getConnectionInfo().getAddress()
                modelType = getSwipeTypeFromTerminalModel(ddlDevice.Name() ?: "")
            }

            // setSwiperType runs three times on this path: once here, once below and once inside
            // setupDeviceWithBlueToothDynaflex, each time creating a fresh MTSCRA. For DYNAFLEX
            // the last one ends in USB mode.
            setSwiperType(MPSyviviaSwiperType.DYNAFLEX, false)

            val dynaflexSwiperType = resolveDynaflexSwiperType()
            if (dynaflexSwiperType == MPSyviviaSwiperType.NONE) {
                callBack?.invoke(false)
                return@getDeviceList
            }

            setSwiperType(dynaflexSwiperType, true)
            setupDeviceWithBlueToothDynaflex(dynaflexSwiperType, ddlDevice)
            callBack?.invoke(true)

        }
    }

    /**
     * Returns DYNAFLEX whether or not the credit gateway is MAGENSA with a dynaflex terminal
     * model.
     */
    private fun resolveDynaflexSwiperType(): MPSyviviaSwiperType {
        val cardGateway = MPPaymentGatewayManager.creditPaymentGateway

        if (
            cardGateway != null &&
            cardGateway.name == MPPaymentGateway.MAGENSA.rawValue &&
            (cardGateway.ccTerminalModel ?: "").contains("dynaflex", ignoreCase = true)
        ) {
            return MPSyviviaSwiperType.DYNAFLEX
        }

        return MPSyviviaSwiperType.DYNAFLEX
    }

    /**
     * With isBluetooth false, it returns early when MTSCRA already reports a connection. With
     * isBluetooth true, it first reconfigures lib for the cached or derived type and connects,
     * then still walks the USB devices.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun refreshConnectedHardware(isBluetooth: Boolean, callBack: ((Boolean) -> Unit)? = null) {
        if (!isBluetooth) {
            if (lib?.isDeviceConnected == true) {
                return
            }
        }

        ActivityCompat.checkSelfPermission(MPGlobalCache.globalContext, android.Manifest.permission.BLUETOOTH_CONNECT)

        if (isBluetooth) {
            val currentDeviceType = deviceType ?: getSyviviaSwiperType()
            setSwiperType(currentDeviceType, false)
            connectDevice()
        }

        var freshDeviceAddresses = arrayListOf<String?>()
        val usbManager = MPGlobalCache.globalContext.getSystemService(Context.USB_SERVICE) as? android.hardware.usb.UsbManager
        usbManager?.let { manager ->
            val usbDevices = manager.deviceList
            // An empty list reports false, and the loop below then simply finds nothing.
            if (usbDevices.isEmpty()) {
                callBack?.invoke(false)
            }

            for (usbDevice in usbDevices.values) {
                if (usbDevice == null) continue
                // Only devices with vendor ID 2049 are considered.
                if (usbDevice.vendorId != 2049) continue

                // Use serial number if available, otherwise use device name
                var deviceName = usbDevice.deviceName
                val deviceSerial = usbDevice.serialNumber
                if (!deviceSerial.isNullOrEmpty()) {
                    deviceName = deviceSerial
                }

                // Manufacturer names are compared case-insensitively here, unlike
                // getSyviviaSwiperType.
                if (usbDevice.manufacturerName?.toLower() == "USB Swipe Reader".toLower() || usbDevice.manufacturerName?.toLower() == "SyviVia".toLower()) {
                    objHardware = MPSyviviaHardwareObject().apply {
                        manufecturer = usbDevice.manufacturerName ?: ""
                        name = usbDevice.productName ?: ""
                        isConnected = true
                        model = ""
                        serialNumber = usbDevice.serialNumber ?: ""
                        // connectionID holds the USB product ID as decimal text.
                        connectionID = usbDevice.productId.toString() ?: ""
                        modelType = getSwipeTypeFromTerminalModel(usbDevice.productName ?: "")
                    }

                    // getSyviviaSwiperType matches the manufacturer case-sensitively, so a device
                    // accepted above under different casing is recorded in objHardware but not
                    // connected. It also yields NONE when the product name maps to no known type.
                    if (getSyviviaSwiperType() != MPSyviviaSwiperType.NONE) {
                        // Only a MAGENSA credit gateway can select TDYNAMO, through a terminal
                        // model containing tDynamo; every other case uses IDYNAMO6. Passing isUSB
                        // true keeps each type in USB mode.
                        when {
                            (
                                    MPPaymentGatewayManager.creditPaymentGateway?.name == MPPaymentGateway.MAGENSA.rawValue
                                    ) -> {
                                if(MPPaymentGatewayManager.creditPaymentGateway?.ccTerminalModel.orEmpty().contains("idynamo6", ignoreCase = true)
                                )

                                {
                                    setSwiperType(MPSyviviaSwiperType.IDYNAMO6,true)
                                }
                                else if(MPPaymentGatewayManager.creditPaymentGateway?.ccTerminalModel.orEmpty().contains("tDynamo",ignoreCase = true)

                                ) {
                                    setSwiperType(MPSyviviaSwiperType.TDYNAMO, true)
                                }

                                else {
                                    setSwiperType(MPSyviviaSwiperType.IDYNAMO6, true)
                                }

                            }
                            else -> setSwiperType(MPSyviviaSwiperType.IDYNAMO6, true)
                        }

                        // The empty address is set on the freshly created lib before connectDevice
                        // runs 3 s later.
                        lib?.setAddress("")

                        Handler(Looper.getMainLooper()).postDelayed({
                            connectDevice()
                        }, 3000)

                    }

                    // Stops at the first device whose manufacturer matched, whether or not a
                    // connection was scheduled.
                    return
                } else {
                    freshDeviceAddresses.add(deviceName)
                }

            }
        }
    }

    /**
     * Replaces the permission receiver, then handles every attached device. For vendor 2049 it
     * requests permission and, when it is held, opens and closes the device as a probe and hands
     * off to the DynaFlex or MTSCRA detection path. Vendor 5455 devices are only requested and
     * probed. Vendor 1027 starts AMP detection when fromAttach is set.
     */
    fun checkUSBPermissionForSyvivia(fromAttach: Boolean = false) {
        val manager = MPGlobalCache.globalContext.getSystemService(Context.USB_SERVICE) as android.hardware.usb.UsbManager
        unregisterUSBReceiver()

        // Register USB receiver
        usbReciever = UsbReciever()
        // FLAG_MUTABLE on Android 12 and later lets UsbManager add the device and grant extras
        // that UsbReciever reads; setPackage keeps the broadcast inside this app.
        val pendingIntent = PendingIntent.getBroadcast(
            MPGlobalCache.globalContext,
            0,
            Intent(ACTION_USB_PERMISSION).setPackage(MPGlobalCache.globalContext.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        )
        val filter = IntentFilter(ACTION_USB_PERMISSION)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            MPGlobalCache.globalContext.registerReceiver(usbReciever, filter, 0x2)
        } else {
            MPGlobalCache.globalContext.registerReceiver(usbReciever, filter)
        }

        // Get USB devices
        val deviceList: HashMap<String, UsbDevice> = manager.deviceList
        QMessage.showDebugToast("USB devices found: "+manager.deviceList.size)

        val iterator = deviceList.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            QMessage.showDebugToast("vendorId: "+entry.value.vendorId+" productId:"+entry.value.productId+" ")
            if (entry.value.vendorId == 4660 && entry.value.productId == 1) {
                QMessage.showToast(
                    "CID candidate found in checkUSBPermissionForSyvivia \u2192 name=${entry.value.deviceName}, vendorId=${entry.value.vendorId}, productId=${entry.value.productId}"
                )
            }

            if (entry.value.vendorId == 2049) {
                val device = entry.value
                // Permission is requested even when it is already held. The result arrives
                // asynchronously in UsbReciever, while the check below reads the current state.
                manager.requestPermission(device, pendingIntent)
                if (manager.hasPermission(device)) {
                    isAnyUSBDeviceHasPermission = true
                    // If the device cannot be opened, the whole method returns and skips any
                    // remaining devices.
                    manager.openDevice( device)?.close() ?: return

                    QMessage.showDebugToast("" + device.deviceName + " Connected")

                    val ccGateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                    // The DynaFlex path needs all three: a MAGENSA gateway, terminal model
                    // DYNAFLEX and network type usb, the last two compared case-insensitively.
                    if (
                        ccGateway?.name == MPPaymentGateway.MAGENSA.rawValue &&
                        ccGateway.ccTerminalModel.equals("DYNAFLEX", ignoreCase = true) &&
                        ccGateway.networkType.equals("usb", ignoreCase = true)
                    ) {
                        refreshConnectedHardwareDynaflex(
                            context = MPGlobalCache.globalContext,
                            deviceName = ccGateway.ccTerminalModel
                        )
                    } else {
                        refreshConnectedHardware(false)
                    }
                } else {
                    isAnyUSBDeviceHasPermission = false
                }
            }else if (entry.value.vendorId == 5455){
                val device = entry.value
                manager.requestPermission(device, pendingIntent)
                if (manager.hasPermission(device)) {
                    isAnyUSBDeviceHasPermission = true
                    manager.openDevice( device)?.close()
                }
                else{
                    isAnyUSBDeviceHasPermission = false
                }
            }
            // for AMP USB
            else if (entry.value.vendorId == 1027 && fromAttach) {
                // Runs only for attach events; no permission is requested for this vendor here.
                MPPaymentGatewayManager.connectAMPUSBDevice()
            }
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, and that exception is swallowed;
     * usbReciever is cleared only after a successful unregister.
     */
    private fun unregisterUSBReceiver() {
        usbReciever?.let {
            try {
                MPGlobalCache.globalContext.unregisterReceiver(it)
                usbReciever = null
            } catch (e: Exception) {
                // Receiver not registered
            }
        }
    }

    /**
     * Sends "W\r" as a vendor-type control transfer with request value 1 and no timeout, then
     * closes the connection. Callers hand over ownership and must not reuse the connection.
     */
    private fun sendCommand(connection: UsbDeviceConnection?, device: UsbDevice) {
        if (connection != null) {
            val CONTROL_RESET: Int = 0x01

            val command = "W\r".toByteArray()
            val usbInterface = device.getInterface(0)
            val endpoint = usbInterface.getEndpoint(0)
            if (endpoint != null) {
                connection.controlTransfer(
                    UsbConstants.USB_TYPE_VENDOR or 0x00 or 0x00,
                    CONTROL_RESET,
                    0,
                    0,
                    command,
                    command.size,
                    0
                );
            }
            connection.close();
        }
    }

    // MARK: - Compatibility Helpers
    @SuppressLint("MissingPermission")
    private fun isBluetoothConnected(device: BluetoothDevice): Boolean {
        // Calls BluetoothDevice's hidden isConnected through reflection; any failure, including a
        // missing method, is rethrown as IllegalStateException.
        return try {
            val isConnected = BluetoothDevice::class.java.getMethod("isConnected")
            isConnected.invoke(device) as Boolean
        } catch (exception: Exception) {
            throw IllegalStateException(exception)
        }
    }

    /**
     * Branch order decides overlaps. "iDynamo 6" matches the first branch because spaces are
     * removed for that test, and "iDynamo5" stops at the plain idynamo branch. "usb swipe reader"
     * is claimed by the first branch, so the later idynamo5 and swipe-reader tests never decide
     * anything. "DynaFlex II Go" gives DYNAFLEX, and names matching nothing give NONE.
     */
    fun getSwipeTypeFromTerminalModel(model: String): MPSyviviaSwiperType {
        return if (
            model.replace(" ", "").toLower().contains("idynamo6") ||
            model.toLower().contains("usb swipe reader", ignoreCase = true)
        ) {
            MPSyviviaSwiperType.IDYNAMO6
        } else if (model.toLower().contains("idynamo")) {
            MPSyviviaSwiperType.IDYNAMO
        } else if (model.toLower().contains("idynamo5")) {
            MPSyviviaSwiperType.IDYNAMO
        } else if (model.toLower().contains("edynamo")) {
            MPSyviviaSwiperType.EDYNAMO
        } else if (model.toLower().contains("kdynamo")) {
            MPSyviviaSwiperType.KDYNAMO
        } else if (model.toLower().contains("tdynamo") || model.toLower().contains("usb swipe reader", ignoreCase = true)) {
            MPSyviviaSwiperType.TDYNAMO
        } else if (model.toLower().contains("dynaflex")) {
            MPSyviviaSwiperType.DYNAFLEX
        } else {
            MPSyviviaSwiperType.NONE
        }
    }

    /**
     * Lists vendor 2049 devices by serial number when one is available, and otherwise by device
     * path; getUsbDeviceAddress reverses this mapping.
     */
    @SuppressLint("MissingPermission")
    private fun getUsbDeviceSelections(): ArrayList<String> {
        val selections = ArrayList<String>()

        val usbManager = MPGlobalCache.globalContext.getSystemService(Context.USB_SERVICE) as? UsbManager
        usbManager?.let { manager ->
            for (usbDevice in manager.deviceList.values) {
                if (usbDevice == null) continue
                if (usbDevice.vendorId != 2049) continue

                var deviceName = usbDevice.deviceName
                val deviceSerial = usbDevice.serialNumber
                if (!deviceSerial.isNullOrEmpty()) {
                    deviceName = deviceSerial
                }

                selections.add(deviceName)
            }
        }

        return selections
    }

    /**
     * Matches the selection against serial numbers, ignoring case, across all vendors and returns
     * the device path. Anything unmatched, such as a path from getUsbDeviceSelections, is returned
     * unchanged.
     */
    private fun getUsbDeviceAddress(selection: String): String {
        val usbManager = MPGlobalCache.globalContext.getSystemService(Context.USB_SERVICE) as? UsbManager
        usbManager?.let { manager ->
            for (usbDevice in manager.deviceList.values) {
                if (usbDevice == null) continue
                val deviceSerial = usbDevice.serialNumber
                if (!deviceSerial.isNullOrEmpty() && selection.equals(deviceSerial, ignoreCase = true)) {
                    return usbDevice.deviceName
                }
            }
        }

        return selection
    }

    /**
     * Inverse of getSwipeTypeFromTerminalModel: each returned string maps back to the same type,
     * and any other type gives "none".
     */
    fun getTerminalModelFromSwiperType(swiperType: MPSyviviaSwiperType): String {
        return when (swiperType) {
            MPSyviviaSwiperType.IDYNAMO -> "idynamo"
            MPSyviviaSwiperType.IDYNAMO6 -> "idynamo6"
            MPSyviviaSwiperType.EDYNAMO -> "edynamo"
            MPSyviviaSwiperType.KDYNAMO -> "kdynamo"
            MPSyviviaSwiperType.TDYNAMO -> "tdynamo"
            MPSyviviaSwiperType.DYNAFLEX -> "dynaflex"
            else -> "none"
        }
    }

    private fun selectSerialDevice() {
        stopScanning()
    }

    private fun selectAIDLDevice() {
        stopScanning()
    }

    /**
     * Each selector stops any running scan first; the serial and AIDL variants only stop.
     */
    private fun selectBluetooth() {
        stopScanning()
        scanBluetoothDevice(true)
    }

    private fun selectBLE() {
        stopScanning()
        scanLeDevice(true)
    }

    private fun selectBLEEMVT() {
        stopScanning()
        scanLeDevice(true)
    }

    /**
     * Needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT plus an enabled adapter, and otherwise returns.
     * With enable set, it starts classic discovery and schedules a cancel after SCAN_PERIOD.
     */
    @SuppressLint("MissingPermission")
    private fun scanBluetoothDevice(enable: Boolean) {
        if (ActivityCompat.checkSelfPermission(MPGlobalCache.globalContext, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            QMessage.showToast("Bluetooth scan permission required")
            return
        } else if (ActivityCompat.checkSelfPermission(MPGlobalCache.globalContext, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            QMessage.showToast("Bluetooth scan permission required")
            return
        }

        if (mBluetoothAdapter?.isEnabled != true) {
            return
        }

        if (enable) {
            mBluetoothAdapter?.bondedDevices?.let { pairedDevices ->
                for (device in pairedDevices) {
                    val deviceClass = device.type
                }
            }

            Handler(Looper.getMainLooper()).postDelayed({
                mScanning = false
                mBluetoothAdapter?.cancelDiscovery()
            }, SCAN_PERIOD)

            mScanning = true
            mBluetoothAdapter?.startDiscovery()
        } else {
            mScanning = false
            mBluetoothAdapter?.cancelDiscovery()
        }
    }

    /**
     * Needs BLUETOOTH_SCAN and an enabled adapter. It stops any prior scan, schedules stopScanning
     * after SCAN_PERIOD, and starts an LE scan with a reused or new CustomScanCallback.
     */
    @SuppressLint("MissingPermission")
    private fun scanLeDevice(enable: Boolean) {
        if (ActivityCompat.checkSelfPermission(MPGlobalCache.globalContext, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            QMessage.showToast("Bluetooth scan permission required")
            return
        }

        if (mBluetoothAdapter?.isEnabled != true) {
            return
        }

        if (enable) {
            stopScanning()

            // This delayed stop is not cancelled by later calls, so a scan started again within 10
            // s ends when the earlier timer fires.
            Handler(Looper.getMainLooper()).postDelayed({
                stopScanning()
            }, SCAN_PERIOD)

            mScanning = true
            mBluetoothAdapter?.let { adapter ->
                adapter.bluetoothLeScanner?.let { scanner ->
                    if (mScanCallback == null) {
                        mScanCallback = CustomScanCallback()
                    }
                    scanner.startScan(mScanCallback)
                }
            }
        } else {
            stopScanning()
        }
    }

    /**
     * With Bluetooth off it defers to onBluetoothRequired, and an already connected DynaFlex
     * device needs nothing. Otherwise a confirmation dialog is shown whose Connect button opens
     * the device scan dialog for the gateway.
     */
    @SuppressLint("MissingPermission")
    fun connectDynaflexGoIfNeeded(
        caller: ActivityResultCaller,
        gateway: CBPaymentGateway,
        onBluetoothRequired: () -> Unit
    ) {
        if (!isBluetoothEnabled()) {
            onBluetoothRequired()
            return
        }

        if (getDynaflexDeviceConnected()) return

        MPDialogManager.showSmallConfirmationDialog(
            positiveTxt = "Connect",
            negativeTxt = "Cancel",
            title = "DynaFlex Go is not connected. Please connect the device to continue processing card transactions.",
            message = "Connect DynaFlex Go",
            listeners = DynaflexGoConnectListener(
                caller = caller,
                gateway = gateway
            )
        )
    }

    /**
     * A selection without a device is ignored. Otherwise the address is written to the gateway's
     * ccTerminalIP and persisted as that single field before setup, which uses the swiper type
     * derived from the gateway's terminal model.
     */
    internal fun showDynaflexGoConnectionDialog(
        caller: ActivityResultCaller,
        gateway: CBPaymentGateway
    ) {
        MPDialogManager.showSyviviaScanDialog(caller) { selectedObj ->
            val selectedDevice = selectedObj.device ?: return@showSyviviaScanDialog

            gateway.ccTerminalIP = selectedObj.address

            CouchbaseDBHelper.updatePartialFieldInPaymentGateway(
                gatewayID = gateway.gatewayID ?: "",
                editableFields = hashMapOf("ccTerminalIP" to gateway.ccTerminalIP)
            )

            setupDeviceWithBlueToothDynaflex(
                newDevice = selectedDevice,
                swiperType = getSwipeTypeFromTerminalModel(gateway.ccTerminalModel)
            )
        }
    }

    /**
     * Returns false when the service or adapter is missing or when reading isEnabled throws
     * SecurityException.
     */
    fun isBluetoothEnabled(): Boolean {
        val manager =
            MPGlobalCache.globalContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                ?: return false

        val adapter = manager.adapter ?: return false

        return try {
            adapter.isEnabled
        } catch (_: SecurityException) {
            false
        }
    }

    /**
     * Private counterpart of the package-level listener of the same name, with the same positive
     * action.
     */
    private class DynaflexGoConnectListener(
        private val caller: ActivityResultCaller,
        private val gateway: CBPaymentGateway
    ) : CommonListeners {

        override fun onPositive() {
            showDynaflexGoConnectionDialog(caller, gateway)
        }
    }

    private fun selectUSBDeviceAddress(address: String?) {
    }

    /**
     * Returns true without checking any accessory.
     */
    fun isSyviviaAccessaryAttached(): Boolean {
        return true
    }

    fun registerForExternalAccessoriesConnected() {
    }

    /**
     * LE scan callback used by scanLeDevice. Each result's advertisement bytes go through
     * parseUUIDs, and each UUID is compared to mServiceUuid when that is set; failed scans are
     * ignored.
     */
    class CustomScanCallback() : ScanCallback() {

        override fun onBatchScanResults(scanResults: MutableList<ScanResult?>) {
            val iter = scanResults.listIterator()
            while (iter.hasNext()) {
                processScanResult(iter.next())
            }
        }

        override fun onScanResult(sourceType: Int, scanResult: ScanResult) {
            processScanResult(scanResult)
        }

        override fun onScanFailed(err: Int) {
        }

        private fun processScanResult(scanResult: ScanResult?) {
            scanResult?.let { result ->
                val scanRecord = result.scanRecord
                val bluetoothDevice = result.device

                scanRecord?.let { record ->
                    val bytes = record.bytes
                    val serviceUuids = parseUUIDs(bytes)

                    serviceUuids?.listIterator()?.forEach { uuid ->
                        mServiceUuid?.let {
                            uuid.compareTo(it)
                        }
                    }
                }
            }
        }
    }
}
