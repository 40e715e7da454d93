package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM

// Builds the printable list of transaction rows, with their totals, for a batch close receipt or report.
class MPBatchCloseManager {

    /**
     * Appends rows to arrData in place and returns that same list, paired with true when
     * updatedList holds at least one order. The header, separators and summary rows are added only
     * for a non-empty updatedList. If the orders in a non-empty list carry no payments, the result
     * is still a header and all-zero totals.
     */
    fun getTransactionsPrintableList(
        arrData: ArrayList<MPReceiptDM>,
        updatedList: ArrayList<MPOrderPayment>?,
        isForReceipt: Boolean
    ): Pair<ArrayList<MPReceiptDM>, Boolean> {

        // Turning on either tip setting switches every row to the four-column layout with a Tip
        // column. Otherwise every row uses three columns.
        var tipFlag =
            MPCommonFunctions.enableTipSection == 1 || MPCommonFunctions.isTipPopEnabled()

        // These running sums cover every counted transaction. Refund sums are kept as positive
        // numbers, and rows print them in parentheses.
        var totalPay = 0.0
        var totalSFee = 0.0
        var totalTip = 0.0

        var refPay = 0.0
        var refSF = 0.0
        var refTip = 0.0

        var totalTrn = 0

        val eleventTrRcText =  MPUtility.getReceiptFontSmall()

        if (!updatedList.isNullOrEmpty()) {
            MPReceiptDM().apply {
                addSpace = true
                showSeparatorDotted = true
                arrData.add(this)
            }

            MPReceiptDM().apply {
                leftText = "TRANSACTION"
                centerText = "AMOUNT"
                rightText = "FEE"
                leftBold = true
                centerBold = true
                rightBold = true
                centerTxtAlignEnd = true
                transactionList = true
                if (tipFlag) {
                    extRightText = "Tip"
                    extRightBold = true
                    // Column widths are fractions of the row width: 0.4 + 0.2 + 0.2 + 0.2 = 1.0
                    // with the Tip column, and 0.4 + 0.3 + 0.3 = 1.0 without it.
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.2f
                    centerTextWidthPer = 0.2f
                    extRightTextWidthPer = 0.2f
                    if (isForReceipt) {
                        centerCustomSize = eleventTrRcText
                        leftCustomSize = eleventTrRcText
                        rightCustomSize = eleventTrRcText
                        extRightCustomSize = eleventTrRcText
                    }
                } else {
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.3f
                    centerTextWidthPer = 0.3f
                }
                arrData.add(this)
            }

            MPReceiptDM().apply {
                showSeparatorLine = true
                arrData.add(this)
            }
        }
        // Each payment gets its own row, so an order with several payments prints several rows
        // under the same order number. totalTrn counts each payment, including payments on voided
        // orders, which print zero amounts.
        updatedList?.forEach { updatedOrder ->
            var paids = updatedOrder.payment
            paids?.forEach { updatedPay ->
                totalTrn += 1

                MPReceiptDM().apply {
                    var amt = 0.0
                    var surF = 0.0
                    var tipAmt = 0.0
                    var isRefFlag = false
                    centerTxtAlignEnd = true
                    leftText = "Order #" + updatedOrder?.order?.orderNumber
                    transactionList = true

                    if (updatedOrder?.order?.closeType == MPPaidOrderMark.VOIDED.getRawValue() || updatedOrder?.order?.closeType == MPPaidOrderMark.REFUND.getRawValue()) {
                        // Voided orders add nothing; refunded orders add their unsettled refund transactions
                        if (updatedOrder?.order?.closeType == MPPaidOrderMark.REFUND.getRawValue()) {
                            isRefFlag = true
                            // Only REFUND and TIPREFUND transactions are counted, and only when
                            // isForSettle is anything other than 1, null included. A tip refund
                            // adds to the amount column and also to the tip column, refTip and
                            // totalTip.
                            updatedPay?.transactionList?.filter {
                                (it?.transactionType == MPTransactionType.REFUND.getRawValue() || it?.transactionType == MPTransactionType.TIPREFUND.getRawValue()) && it?.isForSettle != 1
                            }?.forEach { trnItem ->
                                amt += trnItem?.actualPaidAmount ?: 0.0
                                surF += trnItem?.surChargeFee ?: 0.0

                                // Blind and non-blind refunds add to the refund sums in the same
                                // way.
                                if (trnItem?.isBlindRefund != 1) {
                                    refSF += trnItem?.surChargeFee ?: 0.0
                                    refPay += trnItem?.actualPaidAmount ?: 0.0
                                    if (trnItem?.transactionType == MPTransactionType.TIPREFUND.getRawValue()) {
                                        refTip += trnItem?.actualPaidAmount ?: 0.0
                                        totalTip += trnItem?.actualPaidAmount ?: 0.0
                                        tipAmt += trnItem?.actualPaidAmount ?: 0.0
                                    }
                                } else {
                                    refSF += trnItem?.surChargeFee ?: 0.0
                                    refPay += trnItem?.actualPaidAmount ?: 0.0
                                    if (trnItem?.transactionType == MPTransactionType.TIPREFUND.getRawValue()) {
                                        refTip += trnItem?.actualPaidAmount ?: 0.0
                                        totalTip += trnItem?.actualPaidAmount ?: 0.0
                                        tipAmt += trnItem?.actualPaidAmount ?: 0.0
                                    }
                                }
                                // Refund amounts also go into totalPay and totalSFee. The Total
                                // row therefore includes them, and Net Total later subtracts
                                // refPay and refSF.
                                totalPay = totalPay + (trnItem?.actualPaidAmount ?: 0.0)
                                totalSFee = totalSFee + (trnItem?.surChargeFee ?: 0.0)

                                if (trnItem?.isBlindRefund == 1) {
                                    var amt = trnItem?.actualPaidAmount ?: 0.0
                                    var surF = trnItem?.surChargeFee ?: 0.0
                                }
                            }
                        }

                    } else {
                        // For paid orders, PAY and TIPADD both count toward the amount column. A
                        // TIPADD also counts toward the tip column, but only when tipFlag is set.
                        // For example, a PAY of 20.00 and a TIPADD of 3.00 show 23.00 as the
                        // amount and 3.00 as the tip. Other transaction types on these orders add
                        // nothing.
                        updatedPay.transactionList?.forEach { trnItem ->
                            if (trnItem?.transactionType == MPTransactionType.PAY.getRawValue() || trnItem?.transactionType == MPTransactionType.TIPADD.getRawValue()) {
                                amt += trnItem.actualPaidAmount ?: 0.0
                                surF += trnItem.surChargeFee ?: 0.0
                                totalPay = totalPay + (trnItem.actualPaidAmount ?: 0.0)
                                totalSFee = totalSFee + (trnItem.surChargeFee ?: 0.0)
                            }
                            if (trnItem?.transactionType == MPTransactionType.TIPADD.getRawValue() && tipFlag) {
                                totalTip = totalTip + (trnItem.actualPaidAmount ?: 0.0)
                                tipAmt += trnItem.actualPaidAmount ?: 0.0
                            }
                        }
                    }

                    // Rows for refunded orders are wrapped in parentheses, while the underlying
                    // sums stay positive.
                    centerText =
                        if (!isRefFlag) amt.getAmountWithCurrency() else ("(" + amt.getAmountWithCurrency() + ")")
                    rightText =
                        if (!isRefFlag) surF.getAmountWithCurrency() else ("(" + surF.getAmountWithCurrency() + ")")

                    if (tipFlag) {
                        extRightText = if (!isRefFlag) {
                            tipAmt.getAmountWithCurrency()
                        } else {
                            ("(" + tipAmt.getAmountWithCurrency() + ")")
                        }
                        if (isForReceipt) {
                            centerCustomSize = eleventTrRcText
                            leftCustomSize = eleventTrRcText
                            rightCustomSize = eleventTrRcText
                            extRightCustomSize = eleventTrRcText
                        }
                        leftTextWidthPer = 0.4f
                        rightTextWidthPer = 0.2f
                        centerTextWidthPer = 0.2f
                        extRightTextWidthPer = 0.2f
                    } else {
                        leftTextWidthPer = 0.4f
                        rightTextWidthPer = 0.3f
                        centerTextWidthPer = 0.3f
                    }

                    arrData.add(this)
                }
            }
        }

        if (!updatedList.isNullOrEmpty()) {
            MPReceiptDM().apply {
                showSeparatorLine = true
                arrData.add(this)
            }

            MPReceiptDM().apply {
                // The count in brackets is the number of payments, not the number of orders.
                leftText = "Total(" + totalTrn + ")"
                centerText = totalPay.getAmountWithCurrency()
                rightText = totalSFee.getAmountWithCurrency()
                leftBold = true
                centerBold = true
                rightBold = true
                centerTxtAlignEnd = true
                transactionList = true
                if (tipFlag) {
                    extRightText = totalTip.getAmountWithCurrency()
                    extRightBold = true
                    if (isForReceipt) {
                        centerCustomSize = eleventTrRcText
                        leftCustomSize = eleventTrRcText
                        rightCustomSize = eleventTrRcText
                        extRightCustomSize = eleventTrRcText
                    }
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.2f
                    centerTextWidthPer = 0.2f
                    extRightTextWidthPer = 0.2f
                } else {
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.3f
                    centerTextWidthPer = 0.3f
                }
                arrData.add(this)
            }

            MPReceiptDM().apply {
                showSeparatorLine = true
                arrData.add(this)
            }

            // Voided orders add nothing to any sum, so this row prints zero in every column.
            MPReceiptDM().apply {
                leftText = "Void"
                centerText = "(" + 0.0.getAmountWithCurrency() + ")"
                rightText = "(" + 0.0.getAmountWithCurrency() + ")"
                leftBold = true
                centerBold = true
                rightBold = true
                centerTxtAlignEnd = true
                transactionList = true
                if (tipFlag) {
                    extRightText = "(" + 0.0.getAmountWithCurrency() + ")"
                    extRightBold = true
                    if (isForReceipt) {
                        centerCustomSize = eleventTrRcText
                        leftCustomSize = eleventTrRcText
                        rightCustomSize = eleventTrRcText
                        extRightCustomSize = eleventTrRcText
                        leftTextWidthPer = 0.4f
                        rightTextWidthPer = 0.2f
                        centerTextWidthPer = 0.2f
                        extRightTextWidthPer = 0.2f
                    }
                } else {
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.3f
                    centerTextWidthPer = 0.3f
                }
                arrData.add(this)
            }

            MPReceiptDM().apply {
                showSeparatorLine = true
                arrData.add(this)
            }

            MPReceiptDM().apply {
                // The refund totals include blind refunds and tip refunds, limited to transactions
                // not marked for settlement.
                leftText = "Refund"
                centerText = "(" + refPay.getAmountWithCurrency() + ")"
                rightText = "(" + refSF.getAmountWithCurrency() + ")"
                leftBold = true
                centerBold = true
                rightBold = true
                centerTxtAlignEnd = true
                transactionList = true
                if (tipFlag) {
                    extRightText = "(" + refTip.getAmountWithCurrency() + ")"
                    extRightBold = true
                    if (isForReceipt) {
                        centerCustomSize = eleventTrRcText
                        leftCustomSize = eleventTrRcText
                        rightCustomSize = eleventTrRcText
                        extRightCustomSize = eleventTrRcText
                        leftTextWidthPer = 0.4f
                        rightTextWidthPer = 0.2f
                        centerTextWidthPer = 0.2f
                        extRightTextWidthPer = 0.2f
                    }
                } else {
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.3f
                    centerTextWidthPer = 0.3f
                }
                arrData.add(this)
            }

            MPReceiptDM().apply {
                showSeparatorLine = true
                arrData.add(this)
            }

            MPReceiptDM().apply {
                leftText = "Net Total"
                // Net equals total minus refunds. For example, totalPay 50.00 and refPay 10.00
                // give 40.00. The trailing 0.0 matches the zero shown on the Void row.
                centerText = (totalPay - refPay - 0.0).getAmountWithCurrency()
                rightText = (totalSFee - refSF - 0.0).getAmountWithCurrency()
                leftBold = true
                centerBold = true
                rightBold = true
                centerTxtAlignEnd = true
                transactionList = true
                if (tipFlag) {
                    // For example, totalTip 8.00 and refTip 2.00 give 6.00.
                    var tLath = totalTip - refTip - 0.0
                    extRightText = tLath.getAmountWithCurrency()
                    extRightBold = true
                    if (isForReceipt) {
                        centerCustomSize = eleventTrRcText
                        leftCustomSize = eleventTrRcText
                        rightCustomSize = eleventTrRcText
                        extRightCustomSize = eleventTrRcText
                        leftTextWidthPer = 0.4f
                        rightTextWidthPer = 0.2f
                        centerTextWidthPer = 0.2f
                        extRightTextWidthPer = 0.2f
                    }
                } else {
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.3f
                    centerTextWidthPer = 0.3f
                }
                arrData.add(this)
            }

            MPReceiptDM().apply {
                showSeparatorLine = true
                arrData.add(this)
            }
        }

        // This is true whenever updatedList has any order, even when no transaction rows were
        // produced.
        return Pair(arrData, updatedList.isNullOrEmpty().not())
    }

}
