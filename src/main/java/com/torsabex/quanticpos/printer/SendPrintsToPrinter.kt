/*
 * Prints a linked list of printer objects one by one while holding a shared mutex. It connects to
 * the head object's printer, or to the helper's own printer when that is null. It then prints each
 * head, tells the print manager on the main thread, and removes that head. A connect or print
 * failure stops the run and leaves the unprinted items in the list; disconnect runs in the finally
 * block on every exit from the lock.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun MPESCPrinterHelper.sendPrintsToPrinter(
    print: MPLinkedList<MPPrinterObject>,
    helper: MPESCPrinterHelper,
    printerObject: MPPrinterObject
) {
    if (print.count < 1) return

    // Only one print job may use the printer at a time
    if (MPESCPrinterHelper.escPrintMutex.isLocked) {
        helper.showPrinterBusyMessage()
        return
    }

    MPESCPrinterHelper.escPrintMutex.withLock {
        try {
            val firstObj = print.head?.value
            val targetPrinter = firstObj?.printer ?: helper.printer
            if (targetPrinter == null || !helper.connectToPrinterAndWait(targetPrinter)) {
                helper.failPrintQueue(print, firstObj)
                return
            }
            delay(helper.connectReadyDelayMs)

            while (print.count > 0) {
                val obj = print.head?.value ?: break
                val printOk = helper.printObject(obj)
                if (!printOk) {
                    helper.failPrintQueue(print, obj)
                    return
                }
                val currPrintSequence = obj.toMPPrintQueueSequence()
                withContext(Dispatchers.Main) {
                    MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(currPrintSequence)
                }
                // The head is removed only after the manager call, so a failed print leaves that
                // object at the head of the list.
                if (print.head != null)
                    print.remove(0)
                delay(helper.jobDelayMs)
            }
            withContext(Dispatchers.Main) {
                helper.delegate?.escPrinterHelperDidFinishPrinting(helper, printerObject)
            }
            delay(700)
        } finally {
            helper.disconnect()
        }
    }
}
