package com.torsabex.quanticpos.views.portal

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

class MPPortalFragment: MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {
    override var mainLayout: MPBaseView? = null
    private var contentView:MPPortalFragmentView? = null

    /**
     * Build your UI here (no layout inflation).
     * Called once when the fragment's view is created.
     */
    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // mainLayout is created here and cleared in onDestroyView, so it is non-null only while
        // the fragment's view exists.
        mainLayout=MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        // The framework saves and restores view state only for views that have an id.
        mainLayout?.id = View.generateViewId()

        vwStatus = MPCommonStatusBarView(requireActivity())

        // Content view
        contentView = MPPortalFragmentView(requireActivity())

        // Add all subviews to mainLayout
        mainLayout?.addView(contentView)
        // The status bar is added last, so it draws above contentView wherever the two overlap.
        mainLayout?.addView(vwStatus)


        // This runs after both views are added, because it sizes and loads both of them.
        setFrameOfView()

        // This throws if the factory returned null, since a view must be returned here.
        return mainLayout!!
    }

    /**
     * Set layout frames here and load data into views.
     * Called from onCreateView.
     */
    private fun setFrameOfView() {
        // The size falls back to 0 when mainLayout is null.
        val width = mainLayout?.measuredWidth?:0
        val height = mainLayout?.measuredHeight?:0

        // Status bar
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(
            0, 0, width, MPUtility.getScreenStatusBarHeight()
        )
        vwStatus?.setFrameOfView()

        // Content below status bar
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0, MPUtility.getScreenStatusBarHeight(),
            width, height - MPUtility.getScreenStatusBarHeight()
        )
        contentView?.setFrameOfActivityView()


        // The web view loads only after contentView has its frame.
        contentView?.loadWebView()
    }

    /**
     * Handle top bar back button.
     */
    override fun onBackClicked() {
        val activity=requireActivity()
        // Back is handled only when the host is MPOrderScreen. Any other host ignores it.
        if (activity is MPOrderScreen)
            activity.onSideMenuButtonClicked()
    }

    /**
     * Optional cleanup if view is destroyed (e.g. fragment replaced)
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Remove internal subviews if needed
        mainLayout?.removeAllViews()
        // The fragment can outlive its view, so dropping these references lets the old views be
        // freed.
        mainLayout = null
        contentView = null
    }
}
