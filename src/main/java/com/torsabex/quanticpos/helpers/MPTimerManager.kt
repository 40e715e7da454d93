/*
 * Runs one background scheduler that ticks about every two seconds and, on each tick, fires the
 * groups of periodic calls whose interval has passed. initTimer builds the scheduler.
 * doCodeToNotifyEverySecond compares Calendar stamps for each group with
 * MPUtility.currentMilliSecond, and lastRunTime records every tick so restartTimerIfStopped can
 * tell whether ticking has stopped. setTimerPause skips the work but keeps the ticks, and
 * stopTimer shuts the scheduler down.
 */
package com.torsabex.quanticpos.helpers

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPExecutionManager2
import com.torsabex.quanticpos.managers.MPGiftCardManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPReachability
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.managers.socketmanager.MPCallerSocketDataManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.views.MPOrderScreen
import java.util.Calendar
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MPTimerManager
{
    // Used both as the tick spacing and as the stopTimer wait, in seconds; isTimerAlive also
    // derives its 4-second limit from it.
    private const val DELAYINSEC = 2L
    // Read on each tick; true skips all periodic work but still refreshes lastRunTime.
    private var isTimerPaused = false
    // Wall-clock millis of the latest tick; it is 0 until the first tick, so isTimerAlive is false
    // before the timer ever runs.
    private var lastRunTime = 0L

    // Last firing time of each interval group; all are null until the first tick sets them
    // together.
    private var last30SecondUpdate: Calendar? = null
    private var last2SecondUpdate: Calendar? = null
    private var last3SecondUpdate: Calendar? = null
    private var last10SecondUpdate: Calendar? = null
    private var last5MinutesUpdate: Calendar? = null
    private var last5SecondUpdate: Calendar? = null
    private var last2MinutesUpdate: Calendar? = null
    private var last10MinutesUpdate: Calendar? = null
    // Replaced by each initTimer call, after the previous scheduler has been shut down.
    private var scheduler: ScheduledExecutorService? = null

    private fun initTimer()
    {
        stopTimer()
        // If the work throws, the executor suppresses later runs, lastRunTime stops moving, and
        // restartTimerIfStopped then sees the timer as dead.
        val handler = Runnable {
            if (!isTimerPaused) {
                doCodeToNotifyEverySecond()
            }
            lastRunTime = System.currentTimeMillis()
        }
        // The factory wraps each task in a new thread that sets default priority before running
        // it.
        scheduler = Executors.newSingleThreadScheduledExecutor { r ->
            Thread {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT)
                r.run()
            }
        }
        // The first tick comes after 1 s, then 2 s pass from the end of one run to the start of
        // the next, so slow work stretches the spacing.
        scheduler?.scheduleWithFixedDelay(handler, 1, DELAYINSEC, TimeUnit.SECONDS)
    }

    private fun doCodeToNotifyEverySecond()
    {
        // On the first tick every stamp is set to now, so no group fires until a later tick.
        if (last3SecondUpdate == null) {
            last3SecondUpdate = Calendar.getInstance()
            last2SecondUpdate = Calendar.getInstance()
            last10SecondUpdate = Calendar.getInstance()
            last5MinutesUpdate = Calendar.getInstance()
            last30SecondUpdate = Calendar.getInstance()
            last5SecondUpdate = Calendar.getInstance()
            last2MinutesUpdate = Calendar.getInstance()
            last10MinutesUpdate = Calendar.getInstance()
        }

        // Groups fire only at tick times. With ticks at 0, 2, 4 and 6 s, this 3-second group fires
        // at 4 s and next at 8 s.
        if (last3SecondUpdate!!.timeInMillis + 3_000 <= MPUtility.currentMilliSecond) {
            last3SecondUpdate = Calendar.getInstance()
            val timerIntent = Intent("action_timer")
            MPGlobalCache.globalContext.sendBroadcast(timerIntent)
        }

        if (last2SecondUpdate!!.timeInMillis + 2_000 <= MPUtility.currentMilliSecond) {
            last2SecondUpdate = Calendar.getInstance()
            // Inactivity is held at 0 while isInTransactionMode reports true; otherwise it grows
            // by 2 each time this group fires.
            if (MPPaxHelperManager.isInTransactionMode()) {
                Constants.screenInactivity = 0
            } else {
                Constants.screenInactivity += 2
            }
            // Hands the order update to the main thread; each firing launches in a fresh scope
            // that stopTimer does not cancel.
            CoroutineScope(Dispatchers.Main).launch {
                MPAddOrderManager.addPeriodicUpdateOfOrder()
            }
        }

        if (last10SecondUpdate!!.timeInMillis + 10_000 <= MPUtility.currentMilliSecond) {
            last10SecondUpdate = Calendar.getInstance()
            MPExecutionManager.checkAnyOnlineOrder()
            MPBatchCloseManager.checkForAutoCloseBatch(null)
            MPUtility.fetchRegisterdReceivers()
            MPGiftCardManager.requestToPerformBackgroundExecution()
        }

        if (last30SecondUpdate!!.timeInMillis + 30_000 <= MPUtility.currentMilliSecond) {
            last30SecondUpdate = Calendar.getInstance()
            MPDeviceLogManager.validateUpLoadingOfDeviceLog()
            checkHoneWellScanner()
            MPTerminalManager.updateBuildInfoInTerminal()
            MPMqttHelper.startMqttIfEnabled()
            MPPrinterManager.printAnyOnlineOrderIfExist()
            MPUtility.getAvailableRAM()
        }

        if (last2MinutesUpdate!!.timeInMillis + 2 * 60 * 1_000 <= MPUtility.currentMilliSecond) {
            last2MinutesUpdate = Calendar.getInstance()
            MPDeviceLogManager.checkForAutoSyncLogs()
            MPBatchCloseManager.checkIfAutoBatchCloseFailedAndNotPrompted()
            MPExecutionManager2.executeMarkingTakeoutOrderPickedup()
        }

        if (last5MinutesUpdate!!.timeInMillis + 5 * 60 * 1_000 <= MPUtility.currentMilliSecond) {
            last5MinutesUpdate = Calendar.getInstance()
            MPDeviceLogManager.autoDeleteOlderLogs()
            MPDeviceLogManager.executeTransactionResultDocumentToDelete()
            MPDeviceLogManager.executeTransactionRequestDocumentToDelete()
            MPDeviceLogManager.executeTransactionDetailDocumentToDelete()
            MPDeviceLogManager.executeOnlineOrderLogDocumentToDelete()
            MPDeviceLogManager.executeKitchenPrintLogDocumentToDelete()
            MPDeviceLogManager.executeCommonAuditLogDocumentToDelete()
            MPDeviceLogManager.executeTempLogDocumentToDelete()
            MPDeviceLogManager.executeKDSDocumentToDelete()
            MPDeviceLogManager.deleteOldMQTTDeviceLogEntry()
            if (MPSSOManager.shouldCallSSOinBackground()) {
                MPSSOManager.requestToCallSSOApiInBackground()
            }
        }

        // Only renews its own stamp; no calls hang off this interval.
        if (last10MinutesUpdate!!.timeInMillis + 10 * 60 * 1_000 <= MPUtility.currentMilliSecond) {
            last10MinutesUpdate = Calendar.getInstance()
        }

        // Checked last, so on a tick where several groups are due, these network and socket calls
        // run after the longer-interval work.
        if (last5SecondUpdate!!.timeInMillis + 5_000 <= MPUtility.currentMilliSecond) {
            last5SecondUpdate = Calendar.getInstance()
            MPCallerSocketDataManager.hideIncomingCallWindowIfNotResponded()
            MPExecutionManager.validateHoldKitchenTicket()
            MPReachability.checkNetworkStatus()
            MPSocketDataManager.checkSocket()
            MPExecutionManager2.performOfflineTransactions()
        }
    }

    private fun checkHoneWellScanner()
    {
        // Posted to the main looper because it reads the top Activity and calls into it; it acts
        // only when that Activity is an MPOrderScreen.
        Handler(Looper.getMainLooper()).post(Runnable {
            val activity = MPUtility.getTopActivity()
            if (activity is MPOrderScreen) {
                activity.checkHoneWellScanner()
            }
        })
    }

    // Rebuilds the scheduler when no tick has been seen for over 4 s, which includes the time
    // before the first start.
    fun restartTimerIfStopped()
    {
        if (!isTimerAlive()) {
            initTimer()
        }
    }

    fun stopTimer()
    {
        if (scheduler != null) {
            try {
                scheduler!!.shutdown()
                // Blocks the caller for up to 2 s so a running tick can finish before shutdownNow
                // is forced.
                if (!scheduler!!.awaitTermination(DELAYINSEC, TimeUnit.SECONDS)) {
                    scheduler!!.shutdownNow()
                    scheduler = null
                }
            } catch (e: InterruptedException) {
                scheduler!!.shutdownNow()
                scheduler = null
            }
        }
    }

    // A paused timer keeps refreshing lastRunTime, so restartTimerIfStopped does not restart it.
    fun setTimerPause(shouldPause: Boolean)
    {
        isTimerPaused = shouldPause
    }

    // (2 + 2) * 1000 = 4000 ms, so a tick at time t keeps the timer counted as alive until t +
    // 4000.
    private fun isTimerAlive() = (System.currentTimeMillis() - lastRunTime) <= (DELAYINSEC + 2) * 1_000
}
