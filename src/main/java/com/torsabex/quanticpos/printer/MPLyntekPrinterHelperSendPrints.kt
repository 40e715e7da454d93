/*
 * Prints a queue of jobs one at a time on an MPLyntekPrinterHelper while holding the shared
 * lyntekPrintMutex. Each job that prints is reported to MPFailedPrintManager and to observers on
 * the main thread. It is then removed from the head of the queue, and a per-printer delay runs
 * before the next job. The first failure reports every job still queued as failed, empties the
 * queue and stops without calling onPrintsCompleted. Once the lock is taken, disconnect runs on
 * every exit.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.map

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun MPLyntekPrinterHelper.sendPrintsToPrinterImpl(print: MPLinkedList<MPPrinterObject>, printerObject: MPPrinterObject?) {
    if (print.count < 1) {
        return
    }
    // A call made while another batch holds the mutex shows the busy message and returns at once,
    // without queuing its jobs.
    if (MPLyntekPrinterHelper.lyntekPrintMutex.isLocked) {
        showPrinterBusyMessage()
        return
    }
    MPLyntekPrinterHelper.lyntekPrintMutex.withLock {
        // The printer connection is released on every exit path
        try {
            while (print.count > 0) {
                // A null head value ends the loop and falls through to onPrintsCompleted.
                val job = print.head?.value ?: break
                val success = printObject(job)
                if (success) {
                    val printeActionSequence = job.toMPPrintQueueSequence()
                    MPFailedPrintManager.handleSuccessfulOriginalPrinterProbe(printeActionSequence)
                    withContext(Dispatchers.Main) {
                        MPPrintObservers.emitSuccessMessage(printeActionSequence)
                    }
                    if (print.head != null) {
                        print.remove(0)
                    }
                    // There is no delay after the last job, so completion follows it at once.
                    if (print.count > 0) {
                        delay(getJobDelayMs(job.printer).toDuration(DurationUnit.MILLISECONDS))
                    }
                    continue
                }
                // The failing job is still the head here, so it is included in failedSequences
                // with every later job.
                val failedSequences = print.map { it.toMPPrintQueueSequence() }
                val message = "${job.printer.peripheralName} ${localizedString(R.string.failed_to_print)}."
                withContext(Dispatchers.Main) {
                    QMessage.showToast(message)
                    MPPrintObservers.emitErrorMessage(failedSequences)
                }
                // Drop the remaining jobs after a failure
                while (print.count > 0) {
                    print.remove(0)
                }
                // Leaving the lock block here skips onPrintsCompleted, but the finally block still
                // disconnects.
                return@withLock
            }
            withContext(Dispatchers.Main) {
                onPrintsCompleted(printerObject)
            }
        } finally {
            disconnect()
        }
    }
}
