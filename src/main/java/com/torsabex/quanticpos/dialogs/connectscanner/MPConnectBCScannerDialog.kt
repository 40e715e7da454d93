/*
 * A Dialog that hosts the scanner view inside a transparent frame. The dialog acts as both the
 * common listener and the top-bar listener for that view. onCreate builds the frame, makes it the
 * content, adds the view and then sizes the view. Closing dismisses the dialog and forwards the
 * close to the caller's listener.
 */
package com.torsabex.quanticpos.dialogs.connectscanner

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPConnectBCScannerDialog(private val ctx: Context,
                private val listener: CommonListeners): Dialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, CommonListeners {

    private lateinit var contentView: MPConnectBCScannerDialogView
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(getContext())

        // The dialog passes itself for both listener parameters, so the view's callbacks come back
        // here.
        contentView = MPConnectBCScannerDialogView(getContext(), this, this)

        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)

        setFrameOfView()
    }

    private fun setFrameOfView() {
        // Width and height are the frame's measured size times the medium dialog ratios.
        val _contentWidth = (mainLayout.getMeasuredWidth() * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val _contentHeight = (mainLayout.getMeasuredHeight() * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()
        contentView.setLayoutParams(MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultInternalSmallPadding(), _contentWidth, _contentHeight))
        (contentView.getLayoutParams() as FrameLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
        contentView.setFrameOfActivityView()
    }

    /**
     * Dismisses first and then notifies the caller, so the caller sees the close after this dialog
     * is gone.
     */
    override fun onCloseDialog() {
        dismiss()
        listener.onCloseDialog()
    }


}
