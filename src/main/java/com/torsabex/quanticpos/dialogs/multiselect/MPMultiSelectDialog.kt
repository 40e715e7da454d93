/*
 * Places the multi-select view inside the common framed background of a dialog. The dialog is both
 * the view's item listener and its top-bar listener, and it forwards results to the caller's
 * listener. Saving passes the same list that the adapter toggles in place, so the forwarded list
 * carries the user's current selections. Each result handler dismisses the dialog before
 * forwarding. A single-item select is forwarded after a short delay.
 */
package com.torsabex.quanticpos.dialogs.multiselect

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM

class MPMultiSelectDialog(private val list: ArrayList<MPMultiSelectDM>, private val title: String,private val titleBtn: String,private val ctx: Context, private val listener: CommonListeners) : MPBaseDialog(ctx),CommonListeners, MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var contentView: MPMultiSelectDialogView
    private lateinit var mainLayout: FrameLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPMultiSelectDialogView(list,title,titleBtn, ctx,this,this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    private fun setFrameOfView() {
        // The width is half of the frame's measured width; for example, a 1200-pixel frame gives a
        // 600-pixel content view.
        val width: Int = (mainLayout.measuredWidth * 0.5f).toInt()
        val height: Int = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            width,
            height
        )

        // Gravity is set on the same params object after it is assigned, which centres the content
        // in the frame.
        var params = contentView.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.CENTER
        // Runs after the layout params are set, because the view sizes its children from those
        // params.
        contentView.setFrameOfActivityView()
    }

    override fun onMultiItemSelect(aryModel: ArrayList<MPMultiSelectDM>) {
        dismiss()
        listener.onMultiItemSelect(aryModel)
    }

    override fun onItemSelect(position: Int,text :String) {
        // Waits 100 ms on the main thread before dismissing and forwarding. The caller receives
        // the position with an empty string instead of the tapped text.
        Handler(Looper.getMainLooper()).postDelayed({
            dismiss()
            listener.onItemSelect(position,"")
        }, 100)
    }

    override fun onSaveClicked() {
        // Forwards the dialog's own list, whose isSelected flags the adapter has been toggling.
        onMultiItemSelect(list)

    }

    override fun onCloseDialog() {
        // Hides the soft keyboard before dismissing. Closing forwards nothing to the caller's
        // listener.
        hideKeyboard(ctx)
        dismiss()
    }
}
