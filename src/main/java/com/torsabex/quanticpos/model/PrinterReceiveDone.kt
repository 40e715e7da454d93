package com.torsabex.quanticpos.model

import com.epson.epos2.printer.PrinterStatusInfo
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.helpers.QMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Handles the result of a print job. On code 32 the job is put back at the front
 * of the queue and retried after a short delay; otherwise the error is shown on the
 * last retry and the queue continues with the next job.
 */
internal suspend fun printerReceiveDone(
    queue: MPPrinterQueue,
    code: Int,
    success: Boolean,
    status: PrinterStatusInfo?
) {
    // Re-queue the current job and back off before the queue resumes.
    if (code == 32) {
        // Index 0 makes the retried job print before anything queued after it; nothing is
        // re-queued when printerObject is null.
        queue.printerObject?.let { queue.queue.insert(it, 0) }
        delay(1000.toDuration(DurationUnit.MILLISECONDS))
        // Cleared only after the delay, so the wait always comes before the queue resumes.
        queue.isPrinting = false
        queue.printFromQueue()
        return
    }

    queue.isPrinting = false // Update the queue

    if (!success) {
        // We need to make sure they should not display this error if we attempt this request again because it will attempt to print again
        withContext(Dispatchers.Main) {
            val retryCount = queue.printerObject?.retryCount
            val retryLimit = queue.printerObject?.retryLimit
            // Both values come from the same nullable object, so a null printerObject also
            // compares equal and shows the toast.
            if (retryCount == retryLimit) {
                QMessage.showToast(MPPrinterManager.makeErrorMessage(status))
            }
        }
    }

    // If we have more items to be printed, send the next queue
    if (queue.queue.count > 0) {
        queue.printFromQueue() // Keep our printer busy printing!
    }
}
