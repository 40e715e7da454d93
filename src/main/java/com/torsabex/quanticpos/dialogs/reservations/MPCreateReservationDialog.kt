/*
 * Shows a reservation form in a dialog: onCreate puts an MPCreateReservationDialogView inside the
 * common frame layout, sizes it from the frame's measured size, fills it from the optional
 * CBReservation and then starts watching the soft keyboard. The view reports back through the top
 * bar listener (this dialog) and through a completion lambda. While the dialog is open, keyboard
 * events resize the view's scroll area, and closing removes that keyboard listener.
 */
package com.torsabex.quanticpos.dialogs.reservations

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent

internal class MPCreateReservationDialog(
    private val ctx: Context,
    private val obj: CBReservation?,
    private val didAppliedCallBack: () -> Unit
): MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPCreateReservationDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // Closing comes first, so the dialog is dismissed before the caller's callback runs.
        contentView = MPCreateReservationDialogView(ctx, {
            onCloseDialog()
            didAppliedCallBack()
        }, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        // Runs after framing; a null reservation is passed straight through to the view.
        contentView.setPrefilledReservation(obj)
        observeKeyboard()
    }

    // CALLBACKS
    override fun onCloseDialog() {
        hideKeyboard(ctx)
        dismiss()
        // Pairs with the registration in observeKeyboard.
        KeyboardVisibilityEvent.unregisterListener()
    }

    // PRIVATES
    private fun setFrameOfView() {
        val w = (mainLayout.measuredWidth * MPUtility.kDefaultWidthLargeRatioForDialog()).toInt()
        val h = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        val contentParams = MPUtility.getFrameLayoutParam(0, 0, w, h)
        contentView.layoutParams = contentParams
        // The cast relies on the params just assigned being FrameLayout params; centring and top
        // margin are then set on that same object.
        val contentLayoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        contentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        contentLayoutParams.topMargin = MPUtility.kDefaultExtraSmallPadding()
        contentView.setFrameOfActivityView()
    }

    private fun observeKeyboard() {
        // Height is read once, at registration, so the closed-keyboard size uses the frame height
        // as measured then. The cast fails if ctx is not an MPBaseScreen.
        val h = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        KeyboardVisibilityEvent.setEventListener(ctx as MPBaseScreen) { isOpen ->
            val scrollViewParams = contentView.scrollView.layoutParams

            if (isOpen) {
                scrollViewParams.height = MPUtility.getKeyPadHeight(contentView)
                contentView.scrollView.layoutParams = scrollViewParams
            } else {
                // Restores the scroll area to the dialog height minus the top bar height.
                scrollViewParams.height = h - MPUtility.getScreenTopBarHeight()
                contentView.scrollView.layoutParams = scrollViewParams
            }
        }
    }

}
