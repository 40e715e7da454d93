/*
 * Keeps temporary order and payment locks that terminals share over MQTT, and routes socket lock
 * messages to MPCBSocketManager. Lock state lives in the in-memory dictOrderLock, keyed by order
 * ID and then by lock type. A terminal takes a lock with sendTemporaryOrderLock, which stores the
 * lock locally and publishes it. Other terminals store it through saveTemporaryOrderLock and drop
 * it through receiveReleseLockPayload when the matching release arrives. isTemporaryOrderLockOpen
 * decides whether this terminal may proceed, and the entry points isOrderLockOpen,
 * createDocumentLock, isPaymentLocked and releaseLockRequest gate that flow on the
 * enableOrderLock, enablePaymentScreenLock and enableOrderUpdateLocking configuration values.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPAuditModuleType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPMqttActionType
import com.torsabex.quanticpos.helpers.MPMqttHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.removeAllSpaces
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.model.cbmodels.CBAuditLog
import com.torsabex.quanticpos.model.cbmodels.CBOrder

import java.util.ConcurrentModificationException
import java.util.Date

/**
 * A single object, so every caller in the process reads and writes the same lock map.
 */
object MPDocLockManager {

    /**
     * Shape is orderID -> lockType -> lock fields ("trigeredAt", "lockedOn" terminal ID,
     * "lockedBy" employee name, "lockedOnName" terminal name). An order entry is removed once it
     * holds no lock types, so a missing order key means no lock is held.
     */
    private var dictOrderLock: HashMap<String, HashMap<String, HashMap<String, Any?>>?> = HashMap<String, HashMap<String, HashMap<String, Any?>>?>()

    /**
     * Records a lock for this terminal and broadcasts it. The local map is updated before
     * publishing, so the lock counts locally even when there is no MQTT topic or serialization
     * fails. When the location's orderLock is 2, nothing is stored or sent.
     */
    fun sendTemporaryOrderLock(orderID: String, lockType: String)
    {
        val location = MPLocationManager.locationDetail
        if (location?.orderLock == 2) {
            return
        }

        val mqttTopic = MPMqttHelper.commonTopic

        mqttTopic?.run {

            val currentTimeStamp = MPUtility.currentMilliSecond

            val terminalID = MPTerminalManager.getTerminalObject()?.terminalID ?: ""

            val terminalName = MPTerminalManager.getTerminalObject()?.displayName ?: ""

            val lockedBy = MPCommonFunctions.getCurrentEmployeeCombinedName()

            // The same timestamp goes into the lock and the message envelope. A later release must
            // carry this exact trigeredAt and lockedOn pair for receiveReleseLockPayload to remove
            // it.
            val dicOrderLock = hashMapOf("trigeredAt" to currentTimeStamp,
                "lockedOn" to terminalID,
                "lockedBy" to lockedBy,
                "lockedOnName" to terminalName)

            try {
                if (dictOrderLock.get(orderID) != null) {
                    // Other lock types already stored for this order are kept. Only this lockType
                    // is replaced, and it gets its own copy of the lock map.
                    dictOrderLock.get(orderID)!![lockType] = HashMap<String, Any?>(dicOrderLock)
                } else {
                    dictOrderLock.put(orderID, hashMapOf(lockType to HashMap<String, Any?>(dicOrderLock)))
                }

            } catch (ex: ConcurrentModificationException) {

            }

            // The payload nests orderID -> lockType -> lock, the same shape as dictOrderLock, so
            // saveTemporaryOrderLock on another terminal can merge it key by key.
            val dictPayload = hashMapOf(orderID to hashMapOf(lockType to dicOrderLock))

            var dictSequence = hashMapOf("actionType" to MPMqttActionType.ORDER_LOCK.rawValue,
                "payload" to dictPayload,
                "trigeredAt" to currentTimeStamp)

            val payloadString = toJsonString(dictSequence)

            // A null result from toJsonString skips publishing, but the local lock stays recorded.
            if (payloadString != null) {
                MPMqttHelper.publishString(this, payloadString)
            }

        }

    }

    /**
     * Handles a lock broadcast from another terminal. It merges every order and lock type in
     * "payload" into dictOrderLock, but only if the message is fresh. When the location's
     * orderLock is 2, the message is ignored.
     */
    fun saveTemporaryOrderLock(dict : HashMap<String, Any?>){

        val location = MPLocationManager.locationDetail

        if (location?.orderLock == 2) {
            return
        }

        showLogs("saveTemporaryOrderLock", "trigeredAtReceived")

        val currentTimeStamp = MPUtility.currentMilliSecond.toLong()

        showLogs("saveTemporaryOrderLock", "currentTimeStamp $currentTimeStamp")

        val dictPayload = dict["payload"] as? Map<String, Any?>

        // The timestamp may arrive in any numeric form, so it is read as a Double and then
        // truncated to Long milliseconds.
        val trigeredAt = dict["trigeredAt"].fromAnyToDouble()?.toLong()

        showLogs("saveTemporaryOrderLock", "trigeredAt$trigeredAt")

        // Falls back to 0 only for the log lines. The check below still requires a real
        // trigeredAt.
        val difference = currentTimeStamp - (trigeredAt ?: 0L)

        val dateCurrent = MPUtility.getDateFromTimeStamp(currentTimeStamp)
        val trigeredAtDate = MPUtility.getDateFromTimeStamp(trigeredAt ?: 0L)

        showLogs("saveTemporaryOrderLock", "currentTimeStamp: $dateCurrent currentTimeStamp:$trigeredAtDate Diff: $difference")

        // A message is accepted only when it is under 30,000 ms old. Example: now 1,000,050,000
        // and trigeredAt 1,000,025,000 gives 25,000, which is stored; a gap of 35,000 is dropped.
        // A timestamp ahead of this device's clock gives a negative difference and is accepted.
        if (dictPayload != null && trigeredAt != null && difference < 30000) {

            showLogs("saveTemporaryOrderLock", "loop")

            // Entries whose value is not a map are skipped silently. An incoming lock overwrites
            // any stored lock of the same type for that order, whichever terminal owned it.
            for ((key, value) in dictPayload) {
                val dictLockTypes = value as? Map<String, Any?>
                if (dictLockTypes != null) {
                    for ((lockType, lockValue) in dictLockTypes) {
                        val dictLock = lockValue as? Map<String, Any?>
                        if (dictLock != null) {
                            try {
                                showLogs("saveTemporaryOrderLock", "key: $key")
                                if (dictOrderLock.get(key) != null) {
                                    dictOrderLock.get(key)!![lockType] = HashMap<String, Any?>(dictLock)
                                } else {
                                    dictOrderLock.put(key, hashMapOf(lockType to HashMap<String, Any?>(dictLock)))
                                }
                            } catch (ex: ConcurrentModificationException) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes locks named in a release broadcast. A stored lock is removed only when both lockedOn
     * and trigeredAt match. So a stale release for an older lock cannot remove a newer lock the
     * same terminal took later with a new timestamp.
     */
    fun receiveReleseLockPayload(dict : HashMap<String,Any?>){

        try {

            val dictPayload = dict["payload"] as? Map<String, Any?>

            if (dictPayload != null) {

                for ((key, value) in dictPayload) {

                    val dictLockTypes = value as? Map<String, Any?>

                    if (dictLockTypes != null) {

                        for ((lockType, lockValue) in dictLockTypes) {

                            val dictLock = lockValue as? Map<String, Any?>

                            val saveLock = dictOrderLock[key]?.get(lockType)

                            val lockedBy = dictLock?.get("lockedOn") as? String

                            val saveLockBy = saveLock?.get("lockedOn") as? String

                            // Both timestamps are compared as Doubles, so 1000 sent as an Int
                            // still equals a stored 1000.0.
                            val triggeredAt = dictLock?.get("trigeredAt").fromAnyToDouble()

                            val saveTriggeredAt = saveLock?.get("trigeredAt").fromAnyToDouble()

                            if (lockedBy != null && lockedBy == saveLockBy && triggeredAt == saveTriggeredAt) {

                                dictOrderLock[key]?.remove(lockType)

                            }

                        }
                    }

                    // Drops the order entry once it has no lock types left, so lookups treat the
                    // order as unlocked.
                    if (dictOrderLock[key] == null || dictOrderLock[key]?.isEmpty() == true) {

                        dictOrderLock.remove(key)

                    }

                }
            }

        } catch (ex: ConcurrentModificationException) {

        }

    }

    /**
     * Reports whether this terminal may open the order for lockType. It calls completion(true, "")
     * when there is no lock, the lock is expired, the lock belongs to this terminal, or the lock
     * has no lockedOn value. Otherwise it builds a message and either asks the user (splitclick)
     * or calls completion(false, message). When the location's orderLock is 2, the result is
     * always open.
     */
    fun isTemporaryOrderLockOpen(orderID: String, lockType: String, completion: (Boolean, String?) -> Unit) {

        val location = MPLocationManager.locationDetail

        if (location?.orderLock == 2) {

            completion(true, "")
            return
        }

        val currentDate = MPUtility.currentMilliSecond

        val data = dictOrderLock[orderID]

        val lockData = data?.get(lockType)

        val triggeredAt = lockData?.get("trigeredAt").fromAnyToDouble()

        // if Lock not Created

        if (data == null || triggeredAt == null) {

            completion(true, "")
            return
        }

        // if Already 15 min getting pass

        if (currentDate.toLong() - triggeredAt.toLong() >= 900000) {

            // Example: a lock triggered at 1,000,000 and checked at 1,900,000 gives 900,000 ms,
            // which is exactly 15 minutes, so it counts as expired.
            completion(true, "")
            return
        }

        // Ownership is decided by terminal ID, not by employee. The same employee on another
        // terminal is still blocked.
        val lockedBy = lockData?.get("lockedOn") as? String
        val terminalID = MPTerminalManager.getTerminalObject()?.terminalID

        if (lockedBy != null) {
            // if Order is locked on Current Terminal

            if (lockedBy == terminalID) {

                completion(true, "")
                return
            }
        } else {

            completion(true, "")
            return
        }

        // if Order is locked on Another Terminal

        val lockedByName = lockData?.get("lockedBy") as? String ?: ""

        val lockName = if (lockType == "paymentlock") "payment" else "order"

        val lockedOnName = lockData?.get("lockedOnName") as? String ?: ""

        // For paymentlock the message is only the terminal name. isPaymentLocked passes this name
        // into its own dialog text.
        var message = lockedOnName

        // if lock type is Payment then send only lockedOnName

        if (lockType != "paymentlock") {

            // otherwise send message like
            // if lockedByName and lockedOnName both are not blank then "This <order> is locked by <lockedByName> on <lockedOnName>."
            // if only lockedByName is not blank then "This <order> is locked by <lockedByName>."
            // if only lockedOnName is not blank then "This <order> is locked on <lockedOnName>."
            // else "This <order> is locked on another terminal."

            message = if (removeAllSpaces(lockedByName).length > 0
                && removeAllSpaces(lockedOnName).length > 0)
                "This " + lockName + " is locked by " + lockedByName + " on " + lockedOnName + "."
            else if (removeAllSpaces(lockedByName).length > 0)
                "This " + lockName + " is locked by " + lockedByName + "."

            else if (removeAllSpaces(lockedOnName).length > 0)
                "This " + lockName + " is locked on " +
                lockedOnName + "."
            else "This " + lockName + " is locked on another terminal."
        }

        // Only splitclick lets the user override here. Continue writes an audit entry through
        // MPDeviceLogManager and reports open, while Cancel reports locked with the message.
        if (lockType == "splitclick") {

            MPDialogManager.showSmallConfirmationDialog(
                localizedString(R.string.continue_txt),
                localizedString(R.string.cancel),
                message,
                localizedString(R.string.message),
                object : CommonListeners {
                    override fun onPositive() {
                        val dicSave = hashMapOf<String, Any>("orderID" to orderID,
                            lockType to lockType,
                            "type" to "continue")
                        MPDeviceLogManager.createAuditLogsForSplitLock(dicSave)
                        completion(true, "")
                    }

                    override fun onNegative() {
                        completion(false, message)
                    }
                }
            )

        } else {
            // Every other lock type returns locked with the message, and the caller decides what
            // to show.
            completion(false, message)
        }

    }

    /**
     * Releases a lock only if this terminal owns it. Locks held by other terminals are left
     * untouched. The release is published before the local entry is removed.
     */
    fun releaseTemporaryLock(orderID: String, lockType: String)
    {
        try
        {
            val dictSaveLockTypes = dictOrderLock[orderID]
            if (dictSaveLockTypes != null) {

                val temp = dictSaveLockTypes[lockType]
                if (temp != null) {

                    val currentTerminalId = MPTerminalManager.getTerminalObject()?.terminalID

                    val lockedOn = temp["lockedOn"] as? String

                    if (lockedOn == currentTerminalId) {

                        // Sends the stored lock map itself, so receivers get the exact lockedOn
                        // and trigeredAt they need to match in receiveReleseLockPayload.
                        val dictPayload = hashMapOf(lockType to temp)

                        val mqttTopic = MPMqttHelper.commonTopic

                        mqttTopic?.run {

                            val dictSequence = hashMapOf("actionType" to MPMqttActionType.RELEASE_ORDER_LOCK.rawValue,
                                "payload" to hashMapOf(orderID to dictPayload))

                            val payloadString = toJsonString(dictSequence)

                            if (payloadString != null) {
                                MPMqttHelper.publishString(this, payloadString)
                            }
                        }

                        // The local removal happens even when there is no MQTT topic to publish
                        // on.
                        dictSaveLockTypes.remove(lockType)

                        if (dictSaveLockTypes.isEmpty()) {
                            dictOrderLock.remove(orderID)
                        } else {
                            dictOrderLock[orderID] = dictSaveLockTypes
                        }

                    }
                }
            }

        } catch (ex: ConcurrentModificationException) {

        }

    }

    /**
     * Routes a socket lock message by its numeric bodyType. Document and payment locks are created
     * or deleted through MPCBSocketManager, based on actionType "createLock" or "releaseLock".
     * Order-update locks go to MPSocketDataManager. Messages with an unknown bodyType, or with an
     * empty or missing actionType or docID, are ignored.
     */
    fun receiveMQTTOrderPaymentLock(dict : HashMap<String,Any?>){

        //check bodyType
        val bodyType = dict["bodyType"].fromAnyToInt()
        if(bodyType != null){
            if(bodyType == MPSocketDataManager.MPSocket_BodyType_Lock){
                val actionType = dict["actionType"] as? String
                if(actionType != null && actionType.isNotEmpty()){
                    if(actionType.equals("createLock")){
                        MPCBSocketManager.createDocumentLock(dict)
                    }
                    else if(actionType.equals("releaseLock")){
                        val docID = dict["docID"] as? String
                        if(docID != null && docID.isNotEmpty()){
                            MPCBSocketManager.deleteDocumentLock(docID)
                        }
                    }
                }
            }
            else if(bodyType == MPSocketDataManager.MPSocket_BodyType_OrderUpdateLock){
                MPSocketDataManager.receiveOrderDocumentUpdateLockSequence(dict)
            }
            else if(bodyType == MPSocketDataManager.MPSocket_BodyType_PaymentLock){
                val actionType = dict["actionType"] as? String
                if(actionType != null && actionType.isNotEmpty()){
                    if(actionType.equals("createLock")){
                        MPCBSocketManager.createPaymentLock(dict)
                    }
                    else if(actionType.equals("releaseLock")){
                        val docID = dict["docID"] as? String
                        if(docID != null && docID.isNotEmpty()){
                            MPCBSocketManager.deletePaymentLock(docID)
                        }
                    }
                }
            }

        }

    }

    fun receiveMQTTUpdateOrderLock(dict : HashMap<String,Any?>){

        if (dict["actionType"] == "updateOrderLock")
        {
        }

    }

    /**
     * Deletes the document lock named by docID, but only for a "releaseLock" action with a
     * non-empty docID.
     */
    fun receiveMQTTReleaseOrderLock(dict : HashMap<String,Any?>){

        if (dict["actionType"] == "releaseLock")
        {
            val docID = dict["docID"] as? String
            if (docID != null && docID.length > 0) {

                MPCBSocketManager.deleteDocumentLock(docID)
            }
        }

    }

    fun receiveMQTTReleasePaymentLock(dict : HashMap<String,Any?>){

        if (dict["actionType"] == "releaseLock")
        {
            val docID = dict["docID"] as? String
            if (docID != null && docID.length > 0) {
            }
        }

    }

    /**
     * Passes the message on unchanged. Checking its fields is left to MPCBSocketManager.
     */
    fun receiveMQTTCreateOrderLock(dict : HashMap<String,Any?>){

        MPCBSocketManager.createDocumentLock(dict)
    }
    fun receiveMQTTCreatePaymentLock(dict : HashMap<String,Any?>){

        MPCBSocketManager.createPaymentLock(dict)
    }

    /**
     * Releases this terminal's locks on every order, using a copy of the entries because each
     * release can remove map entries.
     */
    private fun releaseAllTemporaryOrderLockForCurrentTerminal()
    {
        // iterate over a copy, releasing a lock removes entries from dictOrderLock
        for(value in dictOrderLock.entries.toList()){
            val orderID = value.key
            releaseAllTemporaryOrderLockForCurrentOrder(orderID)
        }
    }

    /**
     * Copies the lock-type keys to a list first, because releaseTemporaryLock removes entries from
     * the map being walked. Lock types owned by other terminals stay in place.
     */
    fun releaseAllTemporaryOrderLockForCurrentOrder(orderID: String)
    {
        try
        {
            val dictSaveLockTypes = dictOrderLock[orderID]
            if (dictSaveLockTypes != null) {

                var keys = dictSaveLockTypes.keys.toList()

                for (key in keys) {
                    releaseTemporaryLock(orderID, key)
                }
            }

        } catch (ex: ConcurrentModificationException) { }

    }

    /**
     * First announces releases for locks this terminal owns. It then clears the whole map, so
     * locks from other terminals are also forgotten locally until they are broadcast again.
     */
    fun releaseAllTemporaryOrderLockOnThisTerminal(){

        try {
            releaseAllTemporaryOrderLockForCurrentTerminal()
            dictOrderLock.clear()
        } catch (ex: ConcurrentModificationException) {}

    }

    /**
     *  Checks whether the order is already locked.
     *
     * param | Orderid
     * Completion | true if the order can be opened (not locked elsewhere or the user chose to continue), else false
     *
     */
    fun isOrderLockOpen(orderID : String , completion: (Boolean,String) -> Unit) {

        // When enableOrderLock is not 1 or the ID is empty, the order is always reported openable.
        // Otherwise a lock held elsewhere shows a dialog where Continue overrides it with true and
        // Cancel returns false. The message is passed through in both cases.
        if (MPConfigurationManager.getConfigurationIntValueForKey("enableOrderLock", 0) == 1 && orderID.length > 0) {

            MPDocLockManager.isTemporaryOrderLockOpen(orderID,
                MPMqttActionType.ORDER_LOCK.rawValue
            ) { isLock, message ->

                if (isLock) {
                    completion(true, message ?: "")
                }

                else {

                    MPDialogManager.showSmallConfirmationDialog(
                        localizedString(R.string.continue_txt),
                        localizedString(R.string.cancel),
                        message ?: "Cannot open this order. It is open in another terminal.",
                        localizedString(R.string.message),
                        object: CommonListeners {
                            override fun onPositive() {
                                completion(true, message ?: "")
                            }

                            override fun onNegative() {
                                completion(false, message ?: "")
                            }
                        }
                    )
                }
            }
        }
        else {
            completion(true,"")
        }
    }

    /**
     *  Creates/asks for the document lock for requested order.
     *
     * param | Orderid
     *
     */
    fun createDocumentLock(orderID: String) {

        // Takes the order lock only when enableOrderLock is 1 and the ID is non-empty. The lock
        // type is MPMqttActionType.ORDER_LOCK.rawValue.
        if (MPConfigurationManager.getConfigurationIntValueForKey("enableOrderLock", 0) == 1 && orderID.length > 0) {

            MPDocLockManager.sendTemporaryOrderLock(orderID, MPMqttActionType.ORDER_LOCK.rawValue)
        }

    }

    fun releaseLockRequest(orderID: String) {


        // Under the same flag, frees the order's table through MPTableManager if the order is
        // found for the current location. It then releases both the "orderlock" and "paymentlock"
        // entries, and each is released only if this terminal owns it.
        if (MPConfigurationManager.getConfigurationIntValueForKey("enableOrderLock", 0) == 1 && orderID.length > 0) {

            val locationID = MPLocationManager.locationObject?.locationID ?: ""
            val order = CouchbaseDBHelper.getOrderByOrderID(orderID, locationID)
            if (order != null) {
                MPTableManager.freeTableIfValid(order)
            }
            MPDocLockManager.releaseTemporaryLock(orderID, "orderlock")
            MPDocLockManager.releaseTemporaryLock(orderID, "paymentlock")

        }

    }

    private fun showOrderLockContinueMessage(empName: String, completion: (Boolean) -> Unit) {
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.continue_txt), localizedString(R.string.cancel), (localizedString(R.string.DLM_ORDER_OPEN_BY) + " " + empName + " " + localizedString(R.string.DLM_ON_ANOTHER_TERMINAL)), localizedString(R.string.message), object: CommonListeners {
            override fun onPositive() {
                completion(true)
            }

            override fun onNegative() {
                completion(false)
            }

        })
    }

    private fun createDocumentByPassLog(dictData: HashMap<String, Any?>)
    {
        val log = CBAuditLog().getObjectFromDictonary(hashMapOf())
        log.locationID = MPLocationManager.getLocationID()
        val locationObject = MPLocationManager.locationObject
        if (locationObject != null) {
            log.commChannel = locationObject.commChannel
        }
        log.module = MPAuditModuleType.BYPASS_ORDER_LOCK.rawValue
        log.source = MPUtility.androidAppType
        log.orderID = dictData["orderID"] as? String
        log.lockedBy = dictData["lockedBy"] as? String
        log.checkID = MPAddOrderManager.getCurrentCheckID()
        log.dateCreated = MPUtility.currentMilliSecond
        log.createdBy = MPEmployeeManager.getCurrentEmployee()?.empID ?: ""
        log.terminalID = MPTerminalManager.getTerminalObject()?.terminalID ?: ""
        log.temp = 1
        log.deviceID = MPDeviceSettingManager.getInstalltionID()

        CouchbaseDBHelper.createAuditLogDocument(log)
    }

    /**
     * Gated on enablePaymentScreenLock; with the flag off or an empty ID, completion gets false.
     * When another terminal holds the payment lock, a dialog is shown. A true flag from
     * showPaymentLockMessage (its Cancel button) yields true. A false flag (its Continue button)
     * takes this terminal's own payment lock and yields false.
     */
    fun isPaymentLocked(orderID: String?, completion: (Boolean) -> Unit) {

        val isProcessingCaseEnable = MPConfigurationManager.getConfigurationIntValueForKey("enablePaymentScreenLock", 0) == 1

        if (!orderID.isNullOrEmpty() && isProcessingCaseEnable)
        {
            isTemporaryOrderLockOpen(orderID = orderID, lockType = "paymentlock") { isLocked, terminalName ->

                if (isLocked == false) {

                    MPDocLockManager.showPaymentLockMessage(terminalName ?: "") { isUserContinue ->

                        if (isUserContinue)
                        {
                            completion(true)
                        }
                        else
                        {
                            MPDocLockManager.createPaymentLock(orderID)
                            completion(false)
                        }
                    }
                }
                else
                {
                    // The payment lock is open or owned here, so completion receives false.
                    completion(false)

                }
            }
        }
        else {

            completion(false)

        }
    }

    /**
     * The flag is the reverse of the button pressed: Continue (positive) passes false and Cancel
     * (negative) passes true. The title argument is an empty string.
     */
    private fun showPaymentLockMessage(terminalName: String, completion: (Boolean) -> Unit) {

        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.continue_txt),
            localizedString(R.string.cancel),
            (localizedString(R.string.DLM_ORDER_IN_PAYMENT_MODE_ON) + " " + terminalName + " " + localizedString(R.string.DLM_TERMINAL) + ". " + localizedString(R.string.DLM_CLOSE_PAYMENT_WINDOW_ON) + " " + terminalName + " " + localizedString(R.string.DLM_TERMINAL) + "."),
            "", object: CommonListeners {
                override fun onPositive() {
                    completion(false)
                }

                override fun onNegative() {
                    completion(true)
                }

            })
    }

    /**
     * Returns true only when every condition holds: the order has an ID and a dateModified above
     * zero, enableOrderUpdateLocking is 1, the update-lock document has dateModified and
     * sourceDeviceID, that date is later than the order's, and the source device is not this
     * installation. Example: lock 2,000 and order 1,500 from another device gives true, while an
     * equal date gives false.
     */
    fun isOrderOutdated(ord: CBOrder?): Boolean {
        val enableOrderUpdateLocking = MPConfigurationManager.getConfigurationIntValueForKey("enableOrderUpdateLocking", 0)
        if (ord != null && ord.orderID.isNullOrEmpty() == false && ord.dateModified.getGreaterThanZero()) {
            if (enableOrderUpdateLocking == 1) {
                val dictCheckForLock = MPCBSocketManager.getOrderUpdateSequenceDocumentLock(ord.orderID ?: "")
                if (dictCheckForLock != null) {
                    val dateModifiedLock = dictCheckForLock["dateModified"].fromAnyToDouble()
                    val deviceID = dictCheckForLock["sourceDeviceID"] as? String

                    if (deviceID != null && dateModifiedLock != null) {
                        var dateLockModified = Date()
                        dateLockModified.time = dateModifiedLock.toLong()

                        var dateOrderModified = Date()
                        dateOrderModified.time = ord?.dateModified?.toLong() ?: 0

                        if (dateLockModified.after(dateOrderModified) && MPDeviceSettingManager.getInstalltionID() != deviceID) {
                            return true
                        } else {
                            return false
                        }
                    } else {
                        return false
                    }
                } else {
                    return false
                }
            } else {
                return false
            }
        } else {
            return false
        }

    }

    /**
     * Completion gets true when the flag is off, the ID is empty, or another terminal holds the
     * payment lock. It gets false when the lock is open or owned here. For paymentlock the
     * completion runs before this method returns, and the return value is true on every path.
     */
    fun checkPaymentAlreadyLocked(orderID: String?, completion: (Boolean) -> Unit): Boolean {

        if (!orderID.isNullOrEmpty() && MPConfigurationManager.getConfigurationIntValueForKey("enablePaymentScreenLock", 0) == 1)
        {
            isTemporaryOrderLockOpen(orderID = orderID, lockType = "paymentlock") { isLocked, terminalName ->

                if (isLocked)
                {
                    completion(false)
                }
                else
                {
                    completion(true)
                }
            }
        }
        else
        {
            completion(true)
        }
        return true
    }

    /**
     * Takes the "paymentlock" entry through sendTemporaryOrderLock when the ID is non-empty and
     * enablePaymentScreenLock is 1.
     */
    fun createPaymentLock(orderID: String) {

        if (orderID.length > 0 && MPConfigurationManager.getConfigurationIntValueForKey("enablePaymentScreenLock", 0) == 1)
        {
            sendTemporaryOrderLock(orderID, "paymentlock")
        }
    }

    /**
     * Not gated on enablePaymentScreenLock. releaseTemporaryLock still acts only on a lock this
     * terminal owns.
     */
    fun releasePaymentLockRequest(orderID: String) {
        releaseTemporaryLock(orderID = orderID, lockType = "paymentlock")
    }

    fun showOrderNotUpdatedMessage() {
        MPDialogManager.showSmallMessageDialog(message = getOrderOutdatedMessage())
    }

    /**
     * Appends "..." to the localized outdated-order text used by showOrderNotUpdatedMessage.
     */
    private fun getOrderOutdatedMessage(): String {
        return (localizedString(R.string.DLM_TOAST_NOT_HAVING_UPDATED_CHANGES_ORDER) + "...")
    }

}
