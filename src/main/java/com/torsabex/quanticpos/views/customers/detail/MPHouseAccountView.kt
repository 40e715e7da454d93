/*
 * A customer-detail panel that shows a customer's house account credit limit and outstanding
 * balance, with a pay button and a pencil icon for editing the balance. The constructor builds and
 * styles the child views once; updateDataForUi then stores the customer, fills in the texts, shows
 * or hides the pay button and lays everything out again through setFrameOfActivityView. That
 * layout reads the panel's own layoutParams width, so the parent must assign layout params before
 * the first data update. Balance edits pass through an employee privilege check or a manager PIN
 * before the edit dialog opens, and a confirmed edit asks the delegate to refresh.
 */
package com.torsabex.quanticpos.views.customers.detail

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import kotlin.math.abs

class MPHouseAccountView(private val ctx: Context, private val listeners: MPCustomerDetailHouseCashViewDelegate) : MPBaseView(ctx), AddressListener {
    /**
     * Pay clicks are forwarded through this reference, and get() yields null only once the
     * delegate has been collected; the refresh after a balance edit uses the listeners property
     * directly.
     */
    private val listenerRef: WeakReference<MPCustomerDetailHouseCashViewDelegate> = WeakReference(listeners)
    private var customerDM: MPCustomerDM? = null
    private var cbCustomer: CBCustomer? = null
    private val tvHouseAccLimitTxt = MaterialTextView(ctx)
    private val tvHouseAccLimitValue = MaterialTextView(ctx)
    private val tvHouseAccBalanceTxt = MaterialTextView(ctx)
    private val tvHouseAccBalanceValue = MaterialTextView(ctx)
    private val btnPay = MaterialButton(ctx)
    /**
     * The same width is used for all four sides of the panel's border.
     */
    private val border = MPUtility.kDefaultBorderWidth()
    private val btnEditBalance =MaterialTextView(ctx)
    //Initializers....................
    init {
        initializeAllView()
    }

    /**
     * Children are added before styling and before any layout pass; their positions come only from
     * the layout params set in setFrameOfActivityView.
     */
    private fun initializeAllView() {
        addView(btnPay)
        addView(tvHouseAccBalanceTxt)
        addView(tvHouseAccBalanceValue)
        addView(tvHouseAccLimitTxt)
        addView(tvHouseAccLimitValue)
        addView(btnEditBalance)
        designActivityView()
    }

    private fun designActivityView() {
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
        btnPay.setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, MPUtility.kDefaultExtraSmallPadding(), 0)
        btnPay.setOnClickListener {
            listenerRef.get()?.clickDelegateToPayHouseCash(this)
        }

        tvHouseAccBalanceTxt.text = context.getString(R.string.house_account_balance) + ":"
        tvHouseAccBalanceTxt.typeface = MPTheme.regularFont
        tvHouseAccBalanceTxt.setCustomTextSize(R.dimen._7ssp)
        tvHouseAccBalanceTxt.setTextColor(MPTheme.darkColor)

        // A zero amount is a placeholder that is shown until updateDataForUi supplies the real
        // balance.
        tvHouseAccBalanceValue.text = getAmountWithCurrency(0.0)
        tvHouseAccBalanceValue.typeface = MPTheme.regularFont
        tvHouseAccBalanceValue.setCustomTextSize(R.dimen._8ssp)
        tvHouseAccBalanceValue.setTextColor(MPTheme.darkColor)

        tvHouseAccLimitTxt.text = context.getString(R.string.house_account_limit) + ":"
        tvHouseAccLimitTxt.typeface = MPTheme.regularFont
        tvHouseAccLimitTxt.setCustomTextSize(R.dimen._7ssp)
        tvHouseAccLimitTxt.setTextColor(MPTheme.darkColor)

        tvHouseAccLimitValue.text = getAmountWithCurrency(0.0)
        tvHouseAccLimitValue.typeface = MPTheme.mediumFont
        tvHouseAccLimitValue.setCustomTextSize(R.dimen._10ssp)
        tvHouseAccLimitValue.setTextColor(MPTheme.darkColor)
        tvHouseAccLimitValue.setOnClickListener {
        }

        btnEditBalance.typeface =MPTheme.fontIcon
        btnEditBalance.setCustomTextSize(R.dimen._9ssp)
        btnEditBalance.setTextColor(MPTheme.darkGrayColor)
        btnEditBalance.text = localizedString(R.string.icon_edit_pencil)
        // The debounced click keeps rapid taps from stacking several privilege checks or PIN
        // dialogs.
        btnEditBalance.setClickWithDebounce {
            performManagerPinHouseAccBalanceEdit()
        }
        // Pay is forwarded only after updateDataForUi has supplied a non-null CBCustomer, so the
        // delegate always receives a view with a customer set.
        btnPay.setOnClickListener {
            if (cbCustomer != null) {
                listenerRef.get()?.clickDelegateToPayHouseCash(this)
            }
        }

        setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        // A bottom padding plus a rounded border on a white background frame the two rows.
        addBorderWithBg(this, MPTheme.borderGrayColor2, MPTheme.whiteColor, border, border, border, border, MPUtility.dialogCornerRadius.toFloat())
    }

    /**
     * Lays out two rows with absolute positions. Row one puts the limit label at the left padding
     * and the limit value flush right. Row two puts the balance label at the left and packs, from
     * right to left, the pay button (when visible), the edit icon and the balance value. With
     * width 400, padding 8, pay 80, edit 20 and value 60, the x positions are 312, 284 and 216;
     * with pay hidden they become 372 and 304.
     */
    fun setFrameOfActivityView()
    {
        // This must be a concrete pixel width, because MATCH_PARENT and WRAP_CONTENT are negative
        // constants and would push the right-aligned children off the left edge.
        val measuredWidth = layoutParams.width

        var yPadding = MPUtility.kDefaultInternalSmallPadding()

        // measure(0, 0) is an UNSPECIFIED spec, so each child reports its natural content size,
        // which is then used as its fixed width and height.
        tvHouseAccLimitTxt.measure(0, 0)
        tvHouseAccLimitTxt.invalidate()
        tvHouseAccLimitTxt.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(),yPadding,tvHouseAccLimitTxt.measuredWidth,tvHouseAccLimitTxt.measuredHeight)

        tvHouseAccLimitValue.measure(0, 0)
        tvHouseAccLimitValue.invalidate()
        tvHouseAccLimitValue.layoutParams = MPUtility.getConstraintLayoutParam(measuredWidth-tvHouseAccLimitValue.measuredWidth - MPUtility.kDefaultInternalSmallPadding(),yPadding,tvHouseAccLimitValue.measuredWidth,tvHouseAccLimitValue.measuredHeight)

        // The second row starts below the limit value, which is usually the taller view of row one
        // because of its larger text size.
        yPadding += tvHouseAccLimitValue.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        tvHouseAccBalanceTxt.measure(0, 0)
        tvHouseAccBalanceTxt.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(),yPadding,tvHouseAccBalanceTxt.measuredWidth,tvHouseAccBalanceTxt.measuredHeight)

        tvHouseAccBalanceValue.measure(0, 0)

        // The cursor starts at the right edge and moves left by each child's width plus one gap.
        var xPadding = measuredWidth
        if(btnPay.visibility== View.VISIBLE) {
            btnPay.measure(0, 0)
            xPadding -= (btnPay.measuredWidth + MPUtility.kDefaultInternalSmallPadding())
            btnPay.layoutParams = MPUtility.getConstraintLayoutParam(xPadding, yPadding, btnPay.measuredWidth, btnPay.measuredHeight)
        }
        btnEditBalance.measure(0, 0)
        xPadding -= (btnEditBalance.measuredWidth + (if(btnPay.visibility== View.VISIBLE) MPUtility.kDefaultInternalSmallPadding() else MPUtility.kDefaultInternalSmallPadding()))
        btnEditBalance.layoutParams = MPUtility.getConstraintLayoutParam(xPadding, yPadding, btnEditBalance.measuredWidth, btnEditBalance.measuredHeight)

        tvHouseAccBalanceValue.measure(0, 0)
        xPadding -= (tvHouseAccBalanceValue.measuredWidth + (if(btnPay.visibility== View.VISIBLE) MPUtility.kDefaultInternalSmallPadding() else MPUtility.kDefaultInternalSmallPadding()))
        tvHouseAccBalanceValue.layoutParams = MPUtility.getConstraintLayoutParam(xPadding, yPadding, tvHouseAccBalanceValue.measuredWidth, tvHouseAccBalanceValue.measuredHeight)
    }

    /**
     * Balance view also used to edit house balance using manager pin once permission granted
     * */
    internal fun performHouseAccountBalanceEdit() {
        // The local copy gives the dialog callback a stable customer even if updateDataForUi
        // replaces the field while the dialog is open; with no customer, nothing is shown.
        val cbCustomer = cbCustomer
        cbCustomer?.let {
            MPDialogManager.showEditHouseAccountBalanceDialog(it) { isAllowed, amountReduced, reason ->
                if (isAllowed) {
                    // amountReduced and reason come straight from the dialog, and the delegate
                    // refresh runs only after the manager call returns.
                    MPCustomerManager.updateHouseAccountBalance(amountReduced, it, reason)
                    listeners.refreshHouseCashBalance()
                }
            }
        }
    }

    /**
     * An employee whose allowHouseAccountBalanceEdit privilege has value 1 goes straight to the
     * edit dialog. Anyone else first sees a not-authorized notice, and only its positive action
     * opens the manager PIN pad for the same privilege key; dismissing the notice ends the flow.
     */
    private fun performManagerPinHouseAccBalanceEdit(){
        val empPrivilege = MPEmployeeManager.findPrivilege("allowHouseAccountBalanceEdit")
        if (empPrivilege != null && empPrivilege.value == 1) {
            performHouseAccountBalanceEdit()
        } else {
            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin), localizedString(R.string.ok), localizedString(R.string.you_are_not_authorized_to_edit), "", object : CommonListeners {
                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog("allowHouseAccountBalanceEdit", 1, object : ManagerPinListener {
                        override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                            performHouseAccountBalanceEdit()
                        }

                        override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                            // A PIN that lacks the privilege only produces a toast, and the
                            // balance stays unchanged.
                            QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
                        }
                    })
                }
            })
        }
    }

    /**
     * Stores the customer for the pay and edit actions and then refreshes every value. A null
     * cbCustomer shows a 0.0 limit and the balance as the manager returns it, or 0.0 when that is
     * null.
     */
    fun updateDataForUi(customerDM: MPCustomerDM, cbCustomer: CBCustomer?) {
        this.customerDM = customerDM
        this.cbCustomer = cbCustomer
        val creditLimit = cbCustomer?.getCreditLimit() ?: 0.0
        // When the global flag equals 1, the limit shows the not-available text in place of an
        // amount.
        if(MPCommonFunctions.disableHouseAccountLimit == 1){
            tvHouseAccLimitValue.text = localizedString(R.string.common_na)
        }else{
            tvHouseAccLimitValue.text = getAmountWithCurrency(creditLimit)
        }
        // The sign carries meaning and only the magnitude is displayed. A balance of 25.5 shows
        // 25.5 in red with the pay button visible, while -10.0 shows 10.0 in green and 0.0 shows
        // in green, both with the pay button hidden.
        var balanceOfCustomer = MPCustomerManager.getHouseCashBalance(cbCustomer) ?: 0.0
        tvHouseAccBalanceValue.text = getAmountWithCurrency(abs(balanceOfCustomer))
        if (balanceOfCustomer > 0.0) {
            tvHouseAccBalanceValue.setTextColor(MPTheme.redColor)
            btnPay.show()
        } else {
            tvHouseAccBalanceValue.setTextColor(MPTheme.itemGreenColor)
            btnPay.hide()
        }
        // Layout must run again because the text widths and the pay button's visibility may have
        // changed.
        setFrameOfActivityView()
    }

    /**
     * Callbacks implemented by the screen that hosts this panel, which is passed to itself on pay
     * so the host can identify the source.
     */
    interface MPCustomerDetailHouseCashViewDelegate {
        fun refreshHouseCashBalance()
        fun clickDelegateToPayHouseCash(vw:MPHouseAccountView)
    }

    /**
     * A plain holder for a customer ID, a house item and an amount, which default to an empty ID,
     * no item and 0.0.
     */
    class MPHouseCashInformationObject {
        var customerID: String = ""
        var houseItem: CBItem? = null
        var amount: Double = 0.0
    }
}
