/*
 * Shows a category-entry view centred inside a common background frame, sized as fractions of that
 * frame. The content view is built with this dialog as its listener, and the dialog forwards
 * top-bar save clicks to it. When the content view completes, it hands back its data model, and
 * the dialog then reaches the caller's listener.
 */
package com.torsabex.quanticpos.dialogs.additem.addcategory

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPAddCategoryDialog(private val ctx: Context, val listener:(vm: MPAddCategoryDialogView.MPAddCategoryViewDM) -> Unit) :
    MPBaseDialog(ctx), CatalogueListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout :FrameLayout
    private lateinit var contentView:MPAddCategoryDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog is dismissed before the listener runs, so the caller receives the model only
        // after the dialog has closed.
        contentView = MPAddCategoryDialogView(ctx, this){
            dismiss()
            listener(it)
        }
        setContentView(mainLayout)
        mainLayout.addView(contentView)

        setFrameOfView()
    }

    private fun setFrameOfView() {
        // Both sides scale mainLayout's measured size, so a measured width of 1000 with a ratio of
        // 0.5 gives 500.
        val width =  (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onSaveClicked() {
        contentView.clickToAdd()
    }

    override fun onCloseDialog() {
        // The keyboard is hidden before dismissing.
        MPUtility.hideKeyboard(contentView)
        dismiss()
    }
}
