/*
 * Shows a web page screen inside a fragment. It reads a title and an address from the fragment
 * arguments and builds a background layout holding a status bar strip and an MPWebViewScreenView.
 * Both are sized from the layout's measured size. While the view exists, a keyboard listener
 * shrinks the content height when the keyboard opens and restores it when it closes. onDestroyView
 * removes the children, unregisters that listener and drops the view references.
 */
package com.torsabex.quanticpos.views.webview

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
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent
import com.torsabex.quanticpos.views.MPOrderScreen

class MPWebViewFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {
    private var contentView: MPWebViewScreenView? = null
    private var title = ""
    private var webUrl = ""
    override var mainLayout: MPBaseView? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A missing arguments bundle or missing key falls back to an empty string, never null.
        title = arguments?.getString("title") ?: ""
        webUrl = arguments?.getString("webUrl") ?: ""
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPWebViewScreenView(requireActivity(), this, webUrl, title)
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        mainLayout?.setBackgroundColor(MPTheme.offWhiteColor)
        // Frames must be set before observeKeyboard, because that method captures the content
        // height set here as the height to restore.
        setFrameOfView()
        observeKeyboard()
        return mainLayout!!
    }

    private fun setFrameOfView() {
        // Both sizes fall back to 0 when mainLayout is null.
        val maxWidth: Int = mainLayout?.measuredWidth ?: 0
        val maxHeight: Int = mainLayout?.measuredHeight ?: 0
        // The strip spans the full width at the top. The content starts below it and takes the
        // rest: a 1200 measured height with a 48 status bar puts the content at y 48 with height
        // 1152.
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            maxWidth,
            MPUtility.screenStatusBarHeight
        )
        vwStatus?.setFrameOfView()
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.screenStatusBarHeight,
            maxWidth,
            maxHeight - MPUtility.screenStatusBarHeight
        )
        // This runs after the content's layoutParams are assigned, because setFrameOfActivityView
        // reads those params to size its children.
        contentView?.setFrameOfActivityView()
    }

    private fun observeKeyboard() {
        // The height is captured once, when the listener is registered. It is restored on close,
        // or 0 is used if the content had no params.
        val tempContentHeight = contentView?.layoutParams?.height
        KeyboardVisibilityEvent.setEventListener(requireActivity()) { isOpen ->
            contentView?.let {
                val contentViewNewHeightParams: ViewGroup.LayoutParams?
                if (isOpen) {
                    contentViewNewHeightParams = it.layoutParams
                    // The height for the open keyboard comes from MPUtility.getKeyPadHeight. The
                    // params are assigned back so the view applies the new height.
                    contentViewNewHeightParams?.height = MPUtility.getKeyPadHeight(it)
                    this.contentView?.layoutParams = contentViewNewHeightParams
                } else {
                    contentViewNewHeightParams = it.layoutParams
                    contentViewNewHeightParams?.height = tempContentHeight ?: 0
                    this.contentView?.layoutParams = contentViewNewHeightParams
                }
            }
        }
    }

    /**
     * This only acts when the host is an MPOrderScreen. With any other activity the as? cast gives
     * null and nothing happens.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is unregistered so later keyboard events no longer reach this fragment. The
        // fields are nulled so any late callback's null checks skip the old views.
        mainLayout?.removeAllViews()
        KeyboardVisibilityEvent.unregisterListener()
        mainLayout = null
        contentView = null
    }
}
