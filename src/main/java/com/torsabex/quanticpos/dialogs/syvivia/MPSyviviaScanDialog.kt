/*
 * Shows a dialog that lists nearby card-reader devices found over Bluetooth and passes the device
 * the view reports to the listener. onCreate builds the view, then on the main looper sets up the
 * adapter after 100 ms and starts a search after 2 s if the dialog is still showing. The terminal
 * model of the current credit gateway picks the path: DynaFlex readers come from the SDK's CoreAPI
 * device list after a permission check, while eDynamo and tDynamo readers come from a BLE scan
 * that keeps only advertisements carrying mServiceUuid. Results reach contentView on the main
 * thread, and scanLeDevice and stopScanning share the mScanning and mScanCallback state.
 */
package com.torsabex.quanticpos.dialogs.syvivia

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout

import androidx.activity.result.ActivityResultCaller
import androidx.core.app.ActivityCompat

import com.syvivia.mobile.android.mtlib.MTDeviceConstants
import com.syvivia.mobile.android.mtusdk.CoreAPI
import com.syvivia.mobile.android.mtusdk.DeviceType
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPSyviviaSwiperType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.cbmodels.CBMerchantDetail

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * The view's listener first closes the dialog, which also stops any scan, and then hands the
 * chosen MPSyviviaScanDM to listener.
 */
class MPSyviviaScanDialog(private val caller: ActivityResultCaller? = null,
                         private val ctx: Activity,
                         private val listener: (MPSyviviaScanDialogView.MPSyviviaScanDM) -> (Unit),
) : MPBaseDialog(ctx), CommonListeners, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPSyviviaScanDialogView


    private var cbMerchantDetailList: ArrayList<CBMerchantDetail>? = null

    /**
     * True only between a scan start in scanLeDevice and the next stopScanning. stopScanning does
     * nothing to the scanner while this is false.
     */
    private var mScanning = false
    /**
     * Set in initBluetooth and used only to post the timed scan stop. While it is null, scans run
     * until stopped by hand.
     */
    private var mHandler: Handler? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null

    /**
     * In milliseconds, so a BLE scan stops itself after 10 s.
     */
    private val SCAN_PERIOD: Long = 10000


    /**
     * Created lazily per scan and cleared by stopScanning, so each new scan gets a fresh callback
     * object.
     */
    private var mScanCallback: MPSyviviaScanDialog.CustomScanCallback? = null

    /**
     * Request code passed to requestPermissions when Bluetooth permissions are missing.
     */
    private val PERMISSIONS_REQUEST = 2001
    /**
     * Service UUID that an advertisement must list to be shown. It is assigned in scanLeDevice,
     * and processScanResult dereferences it with !!.
     */
    private var mServiceUuid: UUID? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        contentView = MPSyviviaScanDialogView(ctx = ctx, listeners = {
            onCloseDialog()
            listener(it)
        }, listenersTopBar = this)

        setContentView(mainLayout)
        mainLayout.addView(contentView)

        // Sizes the content from the container's measured size, so it must run after both views
        // are added.
        setFrameOfView()

        // Adapter setup runs first, at 100 ms, so mHandler and mBluetoothAdapter exist before the
        // 2 s scan start below.
        Handler(Looper.getMainLooper()).postDelayed({
            initBluetooth()
        },100)
        Handler(Looper.getMainLooper()).postDelayed({
            // The isShowing check skips the search if the dialog was dismissed during the delay.
            if (isShowing) startScanningBlueToothDevices()
        },2000)

    }


    private fun initBluetooth() {
        // The no-argument Handler binds to the calling thread's looper, which is the main looper
        // here because this runs from a main-looper post.
        mHandler = Handler()
        mScanning = false
        val bluetoothManager = ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothAdapter = bluetoothManager.adapter
        // A null adapter only shows a toast. scanLeDevice later returns early on the null adapter,
        // so the BLE path finds nothing.
        if (mBluetoothAdapter == null) {
            QMessage.showToast(localizedString(R.string.error_bluetooth_not_supported))
        }
    }

    private fun setFrameOfView() {
        val dialogWidth = mainLayout.measuredWidth
        val dialogHeight = mainLayout.measuredHeight
        // Example: a 1000 px measured width with a ratio of 0.5 gives a 500 px wide content view,
        // centred by the gravity below.
        val kDialogSmallWidth = (dialogWidth * MPUtility.kDefaultSmallWidthRatioForDialog()).toInt()
        val kDialogHeight = (dialogHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()


        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, kDialogSmallWidth, kDialogHeight)
        (contentView.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.CENTER
        }
        contentView.setFrameOfActivityView()
    }




    private fun startScanningBlueToothDevices(){
        // Clears any earlier scan so that restarting never leaves two callbacks registered.
        stopScanning()
        if (!MPSyviviaManager.isBluetoothEnabled()) {
            QMessage.showToast("Please turn on Bluetooth to scan for DynaFlex Go.")
            // With Bluetooth off the dialog closes at once, and the listener is not called.
            dismiss()
            return
        }
        val currentPaymentGatewayDeviceCreditCardCardPayment = MPPaymentGatewayManager.getCurrentGatewayByType(
            MPPaymentGatewayType.CREDIT
        )
        if (currentPaymentGatewayDeviceCreditCardCardPayment != null) {
            // The swiper type decides the search path below, and it comes only from the credit
            // gateway's terminal model.
            val swiperType = MPSyviviaManager.getSwipeTypeFromTerminalModel(
                currentPaymentGatewayDeviceCreditCardCardPayment.ccTerminalModel
            )

            // DynaFlex devices come from the SyviVia device list; eDynamo and tDynamo are found by
            // a plain BLE scan. No gateway or another swiper type means nothing is scanned.
            if (swiperType == MPSyviviaSwiperType.DYNAFLEX) {
                checkAndRequestBluetoothPermissions()
            } else if (swiperType == MPSyviviaSwiperType.EDYNAMO || swiperType == MPSyviviaSwiperType.TDYNAMO) {
                scanLeDevice(true)
                // The manager is told the swiper type before its own scan starts, alongside this
                // dialog's BLE scan.
                MPSyviviaManager.setupDeviceWithBlueTooth(swiperType)
                MPSyviviaManager.startScanningBlueToothDevice()
            }
        }
    }

    private fun searchForDynaflex() {
        // Asynchronous: the lambda receives the SDK's device list, and a null list adds nothing.
        CoreAPI.getDeviceList(context, DeviceType.MMS) { deviceList ->
            if (deviceList != null) {
                for (device in deviceList) {
                    val deviceName = device.deviceInfo.name ?: ""
                    val macAddress = device.connectionInfo.address ?: ""
                    // Unlike BLE results, these entries also carry the SDK device object, and a
                    // missing name or address becomes an empty string.
                    contentView.addNewDevice(
                        MPSyviviaScanDialogView.MPSyviviaScanDM(
                            name = deviceName,
                            address = macAddress,
                            device = device
                        )
                    )
                }
            }
        }
    }

    private fun scanLeDevice(enable: Boolean) {
        // Guards both start and stop, so with Bluetooth off even a stop request returns here.
        if (mBluetoothAdapter == null || !mBluetoothAdapter!!.isEnabled) {
            return
        }
        if (enable) {
            stopScanning()
            if (mHandler != null) {
                // Timed stop: after SCAN_PERIOD the scan ends and the options menu is refreshed.
                mHandler!!.postDelayed(Runnable {
                    stopScanning()
                    invalidateOptionsMenu()
                }, SCAN_PERIOD)
            }
            mScanning = true
            if (mBluetoothAdapter != null) {
                val scanner = mBluetoothAdapter!!.bluetoothLeScanner
                if (scanner != null) {
                    if (mScanCallback == null) {
                        mScanCallback = CustomScanCallback()
                    }
                    // The result of this permission check is not used, so startScan runs whatever
                    // it returns.
                    ActivityCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_SCAN)
                    scanner.startScan(mScanCallback)
                }
            }
            // Sets the UUID that the scan callbacks match against.
            mServiceUuid = UUID.fromString(MTDeviceConstants.UUID_SCRA_BLE_EMV_T_DEVICE_READER_SERVICE)
        } else {
            stopScanning()
        }
        invalidateOptionsMenu()
    }

    private fun stopScanning() {
        if (mScanning) {
            if (mBluetoothAdapter != null) {
                val scanner = mBluetoothAdapter!!.bluetoothLeScanner
                if (scanner != null && mScanCallback != null) {
                    try {
                        ActivityCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_SCAN)
                        // Any exception from stopScan is swallowed, so stopping never throws, and
                        // the callback is still cleared below.
                        scanner.stopScan(mScanCallback)
                    } catch (ex: java.lang.Exception) {
                    }
                    mScanCallback = null
                }
            } else if (mBluetoothAdapter != null) {
                mBluetoothAdapter!!.stopLeScan(mLeScanCallback)
            }
        }
        // Reset on every path, so a later scanLeDevice(true) starts cleanly.
        mScanning = false
    }

    /**
     * Legacy LE callback working on the raw advertisement bytes: it keeps a device only if any
     * parsed UUID equals mServiceUuid.
     */
    private val mLeScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        var found = false
        val uuidList = if (scanRecord != null) parseUUIDs(scanRecord) else null
        val iter = uuidList?.listIterator()
        if (iter != null) {
            while (iter.hasNext()) {
                val uuid = iter.next()
                if (uuid == mServiceUuid) {
                    found = true
                }
            }
        }
        if (found) {
            val handler = Handler(Looper.getMainLooper())
            // The view is changed only on the main thread, because the scan callback may arrive on
            // another thread.
            handler.post(Runnable {
                val deviceName: String
                val macAddress: String
                ActivityCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_CONNECT)
                deviceName = device?.name ?: ""
                macAddress = device?.address ?: ""

                contentView.addNewDevice(
                    MPSyviviaScanDialogView.MPSyviviaScanDM(
                        name = deviceName, address = macAddress
                    )
                )
            })
        }
    }

    /**
     * Callback for the BluetoothLeScanner API; both the single-result and the batch path go
     * through processScanResult.
     */
    private inner class CustomScanCallback : ScanCallback() {


        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            val iter = results.listIterator()
            while (iter.hasNext()) {
                processScanResult(iter.next())
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            processScanResult(result)
        }

        override fun onScanFailed(errorCode: Int) {}

        private fun processScanResult(result: ScanResult?) {
            var found = false
            if (result != null) {
                val scanRecord = result.scanRecord
                val device = result.device
                val uuidList = if (scanRecord != null) {
                    // The raw advertisement bytes from the ScanRecord go through the same parser
                    // as the legacy callback.
                    parseUUIDs(scanRecord.bytes)
                } else {
                    null
                }
                val iter = uuidList?.listIterator()
                found = false
                if (iter != null) {
                    while (iter.hasNext()) {
                        val uuid = iter.next()
                        // compareTo returning 0 means the UUIDs are equal, so any listed UUID
                        // matching the reader service marks the device.
                        if (uuid.compareTo(mServiceUuid!!) == 0) {
                            found = true
                        }
                    }
                }
                if (found) {
                    if (device != null) {
                        val handler = Handler(Looper.getMainLooper())
                        // The device is posted to the main thread and added with name and address
                        // only, and no SDK device object.
                        handler.post(Runnable {
                            val deviceName: String
                            val macAddress: String
                            ActivityCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_CONNECT)
                            deviceName = device.name ?: ""
                            macAddress = device.address ?: ""
                            contentView.addNewDevice(
                                MPSyviviaScanDialogView.MPSyviviaScanDM(
                                    name = deviceName,
                                    address = macAddress
                                )
                            )

                        })
                    }
                }
            }
        }
    }

    fun getSyviviaDevices() {
    }


    private fun checkAndRequestBluetoothPermissions() {
        val p = mutableListOf<String>()
        // API 31 and above use the runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions, and
        // older releases use BLUETOOTH and BLUETOOTH_ADMIN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            p.addAll(
                listOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            )

        } else {
            p.addAll(
                listOf(
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
                )
            )
        }

        // Keeps only the permissions not yet granted; if it is empty, the search can start at
        // once.
        val missing = p.filter {
            ActivityCompat.checkSelfPermission(
                ctx,
                it
            ) != PackageManager.PERMISSION_GRANTED
        }

        if (missing.isNotEmpty()) {
            // When permissions are missing, the search does not start in this call, and the toast
            // asks the user to reopen the screen.
            ActivityCompat.requestPermissions(
                ctx,
                missing.toTypedArray(),
                PERMISSIONS_REQUEST
            )
            QMessage.showToast("Please grant Bluetooth permission and reopen this screen.")
        } else {
            searchForDynaflex()
        }
    }


    /**
     * Stops the scan before dismissing, so no scan keeps running after the dialog is gone.
     */
    override fun onCloseDialog() {
        stopScanning()
        ctx.hideKeyboard()
        dismiss()
    }


    companion object {
        // Reads the 128-bit service UUIDs (AD types 0x06 and 0x07) from BLE advertisement data.
        fun parseUUIDs(advertisedData: ByteArray): List<UUID> {
            var data: ByteBuffer
            val uuids: MutableList<UUID> = ArrayList<UUID>()
            var offset = 0
            // Each advertising structure is a length byte, a type byte and length−1 data bytes.
            // The loop stops when fewer than three bytes remain.
            while (offset < (advertisedData.size - 2)) {
                var len = advertisedData[offset++].toInt()
                // A zero length marks padding at the end of the data, so parsing stops there.
                if (len == 0) break
                val type = advertisedData[offset++]
                when (type.toInt()) {
                    // len counts the type byte too, so one UUID gives len 17: after one pass len
                    // is 1 and the loop exits.
                    0x06, 0x07 -> while (len >= 16) {
                        try {
                            // wrap sets the position to offset. The post-increment plus the 15
                            // added in finally moves offset by 16 per UUID, even when the read
                            // throws.
                            data = ByteBuffer.wrap(advertisedData, offset++, 16).order(ByteOrder.LITTLE_ENDIAN)
                            val mostSigBits = data.getLong()
                            val leastSigBits = data.getLong()
                            // The little-endian bytes put the UUID's low half first, so the second
                            // long read becomes the most significant half of the UUID.
                            uuids.add(UUID(leastSigBits, mostSigBits))
                        } catch (e: IndexOutOfBoundsException) {
                            // Defensive programming.
                        } finally {
                            // Move the offset to read the next uuid.
                            offset += 15
                            len -= 16
                        }
                    }
                    else -> offset += len - 1
                }
            }
            // An empty list is returned when no 128-bit service UUID structure is present.
            return uuids
        }
    }

}
