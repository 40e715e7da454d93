/*
 * Fragment that shows the terminal list screen under a status bar strip. onCreateView builds a
 * background layout, adds MPTerminalScreenView and then the status bar view, and sizes both. It
 * then asks the content view to load terminals, passing whether the screen was opened from the
 * side menu. The top bar's back event goes to MPOrderScreen's back handling, and onDestroyView
 * removes all views and drops both references.
 */
package com.torsabex.quanticpos.views.terminal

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
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.MPOrderScreen

class MPTerminalFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {
    override var mainLayout: MPBaseView? = null
    private var contentView: MPTerminalScreenView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(activity = requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPTerminalScreenView(requireActivity(), this)
        mainLayout?.addView(contentView)
        // The status view is added after the content view, so it is drawn on top of it.
        mainLayout?.addView(vwStatus)
        setFrameOfView()
        contentView?.getTerminalList(MPUtility.isFromSideMenu())
        return mainLayout!!
    }

    private fun setFrameOfView() {
        // If there is no layout, the width and height fall back to zero.
        val mWidth = mainLayout?.measuredWidth ?: 0
        val mHeight = mainLayout?.measuredHeight ?: 0
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(
            0, 0, mWidth, MPUtility.getScreenStatusBarHeight()
        )
        vwStatus?.setFrameOfView()
        // The content starts below the status bar and fills the remaining height. For example, a
        // measured height of 1000 with a 50-pixel status bar puts the content at y 50 with a
        // height of 950.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.getScreenStatusBarHeight(),
            mWidth,
            mHeight - MPUtility.getScreenStatusBarHeight()
        )
        contentView?.setFrameOfActivityView()


    }

    /**
     * This only acts when the fragment is hosted in MPOrderScreen; in any other activity the back
     * click does nothing.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onBackPressed()
    }


    /**
     * Child views are removed and the references set to null, so the fragment no longer holds the
     * destroyed view tree.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainLayout?.apply {
            removeAllViews()
        }
        mainLayout = null
        contentView = null
    }
}
