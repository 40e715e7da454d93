/*
 * Shows a dialog where the user names an open item and keys in its price, then hands the filled-in
 * model to the listener. The price is kept as a string of digits that the on-screen pad appends to
 * or trims. refreshAmount reads that string as cents, applies the sign flag, and shows the
 * formatted amount while keeping currentAmount in step. isShowNegative is shared by the checkbox
 * callback, the digit handler and the delete handler, so a sign chosen once applies to every later
 * keystroke. validate is the only place that writes to the model and calls the listener.
 */
package com.torsabex.quanticpos.dialogs.openitem

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFullXMLDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.databinding.AddOpenItemNamePriceLayoutBinding
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.datamodels.MPOpenItemDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import kotlin.math.abs

class MPOpenItemAddWithPriceDialog(
    private val model: MPOpenItemDM,
    private val ctx: Context,
    private val listener: CatalogueListener
) :
    MPBaseFullXMLDialog(ctx),
    CatalogueListener,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var addOpenItemNamePriceLayoutBinding: AddOpenItemNamePriceLayoutBinding
    /**
     * When this is true, initViews hides the on-screen digit pad.
     */
    protected val isHavingKeyPad = MPUtility.isHavingKeypad()
    /**
     * Signed amount in currency units, derived from enteredAmountStr. It is the value validate
     * copies into model.autoFilledAmount.
     */
    private var currentAmount: Double = 0.0
    /**
     * Sign flag. It is set by the checkbox, or forced on in initViews when model.enableNegative
     * holds and the checkbox feature is off.
     */
    private var isShowNegative: Boolean = false
    /**
     * Raw digits typed so far, read as cents. It is capped at 12 characters by
     * onNumberButtonClicked.
     */
    private val enteredAmountStr = StringBuilder()
    /**
     * Read once per dialog instance. It is used only to build the title text.
     */
    private val openItemPrefix =
        MPConfigurationManager.getConfigurationStringValueForKey(
            "setOpenItemPrefix",
            "Open Item - "
        )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addOpenItemNamePriceLayoutBinding = AddOpenItemNamePriceLayoutBinding.inflate(layoutInflater)
        setContentView(addOpenItemNamePriceLayoutBinding.root)
        initViews()
    }

    private fun initViews() {
        addOpenItemNamePriceLayoutBinding.apply {

            tvAmount.setBackgroundColor(MPTheme.offWhiteColor)
            tvAmount.typeface = MPTheme.semiBoldFont
            tvAmount.text = getAmountDoubleDigitDecimal(0.0)

            if (isHavingKeyPad) {
                numberContainer.hide()
            }

            // With the feature flag off, the checkbox stays hidden and the sign can only come from
            // model.enableNegative further down.
            if (MPCommonFunctions.enableNegativeOpenItem == 1) {
                isNegativeCheckBox.visibility = View.VISIBLE
                isNegativeCheckBox.setOnCheckedChangeListener { compoundButton, isChecked ->
                    isShowNegative = isChecked
                    // Re-applies the sign to the digits already typed. If nothing has been typed,
                    // refreshAmount returns early and the display keeps its last text.
                    refreshAmount(isChecked)
                }

                isNegativeCheckBox.text = localizedString(R.string.is_negative)

                val colorStateList = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
                    intArrayOf(ContextCompat.getColor(context, R.color.purple_200), ContextCompat.getColor(context, R.color.gray_color))
                )
                isNegativeCheckBox.buttonTintList = colorStateList

            } else {
                isNegativeCheckBox.visibility = View.GONE
            }

            txtItemName.setTextColor(MPTheme.darkColor)
            // A config value of 1, or a missing key, prefills the product name. Any other value
            // leaves the field empty.
            if (MPConfigurationManager.getConfigurationIntValueForKey("prefillItemNameForOpenItem", 1) == 1) {
                txtItemName.setText(model.productName)
            } else
                txtItemName.setText("")
            if (MPConfigurationManager.getConfigurationIntValueForKey("enableKeyboardOpenItem", 1) == 1) {
                txtItemName.requestFocus()
                // Places the cursor after any prefilled name so typing continues it.
                txtItemName.setSelection(txtItemName.text?.length ?: 0)
            }

            // Forces a negative amount without showing a checkbox, only when the checkbox feature
            // is off.
            if (model.enableNegative && MPCommonFunctions.enableNegativeOpenItem != 1) {
                isShowNegative = true
            }



            topbar.apply {

                ivClose.setClickWithDebounce {
                    this@MPOpenItemAddWithPriceDialog.dismiss()
                }

                // With the default prefix the title reads as the localized "add" followed by "Open
                // Item - ". An empty prefix shows only the localized word.
                tvTitle.text = if (openItemPrefix.isNotEmpty()) {
                    "${localizedString(R.string.add)} ${openItemPrefix}"
                } else {
                    localizedString(R.string.add)
                }


                btnApply.addBorderWithBg(
                    bgColor = MPTheme.primaryColor,
                    borderWidth = customSizeDimens(R.dimen._2sdp),
                    borderColor = MPTheme.primaryColor
                )

                btnApply.show()
                btnApply.setClickWithDebounce {
                    validate()
                }
            }

            btnClear.setTextColor(MPTheme.primaryColor)
            btnDel.setTextColor(MPTheme.primaryColor)

            btnOne.setOnClickListener { onNumberButtonClicked(1) }
            btnTwo.setOnClickListener { onNumberButtonClicked(2) }
            btnThree.setOnClickListener { onNumberButtonClicked(3) }
            btnFour.setOnClickListener { onNumberButtonClicked(4) }
            btnFive.setOnClickListener { onNumberButtonClicked(5) }
            btnSix.setOnClickListener { onNumberButtonClicked(6) }
            btnSeven.setOnClickListener { onNumberButtonClicked(7) }
            btnEight.setOnClickListener { onNumberButtonClicked(8) }
            btnNine.setOnClickListener { onNumberButtonClicked(9) }
            btnZero.setOnClickListener { onNumberButtonClicked(0) }
            btnDel.setOnClickListener { removePinByOne() }
            btnClear.setOnClickListener {
                clearAll()
                // If the box was checked, its listener runs and resets isShowNegative to false.
                // refreshAmount then returns early because the digits were just cleared.
                addOpenItemNamePriceLayoutBinding.isNegativeCheckBox.isChecked = false

            }
        }
    }

    private fun onNumberButtonClicked(number: Int) {
        MPUtility.hideKeyboard(addOpenItemNamePriceLayoutBinding.numberContainer)
        // Once 12 digits are held, further digits are dropped. The largest amount is therefore
        // 9999999999.99.
        if (enteredAmountStr.length < 12) {
            enteredAmountStr.append(number)
        } else {
            enteredAmountStr.setLength(12) //Max 12 digits are allowed
        }
        refreshAmount(isShowNegative)
    }

    /**
     * Example: digits "125" become 125 / 100 = 1.25. With the sign flag set this becomes -1.25,
     * and the display shows the value from getAmountDoubleDigitDecimal.
     */
    private fun refreshAmount(isShowNegative: Boolean) {
        // An empty digit string leaves currentAmount and the display untouched, so callers that
        // clear the digits must reset them themselves.
        if (enteredAmountStr.isEmpty())
            return
        currentAmount = enteredAmountStr.toString().toDouble().div(100)
        currentAmount = if (isShowNegative) {
            -abs(currentAmount)
        } else {
            abs(currentAmount)
        }
        addOpenItemNamePriceLayoutBinding.tvAmount.text = getAmountDoubleDigitDecimal(currentAmount)
    }

    private fun removePinByOne() {
        if (enteredAmountStr.isNotEmpty()) {
            enteredAmountStr.setLength(enteredAmountStr.length - 1)
            // This value is always positive. The call to refreshAmount below re-applies the sign
            // when digits remain.
            currentAmount =
                if (enteredAmountStr.isNotEmpty()) enteredAmountStr.toString().toDouble()
                    .div(100) else 0.0
        }
        // This line covers the case where the last digit was removed and refreshAmount would
        // return early, leaving 0.00 shown. For example, "125" trimmed to "12" shows 0.12.
        addOpenItemNamePriceLayoutBinding.tvAmount.text = getAmountDoubleDigitDecimal(currentAmount)
        refreshAmount(isShowNegative)
    }

    fun validate() {

        addOpenItemNamePriceLayoutBinding.apply {

            // Only the name is checked. A zero amount passes and is written to the model as 0.0.
            if (txtItemName.text.isNullOrEmpty()) {
                // Chooses the modifier wording when the model is an open modifier.
                if (model.isOpenMod) {
                    QMessage.showToast(localizedString(R.string.please_enter_the_modifier_name))
                } else {
                    QMessage.showToast(localizedString(R.string.enter_item_name))
                }
                return
            }

            model.apply {
                updatedProductName = txtItemName.text.toString()
                autoFilledAmount = currentAmount
            }

            // Dismisses first, then passes the same model instance, now carrying the updated name
            // and amount, to the listener.
            dismiss()
            listener.onOpenItemUpdate(model)
        }
    }

    private fun clearAll() {
        // Keeps isShowNegative as it is. The clear button handler unchecks the box separately.
        enteredAmountStr.setLength(0)
        currentAmount = 0.0
        addOpenItemNamePriceLayoutBinding.tvAmount.text = getAmountDoubleDigitDecimal(currentAmount)
    }


    /**
     * Top bar close callback. It only dismisses, with no listener call and no model change.
     */
    override fun onCloseDialog() {
        dismiss()
    }

}

/*
* Entering a zero causes more zeros to be added to the amount field, making the amount larger and larger
* If the amount is 1.00 and a zero is added, 1.00 becomes 10.00. Adding a second zero creates 100.00
* */
