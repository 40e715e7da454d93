/*
 * Keeps customer state for the point-of-sale screens and handles the customer side of loyalty
 * points, deposits, house accounts, notes and addresses, all against the local Couchbase store.
 * Shared fields hold the loaded reward program, the selected customer and the note list.
 * getRewardProgram must run before the point methods that read mRewardProgram; without it,
 * calculateEarnedPointsFrom returns null, addSingupBonusForCustomer does nothing and
 * getAmountMadeForCustomer yields a zero amount. Point methods rebuild a customer's reward list
 * through MPPaymentHelper2, write reward-history documents and then push partial customer updates,
 * copying the result into selectedCustomer or MPAddOrderManager.currentCustomer when the IDs
 * match. Create and update methods build documents with new UUIDs, the current employee and
 * location, and save them; request builders only assemble MPServiceRequest objects and never send
 * them.
 */
package com.torsabex.quanticpos.managers

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.dialogs.customer.editcustomer.MPEditCustomerDialogView
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPCustomerDepositRedeemStatus
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPPaymentHelper2
import com.torsabex.quanticpos.helpers.MPRewardHistoryType
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.appendWithSeparator
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPDepositInformationObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBAddress
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.model.cbmodels.CBCustomerNote
import com.torsabex.quanticpos.model.cbmodels.CBCustomerReward
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBRewardHistory
import com.torsabex.quanticpos.model.cbmodels.CBRewardProgram
import com.torsabex.quanticpos.model.cbmodels.CBTransactionReward
import com.torsabex.quanticpos.model.datamodels.MPAddressDM
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.model.datamodels.MPCustomerNoteDM
import com.torsabex.quanticpos.model.datamodels.MPCustomerOrderDM
import com.torsabex.quanticpos.model.datamodels.MPRewardsDM
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.orders.MPCustPendingOrderItemView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import kotlin.math.abs

/*
    A Singleton class object which contains common functions for managing customer
 */
object MPCustomerManager {
    /**
     * Notes for the customer last loaded by getCustomerNotesByCustomerID; null until that method
     * has run once.
     */
    var aryCustomerNotes : ArrayList<CBCustomerNote>? = null
    /**
     * Reward program of the current location, set only by getRewardProgram. Point methods here
     * read this cached value instead of querying Couchbase, so an old program stays in use until
     * getRewardProgram runs again.
     */
    var mRewardProgram : CBRewardProgram? = null
    /**
     * Customer currently shown. handleCustomerAfterEditingPoints and
     * validateCustomerPointsAndUpdate copy their point changes into it when its customerID matches
     * the customer they edit.
     */
    var selectedCustomer : CBCustomer? = null
    var selectedEmployee : CBEmployee? = null
    /**
     * Explicit setter kept beside the property; it assigns the same backing field that plain
     * property assignment does.
     */
    fun setDepositInfoObject(value: MPDepositInformationObject?) {
        depositInfoObject = value
    }
    @set:JvmName("assignDepositInfoObject")
    var depositInfoObject :MPDepositInformationObject?=null

    /**
     * Handle of the running customer-list load, kept so getAllCustomers can cancel a previous load
     * before it starts a new one.
     */
    private var jobCustomerList: Job? = null

    /**
     * Adds the transaction's current amount to the refunded total of the deposit tied to this
     * order and customer, and marks the deposit refunded once refunds cover its balance. It only
     * acts when the order holds a deposit cart item and has a customer ID; otherwise nothing is
     * read or written.
     */
    fun markCustomerDepositRefunded(transObj: MPTransactionObject) {
        // Finding a deposit cart item in the order is the gate; the deposit document is then
        // looked up by location, order and customer.
        if (transObj.currentOrder != null && MPAddOrderManager.getDepositCartItemFromOrder(transObj.currentOrder!!) != null) {
            val cbCustomerDeposit: CBCustomerDeposit? = if (transObj.currentOrder!!.customerID != null) {
                CouchbaseDBHelper.getCustomerDepositFor(
                    transObj.currentOrder!!.locationID,
                    transObj.currentOrder!!.orderID,
                    transObj.currentOrder!!.customerID!!
                )
            } else {
                null
            }
            if (cbCustomerDeposit != null) {
                // A null refunded amount is treated as the first refund. Example: balance 100 with
                // refunds of 40 and then 60 gives a refunded total of 40, then 100.
                if (cbCustomerDeposit.refundedAmount == null) {
                    cbCustomerDeposit.refundedAmount = transObj.currentAmount
                } else {
                    cbCustomerDeposit.refundedAmount = cbCustomerDeposit.refundedAmount!! + transObj.currentAmount
                }
                // Missing amounts count as 0.0, so a deposit with no balance is marked refunded on
                // its first refund. With balance 100, the status only changes once the running
                // total reaches 100 or more.
                if ((cbCustomerDeposit.refundedAmount
                        ?: 0.0) >= (cbCustomerDeposit.balanceAmount ?: 0.0)
                ) {
                    cbCustomerDeposit.redeemStatus = MPCustomerDepositRedeemStatus.REFUNDED.rawValue
                }
                // Writes the whole updated deposit object back to Couchbase, including the fields
                // that were not changed here.
                CouchbaseDBHelper.createCustomerDepositDocument(cbCustomerDeposit)
            }
        }
    }

    /**
     * Turns a payment toward a check into earned points. The payment is scaled by the check's
     * discounted subtotal over its total, then divided by the program's accrual rate; a null
     * totalDiscount counts as 0.0. Example: paying 50 on a check with subtotal 100, totalDiscount
     * 10 and total 110 gives 50 × 90 / 110 ≈ 40.91 spent, and accrualRate 2 makes that about 20.45
     * points. Returns null when the payment, total or subtotal is not positive, or when
     * mRewardProgram or its accrual rate is missing or not positive.
     */
    fun calculateEarnedPointsFrom(payingAmount: Double,check: CBCheck): Double? {
        val checkAmount = check.total
        val eligibelAmt = check.totalDiscount ?: 0.0
        val checkSubTotal = check.subTotal
        if (payingAmount > 0 && checkAmount > 0 && checkSubTotal > 0) {
            // The ratio leaves discounts, and any part of the total above the subtotal, out of the
            // share of the payment that earns points.
            val spentAmount = payingAmount * ((checkSubTotal - eligibelAmt) / checkAmount)
            if (mRewardProgram?.accrualRate != null && (mRewardProgram?.accrualRate ?: 0.0) > 0.0) {
                return spentAmount / mRewardProgram!!.accrualRate!!
            }
        }
        return null
    }

    /// Adds the signup bonus points to the customer's reward list and saves a signup bonus reward history.
    fun addSingupBonusForCustomer(customer: CBCustomer, bonusPoints: Double) {
        // Nothing happens when no program is cached, even if a positive bonus was passed.
        if (mRewardProgram != null) {
            val transDict = HashMap<String, Any?>()
            // The history is created with the bonus points. It is then given blank transaction,
            // order and check IDs and the SIGNUP_BONUS type, since the bonus is tied to no sale.
            val rewardDict =
                MPPaymentHelper2.createRewardHistoryForCustomer(
                    customer,
                    bonusPoints,
                    ""
                )
            rewardDict.transactionID = ""
            rewardDict.historyType =
                MPRewardHistoryType.SIGNUP_BONUS.rawValue
            rewardDict.orderID = ""
            rewardDict.checkID = ""
            if (customer.rewardList == null) {
                customer.rewardList = ArrayList()
            }
            // The bonus becomes its own reward entry that holds the full bonus as available
            // points.
            val dictTempReward = CBCustomerReward()
            dictTempReward.availablePoints = bonusPoints
            dictTempReward.expDate = 0.0
            // expireAfter is counted in hours and multiplied by 3600 × 1000 to get milliseconds.
            // Example: 24 adds 86,400,000 ms to the local calendar time. Without a positive
            // expireAfter, expDate stays 0.0.
            if ((mRewardProgram?.expireAfter ?: 0) > 0) {
                val expire = mRewardProgram!!.expireAfter!!.toLong()
                val gmtCal = MPUtility.localCalender
                gmtCal.timeInMillis = gmtCal.timeInMillis + (3600 * expire * 1000)
                dictTempReward.expDate = gmtCal.timeInMillis.toDouble()
            }
            dictTempReward.rewardHistoryID = (rewardDict.rewardHistoryID)
            customer.rewardList?.add(dictTempReward)
            // validateCustomerRewardList returns the list to keep and the point total. Both
            // replace the customer's values, so loyaltyPoints now includes the bonus.
            val resultCustomerReward =
                MPPaymentHelper2.validateCustomerRewardList(customer.rewardList!!)
            customer.rewardList = resultCustomerReward.first
            customer.loyaltyPoints = resultCustomerReward.second
            MPPaymentHelper2.validateAndConvertCustomerRewardList(customer.rewardList!!)
            // The history gets the same expiry as the reward entry, and its availablePoints is set
            // to 0.0, so the spendable points live only in the customer's reward entry.
            rewardDict.expDate = dictTempReward.expDate
            rewardDict.availablePoints = 0.0
            // Only the history document is saved here. Both createNewCustomer methods call this
            // before they save the customer document, so the saved customer carries the bonus
            // entry.
            CouchbaseDBHelper5.createRewardHistoryDocument(rewardDict)
        }
    }

    //There are different entries/checks where Manually add/reduce Points are used.
    fun handleCustomerAfterEditingPoints(enteredPoints: Double, customer: CBCustomer) {
        // Collects only the fields that change, so the single partial update at the end leaves all
        // other customer fields as stored.
        val dictUpdatedCustomer = HashMap<String, Any?>()
        // A customer without a reward number gets one from getRandomNumber with bounds 10000000
        // and 99999999, and a null balance becomes 0.0. That zero balance then routes the customer
        // to the final branch.
        if (customer.rewardNumber.isNullOrEmpty()) {
            customer.rewardNumber = MPUtility.getRandomNumber(10000000, 99999999).toString()
            if (customer.loyaltyPoints == null) {
                customer.loyaltyPoints = 0.0
                dictUpdatedCustomer["loyaltyPoints"] = 0.0
            }
            dictUpdatedCustomer["rewardNumber"] = customer.rewardNumber
        }
        // enteredPoints is the new total balance, not a change. A customer with a positive balance
        // takes the difference path; any other customer gets one entry worth enteredPoints.
        if ((customer.loyaltyPoints ?: 0.0) > 0.0) {
            // A positive difference means points are added. Example: stored 100 and entered 130
            // give 30, while entered 70 gives -30. A difference of exactly 0 takes the reduce
            // branch and records 0 points.
            val availablePoints = enteredPoints - (customer.loyaltyPoints ?: 0.0)
            if (availablePoints > 0.0) {
                // The history is created with the old balance, and then its points field is set to
                // the size of the change.
                val customerRewardHistory =
                    MPPaymentHelper2.createRewardHistoryForCustomer(
                        customer,
                        customer.loyaltyPoints!!,
                        ""
                    )
                customerRewardHistory.historyType =
                    MPRewardHistoryType.MANUALLY_ADD.rawValue
                customerRewardHistory.points = abs(availablePoints)
                CouchbaseDBHelper5.createRewardHistoryDocument(customerRewardHistory)
                // The new reward entry carries only the gained points and links to its history
                // document by ID.
                val objReward = CBCustomerReward().getObjectFromDictonary(HashMap())
                objReward.availablePoints = (availablePoints)
                objReward.rewardHistoryID = (customerRewardHistory.rewardHistoryID)
                if (customer.rewardList != null) {
                    customer.rewardList?.add(objReward)
                    val resultCustomerReward =
                        MPPaymentHelper2.validateAndConvertCustomerRewardList(customer.rewardList!!)
                    // The converted list and its total go into the update. The in-memory list
                    // keeps the unconverted entries, while loyaltyPoints takes the converted
                    // total.
                    dictUpdatedCustomer["rewardList"] = resultCustomerReward.first
                    dictUpdatedCustomer["loyaltyPoints"] = resultCustomerReward.second
                    customer.rewardList = customer.rewardList!!
                    customer.loyaltyPoints = resultCustomerReward.second
                } else {
                    // Without an existing list, the new entry becomes the whole list.
                    val listReward = ArrayList<CBCustomerReward>()
                    listReward.add(objReward)
                    val resultCustomerReward =
                        MPPaymentHelper2.validateAndConvertCustomerRewardList(listReward)
                    dictUpdatedCustomer["rewardList"] = resultCustomerReward.first
                    dictUpdatedCustomer["loyaltyPoints"] = resultCustomerReward.second
                    customer.rewardList = listReward
                    customer.loyaltyPoints = resultCustomerReward.second
                }
            } else {
                val customerRewardHistory =
                    MPPaymentHelper2.createRewardHistoryForCustomer(
                        customer,
                        customer.loyaltyPoints!!,
                        ""
                    )
                customerRewardHistory.historyType =
                    MPRewardHistoryType.MANUALLY_REDUCED.rawValue
                customerRewardHistory.points = abs(availablePoints)
                CouchbaseDBHelper5.createRewardHistoryDocument(customerRewardHistory)
                // Points to remove are taken from the reward entries in list order until the
                // amount is used up, and emptied entries stay in the list at 0.0. Example:
                // removing 30 from entries of 20 and 50 leaves 0 and 40.
                var toUpdatePoints = abs(availablePoints)
                // With no reward list, the history is still written, but no entry changes and
                // neither a list nor a balance is added to the update.
                if (customer.rewardList != null) {
                    for (objReward in customer.rewardList!!) {
                        if(toUpdatePoints > 0){
                            val available = objReward.availablePoints?: 0.0
                            if(available > toUpdatePoints){
                                objReward.availablePoints = available - toUpdatePoints
                                toUpdatePoints = 0.0
                            }else{
                                toUpdatePoints -= available
                                objReward.availablePoints = 0.0
                            }
                        }else{
                            break
                        }
                    }
                    val resultCustomerReward =
                        MPPaymentHelper2.validateAndConvertCustomerRewardList(customer.rewardList!!)
                    dictUpdatedCustomer["rewardList"] = resultCustomerReward.first
                    dictUpdatedCustomer["loyaltyPoints"] = resultCustomerReward.second
                    customer.rewardList = customer.rewardList!!
                    customer.loyaltyPoints = resultCustomerReward.second
                }
            }
        } else {
            // No positive balance: enteredPoints becomes a single reward entry that replaces any
            // existing list, and the history records its absolute value. Example: stored 0 and
            // entered 50 give one entry of 50 and loyaltyPoints from the converted total.
            val customerRewardHistory =
                MPPaymentHelper2.createRewardHistoryForCustomer(customer, 0.0, "")
            customerRewardHistory.historyType =
                MPRewardHistoryType.MANUALLY_ADD.rawValue
            customerRewardHistory.points = abs(enteredPoints)
            CouchbaseDBHelper5.createRewardHistoryDocument(customerRewardHistory)
            val objReward = CBCustomerReward().getObjectFromDictonary(HashMap())
            objReward.availablePoints = (enteredPoints)
            objReward.rewardHistoryID = (customerRewardHistory.rewardHistoryID)
            val listReward = ArrayList<CBCustomerReward>()
            listReward.add(objReward)
            val resultCustomerReward =
                MPPaymentHelper2.validateAndConvertCustomerRewardList(listReward)
            dictUpdatedCustomer["rewardList"] = resultCustomerReward.first
            dictUpdatedCustomer["loyaltyPoints"] = resultCustomerReward.second
            customer.rewardList = listReward
            customer.loyaltyPoints = resultCustomerReward.second
        }
        // Points selectedCustomer at this edited object when it is the same customer, so the
        // screen shows the new balance.
        if (selectedCustomer?.customerID == customer.customerID) {
            selectedCustomer = customer
        }
        // The update is skipped only when nothing was collected. That happens when points are
        // reduced for a customer who already had a reward number but has no reward list.
        if (dictUpdatedCustomer.isNotEmpty()) {
            CouchbaseDBHelper.updateCustomerWithPartialData(
                customer.customerID,
                dictUpdatedCustomer
            )
        }
    }

    /// This function creates the reward discount association for the current order from the redeemed reward amount and points.
    fun createRewardDiscountObject(reward: CBTransactionReward): CBCartDiscountAssociation {
        // The association is a fixed-amount manual discount. Its points, amount and reward number
        // come from the redeemed reward, and it has the REWARD association type.
        val discountDict = CBCartDiscountAssociation().getObjectFromDictonary(HashMap())
        discountDict.discountPrice = (reward.discountAmount)
        discountDict.loyaltyPoints = (reward.redeemPoints)
        discountDict.rewardNumber = (reward.rewardNumber)
        discountDict.discountType = ("AMT")
        discountDict.applyType = ("manual")
        // The display name is the discount amount formatted with currency, or empty when there is
        // no amount.
        discountDict.name =
            if (reward.discountAmount != null) reward.discountAmount?.getAmountWithCurrency()
                ?: "" else ""
        // Each call creates a new discount ID, so building a reward discount twice yields two
        // separate associations.
        discountDict.discountID = (MPUtility.getUniqueUuid())
        discountDict.associationType = (MPPaidOrderMark.REWARD.rawValue)
        discountDict.employeeID = (MPEmployeeManager.currentEmployee?.empID ?: "")
        discountDict.roleID = (MPEmployeeManager.empRoleAssociation?.roleID ?: "")
        // When a signed-in employee applies the reward to an order someone else created, the
        // discount is credited to the order's creator and role, and the current employee is
        // recorded as manager. Example: order created by A and applied by B gives employeeID A and
        // managerEmpID B.
        if (MPAddOrderManager.currentOrder?.createdBy != MPEmployeeManager.currentEmployee?.empID &&
            MPEmployeeManager.currentEmployee?.empID.isNullOrEmpty().not()
        ) {
            discountDict.employeeID = (MPAddOrderManager.currentOrder?.createdBy ?: "")
            discountDict.roleID = (MPAddOrderManager.currentOrder?.roleID ?: "")
            discountDict.managerEmpID = (MPEmployeeManager.currentEmployee?.empID)
            discountDict.managerRoleID =
                (MPEmployeeManager.empRoleAssociation?.roleID)
        }
        val params = HashMap<String, Any?>()
        params["orderID"] = (MPAddOrderManager.currentOrder?.orderID)
        params["checkID"] = (MPAddOrderManager.currentCheckID)
        val orderCheckInfo = MPAddOrderManager.getCustomerIDFromOrderCheck(
            MPAddOrderManager.currentOrder,
            MPAddOrderManager.currentCheckID ?: ""
        )
        params["customerID"] = (orderCheckInfo.first)
        params["custPhoneNum"] = (orderCheckInfo.second)
        params["custEmail"] = (orderCheckInfo.fourth)
        params["cartIDList"] = (arrayListOf(
            MPAddOrderManager.dictChecked.keys
        ))
        params["empID"] = (discountDict.employeeID)
        params["empName"] = (MPAddOrderManager.currentOrder?.empName)
        params["managerEmpID"] = (discountDict.managerEmpID)
        params["managerRoleID"] = (discountDict.managerRoleID)
        params["dateApplied"] = (discountDict.dateApplied)
        params["appType"] = (MPUtility.androidAppType)
        params["versionCode"] = (MPDeviceSettingManager.versionCode)
        params["orderNumber"] = (MPAddOrderManager.currentOrder?.orderNumber)
        params["refNumber"] = (MPAddOrderManager.currentOrder?.refNumber)
        if (discountDict.discountType == "PCT") {
            params["discountPer"] = (discountDict.discountPercent)
        } else if (discountDict.discountType == "AMT") {
            params["discountPrice"] = (discountDict.discountPrice)
        }
        discountDict.level = ("order")// which level of discount will be applied on order like orderLevel/CheckLevel
        params["actionType"] = ("discount")
        params["level"] = "check"
        if (MPAddOrderManager.currentOrder != null) {
            val currentCheck = MPAddOrderManager.getCheckFromOrder(
                MPAddOrderManager.currentOrder!!,
                MPAddOrderManager.currentCheckID ?: ""
            )
            params["balanceAmount"] = (currentCheck?.balanceAmount)
        }
        return discountDict
    }

    /// This function calculates the points and amount the customer can redeem on the current check of the current order. It returns null and false when nothing can be redeemed.
    fun doCodeToRedeemPointsForCurrentOrder(
        customer: CBCustomer,
        rewardProgram: CBRewardProgram,
        manualPoints: Double?
    ): Pair<CBTransactionReward?, Boolean> {
        // Nothing is computed without a current order and a customer reward list; both cases
        // return (null, false).
        val currentOrder = MPAddOrderManager.currentOrder
        if (currentOrder != null && customer.rewardList != null) {
            // The redeemable total from the reward list is the default request; manualPoints
            // replaces it only when it is positive.
            val resultCustomerReward =
                MPPaymentHelper2.validateCustomerRewardList(customer.rewardList!!)
            var toRedeemPoint = resultCustomerReward.second
            if ((manualPoints?: 0.0) > 0.0) {
                toRedeemPoint = manualPoints!!
            }

            if (toRedeemPoint > 0.0) {
                // A positive maxLimit caps the request, and the comparison truncates the points to
                // Int. Example: maxLimit 500 caps 620.5 points to 500.0, but 500.9 stays 500.9
                // because it truncates to 500.
                if (rewardProgram.maxLimit != null && rewardProgram.maxLimit!! > 0 && toRedeemPoint.toInt() > rewardProgram.maxLimit!!) {
                    toRedeemPoint = rewardProgram.maxLimit!!.toDouble()
                }
                // Apply type, time, employee, role and reward number are filled in before the
                // amount is known, because none of them depend on it.
                val rewardDiscountInfo = CBTransactionReward().getObjectFromDictonary(HashMap())
                rewardDiscountInfo.applyType = ("manual")
                rewardDiscountInfo.dateApplied = (MPUtility.currentMilliSecond)
                rewardDiscountInfo.empoyeeID = (MPEmployeeManager.currentEmployee?.empID ?: "")
                val empRoleAssociation = MPEmployeeManager.empRoleAssociation
                if (empRoleAssociation != null) {
                    rewardDiscountInfo.roleID = (empRoleAssociation.roleID)
                }
                rewardDiscountInfo.rewardNumber = (customer.rewardNumber ?: "")
                // The points used are the requested points less totalSpent, and the money is those
                // points times conversionRate. Example: 500 points, totalSpent 0 and
                // conversionRate 0.01 give 5.0.
                val availablePoints = (toRedeemPoint - (customer.totalSpent ?: 0.0))
                val amountWillBeUsed = (rewardProgram.conversionRate ?: 0.0) * availablePoints
                // Redemption needs the customer's list total to reach accrualTarget and be
                // non-zero, a positive amount, and a check list. The total is checked even when
                // manualPoints set the requested points.
                if (resultCustomerReward.second >= (rewardProgram.accrualTarget
                        ?: 0.0) && resultCustomerReward.second != 0.0 && amountWillBeUsed > 0 && currentOrder.checkList != null
                ) {
                    for (eachCheck in currentOrder.checkList!!) {
                        // For each check, eligible items allow discounts and are not excluded from
                        // loyalty; the eligible amount is their subtotals minus their discounts.
                        // Only the check whose ID matches currentCheckID returns; the others are
                        // passed over.
                        val tmpEligibleAmount = eachCheck.cartList?.filter {
                            it.discountAllowed == 1 && it.excludeLoyalty.isNilOrZero()
                        }?.sumOf { it.totalDiscount ?: 0.0 } ?: 0.0
                        val checkEligibleAmount = (eachCheck.cartList?.filter {
                            it.discountAllowed == 1 && it.excludeLoyalty.isNilOrZero()
                        }?.sumOf { it.subTotal ?: 0.0 } ?: 0.0)-tmpEligibleAmount

                        if (eachCheck.checkID == MPAddOrderManager.currentCheckID) {
                            // When the money covers the check's eligible amount, the discount is
                            // the eligible amount and the points are recomputed from it. Example:
                            // 5.0 available, 3.0 eligible and conversionRate 0.01 give 300 points
                            // for 3.0. A missing or non-positive rate shows a toast and returns
                            // (null, false).
                            return if (amountWillBeUsed >= checkEligibleAmount) {
                                val usePoints = getRewardsPointsForAmount(
                                    checkEligibleAmount,rewardProgram
                                )
                                if (usePoints != null) {
                                    rewardDiscountInfo.redeemPoints = (usePoints)
                                    rewardDiscountInfo.discountAmount = (checkEligibleAmount)
                                    Pair(rewardDiscountInfo, true)
                                } else {
                                    QMessage.showToast(localizedString(R.string.points_cannot_be_redeemed))
                                    Pair(null, false)
                                }
                            } else {
                                // Otherwise the whole computed amount and its points are used.
                                rewardDiscountInfo.discountAmount = (amountWillBeUsed)
                                rewardDiscountInfo.redeemPoints = (availablePoints)
                                Pair( rewardDiscountInfo, true)
                            }
                        }
                    }
                }
            }
        }
        // Reached when a precondition fails or when no check matches currentCheckID.
        return Pair(null,false)
    }

    /// Get reward points for amount
    private fun getRewardsPointsForAmount(
        amount: Double,
        program: CBRewardProgram
    ): Double? {
        // Inverse of getAmountMadeFromPoints: the amount divided by conversionRate, for example
        // 3.0 / 0.01 = 300. Returns null when the rate is missing or not positive, and the redeem
        // method then refuses the redemption.
        if (program.conversionRate != null && program.conversionRate!! > 0.0) {
            return amount / program.conversionRate!!
        }
        return null
    }

    /// This function recalculates the customer's loyalty points from the reward list and stores them in couch when they differ. If the customer has no reward list, it creates the first reward object from its loyalty points.
    fun validateCustomerPointsAndUpdate(customer: CBCustomer) {

        // A write happens only when the stored balance differs from the one computed from the
        // list; equal balances leave the document and the object alone.
        customer.rewardList?.let { rewardList ->
            val pair = MPPaymentHelper2.validateCustomerRewardList(rewardList)

            //If our custom calculated points is not equal to stored loyalty points in couch then we will store the custom calculated points to couch else ignore the code.
            if (pair.second != customer.loyaltyPoints) {
                // The converted list is what gets stored, alongside its total and totalSpent 0. An
                // empty converted list skips the write and leaves the object unchanged.
                val resultCustomerReward = MPPaymentHelper2.validateAndConvertCustomerRewardList(rewardList)
                if (resultCustomerReward.first.isNotEmpty()) {
                    CouchbaseDBHelper.updateCustomerWithPartialData(customer.customerID, hashMapOf(
                        Pair("rewardList",resultCustomerReward.first),
                        Pair("loyaltyPoints", resultCustomerReward.second),
                        Pair("totalSpent", 0)
                    ))
                    // The in-memory customer takes the validated list and total from
                    // validateCustomerRewardList, not the converted list written above.
                    // selectedCustomer gets the same values when it has the same ID.
                    customer.loyaltyPoints = pair.second
                    customer.rewardList = pair.first
                    customer.totalSpent = 0.0
                    val curent = selectedCustomer
                    if(curent?.customerID == customer.customerID){
                        curent?.rewardList = pair.first
                        curent?.loyaltyPoints = pair.second
                        curent?.totalSpent = 0.0
                    }
                }
            }
        } ?: run {
            //If reward number is not empty and rewardList is nil then we will create the first reward object for this customer from its loyalty points.
            if (customer.rewardNumber.isNullOrEmpty().not() ||
                (customer.loyaltyPoints.isNilOrZero().not() && mRewardProgram != null)
            ) {
                // At most one entry is built, and only when loyaltyPoints is non-zero. A customer
                // with only a reward number ends up with no list and no write.
                val listRewardDict = arrayListOf<HashMap<String,Any?>>()
                if (!customer.loyaltyPoints.isNilOrZero()) {
                    // The entry holds the unspent balance. Example: loyaltyPoints 120 and
                    // totalSpent 20 give an EARNED history and an entry of 100 points, which
                    // expires expireAfter hours from now when that is set.
                    val calculatedPoint = (customer.loyaltyPoints?:0.0)-(customer.totalSpent ?: 0.0)
                    val rewardsHistoryObject =
                        MPPaymentHelper2.createRewardHistoryForCustomer(customer,calculatedPoint,"")
                    if ((mRewardProgram?.expireAfter ?: 0) > 0) {
                        val expire = mRewardProgram!!.expireAfter!!.toLong()
                        val gmtCal = MPUtility.localCalender
                        gmtCal.timeInMillis = gmtCal.timeInMillis + (3600 * expire * 1000)
                        rewardsHistoryObject.expDate = (gmtCal.timeInMillis.toDouble())
                    }
                    rewardsHistoryObject.historyType = (MPRewardHistoryType.EARNED.rawValue)
                    CouchbaseDBHelper5.createRewardHistoryDocument(rewardsHistoryObject)
                    listRewardDict.add(
                        hashMapOf(
                            Pair("rewardHistoryID",rewardsHistoryObject.rewardHistoryID),
                            Pair("expDate",rewardsHistoryObject.expDate),
                            Pair("availablePoints",calculatedPoint)
                        )
                    )
                }
                // Only one cached copy is updated: selectedCustomer if it matches, otherwise
                // MPAddOrderManager.currentCustomer if that one matches.
                val currentCustomer = selectedCustomer
                //First check If current customer displayed currently then update the object too
                if(currentCustomer?.customerID == customer.customerID && listRewardDict.firstOrNull() != null){
                    currentCustomer?.rewardList = arrayListOf(CBCustomerReward().getObjectFromDictonary(listRewardDict.firstOrNull()!!))
                    currentCustomer?.totalSpent = 0.0
                }else if(MPAddOrderManager.currentCustomer?.customerID == customer.customerID){
                    if(listRewardDict.firstOrNull() !=null){
                        MPAddOrderManager.currentCustomer?.rewardList = arrayListOf(CBCustomerReward().getObjectFromDictonary(listRewardDict.firstOrNull()!!))
                        MPAddOrderManager.currentCustomer?.totalSpent = 0.0
                    }
                }
                // The customer document receives the raw map list and totalSpent 0; loyaltyPoints
                // itself is not changed by this branch.
                listRewardDict.firstOrNull()?.let {  first->
                    customer.rewardList = arrayListOf(CBCustomerReward().getObjectFromDictonary(first))
                    customer.totalSpent = 0.0
                    //Update Reward inside customer document too.
                    CouchbaseDBHelper.updateCustomerWithPartialData(
                        customer.customerID, hashMapOf(
                            Pair("rewardList",listRewardDict),
                            Pair("totalSpent",0)
                        )
                    )
                }
            }
        }
    }


    /**
     * Recomputed on every read by calling getAmountMadeForCustomer. The getter is renamed on the
     * JVM because that function has the same JVM name and signature.
     */
    val amountMadeForCustomer: Triple<Double, Double, CBCustomer?>
        @JvmName("amountMadeForCustomerValue") get() = getAmountMadeForCustomer()

    /**
     * Returns the current order customer's redeemable points, the money they are worth under
     * mRewardProgram, and the customer. Points are 0.0 when there is no customer, no list or no
     * positive total. Example: 200 points at conversionRate 0.05 give (200.0, 10.0, customer).
     */
    fun getAmountMadeForCustomer(): Triple<Double, Double, CBCustomer?> {
        var totalBonusPointsAvailable = 0.0
        val customerObject = MPAddOrderManager.currentCustomer
        customerObject?.rewardList?.let { list ->
            val cnt = MPPaymentHelper2.validateCustomerRewardList(list)
            if(cnt.second > 0.0){
                totalBonusPointsAvailable = cnt.second
            }
        }
        return Triple(
            totalBonusPointsAvailable,
            getAmountMadeFromPoints(mRewardProgram, totalBonusPointsAvailable),
            customerObject
        )
    }

    /// Get amount made from points
    fun getAmountMadeFromPoints(
        program: CBRewardProgram?,
        points: Double
    ): Double {
        // Returns 0.0 when the program is null, points are not positive, or conversionRate is null
        // or zero. Example: accrualTarget 100 and conversionRate 0.05 give 0.0 for 80 points and
        // 6.0 for 120.
        var amountMade = 0.0
        program?.let {
            if (points > 0 && it.conversionRate.isNilOrZero().not()) {
               // points below the accrual target can't be redeemed, so they make no amount
                var isEligible = true
                if(program.accrualTarget.getGreaterThanZero() && points < program.accrualTarget!!){
                    isEligible = false
                }
                if(isEligible){
                    amountMade = (program.conversionRate ?: 0.0) * points
                }
            }
        }
        return amountMade
    }

    // ********************************************************
    // region: API calls to send and notify the customer
    // ********************************************************
    fun requestToSendOrderCompleteMessage(aryObject : ArrayList<HashMap<String, Any?>> ): MPServiceRequest {

        // Only builds the request; the caller sends it. The posApiURL from the SSO login is used
        // with a trailing slash when present; otherwise the built-in base URL with index.php is
        // used. Either way the URL ends in apis/. The data list is sent as given, along with
        // connection, partner, location and channel IDs, and API key, secret and token headers.
        val serviceRequest = MPServiceRequest()

        if(MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty().not()) {
            serviceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL!!) + "apis/"
        }
        else{
            serviceRequest.serviceURl = CBConstants.webServiceBaseURL + "index.php/apis/"
        }

        val params = HashMap<String ,Any?>()
        params["data"] = (aryObject)
        params["connID"] = (MPCommonFunctions.bucketNameForAPIConnection)
        params["partnerID"] =(MPCommonFunctions.portalAPIParterID)
        params["locationID"] =(MPLocationManager.locationID)
        params["commChannel"] =(MPLocationManager.commChannel)
        // The cast only retypes the map, so any null values placed above stay in it.
        serviceRequest.requestParams = params as HashMap<String, Any>

        val portalSecretInfo = MPCommonFunctions.portalAPIAPIKeySecret
        val headers = HashMap<String, String>()
        headers["ApiKey"] =  portalSecretInfo.first
        headers["ApiSecret"] = portalSecretInfo.second
        headers["token"] = Constants.TOKEN
        serviceRequest.requestHeaders = headers as HashMap<String, Any>

        return serviceRequest
    }

    /// This API method builds the request to notify the customer on the given mobile number for the service area type
    fun requestToNotifyCustomer(mobile: String, serviceAreaType : MPServiceAreaType): MPServiceRequest {
        // Uses the same URL choice as the order-complete request, ending in webservice/.
        // actionType is the fixed string 3, originationID is empty, and the service area type is
        // sent as text of its raw value.
        val serviceRequest = MPServiceRequest()

        if(MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty().not()) {
            serviceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL!!) + "webservice/"
        }
        else{
            serviceRequest.serviceURl = CBConstants.webServiceBaseURL + "index.php/webservice/"
        }

        val params = HashMap<String, Any?>()
        params["commChannel"] = (MPLocationManager.commChannel)
        params["locationID"] = (MPLocationManager.locationID)
        params["mobile"] =(mobile)
        params["originationID"] =("")
        params["actionType"] = ("3")
        params["serviceAreaType"] =(serviceAreaType.rawValue.toString())
        params["connID"] = (MPCommonFunctions.bucketNameForAPIConnection)
        params["partnerID"] =(MPCommonFunctions.portalAPIParterID)
        serviceRequest.requestParams = params as HashMap<String, Any>

        val portalSecretInfo = MPCommonFunctions.portalAPIAPIKeySecret
        val headers = HashMap<String, String>()
        headers["token"] = Constants.TOKEN
        headers["ApiKey"] = portalSecretInfo.first
        headers["ApiSecret"] = portalSecretInfo.second
        serviceRequest.requestHeaders = headers as HashMap<String, Any>

        return serviceRequest
    }

    /// Get Rewards history from metis gift payment and update in rewards model
    fun getRewardsHistory(customerID: String): ArrayList<MPRewardsDM> {
        // Each transaction of each gift payment for this customer and location becomes one row. A
        // PAY transaction paid with REWARD is a redeem row worth the paid amount plus surcharge.
        // Any other PAY transaction is an earn row worth its earnedPoints. Other transaction types
        // still add a row, with amount 0.0 and no type. Every row gets the payment's reference
        // number and its creation date as MM/dd/yyyy in the location's timezone.
        val rewardsList = ArrayList<MPRewardsDM>()
        val payList = CouchbaseDBHelper3.getAllMetisGiftPayment(
            MPLocationManager.locationID,
            customerID
        )
        for (payObject in payList) {
            payObject.transactionList?.let { transaction ->
                for (eachObj in transaction) {
                    val rewardObj = MPRewardsDM()
                    var amt = 0.0
                    if (eachObj.paymentType == MPOrderPayType.REWARD.rawValue &&
                        eachObj.transactionType == MPTransactionType.PAY.rawValue
                    ) {
                        amt = (eachObj.actualPaidAmount ?: 0.0) + (eachObj.surChargeFee ?: 0.0)
                        rewardObj.type = "redeem"
                    }
                    if (eachObj.paymentType != MPOrderPayType.REWARD.rawValue &&
                        eachObj.transactionType == MPTransactionType.PAY.rawValue
                    ) {
                        amt = eachObj.earnedPoints ?: 0.0
                        rewardObj.type = "earn"
                    }
                    rewardObj.amount = (amt)
                    rewardObj.refNumber = (payObject.refNumber)
                    rewardObj.orderDate = (
                            MPUtility.getDateTimeByFormat((payObject.dateCreated ?: 0.0),
                                "MM/dd/yyyy",
                                MPLocationManager.locationObject?.timezone))
                    rewardsList.add(rewardObj)
                }
            }
        }
        return rewardsList
    }

    // ********************************************************
    // region: Get current reward program function
    // ********************************************************
    /*
        Get the reward program of the current location from the couchbase
     */
    fun getRewardProgram(){
        // Replaces the cached program, possibly with null when the location has none.
        mRewardProgram = CouchbaseDBHelper.getRewardProgram(MPLocationManager.locationID)
    }

    // ********************************************************
    // region: Customer notes functions
    // ********************************************************
    /*
        Reloads the notes of the given customerID from the couchbase
     */
    fun getCustomerNotesByCustomerID(customerID: String) {
        // Clearing first empties the old list object, so anything still holding that instance sees
        // it empty, even though a different list is stored next.
        aryCustomerNotes?.clear()
        aryCustomerNotes = CouchbaseDBHelper.getCustomerNotesForCustomerID(customerID,MPLocationManager.locationID)
    }

    // ********************************************************
    // region: Get all customer and all customer for part detailed to show in the cell
    // ********************************************************
    /*
    This method cancels any running fetch and loads the customer list in the background to pass it to the completion handler.
    */
    fun getAllCustomers(offSet: Int, filterStr: String, completionHandler: (Pair<ArrayList<MPCustomerDM>, ArrayList<CBCustomer>>) -> Unit){

        // Cancelling first leaves only the latest request running. The new job runs on
        // Dispatchers.IO and calls fetchAllCustomers with the same arguments.
        cancelCustomerList()
        jobCustomerList = CoroutineScope(Dispatchers.IO).launch {
            fetchAllCustomers(offSet, filterStr, completionHandler)
        }
    }

    private fun cancelCustomerList() {
        try{
            jobCustomerList?.cancel()
            // Dropping the handle leaves jobCustomerList null until the next getAllCustomers call.
            jobCustomerList = null
        }catch (exp: CancellationException){}
    }

    /*
        This will load the saved customer and return it with its MPCustomerDM
     */
    fun getCustomerDetailForView(id: String): Pair<MPCustomerDM, CBCustomer?> {
        // Returns an empty MPCustomerDM with null when no saved customer has this ID. Otherwise
        // the points are validated, and possibly written, before the view model is built.
        var objMP = MPCustomerDM()
        var objCustomer : CBCustomer? = null
        objCustomer = CouchbaseDBHelper.getCustomerIfSaved(id)
        if(objCustomer!=null){
            //Here we need to update the points before showing the popup to show the correct points.
            validateCustomerPointsAndUpdate(objCustomer)
            objMP = createCustomerDM(objCustomer)
        }
        return Pair(objMP,objCustomer)
    }

    /*
        This will set the customer data into the model for the cell to display
        return dm
     */
    fun createCustomerDM(cbCustomer: CBCustomer) : MPCustomerDM {
        // Points are shown as loyaltyPoints minus totalSpent, truncated to a whole number, and
        // totalSpent is truncated the same way. Example: loyaltyPoints 150.7 and totalSpent 20
        // show 130. The values shown are the ones computed after validation below.
        val objMP = MPCustomerDM()
        objMP.customerID = cbCustomer.customerID
        // These first values are all replaced below once the points are validated.
        val bHideReward = cbCustomer.rewardNumber.isNullOrEmpty()
        var strRewardID = if (bHideReward) "N/A" else cbCustomer.rewardNumber ?: ""
        var strPoints = "N/A"
        if (cbCustomer.loyaltyPoints != null) {
            strPoints =
                (cbCustomer.loyaltyPoints!! - (cbCustomer.totalSpent ?: 0.0)).toInt().toString()
        }
        var strTotalSpent = "N/A"
        if (cbCustomer.totalSpent != null) {
            strTotalSpent = cbCustomer.totalSpent!!.toInt().toString()
        }


        //Validate the points from the rewardList if it exists, otherwise reset the loyalty points and total spent.
        strRewardID = cbCustomer.rewardNumber ?: "N/A"
        // validateCustomerPointsAndUpdate can write to Couchbase, so building this view model may
        // change the stored customer. Without a reward list, the object's points and totalSpent
        // become 0.0 in memory only, so it shows 0 points.
        if (cbCustomer.rewardList != null) {
            validateCustomerPointsAndUpdate(cbCustomer)
        } else {
            cbCustomer.loyaltyPoints = 0.0
            cbCustomer.totalSpent = 0.0
        }
        strPoints = "N/A"
        if (cbCustomer.loyaltyPoints != null) {
            strPoints =
                (cbCustomer.loyaltyPoints!! - (cbCustomer.totalSpent ?: 0.0)).toInt().toString()
        }
        strTotalSpent = "N/A"
        if (cbCustomer.totalSpent != null) {
            strTotalSpent = cbCustomer.totalSpent!!.toInt().toString()
        }
        objMP.rewardID = (strRewardID)
        objMP.totalSpent = (strTotalSpent)
        objMP.points = (strPoints)
        // The full name joins the raw first and last names with a space before formatting.
        objMP.fullName = (cbCustomer.firstName + " " + cbCustomer.lastName).formatName()
        objMP.firstName = cbCustomer.firstName.formatName()
        objMP.lastName = cbCustomer.lastName.formatName()
        objMP.workPhone = cbCustomer.workPhone
        objMP.dob = (cbCustomer.dob)
        objMP.companyName = cbCustomer.companyName ?: ""
        objMP.emailAlt = cbCustomer.email2
        objMP.tinNumber = cbCustomer.tinNumber ?: ""
        objMP.isTaxExempt = cbCustomer.isTaxExempt
        objMP.disableLoyalty = cbCustomer.disableLoyalty
        // Email falls back to the second address when the first is null or empty; phone prefers
        // mobile, then home, then an empty string.
        objMP.emailID =
            if (cbCustomer.email1.isNullOrEmpty()) cbCustomer.email2 else cbCustomer.email1
        val strMobilePhone = cbCustomer.mobilePhone
        val strHomePhone = cbCustomer.homePhone
        objMP.phoneNo =
            (if (strMobilePhone.isNullOrEmpty().not()) strMobilePhone
            else if (strHomePhone.isNullOrEmpty().not()) strHomePhone
            else "")

        if (cbCustomer.addressList.isNotEmpty()) {
            //Here we need to set the delivery address if customer has any delivery address.
            val listAddress = CouchbaseDBHelper.getAddressByAddressIDArray(
                cbCustomer.addressList,
                MPLocationManager.locationID
            )

            //Fetching billing address from customer
            val cbBillingAddress: CBAddress? =
                listAddress.findLast { it.type?.contains("billing") == true || it.type?.contains("both") == true }
            // Type matching uses contains, and findLast takes the last match in list order, so an
            // address typed both can serve as billing and delivery at once.
            if (cbBillingAddress != null) {
                objMP.billingAddress = ((getFormattedCustomerAddress(cbBillingAddress)))
            }
            //Fetching Delivery address from customer
            val cbDeliveryAddress: CBAddress? =
                listAddress.findLast { it.type?.contains("delivery") == true || it.type?.contains("both") == true }
            if (cbDeliveryAddress != null) {
                objMP.deliveryAddress = ((getFormattedCustomerAddress(cbDeliveryAddress)))
            }
        }
        return objMP
    }

    private fun getFormattedCustomerAddress(objAddress: CBAddress): String {
        // Joins the non-empty parts: street lines each end with a comma and newline, then city,
        // state and zip are separated by a comma and space. The trailing separator is then
        // trimmed. Example: address1 1 Main and city Springfield build the text 1 Main, newline,
        // Springfield, followed by a comma and space.
        var strFormatted = ""
        if (objAddress.address1.isNullOrEmpty().not()) {
            strFormatted = objAddress.address1+",\n"
        }
        if (objAddress.address2.isNullOrEmpty().not()) {
            strFormatted = strFormatted + objAddress.address2 + ",\n"
        }
        if (objAddress.city.isNullOrEmpty().not()) {
            strFormatted = strFormatted + objAddress.city + ", "
        }
        if (objAddress.state.isNullOrEmpty().not()) {
            strFormatted = strFormatted + objAddress.state + ", "
        }
        if (objAddress.zip.isNullOrEmpty().not()) {
            strFormatted = strFormatted + objAddress.zip
        }
        // The three trims run in this order to undo whichever separator came last. In the example
        // above, the space is dropped and then the comma. A street-only address loses its newline
        // here and its comma at the third check, giving 1 Main.
        if(strFormatted.lastOrNull() == '\n'){
            strFormatted = strFormatted.dropLast(1)
        }
        if(strFormatted.endsWith(", ")){
            strFormatted = strFormatted.dropLast(1)
        }
        if(strFormatted.lastOrNull() == ','){
            strFormatted = strFormatted.dropLast(1)
        }
        return strFormatted
    }

    // ********************************************************
    // region: Create new customer from order screen
    // ********************************************************
    /*
       This will create the customer with only name, company, email and phone number. Other information can be edit later on
     */
    fun createNewCustomer(firstName: String, lastName: String, emailID: String, mobileNo: String, companyName: String?): CBCustomer {
        // Builds an active customer with a new UUID for the current location and employee, and
        // saves it. When the location has a reward program, the customer gets a reward number and
        // a starting balance of 0.0. A positive signupBonus is then added before the save.
        val customerObject = CBCustomer()
        customerObject.docType = CBModelObjects.CB_DocType_Customer
        customerObject.customerID = MPUtility.getUniqueUuid()
        customerObject.status = 1
        customerObject.companyName = companyName
        customerObject.dateCreated = MPUtility.currentMilliSecond
        customerObject.createdBy = MPEmployeeManager.currentEmployeeID
        customerObject.commChannel = (MPSSOManager.getCommChannelForDocType(CBModelObjects.CB_DocType_Customer))
        customerObject.locationList = arrayListOf(MPLocationManager.locationID)

        //Need to create the house account if disabled is on or creditlimit > 0
        if((customerObject.creditLimit.isNilOrZero().not() || MPCommonFunctions.getDisableHouseAccountLimit() == 1) && customerObject.isCreditActive.isNilOrZero()){
            customerObject.isCreditActive = 1
        }
        customerObject.firstName = firstName.formatName()
        customerObject.lastName = lastName.formatName()
        customerObject.email1 = emailID
        customerObject.mobilePhone = mobileNo

        //Region to create the reward program if exist
        val rewardProgram = CouchbaseDBHelper.getRewardProgram(MPLocationManager.locationID)
        // The program is read again from Couchbase here, while addSingupBonusForCustomer checks
        // the cached mRewardProgram, so the bonus is only written when that cache is loaded too.
        rewardProgram?.let { rewardObj->
            if (customerObject.rewardNumber.isNullOrEmpty()) {
                customerObject.rewardNumber = MPUtility.getRandomNumber(10000000, 99999999).toString()
                if (customerObject.loyaltyPoints == null) {
                    customerObject.loyaltyPoints = 0.0
                }
                val bonusPoints = rewardObj.signupBonus ?: 0.0
                // loyaltyPoints was just set to 0.0 if it was null, so the bonus goes to customers
                // with no prior points.
                if (bonusPoints > 0 && customerObject.loyaltyPoints.isNilOrZero()) {
                    addSingupBonusForCustomer(customerObject, bonusPoints)
                }
            }
        }
        CouchbaseDBHelper.saveCustomerDocument(customerObject)
        return customerObject
    }

    // ********************************************************
    // region: Create address for customer from address modal
    // ********************************************************
    /*
       This will add a new address to couchbase and return it
     */
    fun createSingleAddress(deliveryAddress: MPAddressDM): CBAddress {
        // Maps the dialog's address to a new address document with a new UUID and the current
        // employee, time, channel and location, then saves it. Null fields become empty strings,
        // and isDefault becomes 1 or 0.
        val address = CBAddress()
        address.docType = CBModelObjects.CB_DoctType_Address
        address.addressID = MPUtility.getUniqueUuid()
        address.createdBy = MPEmployeeManager.currentEmployeeID
        address.dateCreated = MPUtility.currentMilliSecond
        address.commChannel = (MPSSOManager.getCommChannelForDocType(CBModelObjects.CB_DoctType_Address))
        address.locationID = (MPLocationManager.locationID)
        address.address1 = deliveryAddress.address1 ?: ""
        address.address2 = deliveryAddress.address2 ?: ""
        address.state = deliveryAddress.state ?: ""
        address.city = deliveryAddress.city ?: ""
        address.zip = deliveryAddress.zipcode ?: ""
        address.type = deliveryAddress.type ?: ""
        address.country = deliveryAddress.country ?: ""
        address.isDefault = if (deliveryAddress.isDefault) 1 else 0

        // landMark gets the same value as address2.
        address.landMark = deliveryAddress.address2 ?: ""
        address.latitude = deliveryAddress.latitude ?: ""
        address.longitude = deliveryAddress.longitude ?: ""
        CouchbaseDBHelper.saveAddressDocument(address)
        return address
    }

    // ********************************************************
    // region: Update Customer function
    // ********************************************************
    /*
       This is used to update the existing customer information to the couchbase. Be careful of the params that is being sent
     */
    fun updateCustomer(cbCustomer: CBCustomer, addCustomerDM: MPEditCustomerDialogView.MPCustomerAddDM){
        // Writes the edited fields as one partial update. Null values from the dialog model go
        // into the map as they are.
        val customerDM = addCustomerDM.customerDM

        val customerParam = hashMapOf<String,Any?>(
            Pair( "modifiedBy" , MPEmployeeManager.currentEmployeeID),
            Pair( "dateModified" , MPUtility.currentMilliSecond),
            Pair( "firstName" , customerDM?.firstName),
            Pair( "lastName" , customerDM?.lastName),
            Pair( "email1" , customerDM?.emailID),
            Pair( "email2" , customerDM?.emailAlt),
            Pair( "dob" , customerDM?.dob),
            Pair( "mobilePhone" , customerDM?.phoneNo),
            Pair( "workPhone" , customerDM?.workPhone),
            Pair( "companyName" , customerDM?.companyName),
            Pair( "tinNumber" , customerDM?.tinNumber),
            Pair( "isTaxExempt" , customerDM?.isTaxExempt),
            Pair( "disableLoyalty" , customerDM?.disableLoyalty),
            Pair( "priceListID" , customerDM?.priceListID),
            Pair( "creditLimit" , customerDM?.creditLimit),
            Pair( "membershipNum" , customerDM?.membershipNumber),
        )

        //Adding address
        val listAddressID = arrayListOf<String?>()
        // Addresses without an ID are created and the others are updated in place. addressList is
        // then replaced by the IDs gathered here, so it holds only the addresses passed in this
        // call, minus any whose document was not found. A null list writes an empty one.
        addCustomerDM.addressList?.forEach { address->
            if(address.addressID.isNullOrEmpty()) {
                val newAddress = createSingleAddress(address)
                listAddressID.add(newAddress.addressID) //Adding newly created address document ID into the array to updated in the customer.
            }else{
                val newAddress = updateAddress(address)
                if (newAddress != null) {
                    listAddressID.add(newAddress.addressID) //Adding existing address updated data into the array to updated in the customer.
                }
            }
        }
        customerParam["addressList"] = listAddressID

        CouchbaseDBHelper.updateCustomerWithPartialData(cbCustomer.customerID,customerParam)
    }

    // ********************************************************
    // region: Create new customer from customer modal
    // ********************************************************
    /*
       This will create a new customer to couchbase and return it
     */
    fun createNewCustomer(addCustomerDM: MPEditCustomerDialogView.MPCustomerAddDM): CBCustomer? {
        // Returns null, and saves nothing, when the dialog has no customer model. Otherwise it
        // fills the customer from that model and applies the same house-account and reward rules
        // as the quick create. It then creates every given address and saves the customer.
        val customerDM = addCustomerDM.customerDM
        customerDM?.let {
            val objCustomer = CBCustomer()
            objCustomer.docType = CBModelObjects.CB_DocType_Customer
            objCustomer.customerID = MPUtility.getUniqueUuid()
            objCustomer.status = 1


            objCustomer.dateCreated = MPUtility.currentMilliSecond
            objCustomer.dateModified = MPUtility.currentMilliSecond
            objCustomer.createdBy = MPEmployeeManager.currentEmployeeID
            objCustomer.commChannel = (MPSSOManager.getCommChannelForDocType(CBModelObjects.CB_DocType_Customer))
            objCustomer.locationList = arrayListOf(MPLocationManager.locationID)

            objCustomer.firstName = customerDM.firstName.formatName()
            objCustomer.lastName = customerDM.lastName.formatName()
            objCustomer.email1 = customerDM.emailID
            objCustomer.email2 = customerDM.emailAlt
            objCustomer.dob = customerDM.dob
            objCustomer.mobilePhone = customerDM.phoneNo
            objCustomer.workPhone = customerDM.workPhone
            objCustomer.tinNumber = customerDM.tinNumber
            objCustomer.companyName = customerDM.companyName
            objCustomer.isTaxExempt = customerDM.isTaxExempt
            objCustomer.disableLoyalty = customerDM.disableLoyalty
            objCustomer.priceListID = customerDM.priceListID
            objCustomer.creditLimit = customerDM.creditLimit
            objCustomer.membershipNum = customerDM.membershipNumber

            //Need to create the house account if disabled is on or creditlimit > 0
            if((objCustomer.creditLimit.isNilOrZero().not() || MPCommonFunctions.getDisableHouseAccountLimit() == 1) && objCustomer.isCreditActive.isNilOrZero()){
                objCustomer.isCreditActive = 1
            }

            //Region to create the reward program if exist
            val rewardProgram = CouchbaseDBHelper.getRewardProgram(MPLocationManager.locationID)
            rewardProgram?.let { rewardObj->
                if (objCustomer.rewardNumber.isNullOrEmpty()) {
                    objCustomer.rewardNumber = MPUtility.getRandomNumber(10000000, 99999999).toString()
                    if (objCustomer.loyaltyPoints == null) {
                        objCustomer.loyaltyPoints = 0.0
                    }
                    val bonusPoints = rewardObj.signupBonus ?: 0.0
                    if (bonusPoints > 0 && objCustomer.loyaltyPoints.isNilOrZero()) {
                        addSingupBonusForCustomer(objCustomer, bonusPoints)
                    }
                }
            }


            //Adding address
            val listAddressID = arrayListOf<String>()
            // Every address is created as a new document here, even one that already carries an
            // addressID.
            addCustomerDM.addressList?.forEach { address->
                val newAddress = createSingleAddress(address)
                listAddressID.add(newAddress.addressID) //Adding newly created address document ID into the array to updated in the customer.

            }
            objCustomer.addressList = listAddressID


            CouchbaseDBHelper.saveCustomerDocument(objCustomer)
            return objCustomer
        }
        return null
    }

    /*
       This will save the given address as a new address document to couchbase and return it
    */
     fun createSingleAddress(cbDelAddress: CBAddress): CBAddress {
        // Changes and saves the passed object with a fresh UUID. Calling it twice with the same
        // object saves two documents and leaves the object holding the second ID.
        cbDelAddress.docType = CBModelObjects.CB_DoctType_Address
        cbDelAddress.addressID = MPUtility.getUniqueUuid()
        cbDelAddress.createdBy = (MPEmployeeManager.currentEmployeeID)
        cbDelAddress.dateCreated = (MPUtility.currentMilliSecond)
        cbDelAddress.commChannel = (MPSSOManager.getCommChannelForDocType(CBModelObjects.CB_DoctType_Address))
        cbDelAddress.locationID = (MPLocationManager.locationID)
        CouchbaseDBHelper.saveAddressDocument(cbDelAddress)

        return cbDelAddress
    }

    /*
       This is used to update the existing address information to the couchbase. Be careful of the params that is being sent
    */
    private fun updateAddress(deliveryAddress: MPAddressDM): CBAddress? {
        // Returns the address document as it was read before the update, unchanged by the write,
        // or null when the ID is empty or no document is found. updateCustomer uses only its
        // addressID. The partial update includes any null fields from the model.
        if(deliveryAddress.addressID.isNullOrEmpty().not()){
            return CouchbaseDBHelper.getAddressByAddressID(
                deliveryAddress.addressID ?: "",
                MPLocationManager.locationID
            )?.also { objAddress->
                val addParam = hashMapOf<String,Any?>(
                    Pair( "modifiedBy" , MPEmployeeManager.currentEmployeeID),
                    Pair( "dateModified" , MPUtility.currentMilliSecond),
                    Pair( "address1" , deliveryAddress.address1),
                    Pair( "address2" , deliveryAddress.address2),
                    Pair( "state" , deliveryAddress.state),
                    Pair( "city" , deliveryAddress.city),
                    Pair( "zip" , deliveryAddress.zipcode),
                    Pair( "country" , deliveryAddress.country),
                    Pair( "type" , deliveryAddress.type),
                    Pair( "latitude" , deliveryAddress.latitude),
                    Pair( "longitude" , deliveryAddress.longitude),
                    Pair( "isDefault" , if (deliveryAddress.isDefault) 1 else 0),
                )

                CouchbaseDBHelper.updateAddressWithPartialData(objAddress.addressID,addParam)
            }
        }
        return null
    }
    // ********************************************************
    // region: Get all customer notes function called before fetching
    // ********************************************************
    /*
        This is used to fetch the notes list for specific customer ID
     */
    fun getAllCustomerNoteForCustomerID(customerID: String, completionHandler: (ArrayList<MPCustomerNoteDM>) -> Unit){
        CoroutineScope(Dispatchers.IO).launch {
            fetchAllCustomerNotes(customerID, completionHandler)
        }
    }

    private fun getCreatedByAttributedStringFromObject(custNote: CBCustomerNote): SpannableString {
        // Builds the line Created, time ago, by employee name, with the time taken from
        // dateCreated in milliseconds (0 when missing). The label is dark gray, the time-ago text
        // uses the primary color, the by-part is dark gray, and the whole line is scaled to 0.8.
        // Span bounds come from the label and time-ago lengths, so the concatenation order must
        // match them.
        val createdAgoStr = MPUtility.getTimeAgo((custNote.dateCreated ?: 0.0).toLong())
        var strCreated = " " + localizedString(R.string.by) + " " + custNote.empName.formatName()
        val attribString = localizedString(R.string.created) + " "
        strCreated = attribString + createdAgoStr + strCreated
        val attributedLabelString = SpannableString(strCreated)
        attributedLabelString.setSpan(
            ForegroundColorSpan(MPTheme.darkGrayColor2), 0, attribString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        attributedLabelString.setSpan(
            ForegroundColorSpan(MPTheme.primaryColor), attribString.length,
            attribString.length + createdAgoStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        attributedLabelString.setSpan(
            ForegroundColorSpan(MPTheme.darkGrayColor2),
            attribString.length + createdAgoStr.length, strCreated.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        attributedLabelString.setSpan(
            RelativeSizeSpan(0.8f), 0, attributedLabelString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return attributedLabelString
    }

    /*
        This function will create the attributed string for the note preview.
        This will be updated the NoteDM models string automatically
     */
    fun getCustomerNotePreviewAttributed(custNote: CBCustomerNote):SpannableStringBuilder{
        // The preview is the title in dark color at normal size, a newline, the created-by line,
        // then the description in gray at 1.1 size. The description spans start at 0, so they also
        // cover its leading newline.
        val strBuilder = SpannableStringBuilder()
        val attributedSubject = SpannableString(custNote.title)
        attributedSubject.setSpan(
            ForegroundColorSpan(MPTheme.darkColor), 0,
            custNote.title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        attributedSubject.setSpan(
            RelativeSizeSpan(1f), 0,
            custNote.title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        strBuilder.append(attributedSubject)
        strBuilder.append(SpannableString("\n"))
        strBuilder.append(getCreatedByAttributedStringFromObject(custNote))
        val desc = SpannableString("\n" + custNote.description)
        desc.setSpan(
            ForegroundColorSpan(MPTheme.grayColor), 0,
            ("\n" + custNote.description).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        desc.setSpan(
            RelativeSizeSpan(1.1f), 0,
            ("\n" + custNote.description).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        strBuilder.append(desc)
        return strBuilder
    }

    /*
    This function will create the note, save it and return it. The rest of the data is used to properly create the notes
     */
    fun addCustomerNote(customerID: String, title: String, description: String, addToOrder: Boolean, isForPrint: Boolean,isLookup:Boolean): CBCustomerNote {
        // Flags are set to 1 only when true; false leaves the model's default value. The location
        // ID comes from MPSSOManager for the notes doc type, and the author name is the current
        // employee's, formatted.
        val newNote = CBCustomerNote()
        newNote.noteID = MPUtility.getUniqueUuid()
        newNote.customerID = customerID
        newNote.commChannel = (MPSSOManager.getCommChannelForDocType(CBModelObjects.CB_DocType_CustomerNotes))
        newNote.docType = (CBModelObjects.CB_DocType_CustomerNotes)
        newNote.locationID = (MPSSOManager.getCommonLocationIDlForDocType(CBModelObjects.CB_DocType_CustomerNotes,MPLocationManager.locationID))
        newNote.status = (1)
        newNote.dateCreated = (MPUtility.currentMilliSecond)
        if (addToOrder) {
            newNote.addToOrder = (1)
        }
        if (isForPrint) {
            newNote.forPrint = (1)
        }
        if (isLookup) {
            newNote.lookup = (1)
        }
        newNote.createdBy = (MPEmployeeManager.currentEmployeeID)
        newNote.empName = (MPEmployeeManager.getCurrentEmployeeName().formatName())
        newNote.description = (description)
        newNote.title = (title)
        CouchbaseDBHelper.saveCustomerNoteDocument(newNote)

        return newNote
    }

    /*
        This function will update the note, save it and return it. The cbCustomerNote is the object that need to be updated
     */
    fun updateCustomerNote(title: String, description: String, addToOrder: Boolean, isForPrint: Boolean,isLookup:Boolean, cbCustomerNote: CBCustomerNote): CBCustomerNote {

        // Passing false clears a stored flag. createdBy is overwritten with the current
        // employee on every update.
        if (addToOrder) {
            cbCustomerNote.addToOrder = (1)
        } else {
            cbCustomerNote.addToOrder = (0)
        }
        if (isForPrint) {
            cbCustomerNote.forPrint = (1)
        } else {
            cbCustomerNote.forPrint = (0)
        }
        if (isLookup) {
            cbCustomerNote.lookup = (1)
        } else {
            cbCustomerNote.lookup = (0)
        }
        cbCustomerNote.description = description
        cbCustomerNote.title = title
        cbCustomerNote.createdBy = (MPEmployeeManager.currentEmployeeID)
        CouchbaseDBHelper.saveCustomerNoteDocument(cbCustomerNote)
        return cbCustomerNote
    }


    fun getAddressModel(cbAddress: CBAddress) : MPAddressDM{
        // Reverse of the dialog-to-document mapping in createSingleAddress: isDefault is true only
        // for exactly 1, and landMark is not copied.
        val addressModel = MPAddressDM()
        addressModel.address1 = cbAddress.address1
        addressModel.address2 = cbAddress.address2
        addressModel.zipcode = cbAddress.zip
        addressModel.city = cbAddress.city
        addressModel.state = cbAddress.state
        addressModel.country= cbAddress.country
        addressModel.isDefault= (cbAddress.isDefault == 1)
        addressModel.type= cbAddress.type
        addressModel.addressID= cbAddress.addressID
        addressModel.latitude= cbAddress.latitude
        addressModel.longitude= cbAddress.longitude
        return addressModel
    }

    // ********************************************************
    // region: Get customer order  function
    // ********************************************************
    /*
       This is used to fetch the list of customer orders for the customerID in argument and add it to the completion handler
     */
    fun getCustomerOrdersForCustomerID(customerID: String,limit:Int,offSet:Int, completionHandler: (ArrayList<MPCustomerOrderDM>, ArrayList<CBOrder>) -> Unit){
        CoroutineScope(Dispatchers.IO).launch {
            fetchCustomerOrders(customerID,limit,offSet,completionHandler)
        }
    }

    // ********************************************************
    // region: Get customer pending order function called before fetching
    // ********************************************************
    /*
        This is used to fetch the pending list of customer orders for the customerID in argument and add it to the completion handler
     */
    fun getCustomerPendingOrderForCustomerID(customerID: String, completionHandler: ( ArrayList<MPCustPendingOrderItemView.MPCustomerMPendingOrderCellDM>, ArrayList<CBOrder> ) -> Unit){
        CoroutineScope(Dispatchers.IO).launch {
            fetchCustomerPendingOrders(customerID,completionHandler)
        }
    }

    // ********************************************************
    // region: API calls to send message to customer
    // ********************************************************
    /// Builds the request to send a generic message to the customer's phone number
    fun requestToSendGenericMessage(message: String, phoneNumber : String): MPServiceRequest {
        // Unlike the other two builders, this one adds index.php/apis/ to posApiURL, and its
        // fallback base is CBConstants.customPortalURL. The params carry the message and
        // customerPhone along with the usual connection, partner, channel and location IDs.
        val serviceRequest = MPServiceRequest()
        if(MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty().not()) {
            serviceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL!!) + "index.php/apis/"
        }
        else{
            serviceRequest.serviceURl = CBConstants.customPortalURL + "index.php/apis/"
        }

        val params = HashMap<String, Any?>()
        params["connID"] =(MPCommonFunctions.bucketNameForAPIConnection)
        params["partnerID"] = (MPCommonFunctions.portalAPIParterID)
        params["commChannel"] = (MPLocationManager.commChannel)
        params["locationID"] = (MPLocationManager.locationID)
        params["message"] = (message)
        params["customerPhone"] = (phoneNumber)
        serviceRequest.requestParams = params as HashMap<String, Any>

        val portalSecretInfo = MPCommonFunctions.portalAPIAPIKeySecret
        val headers = HashMap<String, String>()
        headers["ApiKey"] =  portalSecretInfo.first
        headers["ApiSecret"] = portalSecretInfo.second
        headers["token"] = Constants.TOKEN
        serviceRequest.requestHeaders = headers as HashMap<String, Any>

        return serviceRequest
    }

    /**
     * Builds reward lists, from their reward history, for customers who have none. It keeps
     * history entries with positive points and a positive expiry date and groups them by customer.
     * Only earned entries go on; each becomes an entry with availablePoints equal to its points,
     * plus its history ID and expiry. Customers who already have a reward list are never changed,
     * and counterFailed counts the customers written before it is shown in a debug toast.
     */
    fun createOldCustomerScript(){

        val list = CouchbaseDBHelper8.getAllRewardHistory()
        val aryNewList = HashMap<String,ArrayList<HashMap<String,Any?>>>()
        list.forEach { historyObjZ ->
            val nPoints = historyObjZ.points ?: 0.0
            if(nPoints > 0.0 && ((historyObjZ.expDate ?: 0.0) > 0.0)) {
                val expDate = historyObjZ.expDate!!

                val cTime = MPUtility.currentMilliSecond

                if (aryNewList[historyObjZ.customerID] == null) {
                    aryNewList[historyObjZ.customerID ?: ""] = arrayListOf()
                }

                val newDict = hashMapOf<String, Any?>(
                    Pair("expDate", historyObjZ.expDate),
                    Pair("points", historyObjZ.points),
                    Pair("customerID", historyObjZ.customerID),
                    Pair("dateCreated", historyObjZ.dateCreated),
                    Pair("rewardHistoryID", historyObjZ.rewardHistoryID),
                    Pair("historyType", historyObjZ.historyType),
                    Pair("availablePoints", historyObjZ.availablePoints),
                )
                aryNewList[historyObjZ.customerID]?.add(newDict)

            }
        }
        val aryCompiledListForScriptZ = HashMap<String,ArrayList<HashMap<String,Any?>>>()
        aryNewList.forEach { keyValue->

            val customerID = keyValue.key
            val aryArray = keyValue.value
            val aryFilterCompiled = ArrayList<HashMap<String,Any?>>()
            aryArray.forEach {dictObjZ->
                val historyType = (dictObjZ["historyType"] as? String)
                // Only entries whose historyType is earned reach the compiled list; every other
                // type is dropped.
                if (historyType == "earned") {
                    aryFilterCompiled.add(dictObjZ)
                } else if (historyType == "redeemed") {
                }
            }
            aryCompiledListForScriptZ[customerID] = aryFilterCompiled
        }
        var counterFailed = 0
        aryCompiledListForScriptZ.forEach { keyValue->
            val thisCustomerID = keyValue.key
            val currentAryValue = keyValue.value
            // The customer is looked up in the current location only, so history of customers not
            // found there is skipped.
            val objCustomer = CouchbaseDBHelper.getCustomerByCustomerID(MPLocationManager.locationID,thisCustomerID)
            objCustomer?.let { objCustomerZ->
                if(objCustomerZ.rewardList.isNullOrEmpty()){
                    val ary : ArrayList<HashMap<String, Any?>> = arrayListOf()
                    currentAryValue.forEach { dictCurrent ->
                        val nPoints = dictCurrent["points"].fromAnyToDouble() ?: 0.0
                        val nExpDate = dictCurrent["expDate"].fromAnyToDouble()
                        val rewardHisptoryID = dictCurrent["rewardHistoryID"] as? String

                        //Putting condition for adding the reward only if not exist before.  If exist don't empty it
                        if (objCustomerZ.rewardList.isNullOrEmpty() && nPoints > 0.0) {
                            ary.add(
                                hashMapOf(
                                    Pair("rewardHistoryID", rewardHisptoryID),
                                    Pair("availablePoints", nPoints),
                                    Pair("expDate", nExpDate)
                                )
                            )
                        }

                    }
                    if(objCustomerZ.rewardList.isNullOrEmpty() && ary.isNotEmpty()) {
                        counterFailed++
                        CouchbaseDBHelper.updateCustomerWithPartialData(
                            thisCustomerID, hashMapOf(
                                Pair("rewardList", ary)
                            )
                        )
                    }
                }
            }

        }
        QMessage.showDebugToast("UPDATED "+ counterFailed)
    }
    /**
     * @param customer instance of [CBCustomer] to get the house account balance from
     * @return redeemed credit of the customer, taken from the current location data when customers are shared, or null
     * */
    fun getHouseCashBalance(customer: CBCustomer?) : Double?{
        // For shared customers, the balance is stored per channel under extraData, then locations,
        // then commChannel, then redeemedCredit; a missing level or a wrong type gives null.
        // Otherwise the customer's own redeemedCredit is returned.
        return if (MPSSOManager.isCustomerShared()){
            val locObj = customer?.extraData?.get("locations") as? Map<String,Any?>
            val commObj = locObj?.get(MPLocationManager.commChannel) as? Map<String,Any?>
            commObj?.get("redeemedCredit").fromAnyToDouble()
        }else{
            customer?.redeemedCredit
        }
    }
    /**
     * @param newBalance Double value to be saved as total amount for cash used in organization.
     * @param cbCustomer customer model on which update should be performed to update [CBCustomer.extraData] if shared or [CBCustomer.redeemedCredit]
     * @param reason reason for new balance so that we may have some history
     * @param changeType how the balance changed: by hand ("manual") or by a payment
     * */
    fun updateHouseAccountBalance(newBalance: Double, cbCustomer: CBCustomer,reason:String, changeType: String = "manual"){
        // The first two log entries are fixed labels. The builder collects each step and is passed
        // to the partial update for its log.
        var strLogDebugger = StringBuilder()
        strLogDebugger.appendWithSeparator("manual update")
        strLogDebugger.appendWithSeparator("curOrder custID Not Empty")
        val updateParams = HashMap<String,Any?>()
        // The history starts with an old balance of 0.0, and the branch below fills in the real
        // old and new balances.
        val newHistoryDic = MPCommonFunctions.getHouseAccountHistoryDocument()

        newHistoryDic.customerID = (cbCustomer.customerID)
        newHistoryDic.redeemedCreditOld = (0.0)
        newHistoryDic.changeType = (changeType)
        newHistoryDic.reason = (reason)

        //Update either the shared location data or the customer's own redeemed credit
        if (MPSSOManager.isCustomerShared()) {
            // Shared customers: the locations map and this channel's map are copied into mutable
            // maps and the channel's redeemedCredit is set. The whole extraData is then written
            // back, so other channels keep the values read here.
            if (cbCustomer.extraData == null) {
                cbCustomer.extraData = HashMap()
            }
            val currentLocDic = (cbCustomer.extraData?.get("locations") as? Map<String,Any?>)?.toMutableMap() ?: mutableMapOf()
            var commChannelDic =
                (currentLocDic[MPLocationManager.commChannel] as? Map<String,Any?>)?.toMutableMap() ?: mutableMapOf()
            val custBalance = getHouseCashBalance(cbCustomer)?:0.0
            newHistoryDic.redeemedCreditOld = (custBalance)
            if (custBalance > newBalance) {
                newHistoryDic.actionType = ("deduct")
            } else {
                newHistoryDic.actionType = ("add")
            }
            strLogDebugger.appendWithSeparator("custBalance: $custBalance")
            newHistoryDic.redeemedCredit=(newBalance)
            commChannelDic["redeemedCredit"] = (newBalance)
            currentLocDic[MPLocationManager.commChannel] = commChannelDic
            cbCustomer.extraData?.put("locations", currentLocDic)
            updateParams["extraData"] = (cbCustomer.extraData)
            strLogDebugger.appendWithSeparator("custShared: ${updateParams.toJsonString()}")
        } else {
            // Not shared: a null balance counts as 0.0 before it is recorded as the old value.
            if(cbCustomer.redeemedCredit==null){
                cbCustomer.redeemedCredit=(0.0)
            }
            newHistoryDic.redeemedCreditOld = (cbCustomer.redeemedCredit)
            cbCustomer.redeemedCredit=(newBalance)
            newHistoryDic.redeemedCredit=(cbCustomer.redeemedCredit)
            updateParams["redeemedCredit"] = (cbCustomer.redeemedCredit)
            strLogDebugger.appendWithSeparator("NotShared: $newBalance ${updateParams.toJsonString()}")
        }
        // actionType is set again from the recorded old balance, so both branches follow one rule:
        // deduct only when the old balance is greater. Example: old 50 and new 30 give deduct,
        // while old 30 or old 50 with new 50 give add.
        if ((newHistoryDic.redeemedCreditOld ?: 0.0) > newBalance) {
            newHistoryDic.actionType = ("deduct")
        } else {
            newHistoryDic.actionType = ("add")
        }
        //Credit is always activated when the balance is updated
        updateParams.put("isCreditActive",1)
        cbCustomer.isCreditActive = 1
        //Save the changed properties to the customer document
        CouchbaseDBHelper.updateCustomerWithPartialData(cbCustomer.customerID, updateParams,strLogDebugger)

        // The history document is written after the customer update.
        CouchbaseDBHelper9.createHouseAccountHistoryDocument(newHistoryDic)
        // Keeps the order screen's copy of the customer in step with the new balance and
        // extraData.
        if(MPAddOrderManager.currentCustomer!=null && MPAddOrderManager.currentCustomer?.customerID == cbCustomer.customerID){
            MPAddOrderManager.currentCustomer?.redeemedCredit = cbCustomer.redeemedCredit
            MPAddOrderManager.currentCustomer?.extraData = cbCustomer.extraData
        }
    }

}
