/*
 * Shows a negative-inventory model in a dialog by placing an MPInsufficientQtyDialogView inside a
 * common framed background. The dialog acts as both the view's catalogue listener and its top-bar
 * listener. When the view reports a result, the dialog hides the keyboard, dismisses itself and
 * forwards the object to the outer listener.
 */
package com.torsabex.quanticpos.dialogs.insufficientqty

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPNegativeInventoryViewDM
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

/**
 * Dialog class of MPInsufficientQty
 * @constructor
 *
 * @param model MPNegativeInventoryViewDM
 * @param ctx Activity
 * @param listener CatalogueListener
 */
class MPInsufficientQtyDialog(val model: MPNegativeInventoryViewDM,
                              val ctx: Activity,
                              val listener: CatalogueListener) : MPBaseDialog(ctx) , CatalogueListener , MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    //Views
    private lateinit var contentView: MPInsufficientQtyDialogView
    private lateinit var mainLayout: FrameLayout

    // <editor-fold desc="Life Cycles">

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx: Context = context
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(ctx)
        // Passing this twice routes both the view's result callback and its top-bar buttons back
        // through this dialog rather than straight to the outer listener.
        contentView = MPInsufficientQtyDialogView(this.model, this.ctx, this , this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    // </editor-fold desc="Life Cycles">

    // <editor-fold desc="Set Dialog Frame">

    /**
     * Define Frame of inner view for Dialog
     */
    private fun setFrameOfView() {
        val mWidth: Int = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val mHeight: Int = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        // The height shrinks by the status bar height, and the zero origin is then overridden by
        // the centre gravity set below.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, mWidth, mHeight - MPUtility.getScreenStatusBarHeight())
        // This cast assumes getFrameLayoutParam returns FrameLayout.LayoutParams and would throw
        // otherwise.
        val layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER
        // The inner view lays out its own children only after its size has been assigned above.
        contentView.setFrameOfActivityView()
    }

    // </editor-fold desc="Set Dialog Frame">

    // <editor-fold desc="Listener Methods">

    override fun onInsufficientQty(newObj: MPNegativeInventoryViewDM) {
        // The keyboard is hidden while the view is still attached, before dismiss removes it.
        MPUtility.hideKeyboard(contentView)
        dismiss()
        this.listener.onInsufficientQty(newObj)
    }

    override fun onSaveClicked() {
        // Save does not close the dialog; the view's apply logic decides whether onInsufficientQty
        // is called back.
        contentView.clickToApply()
    }

    override fun onCloseDialog() {
        this.dismiss()
    }

    // </editor-fold desc="Listener Methods">
}
