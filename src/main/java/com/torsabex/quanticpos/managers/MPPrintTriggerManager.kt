/*
 * Order receipts all pass through orderRows, which lays out the header, items, totals, payment
 * lines and balance. printOrder then wraps the rows with the order, check, payment and transaction
 * in an MPPrintObjectOld and queues them. The signature, refund, last-check and multi-transaction
 * receipts differ only in title, which transactions they list and their copy label. Amounts are
 * formatted with getAmountWithCurrency, and row and centerRow fix each row's layout.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPPrintCopy
import com.torsabex.quanticpos.helpers.MPPrintingCopy
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.cbmodels.CBCouponVoucher
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld
import com.torsabex.quanticpos.model.datamodels.MPPrintReceiptDM
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM

/**
 * Starts the prints that are not kitchen tickets: receipts of an order and its payments, reports,
 * coupons. Each becomes receipt rows in an MPImageObject, which the receipt printer's queue renders
 * (getBitmapFromImageObj) and prints.
 */
object MPPrintTriggerManager {

    /**
     * Two columns: the left gets 60% of the width, the right 40% aligned to the end. bold applies
     * to both sides.
     */
    fun row(left: String, right: String, bold: Boolean = false) = MPReceiptDM().apply {
        leftText = left
        rightText = right
        leftBold = bold
        rightBold = bold
        leftTextWidthPer = 0.6f
        rightTextWidthPer = 0.4f
        rightTxtAlignEnd = true
    }

    /**
     * One text spanning the full width.
     */
    fun centerRow(text: String, bold: Boolean = false) = MPReceiptDM().apply {
        centerText = text
        centerBold = bold
        centerTextWidthPer = 1f
    }

    /**
     * A dotted line that divides the receipt's sections.
     */
    private fun separator() = MPReceiptDM().apply { showSeparatorDotted = true }

    /**
     * Sets only the rows, with no print object or drawer flag, unlike getSaleReceiptBitmap.
     */
    fun imageObject(rows: ArrayList<MPReceiptDM>) = MPImageObject().apply { imageDataList = rows }

    /** The receipt image of a print job: its rows and the print it belongs to. */
    fun getSaleReceiptBitmap(arrayPrintData: ArrayList<MPReceiptDM>, printObj: MPPrintObjectOld): MPImageObject =
        MPImageObject().apply {
            imageDataList = arrayPrintData
            printObject = printObj
            // The drawer flag is copied from the print object onto the image.
            forceStopDrawer = printObj.forceStopDrawer
        }

    /** Queues [imageObject] on this terminal's receipt printer. */
    fun startPrintingReport(imageObject: MPImageObject, ctx: Context) {
        MPPrinterManager.doCodeToFinalPrintReceipt(imageObject, ctx)
    }

    /** One coupon; [completion] runs once its print is queued. */
    fun startPrintingCouponImage(barCodeUI: MPImageObject, newCoupon: CBCouponVoucher, completion: (() -> Unit)? = null) {
        // Without a couponObj the coupon is not attached, but the image is still queued.
        barCodeUI.couponObj?.newCoupon = newCoupon
        startPrintingReport(barCodeUI, MPUtility.getCommonContext())
        // Runs as soon as startPrintingReport returns.
        completion?.invoke()
    }

    // ------------------------------------------------------------------ receipts of an order

    private fun orderRows(order: CBOrder, title: String, checkID: String?, transactions: List<CBTransaction>, copy: String?): ArrayList<MPReceiptDM> {
        val rows = arrayListOf<MPReceiptDM>()
        MPLocationManager.getLocationObject()?.let { rows.add(centerRow(it.name, true)) }
        rows.add(centerRow(title, true))
        if (!copy.isNullOrEmpty()) rows.add(centerRow(copy))
        rows.add(row(localizedString(R.string.order_number_label), order.orderNumber))
        // If the order has no creation date, the current time is printed.
        rows.add(row(localizedString(R.string.date), MPUtility.getFormattedDateTime(order.dateCreated ?: MPUtility.getCurrentMilliSecond(),
            MPLocationManager.getLocationObject()?.timezone)))
        order.tableNum?.takeIf { it.isNotEmpty() }?.let { rows.add(row(localizedString(R.string.table), it)) }
        if (order.empName.isNotEmpty()) rows.add(row(localizedString(R.string.server), order.empName))
        rows.add(separator())
        // With checkID "" all checks are listed; with "C2" only that check. A null checkList
        // prints no items and zero totals.
        val checks = order.checkList?.filter { checkID.isNullOrEmpty() || it.checkID == checkID } ?: emptyList()
        checks.forEach { check ->
            check.cartList?.forEach { cart ->
                rows.add(row(MPUtility.getFormattedQty(cart.quantity) + " x " + (cart.name ?: ""), getAmountWithCurrency(cart.subTotal)))
                // A modifier is "id:name:quantity:price"; its price is in the item's subtotal.
                cart.modifierList?.forEach { rows.add(row("   " + (it.parent.split(":").getOrNull(1) ?: ""), "")) }
            }
        }
        rows.add(separator())
        rows.add(row(localizedString(R.string.subtotal), getAmountWithCurrency(checks.sumOf { it.subTotal })))
        val discount = checks.sumOf { it.totalDiscount ?: 0.0 }
        // A discount shows only when nonzero and is printed negated, e.g. 2.5 shows as the amount
        // of -2.5.
        if (discount != 0.0) rows.add(row(localizedString(R.string.discount), getAmountWithCurrency(-discount)))
        rows.add(row(localizedString(R.string.tax), getAmountWithCurrency(checks.sumOf { it.tax })))
        val tip = checks.sumOf { it.totalTip ?: 0.0 }
        if (tip != 0.0) rows.add(row(localizedString(R.string.tip), getAmountWithCurrency(tip)))
        rows.add(row(localizedString(R.string.total), getAmountWithCurrency(checks.sumOf { it.total }), true))
        if (transactions.isNotEmpty()) rows.add(separator())
        transactions.forEach {
            val name = it.paymentTypeName ?: it.paymentType
            // Only the last four digits follow the payment name, e.g. "4111111111111111" gives "
            // 1111".
            val card = if (it.cardNumber.isNullOrEmpty()) "" else " " + it.cardNumber!!.takeLast(4)
            rows.add(row(name + card, getAmountWithCurrency(it.paidAmount)))
        }
        // The balance is the sum of the checks' stored balances, not computed from the payment
        // lines above.
        rows.add(row(localizedString(R.string.balance), getAmountWithCurrency(checks.sumOf { it.balanceAmount ?: 0.0 })))
        return rows
    }

    private fun printOrder(rows: ArrayList<MPReceiptDM>, order: CBOrder, checkID: String?, payment: CBPayment?, transaction: CBTransaction?, forceStopDrawer: Boolean) {
        val printObj = MPPrintObjectOld().apply {
            this.order = order
            this.checkID = checkID
            this.paymentObject = payment
            this.lastTrans = transaction
            this.forceStopDrawer = forceStopDrawer
        }
        startPrintingReport(getSaleReceiptBitmap(rows, printObj), MPUtility.getCommonContext())
    }

    /** The receipt of the payment's last transaction, with the line for the card holder's signature. */
    fun startPrintingSignatureReceiptWithLastTransactionOnly(ctx: Context, receiptOption: MPPrintReceiptDM) {
        // Falls back to the model's current order; with neither, nothing prints.
        val order = receiptOption.order ?: receiptOption.model?.currentOrder ?: return
        // customTrans wins over the payment's last transaction. When both are null, no payment
        // line is printed.
        val transaction = receiptOption.customTrans ?: receiptOption.paymentObject?.transactionList?.lastOrNull()
        // BOTH prints the merchant copy first, then the customer copy; a null copyType prints only
        // the customer copy.
        val copies = when (receiptOption.copyType) {
            MPPrintCopy.BOTH -> listOf(MPPrintCopy.MERCHANT, MPPrintCopy.CUSTOMER)
            null -> listOf(MPPrintCopy.CUSTOMER)
            else -> listOf(receiptOption.copyType!!)
        }
        copies.forEach { copy ->
            val rows = orderRows(order, localizedString(R.string.payment), receiptOption.checkID, listOfNotNull(transaction), copy.rawValue)
            if (copy == MPPrintCopy.MERCHANT) {
                // Only the merchant copy gets the spacing row and signature line, after the
                // balance.
                rows.add(MPReceiptDM().apply { addSpace = true })
                rows.add(row(localizedString(R.string.signature_line), "x______________________"))
            }
            // Each copy is its own print job, with the same drawer flag.
            printOrder(rows, order, receiptOption.checkID, receiptOption.paymentObject, transaction, receiptOption.forceStopCashDrawer)
        }
    }

    fun startPrintingRefundReceipt(order: CBOrder, payment: CBPayment?, transaction: CBTransaction?, copyType: MPPrintCopy?, checkID: String?, forceStopDrawer: Boolean) {
        // One copy only; a null copyType prints no copy label.
        val rows = orderRows(order, localizedString(R.string.refund), checkID, listOfNotNull(transaction), copyType?.rawValue)
        printOrder(rows, order, checkID, payment, transaction, forceStopDrawer)
    }

    /** The receipt of the last order this terminal closed, printed again (the top bar's print-last-check). */
    fun printLastCheck() {
        val locationID = MPLocationManager.getLocationID()
        // Takes the newest closed order of this terminal and location by dateClosed, then loads
        // the full order by its orderID.
        val order = CBQuery.first(CBQuery.where(CBModelObjects.CB_DocType_Order, "locationID" to locationID, "terminalID" to MPTerminalManager.getTerminalID(),
            "isClosed" to 1), CBQuery.desc("dateClosed"))?.let { CouchbaseDBHelper.getOrderByOrderID(it["orderID"] as? String, locationID) }
        // Covers both no closed order and a failed load by orderID.
        if (order == null) {
            QMessage.showToast(localizedString(R.string.order_not_found))
            return
        }
        // An empty checkID takes every check and payment of the order; this prints the customer
        // copy with the drawer flag set.
        startPrintingReceiptInMultipleTransation(order, CouchbaseDBHelper.getAllPaymentDocumentForOrderID(locationID, order.orderID), MPPrintingCopy.CUSTOMER, "", true)
    }

    /** One receipt of the order with every transaction of its payments. */
    fun startPrintingReceiptInMultipleTransation(order: CBOrder, payments: ArrayList<CBPayment>, copy: MPPrintingCopy, checkID: String, forceStopDrawer: Boolean) {
        // Payments are filtered by check, then their transactions are joined: two payments with
        // one and two transactions give three payment lines.
        val transactions = payments.filter { checkID.isEmpty() || it.checkID == checkID }.flatMap { it.transactionList ?: arrayListOf() }
        val rows = orderRows(order, localizedString(R.string.receipt_title), checkID, transactions, copy.rawValue)
        // The print object gets only the first payment and the last transaction.
        printOrder(rows, order, checkID, payments.firstOrNull(), transactions.lastOrNull(), forceStopDrawer)
    }
}
