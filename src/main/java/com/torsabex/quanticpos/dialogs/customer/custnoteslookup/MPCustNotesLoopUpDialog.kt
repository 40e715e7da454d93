package com.torsabex.quanticpos.dialogs.customer.custnoteslookup

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBCustomerNote
import com.torsabex.quanticpos.model.datamodels.MPCustomerNoteDM

/**
 * Shows the customer's notes (MPCustNoteLookUpDialogView) when the customer is picked; Done reports
 * callbackSave, closing reports callbackCancel, each after the dialog is dismissed.
 */
class MPCustNotesLoopUpDialog(
    private val ctx: Context,
    private val customer: CBCustomer,
    private val ary: ArrayList<MPCustomerNoteDM>,
    private val aryCustomerNotes: ArrayList<CBCustomerNote>,
    private val callbackSave: () -> Unit,
    private val callbackCancel: () -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPCustNoteLookUpDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPCustNoteLookUpDialogView(ctx, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        contentView.updateList(ary, aryCustomerNotes, customer)
    }

    private fun setFrameOfView() {
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onSaveClicked() {
        dismiss()
        callbackSave()
    }

    override fun onCloseDialog() {
        dismiss()
        callbackCancel()
    }
}
