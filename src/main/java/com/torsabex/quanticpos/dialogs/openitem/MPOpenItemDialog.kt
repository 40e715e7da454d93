/*
 * Shows an open-item editor view inside a dialog and relays its events. The dialog serves as both
 * the view's catalogue listener and its top-bar listener. Save runs the view's validation. When
 * the view reports an updated item, the dialog closes and passes the item to the outer listener.
 * Close only dismisses.
 */
package com.torsabex.quanticpos.dialogs.openitem

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPOpenItemDM
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPOpenItemDialog(
    val model: MPOpenItemDM,
    val ctx: Activity,
    val listener: CatalogueListener
) : MPBaseDialog(ctx), CatalogueListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPOpenItemDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // The dialog is passed twice so that the view sends both item updates and top-bar clicks
        // back here.
        contentView = MPOpenItemDialogView(model, ctx, this, this)

        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    override fun onSaveClicked() {
        (contentView).validate()
    }

    override fun onOpenItemUpdate(newObj: MPOpenItemDM) {
        // The dialog is dismissed before the outer listener gets the new item.
        dismiss()
        listener.onOpenItemUpdate(newObj)
    }


    override fun onCloseDialog() {
        dismiss()
    }

    private fun setFrameOfView() {
        // The size is the container's measured size times a ratio. For example, a width of 1000
        // and a ratio of 0.8 give 800.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        val param = contentView.layoutParams as FrameLayout.LayoutParams
        // This changes the params object assigned just above, which centres the sized view in the
        // frame.
        param.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

}
