package com.torsabex.quanticpos.dialogs.cashdiscount

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPPaymentHelper
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Shows the cash price beside the card price of the tendered amount (the check's balance when none
 * is given); listener gets true when cash is chosen, false for card or close.
 */
@SuppressLint("ViewConstructor")
class MPCashDiscountDialogView(
    private val ctx: Context,
    private val tenderedAmount: Double?,
    private val listener: (Boolean) -> Unit
) : MPBaseView(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private val vwTopBar = MPCommonDialogTopBar(ctx, this)
    private val btnCash = MaterialButton(ctx)
    private val btnCard = MaterialButton(ctx)
    private val lblMessage = MaterialTextView(ctx)

    init {
        addView(vwTopBar)
        addView(lblMessage)
        addView(btnCash)
        addView(btnCard)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.cash))
        lblMessage.gravity = Gravity.CENTER
        lblMessage.setTextColor(MPTheme.darkColor)
        lblMessage.typeface = MPTheme.regularFont
        lblMessage.setCustomTextSize(R.dimen._9ssp)
        for (btn in listOf(btnCash, btnCard)) {
            btn.setTextColor(MPTheme.whiteColor)
            btn.typeface = MPTheme.mediumFont
            btn.setCustomTextSize(R.dimen._9ssp)
        }
        btnCash.setBackgroundColor(MPTheme.primaryColor)
        btnCard.setBackgroundColor(MPTheme.darkGrayColor2)
        btnCash.setOnClickListener { listener(true) }
        btnCard.setOnClickListener { listener(false) }
    }

    /** Closing keeps the card price: no cash discount. */
    override fun onCloseDialog() {
        listener(false)
    }

    fun refreshDataForScreen() {
        val amount = tenderedAmount ?: MPAddOrderManager.getCurrentCheck()?.balanceAmount ?: 0.0
        val (cash, card, _) = MPPaymentHelper.getCashCardPriceForButtons(amount)
        lblMessage.text = localizedString(R.string.cash) + " " + getAmountWithCurrency(cash) + "\n" + localizedString(R.string.card) + " " + getAmountWithCurrency(card)
        btnCash.text = localizedString(R.string.cash) + " " + getAmountWithCurrency(cash)
        btnCard.text = localizedString(R.string.card) + " " + getAmountWithCurrency(card)
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        val padding = MPUtility.kDefaultMediumPadding()
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        val btnHeight = (height - vwTopBar.requiredHeight) / 4
        val btnWidth = (width - padding * 3) / 2
        lblMessage.layoutParams = MPUtility.getConstraintLayoutParam(padding, vwTopBar.requiredHeight + padding, width - padding * 2, height - vwTopBar.requiredHeight - btnHeight - padding * 3)
        btnCash.layoutParams = MPUtility.getConstraintLayoutParam(padding, height - btnHeight - padding, btnWidth, btnHeight)
        btnCard.layoutParams = MPUtility.getConstraintLayoutParam(padding * 2 + btnWidth, height - btnHeight - padding, btnWidth, btnHeight)
    }
}
