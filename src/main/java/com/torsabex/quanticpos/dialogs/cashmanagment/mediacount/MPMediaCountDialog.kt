/*
 * Shows a media count view centred in the common dialog background and returns what it collects to
 * the caller. The top bar's save action calls validate on the content view. The content view's
 * callback then dismisses the dialog and passes the breakdown and total to listener. isForTill and
 * prefillCurrency are copied onto the view before fetchDataForScreen runs, so the fetch can use
 * them.
 */
package com.torsabex.quanticpos.dialogs.cashmanagment.mediacount

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCurrency
import com.torsabex.quanticpos.model.cbmodels.CBCurrencyBreakdown

class MPMediaCountDialog(
    private val isForTill: Boolean,
    private val prefillCurrency: ArrayList<CBCurrency>?,
    private val listener: (CBCurrencyBreakdown?, Double?) -> Unit,
    private val ctx: Context
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var  contentView: MPMediaCountDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The callback dismisses before invoking listener. Passing this as the last argument
        // routes the top bar's save and close events to this dialog.
        contentView = MPMediaCountDialogView(ctx, { breakDown, totalAmnt ->
            dismiss()
            listener.invoke(breakDown, totalAmnt)
        }, this)
        contentView.isForTill = isForTill
        contentView.prefillCurrency = prefillCurrency
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Called after the view is attached so it can size it from mainLayout's measured size; for
        // example, a measured width of 1000 gives a content width of 520.
        setFrameOfView()
        contentView.fetchDataForScreen()
    }

    private fun setFrameOfView() {
        contentView.layoutParams =
            MPUtility.getFrameLayoutParam(
                0,
                0,
                (mainLayout.measuredWidth * .52f).toInt(),
                (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
            )
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onSaveClicked() {
        // Save does not dismiss here; the dialog closes on save only through the content view's
        // callback built in onCreate.
        contentView.validate()
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
