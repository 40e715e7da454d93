/*
 * Shows a refund dialog that offers to open or close the order, placing its content view inside a
 * shared background frame. onCreate builds the frame, passes the view two option callbacks and the
 * dialog as top-bar listener, sizes the content, then sets Constants.holdRedirection to true while
 * the dialog is up. Each of the three exit paths dismisses the dialog, clears holdRedirection, and
 * only then calls its own listener.
 */
package com.torsabex.quanticpos.dialogs.refund.closeoption

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPUtility

class MPRefundCloseOptionDialog(private val ctx : Context,
                                private val listenerCancel : () -> Unit,
                                private val listenerOpenOrder : () -> Unit,
                                private val listenerCloseOrder : () -> Unit) : MPBaseDialog(ctx),MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView : MPRefundCloseOptionDialogView
    private lateinit var mainLayout : FrameLayout

    //region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // The first lambda handles the open choice and the second the close choice; passing this
        // makes onCloseDialog handle the top bar's close action.
        this.contentView = MPRefundCloseOptionDialogView(ctx ,
                {
                    this.dismiss()
                    Constants.holdRedirection = false
                    this.listenerOpenOrder()
                }
            , {
                    this.dismiss()
                    Constants.holdRedirection = false
                    this.listenerCloseOrder()
                } , this)

        this.setContentView(this.mainLayout)
        this.mainLayout.addView(this.contentView)

        this.setFrameOfView()
        Constants.holdRedirection = true
    }

    private fun setFrameOfView(){
        // Scales the frame's measured size by the medium dialog ratios, truncated by toInt; for
        // example, 1000 px with a ratio of 0.5 gives 500.
        val width = (this.mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val height = (this.mainLayout.measuredHeight * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()
        this.contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,width,height)
        (this.contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        this.contentView.setFrameOfActivityView()
    }

    //endregion

    // region action delegate of Top bar
    override fun onCloseDialog() {
        // The flag is cleared before listenerCancel runs, matching the other two exit paths.
        this.dismiss()
        Constants.holdRedirection = false
        this.listenerCancel()
    }
    // endregion

}
