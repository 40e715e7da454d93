/*
 * Builds and reads the JSON envelopes (MPSocketDataBody with bodyType, bodyID and bodyString)
 * passed between this terminal, other terminals and CDS clients. Incoming socket text goes through
 * handleSocketResponse, which switches on bodyType and hands lock, table and order updates to
 * MPCBSocketManager. Incoming TCP text goes through handleTCPResponse, which switches on the
 * actionType inside bodyString and forwards to MPCDSManager after checking the destination
 * terminal. The send helpers stamp actionType, deviceID and usually destiTerminalID onto the
 * caller's map, then wrap it through handleCDSRequest for MPTCPSocketManger. Document and payment
 * locks are published over MQTT, and checkSocket starts or stops the socket service and the TCP
 * server.
 */
package com.torsabex.quanticpos.managers.socketmanager

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.MPMqttActionType
import com.torsabex.quanticpos.helpers.MPMqttHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.SocketAction
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.socket.tcpsocket.MPTCPSocketManger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MPSocketDataManager {
    /**
     * Body type codes written into MPSocketDataBody.bodyType and matched with plain Int equality
     * on receipt, so sender and receiver must use the same number for a kind of message.
     */
    val MPSocket_BodyType_Lock = 1
    val MPSocket_BodyType_TerminalOnOff = 2
    val MPSocket_BodyType_TableUpdate = 3
    val MPSocket_BodyType_OrderUpdateLock = 4
    val MPSocket_BodyType_PaymentLock = 5
    val MPSocket_BodyType_DeviceLog = 6
    val MPSocket_BodyType_Hold_Ticket = 9
    val MPSocket_BodyType_CDS = 9

    /**
     * Terminal lifecycle states, each given a wire string as a constructor argument.
     */
    enum class MPSOCKETTerminalState(value: String) {
        NONE("none"),
        ONLINE("online"),
        OFFLINE("offline"),
        BACKGROUND("background"),
        FOREGROUND("foreground"),
        KILLED("killed"),
        CRASHED("crashed"),
        REPLICATOR_STOP("replicatorStop"),
        REPLICATOR_START("replicatorStart")
    }

    /**
     * Kinds of socket client; rawValue holds the string form of each.
     */
    enum class MPSocketClientAppType(val rawValue: String) {
        NONE("none"),
        CDS("cds"),
        POS("pos"),
        APIO("apio")
    }

    /**
     * More body type codes; MPSocket_BodyType_PAX_PAYMENT is the one handleTCPResponse checks
     * before any actionType dispatch.
     */
    val MPSocket_BodyType_DeviceState_LastUpdate = 8
    val MPSocket_BodyType_Meta_Data = 11
    val MPSocket_BodyType_PAX_PAYMENT = 12
    val MPSocket_BodyType_CONFLICT = 13
    val MPMQTT_BodyType_DeviceLog = 15
    val MPSocket_BodyType_BG_OPERATIONS = 16

    private var isSendingStopped: Boolean = false
    private val dataList: ArrayList<String> = arrayListOf()
    val receiveTableChangeLiveData: MutableLiveData<String> = MutableLiveData()

    /**
     * Starts a new thread for each message, so the caller never blocks on socket I/O. When no
     * socket manager exists the text is dropped without error. The safe call inside the thread
     * also covers the manager being null by the time the thread runs.
     */
    private fun sendStringToSocket(textBody: String) {
        if (MPGlobalCache.globalContext.mpSocketManger != null) {
            Thread {
                MPGlobalCache.globalContext.mpSocketManger?.sendString(textBody)
            }.start()
        }
    }

    /**
     * Publishes only when MPMqttHelper reports a subscribed common topic; with none the message is
     * dropped silently. The lock helpers at the end of this object all send through this path, not
     * through the socket.
     */
    private fun sendStringToSocketMQTT(textBody: String) {
        MPMqttHelper.getSubscribedCommonTopic()?.let { topic ->
            MPMqttHelper.publishString(topic, textBody)
        }
    }

    /**
     * Decodes one envelope and dispatches on bodyType. Text that fails to parse as an envelope is
     * swallowed and ignored. Lock and payment-lock bodies carry actionType createLock or
     * releaseLock: create passes a copy of the whole parsed map on, and release needs a non-empty
     * docID string. Table and order updates are skipped while
     * MPCommonFunctions.disableUDPSocketOnTable is true. Body types not listed here are ignored.
     */
    fun handleSocketResponse(textBody: String) {
        var dataBody: MPSocketDataBody? = null
        try {
            dataBody = MPGlobals.mpJsonParser.fromJson(textBody, MPSocketDataBody::class.java)
        } catch (ex: Exception) {
        }
        if (dataBody != null) {
            if (dataBody.bodyType == MPSocket_BodyType_Lock) {
                if (!dataBody.bodyString.isNullOrEmpty()) {
                    val dictLock = MPUtility.convertJsonStringToHashMap(dataBody.bodyString!!)
                    if (dictLock != null) {
                        val actionType = dictLock["actionType"] as? String
                        if (!actionType.isNullOrEmpty()) {
                            if (dictLock["actionType"] == "createLock") {
                                // HashMap(dictLock) hands the manager its own mutable copy of the
                                // parsed map.
                                MPCBSocketManager.createDocumentLock(HashMap(dictLock))
                            } else if (dictLock["actionType"] == "releaseLock") {
                                val documentLockID = dictLock["docID"] as? String
                                if (!documentLockID.isNullOrEmpty()) {
                                    MPCBSocketManager.deleteDocumentLock(documentLockID)
                                }
                            }
                        }
                    }
                }
            } else if (!MPCommonFunctions.disableUDPSocketOnTable && dataBody.bodyType == MPSocket_BodyType_TableUpdate) {
                if (!dataBody.bodyString.isNullOrEmpty()) {
                    // This parse is outside the try block, so a bodyString that is not a JSON
                    // object throws out of handleSocketResponse to its caller.
                    val data: HashMap<String, Any?> = MPGlobals.mpJsonParser.fromJson(
                        dataBody.bodyString!!,
                        object : TypeToken<HashMap<String, Any?>>() {}.type
                    )
                    receiveTableLockChange(data)
                }
            } else if (dataBody.bodyType == MPSocket_BodyType_OrderUpdateLock) {
                // Here the flag is tested inside the branch, so an order update is matched first
                // and then ignored while the flag is set.
                if (!dataBody.bodyString.isNullOrEmpty() && !MPCommonFunctions.disableUDPSocketOnTable) {
                    val orderDocUpdateData: HashMap<String, Any?> =
                        MPGlobals.mpJsonParser.fromJson(
                            dataBody.bodyString!!,
                            object : TypeToken<HashMap<String, Any?>>() {}.type
                        )
                    receiveOrderDocumentUpdateLockSequence(orderDocUpdateData)
                }
            } else if (dataBody.bodyType == MPSocket_BodyType_PaymentLock) {
                // Payment locks follow the same createLock and releaseLock rules as document locks
                // but go to MPCBSocketManager's payment lock methods.
                if (!dataBody.bodyString.isNullOrEmpty()) {
                    val dictLock = MPUtility.convertJsonStringToHashMap(dataBody.bodyString!!)
                    if (dictLock != null) {
                        val actionType = dictLock["actionType"] as? String
                        if (!actionType.isNullOrEmpty()) {
                            if (dictLock["actionType"] == "createLock") {
                                MPCBSocketManager.createPaymentLock(HashMap(dictLock))
                            } else if (dictLock["actionType"] == "releaseLock") {
                                val documentLockID = dictLock["docID"] as? String
                                if (!documentLockID.isNullOrEmpty()) {
                                    MPCBSocketManager.deletePaymentLock(documentLockID)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes envelopes the same way as handleSocketResponse, but lock bodies only have their
     * actionType and docID read, and no lock record is created or deleted here. Table and order
     * updates are handled exactly as in handleSocketResponse. Payment-lock envelopes match no
     * branch and are ignored.
     */
    fun handleCallerIdSocketResponse(textBody: String) {
        var dataBody: MPSocketDataBody? = null
        try {
            dataBody = MPGlobals.mpJsonParser.fromJson(textBody, MPSocketDataBody::class.java)
        } catch (ex: Exception) {
        }
        if (dataBody != null) {
            if (dataBody.bodyType == MPSocket_BodyType_Lock) {
                if (!dataBody.bodyString.isNullOrEmpty()) {
                    // This parse is not wrapped in try, so a lock bodyString that is not a JSON
                    // object throws to the caller.
                    val dictLock: HashMap<String, Any?> = MPGlobals.mpJsonParser.fromJson(
                        dataBody.bodyString!!,
                        object : TypeToken<HashMap<String, Any?>>() {}.type
                    )
                    val actionType = dictLock["actionType"] as? String
                    if (!actionType.isNullOrEmpty()) {
                        if (dictLock["actionType"] == "createLock") {
                            // Lock creation is not handled for caller ID messages
                        } else if (dictLock["actionType"] == "releaseLock") {
                            val documentLockID = dictLock["docID"] as? String
                            if (!documentLockID.isNullOrEmpty()) {
                                dictLock["docID"]
                            }
                        }
                    }
                }
            } else if (!MPCommonFunctions.disableUDPSocketOnTable && dataBody.bodyType == MPSocket_BodyType_TableUpdate) {
                if (!dataBody.bodyString.isNullOrEmpty()) {
                    val data: HashMap<String, Any?> = MPGlobals.mpJsonParser.fromJson(
                        dataBody.bodyString!!,
                        object : TypeToken<HashMap<String, Any?>>() {}.type
                    )
                    receiveTableLockChange(data)
                }
            } else if (dataBody.bodyType == MPSocket_BodyType_OrderUpdateLock) {
                if (!dataBody.bodyString.isNullOrEmpty() && !MPCommonFunctions.disableUDPSocketOnTable) {
                    val orderDocUpdateData: HashMap<String, Any?> =
                        MPGlobals.mpJsonParser.fromJson(
                            dataBody.bodyString!!,
                            object : TypeToken<HashMap<String, Any?>>() {}.type
                        )
                    receiveOrderDocumentUpdateLockSequence(orderDocUpdateData)
                }
            }
        }
    }

    /**
     * Forwards only when orderID is a non-empty String; a missing or non-String orderID drops the
     * update. The whole map, not just the ID, is passed on as the lock record.
     */
    fun receiveOrderDocumentUpdateLockSequence(data: HashMap<String, Any?>) {
        val orderID = data["orderID"] as? String
        if (!orderID.isNullOrEmpty()) {
            MPCBSocketManager.createOrderUpdateDocumentLock(data)

        }

    }

    /**
     * Merges a partial table update into the stored layout. layoutID and locationID must both be
     * non-empty strings, or the method returns without saving or broadcasting. The layout cached
     * by MPCBSocketManager is used first; if it is null or empty, the Couchbase layout for that
     * layout and location is turned into a map instead. Incoming keys overwrite stored ones:
     * stored {layoutID: L1, status: free, seats: 4} merged with incoming {layoutID: L1,
     * locationID: X, status: busy} gives {layoutID: L1, status: busy, seats: 4, locationID: X}.
     */
    private fun receiveTableLockChange(map: HashMap<String, Any?>) {
        val layoutID = map["layoutID"] as? String
        if (layoutID.isNullOrEmpty()) {

            return
        }
        val locationID = map["locationID"] as? String
        if (locationID.isNullOrEmpty()) {

            return
        }
        val dictTable: HashMap<String, Any?>?

        val currentTable = MPCBSocketManager.getTableLayoutByID(layoutID)
        if (currentTable != null && !currentTable.isEmpty()) {
            dictTable = currentTable
            for (entry in map) {
                dictTable[entry.key] = entry.value
            }
            MPCBSocketManager.createUpdateTableLayout(dictTable)
        } else {
            // Couchbase fallback. If no layout exists there either, nothing is saved, but the
            // broadcast below is still sent.
            val table =
                CouchbaseDBHelper.getTableLayoutByLayoutID(layoutID, locationID)
            if (table != null) {
                dictTable = CBTableLayout().getHashMapFromObject(table)
                for (entry in map) {
                    dictTable[entry.key] = entry.value
                }
                MPCBSocketManager.createUpdateTableLayout(dictTable)
            }
        }

        // The broadcast carries the raw incoming map, not the merged layout, under the extra key
        // layoutId.
        val intent = Intent("SOCKET_RECEIVE")
        intent.putExtra("layoutId", map)
        MPGlobalCache.globalContext.sendBroadcast(intent)
    }

    /**
     * Sends a table change to other terminals over the socket. It does nothing while the table
     * flag disables it or when the map has no layoutID. The map is converted to a JSON tree and
     * read as an MPSocketDataBody, so any keys that match envelope fields start out filled.
     * bodyType, bodyString and bodyID are then overwritten: bodyString becomes the whole map as
     * JSON and bodyID a fresh UUID.
     */
    fun setTablePartialData(dictTable: HashMap<String, Any?>) {
        if (!MPCommonFunctions.disableUDPSocketOnTable) {
            if (dictTable["layoutID"] != null) {
                val stringHash = dictTable.toMap()
                val jsonHash = MPGlobals.mpJsonParser.toJson(dictTable)
                val objectJSON = MPGlobals.mpJsonParser.toJsonTree(stringHash)
                val data = MPGlobals.mpJsonParser.fromJson(
                    objectJSON,
                    MPSocketDataBody::class.java
                )
                data.bodyType = MPSocket_BodyType_TableUpdate
                data.bodyString = jsonHash
                data.bodyID = MPUtility.getUniqueUuid()

                val json = MPGlobals.mpJsonParser.toJson(
                    data,
                    MPSocketDataBody::class.java
                )
                sendStringToSocket(json)

            }
        }
    }

    /**
     * Runs on MPExecutionManager's pool and returns at once. Nothing happens until the Couchbase
     * database is open and a location ID is set. When enablePOSSocketServer is 1, an existing
     * socket manager is asked to reconnect if it is not connected. If there is no manager,
     * SocketService is started from the top activity, and only while the app is in the foreground.
     * Any other flag value stops an existing socket. The TCP server start is attempted in both
     * cases.
     */
    fun checkSocket() {
        CoroutineScope(MPExecutionManager.threadExecutionPool).launch {
            if (CouchbaseHelper.couchbaseDatabase == null) {
                return@launch
            }
            if (MPLocationManager.getLocationID().isNotEmpty()) {
                if (MPCommonFunctions.enablePOSSocketServer == 1) {
                    if (MPGlobalCache.globalContext.mpSocketManger != null) {
                        MPGlobalCache.globalContext.mpSocketManger?.reconnectServerIfNotConnected(
                            false
                        )

                    } else {
                        val topMostActivity = MPUtility.getTopActivity()
                        if (topMostActivity != null) {
                            // The service is started on the main thread; with no top activity
                            // nothing is started on this call.
                            withContext(Dispatchers.Main) {
                                val mpServiceIntent = Intent(
                                    topMostActivity,
                                    SocketService::class.java
                                )
                                if (MPGlobalCache.isAppInForeground) {
                                    topMostActivity.startService(mpServiceIntent)
                                }

                            }

                        }

                    }
                } else {
                    if (MPGlobalCache.globalContext.mpSocketManger != null) {
                        MPGlobalCache.globalContext.mpSocketManger?.stopSocket()
                    }
                }
                MPTCPSocketManger.startServerIfNotStarted()
            }
        }
    }


    /**
     * Single listener for PAX payment envelopes. Assigning a new one replaces the old one, and
     * while it is null those messages are dropped.
     */
    var paymentCallback: ((MPSocketDataBody) -> Unit)? = null
    /**
     * Parses a TCP envelope and routes it. bodyString must decode to a map, or the message is
     * dropped; this applies even to PAX payments, which are then given whole to paymentCallback
     * and stop there. Other messages are dispatched on actionType to the receive helpers, each
     * getting a copy of the map. Customer login and signup responses are matched and ignored, and
     * unknown actions do nothing. Any exception from parsing or from a handler is swallowed.
     */
    fun handleTCPResponse(data: String?) {
        if (data != null) {
            try {
                val dataObj = MPGlobals.mpJsonParser.fromJson(
                    data,
                    MPSocketDataBody::class.java
                )
                val stringHash = dataObj.bodyString?.let { MPUtility.getStringToHashMap(it) }

                if (stringHash != null) {
                    val actionType = stringHash["actionType"] as? String
                    if (dataObj.bodyType == MPSocketDataManager.MPSocket_BodyType_PAX_PAYMENT) {
                        paymentCallback?.invoke(dataObj)
                        return
                    }
                    if (actionType == SocketAction.META_RESPONSE.rawValue) {
                        receiveMetaResponseFromCDS(HashMap(stringHash))
                    } else if (actionType == SocketAction.PaymentClickFromCDS.rawValue) {
                        receivePaymentClickRequestOnPOS(HashMap(stringHash))
                    } else if (actionType == SocketAction.CardOptionClickFromCDS.rawValue) {
                        receiveCardOptionClickRequestOnPOS(HashMap(stringHash))
                    } else if (actionType == SocketAction.CANCEL_TIP_FROM_CDS.rawValue) {
                        receiveCancelTipRequestFromCDS(HashMap(stringHash))
                    } else if (actionType == SocketAction.CANCEL_RECEIPT_FROM_CDS.rawValue) {
                        receiveCancelReceiptPopupFromPOS(HashMap(stringHash))
                    } else if (actionType == SocketAction.PRE_TIP_RESPONSE.rawValue) {
                        receiveCDSPreTipResponseFromCDS(HashMap(stringHash))
                    } else if (actionType == SocketAction.TIP_RESPONSE.rawValue) {
                        receiveTipResponseFromCDS(HashMap(stringHash))
                    } else if (actionType == SocketAction.RECEIPT_RESPONSE.rawValue) {
                        receiveReceiptResponseFromCDS(HashMap(stringHash))
                    } else if (actionType == SocketAction.EMAIL_REQUEST.rawValue) {
                        receiveReceiptEmailRequestFromCDS(HashMap(stringHash))
                    } else if (actionType == SocketAction.TEXT_REQUEST.rawValue) {
                        receiveReceiptTextRequestFromCDS(HashMap(stringHash))
                    } else if (actionType == SocketAction.CustomerLoginRequest.rawValue) {
                        receiveCDSCustomerLoginRequestFromCDS(HashMap(stringHash))
                    } else if (actionType != SocketAction.CustomerLoginResponse.rawValue && actionType != SocketAction.CustomerSignUpResponse.rawValue) {
                        if (actionType == SocketAction.CustomerSignUpRequest.rawValue) {
                            receiveCDSCustomerSignupRequestFromCDS(HashMap(stringHash))
                        } else if (actionType == SocketAction.SendRedeemPointFromCDS.rawValue) {
                            MPCDSManager.receiveRedeemPointClickOnPOS(HashMap(stringHash))
                        } else if (actionType == SocketAction.SendSkipPointFromCDS.rawValue) {
                            MPCDSManager.receiveRedeemPointSkipClickOnPOS(HashMap(stringHash))
                        }
                    }
                }
            } catch (ex: Exception) { // Failures while handling a message are ignored

            }
        }

    }

    /**
     * Acts only when destiTerminalID equals this terminal's ID, so requests addressed to another
     * terminal are ignored.
     */
    private fun receiveCDSCustomerLoginRequestFromCDS(param: HashMap<String, Any?>) {
        val destinationTerminalID = param["destiTerminalID"] as? String
        if (destinationTerminalID == MPTerminalManager.getTerminalID()) {
            MPCDSManager.receiveCustomerLoginRequestOnPOS(param)
        }
    }

    /**
     * Same destination rule as the login request, for signup requests.
     */
    private fun receiveCDSCustomerSignupRequestFromCDS(param: HashMap<String, Any?>) {
        val destinationTerminalID = param["destiTerminalID"] as? String
        if (destinationTerminalID == MPTerminalManager.getTerminalID()) {
            MPCDSManager.receiveCustomerSignupFromCDSToPOS(param)
        }
    }

    /**
     * Stamps actionType and deviceID but, unlike the other send helpers, no destiTerminalID. The
     * caller's map is changed in place: the keys are added and every entry with a null value is
     * removed before it is serialized.
     */
    fun sendPairResponseFromPOSToCDS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.PAIR_RESPONSE.rawValue
        param["deviceID"] = deviceNumber
        // Removing null values leaves those keys out of the JSON instead of sending them as null.
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()
        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    /**
     * Wraps an already serialized action map as bodyString in a CDS envelope with a fresh UUID
     * bodyID. The envelope is sent to MPTCPSocketManger with a null destination list. If the
     * envelope does not serialize, nothing is sent.
     */
    fun handleCDSRequest(bodyString: String) {
        val data = MPSocketDataBody()
        data.bodyType = MPSocketDataManager.MPSocket_BodyType_CDS
        data.bodyID = MPUtility.getUniqueUuid()
        data.bodyString = bodyString
        val jsonString = data.toJsonString()
        if (jsonString != null) {
            MPTCPSocketManger.send(jsonString, null)
        }
    }

    /**
     * destiTerminalID is set from getTerminalID, the same value the receive helpers in this object
     * compare incoming destinations against.
     */
    fun sendExtraInfoFromPOSToCDS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.EXTRA_INFO.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalID()
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()
        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    /**
     * Configuration message; it uses the same stamping, null removal and CDS wrapping as the other
     * send helpers.
     */
    fun sendConfigurationFromPOS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.CONFIGURATION.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalID()
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()
        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    /**
     * The reply comes back through handleTCPResponse as TIP_RESPONSE and reaches MPCDSManager only
     * if its destiTerminalID equals this terminal's ID.
     */
    fun sendTipRequestFromPOS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.TIP_REQUEST.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalID()
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()

        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    /**
     * destiTerminalID comes from the terminal object rather than getTerminalID. With no terminal
     * object the value is null, and the null removal then drops the key.
     */
    fun sendOrderUpdateFromPOSToCDS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.ORDER_UPDATE.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalObject()?.terminalID
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()
        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    /**
     * orEmpty keeps destiTerminalID as an empty string when there is no terminal object, instead
     * of dropping the key as the order update does.
     */
    fun sendCancelTipRequestFromPOS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.CANCEL_TIP_FROM_POS.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalObject()?.terminalID.orEmpty()
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()

        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    /**
     * Same destination handling as the cancel tip helper, with the CANCEL_RECEIPT action.
     */
    fun sendCancelReceiptRequestFromPOS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.CANCEL_RECEIPT.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalObject()?.terminalID.orEmpty()
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()

        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    /**
     * App launch request; destiTerminalID is an empty string when there is no terminal object.
     */
    fun sendAppLaunchRequestFromPOS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.LaunchApp.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalObject()?.terminalID.orEmpty()
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()

        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    /**
     * Compares the raw Any? value with equals, so a destiTerminalID that is not a String never
     * matches.
     */
    fun receiveCancelTipRequestFromCDS(body: HashMap<String, Any?>) {
        val destinationTerminalID = body["destiTerminalID"]
        if (destinationTerminalID == MPTerminalManager.getTerminalID()) {
            MPCDSManager.receiveCancelTipFromCDS(body)
        }
    }

    /**
     * Same destination check as receiveCancelTipRequestFromCDS, forwarding to the receipt-popup
     * cancel handler.
     */
    fun receiveCancelReceiptPopupFromPOS(body: HashMap<String, Any?>) {
        val destinationTerminalID = body["destiTerminalID"]
        if (destinationTerminalID == MPTerminalManager.getTerminalID()) {
            MPCDSManager.receiveCancelReceiptCDS(body)
        }
    }

    /**
     * The show and hide helpers for payment and credit/debit buttons differ only in actionType,
     * and all address this terminal through getTerminalID.
     */
    fun sendShowPaymentButtonsFromPOSToCDS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.SHOWPAYMENTBUTTON.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalID()
        param.values.removeAll(sequenceOf(null))

        val jsonBody = param.toJsonString()

        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    fun sendShowCreditDebitButtonsFromPOSToCDS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.SHOWCREDITDEBITBUTTON.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalID()
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()

        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }


    fun sendHidePaymentButtonsFromPOSToCDS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.HIDEPAYMENTBUTTON.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalID()
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()
        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    fun sendHideCreditDebitButtonsFromPOSToCDS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.HIDECREDITDEBITBUTTON.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalID()
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()
        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    // PAYMENT
    fun sendPaymentClickFromCDS(param: HashMap<String, Any?>) {
        // Sends the PaymentClickFromCDS action, which handleTCPResponse on the receiving side
        // routes to receivePaymentClickRequestOnPOS.
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.PaymentClickFromCDS.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalID()
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()
        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    // PAYMENT
    private fun receivePaymentClickRequestOnPOS(body: HashMap<String, Any?>) {
        // The as? String cast turns a non-String destiTerminalID into null before the comparison.
        val destinationTerminalID = body["destiTerminalID"] as? String
        if (destinationTerminalID == MPTerminalManager.getTerminalID()) {
            MPCDSManager.receivePaymentClickFromCDS(body)
        }
    }

    // CARD OPTIONS
    private fun receiveCardOptionClickRequestOnPOS(body: HashMap<String, Any?>) {
        // Card option clicks follow the same destination rule as payment clicks.
        val destinationTerminalID = body["destiTerminalID"] as? String
        if (destinationTerminalID == MPTerminalManager.getTerminalID()) {
            MPCDSManager.receiveCardOptionClickFromCDS(body)
        }
    }

    // receiveMetaResponseFromCDS (POS)
    private fun receiveMetaResponseFromCDS(param: HashMap<String, Any?>) {

        // Meta responses are forwarded with no destination check, unlike the other receive
        // helpers.
        MPCDSManager.getClientMetaDataOnPOS(param)
    }

    // PAX PAYMENT
    fun handlePaxPaymentTCPRequest(bodyString: String, destinationIP: ArrayList<String>?) {
        // Passes the caller's destination IP list to the TCP send, where handleCDSRequest passes
        // null. A receiver gives this envelope to paymentCallback only if its bodyString decodes
        // to a map.
        val data = MPSocketDataBody()
        data.bodyType = MPSocket_BodyType_PAX_PAYMENT
        data.bodyString = bodyString
        data.bodyID = MPUtility.getUniqueUuid()

        val jsonData = data.toJsonString()
        if (jsonData != null) {
            MPTCPSocketManger.send(jsonData, destinationIP)
        }
    }

    fun sendCDSPreTipRequestFromPOS(param: HashMap<String, Any?>) {
        // Sets deviceID inline but otherwise stamps, strips nulls and wraps like the other send
        // helpers.
        param["actionType"] = SocketAction.PRE_TIP_REQUEST.rawValue
        param["deviceID"] = MPDeviceSettingManager.getInstalltionID()
        param["destiTerminalID"] = MPTerminalManager.getTerminalID()
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()
        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }


    // receiveCDSPreTipResponseFromCDS
    private fun receiveCDSPreTipResponseFromCDS(body: HashMap<String, Any?>) {
        // Pre-tip replies addressed to this terminal go to MPCDSManager.
        val destinationTerminalID = body["destiTerminalID"]
        if (destinationTerminalID == MPTerminalManager.getTerminalID()) {
            MPCDSManager.receiveCDSPreTipResponseFromCDS(body)
        }
    }

    // receiveTipResponseFromCDS
    private fun receiveTipResponseFromCDS(body: HashMap<String, Any?>) {
        // Tip replies addressed to this terminal go to MPCDSManager.getTipProcessResponseFromCDS.
        val destinationTerminalID = body["destiTerminalID"]
        if (destinationTerminalID == MPTerminalManager.getTerminalID()) {
            MPCDSManager.getTipProcessResponseFromCDS(body)
        }
    }

    /**
     * The reply comes back as RECEIPT_RESPONSE and is handled by receiveReceiptResponseFromCDS.
     */
    fun sendReceiptRequestFromPOS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        param["actionType"] = SocketAction.RECEIPT_REQUEST.rawValue
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalID()
        param.values.removeAll(sequenceOf(null))

        val jsonBody = param.toJsonString()
        if (jsonBody != null) {
            MPSocketDataManager.handleCDSRequest(jsonBody)
        }
    }

    // MARK: receiveReceiptResponseFromCDS
    private fun receiveReceiptResponseFromCDS(param: HashMap<String, Any?>) {
        // Receipt replies are checked against this terminal's ID before they are forwarded.
        val destinationTerminalID = param["destiTerminalID"]
        if (destinationTerminalID == MPTerminalManager.getTerminalID()) {
            MPCDSManager.receiveReceiptResponseFromCDS(param)
        }
    }

    // MARK: receiveReceiptEmailRequestFromCDS
    private fun receiveReceiptEmailRequestFromCDS(param: HashMap<String, Any?>) {
        // Email receipt requests are forwarded only when addressed to this terminal.
        val destinationTerminalID = param["destiTerminalID"]
        if (destinationTerminalID == MPTerminalManager.getTerminalID()) {
            MPCDSManager.receiveReceiptEmailRequestOnPOS(param)
        }
    }

    // MARK: receiveReceiptTextRequestFromCDS
    private fun receiveReceiptTextRequestFromCDS(param: HashMap<String, Any?>) {
        // Text receipt requests are forwarded only when addressed to this terminal.
        val destinationTerminalID = param["destiTerminalID"]
        if (destinationTerminalID == MPTerminalManager.getTerminalID()) {
            MPCDSManager.receiveReceiptTextRequestOnPOS(param)
        }
    }

    // MARK: Send Login Response From POS
    fun sendCustomerLoginResponseFromPOS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        // actionType is a string literal here, not a SocketAction value, so the receiver must
        // match this exact text.
        param["actionType"] = "customerLoginResponse"
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalObject()?.terminalID
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()
        if (jsonBody != null) {
            handleCDSRequest(jsonBody)
        }
    }

    // MARK: Send Signup Response From POS
    fun sendCustomerSignupResponseFromPOS(param: HashMap<String, Any?>) {
        val deviceNumber = MPDeviceSettingManager.getInstalltionID()
        // actionType is a string literal; with no terminal object, destiTerminalID is removed by
        // the null removal.
        param["actionType"] = "customerSignupResponse"
        param["deviceID"] = deviceNumber
        param["destiTerminalID"] = MPTerminalManager.getTerminalObject()?.terminalID
        param.values.removeAll(sequenceOf(null))
        val jsonBody = param.toJsonString()
        if (jsonBody != null) {
            handleCDSRequest(jsonBody)
        }
    }


    /**
     * Reads the lock record that MPCBSocketManager holds for docID. It returns (true, lockedBy)
     * only when the record's actionType is createLock and lockedBy is a non-empty ID other than
     * currentEmpID. Every other case, including no record or a lock held by the same employee,
     * returns false with an empty string. Example: record {actionType: createLock, lockedBy: E2}
     * checked by E1 gives (true, E2); checked by E2 it gives false.
     */
    fun isDocumentLocked(docID: String, currentEmpID: String): Pair<Boolean, String> {
        val data = MPCBSocketManager.getDocumentLock(docID)
        if (data != null) {
            val actionType = data["actionType"] as? String
            if (actionType == "createLock") {
                val lockedBy = data["lockedBy"] as? String
                if (!lockedBy.isNullOrEmpty()) {
                    if (lockedBy != currentEmpID) {
                        return Pair(true, lockedBy)
                    }
                }
            }
        }
        return Pair(false, "")
    }

    /**
     * Publishes the lock request over MQTT as one flat JSON map holding docID, lockedBy,
     * actionType, bodyType and a fresh bodyID. No local lock record is written here.
     */
    fun createDocumentLock(docID: String, lockedBy: String) {
        val dictionary = hashMapOf(
            "docID" to docID,
            "lockedBy" to lockedBy,
            "actionType" to "createLock",
            "bodyType" to MPSocket_BodyType_Lock,
            "bodyID" to MPUtility.getUniqueUuid()
        )

        dictionary.toJsonString()?.let { MPSocketDataManager.sendStringToSocketMQTT(it) }
    }

    // Remove/Delete a document lock
    fun removeDocumentLock(docID: String) {
        // The release carries only docID and no owner, and the release branch of
        // handleSocketResponse deletes by docID alone.
        val dictionary = hashMapOf(
            "docID" to docID,
            "actionType" to "releaseLock",
            "bodyType" to MPSocket_BodyType_Lock,
            "bodyID" to MPUtility.getUniqueUuid()
        )

        // Send the dictionary to the socket, converting it to a JSON string
        dictionary.toJsonString()?.let { MPSocketDataManager.sendStringToSocketMQTT(it) }
    }

    // MARK: Create a payment lock
    fun createPaymentLock(docID: String) {
        // terminalID in this lock is what isPaymentLocked later compares with the checking
        // terminal, and terminalName is what it reports.
        val terminalObject = MPTerminalManager.getTerminalObject()
        val terminalName = terminalObject?.displayName
        val terminalID = terminalObject?.terminalID

        val deviceID = MPDeviceSettingManager.getInstalltionID()

        val dictionary = hashMapOf(
            "docID" to docID,
            "terminalName" to terminalName,
            "actionType" to MPMqttActionType.CREATE_LOCK.rawValue,
            "terminalID" to terminalID,
            "deviceID" to deviceID,
            "bodyType" to MPSocket_BodyType_PaymentLock,
            "bodyID" to MPUtility.getUniqueUuid()
        )

        dictionary.toJsonString()?.let { MPSocketDataManager.sendStringToSocketMQTT(it) }
    }

    // MARK: Remove/Delete a payment lock
    fun removePaymentLock(docID: String) {
        // The payment lock release, like the document release, identifies the lock by docID only.
        val dictionary = hashMapOf(
            "docID" to docID,
            "actionType" to "releaseLock",
            "bodyType" to MPSocket_BodyType_PaymentLock,
            "bodyID" to MPUtility.getUniqueUuid()
        )

        dictionary.toJsonString()?.let { MPSocketDataManager.sendStringToSocketMQTT(it) }
    }


    // MARK: Check if a payment is locked
    fun isPaymentLocked(docID: String): Pair<Boolean, String> {
        // Returns (true, terminalName) only for a createLock record whose terminalID is non-empty,
        // differs from this terminal's ID and comes with a terminalName. A lock held by this
        // terminal, or one with no name, reads as unlocked. Example: lock {terminalID: T2,
        // terminalName: Bar} checked from T1 gives (true, Bar).
        val currentTerminalID = MPTerminalManager.getTerminalObject()?.terminalID
        val data = MPCBSocketManager.getPaymentLock(docID)
        if (data != null) {
            val actionType = data["actionType"] as? String
            if (actionType == "createLock") {
                val terminalID = data["terminalID"] as? String
                if (!terminalID.isNullOrEmpty()) {
                    if (terminalID != currentTerminalID) {
                        val terminalName = data["terminalName"] as? String
                        if (terminalName != null) {
                            return Pair(true, terminalName)
                        }
                    }
                }
            }
        }
        return Pair(false, "")
    }
}
