/*
 * Shows a titled list of strings centred in a common dialog background, with no row preselected.
 * The dialog listens to its own content view, both for row selection and for the top bar's close
 * action. A selection dismisses the dialog after a short delay and forwards only the position to
 * the caller's listener. Closing hides the keyboard before dismissing.
 */
package com.torsabex.quanticpos.commonui.dialog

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

class MPCommonListDialog(private val list: List<String>, private val title: String,
    private val ctx: Context,
    private val listener: CommonListeners) : MPBaseDialog(ctx),
    CommonListeners, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPCommonListDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The -1 preselection highlights no row, and this dialog is passed both as the item
        // listener and as the top-bar listener.
        contentView = MPCommonListDialogView (list = this.list, title,ctx,-1,
            this,this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    private fun setFrameOfView() {
        // Width and height are fractions of the frame layout's measured size. The status bar
        // height is then taken off the height.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultSmallWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        var param = MPUtility.getFrameLayoutParam(0, 0, width, height - MPUtility.screenStatusBarHeight)
        contentView.layoutParams = param
        // This reads back the same params object just assigned, so setting gravity on it centres
        // contentView in the frame.
        param = (contentView.layoutParams as FrameLayout.LayoutParams)
        param.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onItemSelect(position: Int, text: String) {
        // Posted to the main looper with a 100 ms delay. The dialog is dismissed before the
        // caller's listener is told. The row text is dropped, so the caller receives only the
        // position.
        Handler(Looper.getMainLooper()).postDelayed({
            dismiss()
            listener.onItemSelect(position,"")
        },100)
    }

    override fun onCloseDialog() {
        // The keyboard is hidden while the dialog window still exists, then the dialog is
        // dismissed.
        hideKeyboard(ctx)
        dismiss()
    }
}
