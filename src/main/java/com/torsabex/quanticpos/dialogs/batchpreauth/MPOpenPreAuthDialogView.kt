package com.torsabex.quanticpos.dialogs.batchpreauth

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.ScrollView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.helpers.MPPreAuthAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPCommonHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The gateway's open pre-auths found at batch close, one row each: a pre-auth of an open order
 * opens that order (to be closed on the pay screen); the others are captured or voided on their
 * gateway, and leave the list when that succeeds. callback closes the dialog when none is left.
 */
@SuppressLint("ViewConstructor")
class MPOpenPreAuthDialogView(
    private val ctx: Context,
    private val callback: () -> Unit,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val vwHeader = MPBatchPreAuthHeader(ctx)
    private val scrollView = ScrollView(ctx)
    private val listView = LinearLayout(ctx)

    var transactionList: ArrayList<MPOpenPreAuthItemView.MPOpenPreAuthItemDM> = ArrayList()
        set(value) {
            field = value
            reloadList()
        }

    init {
        addView(vwTopBar)
        addView(vwHeader)
        listView.orientation = LinearLayout.VERTICAL
        scrollView.addView(listView)
        addView(scrollView)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.capture))
    }

    private fun onAction(action: MPPreAuthAction, item: MPOpenPreAuthItemView.MPOpenPreAuthItemDM) {
        if (action == MPPreAuthAction.OPEN) {
            CouchbaseDBHelper.getOrderByOrderID(item.orderID, MPLocationManager.getLocationID())?.let {
                MPAddOrderManager.setCurrentOrder(it)
                callback()
            }
            return
        }
        val transObject = MPTransactionObject()
        transObject.gatewayID = item.gatewayID
        transObject.gtWayObject = MPPaymentGatewayManager.getGatewayByID(item.gatewayID)
        transObject.referenceNumber = item.referenceNumber
        transObject.currentAmount = item.amount
        transObject.transactionDetail = CouchbaseDBHelper5.getTransactionDetailByInvoiceNRefNumberNumber(item.invoiceNum, item.referenceNumber)
        val done: (Any?, Any?) -> Unit = { _, _ ->
            transactionList.remove(item)
            if (transactionList.isEmpty()) callback() else reloadList()
        }
        if (action == MPPreAuthAction.COMPLETE) MPAMPCommonHelper.doCodeToCaptureTransaction(transObject, done)
        else MPAMPCommonHelper.doCodeToVoidTransaction(transObject, done)
    }

    private fun reloadList() {
        listView.removeAllViews()
        val width = scrollView.layoutParams?.width ?: return
        for (item in transactionList) {
            val row = MPOpenPreAuthItemView(ctx) { action, dm -> onAction(action, dm) }
            row.setDisplayData(item)
            row.layoutParams = LinearLayout.LayoutParams(width, row.getRequiredHeight())
            listView.addView(row)
            row.setFrameOfActivityView()
        }
    }

    fun setFrameForViews() {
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
