/*
 * Handles uncaught exceptions by writing a crash report to MPDeviceLogManager and then killing the
 * process. TimeoutException is the exception: it is ignored. The report carries the rendered stack
 * trace, the current order, the check, the credit gateway and memory figures. Out-of-memory errors
 * trigger garbage collection first and are flagged as such in the report. The kill runs on a new
 * thread after a one-second sleep, so uncaughtException itself returns before the process ends.
 */
package com.torsabex.quanticpos.utils

import android.os.Process
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import java.io.PrintWriter
import java.io.StringWriter
import java.util.HashMap
import java.util.concurrent.TimeoutException

class MyExceptionHandler : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        exception.printStackTrace(printWriter)
        val stackTrace = stringWriter.toString()

        // Returning here skips logging, the PAX cancel and the kill, so this handler leaves the
        // process running for a TimeoutException.
        if (exception is TimeoutException) {
            return
        } else if (exception is OutOfMemoryError) {

            // Garbage collection runs before logging, which itself allocates the report map and
            // strings. After logging, the pending request is cancelled and the process is killed.
            MPUtility.performGarbageCollection(false)
            createTransactionResultDocument(stackTrace, true)
        }
        // Any pending PAX terminal request is cancelled before the process is killed, and before
        // logging on the general path.
        MPPaxHelperManager.cancelCurrentRequest()
        if (exception !is OutOfMemoryError) {
            createTransactionResultDocument(stackTrace, false)
        }

        // Create a thread to delay the call to System.exit()
        val exitThread = Thread {
            Thread.sleep(1000)  // Wait for 1 second

            Process.killProcess(Process.myPid())
            System.exit(0)
        }
        exitThread.start()
    }

    /**
     * Every key is set even when its value is null, for example orderID with no current order, or
     * the gateway fields with no credit gateway. transactionType is added only for out-of-memory
     * errors, while customInfo always records isOutOfMemory as 1 or 0.
     */
    private fun createTransactionResultDocument(value: String, isOutOfMemory: Boolean) {

        val hashMap = hashMapOf<String, Any?>()
        hashMap["logType"] = "crash"

        if (isOutOfMemory) {
            hashMap["transactionType"] = "isOutOfMemory"
        }

        val orderObject = MPAddOrderManager.getCurrentOrder()

        hashMap["orderID"] = orderObject?.orderID
        hashMap["checkID"] = MPAddOrderManager.currentCheckID
        val creditPaymentGateway = MPPaymentGatewayManager.getCreditPaymentGateway()
        hashMap["gateway"] = creditPaymentGateway?.name
        hashMap["gatewayID"] = creditPaymentGateway?.gatewayID
        hashMap["resultData"] = value

        val customInfoHashMap = HashMap<String, Any?>()
        customInfoHashMap["lastBitmapCreateAttempt"] = MPDeviceLogManager.lastBitmapCreateAttempt
        customInfoHashMap["lastReceiptViewCreateAttempt"] =
            MPDeviceLogManager.lastReceiptViewCreateAttempt
        customInfoHashMap["appSessionStarted"] = MPDeviceLogManager.appSessionStarted

        customInfoHashMap["availableRAM"] = MPUtility.getRamAvailable()
        customInfoHashMap["totalRAM"] = MPUtility.getRamTotal()

        customInfoHashMap["isOutOfMemory"] = if (isOutOfMemory) 1 else 0

        hashMap["customInfo"] = customInfoHashMap

        MPDeviceLogManager.createTransactionResultObject(hashMap, false)
    }
}
