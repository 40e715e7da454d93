/*
 * Builds the reservations screen in code: a root layout holds the reservation content view and a
 * status bar view, which are sized from the root's measured dimensions before the content view is
 * asked to load all reservations. Top-bar callbacks send the user to the hosting order screen's
 * side menu or to the PIN screen, and onDestroyView detaches and drops the views.
 */
package com.torsabex.quanticpos.views.reservations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.MPOrderScreen

class MPReservationFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener, MPPrinterListener {

    override var mainLayout: MPBaseView? = null
    private var contentView: MPReservationFragmentView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        mainLayout =
            MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()

        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPReservationFragmentView(requireActivity(), this@MPReservationFragment)
        // Content is added before the status bar, so the status bar is drawn on top where they
        // overlap.
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        setFrameOfView()
        // Loading starts only after both children have their frames set.
        contentView?.getAllReservations()

        return mainLayout!!
    }

    /**
     * Reads the root's measured size, or 0 when the root is null; for example height 1000 with a
     * 60 status bar gives content at y 60 with height 940.
     */
    private fun setFrameOfView() {
        // Status bar at the top, reservation content fills the remaining height
        (mainLayout?.measuredWidth ?: 0).also { vwWidth ->
            (mainLayout?.measuredHeight ?: 0).also { vwHeight ->
                vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(
                    0,
                    0,
                    vwWidth,
                    MPUtility.screenStatusBarHeight
                )
                vwStatus?.setFrameOfView()
                contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
                    0,
                    MPUtility.screenStatusBarHeight,
                    vwWidth,
                    vwHeight - MPUtility.screenStatusBarHeight
                )
                contentView?.setFrameOfActivityView()

            }
        }
    }

    /**
     * The safe cast makes back do nothing when the host activity is not an MPOrderScreen.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    override fun onRightIconClicked(btnView: MaterialTextView) {
        MPCommonFunctions.goToPinScreen()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Children are removed and references nulled so the views can be freed while the fragment
        // instance survives.
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }

}
