/*
 * Shows a dialog where the user sets a label quantity and prints item labels, either for one item
 * or for a checked selection. onCreate builds the frame, adds MPPrintLabelDialogView, sizes it,
 * registers a receiver for scanner broadcasts and watches the keyboard. A scan adds an item in
 * multiple mode or raises the quantity in single mode. Saving checks the quantity, collects the
 * items, sends label data to the Zebra or Lyntek helper that matches the configured label printer,
 * and then closes. The receiver and the disabled host barcode handling both stay in place until
 * onCloseDialog runs.
 */
package com.torsabex.quanticpos.dialogs.printlabel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPPrinterConnectionType
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.NetworkType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.printer.MPLyntekPrinterHelper
import com.torsabex.quanticpos.printer.MPZebraPrinterHelper
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent

/**
 * When isMultiple is true, the items to print come from the checked views in contentView;
 * otherwise only item is printed.
 */
class MPPrintLabelDialog(
    private val ctx: Context,
    private val item: CBItem?,
    private val isMultiple: Boolean,
    private val listener: () -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private var isEdit = false
    lateinit var contentView: MPPrintLabelDialogView
    private lateinit var mainLayout: FrameLayout
    /**
     * Set in initBroadCastReceiver and unregistered in reassignBarCodeCallbackToOrderScreen; the
     * null check there skips unregistering when nothing was registered.
     */
    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (ctx as? MPBaseScreen)?.disableBarCodeHandle = true
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPPrintLabelDialogView(ctx, item, isMultiple, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Runs after setContentView and addView because it sizes contentView from mainLayout's
        // measured size.
        setFrameOfView()
        initBroadCastReceiver()
        observeKeyboard()
    }

    private fun setFrameOfView() {
        // The dialog is three quarters of the frame's width, so a measured width of 1200 gives
        // 900.
        val width = (mainLayout.measuredWidth * 0.75f).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        // The gravity and top margin set below change this same params object, so they need no
        // further assignment.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin =
            MPUtility.kDefaultExtraSmallPadding()
        contentView.setFrameOfActivityView()
    }

    private fun initBroadCastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Only intents that carry a "scan_result" string act; any other intent on this
                // action is ignored.
                intent?.getStringExtra("scan_result")?.let {
                    if (isMultiple) {
                        contentView.addItem(it)
                    } else {
                        contentView.incrementQty(it)
                    }
                }
            }
        }
        // From API 33 an export flag must be passed when registering a receiver, so that branch
        // adds it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 0x2 = Context.RECEIVER_EXPORTED, so scanner broadcasts from other apps are received
            ctx.registerReceiver(
                broadcastReceiver!!,
                IntentFilter("BarCodeScanEventGlobal"),
                0x2
            )
        } else {
            ctx.registerReceiver(broadcastReceiver!!, IntentFilter("BarCodeScanEventGlobal"))
        }
    }

    private fun observeKeyboard() {
        // This height is computed once here and reused each time the keyboard closes.
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        // Here ctx must be an MPBaseScreen, because this cast is not the nullable as? cast used
        // elsewhere.
        KeyboardVisibilityEvent.setEventListener(ctx as MPBaseScreen) { isOpen ->
            val params = contentView.scrollView.layoutParams
            if (isOpen) {
                // While the keyboard is open, the scroll area shrinks to the height that
                // MPUtility.getKeyPadHeight returns.
                params.height = MPUtility.getKeyPadHeight(contentView)
                contentView.scrollView.layoutParams = params
            } else {
                // When the keyboard closes, the scroll area gets the dialog height minus the
                // screen top bar.
                params.height = height - MPUtility.getScreenTopBarHeight()
                contentView.scrollView.layoutParams = params
            }
        }
    }

    /**
     * Host barcode handling is restored and the receiver removed before dismiss, and the keyboard
     * listener is dropped last.
     */
    override fun onCloseDialog() {
        reassignBarCodeCallbackToOrderScreen()
        dismiss()
        KeyboardVisibilityEvent.unregisterListener()
    }

    override fun onSaveClicked() {
        // A null or zero quantity shows a toast and returns early, so the dialog stays open.
        if (isNilOrZero(contentView.currentQuantity)) { QMessage.showToast(localizedString(R.string.please_add_quantity_to_print)); return }
        if (isMultiple) {
            // Only entries whose check mark is on are collected. If none are checked the list is
            // empty, and clickToPrintLabel shows the no-UPC toast.
            if (contentView.selectedItemsViews.isNotEmpty()) {
                val items = ArrayList<CBItem?>()
                contentView.selectedItemsViews.forEach {
                    val checkmark = it.second as MPCheckMarkView
                    if (checkmark.checkmarkState) {
                        items.add(it.first)
                    }
                }
                clickToPrintLabel(items)
            }
        } else {
            // If item is null the list still holds one entry and passes the isNotEmpty check, but
            // that null is skipped when the label data is built.
            clickToPrintLabel(arrayListOf(item))
        }
        // The dialog closes after any attempt that gets past the quantity check, whether or not
        // anything printed.
        onCloseDialog()
    }

    /**
     * The request must pass an ordered chain of checks: items present, a terminal, a label
     * peripheral ID on it, a label printer, and matching IDs. Each failing check shows a toast,
     * except a mismatched ID or an unknown brand, which do nothing.
     */
    private fun clickToPrintLabel(cbItems: ArrayList<CBItem?>) {
        if (cbItems.isNotEmpty()) {
            val terminalObject = MPTerminalManager.terminalObject
            val labelPrinter = MPPrinterManager.labelPrinter
            if (terminalObject != null) {
                if (terminalObject.labelPeripheralID.isNotEmpty()) {
                    if (labelPrinter != null) {
                        if (labelPrinter.peripheralID == terminalObject.labelPeripheralID) {
                            // The brand is lowercased before comparing, so "Zebra" and "ZEBRA"
                            // both match.
                            if (labelPrinter.brand.toLower() == "zebra") {
                                // Any network type other than USB is passed to the Zebra
                                // configuration as "Wifi".
                                val config = if (labelPrinter.networkType != NetworkType.USB.rawValue)
                                    MPZebraPrinterHelper.MPZebraPrinterConfiguration(
                                        labelPrinter.ip, labelPrinter.model, 10, "label", "Wifi"
                                    ) else MPZebraPrinterHelper.MPZebraPrinterConfiguration(
                                    labelPrinter.ip, labelPrinter.model, 10, "label", NetworkType.USB.rawValue
                                )
                                val printer = MPZebraPrinterHelper()
                                printer.configuration = config
                                val labelData = arrayListOf<String>()
                                cbItems.forEach {
                                    // Each non-null item adds one label string, and that whole
                                    // list is printed currentQuantity times by the helper.
                                    it?.let { labelData.add(MPItemManager.getItemLabelPrintData(it)) }
                                }
                                printer.print(labelData, contentView.currentQuantity)
                            } else if (labelPrinter.brand.toLower() == "lyntek") {
                                val config = if (labelPrinter.networkType != NetworkType.USB.rawValue)
                                    // Network printers use port 9100 here, while the USB
                                    // configuration sets no port.
                                    MPLyntekPrinterHelper.MPLyntekPrinterConfiguration(
                                        ip = labelPrinter.ip, port = 9100, model = labelPrinter.model, timeout = 10, connectionType = MPPrinterConnectionType.WIFI, printType = MPPrinterPrintType.LABEL
                                    )
                                else MPLyntekPrinterHelper.MPLyntekPrinterConfiguration(
                                    ip = labelPrinter.ip, connectionType = MPPrinterConnectionType.USB, model = labelPrinter.model, timeout = 10, printType = MPPrinterPrintType.LABEL
                                )
                                val printer = MPLyntekPrinterHelper(config)
                                printer.printer = labelPrinter
                                val data = arrayListOf<String>()
                                cbItems.forEach { cbItem ->
                                    cbItem?.let {
                                        // A command type of TSPL, compared case-insensitively,
                                        // gives TSPL data. ZPL gives Lyntek data. Any other value,
                                        // including null, falls back to TSPL data, so "zpl" picks
                                        // the Lyntek format and "ESC" picks TSPL.
                                        val dataEx = if (!labelPrinter.commandType.equals("TSPL", true)) {
                                            if (labelPrinter.commandType?.lowercase().equals("ZPL", true))
                                                MPItemManager.getLyntekItemLabelPrintData(it)
                                            else MPItemManager.getItemTSPLLabelPrintData(it)
                                        } else MPItemManager.getItemTSPLLabelPrintData(it)
                                        data.add(dataEx)
                                    }
                                }
                                printer.print(data, contentView.currentQuantity)
                            }
                        }
                    } else QMessage.showToast(localizedString(R.string.there_is_no_printer_setup_for_label))
                } else QMessage.showToast(localizedString(R.string.there_is_no_printer_setup_for_label))
            } else QMessage.showToast(localizedString(R.string.could_not_print_no_upc_assigned))
        } else QMessage.showToast(localizedString(R.string.could_not_print_no_upc_assigned))
    }

    private fun reassignBarCodeCallbackToOrderScreen() {
        (ctx as? MPBaseScreen)?.disableBarCodeHandle = false
        // Unregisters the receiver added in initBroadCastReceiver; calling this twice would
        // unregister the same receiver a second time.
        broadcastReceiver?.let { ctx.unregisterReceiver(it) }
    }

}
