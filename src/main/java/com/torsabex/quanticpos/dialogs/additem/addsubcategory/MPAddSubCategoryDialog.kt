/*
 * Shows a dialog that adds a subcategory under the given parent ID, with a content view inside a
 * common background frame. Top-bar save and close events go to the content view or dismiss the
 * dialog, and a result from the content view closes the dialog and then reaches the listener.
 */
package com.torsabex.quanticpos.dialogs.additem.addsubcategory

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPAddSubCategoryDialog(
    private val parentID:String,
    private val ctx: Context,
    val listener : (view: MPAddSubCategoryDialogView.MPAddSubCategoryViewDM) -> Unit) : MPBaseDialog(ctx), CatalogueListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPAddSubCategoryDialogView


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The callback dismisses first, so the listener runs only after the dialog has closed.
        contentView = MPAddSubCategoryDialogView(ctx,this,{
            this.dismiss()
            listener(it)
        })
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Sizing must follow addView, because it sets FrameLayout params on the attached content
        // view.
        setFrameOfView()
        contentView.setDataForView(parentID)
    }

    private fun setFrameOfView() {
        // Width and height are fractions of mainLayout's measured size, using MPUtility's dialog
        // ratios.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, width, height))
        (contentView.getLayoutParams() as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }
    override fun onSaveClicked() {
        // On save, this dialog closes only when the content view invokes its callback.
        contentView.clickToSave()
    }

    override fun onCloseDialog() {
        MPUtility.hideKeyboard(contentView)
        dismiss()
    }
}
