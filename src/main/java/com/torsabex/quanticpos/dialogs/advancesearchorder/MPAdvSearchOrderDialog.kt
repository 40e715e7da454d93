/*
 * Hosts MPAdvSearchOrderDialogView in a transparent frame layout and passes the filter it builds
 * on to the caller's listener. The dialog gives itself to the view as both the top-bar listener
 * and the OrderListeners. A save click asks the view to build the parameters. When applyFilter is
 * called, the dialog dismisses and then forwards the result.
 */
package com.torsabex.quanticpos.dialogs.advancesearchorder

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import java.util.HashMap

class MPAdvSearchOrderDialog(private val ctx: Activity, private val currentObj: MPAdvSearchOrderDialogView.MPOrderFilterObject?, private val listener: OrderListeners) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, OrderListeners {
    private lateinit var contentView : MPAdvSearchOrderDialogView
    private lateinit var mainLayout : FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The same instance serves as both callbacks, so top-bar events and filter results both
        // come back to this dialog.
        contentView = MPAdvSearchOrderDialogView(ctx, this, this)
        setContentView(mainLayout)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        mainLayout.addView(contentView)
        setFrameOfView()
        // A null filter object leaves the view's fields untouched, and a non-null one is loaded
        // only after the frame is set.
        currentObj?.let {
            contentView.setDataOnTextFields(it)
        }
    }

    override fun applyFilter(filterParams: HashMap<String, Any?>, mpOrderFilterObject: MPAdvSearchOrderDialogView.MPOrderFilterObject) {
        // The dismiss request happens before forwarding, so the caller's listener runs after this
        // dialog has asked to close.
        dismiss()
        listener.applyFilter(filterParams, mpOrderFilterObject)

    }

    override fun onSaveClicked() {
        // This path does not dismiss; the dialog closes only through applyFilter or onCloseDialog.
        contentView.createParam()
    }

    override fun onCloseDialog() {
        dismiss()
    }

    // Centers the content at 80% of the container's width and 90% of its height.
    private fun setFrameOfView() {
        // For a 1000x800 container this yields 800x720, with toInt truncating any fraction toward
        // zero.
        val w = (mainLayout.measuredWidth * 0.8f).toInt()
        val h = (mainLayout.measuredHeight * 0.9f).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallPadding(), w, h)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }
}
