/*
 * Builds the cash-drawer detail screen in code as a background layout with a status bar strip on
 * top and an MPCashDrawerDetailScreenView below it. After a short delay on the main thread, it
 * looks up the peripheral whose ID came in the fragment arguments and hands that peripheral to the
 * content view. Back taps are passed to the hosting MPOrderScreen's side-menu handler, and
 * onDestroyView drops every view and data reference.
 */
package com.torsabex.quanticpos.views.cashmanagement.detail

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.views.MPOrderScreen

class MPCashDrawerManageFragment : MPBaseFragment(),MPCommonTopBar.MPCommonTopBarListener {
    private var currentPeripheral : CBPeripheral? = null
    private var contentView : MPCashDrawerDetailScreenView?= null
    override var mainLayout: MPBaseView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPCashDrawerDetailScreenView(requireContext(),this)
        contentView?.let { mainLayout?.addView(it) }
        vwStatus?.let { mainLayout?.addView(it) }
        setFrameOfView()
        // Load the peripheral shortly after the view is built
        Handler(Looper.getMainLooper()).postDelayed({
            // A missing "PERIPHERAL_ID" argument becomes an empty string, so the lookup still
            // runs; a null result leaves the content view without data.
            val peripheralID = arguments?.getString("PERIPHERAL_ID")?:""
            val printer = CouchbaseDBHelper.getPrinterByID(peripheralID, MPLocationManager.getLocationID())
            currentPeripheral = printer
            printer?.let {
                contentView?.setCurrentData(it)
            }
        },150)
        return mainLayout!!
    }

    private fun setFrameOfView() {
        // A null layout gives 0 for both sizes, so the frames below are then computed from zero.
        val width = mainLayout?.measuredWidth?:0
        val height = mainLayout?.measuredHeight?:0
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.screenStatusBarHeight)
        vwStatus?.setFrameOfView()
        // The content fills the space under the status bar: a height of 800 with a status bar of
        // 40 puts it at y 40 with a height of 760.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.screenStatusBarHeight, width, height - MPUtility.screenStatusBarHeight)
        contentView?.setFrameOfActivityView()
    }

    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // If the posted lookup fires after this, contentView is null and setCurrentData is
        // skipped.
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
        currentPeripheral = null
    }

}
