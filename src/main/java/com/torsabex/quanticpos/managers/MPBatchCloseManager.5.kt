package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MqttRequest
import com.torsabex.quanticpos.model.cbmodels.CBBatchClose
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import java.sql.Time
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

object MPBatchCloseManager {
    // -----------------------------------ALL BATCH CLOSE FUNCTIONS USED THROUGH OUT THE APP STARTS-------------------------------------------//
    fun getBatchCloseDocument(): CBBatchClose? {
        return cbBatchClose
    }

    private var batchCloseCalendar: Calendar? = null
    /**
     * When the credit gateway's batching mode is 2, computes the next moment the batch should
     * close. Empty config leaves the calendar unchanged. A parse failure before the calendar is
     * replaced keeps the earlier value.
     */
    fun setBatchCloseCalendar() {
        //Only need to set batch close calendar if batch close is auto (2)
        if (MPPaymentGatewayManager.getCreditPaymentGateway()?.batching == 2) {
            val batchCloseTime = MPConfigurationManager.getConfigurationStringValueForKey("batchCloseTime", "")
            if (batchCloseTime.isNotEmpty()) {
                try {
                    val sdfFrom = autoBatchCloseFormatFrom
                    val sdfTo = autoBatchCloseFormatTo
                    // The config value is "HHmmss", e.g. "233000", which is reformatted to
                    // "23:30:00" because Time.valueOf only accepts the colon form.
                    val batchCloseTimeDate = sdfFrom.parse(batchCloseTime)
                    val batchCloseSqlTime = Time.valueOf(sdfTo.format(batchCloseTimeDate))
                    batchCloseCalendar = Calendar.getInstance()
                    val localCalendar = MPUtility.getLocalCalender()
                    // Wipes any fields left from getInstance so only the parsed time of day
                    // carries over before the date is replaced.
                    batchCloseCalendar!!.clear()
                    batchCloseCalendar!!.setTimeInMillis(batchCloseSqlTime.time)
                    // Time.valueOf yields a time on its base date, so day, month and year are
                    // overwritten with today's local date, keeping only the hour, minute and
                    // second.
                    batchCloseCalendar!!.set(Calendar.DAY_OF_MONTH, localCalendar.get(Calendar.DAY_OF_MONTH))
                    batchCloseCalendar!!.set(Calendar.MONTH, localCalendar.get(Calendar.MONTH))
                    batchCloseCalendar!!.set(Calendar.YEAR, localCalendar.get(Calendar.YEAR))
                    val localCalendar2 = MPUtility.getLocalCalender()
                    // Today's close time has already passed, so move it to tomorrow
                    if (localCalendar2.after(batchCloseCalendar)) {
                        // With a close time of 23:30:00 and a current time of 23:45, the result is
                        // 23:30 tomorrow.
                        batchCloseCalendar!!.add(Calendar.DATE, 1)
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * A new formatter is built on every access because SimpleDateFormat holds mutable state and is
     * not thread-safe.
     */
    val autoBatchCloseFormatFrom: SimpleDateFormat
        get() = SimpleDateFormat("HHmmss", Locale.getDefault())
    val autoBatchCloseFormatTo: SimpleDateFormat
        get() = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    /**
     * Publishes a "batchclose" request to every other known terminal. Terminals with an empty
     * serial number and this device itself are skipped. A null gateway list sends nothing.
     */
    fun sendBatchCloseRequestToAllTerminals() {
        val request = MqttRequest()
        request.transType = "batchclose"
        val terminalList = MPPaymentGatewayManager.getAllPaymentGateways()
        terminalList?.let {
            for (terminal in terminalList) {
                if (terminal.serialNumber.isNotEmpty() && terminal.serialNumber != MPUtility.serialNoFromDevice) {
                    // The same request object is reused, so it must be serialized inside the loop
                    // after its serial number is set, or every terminal would get the last serial.
                    request.serialNumber = terminal.serialNumber
                    // The topic is prefix + serial + "/req/" + a random number, giving each
                    // request its own topic.
                    val topic = Constants.TOPIC_PREFIX + terminal.serialNumber + "/req/" + MPUtility.generateRandomNo()
                    val payload = MPGlobals.mpJsonParser.toJson(request)
                    MPGlobalCache.getGlobalContext().msgHandler?.sendPacket(topic, payload!!)
                }
            }
        }
    }

    /**
     * Marks every not-yet-batched cash/credit order and its payments as batch closed. Keys use the
     * "docType:id" form.
     */
    fun updateBatchCloseByTerminalIds(batchID: String? = null) {
        val mpOrderWithRefNPayment = CouchbaseDBHelper3.getAllOrderNPaymentDocNotBatchedCashCredit()
        val orderKeys = mpOrderWithRefNPayment?.map { "${CBModelObjects.CB_DocType_Order}:${it.order.orderID}" }
        val paymentKeys = arrayListOf<String>()
        mpOrderWithRefNPayment?.forEach { it ->
            it.payment?.forEach { payment ->
                paymentKeys.add("${CBModelObjects.CB_DocType_Payment}:${payment.paymentID}")
            }
        }
        // The update only runs when there is at least one order and at least one payment. Orders
        // without any payments never trigger it on their own.
        if (!orderKeys.isNullOrEmpty() && paymentKeys.isNotEmpty()) {
            CouchbaseDBHelper.updateBatchCloseOfAllOrdersNPayment(orderKeys, paymentKeys)
        }
    }

    /**
     * Copies a batch document into the report model, turning null amounts into 0.0 and null batch
     * number, message and MID into empty strings.
     */
    private fun createBatchReceiptDM(batch: CBBatchClose): MPBatchReportDM {
        val receiptDM = MPBatchReportDM()
        val terminalList = MPTerminalManager.getTerminalList()
        receiptDM.batchCloseTime = batch.batchCloseTime
        receiptDM.batchNum = batch.batchNum ?: ""
        receiptDM.terminalID = batch.terminalID
        // With more than one terminal, the terminal's short name is added so batches from
        // different terminals can be told apart, e.g. "Batch #12 - T2". If no terminal matches,
        // the name part is empty.
        if ((terminalList?.size ?: 0) > 1) {
            val batchNum = batch.batchNum
            val terminal = terminalList?.firstOrNull { it.terminalID == batch.terminalID }
            val terminalShortName = terminal?.shortName ?: ""
            val batchDisplayTxt = "Batch #${batchNum} - $terminalShortName"
            receiptDM.batchDisplayTxt = batchDisplayTxt
        } else {
            receiptDM.batchDisplayTxt = "Batch #${batch.batchNum}"
        }
        receiptDM.totalAmount = batch.totalAmount ?: 0.0
        receiptDM.totalNetDeposit = batch.totalNetDeposit ?: 0.0
        receiptDM.totalAmount = batch.totalAmount ?: 0.0
        receiptDM.refundCount = batch.refundCount
        receiptDM.voidCount = batch.voidCount
        receiptDM.totalRefund = batch.totalRefund ?: 0.0
        receiptDM.totalVoid = batch.totalVoid ?: 0.0
        receiptDM.totalCreditDeposit = batch.totalCreditDeposit ?: 0.0
        receiptDM.totalSales = batch.totalSales ?: 0.0
        receiptDM.totalTip = batch.totalTip ?: 0.0
        receiptDM.tipCount = batch.tipCount
        receiptDM.tipSurcharge = batch.tipSurcharge ?: 0.0
        receiptDM.totalTransactions = batch.totalTransactions
        receiptDM.creditAmount = batch.creditAmount ?: 0.0
        receiptDM.debitAmount = batch.debitAmount ?: 0.0
        receiptDM.ebtAmount = batch.ebtAmount ?: 0.0
        receiptDM.giftAmount = batch.giftAmount ?: 0.0
        receiptDM.giftCount = batch.giftCount
        receiptDM.creditCount = batch.creditCount
        receiptDM.debitCount = batch.debitCount
        receiptDM.totalSurcharge = batch.totalSurcharge ?: 0.0
        receiptDM.ebtCount = batch.ebtCount
        receiptDM.message = batch.message ?: ""
        receiptDM.mid = batch.mid ?: ""
        return receiptDM
    }

    /**
     * Builds the printable rows in print order: a header with response, batch number, date, time
     * and MID, then a dotted separator, then per-card counts and amounts, ending with the net
     * total. The left and right width fractions on each row add up to 1.
     */
    private fun getBatchPrintableBatchReceipt(mReport: MPBatchReportDM): ArrayList<MPReceiptDM> {
        var receiptDM: MPReceiptDM
        val printableRows = ArrayList<MPReceiptDM>()

        //BATCH HEADER START
        run {
            receiptDM = MPReceiptDM()
            receiptDM.centerText = "BATCH CLOSE"
            receiptDM.centerBold = true
            receiptDM.centerTextWidthPer = 1f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Response"
            receiptDM.rightText = mReport.message
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.5f
            receiptDM.rightTextWidthPer = 0.5f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Batch#"
            receiptDM.rightText = mReport.batchNum
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.5f
            receiptDM.rightTextWidthPer = 0.5f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Date"
            // Date and time are formatted in the location's time zone rather than the device's.
            receiptDM.rightText = MPUtility.getDateOnly(mReport.batchCloseTime, MPLocationManager.getLocationObject()?.timezone)
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Time"
            receiptDM.rightText = MPUtility.getHourMinuteTime(mReport.batchCloseTime, MPLocationManager.getLocationObject()?.timezone)
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "MID"
            receiptDM.rightText = mReport.mid
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.4f
            receiptDM.rightTextWidthPer = 0.6f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.showSeparatorDotted = true
            printableRows.add(receiptDM)
        }
        //BATCH HEADER END

        //BATCH BODY OR CARDS START
        run {
            // Count rows are left unbolded while amount rows are bold, so amounts stand out on the
            // printout.
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Credit Purchase Count"
            receiptDM.rightText = mReport.creditCount.toString()
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Credit Purchase Amount"
            receiptDM.rightText = getAmountWithCurrency(mReport.creditAmount)
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Debit Purchase Count"
            receiptDM.rightText = mReport.debitCount.toString()
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Debit Purchase Amount"
            receiptDM.rightText = getAmountWithCurrency(mReport.debitAmount)
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "EBT Purchase Count"
            receiptDM.rightText = mReport.ebtCount.toString()
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "EBT Purchase Amount"
            receiptDM.rightText = getAmountWithCurrency(mReport.ebtAmount)
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Net Batch Total"
            // The net total printed here is totalAmount, not totalNetDeposit.
            receiptDM.rightText = getAmountWithCurrency(mReport.totalAmount)
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }
        //BATCH BODY OR CARDS END
        return printableRows
    }
    // -----------------------------------ALL BATCH CLOSE FUNCTIONS USED THROUGH OUT THE APP ENDS-------------------------------------------//
}
