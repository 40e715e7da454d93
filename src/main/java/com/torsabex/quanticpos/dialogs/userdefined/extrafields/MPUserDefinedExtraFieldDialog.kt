/*
 * Shows a user-defined payment's content view in a centered dialog. onCreate builds the background
 * frame, wraps the caller's callback so that the dialog closes after passing the payment on,
 * attaches and sizes the view, then refreshes its data. Top-bar save is passed to the view, and
 * close hides the keyboard before dismissing.
 */
package com.torsabex.quanticpos.dialogs.userdefined.extrafields

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPUserDefinedExtraFieldDialog(
    private val ctx: Context,
    private val selectedUserDefined: CBUserDefinedPayment,
    private val disSelectCallback: (CBUserDefinedPayment) -> Unit
) : MPBaseDialog(ctx), CatalogueListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPUserDefinedExtraFieldDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        contentView = MPUserDefinedExtraFieldDialogView(
            ctx, selectedUserDefined,
            { selectCallback ->
                disSelectCallback(selectCallback)
                // The caller gets the payment first; the dialog then closes itself.
                onCloseDialog()
            }, this
        )

        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        contentView.refreshData()
    }

    private fun setFrameOfView() {
        // Both sides scale the frame's measured size, so a 1000-pixel width with a 0.6 ratio gives
        // 600.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)

        // The params were just assigned, so setting gravity on them centers the view directly.
        val layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onSaveClicked() = contentView.onSaveClicked()

    override fun onCloseDialog() {
        // Runs before dismiss, while the view is still attached.
        MPUtility.hideKeyboard(contentView)
        dismiss()
    }
}
