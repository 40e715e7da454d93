/*
 * Builds the customer display screen: a background constraint layout with a status bar strip on
 * top and an MPCDSFragmentView filling the rest. onCreateView creates and adds both views, sizes
 * them in setFrameOfView, loads data with refreshData, then registers a receiver for
 * "SOCKET_CONNECTION" broadcasts. Each such broadcast makes the content view refresh its socket
 * list. onDestroyView clears the views and unregisters the receiver, and onDestroy removes the
 * service area live query.
 */
package com.torsabex.quanticpos.views.cds

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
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
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.views.MPOrderScreen

class MPCDSFragment: MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {

    var contentView: MPCDSFragmentView? = null
    override var mainLayout: MPBaseView? = null
    private var broadCastReceiver: BroadcastReceiver? = null

    /**
     * The order matters: both views must be added before setFrameOfView assigns their layout
     * params. The receiver is registered last, so a broadcast can only arrive once contentView
     * exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()

        vwStatus = MPCommonStatusBarView(requireActivity())

        contentView  = MPCDSFragmentView(requireActivity(), this)
        mainLayout?.addView(contentView)

        mainLayout?.addView(vwStatus)
        setFrameOfView()
        contentView?.refreshData()

        registerReceiver()

        return mainLayout!!
    }

    private fun setFrameOfView(){
        // Width and height are whatever mainLayout has measured by this point, or 0 when
        // mainLayout is null.
        val width = mainLayout?.measuredWidth ?: 0
        val height = mainLayout?.measuredHeight ?: 0

        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.getScreenStatusBarHeight())
        vwStatus?.setFrameOfView()
        // The content sits directly under the status bar and takes the remaining height; with
        // height 1000 and a status bar of 60, it starts at y 60 and is 940 tall.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.getScreenStatusBarHeight(), width, height - MPUtility.getScreenStatusBarHeight())
        contentView?.setFrameOfActivityView()

    }
    private fun registerReceiver(){

        // The intent is not inspected, so any broadcast matching the filter triggers a full
        // refresh. The safe call makes it do nothing once contentView has been cleared.
        broadCastReceiver =  object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                contentView?.refreshAllSockets()
            }
        }

        val intentFilter = IntentFilter("SOCKET_CONNECTION")
        // From API 33 a runtime receiver must declare whether it is exported. RECEIVER_EXPORTED
        // lets broadcasts from other apps reach it as well.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(broadCastReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            requireActivity().registerReceiver(broadCastReceiver, intentFilter)
        }

    }
    // MARK: - MPCommonTopBarListener

    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    override fun onRightIconClicked(btnView: MaterialTextView) {
        // The right top bar icon leads to the PIN screen.
        MPCommonFunctions.goToPinScreen()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        mainLayout?.removeAllViews()
        mainLayout = null
        // Clearing contentView turns any late refresh from the receiver into a no-op.
        contentView = null

        if(broadCastReceiver != null) {
            // The receiver was registered on the activity, so it is unregistered there too.
            requireActivity().unregisterReceiver(broadCastReceiver)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The live query is removed only when the fragment itself is destroyed, not on every view
        // teardown.
        MPServiceAreaManager.removeDictLiveQuery()
    }
}
