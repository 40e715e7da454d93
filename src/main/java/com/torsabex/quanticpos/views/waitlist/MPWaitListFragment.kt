/*
 * Hosts the waiting-list screen. It builds a root layout holding a status-bar strip above the list
 * content view, sizes them from the root's measured size, and loads the list data shortly
 * afterwards on the main thread. As the top-bar listener, it answers back with the host order
 * screen's side menu and the right icon with the PIN screen. When the view is destroyed, the
 * children and view references are dropped.
 */
package com.torsabex.quanticpos.views.waitlist

import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.views.MPOrderScreen

class MPWaitListFragment() : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {

    override var mainLayout: MPBaseView? = null
    private var contentView: MPWaitListFragmentView? = null
    private val orderPaymentList = ArrayList<MPOrderPayment>()

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        // Initialize Common Status Bar
        vwStatus = MPCommonStatusBarView(requireActivity())
        // Declare Main Content view
        contentView = MPWaitListFragmentView(requireActivity(), this)

        // Add subViews
        mainLayout?.addView(contentView)
        // The status bar is added after the content, so it is drawn above it.
        mainLayout?.addView(vwStatus)

        // Set view Frame
        setFrameOfView()

        // A 200 ms post on the main looper runs the data load after onCreateView has returned. If
        // the view is destroyed first, contentView is null and the safe call skips the load.
        handler.postDelayed({
            // Put data directly
            contentView?.setDataForWaitList()
        }, 200)

        // return main Layout
        return mainLayout!!
    }

    private fun setFrameOfView() {
        // A null root gives 0 for both sizes, which produces zero-sized frames.
        val selfViewWidth = mainLayout?.measuredWidth ?: 0
        val selfViewHeight = mainLayout?.measuredHeight ?: 0

        vwStatus?.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, selfViewWidth, MPUtility.getScreenStatusBarHeight())

        vwStatus?.setFrameOfView()

        // The content fills the space below the status bar. For a height of 800 and a 24 px status
        // bar, it starts at y=24 and is 776 tall.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.getScreenStatusBarHeight(),
            selfViewWidth,
            selfViewHeight - MPUtility.getScreenStatusBarHeight()
        )
        contentView?.setFrameOfActivityView()
    }

    override fun onBackClicked() {
        // The safe cast makes back do nothing when the host activity is not an MPOrderScreen.
        val activity = (requireActivity() as? MPOrderScreen)
        activity?.onSideMenuButtonClicked()
    }

    override fun onRightIconClicked(btnView: MaterialTextView) {
        MPCommonFunctions.goToPinScreen()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing children and references here lets the destroyed views be released. A
        // still-pending delayed load then finds contentView null.
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }
}
