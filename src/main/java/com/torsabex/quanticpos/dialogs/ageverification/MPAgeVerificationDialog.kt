/*
 * Shows an age-verification dialog for an item and returns the item, or null on close, through the
 * callback. While it is open, the dialog takes over barcode input from three sources: the ELO
 * reader, a global broadcast and the order screen's external key-event scanner. Each source passes
 * the scanned text to the content view and writes an audit log entry. Both exit paths hand the
 * scanner back to the order screen and unregister the receiver before invoking the callback.
 */
package com.torsabex.quanticpos.dialogs.ageverification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.widget.FrameLayout

import com.elo.device.peripherals.BarCodeReader
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.elo.MPEloHelper
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.home.MPOrderFragment

class MPAgeVerificationDialog(private val ctx: Context,private val model: MPAddItemModel,private val callback: (MPAddItemModel?) -> Unit) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    BarCodeReader.BarcodeReadCallback {

    private lateinit var contentView: MPAgeVerificationDialogView
    private var broadcastReceiver: BroadcastReceiver? = null
    private lateinit var mainLayout : FrameLayout
    /**
     * Makes sure only one "firstKeyEvent" audit entry is written for each dialog instance.
     */
    private var didLogFirstExternalKeyEvent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (ctx as? MPBaseScreen)?.setDisableBarCodeHandle(true)
        addDriverLicenseScannerAuditLog("dialogOpened")
        // Routes ELO reader callbacks to onBarcodeRead here until
        // reassignBarCodeCallbackToOrderScreen points them back at the order fragment.
        MPEloHelper.eloHelperInstance?.turnBcrOn(this)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // Completion path from the view: it restores scanner ownership and unregisters the
        // receiver before dismissing, so no later scan reaches a dismissed view, and only then
        // passes the model to the caller.
        contentView = MPAgeVerificationDialogView(ctx, {
            model ->
            reassignBarCodeCallbackToOrderScreen()
            broadcastReceiver?.let { ctx.unregisterReceiver(it) }
            broadcastReceiver = null
            dismiss()
            callback(model)
        },this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        contentView.currentItem = model

        // Must run after addView so that contentView already belongs to mainLayout when its layout
        // params are replaced.
        setFrameOfView()
        initBroadCastReceiver()

        (ctx as? MPOrderScreen)?.startExternalDriverLicenseScanMode { scannedValue ->
            val metadata = scanMetadata(scannedValue).apply {
                put("source", "generic")
            }
            addDriverLicenseScannerAuditLog("scanDelivered", metadata)
            if (::contentView.isInitialized) {
                contentView.setScannedAgeVerificationText(scannedValue)
            }
        }
    }
    private fun setFrameOfView(){
        // The width scales mainLayout's measured width by the default dialog ratio; for example,
        // 1000 px with a ratio of 0.8 gives 800 px, centered horizontally.
        contentView.layoutParams=MPUtility.getFrameLayoutParam(0,0,(mainLayout.measuredWidth*MPUtility.kDefaultWidthRatioForDialog()).toInt())
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_HORIZONTAL
        contentView.setFrameOfActivityView()
    }


    override fun onSaveClicked() {
        contentView.clickDelegateTopViewSave()
    }

    private fun initBroadCastReceiver(){
        broadcastReceiver=object: BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                // Intents without a "scan_result" string extra are ignored.
                intent?.getStringExtra("scan_result")?.let {
                    val metadata = scanMetadata(it).apply {
                        put("source", "legacy")
                    }
                    addDriverLicenseScannerAuditLog("scanDelivered", metadata)
                    contentView.setScannedAgeVerificationText(it)
                }
            }
        }
        val filter=IntentFilter("BarCodeScanEventGlobal")
        // From API 33 a context-registered receiver must declare an export flag; RECEIVER_EXPORTED
        // lets broadcasts from other apps reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(broadcastReceiver!!, filter, Context.RECEIVER_EXPORTED)
        }else{
            ctx.registerReceiver(broadcastReceiver!!, filter)
        }
    }

    /**
     * The cancel path reports null to the caller, as opposed to the model returned on completion.
     */
    override fun onCloseDialog() {
        hideKeyboard(ctx)
        reassignBarCodeCallbackToOrderScreen()
        ctx.unregisterReceiver(broadcastReceiver!!)
        callback(null)
        dismiss()
    }

    /**
     * Stops the external scan mode, hands the ELO reader back to the visible
     * [MPOrderFragment] and re-enables the screen's own barcode handling.
     */
    private fun reassignBarCodeCallbackToOrderScreen() {
        (ctx as? MPOrderScreen)?.stopExternalDriverLicenseScanMode()
        val order = (ctx as? MPOrderScreen)?.visibleFragment as? MPOrderFragment
        order?.let { MPEloHelper.eloHelperInstance?.turnBcrOn(it) }
        (ctx as? MPBaseScreen)?.setDisableBarCodeHandle(false)
    }

    // Callback from ELO reader
    override fun onBarcodeRead(bytes: ByteArray?) {
        bytes?.let {
            // The reader may call back off the main thread, so the view update is posted to the
            // main looper. String(it) decodes with the platform default charset.
            Handler(Looper.getMainLooper()).post {
                val scannedValue = String(it)
                val metadata = scanMetadata(scannedValue).apply {
                    put("source", "elo")
                }
                addDriverLicenseScannerAuditLog("scanDelivered", metadata)
                contentView.setScannedAgeVerificationText(scannedValue)
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The order screen's generic scanner sees every key first, and a key it consumes is not
        // passed on to the dialog's normal key handling.
        val handledByGenericScanner = (ctx as? MPOrderScreen)?.handleExternalScannerKeyEvent(event) == true
        // Only ACTION_DOWN or ACTION_MULTIPLE events trigger the log, so a lone ACTION_UP is not
        // counted.
        if (!didLogFirstExternalKeyEvent &&
            (event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_MULTIPLE)
        ) {
            didLogFirstExternalKeyEvent = true
            addDriverLicenseScannerAuditLog(
                "firstKeyEvent",
                hashMapOf(
                    "handledByGenericScanner" to handledByGenericScanner
                )
            )
        }
        if (handledByGenericScanner) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Logs only the length and whether "DAQ" and "DBB" appear, never the scanned text itself; for
     * example, "ABCDAQ1" gives length 7, hasDAQ true and hasDBB false.
     */
    private fun scanMetadata(scannedValue: String): HashMap<String, Any?> {
        return hashMapOf(
            "resultLength" to scannedValue.length,
            "hasDAQ" to scannedValue.contains("DAQ"),
            "hasDBB" to scannedValue.contains("DBB")
        )
    }

    /**
     * Callers that pass no extra fields log an empty map.
     */
    private fun addDriverLicenseScannerAuditLog(
        actionType: String,
        extraFields: HashMap<String, Any?> = hashMapOf()
    ) {
        MPDeviceLogManager.createAuditLogsForDriverLicenseScan(
            actionType,
            extraFields
        )
    }
}
