package com.torsabex.quanticpos.receipts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPrintCopy
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.MPPaymentLinkObj
import com.torsabex.quanticpos.model.cbmodels.CBCashManagement
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.model.cbmodels.CBCouponVoucher
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import com.torsabex.quanticpos.dialogs.cashmanagment.mediacount.MPPrintMediaCountObject
import com.torsabex.quanticpos.views.cashmanagement.safedeposit.MPSafeDepositFragmentView

/**
 * Builds the printable content of the app's receipts and reports: rows of MPReceiptDM that
 * MPSaleReceiptView draws, wrapped in an MPImageObject for the printer, and the code images
 * printed under a receipt.
 */
object MPPrintableData {

    /** The font of the HTML receipts and reports. */
    const val kFontNameForEpsonReceipts = "Courier New"

    /** The page width, in dots, of HTML printed on an 80 mm printer; each printer helper sets its own. */
    var kHTMLDefaultEpsonPageW: Int = 576

    /** The receipt printer's paper width in dots, else the default page width. */
    val receiptWidth: Int
        @JvmName("receiptWidthValue") get() = getReceiptWidth()

    fun getReceiptWidth(): Int {
        val model = MPPrinterManager.getReceiptPrinter()?.model
        return if (model.isNullOrEmpty()) kHTMLDefaultEpsonPageW else MPCommonFunctions().getPrinterWidth(model)
    }

    // MARK: Rows

    private fun title(text: String) = MPReceiptDM().apply {
        centerText = text
        centerBold = true
        centerTextWidthPer = 1f
    }

    private fun center(text: String) = MPReceiptDM().apply {
        centerText = text
        centerTextWidthPer = 1f
    }

    private fun line(left: String, right: String, bold: Boolean = false) = MPReceiptDM().apply {
        leftText = left
        rightText = right
        leftTextWidthPer = 0.6f
        rightTextWidthPer = 0.4f
        leftBold = bold
        rightBold = bold
        rightTxtAlignEnd = true
    }

    private fun separator() = MPReceiptDM().apply { showSeparatorLine = true }

    private fun space() = MPReceiptDM().apply { addSpace = true }

    private fun date(time: Double?): String =
        if (time == null || time == 0.0) "" else MPUtility.getFormattedDateTime(time, MPLocationManager.locationObject?.timezone)

    // MARK: Batch reports

    private fun batchTitle(batchType: MPBatchCloseType): String = when (batchType) {
        MPBatchCloseType.BATCH_ENQUIRY -> "Batch Enquiry"
        MPBatchCloseType.BATCH_REPORT -> "Batch Report"
        MPBatchCloseType.OPEN_PRE_AUTH -> "Open Pre-Auths"
        else -> "Batch Close"
    }

    /** The rows of one batch: its header, the count and amount of each card type and the totals. */
    private fun batchRows(batchType: MPBatchCloseType, report: MPBatchReportDM?): ArrayList<MPReceiptDM> {
        val rows = ArrayList<MPReceiptDM>()
        if (report == null) return rows
        rows.add(title(batchTitle(batchType)))
        report.gatewayObj?.name?.takeIf { it.isNotEmpty() }?.let { rows.add(center(it)) }
        rows.add(space())
        rows.add(line("Date", date(report.batchCloseTime)))
        rows.add(line("Terminal", report.terminalObj?.displayName ?: report.terminalID))
        if (report.mid.isNotEmpty()) rows.add(line("MID", report.mid))
        if (report.batchNum.isNotEmpty()) rows.add(line("Batch #", report.batchNum))
        rows.add(separator())
        rows.add(line("Credit (${report.creditCount})", getAmountWithCurrency(report.creditAmount)))
        rows.add(line("Debit (${report.debitCount})", getAmountWithCurrency(report.debitAmount)))
        rows.add(line("EBT (${report.ebtCount})", getAmountWithCurrency(report.ebtAmount)))
        rows.add(line("Gift (${report.giftCount})", getAmountWithCurrency(report.giftAmount)))
        rows.add(line("Completion (${report.completionCount})", getAmountWithCurrency(report.completionAmount)))
        rows.add(line("Refund (${report.refundCount})", getAmountWithCurrency(report.totalRefund)))
        rows.add(line("Void (${report.voidCount})", getAmountWithCurrency(report.totalVoid)))
        rows.add(line("Tip (${report.tipCount})", getAmountWithCurrency(report.totalTip)))
        rows.add(line("Surcharge", getAmountWithCurrency(report.totalSurcharge)))
        rows.add(separator())
        rows.add(line("Transactions", report.totalTransactions.toString(), true))
        rows.add(line("Total", getAmountWithCurrency(report.totalAmount), true))
        rows.add(line("Net Deposit", getAmountWithCurrency(report.totalNetDeposit), true))
        if (report.message.isNotEmpty()) {
            rows.add(space())
            rows.add(center(report.message))
        }
        val trans = report.aryTrans
        if (!trans.isNullOrEmpty()) {
            rows.add(space())
            rows.add(title("Transaction List"))
            rows.add(MPReceiptDM().apply { showSeparatorDotted = true })
            for (t in trans) {
                rows.add(line("${t.transType} ${t.cardType} ${t.last4}".trim(), getAmountWithCurrency(t.transAmount)))
                rows.add(line("${t.transDate} ${t.transTime}".trim(), t.referenceNumber.ifEmpty { t.invoiceNum }))
            }
        }
        return rows
    }

    private fun batchRows(batchType: MPBatchCloseType, reports: List<MPBatchReportDM?>): ArrayList<MPReceiptDM> {
        val rows = ArrayList<MPReceiptDM>()
        for (report in reports) {
            if (rows.isNotEmpty()) {
                rows.add(space())
                rows.add(separator())
            }
            rows.addAll(batchRows(batchType, report))
        }
        return rows
    }

    /**
     * Valor's report (MPValorHelper.parseValorBatchResponse) holds the batch's credit total (refunds taken off) as chargeTotal,
     * its refunds as refundTotal and its count as creditPurchaseCount: they fill the credit, total, refund and transaction lines.
     */
    fun getBatchReportPrintableValor(batchType: MPBatchCloseType, reports: ArrayList<MPBatchReportDM>): ArrayList<MPReceiptDM> = batchRows(batchType,
        reports.map { it.copy(creditAmount = it.chargeTotal, totalAmount = it.chargeTotal, totalRefund = it.refundTotal, totalTransactions = it.creditPurchaseCount) })

    fun getBatchReportPrintableDejavoo(batchType: MPBatchCloseType, reports: ArrayList<MPBatchReportDM>): ArrayList<MPReceiptDM> = batchRows(batchType, reports)

    fun getBatchReportPrintablePositiveWeblink(batchType: MPBatchCloseType, reports: ArrayList<MPBatchReportDM>): ArrayList<MPReceiptDM> = batchRows(batchType, reports)

    fun getHTMLForAMPBatchClose(batchType: MPBatchCloseType, reports: ArrayList<MPBatchReportDM>): ArrayList<MPReceiptDM> = batchRows(batchType, reports)

    fun getAllBatchEnquiryPrintable(batchType: MPBatchCloseType, reports: ArrayList<MPBatchReportDM>): ArrayList<MPReceiptDM> = batchRows(batchType, reports)

    fun getBatchPrintableCardConnectReceipt(report: MPBatchReportDM?): ArrayList<MPReceiptDM> = batchRows(MPBatchCloseType.MANUAL, report)

    /**
     * The report as (printable copy with the location header and logo, copy shown on screen
     * without the logo).
     */
    fun createBatchReportReceipt(ctx: Context?, batchType: MPBatchCloseType, rows: ArrayList<MPReceiptDM>): Pair<MPImageObject, MPImageObject> {
        val withLogo = MPImageObject()
        withLogo.imageDataList = rows
        withLogo.printObject = MPPrintObjectOld()
        val display = MPImageObject()
        display.imageDataList = rows
        display.printObject = MPPrintObjectOld().apply { disableLogo = true }
        return Pair(withLogo, display)
    }

    fun createAllBatchReportReceipt(ctx: Context?, batchType: MPBatchCloseType, rows: ArrayList<MPReceiptDM>): Pair<MPImageObject, MPImageObject> =
        createBatchReportReceipt(ctx, batchType, rows)

    // MARK: Receipts printed at once

    private fun print(ctx: Context, rows: ArrayList<MPReceiptDM>, printObject: MPPrintObjectOld? = null) {
        val imageObject = MPImageObject()
        imageObject.imageDataList = rows
        imageObject.printObject = printObject
        MPPrinterManager.doCodeToFinalPrintReceipt(imageObject, ctx)
    }

    private fun copyName(copy: MPPrintCopy): String = when (copy) {
        MPPrintCopy.CUSTOMER -> "Customer Copy"
        MPPrintCopy.MERCHANT -> "Merchant Copy"
        else -> ""
    }

    /** The void receipt of one transaction of a check. */
    fun createVoidReceipt(ctx: Context, copyType: MPPrintCopy, order: CBOrder, payment: CBPayment?, transDetail: CBTransactionDetail?, transaction: CBTransaction?, checkID: String?) {
        val rows = ArrayList<MPReceiptDM>()
        rows.add(title("VOID"))
        copyName(copyType).takeIf { it.isNotEmpty() }?.let { rows.add(center(it)) }
        rows.add(space())
        rows.add(line("Order #", order.orderNumber))
        rows.add(line("Date", date(transaction?.dateCreated ?: MPUtility.getCurrentMilliSecond())))
        transaction?.cardNumber?.takeIf { it.isNotEmpty() }?.let { rows.add(line("Card", it)) }
        transaction?.referenceNumber?.takeIf { it.isNotEmpty() }?.let { rows.add(line("Ref #", it)) }
        rows.add(separator())
        rows.add(line("Amount Voided", getAmountWithCurrency(transaction?.paidAmount ?: transDetail?.amount ?: 0.0), true))
        print(ctx, rows, MPPrintObjectOld(order = order, paymentObject = payment, lastTrans = transaction, transDetail = transDetail, copyType = copyType, checkID = checkID))
    }

    /** The receipt of a refund of the whole order. */
    fun createFullRefundReceipt(ctx: Context, printObj: MPPrintObjectOld) {
        val rows = ArrayList<MPReceiptDM>()
        rows.add(title("REFUND"))
        copyName(printObj.copyType).takeIf { it.isNotEmpty() }?.let { rows.add(center(it)) }
        rows.add(space())
        rows.add(line("Order #", printObj.order?.orderNumber ?: ""))
        rows.add(line("Date", date(printObj.lastTrans?.dateCreated ?: MPUtility.getCurrentMilliSecond())))
        rows.add(separator())
        rows.add(line("Amount Refunded", getAmountWithCurrency(printObj.lastTrans?.paidAmount ?: printObj.paymentObject?.totalPaidAmount ?: 0.0), true))
        print(ctx, rows, printObj)
    }

    private fun clockRows(heading: String, empName: String, obj: CBClockInOut): ArrayList<MPReceiptDM> {
        val rows = ArrayList<MPReceiptDM>()
        rows.add(title(heading))
        rows.add(space())
        rows.add(line("Employee", empName))
        rows.add(line("Terminal", MPTerminalManager.getTerminalObject()?.displayName ?: ""))
        rows.add(line("Clock In", date(obj.clockIn)))
        if (obj.clockOut != null) rows.add(line("Clock Out", date(obj.clockOut)))
        obj.workingHours?.let { rows.add(line("Hours", String.format("%.2f", it))) }
        obj.declaredTip?.let { rows.add(line("Declared Tip", getAmountWithCurrency(it))) }
        return rows
    }

    fun createClockInAutoReceipt(empName: String, obj: CBClockInOut, ctx: Context) = print(ctx, clockRows("Clock In", empName, obj))

    fun createClockoutAutoReceipt(empName: String, obj: CBClockInOut, ctx: Context) = print(ctx, clockRows("Clock Out", empName, obj))

    /** The shift summary of a clock entry: its times, breaks, hours and cash. */
    fun printShiftSummaryReceipt(ctx: Context, obj: CBClockInOut?) {
        if (obj == null) return
        val rows = clockRows("Shift Summary", MPCommonFunctions.getCurrentEmployeeCombinedName(), obj)
        obj.breakList?.takeIf { it.isNotEmpty() }?.let { rows.add(line("Breaks", it.size.toString())) }
        obj.startingCash?.let { rows.add(line("Starting Cash", getAmountWithCurrency(it))) }
        print(ctx, rows)
    }

    /** The pay-in or pay-out slip of the cash drawer. */
    fun printPayoutReceipt(item: CBCashManagement): ArrayList<MPReceiptDM> {
        val rows = ArrayList<MPReceiptDM>()
        rows.add(title(if ((item.amount ?: 0.0) < 0.0 || !item.payOutToName.isNullOrEmpty()) "Pay Out" else "Pay In"))
        rows.add(space())
        rows.add(line("Date", date(item.dateCreated)))
        rows.add(line("Employee", item.employeeName))
        item.payOutToName?.takeIf { it.isNotEmpty() }?.let { rows.add(line("Paid To", it)) }
        if (item.reason.isNotEmpty()) rows.add(line("Reason", item.reason))
        rows.add(separator())
        rows.add(line("Amount", getAmountWithCurrency(item.amount ?: 0.0), true))
        return rows
    }

    /** The media count of a drawer: each currency's count and total, then the grand total. */
    fun parseMediaCountHTMLFromObject(printObject: MPPrintMediaCountObject): ArrayList<MPReceiptDM>? {
        val currencies = printObject.aryCurrency ?: return null
        if (currencies.isEmpty()) return null
        val rows = ArrayList<MPReceiptDM>()
        rows.add(title("Media Count"))
        rows.add(space())
        rows.add(line("Date", date(printObject.dateCreated)))
        rows.add(line("Employee", printObject.empName ?: ""))
        printObject.cashDrawer?.peripheralName?.let { rows.add(line("Cash Drawer", it)) }
        rows.add(separator())
        var total = 0.0
        for (currency in currencies) {
            val lineTotal = currency.total ?: ((currency.amount ?: 0.0) * (currency.count ?: 0))
            total += lineTotal
            rows.add(line("${currency.label} x ${currency.count ?: 0}", getAmountWithCurrency(lineTotal)))
        }
        rows.add(separator())
        rows.add(line("Total", getAmountWithCurrency(total), true))
        return rows
    }

    /** The closed drawers of the safe deposit report with their amounts and total. */
    fun parseSafeDepositReport(items: ArrayList<MPSafeDepositFragmentView.MPSafeDepositCellDM>): ArrayList<MPReceiptDM> {
        val rows = ArrayList<MPReceiptDM>()
        rows.add(title("Safe Deposit"))
        rows.add(space())
        for (item in items) {
            rows.add(line(item.drawerName, getAmountWithCurrency(item.amount), true))
            rows.add(line("Closed", date(item.closedAt)))
            if (item.closeBy.isNotEmpty()) rows.add(line("Closed By", item.closeBy))
            rows.add(MPReceiptDM().apply { showSeparatorDotted = true })
        }
        rows.add(line("Total", getAmountWithCurrency(items.sumOf { it.amount }), true))
        return rows
    }

    /** The item's name and description. */
    fun printItemDescriptionReceipt(item: CBItem): ArrayList<MPReceiptDM> {
        val rows = ArrayList<MPReceiptDM>()
        rows.add(title(item.name.ifEmpty { item.itemName }))
        rows.add(space())
        rows.add(MPReceiptDM().apply {
            leftText = item.desc
            leftTextWidthPer = 1f
        })
        return rows
    }

    /** The test page printed from a printer's detail. */
    fun getDemoPrint(printerName: String?): MPImageObject {
        val rows = ArrayList<MPReceiptDM>()
        rows.add(title("Test Print"))
        rows.add(space())
        rows.add(line("Printer", printerName ?: ""))
        rows.add(line("Date", date(MPUtility.getCurrentMilliSecond())))
        rows.add(separator())
        rows.add(center("The printer is working."))
        val imageObject = MPImageObject()
        imageObject.imageDataList = rows
        imageObject.printObject = MPPrintObjectOld(isDemoPrint = true)
        return imageObject
    }

    // MARK: Code images

    /** The coupon's QR code over its name and code. */
    fun getBitmapForCouponReceipt(ctx: Context, barcode: Bitmap, voucher: CBCouponVoucher?, width: Int): Bitmap {
        val lines = listOfNotNull(voucher?.name?.takeIf { it.isNotEmpty() }, voucher?.couponCode?.takeIf { it.isNotEmpty() })
        return withTextBelow(barcode, lines, width)
    }

    /** The QR code of the order's pay link, 60% of the receipt width. */
    fun getBitmapForPaymentLinkReceipt(ctx: Context, obj: MPPaymentLinkObj): Bitmap? {
        val size = (receiptWidth * 0.6).toInt()
        val qr = MPCommonFunctions.getBitmapForPaymentLink(obj, size, size) ?: return null
        return withTextBelow(qr, listOf("Scan to pay"), receiptWidth)
    }

    fun getBitmapForQROrderNumReceipt(qrString: String, width: Int): Bitmap? =
        if (qrString.isEmpty()) null else MPCommonFunctions.createQRCode(qrString, width, width)

    fun getBitmapForBarCodeRefNumReceipt(qrString: String, width: Int): Bitmap? =
        if (qrString.isEmpty()) null else MPCommonFunctions.createQRCode(qrString, width, width)

    /** The image centred on a white page of the given width, with each text line centred below it. */
    private fun withTextBelow(image: Bitmap, lines: List<String>, width: Int): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 24f
            textAlign = Paint.Align.CENTER
        }
        val lineHeight = (paint.textSize * 1.4f).toInt()
        val pageWidth = maxOf(width, image.width)
        val result = Bitmap.createBitmap(pageWidth, image.height + lineHeight * lines.size + lineHeight / 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(image, ((pageWidth - image.width) / 2).toFloat(), 0f, null)
        lines.forEachIndexed { index, text ->
            canvas.drawText(text, pageWidth / 2f, (image.height + lineHeight * (index + 1)).toFloat(), paint)
        }
        return result
    }
}
