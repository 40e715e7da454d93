/*
 * Hosts the inventory screen as a full-screen layout with a status bar strip at the top and an
 * MPInventoryView filling the rest. Scan results reach the view through barCodeScanResult. The top
 * bar's back action opens the side menu when the host activity is MPOrderScreen, and its right
 * icon goes to the PIN screen. The layout and view references are released when the view is
 * destroyed.
 */
package com.torsabex.quanticpos.views.inventory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.MPOrderScreen

class MPInventoryFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {

    private var contentView: MPInventoryView? = null
    override var mainLayout: MPBaseView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()

        vwStatus = MPCommonStatusBarView(requireActivity())

        contentView = MPInventoryView(requireActivity(), this)

        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        setFrameOfView()

        return mainLayout!!
    }

    fun barCodeScanResult(upc:String){
        contentView?.handleScanResult(upc)
    }

    private fun setFrameOfView() {
        // Sizes come from the last measure pass, so on a layout that has not been measured yet, or
        // a null layout, both are 0.
        val screenWidth = mainLayout?.measuredWidth?: 0
        val  screenHeight =  mainLayout?.measuredHeight?: 0

        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, screenWidth, MPUtility.screenStatusBarHeight)
        vwStatus?.setFrameOfView()

        // The content starts below the status bar and takes the remaining height; for example, a
        // height of 800 with a 24 strip places the view at y 24 with a height of 776.
        contentView?.layoutParams =
            MPUtility.getConstraintLayoutParam(0, MPUtility.screenStatusBarHeight, screenWidth, screenHeight - MPUtility.screenStatusBarHeight)
        contentView?.setLayoutParams()

    }

    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    override fun onRightIconClicked(btnView: MaterialTextView) {
        MPCommonFunctions.goToPinScreen()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The views are detached and the references dropped so that the fragment holds none of the
        // old view tree after it is torn down.
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }
}
