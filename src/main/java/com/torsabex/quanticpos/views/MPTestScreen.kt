/*
 * Shows one button labeled "Pay" above a status bar view on an off-white background. onCreate
 * applies the theme and creates the root layout, and initializeAllView then adds the button and
 * status bar to it. Only after that is the root set as the content view and passed to
 * setFrameOfActivityView. That method gives every child absolute constraint layout params computed
 * from the root's measured size.
 */
package com.torsabex.quanticpos.views

import android.content.Context
import android.os.Bundle
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPTestScreen : MPBaseScreen() {

    /************************************/
    /* Variable and Constant Management */
    /***********************************/

    /*View Container Elements*/
    private lateinit var btnPay: MaterialButton

    /************************************/
    /* Activity Elements Initialization */
    /***********************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before any view is created so that the views built below pick it
        // up.
        setTheme(R.style.Theme_MirefenPOS20)
        // The root must exist before initializeAllView runs, because every addView there goes
        // through getMainLayout()?. and is skipped if it is null.
        setMainLayout(MPCommonUI.getActivityConstraintLayoutCommonBackgroundView(this))
        initializeAllView()
        getMainLayout()?.apply {
            setContentView(this)
            setFrameOfActivityView(this)
        }
    }

    private fun initializeAllView() {
        val context: Context = this@MPTestScreen
        /******************** VIEW INITIALIZE START ********************************/
        btnPay = MaterialButton(context)
        // The button is added before the status bar, so the status bar comes later in the child
        // order.
        getMainLayout()?.addView(btnPay)
        /******************** VIEW INITIALIZE END **********************************/
        /******************** COMMON INITIALIZE START ******************************/
        setVwStatus(MPCommonStatusBarView(context))
        getMainLayout()?.addView(getVwStatus())
        getMainLayout()?.setBackgroundColor(MPTheme.offWhiteColor)
        /******************** COMMON INITIALIZE END  *******************************/
        /*Common Interface Interaction*/
        designActivityView()
    }

    /**Interactive Methods */
    private fun designActivityView() {
        btnPay.apply {
            text = "Pay"

            setOnClickListener {  }
        }
    }

    /**
     * The frame sizes are read from the root's measuredWidth and measuredHeight.
     */
    private fun setFrameOfActivityView(activity: MPBaseView) {
        val actWidth: Int = activity.measuredWidth
        val actHeight: Int = activity.measuredHeight
        // measure(0, 0) passes an UNSPECIFIED spec, so the view measures at its natural size.
        getVwStatus()?.measure(0, 0)
        // The status bar is pinned at the top left and spans the full root width.
        getVwStatus()?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, actWidth, MPUtility.getScreenStatusBarHeight())
        getVwStatus()?.setFrameOfView()

        btnPay.measure(0, 0)
        // The button's natural size from the measure above is paired with the root size to compute
        // its origin on each axis.
        val btnPayX: Int = MPUtility.centerOrigin(actWidth, btnPay.measuredWidth)
        val btnPayY: Int = MPUtility.centerOrigin(actHeight, btnPay.measuredHeight)
        btnPay.layoutParams = MPUtility.getConstraintLayoutParam(btnPayX, btnPayY, btnPay.measuredWidth, btnPay.measuredHeight)


    }
    /*************************************/
    /* Activity Life Cycle Code Start *****/
    /*************************************/

    override fun onResume() {
        super.onResume()

    }

    /*************************************/
    /* Activity Life Cycle Code End *******/
    /*************************************/
}
