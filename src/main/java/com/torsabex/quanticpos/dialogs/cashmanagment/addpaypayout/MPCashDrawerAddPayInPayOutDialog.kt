/*
 * Handles entering a pay-in or pay-out amount for a cash drawer. onCreate places an
 * MPCashDrawerAddPayInPayOutDialogView in a common frame and sizes it, then gives it the type and
 * CBCashManagement drawer and refreshes it. The dialog is the view's top-bar listener, so save and
 * close come back here. A save proceeds only when the amount parses as a number.
 */
package com.torsabex.quanticpos.dialogs.cashmanagment.addpaypayout

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBCashManagement

class MPCashDrawerAddPayInPayOutDialog(private val title: String, private val type: Int, private val drawer: CBCashManagement, private val callback: (() -> Unit), private val ctx: Context) : MPBaseDialog(ctx), MPCommonTopBarDialogListener{

    //common view
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPCashDrawerAddPayInPayOutDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPCashDrawerAddPayInPayOutDialogView(ctx, title, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        // setCurrentDrawer runs before refreshData, so the refresh sees the given type and drawer.
        contentView.setCurrentDrawer(type, drawer)
        contentView.refreshData()
    }

    private fun setFrameOfView() {
        run {
            // Width and height are fractions of the frame's measured size, taken from MPUtility's
            // default dialog ratios; the view is then centred by gravity.
            val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
            val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
            contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
            val layoutParams = (contentView.layoutParams as FrameLayout.LayoutParams)
            layoutParams.gravity = Gravity.CENTER
            contentView.setFrameOfActivityView()
        }
    }

    override fun onSaveClicked() {
        // Commas are stripped before parsing, so "12,500.75" is read as 12500.75; empty or
        // non-numeric text gives null, and then only a toast appears and the dialog stays open.
        if(contentView.txtVwAmount.text.replace(",", "").toDoubleOrNull() != null) {
            dismiss()
            contentView.saveDocument()
            callback()
        } else {
            QMessage.showToast(localizedString(R.string.please_enter_amount))
        }
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
