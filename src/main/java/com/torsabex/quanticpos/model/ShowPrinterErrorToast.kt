package com.torsabex.quanticpos.model

import com.epson.epos2.printer.PrinterStatusInfo
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPPrinterManager

/**
 * Displays a user-facing toast when a print error happens, but only once the retry
 * limit has been reached.
 */
internal fun showPrinterErrorToast(ctx: MPPrinterQueue, status: PrinterStatusInfo) {
    // Without a helper, a job or a peripheral name, nothing is shown.
    if (ctx.epsonPrinterHelper == null || ctx.printerObject == null || ctx.printerObject?.printer?.peripheralName == null)
        return
    // Only when retries are used up, so a job still retrying shows no toast.
    if (ctx.printerObject?.retryCount == ctx.printerObject?.retryLimit) {
        QMessage.showToast(MPPrinterManager.makeErrorMessage(status))
    }
}
