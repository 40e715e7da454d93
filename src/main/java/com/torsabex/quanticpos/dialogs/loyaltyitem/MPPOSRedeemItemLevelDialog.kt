/*
 * Hosts the item-level redeem view inside a transparent dialog frame. onCreate builds the frame,
 * adds the content view and then sizes it from the frame's measured size. When the content view
 * reports a result, the dialog dismisses itself and then passes the Boolean to the caller's
 * callback. Both listener callbacks only dismiss.
 */
package com.torsabex.quanticpos.dialogs.loyaltyitem

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPPOSRedeemItemLevelDialog(private val ctx : Context, private val isCDS : Boolean, private val callBack : (Boolean) -> Unit) : MPBaseDialog(ctx), CustomerListener{
    private lateinit var contentView : MPPOSRedeemItemLevelView
    private lateinit var mainLayout : FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The lambda requests dismissal first and only then forwards the result, so the caller's
        // callback runs after the dialog has been told to close.
        contentView = MPPOSRedeemItemLevelView(ctx, isCDS){
            onCloseDialog()
            callBack(it)
        }
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    /**
     * The size is the frame's measured width and height scaled by the shared dialog ratios. The
     * content view's own layout and data setup run only after its layoutParams already hold that
     * size.
     */
    private fun setFrameOfView(){
        val width  = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog2()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,width,height)
        contentView.setLayoutParams()
        contentView.setDatForScreen()
    }

    override fun onRewardCancel() {
        dismiss()
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
