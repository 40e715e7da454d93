package com.torsabex.quanticpos.managers

import com.google.gson.reflect.TypeToken
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.MPReadWriteFile
import com.torsabex.quanticpos.helpers.MPSimpleCrypto
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBChildItemDefaultFields
import com.torsabex.quanticpos.model.cbmodels.CBCredInfo
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth
import java.util.UUID

/**
 * Holds the account that the SSO login returned: the back office's addresses derived from it, the
 * headers of the portal calls, the account's expiry and the channels its documents are shared on.
 */
object MPSSOManager {
    private const val FILE_SSO = "sso_data"
    private const val DAY_MS = 24L * 60 * 60 * 1000
    /** The expiry alert shows this many days ahead. */
    private const val EXPIRY_ALERT_DAYS = 7

    /** The account; after a restart, the one setSSOObjectInLocalDB kept (read once). */
    var ssoAuthObject: CBSSOAuth? = null
        get() {
            if (field == null && !restoreTried) {
                restoreTried = true
                runCatching { getSSOObjectDecrypted() }.getOrNull()?.let { setSSOObject(it) }
            }
            return field
        }
    private var restoreTried = false

    /** The portal API's base address (the node API, else the services address). */
    var newAPIURL: String = ""
        @JvmName("newAPIURLValue") get() { ssoAuthObject; return field }

    /** The node SSO service that issues the integration tokens. */
    var newNodeAuthURL: String = ""
        get() { ssoAuthObject; return field }

    /** The bridge that the integration queue pushes to. */
    var newNodeAWSURL: String = ""
        get() { ssoAuthObject; return field }

    var commonApiHeader: HashMap<String, Any> = HashMap()
        @JvmName("commonApiHeaderValue") get() { ssoAuthObject; return field }

    var credInfo: CBCredInfo? = null

    /** A location whose catalogue a master location owns. */
    val isChildLocation: Boolean
        @JvmName("isChildLocationValue") get() = isChildLocation()

    fun getSSOAuthObject(): CBSSOAuth? = ssoAuthObject

    fun getNewAPIURL(): String = newAPIURL

    fun getCommonApiHeader(): HashMap<String, Any> = HashMap(commonApiHeader)

    fun getCommonApiHeaderWithoutContentType(): HashMap<String, Any> =
        HashMap(commonApiHeader).apply { remove("Content-Type") }

    /** Keeps the account and points the app's back-office addresses at the ones it names. */
    fun setSSOObject(userData: CBSSOAuth?) {
        ssoAuthObject = userData ?: return
        newAPIURL = userData.nodeApiURL.takeUnless { it.isNullOrEmpty() } ?: userData.servicesURL ?: ""
        newNodeAuthURL = userData.nodeSSOURL ?: ""
        newNodeAWSURL = userData.bridgeURL ?: ""
        userData.portalURL?.takeIf { it.isNotEmpty() }?.let { CBConstants.webServiceBaseURL = it }
        (userData.customPortalURL.takeUnless { it.isNullOrEmpty() } ?: userData.portalURL)?.takeIf { it.isNotEmpty() }
            ?.let { CBConstants.customPortalURL = it }
        userData.servicesURL?.takeIf { it.isNotEmpty() }?.let { CBConstants.servicesURL = it }
        userData.nodeSSOURL?.takeIf { it.isNotEmpty() }?.let { CBConstants.nodeSSOAPIURL = it }
        val headers = hashMapOf<String, Any>(
            "Content-Type" to "application/json",
            "token" to Constants.TOKEN,
            "apiKey" to (userData.apiKey ?: ""),
            "connID" to (userData.bucketName ?: "")
        )
        userData.appAuth?.token?.takeIf { it.isNotEmpty() }?.let { headers["Authorization"] = "Bearer $it" }
        commonApiHeader = headers
    }

    /** Keeps the account, encrypted, on the device for the next start and for the offline login. */
    fun setSSOObjectInLocalDB(userData: CBSSOAuth?) {
        if (userData == null) return
        setSSOObject(userData)
        val json = MPGlobals.mpJsonParser.toJson(CBSSOAuth().getHashMapFromObject(userData))
        MPReadWriteFile.writeStringAsFile(MPGlobalCache.globalContext, MPSimpleCrypto.encryptIt(json), FILE_SSO)
    }

    /** The account that setSSOObjectInLocalDB kept, or null. */
    fun getSSOObjectDecrypted(): CBSSOAuth? {
        val data = MPReadWriteFile.readFileAsString(MPGlobalCache.globalContext, FILE_SSO) ?: return null
        val plain = MPSimpleCrypto.decryptIt(data) ?: return null
        val type = object : TypeToken<HashMap<String, Any>>() {}.type
        val map: HashMap<String, Any> = MPGlobals.mpJsonParser.fromJson(plain, type) ?: return null
        return CBSSOAuth().getObjectFromDictonary(map)
    }

    /** The time the kept account was issued, sent back on its next login; empty for another account. */
    fun getSsoDateCreated(email: String, password: String): String {
        val sso = ssoAuthObject ?: return ""
        val sameUser = email.equals(sso.emailID, true) || email.equals(sso.username, true)
        return if (sameUser && password == sso.password) sso.datetime ?: "" else ""
    }

    //region Expiry and the background login

    fun isApplicationAuthenticationExpired(): Boolean {
        val expDate = getSSOAuthObject()?.expDate ?: 0.0
        return expDate > 0 && expDate < System.currentTimeMillis()
    }

    fun isApplicationAuthenticationGoingToBeExpired(): Boolean {
        val expDate = getSSOAuthObject()?.expDate ?: 0.0
        return expDate > 0 && expDate - System.currentTimeMillis() < EXPIRY_ALERT_DAYS * DAY_MS
    }

    /** The account is logged in again every ssoFrequency hours (a day when unset). */
    fun shouldCallSSOinBackground(): Boolean {
        val sso = getSSOAuthObject() ?: return false
        val hours = sso.ssoFrequency?.takeIf { it > 0 } ?: 24
        val last = Prefs.getInstance(MPGlobalCache.globalContext).getSomeLongValue("lastSSOBGTimeStamp")
        return System.currentTimeMillis() - last >= hours * 60L * 60 * 1000
    }

    /** Logs in again with the stored credentials to refresh the account (expiry, addresses). */
    fun requestToCallSSOApiInBackground() {
        val credentials = MPLoginManager.getLoginCredentials() ?: return
        val email = credentials["loginemailid"] ?: return
        val password = credentials["loginpassword"] ?: return
        MPLoginManager.requestToCallSSOApi(email, password, getSSOAuthObject()?.registrationCode, true, SSOLoginListener())
    }

    //endregion

    //region Shared documents

    /** Documents the account shares across its locations go on the common channel. */
    private fun isSharedDocType(docType: String): Boolean {
        val list = MPLocationManager.locationObject?.commonDocList ?: ssoAuthObject?.commonDocList
        return list?.contains(docType) == true
    }

    fun isCustomerShared(): Boolean = isSharedDocType(CBModelObjects.CB_DocType_Customer)

    fun getCommChannelForDocType(docType: String): String {
        if (isSharedDocType(docType)) {
            val common = MPLocationManager.locationObject?.commonChannel ?: ssoAuthObject?.commonChannel
            if (!common.isNullOrEmpty()) return common
        }
        return MPLocationManager.commChannel
    }

    fun getCommonLocationIDlForDocType(docType: String, locationID: String): String {
        val common = MPLocationManager.locationObject?.commonLocationID
        return if (isSharedDocType(docType) && !common.isNullOrEmpty()) common else locationID
    }

    fun isChildLocation(): Boolean {
        val location = MPLocationManager.locationObject ?: return false
        return !location.masterLocationID.isNullOrEmpty() && location.masterLocationID != location.locationID
    }

    /** The item fields a child location may edit. */
    fun getDynamicChildFields(): ArrayList<CBChildItemDefaultFields>? = MPLocationManager.locationDetail?.childItemFields

    /** The item fields only the master location edits. */
    fun getMasterEditableFields(): ArrayList<CBChildItemDefaultFields>? = MPLocationManager.locationDetail?.masterEditableFields

    fun getCredInfoData() {
        credInfo = CBQuery.first(CBQuery.where(CBModelObjects.CB_Cred_Info))?.let { CBCredInfo().getObjectFromDictonary(CBQuery.nn(it)) }
    }

    //endregion

    //region Order summary

    /** The location keeps order summaries while any of its terminals has them on. */
    fun doCodeToUpdateOrderSummaryFlag() {
        val locationID = MPLocationManager.locationID
        val active = if (CouchbaseDBHelper.getAllTerminalsForLocationID(locationID).any { it.osEnabled == 1 }) 1 else 0
        if (MPLocationManager.locationObject?.oSActive != active) {
            CouchbaseDBHelper.updateLocationWithPartialData(locationID, hashMapOf("oSActive" to active))
            MPLocationManager.locationObject?.oSActive = active
        }
    }

    /** Writes the paid order's summary document when the location keeps them. */
    fun createOrderSummary(transactionObject: MPTransactionObject) {
        val location = MPLocationManager.locationObject ?: return
        val order = transactionObject.currentOrder ?: return
        if (location.oSActive != 1 && location.enableOSummary != 1) return
        val summary = HashMap<String, Any?>(CBOrder().getHashMapFromObject(order))
        val summaryID = UUID.randomUUID().toString()
        summary["docType"] = CBModelObjects.CB_DocType_OrderSummary
        summary["orderSummaryID"] = summaryID
        summary["checkID"] = transactionObject.checkID
        summary["locationID"] = location.locationID
        summary["commChannel"] = getCommChannelForDocType(CBModelObjects.CB_DocType_OrderSummary)
        summary["terminalID"] = MPTerminalManager.terminalID
        summary["dateCreated"] = System.currentTimeMillis().toDouble()
        CBQuery.saveNew(CBModelObjects.CB_DocType_OrderSummary, summaryID, summary)
    }

    //endregion
}
