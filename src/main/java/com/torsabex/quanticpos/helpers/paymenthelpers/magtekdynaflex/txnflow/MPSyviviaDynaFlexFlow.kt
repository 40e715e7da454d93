/*
 * Builds a card-reader transaction for one payment request and hands it to
 * MPSyviviaDynaFlexTxnFlow. execute walks a chain of Step values through runStep, and each perform
 * method returns the next step, or EXIT_FLOW to stop. Validation passes straight on when the
 * network is up. When it is down, the flow checks the gateway's offline limits and asks the user
 * to confirm. The create step fills the shared transaction and NFC state that the start step then
 * passes on. Every failure or cancellation is reported once through the stored completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.txnflow

import com.syvivia.mobile.android.mtusdk.IDevice
import com.syvivia.mobile.android.mtusdk.PaymentMethod
import com.syvivia.mobile.android.mtusdk.Transaction
import com.syvivia.mobile.android.mtusdk.TransactionBuilder
import com.syvivia.mobile.android.mtusdk.VASMode
import com.syvivia.mobile.android.mtusdk.VASProtocol
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPTipType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaCardData
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.steps.Step
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.datamodels.MPPredefinedTipDM
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class MPSyviviaDynaFlexFlow(val payReqObject: MPPaymentRequestObject, val device: IDevice?) {
    /**
     * Tip display-mode codes written into the six tip slots through setTipNDisplayMode as bytes.
     */
    private var MODE_VALUE = 0
    private val MODE_CUSTOM = 1
    private val MODE_NO_TIP = 2
    private val MODE_DISABLED = 3
    /**
     * Set by execute before any step runs, so that failWith, the dialog callbacks and the start
     * step can all report through it.
     */
    var completion: ((MPSyviviaCardData?, MPError?)-> Unit)? = null
    /**
     * Built in performCreateTransaction and only read afterwards by performStartTransaction, so
     * CREATE_TRANSACTION must run before START_TRANSACTION.
     */
    private var transaction: Transaction? = null
    private var mNFCState: NFCState = NFCState.NONE

    suspend fun execute(completion: ((MPSyviviaCardData?, MPError?)-> Unit)?) {
        this.completion = completion
        var step: Step? = Step.VALIDATE_TRANSACTION
        // The loop ends only when runStep returns null. EXIT_FLOW has no branch in runStep, so it
        // lands in else and ends the loop.
        while (step != null) {
            showLogs("dynsaFlexFlowSteps",  step.name)
            step = runStep(step)
        }
    }

    private suspend fun runStep(step: Step):Step?{
        return when(step){
            Step.VALIDATE_TRANSACTION-> performValidateTransaction()
            Step.CREATE_TRANSACTION->performCreateTransaction()
            Step.START_TRANSACTION->performStartTransaction()
            Step.SHOW_LOADER->performShowLoader()
            else->null
        }
    }

    private suspend fun performValidateTransaction(): Step {
        // Without a foreground activity the network cannot be checked, so the flow fails at once.
        val topActivity = MPUtility.topActivity ?: return failWith(R.string.request_failed)
        if (MPUtility.isNetworkAvailable(topActivity)) {
            return Step.CREATE_TRANSACTION
        }
        val (eligible, msgRes) = isOfflineEligible()
        if (!eligible) {
           return failWith(msgRes)
        }
        // Offline: ask the user to confirm before continuing
        return withContext(Dispatchers.Main){
             suspendCancellableCoroutine { continuation->
                 MPDialogManager.showSmallConfirmationDialog(
                     localizedString(R.string.continue_txt),
                     message = localizedString(R.string.offline_txn_confirmation), title = "Confirmation",
                     listeners = object : CommonListeners {
                         override fun onPositive() {
                            // The isActive check means a cancelled coroutine is never resumed,
                            // which would throw.
                            if (continuation.isActive) {
                                continuation.resume(Step.CREATE_TRANSACTION)
                            }
                         }

                         override fun onNegative() {
                            if (continuation.isActive) {
                              // The cancellation is reported before EXIT_FLOW, so the caller still
                              // gets a result when the user declines.
                              completion?.invoke(null, MPError(localizedString(R.string.cancelled)))
                                continuation.resume(Step.EXIT_FLOW)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Reports the localized message as an MPError through completion, if one is set, and returns
     * EXIT_FLOW so the loop stops.
     */
    fun failWith(msgRes: Int):Step{
        completion?.let { it(null, MPError(localizedString(msgRes))) }
        return Step.EXIT_FLOW
    }

    private  fun performCreateTransaction():Step{
        // A missing reader ends the flow with an error before any Transaction is built.
        if (device == null) {
            completion?.let {
                it(null, MPError(localizedString(R.string.hardware_terminal_is_not_attached)))
            }
            return Step.EXIT_FLOW
        }
        val transactionAmount = payReqObject.amount.toString()
        val transactionMessage = ""
        val transactionType: Byte = 45
        // The four flags select the payment methods the reader offers. Whether NFC is among them
        // is checked further down.
        var paymentMethods = TransactionBuilder.GetPaymentMethods(true, true, true, false)
        val preDefinedTips: ArrayList<MPPredefinedTipDM> = getPredefinedTips()
        transaction = Transaction(transactionType, paymentMethods, transactionAmount, transactionMessage, true, true, 0)
        transaction!!.setAppleVASMode(VASMode.Single)
        transaction!!.setAppleVASProtocol(VASProtocol.Full)
        transaction!!.setDisplayAmountForQuickChip(true)

        val terminalObj = device.getDeviceInfo()
        val isDynaFlexGo = terminalObj.getModel().equals("DynaFlex II Go", ignoreCase = true)
        var isAuth = payReqObject.transType.equals("auth", true)
        var surchargeObjectForLocation = MPPaymentGatewayManager.getSurchargeObjectForLocation(payReqObject.gateway, "")
        val showTips = payReqObject.gateway?.enableTerminalTip == 1 && (surchargeObjectForLocation?.tipRequest == 1 || surchargeObjectForLocation?.displayOnWindow == 1)

        // Tips are set up on the reader only when the model is not DynaFlex II Go, the request is
        // not an auth, and the gateway enables terminal tips with the location's surcharge object
        // asking for them.
        if (!isDynaFlexGo && !isAuth && showTips) {
            val displayModes = intArrayOf(MODE_DISABLED, MODE_DISABLED, MODE_DISABLED,
                MODE_DISABLED, MODE_DISABLED, MODE_DISABLED)
            val displayValues = arrayOfNulls<String>(6)
            var idx = 0
            // At most four predefined tips fit. For example, with three tips, slots 0 to 2 get
            // MODE_VALUE, slot 3 gets MODE_NO_TIP, slot 4 gets MODE_CUSTOM, and slot 5 stays
            // MODE_DISABLED.
            var count = minOf(preDefinedTips.size, 4)
            for (i in 0 until idx + count) {
                displayModes[idx + i] = MODE_VALUE
                val value = preDefinedTips.get(i).value
                displayValues[idx + i] = ""+(value)
            }
            // No Tip goes right after the value slots, and count is increased so that Custom lands
            // in the next slot.
            if (idx + count < displayModes.size) {
                displayModes[idx + count] = MODE_NO_TIP
                count++
            }
            if (idx + count < displayModes.size) {
                displayModes[idx + count] = MODE_CUSTOM
            }
            if (preDefinedTips.isNotEmpty()) {
                // The first tip's tipApplyType decides how all the slots are read. If it is
                // neither PCT nor AMT, tip mode 0 is set and the slots are not applied.
                when (preDefinedTips[0].tipApplyType) {
                    MPTipType.PCT -> {
                        // Percent tips are sent as fractions. For example, the value "15" becomes
                        // 15.0 after rounding, then "0.1500".
                        transaction!!.setTipMode(1)
                        transaction!!.setTip1DisplayMode(displayModes[0].toByte())
                        displayValues[0]?.let { transaction!!.setTip1Value(percentToFraction(roundTo2Decimal(it.toDouble()).toString())) }
                        transaction!!.setTip2DisplayMode(displayModes[1].toByte())
                        displayValues[1]?.let { transaction!!.setTip2Value(percentToFraction(roundTo2Decimal(it.toDouble()).toString())) }
                        transaction!!.setTip3DisplayMode(displayModes[2].toByte())
                        displayValues[2]?.let { transaction!!.setTip3Value(percentToFraction(roundTo2Decimal(it.toDouble()).toString())) }
                        transaction!!.setTip4DisplayMode(displayModes[3].toByte())
                        displayValues[3]?.let { transaction!!.setTip4Value(percentToFraction(roundTo2Decimal(it.toDouble()).toString())) }
                        transaction!!.setTip5DisplayMode(displayModes[4].toByte())
                        displayValues[4]?.let { transaction!!.setTip5Value(percentToFraction("")) }
                        transaction!!.setTip6DisplayMode(displayModes[5].toByte())
                        displayValues[5]?.let { transaction!!.setTip6Value(percentToFraction("")) }
                    }
                    MPTipType.AMT -> {
                        // Amount tips pass the stored value string as it is.
                        transaction!!.setTipMode(2)
                        transaction!!.setTip1DisplayMode(displayModes[0].toByte())
                        displayValues[0]?.let { transaction!!.setTip1Value(it) }
                        transaction!!.setTip2DisplayMode(displayModes[1].toByte())
                        displayValues[1]?.let { transaction!!.setTip2Value(it) }
                        transaction!!.setTip3DisplayMode(displayModes[2].toByte())
                        displayValues[2]?.let { transaction!!.setTip3Value(it) }
                        transaction!!.setTip4DisplayMode(displayModes[3].toByte())
                        displayValues[3]?.let { transaction!!.setTip4Value(it) }
                        transaction!!.setTip5DisplayMode(displayModes[4].toByte())
                        displayValues[4]?.let { transaction!!.setTip5Value(it) }
                        transaction!!.setTip6DisplayMode(displayModes[5].toByte())
                        displayValues[5]?.let { transaction!!.setTip6Value(it) }
                    }
                    else -> {
                        transaction!!.setTipMode(0)
                    }
                }
            }
        }
        // Records whether the transaction can take NFC, so that the hand-off flow receives that
        // state.
        if(transaction?.PaymentMethods() != null) {
            val supportedPaymentMethods = transaction!!.PaymentMethods()
            if (supportedPaymentMethods.contains(PaymentMethod.NFC)) {
                mNFCState = NFCState.ENABLED
            }
        }
        transaction!!.setPreventMSRSignatureForCardWithICC(true)
        return Step.START_TRANSACTION
    }

    private suspend fun performStartTransaction():Step{
        // The hand-off runs only when a completion is set. Either way EXIT_FLOW is returned, so
        // this flow ends once the transaction flow has finished or was skipped.
        completion?.let {
            val dynaFlexFlow = MPSyviviaDynaFlexTxnFlow(transaction, device, mNFCState)
            dynaFlexFlow.execute(it)
        }
        return Step.EXIT_FLOW
    }

    private  fun performShowLoader():Step{
       // The loader is launched without waiting on it, and the flow moves on to building the
       // transaction.
       CoroutineScope(Dispatchers.Main).launch { QMessage.showLoader("Swipe, insert credit card....")}
        return Step.CREATE_TRANSACTION
    }

    private fun getPredefinedTips():ArrayList<MPPredefinedTipDM>{
        // Copies the location's stored tips into new objects. If none are stored or the lookup
        // gives null, the cached default tips are used instead.
        var tipsObjArray = CouchbaseDBHelper.getPredefinedTipsForLocation(MPLocationManager.getLocationID())
        var predefinedTips = arrayListOf<MPPredefinedTipDM>()
        tipsObjArray?.let { predefinedTipObject->
            predefinedTipObject.forEach{
                val predefinedTipObj = MPPredefinedTipDM()
                predefinedTipObj.apply {
                    isCustom = it.isCustom; tipLabel = it.tipLabel; tipType = it.tipType; value = it.value
                }
                predefinedTips?.add(predefinedTipObj)
            }
        }
        if(predefinedTips.isEmpty()){
            predefinedTips = MPCacheManager.getDefaultPreDefinedTips()
        }
        return predefinedTips
    }

   /**
    * Returns whether an offline sale is allowed, paired with the string resource that explains a
    * refusal. A successful result pairs true with 0.
    */
   fun isOfflineEligible(): Pair<Boolean, Int> {
        // A pending offline payment is a PAY transaction marked offline whose isExecuted is null
        // or 1.
        fun isPendingOfflinePay(txn: CBTransaction): Boolean {
            return txn.transactionType.equals(MPTransactionType.PAY.rawValue, true) &&
                    txn.isOffline == 1 &&
                    (txn.isExecuted == null || txn.isExecuted == 1)
        }

        val gw = payReqObject.gateway ?: return false to R.string.internet_offline
        // Offline payment applies only to SALE actions that are not auth, on a gateway with
        // isOffline equal to 1.
        if (gw.isOffline != 1 || payReqObject.currentAction != MPSaleScreenAction.SALE || payReqObject.transType.equals("auth", true)) {
            return false to R.string.internet_offline
        }

        val pendingTxns = ArrayList<CBTransaction>()
        var offlineAmount = 0.0
        val payments = CouchbaseDBHelper.getAllPaymentDocumentByLocationIdAndTerminalId(
            MPLocationManager.getLocationID(),
            MPTerminalManager.getTerminalID()
        )

        var pendingCount =0
        payments.forEach {payment->
            pendingCount+=payment.transactionList?.count { isPendingOfflinePay(it) } ?:0
        }

        // Collects the same pending transactions that were counted above, so their amounts can be
        // summed.
        payments.forEach { payment->
            pendingTxns += payment.transactionList?.filter { isPendingOfflinePay(it) } ?: emptyList()
        }

        pendingTxns.forEach { txn->
            offlineAmount += (txn.paidAmount ?: 0.0) + (txn.surChargeFee ?: 0.0)
        }

        val maxCount = gw.offlineTxnCount ?: 0
        // A count limit of 0 or null means no count limit. Otherwise the limit is reached once the
        // number pending equals it.
        if (maxCount != 0 && pendingCount >= maxCount) {
            return false to R.string.offline_txn_count_fail
        }
        // A missing per-transaction maximum is taken as 0.0, so any positive amount is then
        // refused.
        if (payReqObject.amount > (gw.offlineTxnMaxAmount ?: 0.0)) {
            return false to R.string.offline_max_amount_fail
        }
        // Checks the running total. For example, with a limit of 500, 450 already pending and a
        // new sale of 60, the total is 510, so the sale is refused.
        if (offlineAmount + payReqObject.amount > (gw.totalOfflineTxnAmount ?: 0.0)) {
            return false to R.string.total_offline_max_amount_fail
        }
        return true to 0
    }

    /**
     * Turns a percent string into a four-place fraction. Locale.US keeps the decimal separator a
     * dot.
     */
    private fun percentToFraction(percent: String): String {
        try {
            if (percent.isNotEmpty()) {
                return String.format(Locale.US, "%.4f", percent.toDouble() / 100)
            }
        } catch (_: Exception) {
        }
        // An empty string or one that fails to parse falls through to "0.0000".
        return "0.0000"
    }
}
