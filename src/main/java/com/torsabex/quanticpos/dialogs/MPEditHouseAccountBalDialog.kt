/*
 * Shows a non-cancelable dialog for changing a customer's house account balance, starting from the
 * customer's redeemedCredit. The user taps the balance field to open a decimal amount pad, then
 * picks Add or Advance. Each change to the amount or the mode recomputes the previewed new
 * balance. Apply checks that both an amount and a reason were entered, closes the dialog and hands
 * the computed balance and reason to the callback.
 */
package com.torsabex.quanticpos.dialogs

import android.content.Context
import android.os.Bundle
import android.view.Window
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFullXMLNoFullScreenDialog
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.databinding.DialogEditHouseAccountBalanceBinding
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The callback runs only from applyBalance, and there isUpdated is always true; closing with the
 * top-bar button dismisses without calling it.
 */
class MPEditHouseAccountBalDialog(
    private val context: Context,
    private val cbCustomer: CBCustomer,
    private val callback: (isUpdated:Boolean,newBalance: Double, comment :String) -> Unit,
) : MPBaseFullXMLNoFullScreenDialog(context) {
    private lateinit var dialogBinding: DialogEditHouseAccountBalanceBinding
    /**
     * Stays null until the amount pad returns a value, and both the preview and Apply do nothing
     * useful until it is set.
     */
    private var enteredBalance : Double? = null
    /**
     * Set to true in initViews through selectAddBtn, so Add is the starting mode.
     */
    private var isAddSelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBinding = DialogEditHouseAccountBalanceBinding.inflate(layoutInflater)
        setContentView(dialogBinding.root)
        setCancelable(false)
        getWindow()?.getAttributes()?.windowAnimations = R.style.CustomDialogAnimation
        initViews()

    }

    private fun initViews() {
        // initialCall skips refreshData because no amount exists yet when the views are first set
        // up.
        selectAddBtn(initialCall = true)

        dialogBinding.btnApplyBalance.setClickWithDebounce {
            applyBalance()
        }

        dialogBinding.btnAdd.setClickWithDebounce {
            selectAddBtn()
        }
        dialogBinding.ivAddCheck.setClickWithDebounce {
            selectAddBtn()
        }
        dialogBinding.btnAdvance.setClickWithDebounce {
            selectAdvanceBtn()
        }
        dialogBinding.ivAdvanceCheck.setClickWithDebounce {
            selectAdvanceBtn()
        }
        // The balance field is filled only through the amount pad opened by setAmount, not by
        // typing.
        dialogBinding.etBalance.setClickWithDebounce {
            setAmount()
        }

        dialogBinding.topBarLayout.ivClose.setClickWithDebounce {
            dismiss()
        }
        dialogBinding.etReason.addBorderWithBg(
            borderColor = MPTheme.borderGrayColor,
            bgColor = MPTheme.whiteColor,
            top = MPUtility.kDefaultBorderWidth(),
            bottom = MPUtility.kDefaultBorderWidth(),
            left = MPUtility.kDefaultBorderWidth(),
            right = MPUtility.kDefaultBorderWidth(),
            cornerRadius = R.dimen._1sdp.customSizeDimens(),
        )
        dialogBinding.etBalance.addBorderWithBg(
            borderColor = MPTheme.borderGrayColor,
            bgColor = MPTheme.whiteColor,
            top = MPUtility.kDefaultBorderWidth(),
            bottom = MPUtility.kDefaultBorderWidth(),
            left = MPUtility.kDefaultBorderWidth(),
            right = MPUtility.kDefaultBorderWidth(),
            cornerRadius = R.dimen._1sdp.customSizeDimens(),
        )
        // Shows zero until an amount is entered, even though the current balance may be non-zero.
        dialogBinding.tvNewBalanceValue.text = 0.0.getAmountWithCurrency()

        dialogBinding.topBarLayout.tvTitle.text = localizedString(R.string.house_account_balance)
        // A null redeemedCredit is shown and computed as 0.0 here and in every later calculation.
        dialogBinding.tvCurrentBalanceValue.text = (cbCustomer.redeemedCredit ?: 0.0).getAmountWithCurrency()

    }

    private fun selectAddBtn(initialCall: Boolean = false) {

        dialogBinding.ivAddCheck.text = localizedString(R.string.icon_check)
        dialogBinding.ivAdvanceCheck.text = localizedString(R.string.icon_uncheck)

        isAddSelected = true

        if (!initialCall) {
                refreshData()
        }

    }

    private fun selectAdvanceBtn() {
        dialogBinding.ivAddCheck.text = localizedString(R.string.icon_uncheck)
        dialogBinding.ivAdvanceCheck.text = localizedString(R.string.icon_check)
        isAddSelected = false
        refreshData()
    }

    private fun refreshData() {

        // Before an amount is entered, switching modes changes only the check icons and leaves the
        // preview untouched.
        if(enteredBalance!= null){

            // For example, with redeemedCredit 50 and an entered 20, Add shows 70 in red and
            // Advance shows 30 in green.
            if(isAddSelected){
                dialogBinding.tvNewBalanceValue.text = ((cbCustomer.redeemedCredit ?: 0.0) + (enteredBalance ?: 0.0 )).getAmountWithCurrency()
                dialogBinding.tvNewBalanceValue.setTextColor(MPTheme.redColor)
                dialogBinding.tvNewBalanceTitle.text = "New Balance"
            }else{
                dialogBinding.tvNewBalanceValue.text = ((cbCustomer.redeemedCredit ?: 0.0) - (enteredBalance ?: 0.0 )).getAmountWithCurrency()
                dialogBinding.tvNewBalanceValue.setTextColor(MPTheme.itemGreenColor)
                dialogBinding.tvNewBalanceTitle.text = "Advance Balance"
            }

        }
    }

    private fun applyBalance() {

        if(enteredBalance != null){

            // With an amount but an empty reason, the dialog stays open and only a toast is shown.
            if(dialogBinding.etReason.text.isNullOrEmpty()){
                QMessage.showToast(localizedString(R.string.please_enter_reason))
                return
            }



                // Uses the same formula as refreshData, so the value passed on matches the preview
                // the user saw.
                val newBalance = if (isAddSelected) {
                    (cbCustomer.redeemedCredit ?: 0.0) + (enteredBalance ?: 0.0)
                } else {
                    (cbCustomer.redeemedCredit ?: 0.0) - (enteredBalance ?: 0.0)
                }
                // The dialog is dismissed before the callback runs, so the receiver acts after the
                // dialog is closed.
                dismiss()
                callback(true,newBalance, dialogBinding.etReason.text.toString())

        }else{
            QMessage.showToast(localizedString(R.string.please_enter_amount))
        }
    }


    private fun setAmount() {
            // Opens a decimal-number pad. Each amount it returns replaces the previous one, is
            // shown formatted with currency in the field, and refreshes the preview for the
            // current mode.
            MPDialogManager.showAmountEnterDialog(
                localizedString(R.string.enter_amount),
                object : AmountListener {
                    override fun onAmountEnter(enteredAmount: Double) {
                        enteredBalance = enteredAmount
                        dialogBinding.etBalance.setText(enteredAmount.getAmountWithCurrency())
                        refreshData()
                    }
                },
                MPAmountPadType.NUMBERDECIMAL
            )

    }
}
