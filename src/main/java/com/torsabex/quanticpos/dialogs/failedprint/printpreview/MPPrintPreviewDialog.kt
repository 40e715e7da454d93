/*
 * Shows a preview of an optional print image in a dialog that fills the phone-sized window, with a
 * common top bar. The content view is centred at 45% of the frame's measured width and 90% of its
 * height. If an image is given, the view is loaded with it after sizing. Closing tells the view it
 * is being destroyed before the dialog is dismissed.
 */
package com.torsabex.quanticpos.dialogs.failedprint.printpreview

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPImageObject

class MPPrintPreviewDialog(
    private val ctx: Context,
    private val reportBitmap : MPImageObject?
) : MPBaseDialog(
    ctx = ctx
), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView : MPPrintPreviewDialogView

    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window is widened to the full phone size first, so the frame gets a full-screen
        // background.
        window?.setLayout(phoneWidth, phoneHeight)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPPrintPreviewDialogView(
            ctx = ctx,
            topBarListener = this
        )
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        // With a null image the view keeps its empty state and nothing is loaded.
        reportBitmap?.let {
            contentView.refreshWebBitmap(it)
        }
    }

    private fun setFrameOfView() {
        // For a 1000 x 800 px frame this gives a 450 x 720 px view.
        val width = (mainLayout.measuredWidth * 0.45).toInt()
        val height = (mainLayout.measuredHeight * 0.9).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        // The view is told it is being destroyed before dismissal, while it is still attached.
        contentView.onDestroyCalled()
        dismiss()
    }
}
