/*
 * Shows an EBT balance in a dialog that cannot be cancelled, compares it with the amount being
 * paid, and reports the user's choice through the callback. onCreate inflates the binding. It then
 * calls initViews, which wires the close, proceed and cancel buttons and shows the formatted
 * balance. Next it calls setData, which colors the balance and disables proceed when the balance
 * falls short. Proceed and Cancel dismiss first and then pass true or false to the callback, while
 * the close icon only dismisses, so the callback is not called on that path.
 */
package com.torsabex.quanticpos.dialogs.ebtbalance

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Window
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFullXMLDialog
import com.torsabex.quanticpos.databinding.DialogEbtBalanceBinding
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.utils.MPTheme

class MPEBTBalanceDialog(
    context: Context,
    private val balance: Double,
    private val callback: (isProceed: Boolean) -> Unit
) : MPBaseFullXMLDialog(context) {
    /**
     * Shadows the constructor parameter so the context is kept as a field, assigned once in init.
     */
    private val context: Context
    private lateinit var dialogBinding: DialogEbtBalanceBinding

    init {
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBinding = DialogEbtBalanceBinding.inflate(layoutInflater)
        setContentView(dialogBinding.root)
        // Back presses and outside taps cannot dismiss the dialog, so it ends only through its
        // buttons or the close icon.
        setCancelable(false)
        window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        // initViews must run before setData, because setData overrides the primary-color tint that
        // initViews puts on the proceed button.
        initViews()
        setData()
    }

    private fun initViews() {
        dialogBinding.btnProceed.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)

        dialogBinding.topBarLayout.ivClose.setClickWithDebounce {
            dismiss()
        }
        dialogBinding.topBarLayout.tvTitle.text = localizedString(R.string.ebt)

        dialogBinding.tvBalanceValue.text = getAmountWithCurrency(balance)

        dialogBinding.btnProceed.setClickWithDebounce {
            dismiss()
            callback.invoke(true)
        }
        dialogBinding.btnCancel.setClickWithDebounce {
            dismiss()
            callback.invoke(false)
        }
    }

    private fun setData() {
        var amountPaying = MPPaymentManager.payScreenTopViewAmount
        // Fall back to the check balance when no positive pay-screen amount is set
        if (!(amountPaying > 0.0)) amountPaying = MPAddOrderManager.currentCheckBalance
        // Both amounts go through roundTo2Decimal, so the comparison below is made on the rounded
        // values.
        amountPaying = amountPaying.roundTo2Decimal()
        val eBTBalance = balance.roundTo2Decimal()
        // Only a strictly larger amount counts as insufficient, so paying 25.00 against a balance
        // of 25.00 takes the else branch and leaves proceed enabled.
        if (amountPaying > eBTBalance) {
            dialogBinding.tvBalanceValue.setTextColor(MPTheme.redColor)
            // The disabled state plus the gray stroke, text and tint leave only Cancel or the
            // close icon as ways out.
            dialogBinding.btnProceed.isEnabled = false
            dialogBinding.btnProceed.strokeColor = ColorStateList.valueOf(MPTheme.colorGray)
            dialogBinding.btnProceed.setTextColor(MPTheme.darkGrayColor)
            dialogBinding.btnProceed.backgroundTintList = ColorStateList.valueOf(MPTheme.colorGray)
            dialogBinding.tvInsufficient.show()
            dialogBinding.ivInsufficient.show()
        } else {
            dialogBinding.tvBalanceValue.setTextColor(MPTheme.greenColor)
            dialogBinding.tvInsufficient.hide()
            dialogBinding.ivInsufficient.hide()
        }
    }
}
