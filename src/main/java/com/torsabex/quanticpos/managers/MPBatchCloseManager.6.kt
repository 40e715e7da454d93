package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM

class MPBatchCloseManager {
    /**
     * Builds the settlement report as rows in print order. Each row's left and right width
     * fractions add up to 1.0, and centred rows use 1.0 alone. Rows are always added in this
     * sequence, with only the credit, EBT and tips blocks depending on configuration.
     */
    fun getBatchDetailReceiptForPax(mReport: MPBatchReportDM): ArrayList<MPReceiptDM> {
        val mReceiptList = ArrayList<MPReceiptDM>()

        mReceiptList.add(MPReceiptDM().apply {
            centerText = "SETTLEMENT REPORT"
            centerBold = true
            centerTextWidthPer = 1.0f
        })

        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Response"
            rightText = mReport.message
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.5f
            rightTextWidthPer = 0.5f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Batch#"
            rightText = mReport.batchNum
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.5f
            rightTextWidthPer = 0.5f
        })

        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Date"
            // Date and Time are both derived from batchCloseTime in the location's timezone. When
            // locationObject is null, a null timezone is passed to the formatter.
            rightText = MPUtility.getDateOnly(mReport.batchCloseTime, MPLocationManager.locationObject?.timezone)
            leftBold = true
            rightBold = true
            // A 0.4/0.6 split gives the formatted date and time more room than the 0.5/0.5 rows
            // above.
            leftTextWidthPer = 0.4f
            rightTextWidthPer = 0.6f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Time"
            rightText = MPUtility.getHourMinuteTime(mReport.batchCloseTime, MPLocationManager.locationObject?.timezone)
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.4f
            rightTextWidthPer = 0.6f
        })

        mReceiptList.add(MPReceiptDM().apply {
            leftText = "MID"
            rightText = mReport.mid
            leftBold = true
            rightBold = true
            // MID uses a 0.3/0.7 split so the identifier gets most of the line width.
            leftTextWidthPer = 0.3f
            rightTextWidthPer = 0.7f
        })

        // A row with only showSeparatorDotted set carries no text and marks the break between
        // report sections.
        mReceiptList.add(MPReceiptDM().apply { showSeparatorDotted = true })

        mReceiptList.add(MPReceiptDM().apply {
            centerText = "SALES TOTAL"
            centerBold = true
            centerTextWidthPer = 1.0f
        })

        //Payment Gateway Section
        if (MPPaymentGatewayManager.getCreditPaymentGateway()?.tenderTypeList?.firstOrNull()?.toLower() == "credit") {
            // These two credit rows appear only when the credit gateway's first tender type,
            // lowercased, equals "credit". A null gateway or a null or empty tender list leaves
            // both rows out.
            mReceiptList.add(MPReceiptDM().apply {
                leftText = "Credit Count"
                rightText = mReport.creditCount.toString()
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })
            mReceiptList.add(MPReceiptDM().apply {
                leftText = "Credit Amount"
                rightText = mReport.creditAmount.getAmountWithCurrency()
                leftBold =true
                rightBold = true
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })
        }

        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Debit Count"
            rightText = mReport.debitCount.toString()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Debit Amount"
            rightText = mReport.debitAmount.getAmountWithCurrency()
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })

        // EBT rows appear only when the config value is exactly 1. A missing key falls back to 0,
        // so the rows are hidden by default.
        if (MPConfigurationManager.getConfigurationIntValueForKey("showEBTPaymentOption",0) == 1) {

            mReceiptList.add(MPReceiptDM().apply {
                leftText = "EBT Count"
                rightText = mReport.ebtCount.toString()
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })
            mReceiptList.add(MPReceiptDM().apply {
                leftText = "EBT Amount"
                rightText = mReport.ebtAmount.getAmountWithCurrency()
                leftBold = true
                rightBold = true
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })
        }

        mReceiptList.add(MPReceiptDM().apply { showSeparatorDotted = true })

        //Tip Section
        if (MPConfigurationManager.getConfigurationIntValueForKey("enableTipSection",0) == 1) {
            // The whole tips block, including its trailing dotted separator, appears only when
            // enableTipSection is 1. When it is off, no extra separator is added before REFUND
            // TOTAL.
            mReceiptList.add(MPReceiptDM().apply {
                centerText = "TIPS TOTAL"
                centerBold = true
                centerTextWidthPer = 1.0f
            })
            mReceiptList.add(MPReceiptDM().apply {
                leftText = "Tip Count"
                rightText = mReport.tipCount.toString()
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })
            mReceiptList.add(MPReceiptDM().apply {
                leftText = "Tip Amount"
                rightText = mReport.totalTip.getAmountWithCurrency()
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })

            mReceiptList.add(MPReceiptDM().apply {
                leftText = "Tip Surcharge"
                rightText = mReport.tipSurcharge.getAmountWithCurrency()
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })

            mReceiptList.add(MPReceiptDM().apply { showSeparatorDotted = true })
        }


        mReceiptList.add(MPReceiptDM().apply {
            centerText = "REFUND TOTAL"
            centerBold = true
            centerTextWidthPer = 1.0f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Count"
            rightText = mReport.refundCount.toString()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Amount"
            rightText = mReport.totalRefund.getAmountWithCurrency()
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })

        mReceiptList.add(MPReceiptDM().apply { showSeparatorDotted = true })

        mReceiptList.add(MPReceiptDM().apply {
            centerText = "VOID TOTAL"
            centerBold = true
            centerTextWidthPer = 1.0f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Count"
            rightText = mReport.voidCount.toString()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Amount"
            rightText = mReport.totalVoid.getAmountWithCurrency()
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })

        mReceiptList.add(MPReceiptDM().apply { showSeparatorDotted = true })

        mReceiptList.add(MPReceiptDM().apply {
            centerText = "TOTALS"
            centerBold = true
            centerTextWidthPer = 1.0f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Count"
            rightText = mReport.totalTransactions.toString()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Amount"
            rightText = mReport.totalAmount.getAmountWithCurrency()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        // The tip surcharge is taken out of the total surcharge because it is already listed as
        // "Tip Surcharge" in the tips section. For example, a totalSurcharge of 5.00 and a
        // tipSurcharge of 1.50 give 3.50.
        val realSurcharge = mReport.totalSurcharge - mReport.tipSurcharge
        // A positive surcharge prints in parentheses, as "($3.50)". Zero or a negative result
        // prints the fixed text "$0.00", which does not go through getAmountWithCurrency.
        val finalSurcharge = if (realSurcharge > 0) {
            "(${realSurcharge.getAmountWithCurrency()})"
        } else "$0.00"
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Surcharge"
            rightText = finalSurcharge
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Sales"
            rightText = mReport.totalSales.getAmountWithCurrency()
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })

        mReceiptList.add(MPReceiptDM().apply { showSeparatorDotted = true })

        mReceiptList.add(MPReceiptDM().apply {
            centerText = "DEPOSIT TOTALS"
            centerBold = true
            centerTextWidthPer = 1.0f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Credit Deposit"
            rightText = mReport.totalCreditDeposit.getAmountWithCurrency()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Tip Deposit"
            // Tip Deposit shows the same totalTip value as the Tip Amount row above.
            rightText = mReport.totalTip.getAmountWithCurrency()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Net Deposit"
            rightText = mReport.totalNetDeposit.getAmountWithCurrency()
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        return mReceiptList
    }

}
