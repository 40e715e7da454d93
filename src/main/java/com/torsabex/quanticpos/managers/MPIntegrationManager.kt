package com.torsabex.quanticpos.managers

import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.Expression
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.Ordering
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPIntegrationType
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPThirdPartyConfigurationType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
// The piece that builds and stores the requests, under another name than the member that starts it
import com.torsabex.quanticpos.managers.callIntegrationAction as runIntegrationAction
import com.torsabex.quanticpos.managers.getAccessTokenFromDTIQ as requestDTIQToken
import com.torsabex.quanticpos.managers.MPEmployeeManager.MPClockInActionType
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPIntegrationModel
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.views.MPOrderScreen
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The DTIQ integration: location, employee, cash-drawer and transaction events become request
 * dictionaries that wait in a local queue database until they are uploaded with a DTIQ token.
 * Also the time-management (7shifts) calls and the Stream order status.
 * The DTIQ third-party configuration gives apiUrl, clientID and clientSecret.
 */
object MPIntegrationManager {
    private var localDataBase: Database? = null
    private var isIntegrationEnabled = false
    private var dtiqConfiguration: HashMap<String, Any?>? = null
    private var sessionInformation: HashMap<String, Any>? = null
    var isUploading = false

    val integrationEnabled: Boolean
        @JvmName("integrationEnabledValue") get() = isIntegrationEnabled

    fun getIntegrationEnabled(): Boolean = isIntegrationEnabled

    /** DTIQ is on when the location enables it and a DTIQ configuration exists. */
    fun refreshIntegrationSupport() {
        dtiqConfiguration = CouchbaseDBHelper9.getAllThirdPartyConfiguration(MPLocationManager.locationID)
            .firstOrNull { (it["key"] as? String) == MPThirdPartyConfigurationType.DTIQ.rawValue }
        isIntegrationEnabled = MPLocationManager.locationObject?.enableDTIQ == 1 && dtiqConfiguration != null
    }

    fun updateIntegrationMenu() {
        (MPUtility.getTopActivity() as? MPOrderScreen)?.refreshSideMenu()
    }

    fun initCommonIntegrationModel(): MPIntegrationModel = MPIntegrationModel().apply {
        locObject = MPLocationManager.locationObject
        locAddress = MPLocationManager.locationAddress
    }

    fun callIntegrationAction(type: MPIntegrationType, obj: MPIntegrationModel) {
        CoroutineScope(Dispatchers.IO).launch { runIntegrationAction(type, obj) }
    }

    fun setSessionInformation(info: HashMap<String, Any>?) {
        sessionInformation = info
    }

    private fun commonEventDictionary(obj: MPIntegrationModel): HashMap<String, Any?> {
        val employee = MPEmployeeManager.currentEmployee
        return hashMapOf(
            "action" to obj.action.rawValue,
            "locationID" to (obj.locObject?.locationID ?: MPLocationManager.locationID),
            "terminalID" to MPTerminalManager.terminalID,
            "empID" to employee?.empID,
            "empName" to employee?.let { it.firstName + " " + it.lastName },
            "timeStamp" to MPUtility.currentMilliSecond
        )
    }

    internal fun callLocationFunction(obj: MPIntegrationModel): HashMap<String, Any?>? {
        val location = obj.locObject ?: return null
        return commonEventDictionary(obj).apply {
            this["locationName"] = location.name
            this["phone"] = location.phone
            obj.locAddress?.let {
                this["address"] = hashMapOf(
                    "address1" to it.address1, "address2" to it.address2, "city" to it.city,
                    "state" to it.state, "zip" to it.zip, "country" to it.country
                )
            }
        }
    }

    internal fun callEmployeeEvent(obj: MPIntegrationModel): HashMap<String, Any?>? {
        val entry = obj.timeManagement ?: return null
        return commonEventDictionary(obj).apply {
            this["empID"] = entry.empID
            this["roleID"] = entry.roleID
            this["timeID"] = entry.timeID
            this["clockIn"] = entry.clockIn
            this["clockOut"] = entry.clockOut
        }
    }

    internal fun callCashOperationEvent(obj: MPIntegrationModel): HashMap<String, Any?>? {
        return commonEventDictionary(obj).apply {
            this["cashDrawerID"] = obj.cashDrawerID
            this["cashDrawerName"] = obj.cashDrawerName
            this["reason"] = obj.drawerReason
            this["reasonDescription"] = obj.drawerReasonDescription
            this["amount"] = obj.transactionAmount
        }
    }

    internal fun callTransactionEvent(obj: MPIntegrationModel): ArrayList<HashMap<String, Any?>>? {
        val transObject = obj.transObject ?: return null
        val transaction = transObject.transaction ?: return null
        return arrayListOf(commonEventDictionary(obj).apply {
            this["transactionID"] = transaction.transactionID
            this["transactionType"] = transaction.transactionType
            this["paymentType"] = transaction.paymentType
            this["cardType"] = transaction.cardType
            this["amount"] = obj.transactionAmount ?: transaction.paidAmount
            this["orderID"] = transObject.currentOrder?.orderID
            this["orderNumber"] = transObject.currentOrder?.orderNumber
        })
    }

    // The queue database is per user, like the integration queue of MPQueueDBManager.
    private fun databaseName(): String =
        MPCommonFunctions.md5((MPSSOManager.ssoAuthObject?.username ?: "") + "_IntegrationDatabase")

    private fun getLocalDatabase(): Database {
        return localDataBase ?: Database(databaseName()).also { localDataBase = it }
    }

    fun deleteDatabase() {
        try {
            getLocalDatabase().delete()
        } catch (ex: Exception) {
        }
        localDataBase = null
        sessionInformation = null
    }

    internal fun saveIntegrationRequestInDatabase(
        dict: HashMap<String, Any?>,
        obj: MPIntegrationModel,
        type: MPIntegrationType
    ) {
        val metaID = "dtiq:" + MPUtility.uniqueUuid
        val doc = MutableDocument(metaID)
        doc.setValue("data", dict)
        doc.setString("docType", "dtiq")
        doc.setString("metaID", metaID)
        doc.setString("type", type.rawValue)
        doc.setString("action", obj.action.rawValue)
        doc.setDouble("queueTime", MPUtility.currentMilliSecond)
        try {
            getLocalDatabase().save(doc)
        } catch (ex: Exception) {
        }
    }

    fun deleteIntegrationRequestFromDatabase(metaID: String) {
        try {
            val database = getLocalDatabase()
            database.getDocument(metaID)?.let { database.delete(it) }
        } catch (ex: Exception) {
        }
    }

    // The oldest queued request goes first.
    private fun getFirstIntegrationRequest(): Map<String, Any?>? {
        val database = getLocalDatabase()
        try {
            val query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(database))
                .where(Expression.property("docType").equalTo(Expression.string("dtiq")))
                .orderBy(Ordering.property("queueTime").ascending())
                .limit(Expression.intValue(1))
            for (result in query.execute()) {
                return result.toMap()[database.name] as? Map<String, Any?>
            }
        } catch (ex: Exception) {
        }
        return null
    }

    private fun isSessionValid(): Boolean {
        val session = sessionInformation ?: return false
        val expiry = session["expiryTimeStamp"].fromAnyToDouble() ?: return false
        return session["access_token"] != null && expiry > MPUtility.currentMilliSecond
    }

    fun startUploadingDTIQRequests() {
        if (!isIntegrationEnabled || isUploading) return
        val first = getFirstIntegrationRequest() ?: return
        if (!isSessionValid()) {
            getAccessTokenFromDTIQ()
            return
        }
        val metaID = first["metaID"] as? String ?: return
        val request = MPServiceRequest()
        request.serviceURl = dtiqConfiguration?.get("apiUrl") as? String ?: return
        request.pathUrl = "events"
        request.requestHeaders = hashMapOf("Authorization" to "Bearer " + sessionInformation?.get("access_token"))
        request.requestParams = HashMap((first["data"] as? Map<String, Any?>)?.filterValues { it != null }
            ?.mapValues { it.value!! } ?: emptyMap())
        isUploading = true
        CoroutineScope(Dispatchers.IO).launch { UploadDtiqRequestTask(request, metaID).run() }
    }

    /** A new token from the DTIQ configuration's client credentials; the queue resumes with it. */
    fun getAccessTokenFromDTIQ() {
        val config = dtiqConfiguration ?: return
        val request = MPServiceRequest()
        request.serviceURl = config["apiUrl"] as? String ?: return
        request.pathUrl = "token"
        request.requestParams = hashMapOf(
            "grant_type" to "client_credentials",
            "client_id" to (config["clientID"] as? String ?: ""),
            "client_secret" to (config["clientSecret"] as? String ?: "")
        )
        val requestedTimeStamp = MPUtility.currentMilliSecond
        CoroutineScope(Dispatchers.IO).launch {
            requestDTIQToken(request, requestedTimeStamp)
            if (isSessionValid()) startUploadingDTIQRequests()
        }
    }

    /** The message, the error code and the error body of a failed request. */
    fun parseErrorMessage(exception: Exception): Triple<String, String?, Any?> {
        if (exception is HttpException) {
            val json = MPUtility.getHashMapFromError(exception)
            val message = json?.get("message") as? String ?: json?.get("error") as? String ?: exception.message()
            return Triple(message, (json?.get("errorCode") ?: json?.get("status"))?.toString() ?: exception.code().toString(), json)
        }
        if (exception is SocketTimeoutException) {
            return Triple("Request timed out", null, null)
        }
        return Triple(exception.message ?: "Failed", null, null)
    }

    fun sendCommonApiRequest(request: MPServiceRequest, callback: ((Any?, MPError?) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch { SendCommonApiRequestTask(request, callback).run() }
    }

    private fun portalRequest(path: String, params: HashMap<String, Any>): MPServiceRequest {
        val request = MPServiceRequest()
        request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.newAPIURL) + "apis"
        request.pathUrl = path
        val (key, secret) = MPCommonFunctions.getPortalAPIAPIKeySecret()
        request.requestHeaders = hashMapOf("token" to Constants.TOKEN, "ApiKey" to key, "ApiSecret" to secret)
        params["connID"] = MPCommonFunctions.getBucketNameForAPIConnection()
        params["locationID"] = MPLocationManager.locationID
        request.requestParams = params
        return request
    }

    private fun isTimeManagementConnected(): Boolean =
        MPCacheManager.getThirdPartyConfiguration(MPThirdPartyConfigurationType.SEVEN_SHIFT.rawValue) != null

    /** Sends a clock-in, clock-out or break entry to the time-management connector. */
    fun createUpdateTimeManagementEntry(args: HashMap<String, Any?>, action: MPClockInActionType) {
        if (!isTimeManagementConnected()) return
        val params = HashMap<String, Any>()
        args.forEach { (key, value) -> if (value != null) params[key] = value }
        params["action"] = action.name
        sendCommonApiRequest(portalRequest("timemanagement", params), null)
    }

    /**
     * Asks the time-management connector whether the employee may clock in now. Without a
     * connector the clock-in is allowed.
     */
    fun validateTimemanagementClockIn(args: HashMap<String, Any>, callback: (Boolean, MPError?) -> Unit) {
        if (!isTimeManagementConnected()) {
            callback(true, null)
            return
        }
        sendCommonApiRequest(portalRequest("validateclockin", args)) { data, error ->
            val response = data as? Map<*, *>
            if (error != null) {
                callback(false, error)
            } else if (response?.get("status").fromAnyToInt() == 1) {
                callback(true, null)
            } else {
                val message = response?.get("message") as? String ?: ""
                callback(false, MPError(message).apply { errorCode = response?.get("errorCode")?.toString() ?: "" })
            }
        }
    }

    /** Sends the order's new status to Stream for orders that came from it. */
    fun requestToUpdateOrderStatusForStream(order: CBOrder, params: HashMap<String, String>) {
        val config = MPCacheManager.getThirdPartyConfiguration(MPModuleKey.STREAM_MODULE.rawValue) ?: return
        val externalID = order.externalID
        if (externalID.isNullOrEmpty()) return
        val request = MPServiceRequest()
        request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(config["apiUrl"] as? String ?: return) +
            "orders/" + externalID
        request.pathUrl = "status"
        request.requestHeaders = hashMapOf("Authorization" to "Bearer " + (config["apiKey"] as? String ?: ""))
        request.requestParams = HashMap(params)
        sendCommonApiRequest(request, null)
    }
}
