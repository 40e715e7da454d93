/*
 * Shows a read-only ConnectPay account summary built from a loosely typed map: name, optional
 * phone and email rows, and the balance with its currency. The dialog cannot be cancelled by back
 * or outside taps, so only the close icon or the proceed button closes it. The proceed button
 * appears only when a callback is given; tapping it dismisses the dialog and then runs the
 * callback. initViews needs the binding that onCreate inflates and sets as content.
 */
package com.torsabex.quanticpos.dialogs.connectpay

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Window
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.databinding.DialogConnectPayBalanceBinding
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.formatPhoneNumber
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.paymenthelpers.MPConnectPayHelper
import com.torsabex.quanticpos.utils.MPTheme

class MPConnectPayBalanceDialog(
    private val context: Context,
    private val mapData: HashMap<String, Any>,
    private val callback: (() -> Unit)?
) :
    Dialog(context, R.style.CustomDialogTheme2) {
    private lateinit var customCommonDialogBinding: DialogConnectPayBalanceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        customCommonDialogBinding = DialogConnectPayBalanceBinding.inflate(layoutInflater)
        setContentView(customCommonDialogBinding.root)
        // Back presses and outside touches do nothing, which leaves the close icon as the way out
        // when there is no callback.
        setCancelable(false)
        window?.apply {
            attributes?.windowAnimations = R.style.CustomDialogAnimation // Apply animation style
        }
        initViews()
    }

    private fun initViews() {
        customCommonDialogBinding.btnProceed.backgroundTintList =
            ColorStateList.valueOf(MPTheme.primaryColor)

        customCommonDialogBinding.topBarLayout.ivClose.setClickWithDebounce {
            dismiss()
        }
        // callback is a private val, so the null check lets it be invoked inside the click lambda
        // without another check.
        if (callback != null) {
            customCommonDialogBinding.btnProceed.setClickWithDebounce {
                dismiss()
                callback.invoke()
            }
        } else {
            customCommonDialogBinding.btnProceed.hide()
        }

        // A missing or unconvertible balance becomes 0.0, so the balance row always shows a
        // currency amount.
        val balance = mapData["balance"].fromAnyToDouble() ?: 0.0
        val name = mapData["name"] as? String?
        val phoneNumber = mapData["phoneNumber"] as? String?
        val email = mapData["email"] as? String?
        customCommonDialogBinding.topBarLayout.tvTitle.text = MPConnectPayHelper.connectPayName
        // Unlike the phone and email rows, the name row is never hidden and always shows the
        // localized label.
        customCommonDialogBinding.tvName.text =
            "${localizedString(R.string.name)}: ${name?.formatName()}"
        // A null or empty number hides the row instead of showing a bare label; the same rule
        // applies to email below.
        if (phoneNumber.isNullOrEmpty()) {
            customCommonDialogBinding.tvPhone.hide()
        } else {
            customCommonDialogBinding.tvPhone.text =
                "${localizedString(R.string.phone_number)}: ${phoneNumber.formatPhoneNumber()}"
        }

        if (email.isNullOrEmpty()) {
            customCommonDialogBinding.tvEmail.hide()
        } else {
            customCommonDialogBinding.tvEmail.text =
                "${localizedString(R.string.email)}: $email"
        }
        customCommonDialogBinding.tvBalanceValue.text = balance.getAmountWithCurrency()
    }
}
