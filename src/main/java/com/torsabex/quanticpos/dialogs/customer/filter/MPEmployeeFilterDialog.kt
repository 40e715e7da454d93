/*
 * Hosts the employee filter view inside a common dialog frame and passes its result on to the
 * caller. The dialog itself is the top bar listener: save asks the content view to apply, and
 * close dismisses the dialog. When the content view reports a filter map, the dialog dismisses
 * itself and then hands the map to the caller's callback.
 */
package com.torsabex.quanticpos.dialogs.customer.filter

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPEmployeeFilterDialog : MPBaseDialog, MPCommonDialogTopBar.MPCommonTopBarDialogListener
{
    private lateinit var mainLayout     : FrameLayout;
    private var ctx                     : Context;
    private var listener                : ((HashMap<String, String>)->Unit)
    private lateinit var contentView              : MPEmployeeFilterDialogView


    constructor(ctx:Context,listener:(EmployeeFilter : HashMap<String, String>) -> Unit) : super(ctx)
    {
        this.ctx = ctx;
        this.listener = listener

    }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // Dismissing before the callback means the caller receives the map after this dialog is
        // already closed.
        contentView = MPEmployeeFilterDialogView(ctx,{
            filerObj->
            dismiss()
           listener(filerObj)
        }, this);
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    private fun setFrameOfView()
    {
        // The content size is the frame's measured size scaled by the dialog width and height
        // ratios from MPUtility.
        val w = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val h = (mainLayout.measuredHeight * MPUtility.kDefaultSmallHeightRatioForDialog()).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,w,h);
        contentView.setFrameOfActivityView()

    }

    // Save on the top bar is handed to the content view's clickToApply.
    override fun onSaveClicked() {
        contentView.clickToApply()
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
