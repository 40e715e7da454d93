/*
 * Builds the coupon screen as a background constraint layout that holds the coupon content view
 * and a status bar view, then places both by absolute frames. onCreateView creates and adds the
 * children before setFrameOfView sizes them. onDestroyView empties the layout and drops the
 * references. Drawer taps go to the hosting order screen when the activity is one.
 */
package com.torsabex.quanticpos.views.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.settings.SettingsListener

class MPCouponFragment : MPBaseFragment(), SettingsListener {

    private var contentView: MPCouponView? = null
    override var mainLayout: MPBaseView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(
            requireActivity(),
        )
        // Gives the root a runtime-generated id.
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPCouponView(requireActivity(), this)
        mainLayout?.addView(contentView)
        // The status bar is added after the content, so it is drawn over the content wherever they
        // overlap.
        mainLayout?.addView(vwStatus)
        setFrameOfView()
        return mainLayout!!
    }

    /**
     * The status bar sits at the top and the content fills the height below it. Sizes come from
     * mainLayout's measured size, or 0 when mainLayout is null. For example, a measured height of
     * 1000 and a status bar height of 50 put the content at y=50 with a height of 950.
     */
    private fun setFrameOfView() {
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            mainLayout?.measuredWidth ?: 0,
            MPUtility.getScreenStatusBarHeight()
        )
        vwStatus?.setFrameOfView()
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.getScreenStatusBarHeight(),
            mainLayout?.measuredWidth ?: 0,
            (mainLayout?.measuredHeight
                ?: 0) - MPUtility.getScreenStatusBarHeight()
        )
        contentView?.setLayoutParams()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the child views, so the next onCreateView builds new ones.
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }

    /**
     * Does nothing when the host activity is not an MPOrderScreen.
     */
    override fun onDrawerClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }
}
