/*
 * Keeps the MQTT credentials and location-topic state, and builds MQTT client IDs, topics and KDS
 * payloads from the SSO, location and device managers. socketCred can come from the location
 * detail, the SSO object, stored preferences or a portal call, and each of these setters persists
 * it through Prefs. startMqttIfEnabled hands off to a top-level starter on the main thread.
 * getCommonTopic derives a "Location<<" topic that refreshLocationTopicSubscription compares with
 * the message handler's current subscriptions. Publishing and incoming-message handling both run
 * on one dedicated thread, while the tip-adjust, refund, void and void-auth calls go out through
 * MPRetrofitManager and report back on the main thread.
 */
package com.torsabex.quanticpos.helpers

import android.content.Context

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBSocketCred
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.MPRetrofitManager

import java.util.concurrent.Executors

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object MPMqttHelper {
    /**
     * Current credentials. A null value makes getMqttClientID return null and makes
     * updateKDSWithMqttIfValid publish nothing; startMqttIfEnabled tries the SSO object and then
     * stored preferences to fill it.
     */
    var socketCred: CBSocketCred? = null
    /**
     * The property already generates a JVM getter named getSocketCred, so this explicit function
     * is renamed for the JVM to avoid a clashing signature. The commonTopic getter below is
     * renamed for the same reason, because getCommonTopic() exists.
     */
    @JvmName("socketCredValue")
    fun getSocketCred(): CBSocketCred? = socketCred

    // The property form of getCommonTopic.
    val commonTopic: String?
        @JvmName("commonTopicValue") get() = getCommonTopic()
    /**
     * Pending KDS publishes keyed by request. checkPendingKDSRequest reads each value map for
     * "requestDateCreated" (milliseconds), "requestObj" (the payload map) and "topic".
     */
    private val kdsRequestQueue = hashMapOf<String, HashMap<String, Any>>()
    /**
     * A single-thread executor wrapped as a coroutine dispatcher. publishString and
     * handleMQTTResponse both launch on it, so that work runs on the one thread named
     * "my-mqtt-thread" rather than on the caller's thread.
     */
    private val threadPoolPax = Executors.newSingleThreadExecutor {
        Thread(it, "my-mqtt-thread")
    }.asCoroutineDispatcher()
    var mqttCredentials: HashMap<String, Any>? = null

    fun subscribeTopic(topic: String) {
        MPGlobalCache.globalContext.msgHandler?.subscribe(topic)
    }

    /**
     * Builds "MQTT-<posAppType>-<bundle ID>-<id>-<installation ID>". For example, with clientID
     * "c9" the result is "MQTT-<type>-<bundle>-c9-<install>". A non-empty SSO username replaces
     * the clientID in the fourth slot.
     */
    fun getMqttClientID(): String? {
        socketCred?.let { socketCred ->
            val clientID = socketCred.clientID ?: ""
            var typeLoc = MPUtility.posAppType
            var bundle = MPDeviceSettingManager.deviceBundleID
            var loc = MPDeviceSettingManager.installtionID

            var mqttClientID = "MQTT-$typeLoc-$bundle-$clientID-$loc"

            // The username branch is still inside the socketCred check, so without credentials the
            // SSO username alone does not produce an ID.
            if (!MPSSOManager.ssoAuthObject?.username.isNullOrEmpty()) {
                val username = MPSSOManager.ssoAuthObject?.username!!
                typeLoc = MPUtility.posAppType
                bundle = MPDeviceSettingManager.deviceBundleID
                loc = MPDeviceSettingManager.installtionID

                mqttClientID = "MQTT-$typeLoc-$bundle-$username-$loc"
            }

            return mqttClientID
        }

        // Reached only when socketCred is null.
        return null
    }


    internal fun showTestAlertMessage(topic: String, response: Map<String, Any?>) {
    }

    fun publishString(topic: String, message: String) {
        showLogs("topicspublish", "$topic :$message")
        CoroutineScope(threadPoolPax).launch {
            // Inside the object, an unqualified call would resolve to this member function and
            // recurse. The full package path selects the top-level publishString instead.
            com.torsabex.quanticpos.helpers.publishString(topic, message)
        }
    }

    private fun refreshLocationTopic(locationID: String) {
        // Nothing is subscribed or removed while the handler is missing or disconnected.
        if (isConnected()) {
            if (locationID.isNotEmpty()) {
                val subscribedLocationId = getSubscribedLocationID()
                var isSame = true
                // Resubscribes when no location topic is subscribed, or when the subscribed ID
                // differs from the given locationID, which also supplies the new topic.
                if (getSubscribedLocationID().isNullOrEmpty() || subscribedLocationId != locationID) {
                    isSame = false
                }
                if (isSame == false) {
                    // The old location subscription is dropped through the handler before the new
                    // "Location<<" topic is subscribed.
                    removeLocationObserving()
                    val topic = "Location<<$locationID"
                    MPGlobalCache.globalContext.msgHandler?.subscribeMqttWithTopic(topic)
                }
            } else {
                removeLocationObserving()
            }
        }
    }

    private fun removeLocationObserving() {
        MPGlobalCache.globalContext.msgHandler?.removeLocationObserving()
    }

    /**
     * Returns the text after "Location<<" in the handler's matching topic. For example,
     * "Location<<L7" gives "L7". It returns null when no such topic exists or when nothing follows
     * the prefix.
     */
    private fun getSubscribedLocationID(): String? {
        val subscribedId = getSubscribedCommonTopic()
        subscribedId?.let { subscribedID ->
            val firstElem = subscribedID.substringAfter("Location<<")
            if (firstElem.isNotEmpty()) {
                return firstElem
            }
        }
        return null
    }

    /**
     * Picks the location ID in a fixed order and returns null if there is no SSO object. The order
     * is: the only entry of a one-element SSO location list, if it has a non-empty ID; then
     * MPLocationManager.locationID; then the ID of MPLocationManager.locationObject. For example,
     * a two-entry list with locationID "L3" gives "Location<<L3".
     */
    fun getCommonTopic(): String? {
        MPSSOManager.ssoAuthObject?.let { ssoInfo ->
            ssoInfo.locationList.let { locList ->
                if (!locList.isNullOrEmpty()) {
                    // With more than one location, or a single entry with an empty ID, control
                    // falls through to the location manager values below.
                    if (locList.size == 1) {
                        locList.firstOrNull()?.let { llFirst ->
                            if (llFirst.locationID?.isNotEmpty() == true) {
                                return "Location<<${locList.firstOrNull()?.locationID!!}"
                            }
                        }
                    }

                    if (MPLocationManager.locationID.isNotEmpty()) {
                        return "Location<<" + MPLocationManager.locationID
                    }
                    MPLocationManager.locationObject?.let { locObj ->
                        if (locObj.locationID?.isNotEmpty() == true) {
                            return "Location<<${MPLocationManager.locationObject?.locationID}"
                        }
                    }
                } else {
                    // An empty or missing SSO location list uses the same manager fallbacks as the
                    // multi-location case.
                    if (MPLocationManager.locationID.isNotEmpty()) {
                        return "Location<<" + MPLocationManager.locationID
                    }
                    MPLocationManager.locationObject?.let { locObj ->
                        if (locObj.locationID?.isNotEmpty() == true) {
                            return "Location<<${MPLocationManager.locationObject?.locationID}"
                        }
                    }
                }
            }
        }

        return null
    }


    /**
     * Strips the prefix from getCommonTopic, so "Location<<L3" becomes "L3". The result is null
     * when there is no topic or the ID part is empty.
     */
    private fun getLocationID(): String? {
        getCommonTopic()?.let { commonTopic ->
            val firstElem = commonTopic.substringAfter("Location<<")
            if (firstElem.isNotEmpty()) {
                return firstElem
            }
        }
        return null
    }

    fun refreshAllSubscription() {
        MPGlobalCache.globalContext.msgHandler?.refreshAllSubscription()
    }


    /**
     * The only default topic set up here is the location topic.
     */
    fun subscribeDefaultTopics() {
        refreshLocationTopicSubscription()
    }


    /**
     * Does nothing when no location ID can be derived, so an existing location subscription is
     * left in place in that case.
     */
    fun refreshLocationTopicSubscription() {
        getLocationID()?.let { locationID ->
            refreshLocationTopic(locationID)
        }
    }


    /**
     * Returns false when there is no message handler or when its isConnected value is null.
     */
    fun isConnected(): Boolean {
        return if (MPGlobalCache.globalContext.msgHandler != null) {
            MPGlobalCache.globalContext.msgHandler?.isConnected ?: false
        } else {
            false
        }
    }


    /**
     * Returns the first handler topic that, after toLower, contains "location<<". The match is
     * made on that converted text, while the returned topic keeps its own spelling.
     */
    fun getSubscribedCommonTopic(): String? {
        return MPGlobalCache.globalContext.msgHandler?.allTopics?.firstOrNull {
            it.toLower().contains("location<<")
        }
    }


    /**
     * Publishes one message per KDS ID in the order. Nothing is sent unless both an SSO object and
     * socketCred exist; socketCred acts only as that gate here.
     */
    fun updateKDSWithMqttIfValid(cbOrder: CBOrder) {
        MPSSOManager.ssoAuthObject?.let { ssoAuthObject ->
            socketCred?.let { socketCred ->
                cbOrder.kdsList?.let { kdsList ->
                    kdsList.forEach { kdsId ->
                        var topicPrefix = ""
                        // An empty or null commonAccount adds no prefix.
                        ssoAuthObject.commonAccount?.let { commAcc ->
                            if (commAcc.isNotEmpty()) {
                                topicPrefix = "$commAcc/"
                            }
                        }
                        // For example, commonAccount "acme", commChannel "ch1" and KDS ID "k7"
                        // give "acme/ch1/kds/k7". Without an account the topic is "ch1/kds/k7".
                        val finalTopic = "$topicPrefix${cbOrder.commChannel}/kds/$kdsId"

                        // The payload carries order-level fields, with null values sent as empty
                        // strings, plus an "order" list of checks. Each check holds its checkID
                        // and, when present, the IDs of its carts.
                        var kdsOrderData = hashMapOf<String, Any>()
                        kdsOrderData["orderID"] = cbOrder.orderID ?: ""
                        kdsOrderData["commChannel"] = cbOrder.commChannel ?: ""
                        kdsOrderData["locationID"] = cbOrder.locationID ?: ""
                        kdsOrderData["dateCreated"] = cbOrder.dateCreated ?: ""

                        var orderList = arrayListOf<HashMap<String, Any>>()
                        // A null checkList leaves "order" as an empty list. A check with a null
                        // cartList omits the "cartList" key rather than sending an empty list.
                        cbOrder.checkList?.let { cbChecklist ->
                            cbChecklist.forEach { cbCheck ->
                                var checkData = hashMapOf<String, Any>()
                                checkData["checkID"] = cbCheck.checkID ?: ""

                                cbCheck.cartList?.let { cartList ->
                                    var cartsList = arrayListOf<String>()
                                    cartList.forEach { cbCart ->
                                        cartsList.add(cbCart.cartID ?: "")
                                    }
                                    checkData["cartList"] = cartsList
                                }

                                orderList.add(checkData)
                            }
                        }

                        kdsOrderData["order"] = orderList


                        // If toJsonString returns null, an empty string is published to the topic.
                        publishString(finalTopic, toJsonString(kdsOrderData) ?: "")
                    }

                }
            }
        }
    }


    /**
     * Republishes queued KDS requests once more than 1000 ms have passed since their creation
     * time, and removes each one after it is sent. For example, an entry created at 5000 with the
     * clock at 6200 is sent; at 5900 it stays queued.
     */
    fun checkPendingKDSRequest() {
        kdsRequestQueue.forEach { (key, mData) ->
            fromAnyToLong(mData["requestDateCreated"])?.let { prevSec ->
                var nowSec = MPUtility.getCurrentMilliSecond()

                // Entries with no readable creation time, no payload map or an empty topic are
                // never sent and stay in the queue.
                if (nowSec - prevSec > 1000) {
                    (mData["requestObj"] as? HashMap<String, Any>)?.let { requestObj ->
                        (mData["topic"] as? String)?.let { topic ->
                            if (topic.isNotEmpty()) {
                                publishString(topic, toJsonString(requestObj) ?: "")
                                kdsRequestQueue.remove(key)
                            }
                        }
                    }
                }
            }
        }
    }


    fun handleMQTTResponse(topic: String, mData: String) {
        CoroutineScope(threadPoolPax).launch {
            // The top-level handler takes the payload first and the topic second, the reverse of
            // this method's parameters.
            com.torsabex.quanticpos.helpers.handleMQTTResponse(mData, topic)
        }
    }


    ////API WORK WITH MQTT (SOCKET )


    fun sendTipAdjustRequestOnApio(
        payReqObject: MPPaymentRequestObject,
        ctx: Context?,
        completion: ((Boolean, String, HashMap<String, Any>?) -> Unit)
    ) {
        // The request is built and sent from the IO dispatcher. Every outcome is delivered to
        // completion through a new Main-dispatcher coroutine, except the one handled at the
        // bottom.
        CoroutineScope(Dispatchers.IO).launch {
            //API-RETROFIT
            val requestParams = getTipAdjustRequestForMQTT(payReqObject)
            MPRetrofitManager.callForApi(requestParams) { statusCode, errorMessage, listResponse ->
                CoroutineScope(Dispatchers.Main).launch {
                    // A 200 status yields true with the first element of the response list. An
                    // empty list yields false with "general error", and any other status yields
                    // false with the returned error message.
                    if (statusCode == 200) {
                        listResponse?.firstOrNull()?.let { respObj ->
                            var requestRes = respObj as java.util.LinkedHashMap<String, Any?>
                            completion(true, "", requestRes as HashMap<String, Any>?)
                        } ?: run {
                            completion(false, "general error", null)
                        }
                    } else {
                        completion(false, errorMessage.toStringOrEmpty(), null)
                    }
                }
            } ?: run {
                // This runs when callForApi itself returns null, and it calls completion directly
                // on the IO coroutine instead of switching to Main.
                completion(false, "general error", null)
            }
        }
    }

    private fun getTipAdjustRequestForMQTT(payReqObject: MPPaymentRequestObject): MPServiceRequest {
        val gatewayObj = payReqObject.gateway

        var requestPara = hashMapOf<String, Any>()
        requestPara["mid"] = ""
        // Amounts are sent as whole minor units in a string, so 19.99 becomes "1999". Rounding
        // instead of truncating keeps a product like 1998.999… from losing a unit.
        requestPara["amount"] = (payReqObject.amount * 100).roundToInt().toString()
        requestPara["transType"] = "adjust"
        requestPara["invoiceNumber"] =  payReqObject.refNumber ?: ""
        requestPara["transactionRef"] = payReqObject.orgRefNum ?: ""
        requestPara["referenceNumber"] = payReqObject.ecrRefNo ?: ""
        // Each call generates a fresh unique ID, so two sends of the same adjustment carry
        // different transactionRequest values.
        requestPara["transactionRequest"] = MPUtility.getUniqueUuid()
        requestPara["commChannel"] = MPLocationManager.commChannel
        requestPara["locationID"] = MPLocationManager.locationID
        requestPara["terminalID"] = MPTerminalManager.terminalID
        requestPara["serialNumber"] = gatewayObj?.serialNumber ?: ""
        requestPara["partnerID"] = MPCommonFunctions.portalAPIParterID
        requestPara["connID"] = MPCommonFunctions.bucketNameForAPIConnection

        var serviceObject = MPServiceRequest()
        serviceObject.requestParams = requestPara
        // A null gateway URL leaves the path empty and passes an empty string here. A URL with no
        // "/" at all is used whole as both base and path, because substringBeforeLast and
        // substringAfterLast return the full string when the delimiter is missing.
        var mServiceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(
            gatewayObj?.gateWayURL?.substringBeforeLast("/") ?: ""
        )
        var pathUrl = ""
        gatewayObj?.gateWayURL?.let {gURL ->
            pathUrl = gURL.substringAfterLast("/")
        }

        serviceObject.serviceURl = mServiceURl
        serviceObject.requestHeaders = MPSSOManager.commonApiHeader
        serviceObject.pathUrl = pathUrl

        return serviceObject
    }

    /**
     * Follows the same flow as sendTipAdjustRequestOnApio, but with the refund request. Success,
     * empty results and errors are reported the same way.
     */
    fun sendRefundRequestOnApio(
        payReqObject: MPPaymentRequestObject,
        ctx: Context?,
        completion: ((Boolean, String, HashMap<String, Any>?) -> Unit)
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            //API-RETROFIT
            val requestParams = getRefundRequestForMQTT(payReqObject)
            MPRetrofitManager.callForApi(requestParams) { statusCode, errorMessage, listResponse ->
                CoroutineScope(Dispatchers.Main).launch {
                    if (statusCode == 200) {
                        listResponse?.firstOrNull()?.let { respObj ->
                            var requestRes = respObj as java.util.LinkedHashMap<String, Any?>
                            completion(true, "", requestRes as HashMap<String, Any>?)
                        } ?: run {
                            completion(false, "general error", null)
                        }
                    } else {
                        completion(false, errorMessage.toStringOrEmpty(), null)
                    }
                }
            } ?: run {
                completion(false, "general error", null)
            }
        }
    }

    /**
     * Builds a "refund" request with the same amount, URL and header rules as the adjust request.
     * It adds tenderType, the card token, the expiry date and an extParam block.
     */
    private fun getRefundRequestForMQTT(payReqObject: MPPaymentRequestObject): MPServiceRequest {
        val gatewayObj = payReqObject.gateway

        var requestPara = hashMapOf<String, Any>()
        requestPara["mid"] = ""
        requestPara["amount"] = (payReqObject.amount * 100).roundToInt().toString()
        requestPara["transType"] = "refund"
        requestPara["invoiceNumber"] = payReqObject.refNumber ?: ""
        requestPara["transactionRef"] = payReqObject.orgRefNum ?: ""
        requestPara["referenceNumber"] = payReqObject.ecrRefNo ?: ""
        requestPara["transactionRequest"] = MPUtility.getUniqueUuid()
        requestPara["commChannel"] = MPLocationManager.commChannel
        requestPara["locationID"] = MPLocationManager.locationID
        requestPara["terminalID"] = MPTerminalManager.terminalID
        requestPara["serialNumber"] = gatewayObj?.serialNumber ?: ""
        requestPara["tenderType"] = "credit"
        requestPara["token"] = payReqObject.token ?: ""
        requestPara["expDate"] = payReqObject.expDate ?: ""
        // extParam always holds a "transactionDetail" key. It holds the converted transaction
        // detail when present and an explicit null otherwise, so the key is sent either way.
        payReqObject.transDetail?.let { transDetailObj ->
            requestPara["extParam"] = hashMapOf(
                Pair(
                    "transactionDetail",
                    MPUtility.convertToHashMap(transDetailObj)
                )
            )
        } ?: run {
            requestPara["extParam"] = hashMapOf(Pair("transactionDetail", null))
        }

        var serviceObject = MPServiceRequest()
        serviceObject.requestParams = requestPara
        var mServiceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(
            gatewayObj?.gateWayURL?.substringBeforeLast("/") ?: ""
        )
        var pathUrl = ""
        gatewayObj?.gateWayURL?.let {gURL ->
            pathUrl = gURL.substringAfterLast("/")
        }
        serviceObject.serviceURl = mServiceURl
        serviceObject.requestHeaders = MPSSOManager.commonApiHeader
        serviceObject.pathUrl = pathUrl


        return serviceObject
    }

    /**
     * Follows the same flow as the other send methods, using the void request.
     */
    fun sendVoidRequestOnApio(
        payReqObject: MPPaymentRequestObject,
        ctx: Context?,
        completion: ((Boolean, String, HashMap<String, Any>?) -> Unit)
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            //API-RETROFIT
            val requestParams = getVoidRequestForMQTT(payReqObject)
            MPRetrofitManager.callForApi(requestParams) { statusCode, errorMessage, listResponse ->
                CoroutineScope(Dispatchers.Main).launch {
                    if (statusCode == 200) {
                        listResponse?.firstOrNull()?.let { respObj ->
                            var requestRes = respObj as java.util.LinkedHashMap<String, Any?>
                            completion(true, "", requestRes as HashMap<String, Any>?)
                        } ?: run {
                            completion(false, "general error", null)
                        }
                    } else {
                        completion(false, errorMessage.toStringOrEmpty(), null)
                    }
                }
            } ?: run {
                completion(false, "general error", null)
            }
        }
    }

    /**
     * Builds a "void" request that matches the refund request except that it has no token or
     * expDate fields.
     */
    fun getVoidRequestForMQTT(payReqObject: MPPaymentRequestObject): MPServiceRequest {
        val gatewayObj = payReqObject.gateway

        var requestPara = hashMapOf<String, Any>()
        requestPara["mid"] = ""
        requestPara["amount"] = (payReqObject.amount * 100).roundToInt().toString()
        requestPara["transType"] = "void"
        requestPara["invoiceNumber"] = payReqObject.refNumber ?: ""
        requestPara["transactionRef"] = payReqObject.orgRefNum ?: ""
        requestPara["referenceNumber"] = payReqObject.ecrRefNo ?: ""
        requestPara["transactionRequest"] = MPUtility.getUniqueUuid()
        requestPara["commChannel"] = MPLocationManager.commChannel
        requestPara["locationID"] = MPLocationManager.locationID
        requestPara["terminalID"] = MPTerminalManager.terminalID
        requestPara["serialNumber"] = gatewayObj?.serialNumber ?: ""
        requestPara["tenderType"] = "credit"
        payReqObject.transDetail?.let { transDetailObj ->
            requestPara["extParam"] = hashMapOf(
                Pair(
                    "transactionDetail",
                    MPUtility.convertToHashMap(transDetailObj)
                )
            )
        } ?: run {
            requestPara["extParam"] = hashMapOf(Pair("transactionDetail", null))
        }


        var serviceObject = MPServiceRequest()
        serviceObject.requestParams = requestPara
        var mServiceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(
            gatewayObj?.gateWayURL?.substringBeforeLast("/") ?: ""
        )
        var pathUrl = ""
        gatewayObj?.gateWayURL?.let {gURL ->
            pathUrl = gURL.substringAfterLast("/")
        }

        serviceObject.serviceURl = mServiceURl
        serviceObject.requestHeaders = MPSSOManager.commonApiHeader
        serviceObject.pathUrl = pathUrl

        return serviceObject
    }

    /**
     * Follows the same flow as the other send methods, using the void-auth request.
     */
    fun sendVoidAuthRequestOnApio(
        payReqObject: MPPaymentRequestObject,
        ctx: Context?,
        completion: ((Boolean, String, HashMap<String, Any>?) -> Unit)
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            //API-RETROFIT
            val requestParams = getVoidAuthRequestForMQTT(payReqObject)
            MPRetrofitManager.callForApi(requestParams) { statusCode, errorMessage, listResponse ->
                CoroutineScope(Dispatchers.Main).launch {
                    if (statusCode == 200) {
                        listResponse?.firstOrNull()?.let { respObj ->
                            var requestRes = respObj as java.util.LinkedHashMap<String, Any?>
                            completion(true, "", requestRes as HashMap<String, Any>?)
                        } ?: run {
                            completion(false, "general error", null)
                        }
                    } else {
                        completion(false, errorMessage.toStringOrEmpty(), null)
                    }
                }
            } ?: run {
                completion(false, "general error", null)
            }
        }
    }

    /**
     * Builds a "voidAuth" request with the same fields and URL split as the void request.
     */
    fun getVoidAuthRequestForMQTT(payReqObject: MPPaymentRequestObject): MPServiceRequest {
        val gatewayObj = payReqObject.gateway

        var requestPara = hashMapOf<String, Any>()
        requestPara["mid"] = ""
        requestPara["amount"] = (payReqObject.amount * 100).roundToInt().toString()
        requestPara["transType"] = "voidAuth"
        requestPara["invoiceNumber"] = payReqObject.refNumber ?: ""
        requestPara["transactionRef"] = payReqObject.orgRefNum ?: ""
        requestPara["referenceNumber"] = payReqObject.ecrRefNo ?: ""
        requestPara["transactionRequest"] = MPUtility.getUniqueUuid()
        requestPara["commChannel"] = MPLocationManager.commChannel
        requestPara["locationID"] = MPLocationManager.locationID
        requestPara["terminalID"] = MPTerminalManager.terminalID
        requestPara["serialNumber"] = gatewayObj?.serialNumber ?: ""
        requestPara["tenderType"] = "credit"
        payReqObject.transDetail?.let { transDetailObj ->
            requestPara["extParam"] = hashMapOf(Pair("transactionDetail", MPUtility.convertToHashMap(transDetailObj)))
        } ?: run {
            requestPara["extParam"] = hashMapOf(Pair("transactionDetail", null))
        }


        var serviceObject = MPServiceRequest()
        serviceObject.requestParams = requestPara
        var mServiceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gatewayObj?.gateWayURL?.substringBeforeLast("/") ?: "")
        var pathUrl = ""
        gatewayObj?.gateWayURL?.let {gURL ->
            pathUrl = gURL.substringAfterLast("/")
        }
        serviceObject.serviceURl = mServiceURl
        serviceObject.requestHeaders = MPSSOManager.commonApiHeader
        serviceObject.pathUrl = pathUrl
        return serviceObject

    }


    /**
     * Requires the location detail to carry credentials. It then stores them, persists them and
     * refreshes the location subscription, which only acts while connected.
     */
    fun setMqttFromLocationDetail() {
        MPLocationManager.locationDetail?.let { locationdetail ->
            locationdetail.socketCred?.let { socketCred ->
                this@MPMqttHelper.socketCred = MPLocationManager.locationDetail?.socketCred
                Prefs.getInstance(MPGlobalCache.globalContext).storeMQTTObjectInfo(this@MPMqttHelper.socketCred)
                refreshLocationTopicSubscription()
            }
        }
    }

    /**
     * Like setMqttFromLocationDetail, but it takes the credentials from the SSO object and does
     * not refresh any subscription.
     */
    fun setMqttFromSSO() {
        MPSSOManager.ssoAuthObject?.let { ssoAuthObject ->
            ssoAuthObject.socketCred?.let { socketCred ->
                this@MPMqttHelper.socketCred = MPSSOManager.ssoAuthObject?.socketCred
                Prefs.getInstance(MPGlobalCache.globalContext).storeMQTTObjectInfo(this@MPMqttHelper.socketCred)
            }
        }
    }


    /**
     * Each call checks several preconditions in order before starting MQTT.
     */
    fun startMqttIfEnabled() {
        // Nothing happens, not even credential loading, until the Couchbase database exists.
        if (CouchbaseHelper.couchbaseDatabase == null) {
            return
        }

        // The SSO credentials take priority over stored preferences; the preferences are read only
        // when SSO supplies nothing.
        if (socketCred == null && MPSSOManager.ssoAuthObject != null) {
            setMqttFromSSO()
        }

        if (socketCred == null) {
            socketCred = Prefs.getInstance(MPGlobalCache.globalContext).mQTTObjectInfo
        }

        // The credentials are loaded in any case, but the top-level starter is launched on Main
        // only while the app is in the foreground. The full package path selects that top-level
        // function rather than this member.
        if (MPGlobalCache.isAppInForeground) {
            CoroutineScope(Dispatchers.Main).launch {
                com.torsabex.quanticpos.helpers.startMqttIfEnabled()
            }
        }
    }


    /** Asks the portal for this device's MQTT credentials; an answer replaces socketCred and starts MQTT with it. */
    fun requestToMqttCredntialsApiInBackground() {
        MPRetrofitManager.callForApi(MPApiHelper.requestToGetMqttCredentials(MPUtility.getSerialNoFromDevice())) { statusCode, _, listResponse ->
            val data = (listResponse?.firstOrNull() as? Map<*, *>)?.get("data") as? Map<String, Any>
            if (statusCode == 200 && data != null) {
                socketCred = CBSocketCred().getObjectFromDictionary(data)
                Prefs.getInstance(MPGlobalCache.globalContext).storeMQTTObjectInfo(socketCred)
                // This goes through the same Couchbase and foreground checks, so a background
                // reply stores the credentials without starting MQTT.
                startMqttIfEnabled()
            }
        }
    }


    fun reconnectIfNotConnected() {
    }

    /**
     * A fixed topic name.
     */
    fun getDeviceLogTopic(): String {
        return "mpdevicelog"
    }


}
