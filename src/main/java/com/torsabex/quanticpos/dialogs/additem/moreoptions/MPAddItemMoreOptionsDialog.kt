/*
 * Shows a dialog for editing an item's extra options and hands the edited item back through a
 * callback. The dialog builds a common background frame and centres a content view inside it,
 * sized as ratios of that frame. It listens to both the content view and the top bar. Saving
 * copies the web checkbox into the item's ecom flag, dismisses and calls the listener; closing
 * dismisses without calling it.
 */
package com.torsabex.quanticpos.dialogs.additem.moreoptions

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

/**
 * The cbItem passed in is changed in place and that same instance goes to the listener.
 */
class MPAddItemMoreOptionsDialog(  val cbItem: CBItem,
                                    val ctx: Activity,
                                    val listener: (result: CBItem) -> Unit):
        MPBaseDialog( ctx ), CatalogueListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    //Properties
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPAddItemMoreOptionsDialogView

    override fun onCreate( savedInstanceState: Bundle? ) {

        //call super
        super.onCreate(savedInstanceState)

        //Create view
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView( context )

        //get content view
        contentView = MPAddItemMoreOptionsDialogView(cbItem, ctx, this)

        setContentView( mainLayout )
        mainLayout.addView( contentView )

        //Layout view
        setFrameOfView()
    }

    private fun setFrameOfView() {
        // Size is the frame's measured size times each ratio, for example a width of 1000 with a
        // ratio of 0.6 gives 600.
        val contentW = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val contentH = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, contentW, contentH)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        // Runs last, after the content view has its size and centre gravity.
        contentView.setFrameOfActivityView()
    }

    override fun onAddItemMoreOptionsSave() {
        //check if ecom is selected
        if ( contentView.checkMarkEnableOnWeb.isChecked ) {
            // The ecom value follows the checkbox: checked enables the item on web, unchecked
            // clears it.
            cbItem.ecom = 1
        } else {
            cbItem.ecom = 0
        }
        //Now return/pass the item to the caller
        this@MPAddItemMoreOptionsDialog.dismiss()
        // The listener runs after dismiss, so the caller gets the item once the dialog is closing.
        listener(cbItem)
    }

    /**
     * The top bar's save button follows the same path as the content view's save.
     */
    override fun onSaveClicked() {
        onAddItemMoreOptionsSave()
    }

    /**
     * Closing never calls the listener, so ecom on the item is left as it was.
     */
    override fun onCloseDialog() {
        MPUtility.hideKeyboard( contentView )
        this@MPAddItemMoreOptionsDialog.dismiss()
    }

}
