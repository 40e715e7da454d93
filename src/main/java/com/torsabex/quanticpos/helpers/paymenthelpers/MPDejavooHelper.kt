package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

object MPDejavooHelper {

    private val DVPAYLITE = "DVPAYLITE"

    private var currentJob: Job? = null
    private val apiCallMutex = Mutex() // <-- synchronization lock for thread-safety

    // --------------------------------------------------------------------------------
    //* Dejavoo Code
    fun getTerminalState(): Boolean {
        return isTerminalAdded
    }

    fun setTerminalState(status: Boolean) {
        isTerminalAdded = status
    }

    fun onDejavooCreditPayment(payModel: MPPayModel, payReqObject: MPPaymentRequestObject) {
        // Without a context nothing is charged and nothing is shown.
        val ctx: Context = payModel.ctx ?: return

        // Take amount from pay Screen
        val payScreenTopViewAmount = MPPaymentManager.payScreenTopViewAmount
        // The top-view amount is taken as entered; 0.0 means nothing was typed, so the check
        // balance is used instead.
        MPPaymentManager.enteredAmount = payScreenTopViewAmount

        // if no amount is entered, use the check balance
        if (payScreenTopViewAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }

        // if entered amount is greater than bill balance.
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPAddOrderManager.getCurrentCheckBalance()) {
            // Cap the charge at the balance, e.g. entered 50.0 with balance 30.0 charges 30.0, and
            // the pay screen is refreshed to show it.
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }

        // amount validation
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0.0) {
            // Stop with no message when the balance is zero or negative.
            return
        }

        //* Original Transaction detail for Invoiced
        val strTransactionID: String = payReqObject.originalTransID

        // trannsaction Details for Invoiced
        val objTransactionDetail: CBTransactionDetail? =
            CouchbaseDBHelper.getTransactionDetailForTransID(strTransactionID, MPLocationManager.getLocationID())

        //* Fetch Saved card for resale
        var savedCardDetail: CBCardDetail? = null
        var isSavedCardResale: Boolean? = null

        if (payModel.customField != null) {
            // A cardDetail that is not a HashMap is ignored and no saved card is used.
            savedCardDetail = (payModel.customField!!["cardDetail"] as? HashMap<String, Any>)?.let { CBCardDetail().getObjectFromDictionary(it) }
            isSavedCardResale = payModel.customField!!["isFromResale"] as? Boolean
            if (isSavedCardResale != null) {
                // Only a real Boolean overrides fromResale; a missing or mistyped flag leaves it
                // as it was.
                payReqObject.fromResale = isSavedCardResale
            }
        }

        // cardDetail set for IPAY else dejavoo will take care
        if (savedCardDetail != null) {
            // With no original transaction ID, the branch below copies this card's token, expiry
            // and type.
            payReqObject.cbCardDetail = savedCardDetail
        }

        //* check transaction id is not blank(resale or void case)
        if (payReqObject.originalTransID.isNotEmpty()) {
            // if resale and void then transaction detail created for cardDetail
            payReqObject.token = objTransactionDetail?.token ?: ""
            payReqObject.expDate = objTransactionDetail?.expDate ?: ""
            payReqObject.cardType = objTransactionDetail?.cardType ?: ""
            // An original transaction wins over a saved card and forces resale even if
            // isFromResale was false; a missing detail leaves empty strings.
            payReqObject.fromResale = true
        } else if (payReqObject.cbCardDetail != null) {
            // otherwise take the details from the saved card
            payReqObject.token = payReqObject.cbCardDetail?.token ?: ""
            payReqObject.expDate = payReqObject.cbCardDetail?.cardExpDate ?: ""
            payReqObject.cardType = payReqObject.cbCardDetail?.cardType ?: ""
            payReqObject.fromResale = true
        }

        // check if authorizedCard present for barTab
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { status, _ ->
            if (status) {
                // batchtab
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard(payModel)
            } else {
                MPPaymentManager.doRefundForBarTab(ctx) { result ->
                    val strResult = result as Boolean

                    // Clear any restock data from an earlier attempt before validating again.
                    MPPaymentManager.dictReStock = null

                    //---------------- Inventory Validation----------------
                    var (isItemAvailable, availableMessage, dictReStock) = MPCommonFunctions().validateCartItems()

                    // keep the restock dictionary returned by the validation
                    if (dictReStock != null) {
                        MPPaymentManager.dictReStock = dictReStock
                    } else {
                        MPPaymentManager.dictReStock = null
                    }

                    // in hand system auto deduct on invoice or handleInventoryOnAddToCart=1
                    if ((MPAddOrderManager.getCurrentOrder()?.isInvoiced == 1) || MPCommonFunctions.getHandleInventoryOnAddToCart() == 1) {
                        // Stock was already deducted for invoiced orders or when inventory is
                        // handled on add to cart, so the stock check is skipped.
                        MPPaymentManager.dictReStock = null
                        isItemAvailable = true
                    }

                    if (isItemAvailable) {
                        // Reset the bar tab adjustment so an earlier value is not carried into
                        // this auth request.
                        MPPaymentManager.setBarTabAdjustingAmount(0.0)
                        createDejavooAuthRequest(payModel, payReqObject)
                    } else {
                        if (availableMessage != null) {
                            MPAddOrderManager.setInventoryErrorMessageForItem(availableMessage)
                            QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                        }
                    }
                }
            }
        }
    }

    // Global Variables
    private var terminalTPN = ""
    private var isTerminalAdded = false
    private var countapi = 0
}
