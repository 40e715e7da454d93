/*
 * Fragment for the delivery management screen. onCreateView builds a background container, a
 * status bar view and an MPDeliveryView, adds them, and frames them before returning the
 * container. The fragment passes itself to MPDeliveryView as the top bar listener, so back and
 * right-icon clicks come back here. onDestroyView clears the children and drops both view
 * references.
 */
package com.torsabex.quanticpos.views.delivery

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

class MPDeliveryFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {

    override var mainLayout: MPBaseView? = null

    private var contentView: MPDeliveryView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        // The container gets a fresh generated id so it has one to be referred to by.
        mainLayout?.id = View.generateViewId()

        vwStatus = MPCommonStatusBarView(requireActivity())

        contentView = MPDeliveryView(requireActivity(), this)
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)

        setFrameOfView()

        // mainLayout was assigned just above, so the non-null assertion holds here.
        return mainLayout!!
    }

    private fun setFrameOfView() {
        // Width and height fall back to 0 when mainLayout is null.
        val width = mainLayout?.measuredWidth ?: 0
        val height = mainLayout?.measuredHeight ?: 0
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.screenStatusBarHeight)
        vwStatus?.setFrameOfView()
        // Content starts below the status bar and takes the rest of the height, e.g. height 800
        // with a 24 px status bar gives a view 776 tall at y 24.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.screenStatusBarHeight, width, height - MPUtility.screenStatusBarHeight)
        contentView?.setLayoutParams()
    }

    /**
     * Back opens the side menu only when the host activity is an MPOrderScreen. With any other
     * host the safe cast yields null and nothing happens.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    override fun onRightIconClicked(btnView: MaterialTextView) {
        MPCommonFunctions.goToPinScreen()
    }

    /**
     * Removing children and nulling both fields stops the fragment from holding the destroyed
     * views after onDestroyView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }

}
