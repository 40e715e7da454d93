package com.torsabex.quanticpos.managers

import com.couchbase.lite.ListenerToken
import com.torsabex.quanticpos.managers.sendReceiptBySms as sendReceiptBySmsTask
import com.torsabex.quanticpos.dialogs.refund.MPRefundTransactionModel
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaidYetHelper
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.helpers.MPOrderType
import com.couchbase.lite.Expression
import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPAgentHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPCardConnectHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAuthNetHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPTSYSHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPositiveWeblinkHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPQuestHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPValorHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPRenbezaHelper
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCashManagement
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.datamodels.DMChangeServer
import java.util.Calendar
import android.util.Base64
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPRefundTransactionType
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.datamodels.MPTipDM
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPTimerManager
import com.torsabex.quanticpos.service.TimerService
import androidx.core.content.ContextCompat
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
import java.lang.ref.WeakReference
import com.torsabex.quanticpos.helpers.OrderTabSelected
import com.torsabex.quanticpos.helpers.MPPaymentProcessor
import com.torsabex.quanticpos.helpers.paymenthelpers.MPMagensaRequestObject
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.pax.poslink.PaymentRequest
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.createdocument.CreateDocumentFlow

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
                                    QMessage.hideLoader()
                                    QMessage.showToast(message);
                                    completionHandler(message, iStatus)
                                }
                                // The loader is hidden above, so the return skips the hideLoader
                                // call below; the toast and the handler also run on this path.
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
     * The invoice share window's calls (MPInvoiceShareDialog: the typed address or number first, then the order):
     * the requests below run in the background. The phone one sends the location's country code.
     */
    fun sendInvoiceByEmail(emailID: String, orderID: String, completionHandler: (String, Int) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch { sendInvoiceByEmailRequest(orderID, emailID, completionHandler) }
    }

    fun sendInvoiceByPhone(phoneNo: String, orderID: String, completionHandler: (String, Int) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            sendInvoiceByPhone(orderID, MPCacheManager.currentCountry?.countryCode ?: "", phoneNo, completionHandler)
        }
    }

    /**
     * Same flow as sendInvoiceByPhone, but it sends emailID in place of number and countryCode.
     */
    private suspend fun sendInvoiceByEmailRequest(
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
                                    QMessage.hideLoader()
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

    /**
     * The app's periodic timer (MPTimerManager) is started again when it stopped, and the sync status
     * service (TimerService) when it isn't running.
     */
    fun startTimerServiceIfNotRunning() {
        MPTimerManager.restartTimerIfStopped()
        val context = MPGlobalCache.globalContext
        if (!MPUtility.isMyServiceRunning(TimerService::class.java.name))
            ContextCompat.startForegroundService(context, Intent(context, TimerService::class.java))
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

    // ---------------------------------------------------------------- customer display, cash drawers, clock

    /** Puts the customer display back on the second screen (after a payment app showed its own). */
    fun reattachSecondaryDisplay() {
        MPCDSManager.updateCurrentTerminalAndCDS()
    }

    fun updateCashDrawerIDToEmployee(peripheralID: String, cashEmployeeID: String?) =
        com.torsabex.quanticpos.managers.updateCashDrawerIDToEmployee(peripheralID, cashEmployeeID)

    /** Closes this terminal's open cash drawer entries and frees their employees' drawers. */
    fun closeAllCashManagementDocument(locationID: String, terminalID: String) {
        val now = MPUtility.getCurrentMilliSecond()
        val open = CBQuery.maps(CBQuery.where(CBModelObjects.CB_DocType_CashManangement, "locationID" to locationID, "terminalID" to terminalID))
            .map { CBCashManagement().getObjectFromDictonary(CBQuery.nn(it)) }.filter { it.isClosed != 1 }
        open.forEach {
            CouchbaseDBHelper.updateSelectedFieldInCashManagementDoc(it.cashManagementID,
                hashMapOf("isClosed" to 1, "dateClosed" to now, "closedBy" to MPEmployeeManager.getCurrentEmployeeID()))
        }
        CoroutineScope(threadExecutionPool).launch {
            open.map { it.employeeID }.filter { it.isNotEmpty() }.distinct()
                .forEach { com.torsabex.quanticpos.managers.closeAllCashManagementDocument(it) }
        }
    }

    /** The employee who clocks out no longer holds a drawer. */
    fun autoCloseDrawerOnClockout() {
        val empID = MPEmployeeManager.getCurrentEmployeeID()
        CoroutineScope(threadExecutionPool).launch { com.torsabex.quanticpos.managers.autoCloseDrawerOnClockout(empID) }
    }

    fun validateHoldKitchenTicket() = com.torsabex.quanticpos.managers.validateHoldKitchenTicket()

    /** The employees clocked in now, with their roles, for the server lists. */
    fun getAllClockedInEmployee() {
        val locationID = MPLocationManager.getLocationID()
        val list = ArrayList<DMChangeServer>()
        CouchbaseDBHelper.getClockInTimeManagmentDocument(locationID).forEach { entry ->
            val employee = CouchbaseDBHelper.getEmployeeForEmpID(locationID, entry.empID) ?: return@forEach
            val role = CouchbaseDBHelper.getEmployeeJobRoleForRoleID(locationID, entry.roleID)
            list.add(DMChangeServer().apply {
                name = (employee.firstName + " " + employee.lastName).trim()
                this.role = role?.name ?: ""
                this.employee = employee
                employeeRoleAsso = CouchbaseDBHelper.getAllEmployeeRoleAssociation(locationID, entry.empID).firstOrNull { it.roleID == entry.roleID }
                employeeJobRole = role
            })
        }
        MPEmployeeManager.setAryLogedInEmployee(list)
    }

    /** The clock-out summary of [clockInOut] from the employee-wise report of the employee's reports. */
    fun printClockoutSummaryReport(clockInOut: CBClockInOut, ctx: Context) {
        val report = MPEmployeeManager.aryReportAssocList.firstOrNull { it.isEmployeeWise == 1 } ?: return
        val format = "MM/dd/yyyy hh:mm a"
        val start = MPUtility.getDateTimeByFormatExact(clockInOut.clockIn ?: 0.0, format, null)
        val end = MPUtility.getDateTimeByFormatExact(clockInOut.clockOut ?: MPUtility.getCurrentMilliSecond(), format, null)
        val request = HashMap<String, Any?>(MPCommonFunctions().requestToGetReportWithDate(start, end, report, "", clockInOut.empID, clockInOut.roleID))
        CoroutineScope(Dispatchers.IO).launch { com.torsabex.quanticpos.managers.printClockoutSummaryReport(report, request, ctx) }
    }

    // ---------------------------------------------------------------- report dates: a business day starts at 5 AM

    private fun businessDayStart(): Calendar = Calendar.getInstance().apply {
        if (get(Calendar.HOUR_OF_DAY) < 5) add(Calendar.DAY_OF_YEAR, -1)
        set(Calendar.HOUR_OF_DAY, 5)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private const val REPORT_DATE_FORMAT = "MM/dd/yyyy hh:mm a"

    fun currentDateWith5amInTimeStamp(layout: CBReportLayoutAssoc?): Double = businessDayStart().timeInMillis.toDouble()

    fun endDateWith5amInTimeStamp(layout: CBReportLayoutAssoc?): Double =
        businessDayStart().apply { add(Calendar.DAY_OF_YEAR, 1) }.timeInMillis.toDouble()

    fun currentDateWith5AM(layout: CBReportLayoutAssoc?): String =
        MPUtility.getDateTimeByFormatExact(currentDateWith5amInTimeStamp(layout), REPORT_DATE_FORMAT, null)

    fun endDateInStr(layout: CBReportLayoutAssoc?): String =
        MPUtility.getDateTimeByFormatExact(endDateWith5amInTimeStamp(layout), REPORT_DATE_FORMAT, null)

    // ---------------------------------------------------------------- online order sound

    private var onlineOrderRingtone: Ringtone? = null
    private var soundOrderID: String? = null

    /** The notification sound, again and again until the order is accepted. */
    fun playOnlineOrderSoundUntilAccepted(orderID: String) {
        playOnlineOrderSound(orderID, true)
    }

    fun playOnlineOrderSoundForFiveSeconds(orderID: String) {
        playOnlineOrderSound(orderID, false)
        Handler(Looper.getMainLooper()).postDelayed({ if (soundOrderID == orderID) stopOnlineOrderSound() }, 5000)
    }

    private fun playOnlineOrderSound(orderID: String, looping: Boolean) {
        stopOnlineOrderSound()
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) ?: return
        onlineOrderRingtone = RingtoneManager.getRingtone(MPGlobalCache.globalContext, uri)?.apply {
            isLooping = looping
            play()
        }
        soundOrderID = orderID
    }

    fun stopOnlineOrderSound() {
        onlineOrderRingtone?.stop()
        onlineOrderRingtone = null
        soundOrderID = null
    }

    // ---------------------------------------------------------------- caches of the order screen

    /** What the order screen reads from memory: courses, meal periods, tax classes, the catalogue's top level. */
    fun fetchDataInCacheForOrderScreen() {
        MPCacheManager.createCourses()
        MPCacheManager.getAllMealPeriod()
        getAllTaxClass()
        updateQuickSaleItemInCache()
    }

    /** The catalogue's categories, read again. */
    fun updateQuickSaleItemInCache() {
        MPItemManager.getAllSuperCategories()
    }

    fun getAllTaxClass() {
        MPCacheManager.loadAllTaxClasses()
    }

    /** The order screen's service-area button: the service area screen. */
    fun clickDelegateToGoServiceArea() {
        MPAddOrderManager.moveOnServiceAreaIfDefaultIsNotQuickServe()
        MPCommonFunctions.goToServiceAreaScreen()
    }

    // ---------------------------------------------------------------- transaction documents of the gateways

    /**
     * A gateway's approved answer: the helper's parser fills the transaction detail, the transaction
     * goes on the check's payment document and the detail is stored; [completion] gets the
     * transaction ID.
     */
    private fun createGatewayTransactionDocument(
        response: Any?,
        model: MPTransactionObject,
        completion: (Boolean, String, MPTransactionObject) -> Unit,
        parse: (MPTransactionObject, CBTransactionDetail) -> Pair<MPTransactionObject, CBTransactionDetail>
    ) {
        model.responseObject = response
        val (transObject, detail) = parse(model, model.transactionDetail ?: CBTransactionDetail())
        transObject.transactionDetail = detail
        val result = MPPaymentManager.createATransactionDocument(transObject)
        val transactionID = result.transaction?.transactionID ?: ""
        detail.transactionID = transactionID
        detail.orderID = result.currentOrder?.orderID
        result.currentOrder?.let { detail.locationID = it.locationID }
        CouchbaseDBHelper.updateTransactionDetailDocument(detail)
        completion(true, transactionID, result)
    }

    fun createDejavooTransactionDocument(response: HashMap<*, *>, model: MPTransactionObject, completion: (Boolean, String, MPTransactionObject) -> Unit) =
        createGatewayTransactionDocument(response, model, completion) { o, d -> MPDejavooHelper.getTransactionDetailDejavooResponse(o, d) }

    fun createQuestTransactionDocument(response: HashMap<String, Any>, model: MPTransactionObject, completion: (Boolean, String, MPTransactionObject) -> Unit) =
        createGatewayTransactionDocument(response, model, completion) { o, d -> MPQuestHelper.getTransactionDetailFromQuestResponse(o, d) }

    /** Renbeza's refund comes here too (MPRenbezaHelper.performRenbezaAPIRefundRequest): its answer is read by Renbeza's parser. */
    fun createValorTransactionDocument(response: HashMap<*, *>, model: MPTransactionObject, completion: (Boolean, String, MPTransactionObject) -> Unit) =
        createGatewayTransactionDocument(response, model, completion) { o, d ->
            if (o.gateway == MPPaymentGateway.SOFT_PAY) MPRenbezaHelper.getTransactionDetailRenbeZaResponse(o, d) else MPValorHelper.getTransactionDetailValorResponse(o, d) }

    fun createAMPTransactionDocument(response: Any?, model: MPTransactionObject, completion: (Boolean, String, MPTransactionObject) -> Unit) =
        createGatewayTransactionDocument(response, model, completion) { o, d -> MPAMPAgentHelper.getTransactionDetailFromAMPResponse(o, d) }

    fun createPositiveWeblinkTransactionDocument(response: Any?, model: MPTransactionObject, completion: (Boolean, String, MPTransactionObject) -> Unit) =
        createGatewayTransactionDocument(response, model, completion) { o, d -> MPPositiveWeblinkHelper.getTransactionDetailFromPositiveWeblinkResponse(o, d) }

    /** A refund whose gateway answer is already on [model] (responseObject): its transaction document (PaidYet). */
    fun performRefundDocumentCreation(model: MPTransactionObject, completion: (Boolean, String, MPTransactionObject) -> Unit) =
        createGatewayTransactionDocument(model.responseObject, model, completion) { o, d -> MPPaidYetHelper.getTransactionDetailFromPaidYetResponse(o, d) }

    // ---------------------------------------------------------------- tips, refunds, voids of a transaction

    /** A tip on [transaction] of the check: the model the tip transaction is made from. */
    fun createTipTransactionModel(order: CBOrder?, checkID: String?, transaction: CBTransaction?): MPTransactionObject? {
        val currentOrder: CBOrder = order ?: return null
        val trans = transaction ?: return null
        val payment = CouchbaseDBHelper.getPaymentDocumentByOrderID(currentOrder.orderID, currentOrder.locationID, checkID ?: trans.checkID)
        val parent = MPTransactionObject().apply {
            this.transaction = trans
            transactionDetail = CouchbaseDBHelper.getTransactionDetailForTransID(trans.transactionID, currentOrder.locationID)
        }
        return MPTransactionObject().apply {
            this.currentOrder = currentOrder
            this.checkID = checkID ?: trans.checkID
            currentPayment = payment
            parentObject = parent
            paymentType = trans.paymentType
            gateway = MPPaymentGateway.fromRawValue(trans.gateWay)
            gtWayObject = MPPaymentManager.getTransactionGatewayObjectFromModel(parent)
            transactionType = MPTransactionType.TIPADD
            currentAction = MPTransactionAction.TIPADD
        }
    }

    /** The tip, its surcharge and the signature on the tip model. */
    fun calculateSurchargeForTipTransactionModel(model: MPTransactionObject?, tipAmount: Double?, signatureData: ByteArray?, tipDM: MPTipDM?): MPTransactionObject? {
        model ?: return null
        val tip = tipAmount ?: 0.0
        model.currentAmount = tip
        model.totalTipAmount = tip
        model.tipApplied = tip > 0.0
        model.isNoTip = tip <= 0.0
        model.preTipSurcharge = if (model.applySurcharge || MPCommonFunctions.enableCreditSurcharge == 1)
            MPCommonFunctions.getSurchargeTipAmount(tip, gatewayID = model.gtWayObject?.gatewayID) else 0.0
        signatureData?.let { model.signatureData = Base64.encodeToString(it, Base64.NO_WRAP) }
        return model
    }

    private fun refundModel(transaction: MPTransactionObject): MPTransactionObject {
        transaction.gtWayObject = transaction.gtWayObject ?: MPPaymentManager.getTransactionGatewayObjectFromModel(transaction)
        return transaction
    }

    /**
     * A refund of a transaction: card transactions through the gateway that took them; the others
     * are recorded on the check's payment. [completion] gets whether it was done, the message and
     * the refund's model.
     */
    fun doCodeToPerformRefundTransaction(refund: MPRefundTransactionModel, type: MPRefundTransactionType, completion: (Boolean, String, MPTransactionObject?) -> Unit) {
        // The refund window's row (MPRefundTransactionModel) made into the transaction model: the refunded
        // transaction of its payment is the parent.
        val payment = refund.getCurrentPayment()
        val parentTransaction = payment?.transactionList?.firstOrNull { it.transactionID == refund.getTransactionID() }
        val model = refundModel(MPTransactionObject().apply {
            currentOrder = refund.getCurrentOrder()
            currentPayment = payment
            checkID = payment?.checkID ?: ""
            // A full refund returns what is left of the transaction; a partial one the amount entered.
            currentAmount = if (type == MPRefundTransactionType.FULL_REFUND) MPPaymentManager.getRefundableAmountForTransaction(refund.getTransactionID(), payment?.transactionList) else refund.getAmount()
            paymentType = refund.getPayType().rawValue
            gateway = refund.getGateWay()
            empManager = refund.getEmpManager()
            refundReason = refund.getReason()
            userDefinedPayment = refund.getUserDefined()
            parentObject = MPTransactionObject().apply {
                transaction = parentTransaction; currentPayment = payment
                transactionDetail = CouchbaseDBHelper.getTransactionDetailForTransID(refund.getTransactionID(), MPLocationManager.getLocationID())
            }
        })
        model.currentAction = when (type) {
            MPRefundTransactionType.TIP_REFUND -> MPTransactionAction.TIPREFUND
            MPRefundTransactionType.FULL_REFUND -> MPTransactionAction.FULLREFUND
            else -> MPTransactionAction.PARTIALREFUND
        }
        model.transactionType = if (type == MPRefundTransactionType.TIP_REFUND) MPTransactionType.TIPREFUND else MPTransactionType.REFUND
        if (model.paymentType != MPOrderPayType.CREDIT_CARD.rawValue) {
            model.currentAmount = -kotlin.math.abs(model.currentAmount)
            val result = MPPaymentManager.createATransactionDocument(model)
            completion(true, result.transaction?.transactionID ?: "", result)
            return
        }
        when (MPPaymentGateway.fromRawValue(model.gtWayObject?.name)) {
            MPPaymentGateway.DEJAVOO -> when (type) {
                MPRefundTransactionType.FULL_REFUND -> MPDejavooHelper.perforemDejavooFullRefundRequest(model, completion)
                MPRefundTransactionType.TIP_REFUND -> MPDejavooHelper.performejavooTipRefundRequest(model, completion)
                else -> MPDejavooHelper.performDejavooPartialRefundRequest(model, completion)
            }
            MPPaymentGateway.QUEST -> when (type) {
                MPRefundTransactionType.FULL_REFUND -> MPQuestHelper.performQuestFullRefundRequest(model, completion)
                MPRefundTransactionType.TIP_REFUND -> MPQuestHelper.performQuestTipRefundRequest(model, completion)
                else -> MPQuestHelper.performQuestPartialRefundRequest(model, completion)
            }
            MPPaymentGateway.PAIDYET -> MPPaidYetHelper.validatePaidYetRefundOrVoidTransaction(model, completion)
            // Magensa refunds the amount against the sale's reference on the gateway's processor; the flow runs on the
            // main thread, where a partial refund asks its confirmation.
            MPPaymentGateway.MAGENSA -> CoroutineScope(Dispatchers.Main).launch {
                MagensaRefundOpenBatchRequest(MPMagensaRequestObject().apply {
                    transObject = model; requestType = model.currentAction
                    processor = MPPaymentProcessor.values().find { it.rawValue == model.gtWayObject?.processor } ?: MPPaymentProcessor.NONE
                }, completion).sendRequest()
            }
            MPPaymentGateway.POSITIVEWEBLINK -> MPPositiveWeblinkHelper.performPositiveWeblinkRefundRequest(model, completion)
            MPPaymentGateway.AMP -> MPAMPAgentHelper.performAMPRefundRequest(model, completion)
            // CardConnect captures what is left of the sale in an open batch (its total less the refund), or refunds a closed one.
            MPPaymentGateway.CARDCONNECT -> MPCardConnectHelper.performCardConnectReturnRequest(model.apply { totalTransAmount = parentTransaction?.paidAmount ?: 0.0 }) { result, error ->
                completion(error == null, result?.transaction?.transactionID ?: "", result ?: model)
            }
            // The PAX terminal returns the amount against the transaction's reference (PaxRefundOptionListener takes the answer).
            MPPaymentGateway.PAX, MPPaymentGateway.DIRECT_PAX -> {
                val request = MPPaxHelperManager.getReturnRequest(model.currentAmount, PaymentRequest.TENDER_CREDIT, parentTransaction?.transactionRef ?: "")
                model.requestObject = request
                val payReq = MPPaymentRequestObject().apply { gateway = model.gtWayObject; amount = model.currentAmount }
                MPPaxHelperManager.startPaxPayment(null, payReq, request, PaxRefundOptionListener(MPDeviceLogManager.createTransactionRequestLoging(model, request), model, completion))
            }
            MPPaymentGateway.VALOR -> when (type) {
                MPRefundTransactionType.FULL_REFUND -> MPValorHelper.performValortFullRefundRequest(model, completion)
                MPRefundTransactionType.TIP_REFUND -> MPValorHelper.performValorTipRefundRequest(model, completion)
                else -> MPValorHelper.performValorPartialRefundRequest(model, completion)
            }
            // Auth.Net returns the amount against the sale's reference through the portal (full or partial alike).
            MPPaymentGateway.AUTHNET -> MPAuthNetHelper.requestToAuthNetRefund(model) { response, error ->
                if (error == null) createGatewayTransactionDocument(response, model, completion) { o, d -> MPAuthNetHelper.createTransactionDetailFromAuthNetResponse(o, d) }
                else { QMessage.showToast(error.displayMessage); completion(false, "", model) }
            }
            // TSYS answers on its own thread; the refund is stored on the main one.
            MPPaymentGateway.TSYS -> MPTSYSHelper.requestToTSYSRefund(model) { response, error ->
                Handler(Looper.getMainLooper()).post {
                    if (error == null) createGatewayTransactionDocument(response, model, completion) { o, d -> MPTSYSHelper.createTransactionDetailFromTSYSResponse(o, d) }
                    else { QMessage.showToast(error.displayMessage); completion(false, "", model) }
                }
            }
            MPPaymentGateway.SOFT_PAY -> when (type) {
                MPRefundTransactionType.FULL_REFUND -> MPRenbezaHelper.performRenbezaFullRefundRequest(model) { ok, message, result -> completion(ok == true, message ?: "", result) }
                MPRefundTransactionType.TIP_REFUND -> MPRenbezaHelper.performRenbezaTipRefundRequest(model) { ok, message, result -> completion(ok == true, message ?: "", result) }
                else -> MPRenbezaHelper.performRenbezaPartialRefundRequest(model) { ok, message, result -> completion(ok == true, message ?: "", result) }
            }
            else -> {
                QMessage.showToast(localizedString(R.string.payment_gateway_not_assigned_with_this_terminal))
                completion(false, "", model)
            }
        }
    }

    /** Gives back the amount authorised on a bar tab's card (the authorisation of [transactionID] is voided). */
    fun doRefundForTab(ctx: Context, transactionID: String, completion: (Boolean, String, MPTransactionObject?) -> Unit) {
        val detail = CouchbaseDBHelper.getTransactionDetailForTransID(transactionID, MPLocationManager.getLocationID())
        if (detail == null) {
            completion(false, "", null)
            return
        }
        val model = MPTransactionObject().apply {
            transactionDetail = detail
            parentObject = MPTransactionObject().apply { transactionDetail = detail }
            currentAmount = detail.amount ?: 0.0
            isForBarTab = true
            currentAction = MPTransactionAction.VOID_BALANCE
            gtWayObject = detail.gatewayID?.let { MPPaymentGatewayManager.getCurrentGatewayByID(it) }
        }
        when (MPPaymentGateway.fromRawValue(model.gtWayObject?.name)) {
            MPPaymentGateway.DEJAVOO -> MPDejavooHelper.createDejavooVoidAuthRequest(model, completion)
            // The PAX terminal voids the authorisation under its reference; PaxVoidListener stores the void.
            MPPaymentGateway.PAX, MPPaymentGateway.DIRECT_PAX -> {
                val request = PaymentRequest().apply {
                    TenderType = PaymentRequest.TENDER_CREDIT
                    TransType = PaymentRequest.TRANS_VOID
                    OrigRefNum = detail.transactionRef ?: detail.referenceNumber ?: ""
                    ECRRefNum = MPUtility.generateRandomNo()
                }
                model.requestObject = request
                val payReq = MPPaymentRequestObject().apply { gateway = model.gtWayObject }
                MPPaxHelperManager.startPaxPayment(ctx, payReq, request, PaxVoidListener(MPDeviceLogManager.createTransactionRequestLoging(model, request), model, completion))
            }
            MPPaymentGateway.VALOR -> MPValorHelper.valorRefundOptionClicked(transactionID) { ok, message, result -> completion(ok == true, message, result) }
            else -> {
                QMessage.showToast(localizedString(R.string.payment_gateway_not_assigned_with_this_terminal))
                completion(false, "", model)
            }
        }
    }

    /** The check's receipt by SMS to [phone] (the payment done window); [completionHandler] gets the server's message. */
    fun sendReceiptBySms(phone: String, orderID: String, checkID: String, customerID: String, customerName: String, completionHandler: (String) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch { sendReceiptBySmsTask(checkID, orderID, phone, completionHandler) }
    }

    /** The check's receipt by e-mail; [completionHandler] gets the server's message. */
    fun sendReceiptOnEmail(email: String, orderID: String, checkID: String, customerID: String, completionHandler: (String) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            com.torsabex.quanticpos.managers.sendReceiptOnEmail(checkID, customerID, orderID, email, completionHandler)
        }
    }
    // ---------------------------------------------------------------- orders screen

    /**
     * One page (10, as MPOrderView pages) of the orders screen's tab, newest first: MYORDERS the current employee's orders since
     * [fromTime], OPENORDERS / CLOSEDORDERS the open / closed orders since [fromTime], OFFLINE_ORDERS the orders
     * with a transaction taken offline, FILTEREDORDERS those that match [filterParam] (advanced search: a
     * dateCreated / to range, refNumber, tableNum, orderNumber, customer name parts, custPhoneNum, paidType,
     * serviceAreaID). [searchText] narrows every tab; [terminalWise] 1 (showOrdersTerminalWise) shows this
     * terminal's orders only, else those of every terminal. [completion] gets the rows and the orders of the page with their payments.
     */
    suspend fun getOrdersList(
        orderPaymentList: ArrayList<MPOrderPayment>, orderType: MPOrderType, offset: Int, retryCount: Int, fromTime: Double,
        searchText: String, filterParam: HashMap<String, Any?>?, terminalWise: Int,
        completion: (Pair<ArrayList<MPOrderDM>, ArrayList<MPOrderPayment>?>) -> Unit
    ) {
        val page = withContext(Dispatchers.IO) {
            val locationID = MPLocationManager.getLocationID()
            var w = CBQuery.where(CBModelObjects.CB_DocType_Order, "locationID" to locationID)
            if (terminalWise == 1) w = w.and(Expression.property("terminalID").equalTo(Expression.string(MPTerminalManager.getTerminalID())))
            val open = Expression.property("isClosed").isNullOrMissing().or(Expression.property("isClosed").equalTo(Expression.intValue(0)))
            val since = Expression.property("dateCreated").greaterThanOrEqualTo(Expression.doubleValue(fromTime))
            w = when (orderType) {
                MPOrderType.MYORDERS -> w.and(since).and(Expression.property("createdBy").equalTo(Expression.string(MPEmployeeManager.getCurrentEmployeeID())))
                MPOrderType.OPENORDERS -> w.and(since).and(open)
                MPOrderType.CLOSEDORDERS -> w.and(since).and(Expression.not(open))
                else -> w
            }
            var orders = CBQuery.maps(w, CBQuery.desc("dateCreated")).map { CBOrder().getObjectFromDictonary(it) }
            if (searchText.isNotEmpty()) {
                orders = orders.filter { o ->
                    listOf(o.orderNumber, o.refNumber, o.customerName, o.tabName, o.tableNum, o.custPhoneNum)
                        .any { it?.contains(searchText, ignoreCase = true) == true }
                }
            }
            if (orderType == MPOrderType.FILTEREDORDERS && filterParam != null) orders = orders.filter { matchesOrderFilter(it, filterParam) }
            val withPayments = orders.map { MPOrderPayment(it, CouchbaseDBHelper.getAllPaymentDocumentForOrderID(locationID, it.orderID)) }
            val filtered = if (orderType == MPOrderType.OFFLINE_ORDERS)
                withPayments.filter { op -> op.payment?.any { p -> p.transactionList?.any { it.isOffline == 1 } == true } == true }
            else withPayments
            ArrayList(filtered.drop(offset).take(10))
        }
        val rows = ArrayList(page.map { op ->
            CouchbaseDBHelper.orderDM(op.order).apply {
                displayType = orderType
                this.orderType = orderType
                isOfflineTxn = op.payment?.any { p -> p.transactionList?.any { it.isOffline == 1 } == true } == true
            }
        })
        completion(Pair(rows, page))
    }

    private fun matchesOrderFilter(order: CBOrder, filter: HashMap<String, Any?>): Boolean {
        fun text(key: String) = (filter[key] as? String)?.takeIf { it.isNotEmpty() }
        val from = (filter["dateCreated"] as? Number)?.toDouble()
        val to = (filter["to"] as? Number)?.toDouble()
        val created = order.dateCreated ?: 0.0
        if (from != null && created < from) return false
        if (to != null && created > to) return false
        text("refNumber")?.let { if (!order.refNumber.contains(it, true)) return false }
        text("tableNum")?.let { if (order.tableNum?.contains(it, true) != true) return false }
        text("orderNumber")?.let { if (!order.orderNumber.contains(it, true)) return false }
        val name = order.customerName ?: ""
        text("firstName")?.let { if (!name.contains(it, true)) return false }
        text("lastName")?.let { if (!name.contains(it, true)) return false }
        text("custPhoneNum")?.let { if (order.custPhoneNum?.contains(it) != true) return false }
        text("paidType")?.let { type -> if (order.paidType?.any { it.equals(type, true) } != true) return false }
        text("serviceAreaID")?.let { if (order.serviceAreaID != it) return false }
        return true
    }

    // ---------------------------------------------------------------- pieces' calls (send prompt, refund print, Magensa and PAX documents)

    /** The cart's Send, as the order screen's Send tab does it ([fromSource] names the caller). */
    fun cartScreenSendClicked(fromSource: String) =
        MPKitchenManager.validateManagerPinForSendTicket(MPAddOrderManager.getKitchenResendStatus(), OrderTabSelected.Send, fromSource)

    /** Held by popups that may outlive the screen they print for. */
    val weakSelf = WeakReference(this)

    /** The refund's receipt; [forceStopDrawer] keeps the cash drawer shut. */
    fun printForRefund(model: MPTransactionObject, forceStopDrawer: Boolean) {
        val order = model.currentOrder ?: return
        MPPrintTriggerManager.startPrintingRefundReceipt(order, model.currentPayment, model.transaction, null, model.checkID, forceStopDrawer)
    }

    /** A Magensa answer for [model]'s current action (a void of the balance): its document; [completion] gets the transaction ID. */
    fun createMagensaTransactionDocument(response: HashMap<String, *>, model: MPTransactionObject, completion: (Boolean, String, MPTransactionObject) -> Unit) {
        val request = MPMagensaRequestObject().apply {
            transObject = model
            requestType = model.currentAction
        }
        val result = CreateDocumentFlow(request, null, HashMap<String, Any?>(response), model).execute(null)
        if (result == null) completion(false, "", model)
        else completion(true, result.transaction?.transactionID ?: "", result)
    }

    fun createPaxTransactionDocument(response: Any?, model: MPTransactionObject, completion: (Boolean, String, MPTransactionObject) -> Unit) =
        createGatewayTransactionDocument(response, model, completion) { o, d -> MPPaxHelperManager.getTransactionDetailFromPaxResponse(o, d) }
}
