package com.torsabex.quanticpos.dialogs.refund.refundamount

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.abs

/**
 * Refunds the balance the current check owes the customer (after a return it is below zero) in cash:
 * a refund transaction of that amount closes the check, then callback runs.
 */
@SuppressLint("ViewConstructor")
class MPRefundAmountDialogView(
    private val ctx: Context,
    private val callback: () -> Unit,
    topBarCallback: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarCallback)
    private val lblAmount = MaterialTextView(ctx)
    private val btnCash = MaterialButton(ctx)

    init {
        addView(vwTopBar)
        addView(lblAmount)
        addView(btnCash)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.refund_amount))
        val balance = MPAddOrderManager.getCurrentCheckBalance()
        lblAmount.text = getAmountWithCurrency(abs(minOf(balance, 0.0)))
        lblAmount.gravity = Gravity.CENTER
        lblAmount.setTextColor(MPTheme.darkColor)
        lblAmount.typeface = MPTheme.mediumFont
        lblAmount.setCustomTextSize(R.dimen._16ssp)
        btnCash.text = "${localizedString(R.string.refund)} - ${localizedString(R.string.cash)}"
        btnCash.setTextColor(MPTheme.whiteColor)
        btnCash.setBackgroundColor(MPTheme.primaryColor)
        btnCash.typeface = MPTheme.mediumFont
        btnCash.setOnClickListener { refundInCash() }
    }

    private fun refundInCash() {
        val balance = MPAddOrderManager.getCurrentCheckBalance()
        val order = MPAddOrderManager.getCurrentOrder()
        if (order == null || balance >= 0.0) {
            QMessage.showToast(localizedString(R.string.please_enter_valid_amount))
            return
        }
        val transObject = MPTransactionObject()
        transObject.currentOrder = order
        transObject.checkID = MPAddOrderManager.getCurrentCheckID() ?: ""
        transObject.currentAmount = balance
        transObject.actualPaidAmount = balance
        transObject.paymentType = MPOrderPayType.CASH.rawValue
        transObject.gateway = MPPaymentGateway.CASH
        transObject.transactionType = MPTransactionType.REFUND
        transObject.currentAction = MPTransactionAction.FULLREFUND
        transObject.forceCloseOrder = true
        MPPaymentManager.createATransactionDocument(transObject)
        callback()
    }

    fun setFrameForLayout() {
        val width = layoutParams.width
        val height = layoutParams.height
        val padding = MPUtility.kDefaultMediumPadding()
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        val btnHeight = MPUtility.kDefaultButtonHeight()
        lblAmount.layoutParams = MPUtility.getConstraintLayoutParam(padding, vwTopBar.requiredHeight + padding, width - padding * 2, height - vwTopBar.requiredHeight - btnHeight - padding * 3)
        btnCash.layoutParams = MPUtility.getConstraintLayoutParam(padding, height - btnHeight - padding, width - padding * 2, btnHeight)
    }
}
