package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.elo.MPEloHelper
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.model.filter
import com.torsabex.quanticpos.printer.MPFailedPrintManager
import com.torsabex.quanticpos.receipts.MPPrintableData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Prints the report of a closed batch on the receipt printer.
 */
object MPPrintManager {

    interface MPPrintManagerListener {
        fun printingSuccess()
        fun printingFailed(error: String)
    }

    /**
     * Sends the batch report to the receipt printer, or to the PAX terminal's or Elo station's built-in printer
     * (MPPrinterManager prints there without a queue, and calls back once it printed); without a printer the
     * listener hears of the failure.
     */
    fun printBatchReport(ctx: Context?, report: MPBatchReportDM, listener: MPPrintManagerListener) {
        val builtIn = MPUtility.isRunningOnInternalPax() || (MPUtility.isEloHavingPrinter() && MPEloHelper.getEloHelperInstance() != null)
        if (ctx == null || (!builtIn && MPPrinterManager.getReceiptPrinter() == null)) {
            listener.printingFailed(localizedString(R.string.please_configure_a_printer_from_the_settings_page))
            return
        }
        val rows = MPPrintableData.getBatchReportPrintableDejavoo(MPBatchCloseType.ONE_SHOT, arrayListOf(report))
        val image = MPPrintableData.createBatchReportReceipt(ctx, MPBatchCloseType.ONE_SHOT, rows).first
        if (builtIn) return MPPrinterManager.doCodeToFinalPrintReceipt(image, ctx, { listener.printingSuccess() })
        MPPrinterManager.doCodeToFinalPrintReceipt(image, ctx)
        // The listener hears once the printer's queue has printed the report or given up on it.
        val queue = MPPrinterManager.mpPrinterQueues[MPPrinterManager.getReceiptPrinter()?.peripheralID]
        CoroutineScope(Dispatchers.IO).launch {
            while (queue?.printing == true) delay(100)
            val failed = queue == null || queue.queue.filter { it.printBitmap === image }.count > 0 ||
                MPFailedPrintManager.getAllFailedPrint().any { it.printBitmap === image }
            withContext(Dispatchers.Main) {
                if (failed) listener.printingFailed(localizedString(R.string.printer_error)) else listener.printingSuccess()
            }
        }
    }
}
