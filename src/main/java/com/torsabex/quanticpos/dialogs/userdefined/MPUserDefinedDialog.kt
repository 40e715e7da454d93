/*
 * Shows a user-defined payment view as a dialog, sized and centered inside a common background
 * frame, and passes itself to the view as its listener. Selecting or saving in the view runs the
 * caller's matching callback and then closes the dialog, and the top bar's save action is
 * forwarded to the view.
 */
package com.torsabex.quanticpos.dialogs.userdefined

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

class MPUserDefinedDialog : MPBaseDialog, CatalogueListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPUserDefinedDialogView
    private lateinit var mainLayout: FrameLayout

    private val isFromCreditPay: Boolean
    private val disSelectCallback: (CBUserDefinedPayment) -> Unit
    private val disSaveCallback: (CBUserDefinedPayment) -> Unit
    private val ctx: Context

    constructor(
        ctx: Context,
        isFromCreditPay: Boolean,
        disSelectCallback: (CBUserDefinedPayment) -> Unit,
        disSaveCallback: (CBUserDefinedPayment) -> Unit
    ) : super(ctx) {
        this.ctx = ctx
        this.isFromCreditPay = isFromCreditPay
        this.disSelectCallback = disSelectCallback
        this.disSaveCallback = disSaveCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView =
            MPUserDefinedDialogView(ctx, isFromCreditPay, {
                disSelectCallback(it)
                onCloseDialog()
            }, {
                disSaveCallback(it)
                onCloseDialog()
            }, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        // Fetching comes last, after the view is attached and sized.
        contentView.fetchData()
    }

    private fun setFrameOfView() {
        // The size is a fraction of the frame's measured size at this moment; for example, a
        // measured width of 1000 with a ratio of 0.5 gives 500.
        val maxWidth = (mainLayout.measuredWidth *
                MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()

        val maxHeight = (mainLayout.measuredHeight *
                MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, maxWidth, maxHeight)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onSaveClicked() =
        contentView.onSaveClicked()


    override fun onCloseDialog() {
        // The keyboard is hidden before dismiss, while the content view is still shown.
        MPUtility.hideKeyboard(contentView)
        dismiss()
    }
}
