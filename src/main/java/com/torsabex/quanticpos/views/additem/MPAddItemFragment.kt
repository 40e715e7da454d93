/*
 * Shows the add-item UPC form as a full-screen fragment. onCreateView builds a background layout,
 * adds the form view and a status bar view, then sizes them so the status bar takes the top strip
 * and the form fills the rest. Top-bar save and back events and scanner results go to the form or
 * to the hosting MPOrderScreen. onDestroyView detaches and drops the views.
 */
package com.torsabex.quanticpos.views.additem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.additem.additemupc.MPAddItemUPCDialogView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPAddItemFragment:MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener, CatalogueListener{

    override var mainLayout: MPBaseView? = null
    private var contentView: MPAddItemUPCDialogView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPAddItemUPCDialogView(requireActivity(), true, null, this) { }
        contentView?.let { mainLayout?.addView(it) }
        vwStatus?.let { mainLayout?.addView(it) }
        mainLayout?.clipChildren = false
        setFrameOfView()
        return mainLayout!!
    }

    private fun setFrameOfView() {
        val w = mainLayout?.measuredWidth ?: 0
        val h = mainLayout?.measuredHeight ?: 0
        // Sizes come from the layout's measured size, or 0 if it is null. For example, with height
        // 800 and status bar height 24, the form starts at 24 with height 776.
        vwStatus?.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, w, MPUtility.getScreenStatusBarHeight())
        vwStatus?.setFrameOfView()
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0, MPUtility.getScreenStatusBarHeight(), w, h - MPUtility.getScreenStatusBarHeight()
        )
        contentView?.setFrameOfActivityView()
    }

    // Barcode scanner result: fills the scanned UPC into the form.
    fun barCodeScanResult(upc:String){
        contentView?.setItemUPC(upc)
    }

    override fun onRightSaveClicked() {
        contentView?.clickToSave()
    }

    override fun onBackClicked() {
        // The safe cast means back does nothing unless the host is MPOrderScreen.
        val activity = (requireActivity() as? MPOrderScreen)
        activity?.onSideMenuButtonClicked()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once the views are cleared and nulled, later scan or save calls do nothing through the
        // null-safe calls.
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }

}
