package com.torsabex.quanticpos.views.tips

import android.content.Context
import android.text.SpannableStringBuilder
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.datamodels.MPTipDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The tips screen: the card payments not in a closed batch yet, with the tip each carries, a page at a time;
 * a row's action opens the tip adjust dialog.
 */
class MPTipView(
    private val ctx: Context,
    topBarListener: MPCommonTopBar.MPCommonTopBarListener,
    headerDelegate: MPTipViewTotalHeader.MPTipViewTotalHeaderDelegate
) : MPBaseView(ctx), TipPromptListener {

    private val vwTopBar = MPCommonTopBar(ctx, topBarListener)
    val vwTotalHeader = MPTipViewTotalHeader(ctx, headerDelegate)
    private val vwHeader = MPTipHeaderView(ctx)
    val vwTipView = MPTipContentView(ctx, this)

    var currentSearch = ""
    var paginationLimit = 100

    /** The payment and order of each listed card transaction, by transaction ID. */
    val dictPayment = HashMap<String, CBPayment>()
    val dictOrder = HashMap<String, CBOrder>()

    private var allRows = ArrayList<MPTipDM>()

    init {
        addView(vwTopBar)
        addView(vwTotalHeader)
        addView(vwHeader)
        addView(vwTipView)
        setBackgroundColor(MPTheme.getWhiteColor())
        vwTopBar.setTitleAndRightIconForHeader(localizedString(R.string.tips), localizedString(R.string.icon_refresh))
    }

    /** Needs layoutParams with pixel sizes. */
    fun setFrameOfActivityView() {
        val w = layoutParams.width
        val h = layoutParams.height
        var y = 0
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, y, w, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        y += vwTopBar.getRequiredHeight()
        vwTotalHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, y, w, vwTotalHeader.getRequiredHeight())
        vwTotalHeader.setFrameForViews()
        y += vwTotalHeader.getRequiredHeight()
        vwHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, y, w, vwHeader.getRequiredHeight())
        vwHeader.setFrameOfActivityView()
        y += vwHeader.getRequiredHeight()
        vwTipView.layoutParams = MPUtility.getConstraintLayoutParam(0, y, w, h - y)
        vwTipView.setFrameOfActivityView()
    }

    /** Reloads the list from its first page. */
    fun refreshTippedList() {
        dictPayment.clear()
        dictOrder.clear()
        vwTipView.refreshOrder(0, currentSearch)
    }

    /** Page offSet of the rows matching searchTxt (order, reference or card number); offSet 0 reads the payments anew. */
    override fun onOrderRefresh(offSet: Int, searchTxt: String) {
        currentSearch = searchTxt
        if (offSet == 0) {
            allRows = loadRows()
            vwTotalHeader.setTotalTipAmount(allRows.sumOf { it.tipAmount + it.tipSurcharge })
        }
        val matching = if (searchTxt.isEmpty()) allRows else ArrayList(allRows.filter {
            it.orderNum.contains(searchTxt, true) || it.refNum.contains(searchTxt, true) || it.cardNum.contains(searchTxt, true)
        })
        vwTipView.updateData(ArrayList(matching.drop(offSet).take(paginationLimit)))
    }

    private fun loadRows(): ArrayList<MPTipDM> {
        val rows = ArrayList<MPTipDM>()
        for (orderPayment in CouchbaseDBHelper.getAllOrderNPaymentDocNotBatched(0)) {
            val order = orderPayment.order
            for (payment in orderPayment.payment ?: emptyList()) {
                val transactions = payment.transactionList ?: continue
                for (trans in transactions) {
                    if (trans.transactionType != MPTransactionType.PAY.rawValue || trans.paymentType != MPOrderPayType.CREDIT_CARD.rawValue) continue
                    val tips = transactions.filter {
                        it.parentTransactionID == trans.transactionID &&
                            (it.transactionType == MPTransactionType.TIPADD.rawValue || it.transactionType == MPTransactionType.TIPADJUST.rawValue)
                    }
                    val dm = MPTipDM()
                    dm.orderID = order.orderID
                    dm.checkID = trans.checkID
                    dm.orderNum = order.orderNumber
                    dm.orderName = order.orderNumber
                    dm.refNum = order.refNumber
                    // The row's Ref# column shows the reference over the payment's time.
                    dm.orderDateTime = SpannableStringBuilder(order.refNumber + "\n" +
                        MPUtility.getFormattedDateTime(trans.dateCreated ?: 0.0, MPLocationManager.locationObject?.timezone))
                    dm.orderLabel = order.serviceAreaName
                    dm.empName = order.empName
                    dm.dateCreated = trans.dateCreated ?: 0.0
                    dm.transID = trans.transactionID
                    dm.gatewayID = trans.gatewayID ?: ""
                    dm.cardNum = trans.cardNumber?.takeLast(4) ?: ""
                    dm.tenderType = trans.tenderType ?: ""
                    dm.paidAmount = trans.paidAmount ?: 0.0
                    dm.amount = trans.paidAmount ?: 0.0
                    dm.tipAmount = tips.sumOf { it.paidAmount ?: 0.0 }
                    dm.isTipped = if (tips.isEmpty()) 0 else 1
                    dm.batchClosed = trans.batchClosed
                    dm.trans = trans
                    rows.add(dm)
                    dictPayment[trans.transactionID] = payment
                    dictOrder[trans.transactionID] = order
                }
            }
        }
        rows.sortByDescending { it.dateCreated }
        return rows
    }

    override fun onTipAdd(tipDM: MPTipDM) {
        val order = dictOrder[tipDM.transID] ?: return
        val payment = dictPayment[tipDM.transID] ?: return
        MPDialogManager.showTipAdjustDialog(MPOrderPayment(order, listOf(payment)), tipDM, tipDM.isTipped == 1, ctx, this)
    }

    override fun onTipApplied(obj: MPTransactionObject) {
        refreshTippedList()
    }
}
