/*
 * Asks whether to close the cash drawer, showing a title and an expected cash amount in an
 * MPCashDrawerCloseConfirmationDialogView on a transparent frame. The view reports Yes or No
 * through a lambda that first dismisses the dialog and then passes the answer to the caller's
 * callback, so the callback runs after the dialog is gone.
 */
package com.torsabex.quanticpos.dialogs.cashmanagment.closedrawer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPCashDrawerCloseConfirmationDialog(private val title: String, private val amount: Double, private val callback: ((accepted: Boolean) -> Unit), ctx: Context) : MPBaseDialog(ctx){

    //common view
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPCashDrawerCloseConfirmationDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before content is set, so this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPCashDrawerCloseConfirmationDialogView(context, { v ->
            dismiss()
            callback(v)
        })
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        contentView.setTitleForScreen(title, amount)
    }

    private fun setFrameOfView() {
        run {
            // The card takes 60% of the frame's measured width, so 1000 px gives 600; the height
            // uses the medium dialog ratio.
            val width = (mainLayout.measuredWidth * 0.6f).toInt()
            val height = (mainLayout.measuredHeight * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()
            contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
            val layoutParams = (contentView.layoutParams as? FrameLayout.LayoutParams)
            layoutParams?.gravity = Gravity.CENTER
            contentView.setFrameOfActivityView()
        }
    }
}
