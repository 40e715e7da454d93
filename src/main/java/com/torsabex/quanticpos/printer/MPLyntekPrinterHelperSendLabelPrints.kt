/*
 * Sends a queue of label prints to a Lyntek printer, one label at a time, while holding the shared
 * lyntekPrintMutex. If the queue is empty or the mutex is held, it reports busy and returns.
 * Otherwise it connects with a timeout, waits, and checks printer readiness. It then takes labels
 * from the head of the queue, parses and writes each one, reports it, and removes it. Any failure
 * hands the rest of the queue to failLabelPrints, and the finally block disconnects and unlocks.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.milliseconds

internal suspend fun MPLyntekPrinterHelper.sendLabelPrintsToPrinter(
    print: MPLinkedList<MPPrinterObject>,
    printerObject: MPPrinterObject? = null,
    onPrinterBusy: (() -> Unit)? = null
) {
    // An empty queue also calls onPrinterBusy, and it returns without locking or connecting.
    if (print.count < 1) {
        onPrinterBusy?.invoke()
        return
    }

    if (MPLyntekPrinterHelper.lyntekPrintMutex.isLocked) {
        showPrinterBusyMessage()
        onPrinterBusy?.invoke()
        return
    }

    MPLyntekPrinterHelper.lyntekPrintMutex.lock()
    try {
        // The helper's own printer takes priority over printerObject's printer; with neither, the
        // job fails before any connect attempt.
        val targetPrinter = printer ?: printerObject?.printer ?: run {
            MPCommonFunctions().saveMyLogsMqttServer("Lyntek order label print: no peripheral to connect to.")
            failLabelPrints(print, printerObject)
            return
        }
        // A timeout makes withTimeoutOrNull return null, which is then treated the same as a
        // failed connection.
        val connected = withTimeoutOrNull(connectTimeoutMs.milliseconds) {
            isPrinterConnected(targetPrinter)
        } ?: false
        if (!connected) {
            failLabelPrints(print, printerObject)
            return
        }

        delay(connectReadyDelayMs.milliseconds)

        val initialReadiness = readLabelPrintStatus()
        if (!initialReadiness.isReady) {
            MPCommonFunctions().saveMyLogsMqttServer(
                "Lyntek order label print aborted before printing: ${initialReadiness.message}"
            )
            failLabelPrints(print, printerObject, initialReadiness.message)
            return
        }

        // The count is taken once, so the loop runs at most this many times even as the queue
        // shrinks; the breaks below end it early if the queue empties.
        val totalLabels = print.count
        MPCommonFunctions().saveMyLogsMqttServer(
            "Lyntek order label print: starting, $totalLabels label(s) queued."
        )
        var labelsWritten = 0

        for (labelIndex in 0 until totalLabels) {
            val queueHeadBeforeSend = print.head ?: break
            val queuedLabelData = queueHeadBeforeSend.value ?: break
            MPCommonFunctions().saveMyLogsMqttServer(
                "Lyntek order label print: sending ${labelIndex + 1}/$totalLabels; queueNow=${print.count}."
            )
            val parsedLabelData = MPThermalTicketData.parseLabelPrintDataForLyntekPrinter(queuedLabelData)
            if (parsedLabelData.isNullOrBlank()) {
                MPCommonFunctions().saveMyLogsMqttServer("Lyntek order label print: no TSPL data for a queued label, skipping it.")
                // A label that parses to blank is dropped without counting it as written.
                print.remove(0)
                continue
            }

            showLogs("LyntekLabelPrint", parsedLabelData)
            val msg = getRawLabelCmd(parsedLabelData)

            val writeSucceeded = writePrinterCommand(msg, labelCommandDelayMs)
            // Labels already written have been removed, so with 3 queued and the second write
            // failing, failLabelPrints gets the 2 that were not sent.
            if (!writeSucceeded) {
                MPCommonFunctions().saveMyLogsMqttServer("Lyntek order label print: writeMsg failed for a label, aborting job.")
                failLabelPrints(print, printerObject)
                return
            }

            labelsWritten++
            val successfulSequence = queuedLabelData.toMPPrintQueueSequence()
            MPFailedPrintManager.handleSuccessfulOriginalPrinterProbe(successfulSequence)
            withContext(Dispatchers.Main) {
                printSequenceOnMain(successfulSequence)
            }
            // The label leaves the queue only after its write and its success reporting.
            if (print.head != null) {
                print.remove(0)
            }

            delay(labelJobDelayMs.milliseconds)
        }

        MPCommonFunctions().saveMyLogsMqttServer("Lyntek order label print: $labelsWritten label(s) written successfully.")
        withContext(Dispatchers.Main) {
            finishLabelPrints(printerObject)
        }
        // This pause runs only on the success path; error returns go straight to disconnect.
        delay(700.milliseconds)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
        MPCommonFunctions().saveMyLogsMqttServer("Lyntek order label print: exception ${e.message ?: e.toString()}.")
        failLabelPrints(print, printerObject)
    } finally {
        // The mutex is released even if disconnecting fails.
        try {
            disconnect()
        } finally {
            MPLyntekPrinterHelper.lyntekPrintMutex.unlock()
        }
    }
}
