package com.torsabex.quanticpos.helpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPGiftCardManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBCreditSurcharge
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.model.cbmodels.CBCustomerReward
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBRewardHistory
import com.torsabex.quanticpos.model.cbmodels.CBRewardProgram
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment
import com.torsabex.quanticpos.socket.tcpsocket.MPTCPDataManager
import com.torsabex.quanticpos.socket.tcpsocket.MPTCPSocketManger
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.home.MPOrderFragment
import java.lang.ref.WeakReference
import java.util.Date

/**
 * Singleton whose only stored state is dictPendingTrans; every other method works on global order,
 * check, customer and payment state, so callers must set the current order and current check ID in
 * MPAddOrderManager before calling the methods that read them.
 */
object MPPaymentHelper2 {
    /**
     * Reports false through the completion, without a dialog, in these cases: the check was
     * already acknowledged, the top screen is not the order fragment, no pending request exists,
     * the gateway is not DIRECT_PAX, PAX or QUEST, the check is EBT, or the order is already paid.
     * Otherwise it shows a confirmation and forwards the user's answer. The listener is held
     * weakly, so if it has been collected no callback runs at all.
     */
    fun showPendingTransactionAlert(order: CBOrder?, checkID: String, completion: WeakReference<CommonListeners>?) {

        // A check the user already confirmed is never warned about again while its entry stays
        // true.
        if (dictPendingTrans[checkID] == true) {
            completion?.get()?.onCommonCallback(false)
            return
        }
        // The safe cast yields null on any other activity, and null is not an MPOrderFragment, so
        // the test below also exits in that case.
        val currentActivity = MPUtility.topActivity as? MPOrderScreen
        if (currentActivity?.visibleFragment !is MPOrderFragment) {
            completion?.get()?.onCommonCallback(false)
            return
        }

        // With an empty order ID the lookup returns null, so no warning is shown.
        val pendingTransactionRequest = if (order != null) getAnyPendingTransactionRequestForOrder(order?.orderID ?: "", checkID) else null

        if (pendingTransactionRequest != null) {
            var currentCheck: CBCheck? = null
            // Only these three gateways give a check; for any other gateway currentCheck stays
            // null, the condition below fails and the code falls through to the final false
            // callback.
            if (pendingTransactionRequest.gateWay == MPPaymentGateway.DIRECT_PAX.rawValue ||
                    pendingTransactionRequest.gateWay == MPPaymentGateway.PAX.rawValue ||
                    pendingTransactionRequest.gateWay == MPPaymentGateway.QUEST.rawValue) {
                // Not-null assertion holds because a non-null pending request is only produced
                // when order was non-null above.
                currentCheck = MPAddOrderManager.getCheckFromOrder(order!!, checkID)
            }

            // Check check type is not ebt and order not already paid, before alerting for transaction under process
            if (currentCheck != null && currentCheck.checkType != "ebt" && !MPPaymentManager.isOrderAlreadyPaid()) {

                // The dialog result drives the listener below; the completion only fires after the
                // user answers.
                MPDialogManager.showSmallConfirmationDialog(localizedString(id = R.string.card), localizedString(id = R.string.cancel),
                        localizedString(id = R.string.looks_like_the_last_transaction_is_under_process), localizedString(id = R.string.transaction_under_process),
                        object : CommonListeners {
                            override fun onCommonCallback(isSuccess: Boolean) {
                                if (isSuccess) {
                                    // The check is recorded only on confirmation, so declining
                                    // lets the warning appear again next time.
                                    dictPendingTrans[checkID] = true
                                }
                                completion?.get()?.onCommonCallback(isSuccess)
                            }
                        })
                // This return stops the fallback false callback below from also firing, which
                // would otherwise notify the completion twice.
                return

            }
        }
        // Single fallback for every path that does not show the dialog.
        completion?.get()?.onCommonCallback(false)

    }

    /**
     * Looks up a transaction request for this order and check that was created on or after the
     * start of the location's current day; empty IDs return null without querying.
     */
    private fun getAnyPendingTransactionRequestForOrder(orderID: String, checkID: String): CBTransactionRequest? {
        // The Pair's first element is the day's start as a calendar; its milliseconds are passed
        // to the query as a Double.
        val todayStartEndTime = MPCommonFunctions.getLocationTodayStartEndTime()
        val todayStartTimeInMilliSecond = todayStartEndTime.first.timeInMillis
        return if (!orderID.isNullOrEmpty() && !checkID.isNullOrEmpty()) {
            CouchbaseDBHelper5.getTransactionRequestForWarning(orderID, checkID, MPLocationManager.getLocationID(), todayStartTimeInMilliSecond.toDouble())
        } else null
    }

    /**
     * For a "PCT" value type, compared case-insensitively through toUpper, returns amount × value
     * / 100 rounded to two decimals. For example, 50.0 at 3.5 gives 1.75. A null value counts as
     * 0. For any other value type the input amount is returned unchanged.
     */
    fun calculateSurchargeForAmount(amount: Double, surcCharge: CBCreditSurcharge): Double {
        var surchargeAmount = amount
        if (surcCharge.valueType.toUpper() == "PCT") {
            surchargeAmount = (surchargeAmount * (surcCharge.value ?: 0.0) / 100).roundTo2Decimal()
        }
        return surchargeAmount
    }

    /**
     * Runs the optional EBT balance check first. If it passes, the method can strip extra charges
     * and gratuity from the current check and apply the EBT tax exemption, then starts an EBT sale
     * on the current credit gateway. A declined or failed balance check ends the flow without
     * starting the sale.
     */
    fun performEBTTransaction(ctx: Context) {


        // Before Going For EBT Balance and Continue EBT Payment Selection
        performEBTBalanceCheck { isBalanceAvailable ->
            if (isBalanceAvailable) {

                // Adding Some EBT eligible Item Filtering based on configuration
                if (MPCommonFunctions.enableEBTEligibleItem == 1 && MPAddOrderManager.currentOrder != null) {

                    // Filtering only runs when EBT eligible items are enabled, an order is current
                    // and the current check is found in it.
                    if (MPAddOrderManager.getCheckFromOrder(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "") != null) {
                        val currentCheck = MPAddOrderManager.getCheckFromOrder(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "")
                        currentCheck?.run {
                            // The exemption is read before the charge fields are cleared and then
                            // applied to the whole current check below.
                            val ebtTax = MPOrderHelper3.getEBTTaxExempt()

                            // Remove Extra Charges
                            this.extraChargeList = null
                            // Gratuity value, type, amount and level are reset together with the
                            // extra-charge list, totals and tax, so no part of a gratuity or extra
                            // charge remains on the check.
                            this.gratuityVal = 0.0
                            this.gratuityType = null
                            this.gratuityAmount = 0.0
                            this.gratuityLevel = null
                            this.totalExtraCharge = null
                            this.extraChargeTax = null

                            // Add EBT Eligible Items into EBT Tax
                            MPOrderHelper3.addEBTTaxExemptOnWholeCheck(ebtTax, MPAddOrderManager.currentCheckID ?: "")
                        }
                    }
                }
                // The sale always goes to whichever gateway is configured for the CREDIT type,
                // whether or not the filtering above ran.
                MPPaymentManager.initializePaymentGatway(ctx, MPOrderPayType.EBT, MPSaleScreenAction.SALE, MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT))
            }
        }
    }

    /**
     * Calls back with true immediately unless the displayEBTbalanceOnCheckout setting is 1 and the
     * current check type is one of the three EBT types. In that case it queries the gateway. On
     * success it shows the balance and passes on the user's continue choice; on failure it shows
     * the gateway's message and passes false.
     */
    private fun performEBTBalanceCheck(callback: (Boolean) -> Unit) {
        if (MPConfigurationManager.getConfigurationIntValueForKey("displayEBTbalanceOnCheckout", 0) == 1) {
            val checkType = MPAddOrderManager.currentCheck?.checkType
            // A null or non-EBT check type is not in the list, so the payment continues without a
            // balance query.
            if (listOf("ebt", "ebtcash", "ebtfood").contains(checkType)) {
                preformEBTBalanceCheckOnGty(checkType ?: "") { success, balance, message ->
                    if (success) {
                        // The user's choice in the balance dialog becomes the result, so
                        // cancelling here stops performEBTTransaction before the sale starts.
                        MPDialogManager.showEBTBalanceDialog(balance) { isContinued ->
                            if (isContinued) {
                                callback(true)
                            } else {
                                callback(false)
                            }
                        }
                    } else {
                        // The message comes from the gateway helper or is the fixed
                        // unsupported-gateway text below.
                        MPDialogManager.showSmallMessageDialog(message = message)
                        callback(false)
                    }
                }
            } else {
                callback(true)
            }
        } else {
            callback(true)
        }
    }

    /**
     * Dispatches the balance request to the helper for the current CREDIT gateway. On failure the
     * balance is always reported as 0.0, whatever the helper returned, and the helper's message is
     * kept.
     */
    private fun preformEBTBalanceCheckOnGty(checkType: String, callback: (success: Boolean, balance: Double, message: String) -> Unit) {
        when (MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT)) {
            MPPaymentGateway.DEJAVOO -> {
                MPDejavooHelper.checkEBTBalance(checkType) { success, ebtBalance, message ->
                    if (success) {
                        callback(true, ebtBalance, message)
                    } else {
                        callback(false, 0.0, message)
                    }
                }
            }

            MPPaymentGateway.DIRECT_PAX -> {
                MPPaxHelperManager.createEBTBalanceRequest(checkType) { success, ebtBalance, message ->
                    if (success) {
                        callback(true, ebtBalance, message)
                    } else {
                        callback(false, 0.0, message)
                    }
                }
            }

            else -> {
                // Any gateway other than DEJAVOO and DIRECT_PAX fails here without contacting a
                // device.
                callback(false, 0.0, "Gateway not supported")
            }
        }
    }

    /**
     * Returns true after showing a message when a delivery order has no driver. This requires
     * forceDeliveryDriverBeforePayment to be 1 and the showAssignDeliverySection setting to be 1.
     * A true result tells the caller to stop the payment; every other case returns false silently.
     */
    fun showAssignDriverDialog(): Boolean {
        val order = MPAddOrderManager.currentOrder
        if (MPCommonFunctions.forceDeliveryDriverBeforePayment == 1 && order != null && order.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue) {
            // With the assign-delivery section hidden, payment is not blocked even if no driver is
            // set.
            if (order.driverID.isNullOrEmpty() && MPConfigurationManager.getConfigurationIntValueForKey("showAssignDeliverySection", 0) == 1) {
                val error = MPError(message = localizedString(id = R.string.assign_driver_before_closing_order))
                MPDialogManager.showSmallMessageDialog(message = error.displayMessage)
                return true
            }
        }
        return false
    }

    /**
     * Returns true and shows a message when the current order has a customer, a reward program is
     * loaded and the current customer has loyalty disabled. A null order gives a null customer ID,
     * which counts as empty and yields false.
     */
    fun showNotEligibleForRedeemPoints(): Boolean {
        val order = MPAddOrderManager.currentOrder
        if (!order?.customerID.isNullOrEmpty() && MPCustomerManager.mRewardProgram != null) {
            if (MPAddOrderManager.currentCustomer?.disableLoyalty == 1) {
                val error = MPError(message = localizedString(id = R.string.not_eligible_for_redeem_coupon))
                MPDialogManager.showSmallMessageDialog(message = error.displayMessage)
                return true
            }
        }
        return false
    }


    /**
     * Decides whether a payment may start. It reports completion(true) to continue, or
     * completion(false, error) to block with a message. Some paths end without calling completion:
     * when the driver dialog is shown, when a redeem prompt fails with no error, when stock
     * validation fails with no message, and when a redeem leaves the check balance at zero. In
     * that last case the check is closed through
     * performPaymentIfOrderGettingClosedByRewardDiscount.
     */
    fun promptBeforePaymentStart(payReqObject: MPPaymentRequestObject, completion: (Boolean, MPError?, MPPaymentRequestObject) -> Unit) {
        // The message is shown by showAssignDriverDialog itself, so the caller only sees that
        // completion never arrives.
        if (showAssignDriverDialog()) {
            return
        }

        val order = MPAddOrderManager.currentOrder
        // Non-null when a reward-point discount is applied to the current check; the same lookup
        // with the extra true argument is used below to decide the error paths.
        val isRewardDiscountEligible = order?.let { MPOrderHelper2.getAppliedRewardPointDiscount(it, MPAddOrderManager.currentCheckID ?: "") }
        // The first element of the returned tuple is the customer ID used to load the saved
        // customer.
        val customerInfoTuple = MPAddOrderManager.getCustomerIDFromOrderCheck(order, MPAddOrderManager.currentCheckID ?: "")
        // The customer is loaded only when a reward program exists, so with no program every
        // reward branch below sees a null customer.
        val customerObject = if (MPCustomerManager.mRewardProgram != null && MPAddOrderManager.currentOrder != null) {
            val customerId = customerInfoTuple.first
            if (!customerId.isNullOrEmpty()) CouchbaseDBHelper.getCustomerIfSaved(customerId)
            else null
        } else {
            null
        }
        // House-account payments cannot be combined with redeemed points; an applied reward
        // discount blocks them with an error.
        val isHouseAccount = payReqObject.userDefined?.isHouseAccount == 1
        if (isHouseAccount && MPAddOrderManager.currentOrder != null) {
            val rewardPointDiscountObject = order?.let { MPOrderHelper2.getAppliedRewardPointDiscount(it, MPAddOrderManager.currentCheckID ?: "", true) }
            if (rewardPointDiscountObject != null) {
                val error = MPError(message = localizedString(id = R.string.you_cannot_redeem_points_with_this_payment_method))
                completion(false, error, payReqObject)
                return
            }
        }
        // With no reward discount applied, a house-account payment skips all reward validation and
        // continues.
        if (payReqObject.userDefined?.isHouseAccount == 1) {
            completion(true, null, payReqObject)
            return
        }
        // When a discount is applied, the customer's unexpired coupon total must still cover the
        // redeemed points.
        if (isRewardDiscountEligible != null) {
            val rewardPointDiscountObject = order?.let { MPOrderHelper2.getAppliedRewardPointDiscount(it, MPAddOrderManager.currentCheckID ?: "", true) }
            // A missing customer or an empty reward list skips this block and reaches the error at
            // the next check.
            if (rewardPointDiscountObject != null && customerObject != null) {
                if (!customerObject.rewardList.isNullOrEmpty()) {
                    val rewardListValidation = validateCustomerRewardList(customerObject.rewardList!!)
                    // For example, 500 applied points against a valid total of 520 continues,
                    // while the same 500 against 480 returns the not-valid-anymore error.
                    if ((isRewardDiscountEligible.loyaltyPoints ?: 0.0) <= rewardListValidation.second) {
                        completion(true, null, payReqObject)
                        return
                    }
                    val error = MPError(message = localizedString(id = R.string.applied_rewards_points_are_not_valid_anymore_please_reward_discount_continue))
                    completion(false, error, payReqObject)
                    return
                }
            }
            // Reached with an applied discount when the customer or their coupons are missing, so
            // the points cannot be confirmed.
            if (rewardPointDiscountObject != null) {
                val error = MPError(message = localizedString(id = R.string.rewards_points_are_not_valid_please_remove_reward_discount))
                completion(false, error, payReqObject)
                return
            }
        } else {
            // With no discount applied, the user may be offered a redeem prompt, but only when the
            // customer has coupons and the check has not been partly paid.
            if (customerObject != null && !customerObject.rewardList.isNullOrEmpty() && !MPAddOrderManager.isCheckPartiallyPaid()) {
                val rewardListValidation = validateCustomerRewardList(customerObject.rewardList!!)
                if (rewardListValidation.second > 0.0) {
                    // Below the accrual target there is nothing to redeem yet, so payment
                    // continues. For example, target 100 and total 80 continue, while total 120
                    // goes on to the prompt logic. A target of 0 or null always goes on to the
                    // prompt logic.
                    if ((MPCustomerManager.mRewardProgram?.accrualTarget ?: 0.0) > 0.0 && (MPCustomerManager.mRewardProgram!!.accrualTarget!! > rewardListValidation.second)) {
                        completion(true, null, payReqObject)
                        return
                    } else {
                        var destinationClientType = MPSocketDataManager.MPSocketClientAppType.NONE
                        if (MPCommonFunctions.isCDSInternallyAttachedToPOS()) {
                            destinationClientType = MPSocketDataManager.MPSocketClientAppType.CDS
                        } else {
                            val currentGateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                            val deviceIP = currentGateway?.ccTerminalIP ?: ""
                            val apioIP = MPTCPDataManager.getClientIPFromAppType(MPSocketDataManager.MPSocketClientAppType.APIO) ?: deviceIP
                            val isAPIO = currentGateway?.ccTerminalType == MPCCGatewayTerminalType.APIO.rawValue

                            if (isAPIO && deviceIP.isNotEmpty() &&
                                    MPCommonFunctions.enableCreditSurcharge == 1 &&
                                    !MPConfigurationManager.hideDebitPromptOnCDS &&
                                    MPTCPSocketManger.isClientConnectedWithIP(apioIP)) {
                                destinationClientType = MPSocketDataManager.MPSocketClientAppType.APIO
                            }
                        }
                        // The POS prompt is tried first; the customer-display prompt below is used
                        // only when the POS prompt setting is off. Both require loyalty to be
                        // enabled for the customer and redemption to be allowed with the current
                        // discounts.
                        if (MPAddOrderManager.currentCustomer?.disableLoyalty != 1 &&
                                MPCommonFunctions.promptRedeemPointWhilePaymentOnPOS == 1 &&
                                !MPOrderHelper2.isRedemptionNotAllowedWithDiscount()
                        ) {

                            // validateCartItems returns a triple: whether stock is valid, an error
                            // message, and the list of items to restock.
                            val stockValidation = MPCommonFunctions().validateCartItems()
                            val validToken = stockValidation.first
                            val message = stockValidation.second
                            val reStockList = stockValidation.third
                            // The restock list is stored for later payment steps and is cleared
                            // below when stock is not validated here.
                            MPPaymentManager.dictReStock = reStockList
                            // Invoiced orders and setups that handle inventory when items are
                            // added to the cart bypass the stock result entirely.
                            var allowedAddToCart = (MPAddOrderManager.currentOrder?.isInvoiced == 1 ||
                                    MPCommonFunctions.handleInventoryOnAddToCart == 1
                                    ) || validToken

                            if (MPAddOrderManager.currentOrder?.isInvoiced == 1 || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                                MPPaymentManager.dictReStock = null
                            }

                            // A failed stock check with a null message ends the flow here with no
                            // completion call.
                            if (allowedAddToCart) {
                                // After the redeem dialog, a balance that rounds to 0.00 closes
                                // the check as a reward payment instead of continuing. Otherwise
                                // the possibly updated request pyReq is passed on.
                                MPCDSManager.showRedeemPointsOnPOS(payReqObject = payReqObject) { success, error, pyReq ->
                                    if (success) {
                                        val currentOrder = MPAddOrderManager.currentOrder
                                        val currentCheck = if (currentOrder != null) MPAddOrderManager.getCheckFromOrder(currentOrder, MPAddOrderManager.currentCheckID ?: "") else null
                                        if (currentCheck != null) {
                                            if (currentCheck.balanceAmount?.roundTo2Decimal() == 0.0) {
                                                performPaymentIfOrderGettingClosedByRewardDiscount()
                                            } else {
                                                completion(true, null, pyReq)
                                            }
                                        } else {
                                            completion(true, null, pyReq)
                                        }
                                    } else {
                                        // A failure with a null error produces no completion call.
                                        if (error != null) completion(false, error, pyReq)
                                    }
                                }
                            } else if (message != null) {
                                // Items are marked with the stock message and the user sees a
                                // toast before the payment is blocked.
                                MPAddOrderManager.setInventoryErrorMessageForItem(message)
                                QMessage.showToast(localizedString(id = R.string.some_items_are_not_available_in_stock))
                                completion(false, MPError(message = localizedString(id = R.string.some_items_are_not_available_in_stock)), payReqObject)
                            }
                            // Returning here keeps the final completion(true) below from firing
                            // after the asynchronous prompt.
                            return
                        } else if (MPAddOrderManager.currentCustomer?.disableLoyalty != 1 &&
                                MPCommonFunctions.promptRedeemPointWhilePaymentOnCDS == 1 &&
                                !MPOrderHelper2.isRedemptionNotAllowedWithDiscount()
                        ) {

                            // Same stock handling as the POS branch, repeated for the
                            // customer-display prompt.
                            val stockValidation = MPCommonFunctions().validateCartItems()
                            val validToken = stockValidation.first
                            val message = stockValidation.second
                            val reStockList = stockValidation.third
                            MPPaymentManager.dictReStock = reStockList
                            var allowedAddToCart = (MPAddOrderManager.currentOrder?.isInvoiced == 1 ||
                                    MPCommonFunctions.handleInventoryOnAddToCart == 1
                                    ) || validToken

                            if (MPAddOrderManager.currentOrder?.isInvoiced == 1 || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                                MPPaymentManager.dictReStock = null
                            }

                            if (allowedAddToCart) {
                                // Same result handling as the POS prompt, but the redeem popup is
                                // shown on the customer display.
                                MPCDSManager.sendRedeemPointPopupRequestFromPOS(payReqObject = payReqObject) { success, error, pyReq ->

                                    if (success) {
                                        val currentOrder = MPAddOrderManager.currentOrder
                                        val currentCheck = if (currentOrder != null) MPAddOrderManager.getCheckFromOrder(currentOrder, MPAddOrderManager.currentCheckID ?: "") else null
                                        if (currentCheck != null) {
                                            if (currentCheck.balanceAmount?.roundTo2Decimal() == 0.0) {
                                                performPaymentIfOrderGettingClosedByRewardDiscount()
                                            } else {
                                                completion(true, null, pyReq)
                                            }
                                        } else {
                                            completion(true, null, pyReq)
                                        }
                                    } else {
                                        if (error != null) completion(false, error, pyReq)
                                    }
                                }
                            } else if (message != null) {
                                MPAddOrderManager.setInventoryErrorMessageForItem(message)
                                QMessage.showToast(localizedString(id = R.string.some_items_are_not_available_in_stock))
                                completion(false, MPError(message = localizedString(id = R.string.some_items_are_not_available_in_stock)), payReqObject)
                            }
                            return
                        }
                    }
                }
            }
        }
        // Default when no rule above blocked or deferred the payment.
        completion(true, null, payReqObject)
    }

    /**
     * Shows the deposit picker. For each changed deposit it adds the deposit to the order and
     * refreshes the tendered amount. When the current check's balance is then exactly 0.0, it
     * records a zero-amount DEPOSIT transaction that force-closes the order stamped PAID.
     */
    fun showDepositListView(aryDeposit: ArrayList<CBCustomerDeposit>) {
        MPDialogManager.showDepositRedeemDialog(aryDeposit) { changedDeposit ->
            MPOrderHelper3.addDepositOnOrder(changedDeposit)
            // The refresh runs before the balance test so the pay screen shows the deposit even
            // when the check stays open.
            MPPaymentManager.refreshPayScreenTenderedAmount()
            val currentOrder = MPAddOrderManager.currentOrder
            if (currentOrder != null) {
                val currentCheck = MPAddOrderManager.getCheckFromOrder(currentOrder, MPAddOrderManager.currentCheckID ?: "")
                // Exact comparison without rounding, unlike the reward path, so a leftover such as
                // 0.001 keeps the check open.
                if (currentCheck != null && (currentCheck.balanceAmount == 0.0)) {
                    val transObject = MPTransactionObject()
                    transObject.currentAmount = 0.0
                    transObject.actualPaidAmount = 0.0
                    transObject.paymentType = MPOrderPayType.DEPOSIT.rawValue
                    transObject.checkID = currentCheck.checkID
                    transObject.gateway = MPPaymentGateway.DEPOSIT
                    transObject.currentOrder = currentOrder
                    // No existing payment is attached to this deposit-closing transaction.
                    transObject.currentPayment = null
                    transObject.forceCloseOrder = true
                    transObject.orderCloseType = MPPaidOrderStamp.PAID
                    transObject.transactionType = MPTransactionType.PAY
                    transObject.currentAction = MPTransactionAction.DEPOSIT

                    // The created document's payment becomes the shared current payment before the
                    // post-payment handling runs.
                    val payArgument = MPPaymentManager.createATransactionDocument(transObject)
                    MPPaymentManager.paymentObject = payArgument.currentPayment
                    MPPaymentManager.handleCallBackAfterPayment(MPUtility.topActivity ?: MPGlobalCache.globalContext, transObject)
                }
            }
        }
    }

    /**
     * Collects REFUND and TIPREFUND transactions, keeping only the first one for each
     * transactionRef. Later entries with the same reference are dropped, and entries with null
     * references count as equal, so only one of them is kept.
     */
    fun getRefundedTransListFromTransList(aryTrans: ArrayList<CBTransaction>): ArrayList<CBTransaction> {
        val aryRefundedTransList = ArrayList<CBTransaction>()
        for (transactionDoc in aryTrans) {
            if (transactionDoc.transactionType == MPTransactionType.REFUND.rawValue || transactionDoc.transactionType == MPTransactionType.TIPREFUND.rawValue) {
                // Linear search per entry; input order decides which duplicate survives.
                if (aryRefundedTransList.firstOrNull { it.transactionRef == transactionDoc.transactionRef } == null) {
                    aryRefundedTransList.add(transactionDoc)
                }
            }
        }
        return aryRefundedTransList
    }

    /**
     * True only when the order has a tab or authorization transaction ID, is treated as
     * authorized, and the transaction's details are found locally. A null order or missing details
     * gives false.
     */
    fun isBarTabStillAuthorised(ord: CBOrder?): Boolean {
        if (ord != null) {
            var barTabTransID: String = ""
            // A tab transaction ID wins; the authorization ID is used only when no tab ID exists
            // and isAuthorized is 1.
            if (!ord.tabTransactionID.isNullOrEmpty()) {
                barTabTransID = ord.tabTransactionID.orEmpty()
            } else {
                if (ord.isAuthorized == 1) {
                    barTabTransID = ord.authTransactionID.orEmpty()
                }
            }
            var isAuthorized: Int? = ord.isAuthorized

            // If Order Has Transaction Id And Amount = 0, We Also Need To Consider It As Authorised
            if (!ord.tabTransactionID.isNullOrEmpty() && isNilOrZero(ord.tabAmountAdjusted)) {
                // For example, a tab ID with isAuthorized 0 and a null or zero tabAmountAdjusted
                // still counts as authorized.
                isAuthorized = 1
            }

            if (!barTabTransID.isNullOrEmpty() && isAuthorized == 1) {
                // The lookup is scoped to the order's location.
                val tabTransDetail = CouchbaseDBHelper.getTransactionDetailForTransID(barTabTransID, ord.locationID)
                if (tabTransDetail != null) {
                    return true
                }
            }
        }

        return false
    }

    // House account payment is pending when a house account transaction has no refund transaction
    private fun isPaymentHavingHouseCashPayment(payment: CBPayment?, userDefined: CBUserDefinedPayment?): Boolean {
        // Returns true as soon as a house-account transaction that has a user-defined payment ID
        // lacks a REFUND whose parentTransactionID matches it.
        if (!payment?.transactionList.isNullOrEmpty()) {
            val items = payment?.transactionList?.filter { it.isHouseAccount == 1 && !it.userDefinedPayID.isNullOrEmpty() }
            for (item in items!!) {
                // Only REFUND entries count here; other reversal types do not clear a
                // house-account transaction.
                val isRefunded = payment?.transactionList?.firstOrNull { it.transactionType == MPTransactionType.REFUND.rawValue && it.parentTransactionID == item.transactionID } != null
                if (!isRefunded) {
                    return true
                }
            }
        }
        // When no unrefunded house transaction is found, the result still follows the selected
        // payment type, so a house-account selection counts as pending.
        return userDefined?.isHouseAccount == 1
    }

    /**
     * For a refund with a positive paid amount on an order that has a customer, lowers the
     * customer's used house credit by that amount and reactivates credit. It then writes a partial
     * customer update and a house-account history entry, and syncs the in-memory current customer.
     * An audit log is written on every call, even when nothing changed.
     */
    fun reimburseCustomerHouseCashOnRefund(transaction: CBTransaction, transObject: MPTransactionObject) {
        // The log text collects each step and is passed to the customer update and the audit log.
        val logBuilder = StringBuilder()
        val customerTuple = MPAddOrderManager.getCustomerIDFromOrderCheck(transObject.currentOrder, transObject.checkID)
        appendWithSeparator(logBuilder, "reimburse")
        appendWithSeparator(logBuilder, "CA: " + transObject.currentAction)

        // The customer ID comes from the order and check, so check-level customers on split orders
        // are handled.
        if (transObject.currentOrder != null && !customerTuple.first.isNullOrEmpty()) {

            appendWithSeparator(logBuilder, "curOrder custID Not Empty")
            val customerObject = CouchbaseDBHelper.getCustomerIfSaved(customerTuple.first ?: "")
            if (customerObject != null) {

                // A zero or null refund amount leaves the balance untouched.
                if ((transaction.paidAmount ?: 0.0) > 0.0) {
                    appendWithSeparator(logBuilder, "customer not null and paid amt " + transaction.paidAmount)

                    // Only the keys set into this map are written to the customer document.
                    val udRequest: HashMap<String, Any?> = hashMapOf()
                    // The history entry always records a deduction of used credit with the
                    // house-account redeem reason.
                    val houseCashHistObject = MPCommonFunctions.getHouseAccountHistoryDocument()
                    houseCashHistObject.customerID = customerTuple.first
                    houseCashHistObject.redeemedCreditOld = 0.0
                    houseCashHistObject.actionType = "deduct"
                    houseCashHistObject.reason = "houseAccountRedeem"
                    houseCashHistObject.orderID = transObject.currentOrder?.orderID
                    houseCashHistObject.checkID = transObject.checkID
                    houseCashHistObject.refNumber = transObject.currentOrder?.refNumber
                    houseCashHistObject.transactionID = transaction.transactionID

                    // Shared customers keep used credit per communication channel under
                    // extraData.locations; other customers keep it in the top-level redeemedCredit
                    // field.
                    if (MPSSOManager.isCustomerShared()) {
                        // Getting Shared Customer Sync Credit Balance On Refund
                        if (customerObject.extraData == null) { customerObject.extraData = hashMapOf() }
                        val extraData = customerObject.extraData
                        // Copies are made mutable; a missing locations map or channel entry starts
                        // empty.
                        val locations = (extraData?.get("locations") as? Map<*, *>)?.toMutableMap() ?: linkedMapOf()
                        val commName = MPLocationManager.getCommChannel()
                        val comm = (locations[commName] as? Map<*, *>)?.toMutableMap() ?: linkedMapOf()
                        // The starting balance comes from the manager's view of the shared
                        // customer and defaults to 0.
                        var syncedCredit = MPCustomerManager.getHouseCashBalance(customerObject) ?: 0.0
                        houseCashHistObject.redeemedCreditOld = syncedCredit
                        appendWithSeparator(logBuilder, "custBalance: " + syncedCredit)

                        // For example, a balance of 120.0 and a refund of 20.0 gives 100.0 for
                        // this channel.
                        syncedCredit  = syncedCredit - (transaction.paidAmount ?: 0.0)
                        houseCashHistObject.redeemedCredit = syncedCredit
                        comm["redeemedCredit"] = syncedCredit
                        locations[commName] = comm
                        // The whole extraData map is sent, so other channels' entries are written
                        // back with it.
                        customerObject.extraData?.set("locations", locations)
                        udRequest.set("extraData", customerObject.extraData)
                        appendWithSeparator(logBuilder, "custShared: " + toJsonString(udRequest))
                    } else {
                        // Null is treated as 0, so a null balance with a 15.0 refund becomes
                        // -15.0.
                        if (customerObject.redeemedCredit == null) { customerObject.redeemedCredit = 0.0 }
                        houseCashHistObject.redeemedCreditOld = customerObject.redeemedCredit
                        customerObject.redeemedCredit = (customerObject.redeemedCredit ?: 0.0) - (transaction.paidAmount ?: 0.0)
                        houseCashHistObject.redeemedCredit = customerObject.redeemedCredit
                        udRequest.set("redeemedCredit", customerObject.redeemedCredit)
                        appendWithSeparator(logBuilder, "NotShared: " + customerObject.redeemedCredit + " " + toJsonString(udRequest))
                    }

                    // Make Customer Active After Reimbursement of Amount
                    udRequest.set("isCreditActive", 1)
                    // The in-memory object is marked active too, matching the isCreditActive value
                    // sent in the update.
                    customerObject.creditActive = 1

                    // The customer is updated before the history document is created, and the log
                    // is passed with the update.
                    CouchbaseDBHelper.updateCustomerWithPartialData(customerTuple.first ?: "", udRequest, logBuilder)
                    CouchbaseDBHelper9.createHouseAccountHistoryDocument(houseCashHistObject)
                    // The open order's customer is updated in memory so the screens show the new
                    // balance without reloading.
                    if (MPAddOrderManager.currentCustomer != null && MPAddOrderManager.currentCustomer?.customerID == customerTuple.first) {
                        MPAddOrderManager.currentCustomer?.redeemedCredit = customerObject.redeemedCredit
                        MPAddOrderManager.currentCustomer?.extraData = customerObject.extraData
                    }
                }
            }
        }
        // Written whether or not the balance changed, with the transaction's recorded house-cash
        // balance.
        MPDeviceLogManager.createAuditLogsForHouseAccountBalance(transObject, transaction.houseCashBalance, logBuilder)
    }

    /**
     * When the current check's balance rounds to 0.00, records a zero-amount REWARD discount
     * transaction on the current payment and force-closes the order stamped REWARD. Otherwise it
     * does nothing.
     */
    fun performPaymentIfOrderGettingClosedByRewardDiscount() {
        val currentOrder = MPAddOrderManager.currentOrder
        if (currentOrder != null) {
            val currentCheck = MPAddOrderManager.getCheckFromOrder(currentOrder, MPAddOrderManager.currentCheckID ?: "")
            // Rounding to two decimals lets tiny remainders such as 0.004 count as paid.
            if (currentCheck != null && currentCheck.balanceAmount?.roundTo2Decimal() == 0.0) {
                val transObject = MPTransactionObject()
                transObject.currentAmount = 0.0
                transObject.actualPaidAmount = 0.0
                transObject.paymentType = MPOrderPayType.REWARD.rawValue
                transObject.checkID = currentCheck.checkID
                transObject.gateway = MPPaymentGateway.REWARD
                transObject.currentOrder = currentOrder
                // Unlike the deposit path, the existing current payment is carried into the
                // transaction.
                transObject.currentPayment = MPPaymentManager.paymentObject
                transObject.forceCloseOrder = true
                transObject.orderCloseType = MPPaidOrderStamp.REWARD
                transObject.transactionType = MPTransactionType.DISCOUNT
                transObject.currentAction = MPTransactionAction.DISCOUNT

                val payArgument = MPPaymentManager.createATransactionDocument(transObject)
                MPPaymentManager.paymentObject = payArgument.currentPayment
                MPPaymentManager.handleCallBackAfterPayment(MPUtility.topActivity ?: MPGlobalCache.globalContext, transObject)
            }
        }
    }

    // MARK: - Premium Reward History Management
    fun createRewardHistoryForCustomer(customer: CBCustomer, points: Double, checkID: String): CBRewardHistory {
        // Builds a new reward history with a fresh UUID, the current time, location, channel and
        // employee. Both points and availablePoints are set to the given value and the discount
        // amount to 0. historyType is blank, so callers must set the type, transaction and order
        // fields themselves.
        val curRewardHistoryObject = CBRewardHistory().getObjectFromDictonary(hashMapOf())
        curRewardHistoryObject.appType = MPUtility.getAndroidAppType()
        curRewardHistoryObject.rewardHistoryID = MPUtility.getUniqueUuid()
        curRewardHistoryObject.availablePoints = points
        curRewardHistoryObject.checkID = checkID
        // The channel comes from the reward-history document type, so shared and local setups
        // write to the matching channel.
        curRewardHistoryObject.commChannel = MPSSOManager.getCommChannelForDocType(CBModelObjects.CB_DocType_RewardHistory)
        curRewardHistoryObject.customerID = customer.customerID
        curRewardHistoryObject.dateCreated = MPUtility.getCurrentMilliSecond()
        curRewardHistoryObject.discountAmount = 0.0
        curRewardHistoryObject.docType = CBModelObjects.CB_DocType_RewardHistory
        curRewardHistoryObject.historyType = ""
        curRewardHistoryObject.locationID = MPLocationManager.getLocationID()
        curRewardHistoryObject.points = points
        curRewardHistoryObject.createdBy = MPEmployeeManager.getCurrentEmployee()?.empID ?: ""
        curRewardHistoryObject.empName = MPCommonFunctions.getCurrentEmployeeCombinedName()
        return curRewardHistoryObject
    }

    /**
     * Earns or deducts loyalty points for a payment, refund or return. Deductions write a REFUNDED
     * history and subtract the reversed points from the matching coupon. Every pass rebuilds and
     * saves the customer's coupon list without expired or empty coupons. Additions then award
     * points only once the check or order is fully paid, append a coupon, write an EARNED history
     * and save the customer.
     */
    fun earnDeductRewardPoints(order: CBOrder?, transObject: MPTransactionObject, checkID:String) {
        if (order == null) {
            return
        }
        val customerInfo = MPAddOrderManager.getCustomerIDFromOrderCheck(order, checkID)
        var curCustomerObject: CBCustomer? = null

        // The customer is loaded only when a reward program is present, which the non-null
        // assertion on the program below relies on.
        if (!customerInfo.first.isNullOrEmpty() && MPCustomerManager.mRewardProgram != null) {
            curCustomerObject = CouchbaseDBHelper.getCustomerIfSaved(customerInfo.first ?: "")
        }

        // Without the loyalty module, or without a saved customer, no history or customer change
        // happens.
        if (curCustomerObject != null && MPConfigurationManager.isModuleSubscribed(MPModuleKey.LOYALTY.rawValue)) {
            // Before Adding Points
            // Check if Payment Not Having House Account Payment
            //  If Valid Payment or it's refunded, it will return false
            //  Return True If anything pending

            if (isPaymentHavingHouseCashPayment(transObject.currentPayment, transObject.userDefinedPayment)) {return}

            // Check if Customer Disabling Rewards Earning
            if (curCustomerObject.disableLoyalty == 1) {return}

            // Check If Reward Program is Present And Accual Rate is Greater Then 0
            val rewardObj = MPCustomerManager.mRewardProgram!!
            // accrualRate is the divisor in the points formula, so a zero, negative or null rate
            // ends processing here.
            if ((rewardObj.accrualRate ?: 0.0) <= 0.0) {return}

            // May be replaced by the original order's ID for returns, so the earnings being
            // reversed are looked up on the sale they came from.
            var orderId = order.orderID ?: ""
            var isPointAddResuest = true

            // Refunds and returns deduct points instead of adding them
            if (transObject.transactionType == MPTransactionType.REFUND) {
                // A refund deducts points; every other transaction type adds them, except the
                // return case below.
                isPointAddResuest = false
            } else if (transObject.transactionType == MPTransactionType.VOID_BALANCE && transObject.isForReturn) {
                // A void-balance return deducts points, using the original order ID from the first
                // cart line that carries one.
                isPointAddResuest = false

                val relCheck  = transObject.currentOrder?.checkList?.firstOrNull {it.checkID == transObject.checkID}
                val cart = relCheck?.cartList?.firstOrNull{!it.originalOrderID.isNullOrEmpty()}
                if (!cart?.originalOrderID.isNullOrEmpty()) {
                    orderId = cart?.originalOrderID!!
                }
            }


            // No transaction filter is passed, so every history entry for this customer and order
            // is returned before the EARNED filter.
            var rewardHistoryAry = CouchbaseDBHelper5.getAllRewardHistoryForCustomerWithOrderID(customerInfo.first ?: "", orderId, null)
            rewardHistoryAry = ArrayList(rewardHistoryAry.filter { it.historyType == MPRewardHistoryType.EARNED.rawValue })

            // If Any One Check Having Customer, We Check According To CheckId
            if (MPAddOrderManager.doesAnyCheckHasCustomer(order)) {
                // When checks carry their own customers, only this check's earnings are
                // considered.
                rewardHistoryAry = ArrayList(rewardHistoryAry.filter { it.checkID == checkID })
            }

            // Filter Earn Transaction History From Transaction, we want to check for this
            // Payment and Filter our EarnedHistory With This Payment Only
            if (!isPointAddResuest) {

                // For deductions, the list is narrowed to the parent transaction's earnings when
                // any exist; otherwise all earnings for the order remain.
                val transID = transObject.parentObject?.transaction?.transactionID ?: ""
                if (!transID.isNullOrEmpty()) {
                    if (rewardHistoryAry.any { it.transactionID == transID }) {
                        rewardHistoryAry = ArrayList(rewardHistoryAry.filter { it.transactionID == transID })
                    }
                }
            }

            val rewardCustomerAry = HashMap<String?, Any?>()
            // Only the first matching earning gets a REFUNDED record, and only that earning's
            // coupon is reduced.
            if (rewardHistoryAry.firstOrNull() != null && !isPointAddResuest) {
                val refundHistoryObj = createRewardHistoryForCustomer(curCustomerObject, 0.0, checkID)
                refundHistoryObj.transactionID = transObject.transaction?.transactionID
                refundHistoryObj.historyType = MPRewardHistoryType.REFUNDED.rawValue
                refundHistoryObj.orderID = order.orderID
                refundHistoryObj.checkID = checkID
                // The refund history links to the earning it reverses through its transaction and
                // order IDs.
                refundHistoryObj.origTransID = rewardHistoryAry.firstOrNull()?.transactionID
                refundHistoryObj.originalOrderID = rewardHistoryAry.firstOrNull()?.orderID
                refundHistoryObj.refNumber = order.refNumber
                refundHistoryObj.discountAmount = rewardHistoryAry.firstOrNull()?.discountAmount

                // Check If Order Have Customer In Check, If Yes we Need To Add Check Wise Points
                if (MPAddOrderManager.doesAnyCheckHasCustomer(order)) {
                    val check = MPAddOrderManager.getCheckFromOrder(order, checkID)
                    if (check != null) {
                        // The points to reverse are recomputed from this transaction's amount with
                        // the same formula used for earning, not copied from the earned history.
                        refundHistoryObj.points = getCheckEarningPoints(order, check, rewardObj, transObject.currentAmount)
                    }

                    // Reversing Order Earned Points
                } else {
                    // Single-customer orders use the order-level totals for the reversal.
                    refundHistoryObj.points = getOrderEarningPoints(order, rewardObj, transObject.currentAmount)
                }

                // Saving Earned Discount Amount in Reward History
                refundHistoryObj.discountAmount = rewardHistoryAry.firstOrNull()?.discountAmount
                // Keyed by the earned history's ID so the coupon loop below finds the points to
                // deduct from its coupon.
                rewardCustomerAry[rewardHistoryAry.firstOrNull()?.rewardHistoryID ?: ""] = hashMapOf(
                        "deductPoints" to refundHistoryObj.points
                )


                // The history is saved before the customer's coupon list is changed.
                CouchbaseDBHelper5.createRewardHistoryDocument(refundHistoryObj)
            }

            // When We Deduct Points For Refund, We Need To Deduct Points From Earned History Points
            //  From Available Points Of List
            //  - Till Here no matter transaction is refunded or not (full or partial)
            //    We just deduct earned points if we found any sepecifed transaction
            val rewardList = curCustomerObject.rewardList
            if (rewardList != null) {
                // Every history entry must have an ID here because of the not-null assertion.
                val rewardHistoryIDs = rewardHistoryAry.map { it.rewardHistoryID!! }
                // The deduction branch runs only when a coupon is tied to one of the filtered
                // earnings; otherwise the list is only cleaned.
                if (rewardList.any { rewardHistoryIDs.contains(it.rewardHistoryID) }) {
                    val newCustomerRewardAry = arrayListOf<CBCustomerReward>()
                    for (customerRewardObj in rewardList) {

                        // Check If Reward Need To Be Deducted
                        val rewardHistoryData = rewardCustomerAry[customerRewardObj.rewardHistoryID] as? HashMap<*, *>
                        // Null unless this coupon's history ID has a deduction entry in the map
                        // above.
                        val deductedRedeemPoint = fromAnyToDouble(rewardHistoryData?.get("deductPoints"))
                        if (deductedRedeemPoint != null) {
                            if (!isNilOrZero(customerRewardObj.availablePoints)) {
                                // For example, a coupon with 40 points and a deduction of 15 keeps
                                // 25. Expiry is not checked for the coupon being deducted, and a
                                // coupon already at 0 or null is dropped.
                                customerRewardObj.availablePoints = (customerRewardObj.availablePoints ?: 0.0) - deductedRedeemPoint
                                newCustomerRewardAry.add(customerRewardObj)
                            }

                            // Exclude Expired Coupons
                        } else {
                            val currentTime = MPUtility.getCurrentMilliSecond()
                            // The empty branch skips coupons whose expiry is set and already past;
                            // an expiry of 0 means the coupon never expires.
                            if ((customerRewardObj.expDate ?: 0.0) > 0.0 && customerRewardObj.expDate!! < currentTime) {} else {
                                if (!isNilOrZero(customerRewardObj.availablePoints)) {
                                    newCustomerRewardAry.add(customerRewardObj)
                                }
                            }
                        }
                    }

                    // Add Valid Rewared--Making Uptodate Reward List Of Customer
                    val customerRewardAry = validateAndConvertCustomerRewardList(newCustomerRewardAry)
                    // The in-memory list keeps the unconverted objects, while the saved list below
                    // also drops rounded non-positive and expired coupons.
                    curCustomerObject.rewardList = newCustomerRewardAry

                    // The saved total is the sum of the valid coupons, so loyaltyPoints always
                    // matches the saved rewardList.
                    CouchbaseDBHelper.updateCustomerWithPartialData(customerInfo.first ?: "", hashMapOf(
                            "rewardList" to customerRewardAry.first,
                            "loyaltyPoints" to customerRewardAry.second
                    ))

                } else {
                    // If No Reward History Having Earned Type, Add Valid Coupons
                    val newCustomerRewardAry = arrayListOf<CBCustomerReward>()
                    // Same expiry and empty filtering as above, without any deduction.
                    for (customerRewardObj in rewardList) {

                        // Exclude Expired Coupons
                        val currentTime = MPUtility.getCurrentMilliSecond()
                        if ((customerRewardObj.expDate ?: 0.0)  > 0.0 && customerRewardObj.expDate!! < currentTime) {} else {
                            if (!isNilOrZero(customerRewardObj.availablePoints)) {
                                newCustomerRewardAry.add(customerRewardObj)
                            }
                        }
                    }

                    // Add Valid Rewared--Making Uptodate Reward List Of Customer
                    val customerRewardAry = validateAndConvertCustomerRewardList(newCustomerRewardAry)
                    curCustomerObject.rewardList = newCustomerRewardAry

                    CouchbaseDBHelper.updateCustomerWithPartialData(customerInfo.first ?: "", hashMapOf(
                            "rewardList" to customerRewardAry.first,
                            "loyaltyPoints" to customerRewardAry.second
                    ))
                }

            } else {
                // A customer with no coupon list is saved with an empty list and a total of 0.
                val customerRewardAry = validateAndConvertCustomerRewardList(arrayListOf() )
                curCustomerObject.rewardList = arrayListOf()
                CouchbaseDBHelper.updateCustomerWithPartialData(customerInfo.first ?: "", hashMapOf(
                        "rewardList" to customerRewardAry.first,
                        "loyaltyPoints" to customerRewardAry.second
                ))
            }

            // Deductions end here; only payments continue to earn new points.
            if (!isPointAddResuest) {
                return
            }

            // Calculating Points If Current Order Is Close,
            //  Only Earn Points If Check Is Getting Paid
            //    Or Order Has Only One Check
            var newPoints = 0.0
            var isOrderCloseForPoints = false

            // Order in Multiple Check
            if (order.splitCount > 1 && MPCommonFunctions.disableCustomerCheckWise == 0) {
                val customerInfo = MPAddOrderManager.getCustomerIDFromOrderCheck(order, checkID)
                val currentCheck = MPAddOrderManager.getCheckFromOrder(order, checkID)

                // Points are earned only once the check's balance rounds to zero and the check has
                // a customer.
                if (!customerInfo.first.isNullOrEmpty() && currentCheck != null && currentCheck.balanceAmount?.let { roundedZeroCheck(it) } == true) {

                    var checkForEarningPoints = currentCheck.paidAmount ?: 0.0
                    // Exclude Gift Card Redeem Logic
                    if (MPCommonFunctions.excludeLoyaltyFromGiftCardRedeem == 1 ) {
                        // When gift card redemptions are excluded, the base becomes the current
                        // payment's paid amount without its gift card part.
                        transObject.currentPayment?.let { checkForEarningPoints = MPPaymentManager.getPaidAmountExludingGiftCardPayment(it) }
                    }

                    // The first earning for this order uses the whole paid base; once an earning
                    // exists, only this transaction's amount is used.
                    newPoints = getCheckEarningPoints(order, currentCheck, rewardObj, if (rewardHistoryAry.isEmpty()) checkForEarningPoints else transObject.currentAmount)
                    isOrderCloseForPoints = true
                }

                // Order Have Single Custoemr
            } else {
                // Single-customer orders earn only after the order is marked closed.
                val isCOBalanceZero = order.isClosed == 1
                if (isCOBalanceZero) {

                    var orderPaidAmount = order.paidAmount ?: 0.0
                    // Exclude Gift Card Redeem Logic
                    if (MPCommonFunctions.excludeLoyaltyFromGiftCardRedeem == 1 ) {
                        transObject.currentPayment?.let { orderPaidAmount = MPPaymentManager.getPaidAmountExludingGiftCardPayment(it) }
                    }

                    // Same first-versus-later rule as the check path, applied to order totals.
                    newPoints = getOrderEarningPoints(order, rewardObj, if (rewardHistoryAry.isEmpty()) orderPaidAmount else transObject.currentAmount )
                    isOrderCloseForPoints = true
                }
            }


            if (isOrderCloseForPoints) {
                val preMemberPointAmount = curCustomerObject.loyaltyPoints ?: 0.0
                val newPointAmount = preMemberPointAmount + newPoints
                // Remembered in memory and sent in the update below.
                curCustomerObject.previousOrderID = order.orderID

                // Settingup Total Spent Money
                if (curCustomerObject.totalSpent == null) {
                    curCustomerObject.totalSpent = 0.0
                }

                // Generationg Random Reward Number
                if (curCustomerObject.rewardNumber.isNullOrEmpty()) {
                    // A customer's first earning assigns a random reward number within these
                    // eight-digit bounds. On a PAYMENT it also adds the signup bonus, for example
                    // 12 points plus a 50 bonus gives 62.
                    curCustomerObject.rewardNumber = MPUtility.getRandomNumber(10000000, 99999999).toString()

                    // The bonus is added only when this call also assigns the reward number, so a
                    // customer gets it at most once while the number stays set.
                    if (transObject.currentAction == MPTransactionAction.PAYMENT) {
                        newPoints += rewardObj.signupBonus ?: 0.0
                    }
                }

                var udRequest = hashMapOf<String, Any?>()

                // Adding Reward History When Current Paid Amount Having Non Zero Value
                if (newPoints > 0) {

                    // If Customer Already Having Earned History, Update CurrentEarnHistory
                    val rewardHistoryObj = createRewardHistoryForCustomer(curCustomerObject, newPoints, checkID)
                    rewardHistoryObj.transactionID = transObject.transaction?.transactionID
                    rewardHistoryObj.historyType = MPRewardHistoryType.EARNED.rawValue
                    rewardHistoryObj.orderID = order.orderID
                    rewardHistoryObj.checkID = checkID
                    rewardHistoryObj.refNumber = order.refNumber
                    rewardHistoryObj.discountAmount = MPOrderHelper2.getAppliedRewardPointDiscount(order, checkID, true)?.discountPrice

                    // Now This Code Result For  Customer Covponlist When New Point Isadded
                    if (curCustomerObject.rewardList == null) {
                        curCustomerObject.rewardList = arrayListOf()
                    }

                    // Each earning becomes its own coupon holding just these new points.
                    val newCouponObject = CBCustomerReward()
                    newCouponObject.availablePoints = newPoints
                    // An expiry of 0 means no expiry unless the program sets expireAfter.
                    newCouponObject.expDate = 0.0

                    // expireAfter is counted in hours. When an earlier earning for this order
                    // already has an expiry, that date is reused, so all earnings for one order
                    // expire together.
                    if ((rewardObj.expireAfter ?: 0) > 0) {
                        val rewardHistory = rewardHistoryAry.firstOrNull { it.historyType == MPRewardHistoryType.EARNED.rawValue }

                        // The earlier earning comes from the filtered history list, so a
                        // check-wise order only reuses an expiry from the same check.
                        val expDate = rewardHistory?.expDate ?: 0.0
                        if (rewardHistory != null && expDate > 0.0) {
                            val localCalender = MPUtility.getLocalCalender()
                            localCalender.timeInMillis += 3600L * rewardObj.expireAfter!! * 1000
                            // The calendar computed above is not used on this path; the earlier
                            // date is copied.
                            newCouponObject.expDate = rewardHistory.expDate
                        } else {
                            val localCalender = MPUtility.getLocalCalender()
                            localCalender.timeInMillis += 3600L * rewardObj.expireAfter!! * 1000
                            // For example, expireAfter 24 adds 3600 × 24 × 1000 = 86,400,000 ms to
                            // the current local time.
                            newCouponObject.expDate = localCalender.timeInMillis.toDouble()
                        }
                    }

                    newCouponObject.rewardHistoryID = rewardHistoryObj.rewardHistoryID
                    curCustomerObject.rewardList?.add(newCouponObject)

                    // Make Uptodate Reward List Object
                    val customerRewardAry = validateCustomerRewardList(curCustomerObject.rewardList!!)
                    // Expired and empty coupons are dropped in memory, and loyaltyPoints becomes
                    // the new total.
                    curCustomerObject.rewardList = customerRewardAry.first
                    curCustomerObject.loyaltyPoints = customerRewardAry.second

                    // The converted hash-map form is what gets saved to the customer document.
                    val updatedCustomerRewardAry = validateAndConvertCustomerRewardList(curCustomerObject.rewardList!!)
                    udRequest["rewardList"] = updatedCustomerRewardAry.first
                    udRequest["loyaltyPoints"] = updatedCustomerRewardAry.second

                    rewardHistoryObj.expDate =newCouponObject.expDate
                    // The history records the total before this earning; for example, a total of
                    // 150 after adding 30 stores 120.
                    rewardHistoryObj.availablePoints = updatedCustomerRewardAry.second - newPoints
                    CouchbaseDBHelper5.createRewardHistoryDocument(rewardHistoryObj)
                }


                // The program ID is set only on the in-memory customer; it is not added to the
                // update map.
                curCustomerObject.loyaltyID = rewardObj.rewardProgramID
                udRequest["previousOrderID"] = curCustomerObject.previousOrderID
                udRequest["rewardNumber"] = curCustomerObject.rewardNumber



                // Without new points, the update still saves the previous order ID and reward
                // number.
                CouchbaseDBHelper.updateCustomerWithPartialData(customerInfo.first ?: "", udRequest as HashMap<String, Any>)
            }
        }
    }

    /**
     * Points = floor((paid ÷ order total) × (eligible subtotal − eligible discount) ÷
     * accrualRate). For example, paid 50 of a 100 total, with an eligible subtotal of 90, a
     * discount of 10 and a rate of 2, gives 0.5 × 80 ÷ 2 = 20. The result is 0 unless the amount,
     * the discounted subtotal and the total are all positive and a rate is set.
     */
    private fun getOrderEarningPoints(order: CBOrder, rewardObj: CBRewardProgram, forAmount: Double): Double {
        // Absolute values make refunds and returns, which carry negative amounts, produce the same
        // positive points as the sale.
        val discountAmount = kotlin.math.abs(order.totalDiscount ?: 0.0)
        val subTotalAmount = kotlin.math.abs(order.subTotal ?: 0.0) - discountAmount
        val paidAmount = kotlin.math.abs(forAmount)
        val orderTotalAmount = kotlin.math.abs(order.total ?: 0.0)

        var ordPoints = 0.0
        // The guard uses the order's own totals, while the formula uses loyalty-eligible figures
        // from the order manager.
        if (paidAmount > 0 && subTotalAmount > 0 && orderTotalAmount > 0 && rewardObj.accrualRate != null) {
            val loyaltyEligibleSubTotal = MPAddOrderManager.getLoyaltyEligibleSubtotalAndDiscount(order)
            ordPoints = (paidAmount / orderTotalAmount) * (loyaltyEligibleSubTotal.subTotal - loyaltyEligibleSubTotal.discount) / rewardObj.accrualRate!!
            // Rounding down means a partial point is never awarded, for example 19.9 gives 19.
            ordPoints = kotlin.math.floor(ordPoints)
        }

        return ordPoints
    }

    /**
     * Same formula as the order version, using the check's totals and the eligible subtotal and
     * discount scoped to this check's ID.
     */
    private fun getCheckEarningPoints(order: CBOrder, check: CBCheck, rewardObj: CBRewardProgram, forAmount: Double): Double {
        val checkDiscountAmount = kotlin.math.abs(check.totalDiscount ?: 0.0)
        val checkSubTotalAmount = kotlin.math.abs(check.subTotal) - checkDiscountAmount
        val paidAmount = kotlin.math.abs(forAmount)
        val checkTotalAmount = kotlin.math.abs(check.total)

        var checkPoints = 0.0
        if (paidAmount > 0 && checkSubTotalAmount > 0 && checkTotalAmount > 0 && rewardObj.accrualRate != null) {
            // Only items on this check count toward the eligible subtotal.
            val newPointAmount = MPAddOrderManager.getLoyaltyEligibleSubtotalAndDiscount(order, check.checkID)
            checkPoints = (paidAmount / checkTotalAmount) * (newPointAmount.subTotal - newPointAmount.discount) / rewardObj.accrualRate!!
            checkPoints = kotlin.math.floor(checkPoints)
        }

        return checkPoints
    }

    /**
     * Redeems loyalty points used on a transaction. It takes the points from an order-level reward
     * discount, or else sums the points of item reward discounts, then writes a REDEEMED history
     * and deducts the points from unexpired coupons in list order. The customer is saved only when
     * the coupons fully cover the points.
     */
    fun redeemRewardPoints(transObject: MPTransactionObject) {
        // Check if valid Customer
        val customerInfo = MPAddOrderManager.getCustomerIDFromOrderCheck(transObject.currentOrder, transObject.checkID)
        val currentCheck = if (transObject.currentOrder != null) MPAddOrderManager.getCheckFromOrder(transObject.currentOrder!!, transObject.checkID) else null
        // A customer is loaded only when the transaction has an order and a non-empty customer ID.
        val curCustomerObject = if (transObject.currentOrder != null) {
            customerInfo.first?.takeIf { it.isNotEmpty() }?.let { CouchbaseDBHelper.getCustomerIfSaved(it) }
        } else null

        if (curCustomerObject != null &&
                MPConfigurationManager.isModuleSubscribed(MPModuleKey.LOYALTY.rawValue)) {

            // Check if Payment Not Having House Account Payment
            //  If Valid Payment or it's refunded, it will return false
            //  Return True If anything pending
            if (isPaymentHavingHouseCashPayment(transObject.currentPayment, transObject.userDefinedPayment)) {return}


            var appliedRewardPoints: Double? = null
            var appliedRewardPointDiscount: Double? = null

            // The not-null assertion holds because a customer is only loaded when the order is
            // present.
            val rewardPointDiscountObject = MPOrderHelper2.getAppliedRewardPointDiscount(transObject.currentOrder!!, transObject.checkID)
            if (rewardPointDiscountObject != null) {
                appliedRewardPoints = rewardPointDiscountObject.loyaltyPoints
                appliedRewardPointDiscount = rewardPointDiscountObject.discountValue

                // Redeem Reward Points From Items
            } else {
                // Item-level redemptions are summed across all associations on this check.
                val itemRedeemAssociations = MPOrderHelper4.getAppliedRewardItemDiscount(transObject.currentOrder!!, transObject.checkID)
                if (itemRedeemAssociations != null) {
                    appliedRewardPoints = itemRedeemAssociations.sumOf { it.loyaltyPoints ?: 0.0 }
                    appliedRewardPointDiscount = itemRedeemAssociations.sumOf { it.discountValue ?: 0.0 }
                }
            }

            // Return If No Reward Points Redeemed
            //   Else Redeem Points And Create Reward History
            if (!appliedRewardPoints.greaterThanZero || !appliedRewardPointDiscount.greaterThanZero) {return}

            // Adding Reward Redeem history
            val redeemHistoryObject = createRewardHistoryForCustomer(curCustomerObject, (appliedRewardPoints ?: 0.0).roundTo2Decimal(), transObject.checkID)
            // The redeem history links to this transaction so a later reversal can match it.
            redeemHistoryObject.transactionID = transObject.transaction?.transactionID
            redeemHistoryObject.historyType = MPRewardHistoryType.REDEEMED.rawValue
            redeemHistoryObject.orderID = transObject.currentOrder?.orderID
            redeemHistoryObject.checkID = transObject.checkID
            redeemHistoryObject.refNumber = transObject.currentOrder?.refNumber
            redeemHistoryObject.discountAmount = appliedRewardPointDiscount

            // With customers per check disabled on a split order, the redeem history is attributed
            // to the first check holding a reward discount.
            if (MPCommonFunctions.disableCustomerCheckWise == 1 && transObject.currentOrder?.splitCount ?: 0 > 1) {
                // The first check holding a reward discount owns the redeem history
                val checkList = transObject.currentOrder?.checkList
                if (checkList != null) {
                    // The labeled break leaves both loops at the first match; within each cart
                    // line an order-level reward is tested before an item-level one. With no
                    // match, the check ID set at creation stays.
                    checkLoop@ for (checkItem in checkList) {
                        val cartList = checkItem.cartList ?: continue
                        for (cart in cartList) {
                            // Order-level reward discounts are recognised by the REWARD
                            // association type with level "order".
                            val orderRewardDiscount = cart.discountList?.firstOrNull {
                                assoc -> (assoc.associationType == MPPaidOrderStamp.REWARD.rawValue) && (assoc.level == "order")
                            }
                            if (orderRewardDiscount != null) {
                                // Only the check ID is changed; the points and discount remain the
                                // totals found above.
                                redeemHistoryObject.checkID = checkItem.checkID
                                break@checkLoop
                            }

                            val itemRewardDiscount = cart.discountList?.firstOrNull {
                                assoc -> (assoc.associationType == MPPaidOrderStamp.REWARD.rawValue) && (assoc.level == "item") && (assoc.applyType == "rewardItem")
                            }
                            if (itemRewardDiscount != null) {
                                redeemHistoryObject.checkID = checkItem.checkID
                                break@checkLoop
                            }
                        }
                    }
                }
            } else {
                // Otherwise the history stays on the transaction's own check.
                redeemHistoryObject.checkID = transObject.checkID
            }

            // Records the customer's total before this deduction.
            redeemHistoryObject.availablePoints = curCustomerObject.loyaltyPoints
            CouchbaseDBHelper5.createRewardHistoryDocument(redeemHistoryObject)

            // Making Customer Reward List
            var deductAbleAmount = appliedRewardPoints ?: 0.0
            // A customer without coupons gets the history but no list change or save.
            if (!curCustomerObject.rewardList.isNullOrEmpty()) {
                if (deductAbleAmount > 0) {
                    val newCustomerRewardAry = arrayListOf<HashMap<String, Any?>>()
                    // Deducts greedily in list order. For example, coupons of 30 and 50 with 60 to
                    // deduct give 0 and 20: the first is emptied and omitted, the second is kept.
                    // Later coupons lose nothing once the amount reaches 0.
                    curCustomerObject.rewardList!!.forEach { customerRewardObj ->
                        // Exclude Expired Coupons
                        val currentTime = MPUtility.getCurrentMilliSecond()
                        // Expired coupons are skipped whatever the program's expireAfter, so they
                        // are left out of the saved list and contribute no points.
                        if ((customerRewardObj.expDate ?: 0.0)  > 0.0 && customerRewardObj.expDate!! < currentTime) {
                            return@forEach
                        }

                        // A coupon that covers the rest ends the deduction and is kept only if
                        // points remain.
                        if (customerRewardObj.availablePoints!! >= deductAbleAmount) {
                            customerRewardObj.availablePoints = customerRewardObj.availablePoints!! - deductAbleAmount
                            deductAbleAmount = 0.0

                            if (!isNilOrZero(customerRewardObj.availablePoints)) {
                                newCustomerRewardAry.add(CBCustomerReward().getHashMapFromObject(customerRewardObj))
                            }

                        } else {
                            // A coupon too small for the rest is emptied and left out of the new
                            // list.
                            deductAbleAmount -= customerRewardObj.availablePoints!!
                            customerRewardObj.availablePoints = 0.0
                        }
                    }

                    // Update Customer With DeductedAbleAmount
                    if (deductAbleAmount <= 0) {
                        // Now We Have Already Updated Reward List
                        //  We just need to save those items and their total
                        CouchbaseDBHelper.updateCustomerWithPartialData(customerInfo.first ?: "", hashMapOf(
                                "rewardList" to newCustomerRewardAry,
                                "loyaltyPoints" to validateCustomerRewardList(curCustomerObject.rewardList!!).second
                        ) as HashMap<String, Any>)
                    }
                }
            }
        }
    }

    /**
     * Drops coupons whose rounded points are not positive. Past-expiry coupons are dropped too,
     * but only when the program sets expireAfter. Returns the remaining coupons as hash maps with
     * the sum of their rounded points. For example, coupons of 10.004, 5.0 and 0.001 give a total
     * of 15.0 and the last one is dropped.
     */
    fun validateAndConvertCustomerRewardList(rewardList: ArrayList<CBCustomerReward>): Pair<ArrayList<HashMap<String, Any?>>, Double> {
        val newCustomerRewardAry = ArrayList<HashMap<String, Any?>>()
        var totalPoints  = 0.0
        val mRewardProgram = MPCustomerManager.mRewardProgram

        rewardList.forEach { customerRewardObj ->
            // Exclude Expired Coupons
            val currentTime = MPUtility.getCurrentMilliSecond()
            // A program without expiry keeps coupons even when their dates are past.
            if ((mRewardProgram?.expireAfter ?: 0) > 0) {
                if (customerRewardObj.expDate != null && (customerRewardObj.expDate!! > 0.0) && (customerRewardObj.expDate!! < currentTime)) {
                    return@forEach
                }
            }

            // Device Specific Rounding
            var accumulatedRemaingAmount = customerRewardObj.availablePoints
            // Null points count as 0, so such coupons are dropped.
            if (accumulatedRemaingAmount != null) {
                accumulatedRemaingAmount = accumulatedRemaingAmount.roundTo2Decimal()
            } else {
                accumulatedRemaingAmount = 0.0
            }

            if (accumulatedRemaingAmount > 0.0) {
                totalPoints += accumulatedRemaingAmount
                // The map is built from the coupon object, so it carries the unrounded points
                // while the total uses rounded ones.
                newCustomerRewardAry.add(CBCustomerReward().getHashMapFromObject(customerRewardObj))
            }
        }

        return Pair(newCustomerRewardAry, totalPoints)
    }


    /**
     * Same filtering and total as validateAndConvertCustomerRewardList, but keeps the coupon
     * objects for in-memory use.
     */
    fun validateCustomerRewardList(rewardList: ArrayList<CBCustomerReward>): Pair<ArrayList<CBCustomerReward>, Double> {
        val newCustomerRewardAry = ArrayList<CBCustomerReward>()
        var totalPoints = 0.0
        val mRewardProgram = MPCustomerManager.mRewardProgram

        rewardList.forEach { customerRewardObj ->
            // Exclude Expired Coupons
            val currentTime = MPUtility.getCurrentMilliSecond()
            // Expiry applies only when the program sets expireAfter and the coupon has a positive,
            // past date.
            if ((mRewardProgram?.expireAfter ?: 0) > 0 && customerRewardObj.expDate != null && (customerRewardObj.expDate!! > 0.0) && (customerRewardObj.expDate!! < currentTime)) {
                return@forEach
            }

            // Device Specific Rounding
            var accumulatedRemaingAmount = customerRewardObj.availablePoints
            if (accumulatedRemaingAmount != null) {
                accumulatedRemaingAmount = accumulatedRemaingAmount.roundTo2Decimal()
            } else {
                accumulatedRemaingAmount = 0.0
            }

            if (accumulatedRemaingAmount > 0.0) {
                totalPoints += accumulatedRemaingAmount
                // The original object is kept, not a rounded copy.
                newCustomerRewardAry.add(customerRewardObj)
            }
        }

        return Pair(newCustomerRewardAry, totalPoints)
    }

    /**
     * When the current check's balance is exactly 0.0, records a zero-amount VOID_BALANCE
     * transaction that force-closes the order stamped VOIDED. Otherwise it recalculates promotion
     * discounts and refreshes the order totals.
     */
    fun addPaymentEntryForWholeOrderVoid(empRoleAssoc: CBEmpRoleAssociation?, extraParams: Map<String, Any>?) {
        if (MPAddOrderManager.currentOrder != null) {
            val currentCheck = MPAddOrderManager.getCheckFromOrder(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "")
            // A null balance is not equal to 0.0, so it leads to recalculation rather than
            // closing.
            if (currentCheck != null && (currentCheck.balanceAmount == 0.0)) {

                val transObject = MPTransactionObject()
                transObject.currentAmount = 0.0
                transObject.actualPaidAmount = 0.0
                // Set only when the "amount" entry can be converted to a Double.
                val adjustingAmount = fromAnyToDouble(extraParams?.get("amount"))
                if (adjustingAmount != null) {
                    transObject.adjustingAmount = adjustingAmount
                }
                transObject.paymentType = MPOrderPayType.VOID.rawValue
                transObject.gateway = MPPaymentGateway.VOID
                transObject.checkID = currentCheck.checkID
                transObject.currentOrder = MPAddOrderManager.currentOrder!!
                transObject.currentPayment = MPPaymentManager.paymentObject
                transObject.forceCloseOrder = true
                transObject.orderCloseType = MPPaidOrderStamp.VOIDED
                transObject.transactionType = MPTransactionType.VOID_BALANCE
                transObject.currentAction = MPTransactionAction.VOID_BALANCE
                // The approving employee role is carried on the transaction.
                transObject.empManager = empRoleAssoc
                val payment = MPPaymentManager.createATransactionDocument(transObject)
                MPPaymentManager.paymentObject = payment.currentPayment
                // Falls back to the global context when no activity is on top.
                MPPaymentManager.handleCallBackAfterPayment(MPUtility.topActivity ?: MPGlobalCache.globalContext, transObject)
            } else {
                // The recalculated order replaces the current order only when one is returned;
                // totals are refreshed either way.
                val order = MPOrderHelper4.recalculteCartPromotionDiscount(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "", hashMapOf())
                if (order != null) {
                    MPAddOrderManager.setOnlyCurrentOrder(order)
                }
                MPAddOrderManager.refreshAllCalculation()
            }
        } else {
            val order = if (MPAddOrderManager.currentOrder != null) MPOrderHelper4.recalculteCartPromotionDiscount(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "", hashMapOf()) else null
            if (order != null) {
                MPAddOrderManager.setOnlyCurrentOrder(order)
            }
            MPAddOrderManager.refreshAllCalculation()
        }
    }


    /**
     * Acts only when the current check's balance is 0, with null counted as 0. If every item is
     * voided it records a VOID_BALANCE closing. If items are closed by mixed types it records a
     * closing that matches the check's close type. Otherwise it recalculates promotions and
     * refreshes.
     */
    fun addPaymentEntryIfAllCartItemsVoided(empRoleAssoc: CBEmpRoleAssociation?, extraParams: Map<String, Any>?) {
        val context = MPUtility.topActivity ?: MPGlobalCache.globalContext
        val currentCheck = if (MPAddOrderManager.currentOrder != null) MPAddOrderManager.getCheckFromOrder(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "") else null
        // Null balance counts as zero here, unlike in addPaymentEntryForWholeOrderVoid.
        if (MPAddOrderManager.currentOrder != null && currentCheck != null && ((currentCheck.balanceAmount) ?: 0.0) == 0.0) {

            // All items on this check must carry the VOIDED close type for a plain void closing.
            if (MPAddOrderManager.isAllCartItemCloseTypeIs(closeType = MPPaidOrderMark.VOIDED, checkID = currentCheck.checkID)) {
                val transObject = MPTransactionObject()
                val adjustingAmount = fromAnyToDouble(extraParams?.get("amount"))
                if (adjustingAmount != null) {
                    transObject.adjustingAmount = adjustingAmount
                }
                transObject.currentAmount = 0.0
                transObject.actualPaidAmount = 0.0
                transObject.paymentType = MPOrderPayType.VOID.rawValue
                transObject.gateway = MPPaymentGateway.VOID
                transObject.checkID = currentCheck.checkID
                transObject.currentOrder = MPAddOrderManager.currentOrder!!
                // This void closing is not attached to the current payment, unlike the mixed-close
                // path below.
                transObject.currentPayment = null
                transObject.forceCloseOrder = true
                transObject.orderCloseType = MPPaidOrderStamp.VOIDED
                transObject.transactionType = MPTransactionType.VOID_BALANCE
                transObject.currentAction = MPTransactionAction.VOID_BALANCE
                transObject.empManager = empRoleAssoc
                val payment = MPPaymentManager.createATransactionDocument(transObject)
                MPPaymentManager.paymentObject = payment.currentPayment
                MPPaymentManager.handleCallBackAfterPayment(context, transObject)
            } else {
                // Items closed by a mix of types still close the check, using the check's own
                // close type.
                if (MPOrderHelper3.isAllCartItemsClosed(currentCheck.checkID)) {
                    // Totals are refreshed before the close type is read.
                    MPAddOrderManager.refreshAllCalculation()

                    val closeType = currentCheck.closeType ?: ""
                    // Void is the default when the close type matches none of the cases below.
                    var orderPayType = MPOrderPayType.VOID
                    var orderTransactionAction = MPTransactionAction.VOID_BALANCE
                    var orderTransType = MPTransactionType.VOID_BALANCE
                    var orderPayGateway = MPPaymentGateway.VOID
                    if (closeType == MPPaidOrderStamp.VOIDED.rawValue) {
                        orderPayType = MPOrderPayType.VOID
                        orderTransactionAction = MPTransactionAction.VOID_BALANCE
                        orderTransType = MPTransactionType.VOID_BALANCE
                        orderPayGateway = MPPaymentGateway.VOID
                    } else if (closeType == MPPaidOrderStamp.COMP.rawValue) {
                        orderPayType = MPOrderPayType.COMP
                        orderTransactionAction = MPTransactionAction.COMP
                        orderTransType = MPTransactionType.COMP
                        orderPayGateway = MPPaymentGateway.COMP
                    } else if (closeType == MPPaidOrderStamp.DISCOUNT.rawValue) {
                        orderPayType = MPOrderPayType.DISCOUNT
                        orderTransactionAction = MPTransactionAction.DISCOUNT
                        orderTransType = MPTransactionType.DISCOUNT
                        orderPayGateway = MPPaymentGateway.DISCOUNT
                    } else if (closeType == MPPaidOrderStamp.REWARD.rawValue) {
                        // Reward closings use the DISCOUNT action and type but the REWARD gateway
                        // and pay type.
                        orderPayType = MPOrderPayType.REWARD
                        orderTransactionAction = MPTransactionAction.DISCOUNT
                        orderTransType = MPTransactionType.DISCOUNT
                        orderPayGateway = MPPaymentGateway.REWARD
                    }

                    val transObject = MPTransactionObject()
                    transObject.currentAmount = 0.0
                    transObject.actualPaidAmount = 0.0
                    transObject.paymentType = orderPayType.rawValue
                    transObject.gateway = orderPayGateway
                    transObject.checkID = currentCheck.checkID
                    transObject.currentOrder = MPAddOrderManager.currentOrder
                    transObject.currentPayment = MPPaymentManager.paymentObject
                    transObject.forceCloseOrder = true
                    // The close stamp is looked up by raw value; an empty or unknown close type
                    // gives NONE.
                    transObject.orderCloseType = MPPaidOrderStamp.values().find { it.rawValue == closeType } ?: MPPaidOrderStamp.NONE
                    transObject.transactionType = orderTransType
                    transObject.currentAction = orderTransactionAction
                    transObject.empManager = empRoleAssoc
                    val payment = MPPaymentManager.createATransactionDocument(transObject)
                    MPPaymentManager.paymentObject = payment.currentPayment
                    // This path uses the common context rather than the top activity chosen above.
                    MPPaymentManager.handleCallBackAfterPayment(MPUtility.commonContext, transObject)

                } else {
                    val order = if (MPAddOrderManager.currentOrder != null) MPOrderHelper4.recalculteCartPromotionDiscount(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "", hashMapOf()) else null
                    if (order != null) {
                        MPAddOrderManager.setOnlyCurrentOrder(order)
                    }
                    MPAddOrderManager.refreshAllCalculation()
                }
            }

        } else {
            val order = if (MPAddOrderManager.currentOrder != null) MPOrderHelper4.recalculteCartPromotionDiscount(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "", hashMapOf()) else null
            if (order != null) {
                MPAddOrderManager.setOnlyCurrentOrder(order)
            }
            MPAddOrderManager.refreshAllCalculation()
        }
    }

    /**
     * Same structure as addPaymentEntryIfAllCartItemsVoided, keyed on COMP. A fully comped check
     * records a COMP closing on the current payment. A mixed close uses the mapping below;
     * anything else recalculates promotions and refreshes.
     */
    fun addPaymentEntryIfAllCartItemsComped(empRoleAssoc: CBEmpRoleAssociation?, extraParams: Map<String, Any>?) {
        val context = MPUtility.topActivity ?: MPGlobalCache.globalContext
        val currentCheck = if (MPAddOrderManager.currentOrder != null) MPAddOrderManager.getCheckFromOrder(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "") else null
        if (MPAddOrderManager.currentOrder != null && currentCheck != null && ((currentCheck.balanceAmount) ?: 0.0) == 0.0) {

            // Every item on this check must be comped for the plain comp closing.
            if (MPAddOrderManager.isAllCartItemCloseTypeIs(closeType = MPPaidOrderMark.COMP, checkID = currentCheck.checkID)) {
                val transObject = MPTransactionObject()
                transObject.currentAmount = 0.0
                transObject.actualPaidAmount = 0.0
                val adjustingAmount = fromAnyToDouble(extraParams?.get("amount"))
                if (adjustingAmount != null) {
                    transObject.adjustingAmount = adjustingAmount
                }
                transObject.paymentType = MPOrderPayType.COMP.rawValue
                transObject.gateway = MPPaymentGateway.COMP
                transObject.checkID = currentCheck.checkID
                transObject.currentOrder = MPAddOrderManager.currentOrder!!
                // Unlike the void variant, the current payment is attached.
                transObject.currentPayment = MPPaymentManager.paymentObject
                transObject.forceCloseOrder = true
                transObject.orderCloseType = MPPaidOrderStamp.COMP
                transObject.transactionType = MPTransactionType.COMP
                transObject.currentAction = MPTransactionAction.COMP
                transObject.empManager = empRoleAssoc
                val payment = MPPaymentManager.createATransactionDocument(transObject)
                MPPaymentManager.paymentObject = payment.currentPayment
                MPPaymentManager.handleCallBackAfterPayment(context, transObject)
            } else {

                // Reached when items are not all comped; closed items of mixed types still close
                // the check.
                if (MPOrderHelper3.isAllCartItemsClosed(currentCheck.checkID)) {
                    MPAddOrderManager.refreshAllCalculation()

                    // If Cart Is Already Been Discounted, We Don't Need To Discount Again
                    val closeType = currentCheck.closeType ?: ""
                    // Discount is the default; a check already stamped DISCOUNT records a void
                    // balance instead, and a COMP check records a comp.
                    var orderPayType = MPOrderPayType.DISCOUNT
                    var orderTransactionAction = MPTransactionAction.DISCOUNT
                    var orderTransType = MPTransactionType.DISCOUNT
                    var orderPayGateway = MPPaymentGateway.DISCOUNT

                    if (closeType == MPPaidOrderStamp.DISCOUNT.rawValue) {
                        orderPayType = MPOrderPayType.VOID
                        orderTransactionAction = MPTransactionAction.VOID_BALANCE
                        orderTransType = MPTransactionType.VOID_BALANCE
                        orderPayGateway = MPPaymentGateway.VOID

                    } else if (closeType == MPPaidOrderStamp.COMP.rawValue) {
                        orderPayType = MPOrderPayType.COMP
                        orderTransactionAction = MPTransactionAction.COMP
                        orderTransType = MPTransactionType.COMP
                        orderPayGateway = MPPaymentGateway.COMP

                    } else if (closeType == MPPaidOrderStamp.DISCOUNT.rawValue) {
                        orderPayType = MPOrderPayType.DISCOUNT
                        orderTransactionAction = MPTransactionAction.DISCOUNT
                        orderTransType = MPTransactionType.DISCOUNT
                        orderPayGateway = MPPaymentGateway.DISCOUNT
                    }
                    val transObject = MPTransactionObject()
                    transObject.currentAmount = 0.0
                    transObject.actualPaidAmount = 0.0
                    transObject.paymentType = orderPayType.rawValue
                    transObject.gateway = orderPayGateway
                    transObject.checkID = currentCheck.checkID
                    transObject.currentOrder = MPAddOrderManager.currentOrder
                    transObject.currentPayment = MPPaymentManager.paymentObject
                    transObject.forceCloseOrder = true
                    // The close stamp is looked up by raw value and falls back to NONE.
                    transObject.orderCloseType = MPPaidOrderStamp.values().find { it.rawValue == closeType } ?: MPPaidOrderStamp.NONE
                    transObject.transactionType = orderTransType
                    transObject.currentAction = orderTransactionAction
                    transObject.empManager = empRoleAssoc
                    val payment = MPPaymentManager.createATransactionDocument(transObject)
                    MPPaymentManager.paymentObject = payment.currentPayment
                    MPPaymentManager.handleCallBackAfterPayment(MPUtility.commonContext, transObject)
                } else {

                    val order = if (MPAddOrderManager.currentOrder != null) MPOrderHelper4.recalculteCartPromotionDiscount(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "", hashMapOf()) else null
                    if (order != null) {
                        MPAddOrderManager.setOnlyCurrentOrder(order)
                    }
                    MPAddOrderManager.refreshAllCalculation()
                }

            }

        } else {
            val order = if (MPAddOrderManager.currentOrder != null) MPOrderHelper4.recalculteCartPromotionDiscount(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "", hashMapOf()) else null
            if (order != null) {
                MPAddOrderManager.setOnlyCurrentOrder(order)
            }
            MPAddOrderManager.refreshAllCalculation()
        }
    }

    /**
     * Same structure as the comp variant, keyed on DISCOUNT: a fully discounted check records a
     * DISCOUNT closing on the current payment, and mixed closes follow the same mapping.
     */
    fun addPaymentEntryIfAllCartItemsDiscounted(empRoleAssoc: CBEmpRoleAssociation?, extraParams: Map<String, Any>?) {
        val context = MPUtility.topActivity ?: MPGlobalCache.globalContext
        val currentCheck = if (MPAddOrderManager.currentOrder != null) MPAddOrderManager.getCheckFromOrder(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "") else null
        if (MPAddOrderManager.currentOrder != null && currentCheck != null && ((currentCheck.balanceAmount) ?: 0.0) == 0.0) {

            // Every item on this check must carry the DISCOUNT close type for the plain discount
            // closing.
            if (MPAddOrderManager.isAllCartItemCloseTypeIs(closeType = MPPaidOrderMark.DISCOUNT, checkID = currentCheck.checkID)) {
                val transObject = MPTransactionObject()
                transObject.currentAmount = 0.0
                transObject.actualPaidAmount = 0.0
                val adjustingAmount = fromAnyToDouble(extraParams?.get("amount"))
                if (adjustingAmount != null) {
                    transObject.adjustingAmount = adjustingAmount
                }
                transObject.paymentType = MPOrderPayType.DISCOUNT.rawValue
                transObject.gateway = MPPaymentGateway.DISCOUNT
                transObject.checkID = currentCheck.checkID
                transObject.currentOrder = MPAddOrderManager.currentOrder!!
                transObject.currentPayment = MPPaymentManager.paymentObject
                transObject.forceCloseOrder = true
                transObject.orderCloseType = MPPaidOrderStamp.DISCOUNT
                transObject.transactionType = MPTransactionType.DISCOUNT
                transObject.currentAction = MPTransactionAction.DISCOUNT
                transObject.empManager = empRoleAssoc
                val payment = MPPaymentManager.createATransactionDocument(transObject)
                MPPaymentManager.paymentObject = payment.currentPayment
                MPPaymentManager.handleCallBackAfterPayment(context, transObject)
            } else {
                if (MPOrderHelper3.isAllCartItemsClosed(currentCheck.checkID)) {
                    MPAddOrderManager.refreshAllCalculation()

                    // If Cart Is Already Been Discounted, We Don't Need To Discount Again
                    val closeType = currentCheck.closeType ?: ""
                    // Same mapping as in the comp variant: DISCOUNT becomes a void balance, COMP
                    // becomes a comp, anything else a discount.
                    var orderPayType = MPOrderPayType.DISCOUNT
                    var orderTransactionAction = MPTransactionAction.DISCOUNT
                    var orderTransType = MPTransactionType.DISCOUNT
                    var orderPayGateway = MPPaymentGateway.DISCOUNT
                    if (closeType == MPPaidOrderStamp.DISCOUNT.rawValue) {
                        orderPayType = MPOrderPayType.VOID
                        orderTransactionAction = MPTransactionAction.VOID_BALANCE
                        orderTransType = MPTransactionType.VOID_BALANCE
                        orderPayGateway = MPPaymentGateway.VOID
                    } else if (closeType == MPPaidOrderStamp.COMP.rawValue) {
                        orderPayType = MPOrderPayType.COMP
                        orderTransactionAction = MPTransactionAction.COMP
                        orderTransType = MPTransactionType.COMP
                        orderPayGateway = MPPaymentGateway.COMP
                    } else if (closeType == MPPaidOrderStamp.DISCOUNT.rawValue) {
                        orderPayType = MPOrderPayType.DISCOUNT
                        orderTransactionAction = MPTransactionAction.DISCOUNT
                        orderTransType = MPTransactionType.DISCOUNT
                        orderPayGateway = MPPaymentGateway.DISCOUNT
                    }
                    val transObject = MPTransactionObject()
                    transObject.currentAmount = 0.0
                    transObject.actualPaidAmount = 0.0
                    transObject.paymentType = orderPayType.rawValue
                    transObject.checkID = currentCheck.checkID
                    transObject.gateway = orderPayGateway
                    transObject.currentOrder = MPAddOrderManager.currentOrder
                    transObject.currentPayment = MPPaymentManager.paymentObject
                    transObject.forceCloseOrder = true
                    transObject.orderCloseType = MPPaidOrderStamp.values().find { it.rawValue == closeType } ?: MPPaidOrderStamp.NONE
                    transObject.transactionType = orderTransType
                    transObject.currentAction = orderTransactionAction
                    transObject.empManager = empRoleAssoc
                    val payment = MPPaymentManager.createATransactionDocument(transObject)
                    MPPaymentManager.paymentObject = payment.currentPayment
                    MPPaymentManager.handleCallBackAfterPayment(MPUtility.commonContext, transObject)
                } else {
                    val order = if (MPAddOrderManager.currentOrder != null) MPOrderHelper4.recalculteCartPromotionDiscount(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "", hashMapOf()) else null
                    if (order != null) {
                        MPAddOrderManager.setOnlyCurrentOrder(order)
                    }
                    MPAddOrderManager.refreshAllCalculation()
                }
            }
        } else {
            val order = if (MPAddOrderManager.currentOrder != null) MPOrderHelper4.recalculteCartPromotionDiscount(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "", hashMapOf()) else null
            if (order != null) {
                MPAddOrderManager.setOnlyCurrentOrder(order)
            }
            MPAddOrderManager.refreshAllCalculation()
        }
    }

    /**
     * Shows the reward-pay disclaimer for confirmation only when reward pay is enabled, the credit
     * gateway's reward object has a disclaimer and the gateway name is PAX. Every other case
     * confirms immediately with true.
     */
    fun checkForRewardPayDisclaimer(callback: (isConfirm: Boolean) -> Unit) {
        if (MPCommonFunctions.isRewardPayEnabled()) {
            val rewardPayObject = MPPaymentGatewayManager.getRewardObjectForLocation(MPPaymentGatewayManager.getCreditPaymentGateway(), "")
            // The reward object is fetched again for the dialog text, with an empty fallback.
            if (!rewardPayObject?.disclaimer.isNullOrEmpty() && MPPaymentGatewayManager.getCreditPaymentGateway()?.name == MPPaymentGateway.PAX.rawValue) {
                MPDialogManager.showConfirmationDialog(localizedString(R.string.confirm), localizedString(R.string.cancel),
                        MPPaymentGatewayManager.getRewardObjectForLocation(MPPaymentGatewayManager.getCreditPaymentGateway(), "")?.disclaimer ?: "",
                        localizedString(R.string.disclaimer), object : CommonListeners {
                            override fun onCommonCallback(isSuccess: Boolean) {
                                callback(isSuccess)
                            }
                        })
            } else {
                // Gateways other than PAX, or an empty disclaimer, need no confirmation.
                callback(true)
            }
        } else {
            callback(true)
        }
    }

    /**
     * Nets the cash rounding of a transaction list: PAY and TIPADD amounts are added, REFUND and
     * TIPREFUND amounts subtracted, other types ignored. For example, 0.02 paid, 0.01 tip added
     * and 0.02 refunded give 0.01. Returns null for a null list or a net that rounds to zero.
     */
    fun getToTalCashRoundingAmount(transList: ArrayList<CBTransaction>?): Double? {
        if (transList != null) {
            // Other transaction types are removed before summing, so they never affect the result.
            val reqTransList = transList.filter { (it.transactionType == MPTransactionType.PAY.rawValue) || (it.transactionType == MPTransactionType.REFUND.rawValue) || (it.transactionType == MPTransactionType.TIPADD.rawValue) || (it.transactionType == MPTransactionType.TIPREFUND.rawValue) }
            var finalCashRounding = 0.0
            reqTransList.forEach { transItem ->
                if (transItem.cashRounding != null && ((transItem.transactionType == MPTransactionType.PAY.rawValue) || (transItem.transactionType == MPTransactionType.TIPADD.rawValue))) {
                    // Entries with null rounding are skipped by the null tests on each branch.
                    finalCashRounding += (transItem.cashRounding ?: 0.0)
                } else if (transItem.cashRounding != null && ((transItem.transactionType == MPTransactionType.REFUND.rawValue) || (transItem.transactionType == MPTransactionType.TIPREFUND.rawValue))) {
                    finalCashRounding -= (transItem.cashRounding ?: 0.0)
                }
            }
            // A net that rounds to zero is reported as null so callers can treat it as no
            // rounding.
            if (roundedZeroCheck(finalCashRounding)) {
                return null
            } else {
                return finalCashRounding
            }
        } else {
            return null
        }
    }

    /**
     * Builds a minimal transaction object holding the order, its balance and the current check ID,
     * for the order summary and the gift card SMS. No transaction document is created.
     */
    fun createClearSaleTransactionObject(order: CBOrder) {
        val transactionObject = MPTransactionObject()
        transactionObject.currentOrder = order
        // A null balance is sent as 0.
        transactionObject.currentAmount = order.balanceAmount ?: 0.0
        transactionObject.checkID = MPAddOrderManager.currentCheckID ?: ""


        // The summary is created before the gift card SMS check, and both get the same object.
        MPSSOManager.createOrderSummary(transactionObject)
        MPGiftCardManager.sendGiftCardSMSIfValid(transactionObject)
    }

    /**
     * Reverses only the redeemed reward history
     * related to the order and associated with the previous reward object, if any
     */
    fun doCodeToReverseRewardPoints(rewardObj: CBRewardProgram, transObject: MPTransactionObject, extraFields: Map<String, Any>?) {
        // The customer comes from the order and check, then is read again by its document ID below
        // instead of from the customer cache.
        val customerInfo = MPAddOrderManager.getCustomerObjectFromOrderCheck(transObject.currentOrder, transObject.checkID)
        var curCustomerObject: CBCustomer? = null
        var mixingCustomerString: String? = null

        // A customer without an ID leaves the lookup key null, so nothing is reversed.
        if (customerInfo != null && customerInfo.customerID != null) {
            mixingCustomerString = "${CBModelObjects.CB_DocType_Customer}:${customerInfo.customerID}"
        }

        if (mixingCustomerString != null) {
            // First Getting Existing Customer Document Acconrding To  CustomerID
            val existingCustomerObj = CouchbaseDBHelper9.getDocumentByMetaID(mixingCustomerString)
            if (existingCustomerObj != null) {
                curCustomerObject = CBCustomer().getObjectFromDictonary(existingCustomerObj)
            }
        }


        val order = transObject.currentOrder

        // Requires a positive accrual rate, a stored customer document and an order.
        if (rewardObj.accrualRate != null && rewardObj.accrualRate!! > 0 && curCustomerObject != null && order != null) {
            // Extracting All History Related To OrdId And CheckOrder
            val orderID = order.orderID  ?: ""
            val customerID = curCustomerObject!!.customerID  ?: ""
            val checkID = transObject.checkID
            val transID = ""

            // The empty transaction ID is passed as the filter value for all redeemed history on
            // this order.
            var rewardHistoryAry = CouchbaseDBHelper5.getAllRewardHistoryForCustomerWithOrderID(customerID, orderID, transID)
            rewardHistoryAry = ArrayList(rewardHistoryAry.filter { it.historyType == MPRewardHistoryType.REDEEMED.rawValue })

            // If Any One Check Having Customer, We Check According To CheckId
            if (MPAddOrderManager.doesAnyCheckHasCustomer(order)) {
                // When checks carry their own customers, only this check's redemptions are
                // reversed.
                rewardHistoryAry = ArrayList(rewardHistoryAry.filter { it.checkID == transObject.checkID })
            }

            val udRequest: HashMap<String, Any> = hashMapOf()
            // An empty list is created so the coupon can be appended below.
            if (curCustomerObject!!.rewardList == null) {
                curCustomerObject!!.rewardList = arrayListOf()
            }

            var newRewardObj = CBCustomerReward()
            if ((rewardObj.expireAfter ?: 0) > 0) {
                // Initial expiry is now plus expireAfter hours; it is replaced with the redeem
                // history's expiry when one is found.
                newRewardObj.expDate = (rewardObj.expireAfter!! * 3600 * 1000L + Date().time).toDouble()
            }

            // Only the first redemption is reversed.
            val redeemHistoryObj = rewardHistoryAry.firstOrNull { it.historyType == MPRewardHistoryType.REDEEMED.rawValue  }
            if (redeemHistoryObj != null) {

                // Points start at 0 and stay 0 unless extraFields has a positive Double under
                // "reversePoints"; a value of another numeric type fails the cast and leaves 0.
                val refundHistoryObj = createRewardHistoryForCustomer(curCustomerObject!!, 0.0, checkID)
                refundHistoryObj.transactionID = transObject.transaction?.transactionID
                refundHistoryObj.historyType = MPRewardHistoryType.REFUNDED.rawValue
                refundHistoryObj.orderID = order.orderID
                refundHistoryObj.checkID = transObject.checkID
                refundHistoryObj.origTransID = redeemHistoryObj.transactionID
                refundHistoryObj.originalOrderID = redeemHistoryObj.orderID
                refundHistoryObj.refNumber = order.refNumber

                // Check If Order Have Customer In Check, If Yes we Need To Add Check Wise Points
                if (MPAddOrderManager.doesAnyCheckHasCustomer(order)) {
                    val checkObj = MPAddOrderManager.getCheckFromOrder(order, checkID)
                    if (checkObj != null) {
                        // Check If In Rewardpoints Map Point To Be DeductedFor CheckId
                        val deductedConvertedPoint = extraFields?.get("reversePoints") as? Double
                        // In the split-check branch the value is used only when the check exists
                        // in the order.
                        if (deductedConvertedPoint != null && deductedConvertedPoint > 0.0 ) {
                            refundHistoryObj.points = deductedConvertedPoint
                        }
                    }

                    // Reversing Order Earned Points
                } else {

                    // Check If In Rewardpoints Map Point To Be DeductedFor CheckId
                    val deductedConvertedPoint = extraFields?.get("reversePoints") as? Double
                    // Same lookup as the split-check branch, applied to single-customer orders.
                    if (deductedConvertedPoint != null && deductedConvertedPoint > 0.0 ) {
                        refundHistoryObj.points = deductedConvertedPoint
                    }
                }

                // The refund history records the discount the original redemption gave.
                refundHistoryObj.discountAmount = redeemHistoryObj.discountAmount
                // The coupon is tied to the redemption so later lookups by history ID find it.
                newRewardObj.rewardHistoryID = redeemHistoryObj.rewardHistoryID

                // If There Is Coupon, We Deduct Points For Coupon No Matter What Was Older
                val rewardObjNew = curCustomerObject!!.rewardList?.firstOrNull { it.rewardHistoryID == redeemHistoryObj.rewardHistoryID }
                // A coupon already tied to this redemption is reused, so repeated reversals add to
                // one coupon instead of creating new ones.
                if (rewardObjNew != null) {
                    // For example, a coupon holding 20 points with 35 reversed becomes 55; a null
                    // balance stays null.
                    rewardObjNew.availablePoints = rewardObjNew.availablePoints?.plus(refundHistoryObj.points ?: 0.0)
                    newRewardObj = rewardObjNew

                    // No Coupon Found, We Add New Coupon
                    //  No History Found
                } else {
                    // With no matching coupon, a new one holds just the reversed points.
                    newRewardObj.availablePoints = refundHistoryObj.points
                }

                // The expiry is copied from the redemption history, and is null when that history
                // has none.
                newRewardObj.expDate = redeemHistoryObj.expDate
                udRequest[redeemHistoryObj.rewardHistoryID ?: ""] = hashMapOf(
                        "reversePoints" to refundHistoryObj.points
                )

                // The history is saved before the customer's coupon list is updated.
                CouchbaseDBHelper5.createRewardHistoryDocument(refundHistoryObj)
                // Appended only when no existing coupon was reused, so the list has one coupon per
                // redemption.
                if (rewardObjNew == null) curCustomerObject!!.rewardList?.add(newRewardObj)
            }

            val rewardList = curCustomerObject!!.rewardList
            if (rewardList != null) {
                // The saved list drops expired and empty coupons and its total becomes
                // loyaltyPoints; the in-memory list keeps all coupons.
                val customerRewardAry = validateAndConvertCustomerRewardList(rewardList)
                curCustomerObject!!.rewardList = rewardList

                // Saved under the customer ID taken from the stored document, with no other fields
                // changed.
                CouchbaseDBHelper.updateCustomerWithPartialData(customerID, hashMapOf(
                        "rewardList" to customerRewardAry.first,
                        "loyaltyPoints" to customerRewardAry.second
                ))
            }
        }
    }

    /**
     * Returns newAmount's proportional share of the extra charge: newAmount × totalExtraCharge ÷
     * total. For example, a total of 100, an extra charge of 3 and a new amount of 50 give 1.5.
     * The result is 0 unless both the extra charge and the total are positive.
     */
    fun getReducedPriceForRemoveSurchargeFromItemExtraCharge(total: Double, totalExtraCharge: Double, newAmount: Double): Double {
        var reReducedPrice = 0.0
        if (totalExtraCharge > 0 && total > 0) {
            // The positive-total guard prevents division by zero.
            reReducedPrice = newAmount * (totalExtraCharge / total)
        }
        return reReducedPrice
    }

/**
 * Maps a check ID to true once the user confirms the pending-transaction warning, so
 * showPendingTransactionAlert skips the dialog for that check. It is public, so other code can
 * read or change it; within this object it is only ever set to true.
 */
val dictPendingTrans = HashMap<String, Boolean>()
}
