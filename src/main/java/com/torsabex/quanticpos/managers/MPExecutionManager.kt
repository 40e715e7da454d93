package com.torsabex.quanticpos.managers

import com.couchbase.lite.ListenerToken
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPTimerManager
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPOrderScreenMovingOutType
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Invoice-sending calls share one flow: show a loader, build params, pick the base URL, call the
 * API, then report the result on the main thread.
 */
object MPExecutionManager {

    /**
     * Sends the invoice for orderID by phone. completionHandler runs on the main thread, and only
     * when status is 1 and message is a non-empty String.
     */
    suspend fun sendInvoiceByPhone(
        orderID: String,
        countryCode: String,
        mobileNumber: String,
        completionHandler: (String, Int) -> Unit
    ) {
        // UI calls go through Dispatchers.Main because this suspend function may be called from a
        // background dispatcher.
        withContext(Dispatchers.Main){
            QMessage.showLoader("Sending invoice....")
        }
        val params = HashMap<String, Any?>()
        params["commChannel"] =  MPLocationManager.commChannel
        params["locationID"] = MPLocationManager.locationID
        params["orderID"] =  orderID
        params["type"] = "invoice"
        params["number"] = mobileNumber
        params["countryCode"] = countryCode
        params["partnerID"] =  MPCommonFunctions.portalAPIParterID
        params["connID"] =  MPCommonFunctions.bucketNameForAPIConnection

        // A non-empty posApiURL from the SSO object takes precedence over the portal URL with
        // "index.php/" appended.
        var baseURL =  CBConstants.customPortalURL + "index.php/";
        if(!MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty()){
            baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL!!)
        }
        // The shared apiService is rebuilt before each call, so the request goes to the base URL
        // chosen just above.
        MPApiHelper.apiService = RetrofitUtil.createBaseApiService(baseURL)
        val apiResponse =  MPApiHelper.sendInvoiceByPhoneNo(params, MPSSOManager.commonApiHeader)
        when (apiResponse) {
            is UseCaseResult.Success -> {
                val dataMap = apiResponse.data
                // If status is absent or null, none of the branches below run.
                if (dataMap.containsKey("status") && dataMap["status"] != null) {
                    // status is read as a Double and truncated, so 1.0 becomes 1.
                    var iStatus = (dataMap["status"] as Double).toInt()
                    if(iStatus == 1){
                        //found status and its success
                        if(dataMap.containsKey("message")){
                            val message = dataMap["message"]
                            if(message is String && message.isNotEmpty()){
                                withContext(Dispatchers.Main){
                                    QMessage.showToast(message);
                                    completionHandler(message, iStatus)
                                }
                                // The return skips the hideLoader call below; only the toast and
                                // the handler run on this path.
                                return
                            }
                        }
                        // no usable message in the response
                        withContext(Dispatchers.Main){
                            QMessage.hideLoader()
                        }
                    } else {
                        withContext(Dispatchers.Main){
                            QMessage.hideLoader()
                        }
                    }
                }
            }
            is UseCaseResult.Error -> {
                withContext(Dispatchers.Main){
                    QMessage.hideLoader()
                    // toString() turns a null exception message into the text "null".
                    QMessage.showSnackBar(apiResponse.exception.message.toString())
                }
            }
            else -> {}
        }

    }

    /**
     * Same flow as sendInvoiceByPhone, but it sends emailID in place of number and countryCode.
     */
    suspend fun sendInvoiceByEmail(
        orderID: String,
        emailID: String,
        completionHandler: (String, Int) -> Unit
    ) {
        withContext(Dispatchers.Main){
            QMessage.showLoader("Sending invoice....")
        }
        val params = HashMap<String, Any?>()
        params["commChannel"] =  MPLocationManager.commChannel
        params["locationID"] = MPLocationManager.locationID
        params["orderID"] =  orderID
        params["type"] = "invoice"
        params["emailID"] = emailID
        params["partnerID"] =  MPCommonFunctions.portalAPIParterID
        params["connID"] =  MPCommonFunctions.bucketNameForAPIConnection

        var baseURL =  CBConstants.customPortalURL + "index.php/";
        if(!MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty()){
            baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL!!)
        }
        MPApiHelper.apiService = RetrofitUtil.createBaseApiService(baseURL)
        val apiResponse =  MPApiHelper.sendInvoiceByEmailID(params, MPSSOManager.commonApiHeader)
        when (apiResponse) {
            is UseCaseResult.Success -> {
                val dataMap = apiResponse.data
                if (dataMap.containsKey("status") && dataMap["status"] != null) {
                    var iStatus = (dataMap["status"] as Double).toInt()
                    if(iStatus == 1){
                        //found status and its success
                        if(dataMap.containsKey("message")){
                            val message = dataMap["message"]
                            if(message is String && message.isNotEmpty()){
                                withContext(Dispatchers.Main){
                                    QMessage.showToast(message);
                                    completionHandler(message, iStatus)
                                }
                                return
                            }
                        }
                        // no usable message in the response
                        withContext(Dispatchers.Main){
                            QMessage.hideLoader()
                        }
                    } else {
                        withContext(Dispatchers.Main){
                            QMessage.hideLoader()
                        }
                    }

                }
            }
            is UseCaseResult.Error -> {
                withContext(Dispatchers.Main){
                    QMessage.hideLoader()
                    QMessage.showSnackBar(apiResponse.exception.message.toString())
                }
            }
            else -> {}
        }

    }

    /** Background work of the order screen and its managers runs here, one task at a time. */
    val threadExecutionPool: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /** Leaves the order screen the way [type] asks: to the PIN screen (lock) or to the service areas. */
    fun moveFromOrderScreenWithType(type: MPOrderScreenMovingOutType) {
        doCodeToMoveFromOrderScrenType(type)
    }

    fun doCodeToMoveFromOrderScrenType(type: MPOrderScreenMovingOutType) {
        when (type) {
            MPOrderScreenMovingOutType.LOCK_ICON -> MPCommonFunctions.moveBackToPinScreen()
            MPOrderScreenMovingOutType.SERVICEAREA_ICON -> MPCommonFunctions.goToServiceAreaScreen()
            MPOrderScreenMovingOutType.NONE -> {}
        }
    }

    /** Reads the location and terminal documents again (after a background login or on the PIN screen). */
    fun refreshLocationAndTerminalDoc() {
        MPLocationManager.refreshLocationDocument()
        MPTerminalManager.refreshTerminalDocument()
    }

    /**
     * Syncs now: the replicator restarts under the syncing loader and [completion] runs once it is
     * idle again (or the loader is cancelled). [isReSync] stops it first so it starts over.
     */
    fun refreshReplicatorSync(isReSync: Boolean = false, completion: () -> Unit) {
        val replicator = CouchbaseHelper.replicator ?: run {
            completion()
            return
        }
        val done: (Boolean) -> Unit = { completion() }
        showSyncingLoader(done)
        CouchbaseHelper.setCompletionHandler(object : CouchbaseHelper.CompletionListener {
            override fun onComplete(isSuccess: Boolean) {
                CoroutineScope(Dispatchers.IO).launch { stopReplicatorAndNotify(done, isSuccess) }
            }
        })
        replicator.stop()
        // A re-sync starts over from the beginning (the checkpoint is dropped).
        replicator.start(isReSync)
    }

    /** Back to the continuous replication after a one-time sync. */
    fun stopOneShotAndStartContineousReplicator() {
        CouchbaseHelper.callToStartReplicatorWhenStopedOrOffline()
    }

    /** The app's periodic timer (MPTimerManager) is started again when it stopped. */
    fun startTimerServiceIfNotRunning() {
        MPTimerManager.restartTimerIfStopped()
    }

    /** Takes the customer display off the second screen (while a payment app shows its own). */
    fun removeSecondaryDisplay() {
        (MPUtility.getTopActivity() as? MPOrderScreen)?.removeSecondaryDisplay()
    }

    /** The live query that keeps the batch totals current while a batch screen shows them. */
    var batchLiveQueryToken: ListenerToken? = null

    fun removeBatchLiveQuery() {
        batchLiveQueryToken?.remove()
        batchLiveQueryToken = null
    }

    /** Looks for online orders of the last day that this terminal hasn't shown yet (see checkAnyOnlineOrder). */
    fun checkAnyOnlineOrder() {
        CoroutineScope(threadExecutionPool).launch { com.torsabex.quanticpos.managers.checkAnyOnlineOrder() }
    }

    /** What the PIN screen reloads each time it shows (see refreshAllDataOnPinScreen). */
    fun refreshAllDataOnPinScreen() {
        CoroutineScope(threadExecutionPool).launch { com.torsabex.quanticpos.managers.refreshAllDataOnPinScreen() }
    }
}
