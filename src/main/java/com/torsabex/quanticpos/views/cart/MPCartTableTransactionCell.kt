/*
 * Builds the summary rows shown under the cart for the current check: subtotal, discounts,
 * charges, gratuity, tax, tips, surcharges, donation, total due, payment transactions and balance.
 * It reads shared state from MPAddOrderManager.currentOrder and currentCheckID, and from
 * MPPaymentManager.paymentObject. getTransactionsForCart rebuilds the inner
 * MPCartListTransactionView from scratch. When the order, check, payment object and transaction
 * list are all present, it adds the full set of rows. If any of them is missing, it adds only the
 * subtotal/tax group and the balance. Each row is an MPCartListTransactionViewDM handed to
 * addTransactionInList, so the order of calls here is the order rows reach the view. The two
 * getTransactionDMFromTransaction overloads turn one CBTransaction into a row and fold in tip,
 * surcharge, round-up and charity amounts.
 */
package com.torsabex.quanticpos.views.cart

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.datamodels.MPCartListTransactionViewDM
import kotlin.math.absoluteValue
import kotlin.math.floor

/**
 * isCDS is used only to construct the inner transaction view; this cell itself holds no other
 * state beyond that view.
 */
class MPCartTableTransactionCell(val ctx: Context, val isCDS:Boolean = false): MPBaseView(ctx) {

    /**
     * The single child that holds every summary row; it is removed and re-added on each rebuild in
     * getTransactionsForCart.
     */
    val vwTransactions = MPCartListTransactionView(ctx, isCDS)
    //region ClassMethods
    fun getTransactionsForCart() {

        // Clears the inner view's children, this cell's children, and the inner dictTransactions
        // and aryTransactions collections before adding anything, so a repeated call rebuilds the
        // rows instead of appending duplicates; the stamp view is then re-added because
        // removeAllViews dropped it.
        vwTransactions.removeAllViews()
        this.removeAllViews()
        vwTransactions.dictTransactions.clear()
        vwTransactions.aryTransactions.clear()
        vwTransactions.addStampView()
        // Each of the nested null checks below falls through to showDefaultTransactions, so a
        // missing order, check, payment object or transaction list still yields subtotal, tax and
        // balance rows.
        if (MPAddOrderManager.currentOrder != null) {

            // Resolves the check through the manager using currentCheckID, with an empty string
            // when no check ID is set.
            val chrCurrentCheck = MPAddOrderManager.getCheckFromOrder(
                MPAddOrderManager.currentOrder!!,
                MPAddOrderManager.currentCheckID ?: ""
            )
            if (chrCurrentCheck != null) {
                // For a check closed as a return, a positive totalSurcharge is negated on the
                // check object itself, e.g. 2.50 becomes -2.50; because only positive values are
                // flipped, calling this again leaves -2.50 unchanged.
                if (chrCurrentCheck.closeType == MPPaidOrderMark.RETURN.rawValue) {
                    if ((chrCurrentCheck.totalSurcharge ?: 0.0) > 0) {
                        chrCurrentCheck.totalSurcharge = -(chrCurrentCheck.totalSurcharge ?: 0.0)
                    }
                }
                if (MPPaymentManager.paymentObject != null) {

                    val objPayment = MPPaymentManager.paymentObject
                    val aryTransactions: ArrayList<CBTransaction>? = objPayment?.transactionList
                    if (aryTransactions != null) {
                        // The subtotal, discount, charge, gratuity and tax rows come first, before
                        // any tip or payment rows.
                        addSubtotalTaxInTransactionView()
                        // When the check has a tip, the cashRewardCharge of each TIPADD
                        // transaction is split out of it. For example, totalTip 10.00 with tip
                        // charges of 0.30 and 0.20 gives a tip row of 9.50 and a surcharge row of
                        // 0.50.
                        if ((chrCurrentCheck.totalTip ?: 0.0) > 0) {
                            val aryTips = ArrayList<CBTransaction>()
                            for (_trans in aryTransactions) {
                                if (_trans.transactionType == MPTransactionType.TIPADD.rawValue && !_trans.cashRewardCharge.isNilOrZero()
                                ) {
                                    aryTips.add(_trans)
                                }
                            }
                            var dSurcharge: Double = 0.0
                            for (_tips in aryTips) {
                                dSurcharge += _tips.cashRewardCharge ?: 0.0
                            }
                            val chrCampl: MPCartListTransactionViewDM = MPCartListTransactionViewDM()
                            chrCampl.amount = (chrCurrentCheck.totalTip ?: 0.0) - dSurcharge
                            chrCampl.id = "tipDisplay"
                            chrCampl.prefixText = localizedString(R.string.tip)
                            vwTransactions.addTransactionInList(chrCampl)
                            // The split-out surcharge row is added only if the sum is still
                            // positive after rounding to cents, so a float residue such as 0.001
                            // produces no row.
                            if ((dSurcharge.roundTo2Decimal()) > 0.0) {
                                val chrCampl: MPCartListTransactionViewDM =
                                    MPCartListTransactionViewDM()
                                chrCampl.amount = dSurcharge
                                chrCampl.id = "surchargedm"
                                val strSurcharge = MPCommonFunctions.surchargeLabel
                                chrCampl.prefixText = strSurcharge.toCapsWords()
                                vwTransactions.addTransactionInList(chrCampl)
                            }

                        }
                        // The first card PAY transaction (credit or debit) picks the gateway whose
                        // surcharge settings supply the label for the surcharge row below.
                        val trans = aryTransactions.firstOrNull() { it.transactionType == MPTransactionType.PAY.rawValue && (it.paymentType == MPOrderPayType.CREDIT_CARD.rawValue || it.paymentType == MPOrderPayType.DEBIT_CARD.rawValue) }
                        val chrGateway : CBPaymentGateway? = if (trans?.gatewayID != null) MPPaymentGatewayManager.getCurrentGatewayByID(trans.gatewayID?:"") else null
                        val surcharge = MPPaymentGatewayManager.getSurchargeObjectForLocation(chrGateway, "")
                        // The absolute value is tested because a return check holds a negative
                        // surcharge. The gateway's surcharge displayName is used as the label only
                        // when a card gateway was found and the name is non-empty; otherwise the
                        // generic surchargeLabel is used. Both branches show totalSurcharge plus
                        // charitySurcharge, e.g. 1.20 + 0.30 = 1.50, and use the same id
                        // "surchargedm" as the tip-derived surcharge row.
                        if ((chrCurrentCheck.totalSurcharge != null && chrCurrentCheck.totalSurcharge!!.absoluteValue > 0.0) && chrGateway != null && surcharge != null && !surcharge.displayName.isNullOrEmpty()) {
                            val surcharge =
                                MPPaymentGatewayManager.getSurchargeObjectForLocation(chrGateway, "")
                            val chrCampl: MPCartListTransactionViewDM = MPCartListTransactionViewDM()
                            val dAmount = chrCurrentCheck.totalSurcharge!! + (chrCurrentCheck.charitySurcharge ?: 0.0)
                            chrCampl.amount = dAmount
                            chrCampl.id = "surchargedm"
                            chrCampl.prefixText = (surcharge?.displayName ?: "").toCapsWords()
                            vwTransactions.addTransactionInList(chrCampl)
                        } else if ((chrCurrentCheck.totalSurcharge != null && chrCurrentCheck.totalSurcharge!!.absoluteValue > 0.0)) {
                            val strSurcharge = MPCommonFunctions.surchargeLabel
                            val chrCampl: MPCartListTransactionViewDM = MPCartListTransactionViewDM()
                            val dAmount = chrCurrentCheck.totalSurcharge!! + (chrCurrentCheck.charitySurcharge ?: 0.0)
                            chrCampl.amount = dAmount
                            chrCampl.id = "surchargedm"
                            chrCampl.prefixText = strSurcharge.toCapsWords()
                            vwTransactions.addTransactionInList(chrCampl)
                        }
                        // Both the rounding difference and the deposit amount feed only the
                        // total-due calculation below.
                        val dRoundingDiff =
                            ((chrCurrentCheck.totalRoundDiff?:0.0))
                        val dTproductCreditRewardpinamount = chrCurrentCheck.totalDepositAmount
                            ?: 0.0

                        //region Charity
                        val dCharity = chrCurrentCheck.charityRoundUp ?: 0.0
                        // The donation row needs a positive charityRoundUp and the displayDonation
                        // configuration set to 1; the charity amount is added into total due
                        // whether or not this row appears.
                        if (dCharity > 0) {
                            if (MPConfigurationManager.getConfigurationIntValueForKey(
                                    "displayDonation",
                                    0
                                ) == 1
                            ) {
                                val chrCampl: MPCartListTransactionViewDM =
                                    MPCartListTransactionViewDM()
                                chrCampl.amount = dCharity.roundTo2Decimal()
                                chrCampl.id = "charityDonation"
                                chrCampl.prefixText = localizedString(R.string.donation)
                                vwTransactions.addTransactionInList(chrCampl)
                            }

                        }
                        //endregion

                        var chrCampl: MPCartListTransactionViewDM =
                            MPCartListTransactionViewDM()
                        val dRoundVal = (chrCurrentCheck.roundedVal ?: 0.0)

                        // Total due is total + tip + surcharge + rounding diff - deposit +
                        // roundedVal + charityRoundUp + charitySurcharge, plus paymentDiff only
                        // when roundedVal is nil or zero, rounded to cents. Example: total 50, tip
                        // 5, surcharge 1.50, deposit 10, roundedVal 0, paymentDiff 0.02,
                        // charityRoundUp 0.48 gives 50 + 5 + 1.50 - 10 + 0.02 + 0.48 = 47.00.
                        chrCampl.amount =
                            ((chrCurrentCheck.total + (chrCurrentCheck.totalTip
                                ?: 0.0) + (chrCurrentCheck.totalSurcharge ?: 0.0) + dRoundingDiff - dTproductCreditRewardpinamount + dRoundVal + (if (!dRoundVal.isNilOrZero()
                            ) 0.0 else (chrCurrentCheck.paymentDiff
                                ?: 0.0))) + (chrCurrentCheck.charityRoundUp?:0.0) + (chrCurrentCheck.charitySurcharge
                                ?: 0.0)).roundTo2Decimal()
                        chrCampl.id = "totalDue"
                        chrCampl.prefixText = localizedString(R.string.total_due)
                        vwTransactions.addTransactionInList(chrCampl)
                        // Cash rounding is shown as its own row only when it is non-zero and the
                        // nickel-rounding setting is on; it is not part of the total-due sum
                        // above.
                        val dCashRounding = (chrCurrentCheck.cashRounding ?: 0.0)
                        if (dCashRounding != 0.0) {
                            if (MPConfigurationManager.showNickelRoundingLineItem) {
                                val chrCampl: MPCartListTransactionViewDM =
                                    MPCartListTransactionViewDM()
                                chrCampl.amount = dCashRounding
                                chrCampl.id = "cashrounding"
                                chrCampl.prefixText = localizedString(R.string.cash_rounding)
                                vwTransactions.addTransactionInList(chrCampl)
                            }
                        }
                        // TIPADJUST and TIPADD transactions are skipped here because tips are
                        // already shown in the tip rows and are folded into their parent payment
                        // by getTransactionDMFromTransaction.
                        for (_trans in aryTransactions) {
                            if (_trans.transactionType != MPTransactionType.TIPADJUST.rawValue && _trans.transactionType != MPTransactionType.TIPADD.rawValue) {
                                // This branch runs when isForSettle is not 0 and the transaction
                                // is not a settled return other than REFUND or VOID_BALANCE. Those
                                // are shown only if they have a positive adjustedAmount and a
                                // VOID, COMP, DISCOUNT or REWARD payment type. Every other
                                // transaction goes to the else branch and is always shown.
                                if (!(_trans.isForSettle == 0 || (_trans.isForReturn == 1 && _trans.isForSettle == 1 && _trans.transactionType != MPTransactionType.REFUND.rawValue && _trans.transactionType != MPTransactionType.VOID_BALANCE.rawValue))) {
                                    if ((_trans.adjustedAmount
                                            ?: 0.0) > 0
                                    ) {
                                        if (_trans.isForSettle == 1 && (_trans.paymentType == MPOrderPayType.VOID.rawValue || _trans.paymentType == MPOrderPayType.COMP.rawValue || _trans.paymentType == MPOrderPayType.DISCOUNT.rawValue || _trans.paymentType == MPOrderPayType.REWARD.rawValue)) {
                                            var isAvailable = true

                                            // A discount or reward is only shown once a reversal exists for it
                                            if (_trans.paymentType == MPOrderPayType.DISCOUNT.rawValue || _trans.paymentType == MPOrderPayType.REWARD.rawValue) {
                                                // A transaction that is itself a REVERSAL passes;
                                                // any other discount or reward looks for a child
                                                // REVERSAL whose parentTransactionID points at it.
                                                if (_trans.transactionType != MPTransactionType.REVERSAL.rawValue) {
                                                    val reverseTrans =
                                                        aryTransactions.firstOrNull() { it.parentTransactionID == _trans.transactionID && it.transactionType == MPTransactionType.REVERSAL.rawValue }
                                                    if (reverseTrans == null) {
                                                        isAvailable = false
                                                    }
                                                }
                                            }

                                            if (isAvailable) {
                                                // firstOrNull is enough because the list overload
                                                // always returns exactly one row.
                                                val chrCampl = getTransactionDMFromTransaction(
                                                    _trans,
                                                    aryTransactions
                                                ).firstOrNull()
                                                if (chrCampl != null) {
                                                    vwTransactions.addTransactionInList(chrCampl)
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    var isAdd: Boolean = true
                                    // A TIPREFUND is shown only when its actualPaidAmount is
                                    // positive; zero, negative or null hides it.
                                    if (_trans.transactionType == MPTransactionType.TIPREFUND.rawValue) {
                                        if ((_trans.actualPaidAmount ?: 0.0) > 0) {

                                        } else {
                                            isAdd = false
                                        }

                                    }
                                    if (isAdd) {
                                        for (dm: MPCartListTransactionViewDM in getTransactionDMFromTransaction(
                                            _trans,
                                            aryTransactions
                                        )) {
                                            vwTransactions.addTransactionInList(dm)
                                        }
                                    }
                                }
                            }
                        }
                        // The balance row is added last, after all payment rows.
                        addBalanceInTransactionView()

                    } else {
                        showDefaultTransactions()
                    }
                } else {
                    showDefaultTransactions()
                }
            } else {
                showDefaultTransactions()
            }
        } else {
            showDefaultTransactions()
        }
        // The rebuilt inner view is re-attached with this cell's current width, so
        // this.layoutParams must already be assigned before getTransactionsForCart is called.
        addView(vwTransactions)
        vwTransactions.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, this.layoutParams.width)

        // Runs after the layout params are set, so the inner view's frame is computed with the
        // final width.
        vwTransactions.setFrameOfActivityView()
    }


    //endregion

    //region Display Default Transactions
    private fun showDefaultTransactions() {
        // Fallback when no payment data is available: the order's subtotal/tax group and the
        // balance, with no tip, surcharge, total-due or payment rows.
        addSubtotalTaxInTransactionView()
        addBalanceInTransactionView()


    }

    /**
     * Rows are added in this sequence: subtotal, item and order discounts, taxed extra charges,
     * gratuity (when taxed), tax lines, gratuity (when untaxed), untaxed extra charges, deposits,
     * and finally the invoiced row.
     */
    private fun addSubtotalTaxInTransactionView() {
        // When this is 1, gratuity appears before the tax lines; when it is 0, gratuity appears
        // after them. A check of type "ebt" gets no gratuity row in either position.
        val enableTaxOnGrautity =
            MPConfigurationManager.getConfigurationIntValueForKey("enableTaxOnGrautity", 0)
        val objOrder = MPAddOrderManager.currentOrder
        if (objOrder != null && objOrder.checkList != null) {

            // The check is found by matching currentCheckID directly in checkList; if none
            // matches, only the invoiced row below can still be added.
            var currentCheck =
                objOrder!!.checkList?.firstOrNull { it.checkID == (MPAddOrderManager.currentCheckID ?: "") }
            if (currentCheck != null) {
                var chrCampl: MPCartListTransactionViewDM =
                    MPCartListTransactionViewDM()
                chrCampl.amount = currentCheck.subTotal
                chrCampl.id = "subTotal"
                chrCampl.prefixText = localizedString(R.string.subtotal)
                vwTransactions.addTransactionInList(chrCampl)

                // Discount rows are built only when totalDiscount is non-zero. Item-level
                // discounts are summed into a single row, shown when positive, and each distinct
                // order-level discount gets its own row.
                if (currentCheck.totalDiscount != 0.0) {
                    val dItemLevelDiscount =
                        MPAddOrderManager.getSumOfItemLevelDiscountFromOrder(
                            objOrder,
                            MPAddOrderManager.currentCheckID ?: ""
                        )
                    if (dItemLevelDiscount > 0) {
                        chrCampl =
                            MPCartListTransactionViewDM()
                        chrCampl.amount = dItemLevelDiscount
                        chrCampl.id = "itemLevelDiscount"
                        chrCampl.prefixText = localizedString(R.string.discount)
                        vwTransactions.addTransactionInList(chrCampl)
                    }
                    val dictOrderLevelDiscount =
                        MPAddOrderManager.getDistinctOrderLevelDiscountFromOrder(
                            objOrder,
                            MPAddOrderManager.currentCheckID ?: ""
                        )

                    var discountTitle = localizedString(R.string.discount)
                    // The order-level label changes to "additional discount" when the manager
                    // reports more than one discount on the check.
                    if (MPAddOrderManager.isCheckHavingMoreThanOneDiscount(currentCheck)) {
                        discountTitle = localizedString(R.string.additional_discount)
                    }
                    for (objDiscount in dictOrderLevelDiscount) {
                        chrCampl =
                            MPCartListTransactionViewDM()
                        var dOrderLevelDiscount = 0.0
                        dOrderLevelDiscount =
                            MPAddOrderManager.getTotalOrderLevelDiscountValueFromOrder(
                                objOrder,
                                objDiscount,
                                MPAddOrderManager.currentCheckID ?: ""
                            )
                        chrCampl.amount = dOrderLevelDiscount
                        // dateApplied is appended so that separate order-level discounts get
                        // separate ids.
                        chrCampl.id = "orderLevelDiscount${objDiscount.dateApplied}"
                        // Label precedence: a non-empty qrCode gives a voucher label; then a cash
                        // discount with a location percent shows that percent rounded; then
                        // non-zero loyaltyPoints gives a loyalty label; then an "AMT" type puts
                        // the currency symbol before the name; otherwise the title and name are
                        // shown.
                        if (objDiscount.qrCode.length > 0) {
                            val promotionName = localizedString(R.string.voucher_discount) + "(" +  objDiscount.name + ")"
                            chrCampl.prefixText = promotionName
                        } else if (objDiscount.isCashDiscount == 1 && MPLocationManager.getLocationObject()?.cashDiscount?.percent != null) {
                            val promotionName = objDiscount.name + " (" + MPLocationManager.getLocationObject()?.cashDiscount?.percent?.roundTo2Decimal() + "%)"
                            chrCampl.prefixText = promotionName
                        } else if (!(objDiscount.loyaltyPoints.isNilOrZero())) {
                            val promoName = localizedString(R.string.loyalty_discount) + " (" + objDiscount.name + ")"
                            chrCampl.prefixText = promoName
                        } else if (objDiscount.discountType == "AMT") {
                            val promotionName = discountTitle + " (" + MPLocationManager.currencySymbol + objDiscount.name + ")"
                            chrCampl.prefixText = promotionName
                        } else {
                            val promotionName = discountTitle + " (" + objDiscount.name + ")"
                            chrCampl.prefixText = promotionName
                        }
                        vwTransactions.addTransactionInList(chrCampl)
                    }
                }
                // Charges with isWithTax == 1 are added immediately, before the tax lines; the
                // rest are held here and added after the untaxed gratuity.
                var extraCharge = ArrayList<MPCartListTransactionViewDM>()
                if (currentCheck.extraChargeList != null && currentCheck.extraChargeList!!.isNotEmpty()) {
                    for (objCharge in currentCheck.extraChargeList!!) {
                        chrCampl = MPCartListTransactionViewDM()
                        chrCampl.amount = objCharge.amount ?: 0.0
                        chrCampl.id = objCharge.chargeID
                        var strAmount = objCharge.chargeName
                        chrCampl.prefixText = strAmount.toCapsWords()
                        if (objCharge.isWithTax == 1) {
                            vwTransactions.addTransactionInList(chrCampl)
                        } else {
                            extraCharge.add(chrCampl)
                        }
                    }
                }

                // Gratuity is shown before the tax lines only when tax on gratuity is enabled, the
                // check is not "ebt", and the gratuity amount is non-zero.
                if (enableTaxOnGrautity == 1 && currentCheck.checkType != "ebt" && currentCheck!!.gratuityAmount.isNilOrZero() == false) {
                    chrCampl = MPCartListTransactionViewDM()
                    chrCampl.amount = currentCheck.gratuityAmount ?: 0.0
                    chrCampl.id = "gratuity"
                    var strAppendValue = ""
                    if (currentCheck.gratuityType != null) {
                        if (currentCheck.gratuityType?.toLower() == "PCT".toLower()) {
                            val chrVal = currentCheck.gratuityVal ?: 0.0
                            // A percentage with any fractional part is shown rounded to two
                            // decimals. A whole percentage is appended as a Double, so 18.0 shows
                            // as "(18.0%)", whereas the after-tax branch below shows "(18%)".
                            if (chrVal - floor(chrVal) > 0.0000000000000001) {
                                strAppendValue =
                                    "$strAppendValue(" + chrVal.roundTo2Decimal() + "%)"
                            } else {
                                strAppendValue = "$strAppendValue(" + chrVal + "%)"
                            }

                        }
                    }
                    var gratuity = localizedString(R.string.gratuity)

                    gratuity = gratuity + strAppendValue

                    chrCampl.prefixText = gratuity
                    vwTransactions.addTransactionInList(chrCampl)
                }
                // When every item is tax-inclusive, only the tax-inclusive row can appear, and
                // only if displayTaxInclusiveLine is 1; no separate tax row is added in that case.
                if (MPAddOrderManager.isAllItemTaxInclusiveInCheck(currentCheck)) {
                    if (MPConfigurationManager.getConfigurationIntValueForKey(
                            "displayTaxInclusiveLine",
                            0
                        ) == 1
                    ) {
                        chrCampl = MPCartListTransactionViewDM()
                        chrCampl.amount = currentCheck.taxInclusiveAmount ?: 0.0
                        chrCampl.id = "taxinclusive"
                        chrCampl.prefixText = localizedString(R.string.CTT_CELL_TAX_INCLUSIVE)
                        vwTransactions.addTransactionInList(chrCampl)
                    }

                } else {
                    // For a mixed check, where at least one cart item is tax-inclusive and the
                    // display setting is on, three rows are shown: inclusive tax, added tax, and
                    // their sum.
                    val dictTaxInclusive =
                        currentCheck.cartList?.firstOrNull { it.taxInclusive == 1 }
                    if (MPConfigurationManager.getConfigurationIntValueForKey(
                            "displayTaxInclusiveLine",
                            0
                        ) == 1 && dictTaxInclusive != null
                    ) {
                        chrCampl = MPCartListTransactionViewDM()
                        chrCampl.amount = currentCheck.taxInclusiveAmount ?: 0.0
                        chrCampl.id = "taxinclusive"
                        chrCampl.prefixText = localizedString(R.string.CTT_CELL_TAX_INCLUSIVE)
                        vwTransactions.addTransactionInList(chrCampl)

                        chrCampl = MPCartListTransactionViewDM()
                        chrCampl.amount = currentCheck.tax
                        chrCampl.id = "tax"
                        chrCampl.prefixText = localizedString(R.string.tax)
                        vwTransactions.addTransactionInList(chrCampl)

                        chrCampl = MPCartListTransactionViewDM()
                        // Total tax is the added tax plus the inclusive amount, e.g. 3.50 + 2.00 =
                        // 5.50.
                        chrCampl.amount =
                            currentCheck.tax + (currentCheck.taxInclusiveAmount ?: 0.0)
                        chrCampl.id = "totaltax"
                        chrCampl.prefixText = localizedString(R.string.total_tax)
                        vwTransactions.addTransactionInList(chrCampl)
                    } else {
                        chrCampl = MPCartListTransactionViewDM()
                        chrCampl.amount = currentCheck.tax
                        chrCampl.id = "tax"
                        chrCampl.prefixText = localizedString(R.string.tax)
                        vwTransactions.addTransactionInList(chrCampl)
                    }
                }
                // This is the after-tax gratuity position, used when tax on gratuity is disabled;
                // whole percentages are printed via toInt here.
                if (!currentCheck.gratuityAmount.isNilOrZero() && enableTaxOnGrautity == 0 && currentCheck.checkType != "ebt") {
                    chrCampl = MPCartListTransactionViewDM()
                    chrCampl.amount = currentCheck.gratuityAmount ?: 0.0
                    chrCampl.id = "gratuity"
                    var strAppendValue = ""
                    if (currentCheck.gratuityType != null) {
                        if (currentCheck.gratuityType?.toLower() == "PCT".toLower()) {
                            val dValue = currentCheck.gratuityVal ?: 0.0
                            if (dValue - floor(dValue) > 0.0000000000000001) {
                                strAppendValue =
                                    "$strAppendValue(" + dValue.roundTo2Decimal() + "%)"
                            } else {
                                strAppendValue =
                                    "$strAppendValue(" + dValue.toInt() + "%)"
                            }

                        }
                    }
                    var gratuity = localizedString(R.string.gratuity)

                    gratuity = gratuity + strAppendValue

                    chrCampl.prefixText = gratuity
                    vwTransactions.addTransactionInList(chrCampl)
                }
                // Untaxed extra charges are added after the gratuity, in the order they appear in
                // extraChargeList.
                for (dm in extraCharge) {
                    vwTransactions.addTransactionInList(dm)
                }

                if (currentCheck.depositList != null) {
                    for (deposit in currentCheck.depositList!!) {
                        chrCampl = MPCartListTransactionViewDM()
                        chrCampl.amount = deposit.amount ?: 0.0
                        val currentMilliSecond = MPUtility.currentMilliSecond
                        // The current millisecond value is appended to depositID, so a deposit's
                        // row id changes on every rebuild.
                        chrCampl.id = deposit.depositID + currentMilliSecond
                        chrCampl.prefixText = localizedString(R.string.deposit)
                        vwTransactions.addTransactionInList(chrCampl)
                    }
                }

            }
            // This block sits outside the check lookup, so an invoiced order gets this row even
            // when no check matched currentCheckID. The amount defaults to the order total.
            if (objOrder.isInvoiced == 1) {
                val chrCampl: MPCartListTransactionViewDM =
                    MPCartListTransactionViewDM()
                chrCampl.amount = objOrder.total ?: 0.0

                // When a balance remains and credit surcharge is enabled with a positive value,
                // the amount becomes the balance plus the credit gateway's surcharge. A valueType
                // other than AMT or PCT leaves the amount at the order total.
                if ((objOrder.balanceAmount
                        ?: 0.0) > 0.0 && MPCommonFunctions.enableCreditSurcharge == 1
                ) {
                    val surcharge = MPPaymentGatewayManager.getSurchargeObjectForLocation(
                        MPPaymentGatewayManager.getCurrentGatewayByType(
                            MPPaymentGatewayType.CREDIT
                        ),
                        null
                    )
                    val dcAmount = surcharge?.value
                    if ((dcAmount ?: 0.0) > 0.0) {
                        if (surcharge!!.valueType.toUpper() == "AMT") {
                            chrCampl.amount = surcharge.value!! + (objOrder.balanceAmount
                                ?: 0.0)
                        } else if (surcharge!!.valueType.toUpper() == "PCT") {
                            // For PCT, the fee is balance times value divided by 100, rounded to
                            // cents; a balance of 80 at 3 gives 2.40, so the amount is 82.40. If
                            // the fee rounds to 0.00, the amount is the balance alone.
                            val chrIniTotal = (objOrder.balanceAmount ?: 0.0) * surcharge.value!!
                            val dCharge: Double = chrIniTotal / 100
                            val finalTotal = dCharge.roundTo2Decimal()
                            if (finalTotal > 0.0) {
                                chrCampl.amount = finalTotal + (objOrder.balanceAmount ?: 0.0)
                            } else {
                                chrCampl.amount = objOrder.balanceAmount ?: 0.0
                            }
                        }
                    }
                }

                chrCampl.id = "Invoiced"
                chrCampl.prefixText = localizedString(R.string.invoiced)
                vwTransactions.addTransactionInList(chrCampl)

            }
        }
    }

    /**
     * No balance row is added when the check is missing or closed as VOIDED, but refreshStampView
     * is still called on every path.
     */
    private fun addBalanceInTransactionView() {
        val objOrder = MPAddOrderManager.currentOrder
        if (objOrder != null && objOrder.checkList != null) {

            var currentCheck =
                objOrder!!.checkList?.firstOrNull { it.checkID == (MPAddOrderManager.currentCheckID ?: "") }
            if (currentCheck == null) { vwTransactions.refreshStampView(); return }
            if (currentCheck.closeType == MPPaidOrderMark.VOIDED.rawValue) { vwTransactions.refreshStampView(); return }
            var chrCampl: MPCartListTransactionViewDM =
                MPCartListTransactionViewDM()
            chrCampl.amount = currentCheck.balanceAmount ?: 0.0
            chrCampl.id = "balance"
            chrCampl.prefixText = localizedString(R.string.balance_due)
            vwTransactions.addTransactionInList(chrCampl)
        }
        vwTransactions.refreshStampView()
    }
    //endregion

    //region Cart Data Model

    private fun getTransactionDMFromTransaction(trans: CBTransaction, transList: ArrayList<CBTransaction>): ArrayList<MPCartListTransactionViewDM> {
        val aryDM = ArrayList<MPCartListTransactionViewDM>()
        // Only the first TIPADD whose parent is this transaction is used. Its paid amount, its
        // surcharge fee and, when quarter round-up is enabled, its roundUpDiff are added onto the
        // payment.
        val aryTips = transList.filter { it.transactionType == MPTransactionType.TIPADD.rawValue && it.parentTransactionID == trans.transactionID }
        val tipAdd = aryTips.firstOrNull()
        var dTipSurcharge: Double = 0.0
        if (tipAdd != null) {
            dTipSurcharge =
                (tipAdd.paidAmount ?: 0.0) + (tipAdd.surChargeFee ?: 0.0) + (if (MPCommonFunctions.enableQuarterRoundUp == 1) (tipAdd.roundUpDiff
                    ?: 0.0) else 0.0)
        }
        // REVERSAL, COMP, VOID_BALANCE and DISCOUNT transactions with a non-zero adjustedAmount
        // show that adjusted amount without any tip. All others show paidAmount plus the tip total
        // computed above.
        if ((trans.transactionType == MPTransactionType.REVERSAL.rawValue || trans.transactionType == MPTransactionType.COMP.rawValue || trans.transactionType == MPTransactionType.VOID_BALANCE.rawValue || trans.transactionType == MPTransactionType.DISCOUNT.rawValue) && !trans.adjustedAmount.isNilOrZero()) {
            aryDM.add(
                getTransactionDMFromTransaction(
                    trans,
                    trans.adjustedAmount ?: 0.0
                )
            )
        } else {
            aryDM.add(
                getTransactionDMFromTransaction(
                    trans,
                    (trans.paidAmount ?: 0.0) + dTipSurcharge
                )
            )
        }
        return aryDM
    }

    /**
     * Adds the transaction's own surcharge fee, its roundUpDiff when quarter round-up is enabled,
     * and its charity amounts to the given amount. Example: a base of 23.09 (paid 20 plus a 3.09
     * tip), with a fee of 0.60 and roundUpDiff 0.31, gives 24.00.
     */
    private fun getTransactionDMFromTransaction(trans: CBTransaction, amount: Double) : MPCartListTransactionViewDM {
        val dm = MPCartListTransactionViewDM()
        val dRoundingDiff = if (MPCommonFunctions.enableQuarterRoundUp == 1) (trans.roundUpDiff ?: 0.0) else 0.0
        val dCharity = (trans.charityRoundUp ?: 0.0) + (trans.charitySurcharge ?: 0.0)
        dm.amount = amount + (trans.surChargeFee ?: 0.0) + dRoundingDiff + dCharity
        dm.ccDigit = trans.cardNumber ?: ""
        dm.cardType = trans.cardType ?: ""
        dm.id = trans.transactionID
        dm.paymentType = trans.paymentType
        // A transactionType with no matching enum rawValue maps to NONE before conversion to the
        // row's display type.
        val transType = MPTransactionType.values().firstOrNull { it.rawValue == trans.transactionType }
        dm.transactionType = MPCartListTransactionViewDM().getCartListTransactionTypeFromTransType(transType ?: MPTransactionType.NONE)
        // The label text comes from the payment manager, based on the whole transaction.
        dm.prefixText = MPPaymentManager.getTransactionPrefixTextFromTrans(trans)
        return dm
    }
    //endregion
}
