/*
 * Builds the sync-server page as a fragment: a root layout holds a sync-server content view under
 * a status bar, both sized from the root's measured size. onCreateView must create both children
 * before setFrameOfView runs, because that method sets their layout params. Top-bar back presses
 * go to the hosting order screen's side menu. onDestroyView drops the views so they can be built
 * again on the next onCreateView.
 */
package com.torsabex.quanticpos.views.syncserver

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.MPOrderScreen

class MPSyncServerFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {

    private var contentView: MPSyncServerScreenView? = null

    override var mainLayout: MPBaseView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root gets a generated id so it can be told apart from other views in the activity's
        // hierarchy.
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPSyncServerScreenView(requireActivity(), this)
        // The content is added before the status bar, so the status bar is drawn above it wherever
        // they overlap.
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        setFrameOfView()
        // This throws if the root is null. It is assigned a few lines above.
        return mainLayout!!
    }

    /**
     * Stacks the status bar above the content. For example, with a root 1280 px tall and a 24 px
     * status bar, the content starts at y=24 and is 1256 px tall. A null root gives 0 for width
     * and height.
     */
    private fun setFrameOfView() {
        val viewWidth = mainLayout?.measuredWidth ?: 0
        val viewHeight = mainLayout?.measuredHeight ?: 0

        val statusBarHeight = MPUtility.screenStatusBarHeight

        val statusBarParam = MPUtility.getConstraintLayoutParam(0, 0, viewWidth, statusBarHeight)
        vwStatus?.layoutParams = statusBarParam
        vwStatus?.setFrameOfView()

        val contentHeight = viewHeight - statusBarHeight
        val contentParam = MPUtility.getConstraintLayoutParam(0, statusBarHeight, viewWidth, contentHeight)
        contentView?.layoutParams = contentParam
        contentView?.setFrameOfActivityView()
    }

    /**
     * This does nothing unless the hosting activity is an MPOrderScreen.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The children are detached and the references cleared, so the fragment keeps no views
        // after its view is destroyed.
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }
}
