/*
 * Shows a centered dialog that lists the peripherals of type "printer" stored for the current
 * location and hands the chosen row back to the caller. onCreate builds a shared background frame,
 * adds the list view, sizes it and then loads the printers from Couchbase into cell models. The
 * dialog passes itself to the list view as its third argument. Choosing a row calls the caller's
 * listener and then onCloseDialog, which hides the keyboard before dismissing.
 */
package com.torsabex.quanticpos.dialogs.failedprint.selectprintlist

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral

class MPSelectPrinterListDialog(
    private val ctx: Context, private val listener: ((MPSelectPrinterListDialogView.MPSelectPrinterListCellDM) -> Unit)
) : MPBaseDialog(ctx), CommonListeners,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout

    private lateinit var contentView: MPSelectPrinterListDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPSelectPrinterListDialogView(
            ctx,
            {
                // The listener runs before the dialog closes, so the caller gets the item while
                // the dialog is still showing.
                listener.invoke(it)
                onCloseDialog()
            }, this
        )

        setContentView(mainLayout)
        mainLayout.addView(contentView)

        setFrameOfView()
        getDataForPrinter()
    }

    private fun setFrameOfView() {
        // The size comes from the frame's measured size times the dialog ratios, and the status
        // bar height is subtracted from the height; for example, a 1000px-wide frame with a 0.5
        // ratio gives 500px.
        val maxWidth = (mainLayout.measuredWidth * MPUtility.kDefaultSmallWidthRatioForDialog()).toInt()
        val maxHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, maxWidth, maxHeight - MPUtility.screenStatusBarHeight)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        // Called only after the layout params above have been assigned.
        contentView.setFrameOfActivityView()
    }

    private fun getDataForPrinter() {
        // Only exact, case-sensitive "printer" matches for the current location's ID are kept.
        val couchbasePrintersList =
            CouchbaseDBHelper.getPrintersByLocationID(MPLocationManager.locationID)
                .filter { x: CBPeripheral ->
                    x.peripheralType == "printer"
                }

        val printerList = arrayListOf<MPSelectPrinterListDialogView.MPSelectPrinterListCellDM>()
        for (printer in couchbasePrintersList) {
            // Each cell holds the full peripheral, with its peripheralID copied into printerID.
            MPSelectPrinterListDialogView.MPSelectPrinterListCellDM().apply {
                this.printer = printer
                printerID = printer.peripheralID
            }.also { printerList.add(it) }
        }

        // The toast does not stop the flow: an empty list is still passed to updateList below.
        if (couchbasePrintersList.isEmpty()) {
            QMessage.showToast(localizedString(R.string.there_is_no_printer_associated_with_this_location))
        }

        contentView.updateList(printerList)
    }

    override fun onCloseDialog() {
        hideKeyboard(ctx)
        this.dismiss()
    }
}
