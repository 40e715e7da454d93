/*
 * Hosts MPConnectPayDialogView in a transparent frame and sizes it from ratios of the frame's
 * measured size. The dialog is both the view's top-bar listener and its common listener. A
 * selection or close hides the keyboard, dismisses the dialog and then notifies the caller's
 * listener. Input focus is requested 200 ms after creation on the main looper.
 */
package com.torsabex.quanticpos.dialogs.connectpay

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPConnectPayDialog(private val ctx: Context, private val listener: CommonListeners) :
    Dialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, CommonListeners {
    lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPConnectPayDialogView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // this is passed twice: once as the top-bar listener and once as the common listener.
        contentView = MPConnectPayDialogView(context, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        Handler(Looper.getMainLooper()).postDelayed({
            contentView.requestFocusInput()
        }, 200L)
    }

    private fun setFrameOfView() {
        // The result is truncated by toInt; for example, with a ratio of 0.5 a measured width of
        // 1001 px gives 500 px.
        val widthOfView =
            (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val heightOfView =
            (mainLayout.measuredHeight * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            widthOfView,
            heightOfView
        )
        // This is a hard cast: params that are not FrameLayout params throw a ClassCastException
        // here.
        val lp = contentView.layoutParams as FrameLayout.LayoutParams
        lp.gravity = Gravity.CENTER_VERTICAL
        contentView.setFrameOfActivityView()
    }

    override fun onItemSelect(position: Int, text: String) {
        onCloseDialog()
        // The caller first receives onCloseDialog through the call above and then the selection.
        // The position is always sent as 0, so only text carries the choice.
        listener.onItemSelect(position = 0, text = text)
    }

    override fun onCloseDialog() {
        // The keyboard is hidden while contentView is still attached, before dismiss removes the
        // window.
        MPUtility.hideKeyboard(contentView)
        dismiss()
        listener.onCloseDialog()
    }
}
