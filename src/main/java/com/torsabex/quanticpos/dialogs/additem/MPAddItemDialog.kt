/*
 * A dialog that collects an item's description, name and price, writes them into the item on save,
 * dismisses itself and hands the item to the callback. onCreate builds a framed background, puts
 * the form view in it and sizes that view. The dialog is the listener for both the form view and
 * its top bar; the top bar's save is forwarded to the form view.
 */
package com.torsabex.quanticpos.dialogs.additem

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

/**
 * cbItem is a var so the more-options dialog can swap in a new item, and a later save fills and
 * returns that one.
 */
class MPAddItemDialog(private var cbItem: CBItem, private val ctx: Activity, private val listener: (CBItem) -> Unit):
    MPBaseDialog(ctx), CatalogueListener,MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout:FrameLayout
    private lateinit var contentView:MPAddItemDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPAddItemDialogView(ctx, this,this)

        setContentView(this.mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    private fun setFrameOfView(){
        // Width and height are fractions of the frame's measured size, and the view is centred in
        // the frame.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,width,height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER

        contentView.setFrameOfActivityView()
    }

    override fun onAddItemSave() {
        cbItem.desc = contentView.txtDesc.text
        // Name, receipt name and web name all get the same formatted text.
        cbItem.name = contentView.txtItemName.text.formatName()
        cbItem.nameOnReceipt = contentView.txtItemName.text.formatName()
        cbItem.webName = contentView.txtItemName.text.formatName()
        // Empty or non-numeric price text such as "abc" becomes 0.0.
        cbItem.price = contentView.txtPrice.text.toDoubleOrNull()?: 0.0
        // The dialog is dismissed before the listener sees the updated item.
        dismiss()
        listener.invoke(cbItem)
    }

    override fun onAddItemMoreOptions() {
        MPDialogManager.showAddItemMoreOptionsDialog(cbItem) {
            this.cbItem = it
        }
    }

    override fun onSaveClicked() {
        contentView.clickToSave()
    }

    override fun onCloseDialog() {
        // The keyboard is hidden before dismissing, so it is closed together with the dialog.
        MPUtility.hideKeyboard(contentView)
        dismiss()
    }
}
