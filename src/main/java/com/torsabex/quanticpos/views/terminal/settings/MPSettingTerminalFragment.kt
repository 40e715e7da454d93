/*
 * Builds the settings screen for one terminal. onCreateView stacks a status bar view and a
 * MPSettingTerminalFragmentView on a background layout and sizes them. A short delayed post on the
 * main thread then finds the terminal whose ID arrived in the "terminal" argument and passes it,
 * or null, to the content view. Back taps are forwarded to the hosting order screen, and
 * onDestroyView drops the views and cancels the pending post.
 */
package com.torsabex.quanticpos.views.terminal.settings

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
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBTerminal
import com.torsabex.quanticpos.views.MPOrderScreen

class MPSettingTerminalFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {

    override var mainLayout: MPBaseView? = null
    private var contentView: MPSettingTerminalFragmentView? = null
    /**
     * Runs the delayed terminal lookup; its queue is cleared in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Stays null when the argument is missing or empty, the terminal list is null, or no ID
     * matches; the content view then receives null.
     */
    private var currentTerminal: CBTerminal? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()

        vwStatus = MPCommonStatusBarView(requireActivity())

        contentView = MPSettingTerminalFragmentView(requireActivity(), this)
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)

        setFrameOfView()
        // Look up the terminal passed in the arguments, then fill the screen
        handler.postDelayed({
            arguments?.getString("terminal")?.let {
                if (it.isNotEmpty()) {
                    // find keeps the first terminal with a matching ID.
                    currentTerminal = MPTerminalManager.terminalList?.find { p ->
                        p.terminalID == it
                    }
                }
            }
            contentView?.createDataForScreen(currentTerminal)
        }, 10)
        return mainLayout!!
    }

    private fun setFrameOfView() {
        // Sizes fall back to 0 when mainLayout is null.
        val width = mainLayout?.measuredWidth ?: 0
        val height = mainLayout?.measuredHeight ?: 0

        vwStatus?.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.getScreenStatusBarHeight())
        vwStatus?.setFrameOfView()

        // The content sits right under the status bar and takes the remaining height, e.g. total
        // 1200 with a 60 bar gives y 60 and height 1140.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.getScreenStatusBarHeight(),
            width,
            height - MPUtility.getScreenStatusBarHeight()
        )
        contentView?.setFrameOfActivityView()
    }

    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onBackPressed()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
        // Cancels a lookup still waiting, so it cannot run after the views are released.
        handler.removeCallbacksAndMessages(null)
    }
}
