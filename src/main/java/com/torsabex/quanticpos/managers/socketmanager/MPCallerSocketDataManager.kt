package com.torsabex.quanticpos.managers.socketmanager

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPCallerIDState
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.datamodels.MPCallerIDCall

/**
 * The incoming calls of the caller ID devices: the network box (UDP, the caller ID socket, or
 * TCP) and the CidEasy USB device. Calls wait in MPServiceAreaManager.callerIDCalls until they
 * are taken, declined or ended; the incoming-call window lists them.
 */
object MPCallerSocketDataManager {
    // An unanswered call leaves the list after this time.
    private const val UNANSWERED_CALL_TIMEOUT_MS = 60_000.0

    private var isCallWindowOpen = false
    private val callReceivedTime = HashMap<String, Double>()

    // "$01 I S 0000 G A1 03/17 12:45 PM 770-263-7111   Name": line, in/out, start/end, duration,
    // checksum, rings, date, time, number, name.
    private val callRecord = Regex("""\$(\d+)\s+([IO])\s+([SE])\s+\d+\s+\S+\s+\S+\s+(\S+)\s+(\S+\s+[AP]M)\s+(\S+)\s*(.*)""")
    // "$01 R", "$01 F", "$01 N": ringing, off hook, on hook.
    private val lineEvent = Regex("""\$(\d+)\s+([RFN])\b""")

    fun setCallWindowOpen(open: Boolean) {
        isCallWindowOpen = open
    }

    /** Starts the caller ID socket when the order screen's caller ID is on, stops it otherwise. */
    fun checkSocket() {
        val app = MPGlobalCache.globalContext
        if (MPCommonFunctions.keyShowOrderScreenCallerID == 1) {
            (app.mpCallerIdSocketManger ?: MPCallerIdSocketManager(app)).reconnectServerIfNotConnected()
        } else {
            app.mpCallerIdSocketManger?.stopSocket()
        }
    }

    fun handleCallerIdSocketResponse(response: String) {
        callRecord.find(response)?.let { match ->
            val (line, direction, startEnd, _, _, number, name) = match.destructured
            val state = MPCallerIDState.values().firstOrNull { it.rawValue == direction + startEnd }
            if (state == MPCallerIDState.inboundStart) {
                addIncomingCall(number, name.trim().ifEmpty { null }, line)
            } else if (state == MPCallerIDState.inboundEnd) {
                removeCallEntryIfEnded(number)
            }
            return
        }
        lineEvent.find(response)?.let { match ->
            val state = MPCallerIDState.values().firstOrNull { it.rawValue == match.groupValues[2] }
            MPServiceAreaManager.callerIDCalls.filter { it.lineNumber == match.groupValues[1] }
                .forEach { it.callState = state }
        }
    }

    fun handleTCPResponse(message: String?) {
        if (!message.isNullOrEmpty()) handleCallerIdSocketResponse(message)
    }

    /** The CidEasy device gives the caller's number alone. */
    fun handleEasyDeviceCallerIdResponse(caller: String) {
        if (caller.isNotBlank()) addIncomingCall(caller.trim(), null, null)
    }

    private fun addIncomingCall(number: String, name: String?, line: String?) {
        val calls = MPServiceAreaManager.callerIDCalls
        if (calls.any { it.number == number && it.callTime.isNullOrEmpty() }) return
        val customer = CouchbaseDBHelper4.getCustomerByPhoneNumber(number)
        val call = MPCallerIDCall(
            name = name ?: customer?.let { "${it.firstName} ${it.lastName}".trim() },
            number = number,
            lineNumber = line,
            callState = MPCallerIDState.inboundStart,
            cbCustomer = customer
        )
        calls.add(call)
        callReceivedTime[call.id] = MPUtility.currentMilliSecond
        refreshCallWindow()
        if (!isCallWindowOpen) openIncomingCallScreen()
    }

    fun openIncomingCallScreen() {
        val activity = MPUtility.getTopActivity() ?: return
        if (isCallWindowOpen) return
        // The window keeps its own list, which each refresh fills again from the calls waiting.
        MPDialogManager.showIncomingCallDialog(activity, ArrayList(MPServiceAreaManager.callerIDCalls), { call, time ->
            if (call.name == "CALL_DECLINED") {
                removeCall(call)
            } else {
                // The taken call is the one a new order starts from.
                call.callTime = time.toString()
                MPServiceAreaManager.callerName = call.cbCustomer?.let { "${it.firstName} ${it.lastName}".trim() } ?: call.name ?: ""
                MPServiceAreaManager.callerPhoneNumber = call.number ?: ""
                MPServiceAreaManager.callerId = call.id
            }
            refreshCallWindow()
            true
        }, { true })
    }

    private fun refreshCallWindow() {
        MPDialogManager.callerIdDialog?.let { dialog ->
            if (isCallWindowOpen) dialog.contentView.updatedLineData(MPServiceAreaManager.callerIDCalls)
        }
    }

    private fun removeCall(call: MPCallerIDCall) {
        MPServiceAreaManager.callerIDCalls.remove(call)
        callReceivedTime.remove(call.id)
        if (MPServiceAreaManager.callerIDCalls.isEmpty()) hideCallerIDWindow()
    }

    /** Another terminal took the call. */
    fun hideCallerIDWindow() {
        MPUtility.stopRingingCallAlert()
        MPDialogManager.callerIdDialog?.let { if (isCallWindowOpen) it.onCloseDialog() }
    }

    /** The call from [phone] has ended; if nobody took it, it leaves the list. */
    fun removeCallEntryIfEnded(phone: String) {
        MPServiceAreaManager.callerIDCalls.filter { it.number == phone && it.callTime.isNullOrEmpty() }
            .forEach { removeCall(it) }
        refreshCallWindow()
    }

    /** Called from the timer's thread: the calls and their window are handled on the main thread. */
    fun hideIncomingCallWindowIfNotResponded() = MPUtility.runInMainThread {
        val now = MPUtility.currentMilliSecond
        MPServiceAreaManager.callerIDCalls.filter {
            it.callTime.isNullOrEmpty() && (callReceivedTime[it.id] ?: now) + UNANSWERED_CALL_TIMEOUT_MS <= now
        }.forEach { removeCall(it) }
        refreshCallWindow()
    }

    /** The order has been started: the caller is used up. */
    fun resetCallerID() {
        MPServiceAreaManager.callerIDCalls.firstOrNull { it.id == MPServiceAreaManager.callerId }?.let { removeCall(it) }
        MPServiceAreaManager.callerName = ""
        MPServiceAreaManager.callerPhoneNumber = ""
        MPServiceAreaManager.callerId = ""
    }
}
