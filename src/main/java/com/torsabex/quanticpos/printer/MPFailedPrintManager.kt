/*
 * Decides what happens to print jobs whose printer failed. A job is recorded in a failed list that
 * the UI learns about through broadcasts, sent to a reroute printer without asking, or held for a
 * dialog that asks the user. updateFailedPrintErrorWithFailedID is the entry point. Rerouted jobs
 * wait in aryFailedRountingList, and a one-second Timer hands them one at a time to
 * reroutePrinting, which builds a brand-specific printer object and adds it to the reroute
 * printer's MPPrinterQueue. While a reroute is active, a 5 s recovery timer and
 * getAutoReroutePrinter watch the original printer's stored status, and a job may probe the
 * original at most once per 30 s cooldown. A send-navigation guard holds a completion callback
 * until pending attempts and prompts settle, with state shared by timer threads, the main
 * dispatcher and callers under several locks.
 */
package com.torsabex.quanticpos.printer

import android.content.Intent

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.printerreroute.MPReroutePrinterDialog
import com.torsabex.quanticpos.dialogs.printerreroute.PrinterRerouteDisplayItem
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPPrinterConnectionType
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPKitchenManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.MPEpsonPrinterConfiguration
import com.torsabex.quanticpos.model.MPLinkedList
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.MPPrinterQueue
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence

import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A singleton, so every field below is process-wide state shared by printer callbacks, timer
 * threads and UI code.
 */
object MPFailedPrintManager {

    /**
     * Jobs currently listed as failed, at most one per sequenceID, because addFailedPrint replaces
     * an entry with the same ID. Guarded by locking the list itself.
     */
    private var aryFailedPrint = ArrayList<MPPrintQueueSequence>()
    var isFailedPopupShowing: Boolean = false
    /**
     * Broadcast action sent when a failed entry is removed or its printer is changed.
     */
    val failedPrinterListNotification = "failedPrinterUpdateNotifacation"
    /**
     * Broadcast action sent with a canPlayAudio extra when new failures are recorded.
     */
    val failedPrintUpdateNotification = "notificationButtonUpdated"
    /**
     * The property above already compiles to a JVM getter named getFailedPrintUpdateNotification,
     * so this function needs another JVM name to avoid a clash. Both return the same string.
     */
    @JvmName("failedPrintUpdateNotificationValue")
    fun getFailedPrintUpdateNotification(): String = failedPrintUpdateNotification

    private val aryFailedRountingList = ArrayList<MPPrintQueueSequence>()
    /**
     * Minimum gap between two probes of an original printer while it is rerouted. A reroute
     * activation also starts this gap.
     */
    private const val ORIGINAL_RETRY_COOLDOWN_MS = 30000L
    /**
     * Both the initial delay and the period of the recovery timer.
     */
    private const val AUTO_RETURN_STATUS_CHECK_MS = 5000L

    /**
     * One-shot drain timer. Null means no drain is scheduled, which startTimerIfIdle checks.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Fixed-rate recovery timer that exists only while at least one printer is monitored.
     */
    private var recoveryTimer: Timer? = null
    /**
     * One dialog row per original printer that gathers every job that failed on it. reason and
     * canPlayAudio are mutable so that later failures can update them.
     */
    private data class ReroutePromptRequest(
        val originalPrinter: CBPeripheral,
        val reroutePrinter: CBPeripheral,
        val jobs: ArrayList<MPPrintQueueSequence> = ArrayList(),
        var reason: String = "",
        var canPlayAudio: Boolean = true
    )

    /**
     * Pending prompt requests, guarded by reroutePromptLock. finishReroutePrompts drains the whole
     * queue at once, so a single dialog answer applies to every listed printer.
     */
    private val reroutePromptQueue = ArrayList<ReroutePromptRequest>()
    internal val reroutePromptLock = Any()
    /**
     * Set when showNextReroutePrompt claims the dialog and cleared by finishReroutePrompts. It
     * stops a second dialog from opening.
     */
    internal var isReroutePromptShowing = false
    internal var activeRerouteDialog: MPReroutePrinterDialog? = null
    /**
     * Completion stored by runAfterPendingRerouteDecision. It runs once no attempt key, queued
     * prompt or showing dialog remains.
     */
    private var pendingRerouteDecisionCompletion: (() -> Unit)? = null
    /**
     * Set by beginSendRerouteNavigationGuard. While it is false,
     * registerPendingPhysicalRerouteAttempts records nothing.
     */
    private var isSendRerouteNavigationGuardActive = false
    /**
     * Keys of the form sequenceID:printerID for kitchen jobs sent to an online printer whose
     * failure would raise a prompt. The guard waits until each key is removed.
     */
    private val pendingPhysicalRerouteAttempts: MutableSet<String> =
        Collections.synchronizedSet(LinkedHashSet())
    /**
     * Printers with an active reroute that the recovery timer rechecks.
     */
    private val monitoredReroutePrinterIDs: MutableSet<String> =
        Collections.synchronizedSet(LinkedHashSet())
    /**
     * Last status seen for each monitored printer. A change from any value other than 1 to 1 ends
     * that printer's reroute.
     */
    private val lastKnownPrinterStatus: MutableMap<String, Int> =
        Collections.synchronizedMap(LinkedHashMap())
    /**
     * Printers whose current job is a probe of the original printer. A success recorded for one of
     * these ends its reroute.
     */
    private val recoveryProbePrinterIDs: MutableSet<String> =
        Collections.synchronizedSet(LinkedHashSet())
    /**
     * Time of the last probe, probe failure or reroute activation for each printer, used for the
     * cooldown.
     */
    private val lastRecoveryProbeAt: MutableMap<String, Long> =
        Collections.synchronizedMap(LinkedHashMap())

    /**
     * Read from configuration on every access with a default of 3, so a changed setting applies at
     * once. Mode 0 sends every non-demo failure to the failed list, mode 1 only prompts, and modes
     * 2 and 3 also allow continue mode.
     */
    private val printerRerouteMode: Int
        get() = MPConfigurationManager
            .getConfigurationIntValueForKey("printerRerouteOptions", 3)

    /**
     * True only for modes 1, 2 and 3. Any other value turns off both the prompt path and the
     * automatic path.
     */
    fun isAutoRerouteFeatureEnabled(): Boolean {
        val mode = printerRerouteMode
        return mode == 1 ||
            mode == 2 ||
            mode == 3
    }

    /**
     * Continue mode, which reroutes without asking once autoReroute is 1 on the printer, needs
     * mode 2 or 3.
     */
    fun isContinueRerouteAllowed(): Boolean {
        val mode = printerRerouteMode
        return mode == 2 || mode == 3
    }

    /**
     * Called before a job is sent. It returns the printer the job should go to instead, or null to
     * keep the original printer. Continue mode must be on, and autoReroute and isRerouteActive
     * must both be 1 on the passed object and on the freshest stored copy.
     */
    fun getAutoReroutePrinter(printer: CBPeripheral?): CBPeripheral? {
        if (!isContinueRerouteAllowed() || printer == null) return null

        // A quick check on the caller's copy, so printers that are not rerouted never trigger a
        // store read.
        if (printer.autoReroute != 1 || printer.isRerouteActive != 1) return null

        // Re-reads the printer so flags changed elsewhere, for example by the recovery timer, are
        // seen. If the store returns nothing, the passed object is used.
        val latestPrinter = getLatestPrinterIncludingInactive(printer.peripheralID) ?: printer
        // Copies the stored flags onto the caller's object and the runtime copies, so the rest of
        // this send sees one state.
        syncPrinterState(printer, latestPrinter)
        if (latestPrinter.autoReroute != 1 || latestPrinter.isRerouteActive != 1) {
            stopMonitoringPrinter(latestPrinter.peripheralID)
            return null
        }

        // put returns the previous value, so the new status is recorded and the old one read under
        // one lock. The first call for a printer returns null, which sets the baseline but cannot
        // end the reroute.
        val previousStatus = synchronized(lastKnownPrinterStatus) {
            lastKnownPrinterStatus.put(latestPrinter.peripheralID, latestPrinter.status)
        }
        monitorActiveReroute(latestPrinter)

        // Example: stored status 0, current status 1, so previousStatus is 0 and the reroute ends.
        // A stored 1 with a current 1 does not match this branch.
        if (previousStatus != null &&
            previousStatus != 1 &&
            latestPrinter.status == 1
        ) {
            // Printer came back online while rerouted: return to the configured printer.
            deactivateReroute(latestPrinter)
            // Null sends this job to the original printer, which is now the configured target
            // again.
            return null
        }

        // While rerouted, an online original printer gets one recovery probe per cooldown.
        if (latestPrinter.status == 1 &&
            shouldAttemptOriginalRecovery(latestPrinter)
        ) {
            // Null sends this job to the original printer as the probe. The printer ID stays in
            // recoveryProbePrinterIDs until handleSuccessfulOriginalPrinterProbe or
            // markRecoveryProbeFailed clears it.
            return null
        }

        // A null result means no usable target, so the job stays on the original printer and no
        // toast is shown.
        val reroutePrinter = getConfiguredReroutePrinter(latestPrinter)
        if (reroutePrinter != null) {
            showAutoRerouteToast(latestPrinter, reroutePrinter)
        }
        return reroutePrinter
    }

    /**
     * Looks up a single ID in the store with the flag true and takes the first match. An empty ID
     * skips the lookup.
     */
    private fun getLatestPrinterIncludingInactive(printerID: String): CBPeripheral? {
        if (printerID.isEmpty()) return null
        return CouchbaseDBHelper.getPrinterByPrinterIDList(
            arrayListOf(printerID),
            true
        ).firstOrNull()
    }

    /**
     * Copies only status, autoReroute, isRerouteActive and reroutePrinter from source onto target,
     * the matching entry in MPPrinterManager.aryPrinters and the receipt printer, so every
     * in-memory copy agrees.
     */
    private fun syncPrinterState(target: CBPeripheral, source: CBPeripheral) {
        target.status = source.status
        target.autoReroute = source.autoReroute
        target.isRerouteActive = source.isRerouteActive
        target.reroutePrinter = source.reroutePrinter

        val runtimePrinter = MPPrinterManager.aryPrinters.firstOrNull {
            it.peripheralID == source.peripheralID
        }
        runtimePrinter?.let {
            it.status = source.status
            it.autoReroute = source.autoReroute
            it.isRerouteActive = source.isRerouteActive
            it.reroutePrinter = source.reroutePrinter
        }

        if (MPPrinterManager.receiptPrinter?.peripheralID == source.peripheralID) {
            MPPrinterManager.receiptPrinter?.status = source.status
            MPPrinterManager.receiptPrinter?.autoReroute = source.autoReroute
            MPPrinterManager.receiptPrinter?.isRerouteActive = source.isRerouteActive
            MPPrinterManager.receiptPrinter?.reroutePrinter = source.reroutePrinter
        }
    }

    /**
     * Adds the printer to the monitored set and seeds its last status only when none is stored, so
     * an existing baseline survives for the transition check.
     */
    private fun monitorActiveReroute(printer: CBPeripheral) {
        synchronized(monitoredReroutePrinterIDs) {
            monitoredReroutePrinterIDs.add(printer.peripheralID)
        }
        synchronized(lastKnownPrinterStatus) {
            if (!lastKnownPrinterStatus.containsKey(printer.peripheralID)) {
                lastKnownPrinterStatus[printer.peripheralID] = printer.status
            }
        }
        ensureRecoveryTimer()
    }

    @Synchronized
    private fun ensureRecoveryTimer() {
        if (recoveryTimer != null) return
        recoveryTimer = Timer("printer-reroute-recovery", true).apply {
            scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run() {
                        checkPeripheralStatusRecovery()
                    }
                },
                AUTO_RETURN_STATUS_CHECK_MS,
                AUTO_RETURN_STATUS_CHECK_MS
            )
        }
    }

    /**
     * Runs on the recovery timer thread every 5 s. With continue mode off it drops all monitoring
     * and stops the timer. Otherwise it reads every monitored printer from the store, syncs the
     * runtime copies, and stops monitoring printers whose reroute flags were turned off. It also
     * ends the reroute of any printer whose status went from something other than 1 to 1.
     */
    internal fun checkPeripheralStatusRecovery() {
        if (!isContinueRerouteAllowed()) {
            synchronized(monitoredReroutePrinterIDs) {
                monitoredReroutePrinterIDs.clear()
            }
            stopRecoveryTimerIfIdle()
            return
        }

        // Works on a snapshot, because stopMonitoringPrinter and deactivateReroute change the set
        // during the loop.
        val printerIDs = synchronized(monitoredReroutePrinterIDs) {
            monitoredReroutePrinterIDs.toList()
        }
        if (printerIDs.isEmpty()) {
            stopRecoveryTimerIfIdle()
            return
        }

        // One store query for all monitored IDs, with the same true flag as
        // getLatestPrinterIncludingInactive.
        val printers = CouchbaseDBHelper.getPrinterByPrinterIDList(
            arrayListOf<String>().apply { addAll(printerIDs) },
            true
        )

        printerIDs.forEach { printerID ->
            val printer = printers.firstOrNull { it.peripheralID == printerID } ?: return@forEach
            val runtimePrinter = MPPrinterManager.aryPrinters.firstOrNull {
                it.peripheralID == printerID
            }
            // Syncs only when the printer is loaded in aryPrinters. In that case syncPrinterState
            // also updates the receipt printer.
            runtimePrinter?.let { syncPrinterState(it, printer) }

            // Flags turned off in the store end monitoring, but the stored state is not written
            // back.
            if (printer.autoReroute != 1 || printer.isRerouteActive != 1) {
                stopMonitoringPrinter(printerID)
                return@forEach
            }

            // Same record-and-compare step as getAutoReroutePrinter. Example: previous 2 and now 1
            // calls deactivateReroute, which also removes every tracking entry for the printer.
            val previousStatus = synchronized(lastKnownPrinterStatus) {
                lastKnownPrinterStatus.put(printerID, printer.status)
            }
            if (previousStatus != null &&
                previousStatus != 1 &&
                printer.status == 1
            ) {
                deactivateReroute(printer)
            }
        }
    }

    /**
     * Claims a probe slot. It returns false if a probe is already out for this printer or if the
     * last stamp is under 30 s old. Otherwise it marks the printer as probing and stamps the
     * current time. Example: activation at time t, a call at t+10 s returns false, and a call at
     * t+31 s returns true.
     */
    private fun shouldAttemptOriginalRecovery(printer: CBPeripheral): Boolean {
        val printerID = printer.peripheralID
        synchronized(recoveryProbePrinterIDs) {
            if (recoveryProbePrinterIDs.contains(printerID)) return false
        }

        val now = System.currentTimeMillis()
        val lastAttempt = synchronized(lastRecoveryProbeAt) {
            lastRecoveryProbeAt[printerID]
        }
        // A printer with no stamp passes at once.
        if (lastAttempt != null && now - lastAttempt < ORIGINAL_RETRY_COOLDOWN_MS) {
            return false
        }

        synchronized(recoveryProbePrinterIDs) {
            recoveryProbePrinterIDs.add(printerID)
        }
        synchronized(lastRecoveryProbeAt) {
            lastRecoveryProbeAt[printerID] = now
        }
        return true
    }

    /**
     * Called when a job fails while continue mode reroutes. It frees the probe slot without ending
     * the reroute.
     */
    private fun markRecoveryProbeFailed(printerID: String) {
        synchronized(recoveryProbePrinterIDs) {
            recoveryProbePrinterIDs.remove(printerID)
        }
        // Restart the cooldown so the next probe waits ORIGINAL_RETRY_COOLDOWN_MS.
        synchronized(lastRecoveryProbeAt) {
            lastRecoveryProbeAt[printerID] = System.currentTimeMillis()
        }
    }

    /**
     * Called for a job that printed on its own printer, and demo prints are ignored entirely. The
     * job's attempt key is cleared first. If this job was the recovery probe, the reroute ends.
     */
    fun handleSuccessfulOriginalPrinterProbe(obj: MPPrintQueueSequence?) {
        if (obj?.isForDemoPrint == true) return
        handlePhysicalRerouteAttemptFinished(obj)

        val printer = obj?.printer ?: return
        // remove returns true only when the ID was present, so an ordinary success while no probe
        // is out leaves the reroute as it is.
        val wasRecoveryProbe = synchronized(recoveryProbePrinterIDs) {
            recoveryProbePrinterIDs.remove(printer.peripheralID)
        }
        if (wasRecoveryProbe) {
            deactivateReroute(printer)
        }
    }

    /**
     * Starts a send by clearing attempt keys left from an earlier send, so that
     * registerPendingPhysicalRerouteAttempts can record new ones. Does nothing while the feature
     * is off.
     */
    fun beginSendRerouteNavigationGuard() {
        if (!isAutoRerouteFeatureEnabled()) return
        synchronized(pendingPhysicalRerouteAttempts) {
            pendingPhysicalRerouteAttempts.clear()
        }
        isSendRerouteNavigationGuardActive = true
    }

    /**
     * Records a key for each job whose failure would lead to a prompt, so the stored completion
     * waits for its outcome.
     */
    fun registerPendingPhysicalRerouteAttempts(printObjects: Iterable<MPPrinterObject>) {
        if (!isAutoRerouteFeatureEnabled() || !isSendRerouteNavigationGuardActive) return
        printObjects.forEach { obj ->
            val printer = obj.printer
            // Only kitchen jobs that are not already reroutes, that have a printer type, and whose
            // printer status is 1 are tracked.
            if (!obj.isForKitchen || obj.isFromReroute ||
                obj.printerType == MPPrinterType.NONE ||
                printer.status != 1
            ) return@forEach

            // Continue mode reroutes without a prompt, so there is nothing to wait for.
            if (printer.autoReroute == 1 && isContinueRerouteAllowed()) return@forEach

            // Without a reroute target a failure goes straight to the failed list, so there is
            // nothing to wait for.
            if (getConfiguredReroutePrinter(printer) == null) return@forEach

            // Null when either ID is missing or empty, and such jobs are not tracked.
            val key = physicalRerouteAttemptKey(
                obj.printSequenceID,
                printer.peripheralID
            ) ?: return@forEach

            synchronized(pendingPhysicalRerouteAttempts) {
                pendingPhysicalRerouteAttempts.add(key)
            }
        }
    }

    /**
     * Removes the job's key and lets a stored completion run if nothing else is pending. A null
     * job or missing IDs return before the completion is checked.
     */
    fun handlePhysicalRerouteAttemptFinished(obj: MPPrintQueueSequence?) {
        val key = physicalRerouteAttemptKey(
            obj?.sequenceID,
            obj?.printer?.peripheralID
        ) ?: return

        synchronized(pendingPhysicalRerouteAttempts) {
            pendingPhysicalRerouteAttempts.remove(key)
        }
        tryCompletePendingRerouteDecision()
    }

    /**
     * Example: sequence A1 on printer P9 gives A1:P9, so a retry of the same job on the same
     * printer maps to the same key.
     */
    private fun physicalRerouteAttemptKey(
        sequenceID: String?,
        printerID: String?
    ): String? {
        if (sequenceID.isNullOrEmpty() || printerID.isNullOrEmpty()) return null
        return "$sequenceID:$printerID"
    }

    /**
     * Turns the reroute on in the store and in the in-memory copies. It stamps the cooldown so no
     * probe happens for the next 30 s, then starts monitoring.
     */
    private fun activateReroute(printer: CBPeripheral) {
        printer.isRerouteActive = 1
        CouchbaseDBHelper.updatePeripheralWithPartialData(
            printer.peripheralID,
            hashMapOf("isRerouteActive" to 1)
        )
        MPPrinterManager.aryPrinters.firstOrNull {
            it.peripheralID == printer.peripheralID
        }?.isRerouteActive = 1
        if (MPPrinterManager.receiptPrinter?.peripheralID == printer.peripheralID) {
            MPPrinterManager.receiptPrinter?.isRerouteActive = 1
        }
        // Without this stamp, the next send could probe the printer that has just failed.
        synchronized(lastRecoveryProbeAt) {
            lastRecoveryProbeAt[printer.peripheralID] = System.currentTimeMillis()
        }
        monitorActiveReroute(printer)
    }

    /**
     * Turns the reroute off in the store and in memory. stopMonitoringPrinter then clears all
     * tracking and may stop the recovery timer.
     */
    private fun deactivateReroute(printer: CBPeripheral) {
        printer.isRerouteActive = 0
        CouchbaseDBHelper.updatePeripheralWithPartialData(
            printer.peripheralID,
            hashMapOf("isRerouteActive" to 0)
        )
        MPPrinterManager.aryPrinters.firstOrNull {
            it.peripheralID == printer.peripheralID
        }?.isRerouteActive = 0
        if (MPPrinterManager.receiptPrinter?.peripheralID == printer.peripheralID) {
            MPPrinterManager.receiptPrinter?.isRerouteActive = 0
        }
        stopMonitoringPrinter(printer.peripheralID)
    }

    /**
     * Removes the printer from all four tracking collections, taking each lock separately.
     */
    private fun stopMonitoringPrinter(printerID: String) {
        synchronized(monitoredReroutePrinterIDs) {
            monitoredReroutePrinterIDs.remove(printerID)
        }
        synchronized(lastKnownPrinterStatus) {
            lastKnownPrinterStatus.remove(printerID)
        }
        synchronized(recoveryProbePrinterIDs) {
            recoveryProbePrinterIDs.remove(printerID)
        }
        synchronized(lastRecoveryProbeAt) {
            lastRecoveryProbeAt.remove(printerID)
        }
        stopRecoveryTimerIfIdle()
    }

    /**
     * Cancels the recovery timer only when no printer is monitored. The next monitorActiveReroute
     * creates a new one.
     */
    @Synchronized
    private fun stopRecoveryTimerIfIdle() {
        val hasMonitoredPrinters = synchronized(monitoredReroutePrinterIDs) {
            monitoredReroutePrinterIDs.isNotEmpty()
        }
        if (hasMonitoredPrinters) return

        recoveryTimer?.cancel()
        recoveryTimer = null
    }

    /**
     * True when the feature is on and the printer is present but its status is not 1.
     */
    fun shouldHandleInactivePrinter(printer: CBPeripheral?): Boolean {
        return isAutoRerouteFeatureEnabled() &&
            printer != null &&
            printer.status != 1
    }

    /**
     * Runs completion at once if the feature is off or nothing is pending, and clears the guard.
     * Otherwise it stores the completion in place of any earlier one, shows a queued prompt and
     * rechecks.
     */
    fun runAfterPendingRerouteDecision(completion: () -> Unit) {
        if (!isAutoRerouteFeatureEnabled()) {
            isSendRerouteNavigationGuardActive = false
            completion()
            return
        }

        val hasPendingAttempts = synchronized(pendingPhysicalRerouteAttempts) {
            pendingPhysicalRerouteAttempts.isNotEmpty()
        }
        val hasPendingPrompts = reroutePromptQueue.isNotEmpty() || isReroutePromptShowing
        if (!hasPendingAttempts && !hasPendingPrompts) {
            isSendRerouteNavigationGuardActive = false
            completion()
            return
        }

        // Only the latest completion is kept. An earlier one stored and not yet run is dropped.
        pendingRerouteDecisionCompletion = completion
        showNextReroutePrompt()
        // Rechecks in case the last pending item cleared between the checks above and storing the
        // completion.
        tryCompletePendingRerouteDecision()
    }

    /**
     * Releases the stored completion only when no attempt key, queued prompt or showing dialog
     * remains. Callers can be timer or printer threads, so it runs on the main dispatcher.
     */
    @Synchronized
    internal fun tryCompletePendingRerouteDecision() {
        val completion = pendingRerouteDecisionCompletion ?: return
        val hasPendingAttempts = synchronized(pendingPhysicalRerouteAttempts) {
            pendingPhysicalRerouteAttempts.isNotEmpty()
        }
        // Any pending item keeps the completion stored, and a later finish or prompt close calls
        // this method again.
        if (hasPendingAttempts || reroutePromptQueue.isNotEmpty() || isReroutePromptShowing) return

        pendingRerouteDecisionCompletion = null
        isSendRerouteNavigationGuardActive = false
        // The field is cleared before the launch, so one stored completion runs at most once.
        CoroutineScope(Dispatchers.Main).launch { completion() }
    }

    /**
     * Takes the first ID in reroutePrinter and returns null if it is absent, empty or the
     * printer's own ID. A runtime printer with status 1 is preferred. Otherwise the store lookup
     * for the current location is used, with no status check here.
     */
    private fun getConfiguredReroutePrinter(printer: CBPeripheral?): CBPeripheral? {
        val reroutePrinterID = printer?.reroutePrinter?.firstOrNull()
        if (reroutePrinterID.isNullOrEmpty() || reroutePrinterID == printer?.peripheralID) return null

        return MPPrinterManager.aryPrinters.firstOrNull {
            it.peripheralID == reroutePrinterID && it.status == 1
        } ?: CouchbaseDBHelper.getPrinterByID(
            reroutePrinterID,
            MPLocationManager.locationID
        )
    }

    /**
     * Starts the drain timer only when none is scheduled and work is waiting.
     */
    @Synchronized
    private fun startTimerIfIdle() {
        if (timer == null && aryFailedRountingList.isNotEmpty()) startTimer()
    }

    /**
     * Cancels any earlier timer and schedules one run of sendForReroutingWithDelay after 1000 ms.
     */
    @Synchronized
    private fun startTimer() {
        timerTask?.cancel()
        timer?.cancel()

        timerTask = object : TimerTask() {
            override fun run() {
                sendForReroutingWithDelay()
            }
        }

        // A new Timer is created for each tick, which starts its own thread.
        timer = Timer()
        timer?.schedule(
            timerTask,
            1000
        )
    }

    /**
     * Runs on the timer thread. Under the object lock it clears the timer fields and pops the head
     * of the routing list, then sends that job outside the lock. Example: three queued jobs leave
     * about one second apart.
     */
    internal fun sendForReroutingWithDelay() {
        val obj = synchronized(this) {
            timerTask?.cancel()
            timer?.cancel()
            timerTask = null
            timer = null

            val first = aryFailedRountingList.firstOrNull()
            if (first != null) aryFailedRountingList.removeAt(0)
            first
        }
        obj?.let {
            reroutePrinting(it)
        }

        // Schedules the next tick only if jobs remain, so the chain stops once the list is empty.
        startTimerIfIdle()
    }

    /**
     * Stores the reason on the job and upserts it by sequenceID. The caller sends the broadcast.
     */
    private fun addFailedPrint(
        obj: MPPrintQueueSequence,
        reason: String
    ) {
        obj.reason = reason

        synchronized(aryFailedPrint) {
            val index = aryFailedPrint.indexOfFirst {
                it.sequenceID == obj.sequenceID
            }
            if (index != -1) {
                aryFailedPrint[index] = obj
            } else {
                aryFailedPrint.add(obj)
            }
        }

        // The toast appears only when retryCount equals maxRetryCount exactly.
        if (obj.retryCount == obj.maxRetryCount) {
            QMessage.showToast(
                localizedString(R.string.could_not_print_to) +
                    " " +
                    (obj.printer?.peripheralName ?: localizedString(R.string.the_printer)) +
                    ".\n " +
                    localizedString(R.string.please_check_the_notification_manually_retry_print) +
                    "."
            )
        }
    }

    /**
     * Broadcasts the update action through the app context, with the canPlayAudio extra.
     */
    private fun sendFailedPrintNotification(canPlayAudio: Boolean) {
        val ctx = MPGlobalCache.getGlobalContext()
        val notificationIntent = Intent(failedPrintUpdateNotification)
        notificationIntent.putExtra("canPlayAudio", canPlayAudio)
        ctx.sendBroadcast(notificationIntent)
    }

    /**
     * Records the original printer's ID and points the job at the reroute printer before queuing
     * it. The drain later reads job.printer as the target.
     */
    private fun queueForRerouting(
        obj: MPPrintQueueSequence,
        originalPrinter: CBPeripheral,
        reroutePrinter: CBPeripheral
    ) {
        obj.origPrinterID = originalPrinter.peripheralID
        obj.printer = reroutePrinter
        synchronized(this) { aryFailedRountingList.add(obj) }
    }

    /**
     * Formats the localized message with the original printer's name, then the reroute printer's
     * name.
     */
    private fun showAutoRerouteToast(
        originalPrinter: CBPeripheral,
        reroutePrinter: CBPeripheral
    ) {
        val message = MPGlobalCache.getGlobalContext().getString(
            R.string.printer_auto_rerouted_toast,
            originalPrinter.peripheralName,
            reroutePrinter.peripheralName
        )
        QMessage.showToast(message)
    }

    /**
     * Persists autoReroute = 1 and mirrors it in memory, so later failures on this printer take
     * the continue path without a prompt when the mode allows it.
     */
    private fun enableAutoReroute(printer: CBPeripheral) {
        printer.autoReroute = 1
        CouchbaseDBHelper.updatePeripheralWithPartialData(
            printer.peripheralID,
            hashMapOf("autoReroute" to 1)
        )
        MPPrinterManager.aryPrinters.firstOrNull {
            it.peripheralID == printer.peripheralID
        }?.autoReroute = 1
        if (MPPrinterManager.receiptPrinter?.peripheralID == printer.peripheralID) {
            MPPrinterManager.receiptPrinter?.autoReroute = 1
        }
    }

    /**
     * Merges jobs for each original printer. An existing request gains the job unless its
     * sequenceID is already present and takes the newest reason. The reroute printer of the first
     * request is kept. The new rows are then pushed to any open dialog.
     */
    private fun enqueueReroutePrompt(
        originalPrinter: CBPeripheral,
        reroutePrinter: CBPeripheral,
        obj: MPPrintQueueSequence,
        reason: String,
        canPlayAudio: Boolean
    ) {
        synchronized(reroutePromptLock) {
            val request = reroutePromptQueue.firstOrNull {
                it.originalPrinter.peripheralID == originalPrinter.peripheralID
            }
            if (request != null) {
                val alreadyPending = request.jobs.any {
                    it.sequenceID == obj.sequenceID
                }
                if (!alreadyPending) request.jobs.add(obj)
                request.reason = reason
                // Audio stays on if any merged failure asked for it.
                request.canPlayAudio = request.canPlayAudio || canPlayAudio
            } else {
                reroutePromptQueue.add(
                    ReroutePromptRequest(
                        originalPrinter = originalPrinter,
                        reroutePrinter = reroutePrinter,
                        reason = reason,
                        canPlayAudio = canPlayAudio
                    ).apply {
                        jobs.add(obj)
                    }
                )
            }
        }

        refreshActiveRerouteDialog()
    }

    /**
     * Snapshot of the queue as rows of original name, reroute name and job count, built under the
     * lock.
     */
    internal val rerouteDisplayItems: List<PrinterRerouteDisplayItem>
        get() = synchronized(reroutePromptLock) {
            reroutePromptQueue.map {
                PrinterRerouteDisplayItem(
                    it.originalPrinter.peripheralName,
                    it.reroutePrinter.peripheralName,
                    it.jobs.size
                )
            }
        }

    /**
     * An empty queue leaves the open dialog's rows unchanged, and the update runs on the main
     * dispatcher.
     */
    private fun refreshActiveRerouteDialog() {
        val items = rerouteDisplayItems
        if (items.isEmpty()) return
        CoroutineScope(Dispatchers.Main).launch {
            activeRerouteDialog?.updateItems(items)
        }
    }

    /**
     * Claims the dialog flag under the lock so only one caller opens a dialog. Other callers only
     * refresh the open dialog's rows.
     */
    internal fun showNextReroutePrompt() {
        val shouldShow = synchronized(reroutePromptLock) {
            if (isReroutePromptShowing || reroutePromptQueue.isEmpty()) false
            else {
                isReroutePromptShowing = true
                true
            }
        }
        if (!shouldShow) {
            refreshActiveRerouteDialog()
            return
        }

        // The dialog is built and shown on the main dispatcher, so the flag is already claimed
        // before it appears.
        CoroutineScope(Dispatchers.Main).launch {
            val activity = com.torsabex.quanticpos.helpers.MPUtility.getTopActivity() ?: run {
                // With no screen to ask on, the queued jobs go to the failed list.
                finishReroutePrompts(false)
                return@launch
            }
            // Positive accepts and also turns on continue mode for these printers. Negative sends
            // the jobs to the failed list. The trailing lambda accepts once, rerouting only the
            // queued jobs.
            val dialog = MPReroutePrinterDialog(rerouteDisplayItems, activity, object : com.torsabex.quanticpos.callbacks.CommonListeners {
                override fun onPositive() = finishReroutePrompts(true)
                override fun onNegative() = finishReroutePrompts(false)
            }) {
                finishReroutePrompts(true, true)
            }
            activeRerouteDialog = dialog
            dialog.show()
        }
    }

    /**
     * Drains the whole queue. Each request's jobs are either queued for rerouting or recorded as
     * failed, with one broadcast per request. It then releases the dialog flag, shows the next
     * prompt for requests added meanwhile, or tries to release the stored completion.
     */
    internal fun finishReroutePrompts(accepted: Boolean, once: Boolean = false) {
        val requests = synchronized(reroutePromptLock) {
            val snapshot = reroutePromptQueue.toList()
            reroutePromptQueue.clear()
            snapshot
        }

        requests.forEach { request ->
            if (accepted) {
                // With once set the printer flags stay as they are, so the next failure prompts
                // again.
                if (!once) {
                    enableAutoReroute(request.originalPrinter)
                    activateReroute(request.originalPrinter)
                }
                request.jobs.forEach { obj ->
                    queueForRerouting(
                        obj = obj,
                        originalPrinter = request.originalPrinter,
                        reroutePrinter = request.reroutePrinter
                    )
                }
            } else {
                request.jobs.forEach { obj ->
                    addFailedPrint(
                        obj = obj,
                        reason = request.reason
                    )
                }
                // A request always holds at least one job when created, so this normally
                // broadcasts once per declined printer.
                if (request.jobs.isNotEmpty()) {
                    sendFailedPrintNotification(request.canPlayAudio)
                }
            }
        }

        // Draining starts only after every accepted job is queued.
        if (accepted) {
            startTimerIfIdle()
        }

        // Cleared before the check for more requests, so showNextReroutePrompt can claim the flag
        // again.
        synchronized(reroutePromptLock) {
            activeRerouteDialog = null
            isReroutePromptShowing = false
        }
        val hasMore = synchronized(reroutePromptLock) {
            reroutePromptQueue.isNotEmpty()
        }
        // Requests queued while the dialog was open get their own dialog before the completion is
        // released.
        if (hasMore) showNextReroutePrompt() else tryCompletePendingRerouteDecision()
    }

    /**
     * Main entry for failed jobs. Each job goes to the failed list, straight to rerouting, to a
     * silent continue reroute, or into a queued prompt. Afterwards it broadcasts once if any job
     * reached the failed list, starts the drain, and opens a prompt when the feature is on.
     */
    fun updateFailedPrintErrorWithFailedID(
        objArray: MPLinkedList<MPPrintQueueSequence>,
        reason: String,
        code: Int,
        canPlayAudio: Boolean = true
    ) {
        var canShowMSG = false
        val rerouteEnabled = isAutoRerouteFeatureEnabled()
        // Read once, so every job in this batch is handled under the same mode.
        val rerouteMode = printerRerouteMode

        // With count 0 the range 0..-1 is empty, and only the final steps run.
        for (i in 0 .. objArray.count - 1) {
            val obj = objArray.node(i).value
            // Jobs without a sequenceID are skipped entirely, including the attempt-key clearing.
            if (obj.sequenceID.isNullOrEmpty()) continue

            val originalPrinter = obj.printer
            // Demo prints skip this branch even in mode 0 and fall through to the next one.
            if (rerouteMode == 0 && !obj.isForDemoPrint) {
                canShowMSG = true
                addFailedPrint(obj, reason)
                continue
            }

            // Taken when the feature is off or for demo prints. It reroutes without a prompt,
            // without a status check and without activating the reroute, but only to a printer
            // already in aryPrinters.
            if (!rerouteEnabled || obj.isForDemoPrint) {
                val printObject = obj.printObject
                var reroutePrint: CBPeripheral? = null
                // A job whose printObject is null or already a reroute goes to the failed list.
                if (printObject != null && printObject.isFromReroute == false) {
                    reroutePrint = MPPrinterManager.aryPrinters.firstOrNull {
                        it.peripheralID == originalPrinter?.reroutePrinter?.firstOrNull()
                    }
                }
                if (reroutePrint != null && originalPrinter != null) {
                    queueForRerouting(obj, originalPrinter, reroutePrint)
                } else {
                    canShowMSG = true
                    addFailedPrint(obj, reason)
                }
                continue
            }

            val reroutePrinter = getConfiguredReroutePrinter(originalPrinter)
            val printObject = obj.printObject
            val canReroute = printObject != null &&
                !printObject.isFromReroute &&
                reroutePrinter != null &&
                originalPrinter != null

            when {
                // canReroute has already checked that both printers are non-null. The failure may
                // be the probe, so its slot is freed and the cooldown restarted before the reroute
                // is reactivated.
                canReroute && originalPrinter!!.autoReroute == 1 && isContinueRerouteAllowed() -> {
                    markRecoveryProbeFailed(originalPrinter.peripheralID)
                    activateReroute(originalPrinter)
                    // Continue mode: reroute without asking.
                    showAutoRerouteToast(originalPrinter, reroutePrinter!!)
                    queueForRerouting(obj, originalPrinter, reroutePrinter)
                }

                // Prompt path, taken in mode 1 or while autoReroute is not yet 1 on the printer.
                canReroute -> {
                    enqueueReroutePrompt(
                        originalPrinter!!,
                        reroutePrinter!!,
                        obj,
                        reason,
                        canPlayAudio
                    )
                }

                else -> {
                    // Also covers jobs whose printObject is already marked as a reroute, and
                    // printers with no usable target.
                    canShowMSG = true
                    addFailedPrint(obj, reason)
                }
            }

            // Clears the attempt key whatever the outcome. A queued prompt still keeps the stored
            // completion waiting.
            handlePhysicalRerouteAttemptFinished(obj)
        }

        // One broadcast per call, however many jobs failed.
        if (canShowMSG) {
            sendFailedPrintNotification(canPlayAudio)
        }

        // Starts draining any jobs queued by the direct or continue paths above.
        startTimerIfIdle()

        // Also opens a dialog for requests left queued from earlier calls.
        if (rerouteEnabled) showNextReroutePrompt()
    }

    /**
     * Builds a job for the reroute printer and adds it to that printer's queue, creating the queue
     * if it is missing. Kitchen jobs are rebuilt through MPKitchenManager, and other jobs get a
     * brand-specific configuration.
     */
    private fun reroutePrinting(model: MPPrintQueueSequence) {
        if (model.isForKitchen) {
            val rerouteKitchenPrinter = model.printer ?: return
            // If the kitchen manager returns null, the job is dropped here without being recorded
            // as failed.
            val obj = MPKitchenManager.addPrintInQueue(model) ?: return
            obj.isFromReroute = true
            obj.origPrinterID = model.origPrinterID
            // A null hold flag becomes 0.
            obj.fromHold = model.isFromHold ?: 0

            val printerID = rerouteKitchenPrinter.peripheralID
            // The same find-or-create step is repeated below for non-kitchen jobs.
            val queue = MPPrinterManager.mpPrinterQueues[printerID]
            if (queue != null) {
                queue.addToQueue(obj)
            }
            else {
                val newQueue = MPPrinterQueue(rerouteKitchenPrinter)
                MPPrinterManager.mpPrinterQueues[printerID] = newQueue
                newQueue.addToQueue(obj)
            }

            return
        }

        // Non-kitchen jobs without a printer are dropped.
        if (model.printer == null) {
            return
        }

        var star: MPStarPrinterHelper.MPStarPrinterConfiguration? = null
        var epson: MPEpsonPrinterConfiguration? = null
        var snbc: MPSNBCPrinterHelper.MPSNBCPrinterConfiguration? = null
        var amp: MPAMPPrinterHelper.MPAMPPrinterHelperConfiguration? = null
        var ltk: MPLyntekPrinterHelper.MPLyntekPrinterConfiguration? = null

        // The brand is matched by substring of its lowercased value, and the first match wins in
        // the order star, epson, snbc, amp, lyntek. With no match all configurations stay null and
        // the object is still queued.
        if ((model.printer?.brand ?: "").toLower().contains("star")) {
            star = MPStarPrinterHelper.MPStarPrinterConfiguration()
            star.portName = model.printer?.ip
            star.portSettings = ""
            star.macAddress = model.printer?.macAddress
            star.modelName = model.printer?.model
            // The model index comes from the lowercased model name, the same value that
            // selectedModelIndex uses below.
            star.emulation = MPStarPrinterHelper.ModelCapability.emulation(
                MPStarPrinterHelper.MPStarPrinterConfiguration.getModelFromModelName(
                    (model.printer?.model ?: "").toLower()
                )
            )

            star.cashDrawerOpenActiveHigh = false
            star.allReceiptsSettings = 7
            star.selectedPaperSize =
                MPStarPrinterHelper.PaperSizeIndex.dotImpactThreeInch

            star.selectedModelIndex =
                MPStarPrinterHelper.MPStarPrinterConfiguration.getModelFromModelName(
                    (model.printer?.model ?: "").toLower()
                )
            star.retryLimit = 24
            // Only the exact string Wifi counts as Wi-Fi.
            star.isWifi = model.printer?.networkType == "Wifi"
        } else if ((model.printer?.brand ?: "").toLower().contains("epson")) {

            var identifier: String
            val ip = model.printer?.ip ?: ""

            val connectionType: MPPrinterConnectionType

            // Wi-Fi connects by IP. Anything else uses BLE by MAC address, with an empty string
            // when the address is missing.
            if (model.printer?.networkType == "Wifi") {
                connectionType = MPPrinterConnectionType.WIFI
                identifier = ip
            } else {
                connectionType = MPPrinterConnectionType.BLE
                identifier = model.printer?.macAddress ?: ""
            }

            // Takes the connection type chosen above. The trailing arguments are fixed at 10 and
            // thermal.
            epson = MPEpsonPrinterConfiguration(
                identifier,
                connectionType,
                MPPrinterType.EPSON,
                10,
                MPPrinterPrintType.THERMAL
            )

            epson.epsonSeries = MPPrinterManager.getPrinterSeries(model.printer!!.model)
            epson.epsonLanguage = 0

            // Cash Drawer Configuration
            epson.drawerMode = when {
                // Drawer mode is 1 only for a matching second drawer. With employee-based cash
                // management and both IDs set, the employee's drawer decides. Otherwise no second
                // drawer gives 0, and a terminal drawer that matches gives 1. Example: employee
                // drawer D2 and second drawer D2 give 1, while D1 gives 0 even if the terminal
                // matches.
                MPCommonFunctions.getEmpBasedCashMangement() == 1 &&
                        !model.printer?.secondCashDrawerID.isNullOrEmpty() &&
                        !MPEmployeeManager.getEmployeeObject()?.cashDrawerID.isNullOrEmpty() -> {
                    if (MPEmployeeManager.getEmployeeObject()?.cashDrawerID ==
                        model.printer?.secondCashDrawerID
                    ) 1 else 0
                }
                model.printer?.secondCashDrawerID.isNullOrEmpty() -> 0
                MPTerminalManager.getTerminalObject()?.cashDrawerID ==
                        model.printer?.secondCashDrawerID -> 1
                else -> 0
            }

        } else if ((model.printer?.brand ?: "").toLower().contains("snbc")) {
            snbc = MPSNBCPrinterHelper.MPSNBCPrinterConfiguration(
                model.printer?.ip ?: "",
                model.printer!!.model,
                10,
                printType = MPPrinterPrintType.THERMAL,
                connectionType = MPPrinterConnectionType.WIFI
            )

            // Cash Drawer Configuration
            snbc.drawerID = when {
                // Same drawer rule as the Epson branch, stored as drawerID.
                MPCommonFunctions.getEmpBasedCashMangement() == 1 &&
                        !model.printer?.secondCashDrawerID.isNullOrEmpty() &&
                        !MPEmployeeManager.getEmployeeObject()?.cashDrawerID.isNullOrEmpty() -> {
                    if (MPEmployeeManager.getEmployeeObject()?.cashDrawerID ==
                        model.printer?.secondCashDrawerID
                    ) 1 else 0
                }
                model.printer?.secondCashDrawerID.isNullOrEmpty() -> 0
                MPTerminalManager.getTerminalObject()?.cashDrawerID ==
                        model.printer?.secondCashDrawerID -> 1
                else -> 0
            }

        } else if ((model.printer?.brand ?: "").toLower().contains("amp")) {
            // AMP is always configured as thermal over Wi-Fi using the printer's IP.
            amp = MPAMPPrinterHelper.MPAMPPrinterHelperConfiguration(
                model.printer?.ip ?: "",
                model.printer!!.model,
                10,
                MPPrinterPrintType.THERMAL,
                MPPrinterConnectionType.WIFI
            )
        } else if ((model.printer?.brand ?: "").toLower().contains(MPPrinterType.LYNTEK.rawValue)) {
            val ip = model.printer?.ip ?: ""
            // Port 9100 is fixed, and a missing model becomes an empty string.
            ltk = MPLyntekPrinterHelper.MPLyntekPrinterConfiguration(
                ip,
                9100,
                model.printer?.model ?: "",
                10,
                MPPrinterPrintType.THERMAL
            )
        }

        // At most one configuration is non-null, set by the brand branch above.
        val obj = MPPrinterObject(
            configuration = epson,
            snbcConfiguration = snbc,
            starConfiguration = star,
            ampConfiguration = amp,
            lyntekConfiguration = ltk,
            arrayPrintData = model.arrayPrintData, order = model.printObject?.order, printer = model.printer!!,
            customObject = model
        )

        obj.printSequenceID = model.sequenceID
        obj.origPrinterID = model.origPrinterID
        // Copies the label-only flag back onto the sequence's print object when there is one.
        if (model.printObject != null) {
            model.printObject?.onlyForLabel = model.onlyForLabel
        }
        // registerPendingPhysicalRerouteAttempts ignores objects with this flag.
        obj.isFromReroute = true

        // Queues by the reroute printer's ID, since queueForRerouting has already replaced
        // model.printer.
        val printerID = model.printer!!.peripheralID
        val queue = MPPrinterManager.mpPrinterQueues[printerID]
        if (queue != null) queue.addToQueue(obj)
        else {
            val newQueue = MPPrinterQueue(model.printer!!)
            MPPrinterManager.mpPrinterQueues[printerID] = newQueue
            newQueue.addToQueue(obj)
        }
    }

    /**
     * Removes the entry with this sequence ID and broadcasts the list change only if it was found.
     */
    fun removePrint(seqID: String) {
        synchronized(aryFailedPrint) {
            val index = aryFailedPrint.indexOfFirst {
                it.sequenceID == seqID
            }
            if (index != -1) {
                aryFailedPrint.removeAt(index)
                MPGlobalCache.getGlobalContext().sendBroadcast(Intent(failedPrinterListNotification))
            }
        }
    }

    /**
     * Same removal as removePrint, matched on the model's sequenceID.
     */
    fun markFailedPrinterCompleted(model: MPPrintQueueSequence) {
        synchronized(aryFailedPrint) {
            val index = aryFailedPrint.indexOfFirst {
                it.sequenceID == model.sequenceID
            }
            if (index != -1) {
                aryFailedPrint.removeAt(index)
                MPGlobalCache.getGlobalContext().sendBroadcast(Intent(failedPrinterListNotification))
            }
        }
    }

    /**
     * Changes only the printer of the stored entry and keeps its reason and other fields, then
     * broadcasts the change.
     */
    fun updatePrinterForSequence(model: MPPrintQueueSequence) {
        synchronized(aryFailedPrint) {
            val index = aryFailedPrint.indexOfFirst {
                it.sequenceID == model.sequenceID
            }
            if (index != -1) {
                aryFailedPrint[index].printer = model.printer
                MPGlobalCache.getGlobalContext().sendBroadcast(Intent(failedPrinterListNotification))
            }
        }
    }

    /**
     * Returns a copy of the list taken under its lock, holding the same entries, so a caller
     * iterating it cannot meet a printer callback's add.
     */
    fun getAllFailedPrint(): ArrayList<MPPrintQueueSequence> = synchronized(aryFailedPrint) { ArrayList(aryFailedPrint) }

    /**
     * Empties the list without sending a broadcast.
     */
    fun clearPrints() { synchronized(aryFailedPrint) { aryFailedPrint.clear() } }
}
