/*
 * Shows the payment view built from webUrl in a centred dialog and passes its outcome to handler.
 * When the view reports a result, the dialog asks to dismiss and then forwards that result. When
 * the top bar's close is used, it dismisses and forwards null. onCreate must attach mainLayout and
 * the content view before setFrameOfView, because the sizing reads mainLayout's measured size.
 */
package com.torsabex.quanticpos.dialogs.ibxpayment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPIBXManualCreditWebViewObjectDM

class MPIBXPaymentDialog(private val ctx: Context, private val webUrl:String, private val handler: (MPIBXManualCreditWebViewObjectDM?) -> Unit) : MPBaseDialog(ctx) ,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    lateinit var mainLayout: FrameLayout
    private lateinit var mContentView: MPIBXPaymentDialogView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(getContext())

        val dialog = this
        // The view's callback requests dismissal before calling handler, so the caller gets the
        // result only after the close has started.
        mContentView = MPIBXPaymentDialogView(ctx,this,webUrl) {
            dialog.dismiss()
            handler(it)
        }

        mainLayout.fitsSystemWindows = true

        setContentView(mainLayout)

        mainLayout.addView(mContentView)

        setFrameOfView()
    }

    private fun setFrameOfView() {

        // Width and height are fractions of mainLayout's measured size, taken from the shared
        // MPUtility dialog ratios.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        mContentView.layoutParams = MPUtility.getFrameLayoutParam(0,0, width,height).also { it.gravity = Gravity.CENTER
        }
        mContentView.setFrameOfActivityView()
    }

    /**
     * A close from the top bar gives handler null, which tells it no result came back.
     */
    override fun onCloseDialog() {
        dismiss()
        handler(null)
    }
}
