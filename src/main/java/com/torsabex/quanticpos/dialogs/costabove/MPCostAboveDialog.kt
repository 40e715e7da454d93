/*
 * Sets a new price for the selected cart item as its cost of goods (cog) plus a markup, which the
 * user enters either as a percent or as a fixed amount. When the dialog opens, it finds the cart
 * item in the current check whose cartID equals the first key of MPAddOrderManager.dictChecked and
 * shows that item's cog. Each markup entry recomputes costAbovePrice and blanks the other field,
 * so only the latest entry counts. Proceed runs a chain of order-state checks, then a privilege or
 * manager-PIN gate. Only after both does it write costAbovePrice to every checked cart ID and
 * dismiss.
 */
package com.torsabex.quanticpos.dialogs.costabove

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Window
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFullXMLDialog
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.databinding.DialogCostAboveLayoutBinding
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.avoidDecimalZero
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.utils.MPTheme

class MPCostAboveDialog(private val context: Context) : MPBaseFullXMLDialog(context) {

    private lateinit var dialogBinding: DialogCostAboveLayoutBinding
    /**
     * Holds the most recently computed price. It stays 0.0 until one of the entry callbacks sets
     * it, and it is the exact value handed to changeItemPriceForCartIDList.
     */
    private var costAbovePrice = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBinding = DialogCostAboveLayoutBinding.inflate(layoutInflater)
        setContentView(dialogBinding.root)
        // Back press and outside taps do not close the dialog, so it closes only through the close
        // icon or after the price is applied.
        setCancelable(false)
        window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        initViews()
    }

    private fun initViews() {
        with(dialogBinding) {
            btnProceed.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
            topBarLayout.ivClose.setClickWithDebounce { dismiss() }
            btnProceed.setClickWithDebounce { performCostAbovePriceChange() }

            // The lookup uses only the first key of dictChecked. With several items checked, only
            // that one item's cog and name are shown, although the apply step later targets every
            // checked ID.
            val currentCheck = MPAddOrderManager.getCurrentCheck()
            val cartList = currentCheck?.cartList
            val cart =
                if (currentCheck != null && cartList != null)
                    cartList.find { it.cartID == MPAddOrderManager.dictChecked.keys.firstOrNull() }
                else null


            // If no cart matched or the cart has no cog, the cog is shown as 0.0 and the title
            // text becomes null.
            setItemPrice(cart?.cog ?: 0.0)
            topBarLayout.tvTitle.text = cart?.name?.formatName()

            // Both fields open the numeric pad instead of being typed into. Their text is what
            // performCostAbovePriceChange checks to decide whether a markup was entered.
            txtPercent.setOnClickListener {
                showPercentSelectPopup()
            }

            txtAMT.setOnClickListener {
                showAmountSelectPopup()
            }
        }
    }

    private fun showPercentSelectPopup() {
        val currentCheck = MPAddOrderManager.getCurrentCheck()
        val cartList = currentCheck?.cartList
        val cart =
            if (currentCheck != null && cartList != null)
                cartList.find { it.cartID == MPAddOrderManager.dictChecked.keys.firstOrNull() }
            else null

        // When no matching cart is found, tapping the field does nothing.
        cart?.let {
            MPDialogManager.showAmountEnterDialog(
                localizedString(R.string.cost_above_cog),
                object : AmountListener {
                    override fun onAmountEnter(amount: Double) {
                        // The percent is applied to cog, with a null cog counted as 0.0. For
                        // example, a cog of 20.0 with 15 entered gives 20.0 + 20.0 * 15 / 100 =
                        // 23.0.
                        costAbovePrice = (it.cog ?: 0.0) + (it.cog ?: 0.0) * amount / 100
                        dialogBinding.txtPercent.setText("${amount.avoidDecimalZero()}%")
                        // Clearing the amount field marks the percent as the active markup. A
                        // later amount entry overwrites costAbovePrice in the same way.
                        dialogBinding.txtAMT.setText("")
                        setCostAboveItemPrice(costAbovePrice)
                    }
                }, MPAmountPadType.NUMBERDECIMAL
            )
        }
    }

    private fun showAmountSelectPopup() {
        val currentCheck = MPAddOrderManager.getCurrentCheck()
        val cartList = currentCheck?.cartList
        val cart =
            if (currentCheck != null && cartList != null)
                cartList.find { it.cartID == MPAddOrderManager.dictChecked.keys.firstOrNull() }
            else null

        cart?.let {
            MPDialogManager.showAmountEnterDialog(
                localizedString(R.string.cost_above_cog),
                object : AmountListener {
                    override fun onAmountEnter(amount: Double) {
                        // The amount is added to cog as-is. For example, a cog of 20.0 with 5
                        // entered gives 25.0.
                        costAbovePrice = (it.cog ?: 0.0) + amount
                        dialogBinding.txtAMT.setText(amount.avoidDecimalZero())
                        dialogBinding.txtPercent.setText("")
                        setCostAboveItemPrice(costAbovePrice)
                    }
                }, MPAmountPadType.NUMBERDECIMAL
            )
        }
    }

    /**
     * The checks run in a fixed order, and each one shows a toast and returns early. Only when all
     * of them pass is the privilege or PIN gate reached.
     */
    private fun performCostAbovePriceChange() {
        // Requires that at least one entry callback has filled a field, since otherwise
        // costAbovePrice would still be its default.
        if (dialogBinding.txtPercent.text.isNullOrEmpty() && dialogBinding.txtAMT.text.isNullOrEmpty()) {
            QMessage.showToast("Please enter a percent or an amount.")
            return
        }
        // can update price only when selected order is not transaction state
        if (!MPAddOrderManager.canAddItemInCheck()) {
            QMessage.showToast(localizedString(R.string.order_is_in_transaction_mode))
            return
        }
        // isInvoiced() is compared with 1. An invoiced order can be edited only when
        // enableEditOrderAfterInvoiced is not 0.
        val isInvoiced = MPAddOrderManager.currentOrder?.isInvoiced() == 1
        if (isInvoiced && MPCommonFunctions.enableEditOrderAfterInvoiced == 0) {
            QMessage.showToast(localizedString(R.string.invoiced_order_cannot_be_modified))
            return
        }
        // can update price only when selected order is not transaction state
        if (MPAddOrderManager.isCheckPartiallyPaid()) {
            QMessage.showToast(localizedString(R.string.order_is_in_transaction_mode))
            return
        }
        // This check is made against the whole current order rather than the looked-up cart, so it
        // blocks the change even when the cart lookup found nothing.
        if (MPAddOrderManager.currentOrder != null && MPAddOrderManager.isGiftCartItemSelected(
                MPAddOrderManager.currentOrder!!
            )
        ) {
            QMessage.showToast("Gift Card Price can not be modified.")
            return
        }
        askManagerPinForChangePrice()
    }

    /**
     * Builds two-line text: the label, including its newline, in dark gray, and the amount in a
     * darker color at 1.1x size. Both ranges split at label.length, so the spans never overlap.
     */
    private fun setItemPrice(price: Double) {
        val label = "${localizedString(R.string.cog)}\n"
        val fullText = "$label${price.getAmountWithCurrency()}"
        val spannable = SpannableString(fullText)
        spannable.setSpan(
            ForegroundColorSpan(MPTheme.darkGrayColor),
            0,
            label.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            RelativeSizeSpan(1.1f),
            label.length,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(MPTheme.darkColor),
            label.length,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        dialogBinding.tvPrice.text = SpannableStringBuilder(spannable)
    }

    /**
     * Uses the same two-span layout as setItemPrice, but with the cost-above label, and writes
     * into tvCostPrice so the original cog stays visible next to the new price.
     */
    private fun setCostAboveItemPrice(price: Double) {
        val label = "${localizedString(R.string.cost_above_cog)}\n"
        val fullText = "$label${price.getAmountWithCurrency()}"
        val spannable = SpannableString(fullText)
        spannable.setSpan(
            ForegroundColorSpan(MPTheme.darkGrayColor),
            0,
            label.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            RelativeSizeSpan(1.1f),
            label.length,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(MPTheme.darkColor),
            label.length,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        dialogBinding.tvCostPrice.text = SpannableStringBuilder(spannable)
    }

    private fun askManagerPinForChangePrice() {
        // The privilege value must be exactly 1 to skip the PIN. A missing privilege or any other
        // value takes the confirmation path.
        val changePricePrivilege =
            MPEmployeeManager.findPrivilege("enableCartItemChangePrice")?.getValue()
        if (changePricePrivilege == 1) {
            validateChangePricePopup()
        } else {
            MPDialogManager.showSmallConfirmationDialog(
                localizedString(R.string.ok),
                localizedString(R.string.cancel),
                localizedString(R.string.you_are_not_authorized_to_change_price),
                "",
                object : CommonListeners {
                    override fun onPositive() {
                        // Once a manager's PIN is accepted, the price is applied through the same
                        // path as a privileged user. If the PIN is refused, a toast is shown and
                        // this dialog stays open.
                        MPDialogManager.showManagerPinPadDialog(
                            "disableResendTicket",
                            0,
                            object : ManagerPinListener {
                                override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                                    validateChangePricePopup()
                                }

                                override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                                    QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
                                }
                            }
                        )
                    }

                })
        }
    }

    /**
     * Copies the checked keys into a new list and applies costAbovePrice to each of them within
     * the current check ID, with a fallback to an empty string when there is no ID. It then
     * dismisses the dialog.
     */
    private fun validateChangePricePopup() {
        MPAddOrderManager.changeItemPriceForCartIDList(
            ArrayList(MPAddOrderManager.dictChecked.keys),
            MPAddOrderManager.getCurrentCheckID() ?: "",
            costAbovePrice
        )
        closeDialog()
    }

    /**
     * This is the single exit after a successful apply. It only calls dismiss.
     */
    private fun closeDialog() {
        dismiss()
    }
}
