/*
 * Answers a pending-transaction prompt: positive starts a payment chosen by the transaction's
 * gateway and entry type, negative flags the check in MPPaymentHelper2.dictPendingTrans. Results
 * go to a weakly held CommonListeners, so nothing is reported once it has been collected. For
 * gateways other than PAX, DIRECT_PAX and QUEST, onPositive does nothing and never calls the
 * completion.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

import java.lang.ref.WeakReference

class PendingTransactionAlertListener(
    private val trans: CBTransactionRequest,
    private val completion: WeakReference<CommonListeners>?,
    private val checkID: String
) : CommonListeners {

    override fun onPositive() {
        when (trans.gateWay) {
            // Matched by exact raw string, so trans.gateWay must be "directPax" or "pax" in that
            // case.
            MPPaymentGateway.DIRECT_PAX.rawValue, MPPaymentGateway.PAX.rawValue -> {
                when (trans.entryType) {
                    MPOrderPayType.CREDIT_CARD.rawValue -> {
                        // Credit passes a third argument of true that the debit call omits.
                        MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.CREDITCARD,false,true)
                        completion?.get()?.onCommonCallback(true)
                    }
                    MPOrderPayType.DEBIT_CARD.rawValue -> {
                        MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.DEBITCARD,false)
                        completion?.get()?.onCommonCallback(true)

                    }
                    MPOrderPayType.EBT.rawValue ->{
                        // Uses the top activity if there is one, else the global context.
                        MPPaymentHelper2.performEBTTransaction(MPUtility.getTopActivity() ?: MPGlobalCache.globalContext)
                        completion?.get()?.onCommonCallback(true)

                    }
                    else -> completion?.get()?.onCommonCallback(true)
                }
            }
            MPPaymentGateway.QUEST.rawValue -> {
                MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.CREDITCARD,false)
                completion?.get()?.onCommonCallback(true)
            }
        }
    }

    /**
     * The flag is set before the callback, so the listener already sees it.
     */
    override fun onNegative() {
        // Store checkID in dictPendingTrans
        MPPaymentHelper2.dictPendingTrans[checkID] = true
        // Call completion with false
        completion?.get()?.onCommonCallback(false)
    }
}
