/*
 * Shows a centered dialog that lists an order's transactions for printing. onCreate builds a
 * framed background, places the transaction view inside it, then sizes that view from the
 * background's measured size and loads the order's transactions. Picking a transaction closes the
 * dialog and passes its IDs to the caller's listener. The top bar's right icon prints a customer
 * receipt for the order's payments, then closes.
 */
package com.torsabex.quanticpos.dialogs.printtransaction

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPPrintingCopy
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrintTriggerManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.MPCoursePositionDM
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPPrintTransactionDialog(private val ctx: Activity, private val order: CBOrder?, private val listener: (transID: String, checkID: String) -> Unit) : MPBaseDialog(ctx), CatalogueListener, MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPPrintTransactionDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog is dismissed before the caller's listener receives the transaction and check
        // IDs.
        contentView = MPPrintTransactionDialogView(ctx, { transID: String, checkID: String ->
            dismiss()
            listener.invoke(transID, checkID)
        }, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)

        setFrameOfView()
    }

    private fun setFrameOfView() {
        // Width is 80% of the frame's measured width, so a frame measured at 1000 px gives 800 px.
        val width = (mainLayout.measuredWidth.times(0.80f)).toInt()
        val height = (mainLayout.measuredHeight.times(MPUtility.kDefaultHeightRatioForDialog())).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
        // Transactions load only after the view's size and frame are set.
        contentView.getAllTransactions(order)
    }

    override fun onRightIconClicked() {
        // With a null order nothing prints, but the dialog still closes.
        if (order != null) {
            val allPayments = CouchbaseDBHelper.getAllPaymentDocumentForOrderID(MPLocationManager.getLocationID(), order.orderID)
            MPPrintTriggerManager.startPrintingReceiptInMultipleTransation(order, allPayments, MPPrintingCopy.CUSTOMER, "", false)
        }
        // Dismissal is posted to the view's queue, so it runs after the current click handling
        // returns.
        contentView.post { dismiss() }
    }


    /**
     * Any course or position choice only closes the dialog. The selected values are ignored.
     */
    override fun onCoursePositionSelect(course: MPCoursePositionDM?, position: MPCoursePositionDM?) {
        dismiss()
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
