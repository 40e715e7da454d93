/*
 * Keeps a local Couchbase Lite queue of integration requests, which are order summaries and
 * invoice orders, and pushes them one at a time to a remote push endpoint, getting or refreshing a
 * connect token as needed. refreshIntegrationSupport has to run first: it caches the third-party
 * configurations and sets the flag that saveOSForIntegration and saveOrderForInvoice check before
 * they queue anything. Each save writes a document and starts uploadOSForIntegration. That method
 * takes the oldest request that is not waiting out a retry delay, works out which connector
 * integrations handle its action, and hands it to startUploadingOSIntegration. That method chooses
 * between the stored access token, a refresh and a new login, then posts the request. Success
 * deletes the document and starts the next pass, while failure records a later retry time in
 * failedPayload, and the isIntegrationUploading flag keeps one upload in flight at a time.
 */
package com.torsabex.quanticpos.managers

import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.Expression
import com.couchbase.lite.IndexBuilder
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.Ordering
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.couchbase.lite.ValueIndexItem
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPIntegrationAction
import com.torsabex.quanticpos.helpers.MPThirdPartyConfigurationType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.cbmodels.CBCreditSurcharge
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

object MPQueueDBManager {
    /**
     * Opened lazily by getLocalDatabase and kept for the life of the process; once set, it is
     * reused even if the signed-in username later changes.
     */
    private var localDataBase: Database? = null
    /**
     * Recomputed from the SSO username on each getLocalDatabase call, but only used to open a
     * database while localDataBase is null.
     */
    private var databaseName: String = ""
    /**
     * Set only by refreshIntegrationSupport and false until that runs, so neither save method
     * queues anything before the first refresh.
     */
    private var isIntegrationEnabled = false
    private var isUploading = false
    /**
     * Read-only view of isIntegrationEnabled for callers outside the object.
     */
    val integrationEnabled get() = isIntegrationEnabled
    // While an integration alert is up, the PIN screen refresh leaves the integration menu alone.
    var showIntegrationAlert = false

    /**
     * Opens or creates the queue database named from MPCommonFunctions.md5 of the username plus
     * "_QueueDatabase", where an empty username gives the suffix alone. It then adds value indexes
     * on docType, the property the queue query filters on. Both indexes cover the same property,
     * and any index error is swallowed, so opening still succeeds.
     */
    private fun createDatabaseIfNotExist() {
        databaseName = MPCommonFunctions.md5(
            (if (MPSSOManager.ssoAuthObject?.username.isNullOrEmpty()) "" else MPSSOManager.ssoAuthObject?.username ?: "") + "_QueueDatabase")
        localDataBase = Database(databaseName)
        try {
            localDataBase?.defaultCollection?.createIndex(
                "CBIndexes",
                IndexBuilder.valueIndex(ValueIndexItem.expression(Expression.property("docType")))
            )
            localDataBase?.defaultCollection?.createIndex(
                "CBMetaTypeIndex",
                IndexBuilder.valueIndex(ValueIndexItem.expression(Expression.property("docType")))
            )
        } catch (ex: Exception) {
        }
    }

    /**
     * Returns the one shared database and opens it on first use; a failure to open it is not
     * caught here and reaches the caller. The name computed here is derived again by
     * createDatabaseIfNotExist, which arrives at the same value for both the empty and the
     * non-empty username.
     */
    private fun getLocalDatabase(): Database? {
        if (!MPSSOManager.ssoAuthObject?.username.isNullOrEmpty()) {
            databaseName = MPCommonFunctions.md5(MPSSOManager.ssoAuthObject?.username!! + "_QueueDatabase")
        } else {
            databaseName = MPCommonFunctions.md5("_QueueDatabase")
        }
        if (localDataBase == null) {
            createDatabaseIfNotExist()
        }
        val localDB = localDataBase
        if (localDB != null) {
            return localDataBase
        }
        return null
    }

    /**
     * Acts only when no database is open yet: it opens the user's queue database, deletes it
     * together with every queued request, and creates a fresh one. When localDataBase is already
     * set, nothing is deleted.
     */
    @Throws(CouchbaseLiteException::class)
    fun deleteDatabase() {
        if (localDataBase == null) {
            databaseName = MPCommonFunctions.md5(
                (if (MPSSOManager.ssoAuthObject?.username.isNullOrEmpty()) "" else MPSSOManager.ssoAuthObject?.username!!) + "_QueueDatabase")
            localDataBase = Database(databaseName)
            localDataBase?.delete()
            createDatabaseIfNotExist()
        }
    }

    /**
     * Queues one request as a document whose ID and metaID are both "integration:" plus a new
     * UUID. docType marks it for the queue query, and queueTime, in current milliseconds, sets its
     * upload order. A failed save is swallowed, so the request is simply not queued.
     */
    fun saveDataInQueue(requestParam: HashMap<String, Any?>) {
        val queueDatabase = getLocalDatabase() ?: return
        val metaID = "integration:" + MPUtility.uniqueUuid
        val doc = MutableDocument(metaID)
        doc.setValue("data", requestParam)
        doc.setString("docType", "integration")
        doc.setString("metaID", metaID)
        doc.setDouble("queueTime", MPUtility.currentMilliSecond)
        try {
            queueDatabase.save(doc)
        } catch (ex: Exception) {
        }
    }

    /**
     * Removes a queued request by its document ID; an unknown ID or a delete error leaves the
     * queue unchanged.
     */
    private fun deleteIntegrationRequestFromDatabase(metaID: String) {
        val queueDatabase = getLocalDatabase() ?: return
        try {
            val existingDocument = queueDatabase.getDocument(metaID)
            existingDocument?.let {
                queueDatabase.delete(it)
            }
        } catch (ex: Exception) {
        }
    }


    /**
     * Returns the stored dictionary of the oldest queued integration document whose metaID is not
     * in aryExcludeMetaID, or null when none is eligible or the query fails. For example, with A
     * queued at 1000 and B at 2000, excluding A returns B.
     */
    private fun getFirstIntegrationRequest(aryExcludeMetaID: ArrayList<String>): HashMap<String, Any?>? {
        val queueDatabase = getLocalDatabase() ?: return null
        try {
            val inClause = aryExcludeMetaID.map { Expression.string(it) }.toTypedArray()

            var condition =
                Expression.property("docType").equalTo(Expression.string("integration"))
            // The NOT IN clause is added only when there is something to exclude.
            if (inClause.isNotEmpty()) {
                condition = condition.and(Expression.not(Expression.property("metaID").`in`(*inClause)))
            }
            val query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(queueDatabase))
                .where(condition)
                .orderBy(Ordering.property("queueTime").ascending())
                .limit(Expression.intValue(1), Expression.intValue(0))
            for (result in query.execute()) {
                // SelectResult.all() nests the document's properties under the data source name,
                // which for a database source is the database name, so the row is unwrapped by
                // that key.
                val resultDic = result.toMap() as HashMap<String, Any?>
                val firObj =
                    resultDic[queueDatabase.name] as HashMap<String, Any?>
                return firObj
            }
        } catch (ex: Exception) {
        }
        return null
    }

    /**
     * True while one request is between selection and its final callback; uploadOSForIntegration
     * starts no new upload while it is set.
     */
    private var isIntegrationUploading = false
    /**
     * Third-party configurations for the current location, cached by refreshIntegrationSupport and
     * read by uploadOSForIntegration. While it is null, no module matches a configuration, so
     * every request a pass picks has no active integration and is deleted.
     */
    private var aryThirdParty: ArrayList<HashMap<String, Any?>>? = null
    private fun getThirdPartyDoc(): ArrayList<HashMap<String, Any?>>? {
        return aryThirdParty
    }

    /**
     * Reloads the cache and recomputes isIntegrationEnabled from scratch. The flag turns true if
     * any QUICKBOOK configuration has isLive equal to 1, or if any SEVEN_SHIFT configuration
     * exists, whatever its isLive; other keys never enable it.
     */
    fun refreshIntegrationSupport() {
        aryThirdParty = CouchbaseDBHelper9.getAllThirdPartyConfiguration(MPLocationManager.locationID)
        isIntegrationEnabled = false
        aryThirdParty?.forEach {
            val key = it["key"] as? String
            if (key == MPThirdPartyConfigurationType.QUICKBOOK.rawValue) {
                val isLive = it["isLive"].fromAnyToInt()
                if (isLive != null && isLive == 1) {
                    isIntegrationEnabled = true
                }
            } else if (key == MPThirdPartyConfigurationType.SEVEN_SHIFT.rawValue) {
                isIntegrationEnabled = true
            }
        }
    }

    /**
     * Queues an order summary together with its gateway settings and an action chosen from its
     * transactionType, then starts an upload pass. Nothing happens while integration is disabled.
     */
    fun saveOSForIntegration(orderSummary: HashMap<String, Any?>, overrideAction: MPIntegrationAction) {
        if (isIntegrationEnabled) {
            var data = HashMap<String, Any?>()
            data["payload"] = orderSummary
            data["typ"] = "orderSummary"
            data["settings"] = getSettingsMap(orderSummary["gatewayID"] as? String)
            val tranTyp = orderSummary["transactionType"] as? String
            // A missing, empty or unlisted transactionType leaves the action key unset.
            if (!tranTyp.isNullOrEmpty()) {
                when (tranTyp) {
                    MPTransactionType.PAY.rawValue,
                    MPTransactionType.COMP.rawValue,
                    MPTransactionType.DISCOUNT.rawValue -> {
                        // overrideAction replaces the default PAY_TRANSACTION only for pay, comp
                        // and discount. For example, a PAY summary with NONE gets PAY_TRANSACTION,
                        // while a REFUND summary ignores any override.
                        if (overrideAction != MPIntegrationAction.NONE) {
                            data["action"] = overrideAction.rawValue
                        } else {
                            data["action"] = MPIntegrationAction.PAY_TRANSACTION.rawValue
                        }
                    }

                    MPTransactionType.REFUND.rawValue,
                    MPTransactionType.RETURN.rawValue -> {
                        data["action"] = MPIntegrationAction.REFUND_TRANSACTION.rawValue
                    }

                    MPTransactionType.VOID_BALANCE.rawValue -> {
                        data["action"] = MPIntegrationAction.VOID_TRANSACTION.rawValue
                    }

                    MPTransactionType.TIPADD.rawValue,
                    MPTransactionType.TIPREFUND.rawValue,
                    MPTransactionType.TIPRETURN.rawValue,
                    MPTransactionType.TIPADJUST.rawValue -> {
                        data["action"] = MPIntegrationAction.TIP_TRANSACTION.rawValue
                    }
                }
            }
            saveDataInQueue(data)
            uploadOSForIntegration()
        }
    }

    /**
     * Queues an order for invoicing. The payload is the order as reloaded from the local database
     * by orderID and locationID, not the passed map, and an empty orderID or a missing locationID
     * queues nothing.
     */
    fun saveOrderForInvoice(order: HashMap<String, Any?>) {
        if (isIntegrationEnabled) {
            val orderID = order["orderID"] as? String
            if (!orderID.isNullOrEmpty()) {
                val locationID = order["locationID"] as? String
                if (locationID != null) {
                    val orderObjFromCB =
                        CouchbaseDBHelper5.getOrderDictonaryByOrderID(orderID, locationID)
                    val data = HashMap<String, Any?>()
                    data["payload"] = orderObjFromCB
                    data["typ"] = "order"
                    data["action"] = MPIntegrationAction.INVOICE_ORDER.rawValue
                    saveDataInQueue(data)
                    uploadOSForIntegration()
                }
            }
        }
    }

    /**
     * Builds the settings stored with an order summary: the three surcharge flags go under
     * configuration, and when gatewayID is non-null, a gateway map holds that gateway's
     * rewardObject and surCharge as converted maps.
     */
    fun getSettingsMap(gatewayID: String?): HashMap<String, Any?> {
        val settingMap = HashMap<String, Any?>()
        settingMap["configuration"] = hashMapOf(
            "enableConsumerChoice" to if (MPCommonFunctions.enableConsumerChoice) {
                1
            } else {
                0
            },
            "enableSurchargeOnProcessor" to MPCommonFunctions.enableSurchargeOnProcessor,
            "enableCreditSurcharge" to MPCommonFunctions.enableCreditSurcharge
        )
        // Stays empty when the gateway is not found or has neither object, yet is still stored
        // under gateway.
        var dicGateway = HashMap<String, Any?>()
        if (gatewayID != null) {
            MPPaymentGatewayManager.getCurrentGatewayByID(gatewayID)?.let { gateway ->
                gateway.rewardObject?.let {
                    val dic = CBCreditSurcharge().getHashMapFromObject(it)
                    dicGateway["rewardObject"] = dic
                }
                gateway.surCharge?.let {
                    val dic = CBCreditSurcharge().getHashMapFromObject(it)
                    dicGateway["surCharge"] = dic
                }
            }
            settingMap["gateway"] = dicGateway
        }
        return settingMap
    }

    /**
     * Runs one upload pass: it picks the oldest eligible queued request and finds the connector
     * integrations that handle its action. It then either starts the upload or deletes the request
     * when none does. A successful upload calls back into this method, so the queue drains one
     * request per pass.
     */
    fun uploadOSForIntegration() {
        // Requests whose retry time is still in the future are skipped
        val aryExclude = ArrayList<String>()
        // For example, a request that failed at 100000 ms has a retry time of 160000, so a pass at
        // 130000 skips it and one at 170000 may pick it again.
        val current = MPUtility.currentMilliSecond
        failedPayload.forEach {
            val key = it.key
            val value = it.value
            if (value > current) {
                aryExclude.add(key)
            }
        }
        // The queue is read before the in-flight check, so a pass made while an upload is running
        // does the lookup and then does nothing.
        val firstDoc = getFirstIntegrationRequest(aryExclude)
        if (firstDoc == null)
            return
        // A request without data, payload or a non-empty action makes the pass return without
        // touching the queue.
        val firstObj = firstDoc["data"] as? Map<String, Any?> ?: return
        val payloadDict = firstObj["payload"] as? Map<String, Any?> ?: return
        val currentAction = firstObj["action"] as? String ?: return
        if (currentAction.isEmpty())
            return
        if (!isIntegrationUploading) {
            isIntegrationUploading = true
            val objToUpload = HashMap<String, Any?>()
            val aryActiveIds = ArrayList<String>()
            var aryTPCID = HashMap<String, Any?>()
            val thirdPartyDoc = getThirdPartyDoc()
            // A module counts only if it is subscribed, has a key, has a connector integration
            // with that moduleKey and has a third-party configuration with that key. The first
            // match of each is used.
            MPConfigurationManager.getModuleAssociation()?.setupModule?.forEach {
                if (it.isSubscribed != null && it.isSubscribed == 1) {
                    if (!it.key.isNullOrEmpty()) {
                        val isActiveIntegration =
                            MPCacheManager.allConnectorIntegration?.firstOrNull { cI ->
                                val moduleKey = cI["moduleKey"] as? String ?: ""
                                moduleKey == it.key
                            }

                        if (isActiveIntegration != null && thirdPartyDoc?.firstOrNull { tpC ->
                                val moduleKey = tpC["key"] as? String ?: ""
                                moduleKey == it.key
                            } != null) {
                            val currentThirdPartyObj = thirdPartyDoc.first { tpC ->
                                val moduleKey = tpC["key"] as? String ?: ""
                                moduleKey == it.key
                            }
                            // The configuration ID is recorded in tpData under the module key, as
                            // a map holding tpcID, even when that integration does not handle the
                            // current action.
                            val tpcId = currentThirdPartyObj["thirdPartyConfigurationID"] as? String
                            if (!tpcId.isNullOrEmpty()) {
                                aryTPCID[it.key!!] = hashMapOf<String, String>("tpcID" to tpcId)
                            }
                            MPCacheManager.allConnectorIntegration!!.first { cI ->
                                val moduleKey = cI["moduleKey"] as? String ?: ""
                                moduleKey == it.key
                            }.let { curConnIntg ->
                                val connID = curConnIntg["connectorIntegrationID"] as? String
                                // A connector integration ID is added once, and only if its
                                // actions list contains the current action.
                                if (!connID.isNullOrEmpty() && !aryActiveIds.contains(connID)) {
                                    val actions = curConnIntg["actions"] as? ArrayList<String>
                                    if (actions != null && actions.contains(currentAction)) {
                                        aryActiveIds.add(connID)
                                    }
                                }
                            }

                        }
                    }
                }
            }
            // The final shape puts integrations and connection_id at the top, and the request's
            // data, settings, action, tpData and connID under payload;
            // requestToUploadIntegrationObject later adds deviceID at the top.
            objToUpload["integrations"] = aryActiveIds
            objToUpload["connection_id"] = MPSSOManager.ssoAuthObject?.bucketName ?: ""
            val payloadObj = HashMap<String, Any?>()
            payloadObj["data"] = payloadDict
            // settings is null for invoice orders, since saveOrderForInvoice stores none.
            payloadObj["settings"] = firstObj["settings"] as? Map<*, *>
            payloadObj["currentAction"] = currentAction
            payloadObj["tpData"] = aryTPCID
            payloadObj["connID"] = MPSSOManager.ssoAuthObject?.bucketName ?: ""
            objToUpload["payload"] = payloadObj
            val metaID = firstDoc["metaID"] as? String
            if (aryActiveIds.isNotEmpty()) {
                startUploadingOSIntegration(objToUpload, metaID ?: "sdfs")
            } else {
                // No active integration handles this action, so the request is dropped
                deleteIntegrationRequestFromDatabase(metaID ?: "sdfs")
                isIntegrationUploading = false
            }
        }
    }

    /**
     * Retry times keyed by metaID, as millisecond timestamps before which the request is skipped.
     * An entry is removed on a successful upload, and the map is held in memory only, so it is
     * lost when the process restarts.
     */
    private var failedPayload = HashMap<String, Double>()
    private fun startUploadingOSIntegration(obj: HashMap<String, Any?>, metaID: String) {
        // Current time in whole seconds, since the stored expiries are compared in seconds; for
        // example, 12345678 ms gives 12345.0.
        val currentTS = (MPUtility.currentMilliSecond.toLong() / 1000).toDouble()
        val tokenObj = Prefs.getInstance(MPGlobalCache.globalContext).getSomeHashMapValue("DEFAULT_AUTH_TOKEN_RESP")
        val tokenExpiry = tokenObj?.let { it["connectRefreshExpiry"].fromAnyToDouble() }
        val accessExpiry = tokenObj?.let { it["connectTokenExpiry"].fromAnyToDouble() }
        // An access token that has not yet expired is used directly. Otherwise the stored refresh
        // expiry chooses the path: if it lies after now, the refresh call is made; in every other
        // case, including a missing value, a new login token is requested.
        if (accessExpiry != null && accessExpiry > currentTS) {
            // On success the document and its retry record are removed and the next pass starts at
            // once. On failure the retry time is pushed back, and the queue waits for the next
            // call to uploadOSForIntegration.
            requestToUploadIntegration(obj) { success, msg ->
                if (success) {
                    deleteIntegrationRequestFromDatabase(metaID)
                    failedPayload.remove(metaID)
                    isIntegrationUploading = false
                    uploadOSForIntegration()
                } else {
                    setupFailedPayloadForMetaID(metaID)
                    isIntegrationUploading = false
                }
            }
        } else {
            if (tokenExpiry != null && tokenExpiry > currentTS) {
                // The refresh and login paths repeat the same upload handling. If getting a token
                // fails, only the in-flight flag is cleared, so the request gets no retry delay
                // and is picked again on the next pass.
                callToRefreshToken { success, msg ->
                    if (success) {
                        requestToUploadIntegration(obj) { success, msg ->
                            if (success) {
                                deleteIntegrationRequestFromDatabase(metaID)
                                failedPayload.remove(metaID)
                                isIntegrationUploading = false
                                uploadOSForIntegration()
                            } else {
                                setupFailedPayloadForMetaID(metaID)
                                isIntegrationUploading = false
                            }
                        }
                    } else {
                        isIntegrationUploading = false
                    }
                }
            } else {
                callToGetAccessToken { success, msg ->
                    if (success) {
                        requestToUploadIntegration(obj) { success, msg ->
                            if (success) {
                                deleteIntegrationRequestFromDatabase(metaID)
                                failedPayload.remove(metaID)
                                isIntegrationUploading = false
                                uploadOSForIntegration()
                            } else {
                                setupFailedPayloadForMetaID(metaID)
                                isIntegrationUploading = false
                            }
                        }
                    } else {
                        isIntegrationUploading = false
                    }
                }
            }
        }
    }

    // Each failure pushes the next retry of the request back by one minute
    private fun setupFailedPayloadForMetaID(metaID: String) {
        // For example, a first failure at 500000 ms stores 560000. A second failure adds 60000 to
        // that stored value, giving 620000 however much time has passed, because the value is a
        // millisecond timestamp and not a count of seconds.
        if (failedPayload[metaID] != null) {
            val failedInSeconds = failedPayload[metaID]!!.plus(60000)
            failedPayload[metaID] = failedInSeconds
        } else {
            failedPayload[metaID] = MPUtility.currentMilliSecond.plus(60000)
        }
    }

    /**
     * Builds the pos-login request under the auth base URL. It writes the device, app, connection,
     * location and channel fields into the caller's params map, next to the username and password.
     */
    private fun requestToGetMirefenIntegrationToken(params: HashMap<String, Any>): MPServiceRequest {
        val objRequest = MPServiceRequest()
        val authURL = MPSSOManager.newNodeAuthURL
        objRequest.serviceURl =
            MPCommonFunctions.appendBaseURLSlashIfNotExist(authURL) + "api/auth/"
        objRequest.pathUrl = "pos-login"
        params["deviceID"] = MPDeviceSettingManager.installtionID
        params["appType"] = MPDocumentAppType.ANDROID_POS.rawValue
        params["connID"] = MPCommonFunctions.getBucketNameForAPIConnection()
        params["locationID"] = MPLocationManager.locationID
        params["commChannel"] = MPLocationManager.commChannel
        params["deviceType"] = "Android"
        objRequest.requestParams = params
        return objRequest
    }

    /**
     * Builds the pos-refresh request. The body holds only deviceID and the refresh token goes in a
     * Bearer header, which is "Bearer " with nothing after it when no token is stored.
     */
    private fun requestToGetRefreshIntegrationToken(params: HashMap<String, Any?>): MPServiceRequest {
        val tokenObj = Prefs.getInstance(MPGlobalCache.globalContext).getSomeHashMapValue("DEFAULT_AUTH_TOKEN_RESP")
        val strToken = if (tokenObj != null) tokenObj["connectRefresh"] as? String ?: "" else ""
        val objRequest = MPServiceRequest()
        val authURL = MPSSOManager.newNodeAuthURL
        objRequest.serviceURl =
            MPCommonFunctions.appendBaseURLSlashIfNotExist(authURL) + "api/auth/"
        objRequest.pathUrl = "pos-refresh"
        params["deviceID"] = MPDeviceSettingManager.installtionID
        // The cast is unchecked, so a null value in params is not caught here.
        objRequest.requestParams = params as HashMap<String, Any>
        objRequest.requestHeaders = hashMapOf<String, Any>("Authorization" to "Bearer $strToken")
        return objRequest
    }

    /**
     * Builds the push request to the AWS base URL with the stored connectToken as the Bearer
     * token. deviceID is written into the caller's map, which becomes the request body.
     */
    private fun requestToUploadIntegrationObject(params: HashMap<String, Any?>): MPServiceRequest {
        val tokenObj = Prefs.getInstance(MPGlobalCache.globalContext).getSomeHashMapValue("DEFAULT_AUTH_TOKEN_RESP")
        val strToken = if (tokenObj != null) tokenObj["connectToken"] as? String ?: "" else ""
        val objRequest = MPServiceRequest()
        val authURL = MPSSOManager.newNodeAWSURL
        objRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(authURL)
        objRequest.pathUrl = "push"
        params["deviceID"] = MPDeviceSettingManager.installtionID
        objRequest.requestParams = params as HashMap<String, Any>
        objRequest.requestHeaders = hashMapOf<String, Any>("Authorization" to "Bearer $strToken")
        return objRequest
    }

    /**
     * Millisecond time of the last failed login, read by the 30-second guard in
     * callToGetAccessToken.
     */
    private var lastFailedTry: Long? = null
    private fun callToGetAccessToken(callBack: (Boolean, String) -> Unit) {
        // A failed token request blocks new attempts for 30 seconds
        lastFailedTry?.let {
            // For example, a failure at 100000 blocks a call at 120000, because 100000 is above
            // 90000, and allows one at 131000, because 100000 is not above 101000.
            if (it > MPUtility.currentMilliSecond - 30000) {
                callBack(false, "frequent call")
                return
            }
        }
        var newUserName = ""
        var newPassword = ""
        // Login uses the locally stored credentials and needs both of them; without them the
        // caller gets "SSO Not Found".
        val resultPair = MPLoginManager.getLocalUsernamePassword()
        // The call fails when there is no auth URL.
        if (MPSSOManager.newNodeAuthURL.isEmpty()) {
            callBack(false, "")
            return
        }
        newUserName = resultPair.first ?: ""
        newPassword = resultPair.second ?: ""
        if (newUserName.isNotEmpty() && newPassword.isNotEmpty()) {
            val params = hashMapOf<String, Any>()
            params["username"] = newUserName
            params["password"] = newPassword
            val objRequest = requestToGetMirefenIntegrationToken(params)
            // The request runs on the IO dispatcher and first replaces the shared API service with
            // one for this base URL. The result is handled on the main dispatcher, so the callback
            // and the Prefs write happen there.
            CoroutineScope(Dispatchers.IO).launch {
                MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(objRequest.serviceURl))
                val resp = MPApiHelper.requestToGetMirefenIntegrationToken(objRequest)
                when (resp) {
                    is UseCaseResult.Success -> {
                        withContext(Dispatchers.Main) {
                            var dicContainer = resp.data
                            val typedObj = dicContainer["data"]
                            var settings = typedObj as? LinkedTreeMap<String, Any?>
                            val status = dicContainer["status"].fromAnyToInt()
                            // Login succeeds only when the body's status is 1 and data is a map.
                            // That whole map is stored as DEFAULT_AUTH_TOKEN_RESP and later
                            // supplies connectToken, connectRefresh and both expiries.
                            if (status != null && status == 1 && settings != null) {
                                Prefs.getInstance(MPGlobalCache.globalContext).setSomeHashMapValue("DEFAULT_AUTH_TOKEN_RESP",settings)
                                callBack(true, "")
                            } else {
                                lastFailedTry = MPUtility.currentMilliSecond.toLong()
                                callBack(false, "")
                            }
                        }
                    }

                    is UseCaseResult.Empty -> {
                    }

                    is UseCaseResult.Error -> {
                        withContext(Dispatchers.Main) {
                            lastFailedTry = MPUtility.currentMilliSecond.toLong()
                            callBack(false, "")
                        }
                    }
                }
            }
        } else {
            callBack(false, "SSO Not Found")
        }
    }

    /**
     * Renews the stored tokens using the refresh token. The local credentials are only checked for
     * presence here and are not sent. A 401 or 403 falls back to a full login that reports to the
     * same callback, so the caller sees the login's outcome.
     */
    private fun callToRefreshToken(callBack: (Boolean, String) -> Unit) {
        var newUserName = ""
        var newPassword = ""
        val resultPair = MPLoginManager.getLocalUsernamePassword()
        newUserName = resultPair.first ?: ""
        newPassword = resultPair.second ?: ""
        if (newUserName.isNotEmpty() && newPassword.isNotEmpty()) {
            val objRequest = requestToGetRefreshIntegrationToken(hashMapOf<String, Any?>())

            CoroutineScope(Dispatchers.IO).launch {
                MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(objRequest.serviceURl))
                val resp = MPApiHelper.requestToGetRefreshIntegrationToken(objRequest)
                when (resp) {
                    is UseCaseResult.Success -> {
                        withContext(Dispatchers.Main) {
                            var dicContainer = resp.data
                            val typedObj = dicContainer["data"]
                            var settings = typedObj as? LinkedTreeMap<String, Any?>
                            val status = dicContainer["status"].fromAnyToInt()
                            // As with login, success needs status 1 and a data map, and that map
                            // replaces the stored token response.
                            if (status != null && status == 1 && settings != null) {
                                Prefs.getInstance(MPGlobalCache.globalContext).setSomeHashMapValue("DEFAULT_AUTH_TOKEN_RESP",settings)
                                callBack(true, "")
                            } else {
                                if (status != null && status == 401) {
                                    callToGetAccessToken(callBack)
                                } else if (status != null && status == 403) {
                                    callToGetAccessToken(callBack)
                                } else {
                                    callBack(false, "")
                                }

                            }
                        }
                    }

                    is UseCaseResult.Empty -> {
                    }

                    is UseCaseResult.Error -> {
                        withContext(Dispatchers.Main) {
                            // Only an HttpException body is parsed; any other error reports
                            // failure.
                            var dicContainer =
                                (resp.exception as? HttpException)?.let { MPUtility.getHashMapFromError(it) }
                            if (dicContainer != null) {
                                val status = dicContainer["status"].fromAnyToInt()
                                // A status of 200 parsed from an error body counts as success,
                                // without storing new tokens.
                                if (status != null && status == 200) {
                                    callBack(true, "")
                                } else if (status != null && status == 401) {
                                    callToGetAccessToken(callBack)
                                } else if (status != null && status == 403) {
                                    callToGetAccessToken(callBack)
                                } else {
                                    callBack(false, "")
                                }
                            } else {
                                callBack(false, "")
                            }
                        }
                    }
                }
            }
        } else {
            callBack(false, "SSO Not Found")
        }
    }

    /**
     * Posts one upload with the stored tokens. With none stored, the callback fails with "SSO Not
     * Found" and no request is made. Unlike login, success here needs status 200 in the body.
     */
    private fun requestToUploadIntegration(obj: HashMap<String, Any?>, callBack: (Boolean, String) -> Unit) {
        val tokenObj = Prefs.getInstance(MPGlobalCache.globalContext).getSomeHashMapValue("DEFAULT_AUTH_TOKEN_RESP")
        if (tokenObj != null) {
            val objRequest = requestToUploadIntegrationObject(obj)
            CoroutineScope(Dispatchers.IO).launch {
                MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(objRequest.serviceURl))
                val resp = MPApiHelper.requestToUploadIntegrationObject(objRequest)
                when (resp) {
                    is UseCaseResult.Success -> {
                        withContext(Dispatchers.Main) {
                            var dicContainer = resp.data
                            val status = dicContainer["status"].fromAnyToInt()
                            if (status != null && status == 200) {
                                callBack(true, "")
                            } else {
                                // A 401 or 403 in the response body triggers a new login, and the
                                // upload is reported as failed so it is retried later.
                                if (status != null && status == 401) {
                                    callToGetAccessToken { _, _ -> callBack(false, "") }
                                } else if (status != null && status == 403) {
                                    callToGetAccessToken { _, _ -> callBack(false, "") }
                                } else {
                                    callBack(false, "")
                                }
                            }
                        }
                    }

                    is UseCaseResult.Empty -> {
                    }

                    is UseCaseResult.Error -> {
                        withContext(Dispatchers.Main) {
                            // An HTTP error body is parsed for its status, and non-HTTP errors
                            // fail the upload.
                            var dicContainer =
                                (resp.exception as? HttpException)?.let { MPUtility.getHashMapFromError(it) }
                            if (dicContainer != null) {
                                val status = dicContainer["status"].fromAnyToInt()
                                if (status != null && status == 200) {
                                    callBack(true, "")
                                } else if (status != null && status == 401) {
                                    // Failure is reported first, so startUploadingOSIntegration
                                    // pushes this request's retry back and clears the in-flight
                                    // flag. A successful login then starts a new pass, which skips
                                    // this request for its retry minute. It also stamps
                                    // lastFailedTry, so callToGetAccessToken refuses further
                                    // logins for 30 seconds.
                                    callBack(false, "")
                                    callToGetAccessToken {success,_->
                                        if(success){
                                            uploadOSForIntegration()
                                            lastFailedTry = MPUtility.currentMilliSecond.toLong()
                                        }
                                    }
                                } else if (status != null && status == 403) {
                                    callBack(false, "")
                                    callToGetAccessToken {success,_->
                                        if(success){
                                            uploadOSForIntegration()
                                            lastFailedTry = MPUtility.currentMilliSecond.toLong()
                                        }
                                    }
                                } else {
                                    callBack(false, "")
                                }
                            } else {
                                callBack(false, "")
                            }
                        }
                    }
                }
            }
        } else {
            callBack(false, "SSO Not Found")
        }
    }
}
