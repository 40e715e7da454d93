/*
 * Shows open pre-auth transactions in a dialog. onCreate wraps an MPOpenPreAuthDialogView in a
 * common background frame, sizes and centers it, then hands it the transaction list. The view's
 * close callback and the top bar's close event both dismiss the dialog.
 */
package com.torsabex.quanticpos.dialogs.batchpreauth

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPOpenPreAuthDialog(private val transList: ArrayList<MPOpenPreAuthItemView.MPOpenPreAuthItemDM>, private val ctx: Context) :
    MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPOpenPreAuthDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPOpenPreAuthDialogView(ctx, { dismiss() }, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        // The list is assigned only after setFrameForViews has laid out the content view.
        contentView.transactionList = transList
    }
    private fun setFrameOfView() {
        // Size comes from the frame's measured size: 80% of its width, and its height times the
        // shared dialog ratio.
        val w=(mainLayout.measuredWidth * 0.80f).toInt() //80% width
        val h=(mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        val x = 0
        val y = 0

        contentView.layoutParams = MPUtility.getFrameLayoutParam(x, y, w, h)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        // Child views are framed after the content view has its own layout params, since they size
        // from it.
        contentView.setFrameForViews()
    }
    override fun onCloseDialog() {
        dismiss()
    }
}
