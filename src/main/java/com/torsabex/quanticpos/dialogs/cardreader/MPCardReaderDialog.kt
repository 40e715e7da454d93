/*
 * Shows the card-reader screen view inside a dialog and reports back through the listener lambda
 * once a device is paired or connected. onCreate builds a frame layout background, adds the screen
 * view, sizes and centers it, and after a short delay refreshes the view's data. The dialog acts
 * as the view's top-bar listener and its card-reader listener, so back presses and connection
 * events from the view arrive here.
 */
package com.torsabex.quanticpos.dialogs.cardreader

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.cardreader.MPCardReaderScreenView

class MPCardReaderDialog(private val ctx: Context, private val listener: (isSuccess: Boolean) -> Unit) :
    MPBaseDialog(ctx) , MPCommonTopBar.MPCommonTopBarListener, MPCardReaderScreenView.MPCardReaderListener {

    private lateinit var contentView: MPCardReaderScreenView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPCardReaderScreenView(ctx, this, this, true)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()

        // The 100 ms delay on the main looper makes the refresh run only after onCreate has
        // returned and the content view is attached.
        Handler(Looper.getMainLooper()).postDelayed({
            contentView.refreshData()
            setConnectionObserver()
        }, 100)
    }

    private fun setFrameOfView() {
        val maxWidth = (mainLayout.measuredWidth * MPUtility.kDefaultWidthLargeRatioForDialog()).toInt()
        val maxHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, maxWidth, maxHeight)

        val frameParam = (contentView.layoutParams as FrameLayout.LayoutParams)
        frameParam.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onBackClicked() {
        MPUtility.hideKeyboard(contentView)
        dismiss()
    }

    override fun observeSyviviaConnection() {

    }

    /**
     * Dismisses first and then reports true; a plain back press dismisses without calling the
     * listener at all.
     */
    override fun onDevicePairedOrConnected() {
        onBackClicked()
        listener(true)
    }

    private fun setConnectionObserver() {
    }
}
