/*
 * Shows a bordered card with a customer's house-account limit on the first row and balance on the
 * second. A Pay button sits beside the balance. updateDataForUi reads creditLimit and
 * redeemedCredit from the CBCustomer, treating null as 0. It shows "N/A" for the limit when
 * house-account limits are disabled, shows the Pay button only for a positive balance, and then
 * calls setFrameOfActivityView. That layout step right-aligns the values against
 * layoutParams.width, so the width must be set first. Pay taps go to the delegate only after a
 * customer has been supplied.
 */
package com.torsabex.quanticpos.views.employee.detail

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme

class MPHouseAccountView(private val ctx: Context, private val listeners: MPCustomerDetailHouseCashViewDelegate): MPBaseView(ctx), AddressListener {

    /**
     * Receives the Pay tap, with this view passed in so the caller can tell which card sent it.
     */
    interface MPCustomerDetailHouseCashViewDelegate {
        fun clickDelegateToPayHouseCash(vw: MPHouseAccountView)
    }

    /**
     * Holds an amount, a customer id and an optional house item together. Nothing in this view
     * fills it.
     */
    class MPHouseCashInformationObject {
        var amount: Double = 0.0
        var customerID: String = ""
        var houseItem: CBItem? = null
    }

    private val tvHouseAccLimitTxt: MaterialTextView = MaterialTextView(context)
    private val tvHouseAccLimitValue: MaterialTextView = MaterialTextView(context)
    private val tvHouseAccBalanceTxt: MaterialTextView = MaterialTextView(context)
    private val tvHouseAccBalanceValue: MaterialTextView = MaterialTextView(context)
    private val btnPay: MaterialButton = MaterialButton(context)

    private var cbCustomer: CBCustomer? = null
    /**
     * One width is used for all four border sides in designActivityView.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    private var customerDM: MPCustomerDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView(){

        this.addView(btnPay)

        this.addView(tvHouseAccBalanceTxt)
        this.addView(tvHouseAccBalanceValue)

        this.addView(tvHouseAccLimitTxt)
        this.addView(tvHouseAccLimitValue)

        designActivityView()
    }

    private fun designActivityView(){

        btnPay.text = localizedString(R.string.pay)
        btnPay.typeface = MPTheme.mediumFont
        btnPay.setCustomTextSize(R.dimen._7ssp)
        btnPay.gravity = Gravity.CENTER
        btnPay.setTextColor(MPTheme.whiteColor)
        btnPay.insetBottom = 0
        btnPay.insetTop = 0
        btnPay.backgroundTintList = ColorStateList.valueOf(MPTheme.cashGreenColor)
        btnPay.cornerRadius = customSizeDimens(R.dimen._3sdp).toInt()
        btnPay.isAllCaps = false
        btnPay.setPadding(MPUtility.kDefaultExtraSmallPadding(),
            0,
            MPUtility.kDefaultExtraSmallPadding(),
            0)
        // The listener set further down replaces this one. The working behaviour is therefore the
        // later one, which checks for a customer first.
        btnPay.setOnClickListener {
            listeners.clickDelegateToPayHouseCash(this)
        }

        // A colon is added to the localized label so each row reads as "label: value".
        tvHouseAccBalanceTxt.text = context.getString(R.string.house_account_balance)+":"
        tvHouseAccBalanceTxt.typeface = MPTheme.regularFont
        tvHouseAccBalanceTxt.setCustomTextSize(R.dimen._7ssp)
        tvHouseAccBalanceTxt.setTextColor(MPTheme.darkColor)

        tvHouseAccBalanceValue.text = getAmountWithCurrency(0.0)
        tvHouseAccBalanceValue.typeface = MPTheme.regularFont
        tvHouseAccBalanceValue.setCustomTextSize(R.dimen._8ssp)
        tvHouseAccBalanceValue.setTextColor(MPTheme.darkColor)

        tvHouseAccLimitTxt.text = context.getString(R.string.house_account_limit)+":"
        tvHouseAccLimitTxt.typeface = MPTheme.regularFont
        tvHouseAccLimitTxt.setCustomTextSize(R.dimen._7ssp)
        tvHouseAccLimitTxt.setTextColor(MPTheme.darkColor)

        tvHouseAccLimitValue.text = getAmountWithCurrency(0.0)
        tvHouseAccLimitValue.typeface = MPTheme.mediumFont
        tvHouseAccLimitValue.setCustomTextSize(R.dimen._10ssp)
        tvHouseAccLimitValue.setTextColor(MPTheme.darkColor)
        tvHouseAccLimitValue.setOnClickListener {
        }

        // Taps before updateDataForUi has received a non-null customer do nothing.
        btnPay.setOnClickListener {
            if(cbCustomer != null){
                listeners.clickDelegateToPayHouseCash(this)
            }
        }
        this.setPadding(0,0, 0,
            MPUtility.kDefaultInternalSmallPadding())

        // Gray border with a white fill, the same width on every side, and the dialog corner
        // radius.
        this.addBorderWithBg(MPTheme.borderGrayColor2, MPTheme.whiteColor, border, border, border, border, MPUtility.getDialogCornerRadius())

    }

    /**
     * Lays out two rows. Labels sit at the left padding, and values are right-aligned to vwWidth
     * minus the padding. The balance row's right edge moves left when the Pay button is visible.
     */
    fun setFrameOfActivityView(){
        var vwWidth = layoutParams.width
        var currentY = MPUtility.kDefaultInternalSmallPadding()

        tvHouseAccLimitTxt.measure(0,0)
        tvHouseAccLimitTxt.invalidate()
        tvHouseAccLimitTxt.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(),
            currentY, tvHouseAccLimitTxt.measuredWidth, tvHouseAccLimitTxt.measuredHeight)

        tvHouseAccLimitValue.measure(0,0)
        tvHouseAccLimitValue.invalidate()
        // Example: width 300, padding 8 and a value 70 wide give x = 300 - 70 - 8 = 222, so the
        // value ends 8 pixels from the edge.
        tvHouseAccLimitValue.layoutParams = MPUtility.getConstraintLayoutParam((vwWidth) - (tvHouseAccLimitValue.measuredWidth) - MPUtility.kDefaultInternalSmallPadding(),
            currentY, tvHouseAccLimitValue.measuredWidth, tvHouseAccLimitValue.measuredHeight)

        currentY += tvHouseAccLimitValue.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
        tvHouseAccBalanceTxt.measure(0,0)
        tvHouseAccBalanceTxt.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), currentY,
            tvHouseAccBalanceTxt.measuredWidth, tvHouseAccBalanceTxt.measuredHeight)

        tvHouseAccBalanceValue.measure(0,0)
        // This check works because updateDataForUi calls show or hide on the button before it
        // triggers layout.
        if(btnPay.visibility == View.VISIBLE){
            btnPay.measure(0,0)
            // Example: width 300, padding 8 and a button 60 wide shrink vwWidth to 232. The button
            // sits at x 232 and ends 8 pixels from the right edge.
            vwWidth -= (btnPay.measuredWidth + MPUtility.kDefaultInternalSmallPadding())
            btnPay.layoutParams = MPUtility.getConstraintLayoutParam(vwWidth, currentY, btnPay.measuredWidth, btnPay.measuredHeight)
        }
        tvHouseAccBalanceValue.measure(0,0)
        // The balance value then right-aligns to the shrunken width. With a value 50 wide, x = 232
        // - 58 = 174, which leaves an 8-pixel gap before the button.
        val x = vwWidth - (tvHouseAccBalanceValue.measuredWidth + MPUtility.kDefaultInternalSmallPadding())
        tvHouseAccBalanceValue.layoutParams = MPUtility.getConstraintLayoutParam(x,currentY, tvHouseAccBalanceValue.measuredWidth, tvHouseAccBalanceValue.measuredHeight)

    }

    fun updateDataForUi(customerDM: MPCustomerDM, cbCustomer: CBCustomer?){
        this.customerDM = customerDM
        this.cbCustomer = cbCustomer

        var houseAccLimit = 0.0
        if(cbCustomer != null){
            // A customer without a credit limit shows the same amount as one with no customer at
            // all, namely zero.
            houseAccLimit = cbCustomer.creditLimit ?: 0.0
        }


        // Only the value 1 switches the limit to "N/A". Any other value shows the amount.
        if(MPCommonFunctions.getDisableHouseAccountLimit() == 1){
            tvHouseAccLimitValue.text = localizedString(R.string.common_na)
        }else{
            tvHouseAccLimitValue.text = getAmountWithCurrency(houseAccLimit)
        }

        // The same variable is reused to hold the balance, which comes from redeemedCredit.
        houseAccLimit = 0.0
        if(cbCustomer != null){
            houseAccLimit = cbCustomer.redeemedCredit ?: 0.0
        }

        tvHouseAccBalanceValue.text = getAmountWithCurrency(houseAccLimit)

        // A zero or negative balance hides the button, so the balance value moves back to the
        // right edge in the next layout.
        if(houseAccLimit > 0) btnPay.show() else btnPay.hide()
        // Layout runs again because the text widths and the button's visibility may have changed.
        setFrameOfActivityView()
    }
}
