/*
 * Shows a cash-payment choice dialog that places an MPExactChangeDialogView card inside a
 * transparent frame. onCreate builds the frame, wires the card's two buttons so each one dismisses
 * the dialog and then runs its own callback, attaches the views and sizes the card. The top bar's
 * close action only dismisses, without calling either callback.
 */
package com.torsabex.quanticpos.dialogs.exactchange

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPExactChangeDialog(
    ctx: Context,
    private val listenerExact: () -> Unit,
    private val listenerChange: () -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    //Private Variable
	private lateinit var contentView: MPExactChangeDialogView
	private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
		mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
		mainLayout.setBackgroundColor(Color.TRANSPARENT)
		// Each lambda calls dismiss() before the caller's listener, so the listener runs only
		// after this dialog has been asked to close.
		contentView = MPExactChangeDialogView(context, {
			this.dismiss()
			this.listenerExact()
		}, {
			this.dismiss()
			this.listenerChange()
		}, this)
		setContentView(mainLayout)
        mainLayout.addView(contentView)
        //Design For UI
        setFrameOfView()
    }

    private fun setFrameOfView() {
        val dialogWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        // The status bar height is subtracted after scaling; for example, a 1000 px frame with a
        // 0.8 ratio and a 60 px status bar gives 740 px.
        val dialogHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt() - MPUtility.screenStatusBarHeight
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, dialogWidth, dialogHeight)
        (contentView.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        contentView.addCornerRadius(MPTheme.whiteColor, 10f)
        // This must run after layoutParams are assigned, because the card reads its own width and
        // height from them.
        contentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        this.dismiss()
    }

}
