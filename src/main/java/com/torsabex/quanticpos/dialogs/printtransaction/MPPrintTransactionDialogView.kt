package com.torsabex.quanticpos.dialogs.printtransaction

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.ScrollView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.MPPrintTransactionDM
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The order's payments, one row each (check, pay type, amount, tip, total) with a reprint button
 * that reports the transaction and its check; the top bar's print icon prints them all.
 */
@SuppressLint("ViewConstructor")
class MPPrintTransactionDialogView(
    private val ctx: Context,
    private val listener: (transID: String, checkID: String) -> Unit,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val vwHeader = MPPrintTransHeader(ctx)
    private val scrollView = ScrollView(ctx)
    private val listView = LinearLayout(ctx)
    private val transactions = ArrayList<MPPrintTransactionDM>()

    init {
        addView(vwTopBar)
        addView(vwHeader)
        listView.orientation = LinearLayout.VERTICAL
        scrollView.addView(listView)
        addView(scrollView)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleWithRightIconForHeader(localizedString(R.string.transactions), localizedString(R.string.icon_printer))
    }

    /** Payments (and refunds) of the order; tips added to a payment count on its row. */
    fun getAllTransactions(order: CBOrder?) {
        transactions.clear()
        order ?: return reloadList()
        val payments = CouchbaseDBHelper.getAllPaymentDocumentForOrderID(MPLocationManager.getLocationID(), order.orderID)
        for (payment in payments) {
            val checkName = order.checkList?.firstOrNull { it.checkID == payment.checkID }?.checkName ?: ""
            val list = payment.transactionList ?: continue
            for (trans in list) {
                val type = MPTransactionType.values().firstOrNull { it.rawValue == trans.transactionType } ?: MPTransactionType.NONE
                if (type != MPTransactionType.PAY && type != MPTransactionType.REFUND) continue
                val tips = list.filter {
                    it.parentTransactionID == trans.transactionID &&
                        (it.transactionType == MPTransactionType.TIPADD.rawValue || it.transactionType == MPTransactionType.TIPADJUST.rawValue)
                }
                transactions.add(MPPrintTransactionDM().also {
                    it.amount = trans.paidAmount ?: 0.0
                    it.tipAmount = tips.sumOf { tip -> tip.paidAmount ?: 0.0 }
                    it.totalAmount = it.amount + it.tipAmount
                    it.checkName = checkName
                    it.checkID = payment.checkID
                    it.payType = trans.paymentTypeName ?: trans.paymentType
                    it.parentTransactionID = trans.transactionID
                    it.tipTransactionID = tips.lastOrNull()?.transactionID ?: ""
                    it.transType = type
                })
            }
        }
        reloadList()
    }

    private fun reloadList() {
        listView.removeAllViews()
        val width = scrollView.layoutParams?.width ?: return
        for (item in transactions) {
            val row = MPPrintTransactionItemView(ctx) { listener(it.parentTransactionID, it.checkID) }
            row.setDisplayData(item)
            row.layoutParams = LinearLayout.LayoutParams(width, row.getRequiredHeight())
            listView.addView(row)
            row.setFrameOfActivityView()
        }
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        var y = vwTopBar.requiredHeight
        val headerHeight = MPUtility.kDefaultButtonHeight()
        vwHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, y, width, headerHeight)
        vwHeader.setFrameOfActivityView()
        y += headerHeight
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, y, width, height - y)
        reloadList()
    }
}
