package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.receipts.MPPrintableData

/**
 * Prints the report of a closed batch on the receipt printer.
 */
object MPPrintManager {

    interface MPPrintManagerListener {
        fun printingSuccess()
        fun printingFailed(error: String)
    }

    /** Sends the batch report to the receipt printer; without one the listener hears of the failure. */
    fun printBatchReport(ctx: Context?, report: MPBatchReportDM, listener: MPPrintManagerListener) {
        if (ctx == null || MPPrinterManager.getReceiptPrinter() == null) {
            listener.printingFailed(localizedString(R.string.please_configure_a_printer_from_the_settings_page))
            return
        }
        val rows = MPPrintableData.getBatchReportPrintableDejavoo(MPBatchCloseType.ONE_SHOT, arrayListOf(report))
        MPPrinterManager.doCodeToFinalPrintReceipt(MPPrintableData.createBatchReportReceipt(ctx, MPBatchCloseType.ONE_SHOT, rows).first, ctx)
        listener.printingSuccess()
    }
}
