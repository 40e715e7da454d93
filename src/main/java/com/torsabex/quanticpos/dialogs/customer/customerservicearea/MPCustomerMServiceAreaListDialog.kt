/*
 * Shows a service area list as a centred dialog sized from the measured frame layout that hosts
 * it. Picking an area dismisses the dialog and then hands the list view and the chosen
 * CBServiceArea to the constructor's callback. The top bar's close action only dismisses.
 */
package com.torsabex.quanticpos.dialogs.customer.customerservicearea

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.views.table.TableListener
import kotlin.math.roundToInt

class MPCustomerMServiceAreaListDialog(private val ctx: Context, private val listener:(MPCustomerMServiceAreaListDialogView,CBServiceArea) -> Unit): MPBaseDialog(ctx) ,
    TableListener, MPCommonTopBarDialogListener {
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPCustomerMServiceAreaListDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPCustomerMServiceAreaListDialogView(ctx,{dialogRef: MPCustomerMServiceAreaListDialogView, item: CBServiceArea ->
            dismiss()
            listener(dialogRef, item)
        },this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    private fun setFrameOfView(){
        val mainLayoutWidth = mainLayout.measuredWidth
        val mainLayoutHeight = mainLayout.measuredHeight
        // For a measured frame 800 high the content is 800 * 0.8 = 640 high, while the width is
        // the frame width scaled by kDefaultSmallWidthRatioForDialog; roundToInt rounds to the
        // nearest pixel.
        val dialogContentWidth = (mainLayoutWidth * MPUtility.kDefaultSmallWidthRatioForDialog()).roundToInt()
        val dialogContentHeight = (mainLayoutHeight * 0.8).roundToInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,dialogContentWidth,dialogContentHeight)
        contentView.setFrameOfActivityView()
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
