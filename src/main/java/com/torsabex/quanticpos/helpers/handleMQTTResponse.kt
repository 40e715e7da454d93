/*
 * Parses an incoming MQTT message from JSON into a map and dispatches it by its actionType. Caller
 * ID updates are checked and applied on the main thread. Device log and lock actions go to their
 * managers as a shallow HashMap copy. New-order notices refresh the service area list if that
 * screen is on top. Bad JSON or a missing actionType ends the call silently, and an unknown
 * actionType matches no branch and has no effect.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDocLockManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.managers.socketmanager.MPCallerSocketDataManager
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.servicearea.MPServiceAreaFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * MQTT Response Handler
 * Processes various incoming MQTT messages including:
 * - Caller ID status updates
 * - Device log uploads
 * - Order placements
 * - Lock synchronization for Orders and Payments
 */
suspend fun handleMQTTResponse(mData: String, topic: String) {
    val mapData = MPUtility.convertJsonStringToHashMap(mData) ?: return
    // actionType is compared by equality with each rawValue, so its value must match one exactly
    // to trigger any branch.
    val actionType = mapData["actionType"] ?: return

    // Show test alert
    MPMqttHelper.showTestAlertMessage(topic, mapData)

    when (actionType) {
        // ========== CALLER ID STATUS UPDATE ==========
        MPMqttActionType.UPDATE_CALLERID_STATUS.rawValue -> {
            handleCallerIdStatusUpdate(mapData)
        }

        // ========== DEVICE LOG UPLOAD ==========
        MPMqttActionType.UPLOAD_DEVICE_LOG.rawValue -> {
            MPDeviceLogManager.doCodeToUploadMQTTDeviceLogEntryAgain(HashMap(mapData))
        }

        // ========== NEW ORDER PLACED ==========
        MPMqttActionType.NEW_ORDER_PLACED.rawValue -> {
            // Activity and fragment access happen on the main thread, while the caller may run on
            // any dispatcher.
            withContext(Dispatchers.Main) {
                val currentActivity = MPUtility.getTopActivity()
                if (currentActivity is MPOrderScreen) {
                    val fragment = currentActivity.getVisibleFragment()
                    if (fragment is MPServiceAreaFragment) {
                        // If another screen or fragment is visible, the notice is dropped and
                        // nothing refreshes later.
                        fragment.refreshOrders()
                    }
                }
            }
        }

        // ========== ORDER LOCK (Temporary) ==========
        MPMqttActionType.ORDER_LOCK.rawValue -> {
            MPDocLockManager.saveTemporaryOrderLock(HashMap(mapData))
        }

        // ========== RELEASE ORDER LOCK ==========
        MPMqttActionType.RELEASE_ORDER_LOCK.rawValue -> {
            MPDocLockManager.receiveReleseLockPayload(HashMap(mapData))
        }

        // ========== ORDER/PAYMENT LOCK SYNCHRONIZATION ==========
        // Handle lock create/release
        MPMqttActionType.CREATE_PAYMENT_LOCK.rawValue,
        MPMqttActionType.CREATE_ORDER_LOCK.rawValue,
        MPMqttActionType.CREATE_LOCK.rawValue,
        MPMqttActionType.RELEASE_PAYMENT_LOCK.rawValue,
        MPMqttActionType.RELEASE_OORDER_LOCK.rawValue -> {
            // Delegate to lock manager
            MPDocLockManager.receiveMQTTOrderPaymentLock(HashMap(mapData))
        }
    }
}

// Caller ID Status Update - Hide call window if needed
private suspend fun handleCallerIdStatusUpdate(mapData: HashMap<String, Any>) {
    // If mqttpayload is missing or not a map, the safe cast yields null and the update is ignored.
    val mqttPayload = mapData["mqttpayload"] as? Map<String, Any>

    mqttPayload?.let { payload ->
        val triggerTerminalID = payload["triggerTerminalID"] as? String
        val currentTerminalID = MPTerminalManager.terminalObject?.terminalID

        // Only handle updates triggered by another terminal
        if (triggerTerminalID.isNullOrEmpty() || triggerTerminalID == currentTerminalID) {
            // This return leaves handleCallerIdStatusUpdate itself, because let is inline; when
            // this terminal has no ID, any non-empty trigger ID passes.
            return
        }

        // A missing or non-string triggerType ends handling before any switch to the main thread.
        val triggerType = payload["triggerType"] as? String ?: return

        withContext(Dispatchers.Main) {
            if (triggerType == "callpickup") {
                MPCallerSocketDataManager.hideCallerIDWindow()
            } else if (triggerType == "callend") {
                // A phone value that is not a String is ignored, and triggerType values other than
                // these two do nothing.
                payload["phone"]?.let {
                    if (it is String) {
                        MPCallerSocketDataManager.removeCallEntryIfEnded(it)
                    }
                }
            }
        }
    }
}
