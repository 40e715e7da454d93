package com.torsabex.quanticpos.views.customers.detail

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.helpers.CBConfigKeys
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBTaxExempt
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener
import java.lang.ref.WeakReference

/**
 * The customer's details tab: contact card on the left, house account and loyalty points on the right.
 */
class MPCustomerDetailFragmentView(private val ctx: Context, listener: CustomerListener) : MPBaseView(ctx),
    MPHouseAccountView.MPCustomerDetailHouseCashViewDelegate {

    private val listenerRef = WeakReference(listener)
    private val vwContactDetail = MPCustomerContactDetailView(ctx, listener)
    private val vwHouseAccount = MPHouseAccountView(ctx, this)
    private val tvPoints = MaterialTextView(ctx)
    private val tvOrders = MaterialTextView(ctx)
    private var cbCustomer: CBCustomer? = null
    private var customerOrders = ArrayList<CBOrder>()

    init {
        addView(vwContactDetail)
        addView(vwHouseAccount)
        addView(tvPoints)
        addView(tvOrders)
        setBackgroundColor(MPTheme.whiteColor)
        for (tv in listOf(tvPoints, tvOrders)) {
            tv.typeface = MPTheme.regularFont
            tv.setCustomTextSize(R.dimen._8ssp)
            tv.setTextColor(MPTheme.darkColor)
        }
        // Tapping the points opens the entry of a new points value, for an employee who may edit points or behind a manager's PIN.
        tvPoints.setOnClickListener {
            if (MPEmployeeManager.getIntValueForKey(CBConfigKeys.Priv_AllowEditingLoyaltyPoints) == 1) showEnterLoyaltyPointsPopup()
            else MPDialogManager.showManagerPinPadDialog(CBConfigKeys.Priv_AllowEditingLoyaltyPoints, 1, ValidateEditPointsPinListener(this))
        }
    }

    /** Needs layoutParams with pixel sizes. */
    fun setFrameOfActivityView() {
        val w = layoutParams.width
        val h = layoutParams.height
        val pad = MPUtility.kDefaultMediumPadding()
        val leftWidth = (w * 0.6).toInt() - pad * 2
        vwContactDetail.layoutParams = MPUtility.getConstraintLayoutParam(pad, pad, leftWidth, h - pad * 2)
        vwContactDetail.setFrameOfActivityView()
        val x = pad * 2 + leftWidth
        val rightWidth = w - x - pad
        val houseHeight = h / 3
        vwHouseAccount.layoutParams = MPUtility.getConstraintLayoutParam(x, pad, rightWidth, houseHeight)
        vwHouseAccount.setFrameOfActivityView()
        var y = pad * 2 + houseHeight
        for (tv in listOf(tvPoints, tvOrders)) {
            tv.measure(0, 0)
            tv.layoutParams = MPUtility.getConstraintLayoutParam(x, y, rightWidth, tv.measuredHeight)
            y += tv.measuredHeight + pad
        }
    }

    fun updateDataForUi(customerDM: MPCustomerDM, cbCustomer: CBCustomer?) {
        this.cbCustomer = cbCustomer
        vwContactDetail.updateDataForUi(customerDM, cbCustomer)
        vwHouseAccount.updateDataForUi(customerDM, cbCustomer)
        tvPoints.text = localizedString(R.string.points) + ": " + (cbCustomer?.loyaltyPoints ?: 0.0)
        handleOrders(customerOrders)
    }

    /** Keeps the customer's orders that a lookup handed over and shows how many there are. */
    fun handleOrders(orders: ArrayList<CBOrder>) {
        customerOrders = orders
        tvOrders.text = localizedString(R.string.orders) + ": " + orders.size
    }

    /** Asks for the customer's new points value and stores it. */
    fun showEnterLoyaltyPointsPopup() {
        val customer = cbCustomer ?: return
        MPDialogManager.showAmountEnterDialog(localizedString(R.string.enter_points), object : AmountListener {
            override fun onAmountEnter(amount: Int) {
                MPCustomerManager.handleCustomerAfterEditingPoints(amount.toDouble(), customer)
                listenerRef.get()?.onRefreshCustomer()
            }
        }, MPAmountPadType.NUMBER)
    }

    /** The pre-order becomes the next order: the order screen starts it with the first item. */
    fun startNewOrderFromPreorder(preOrder: CBOrder) {
        MPAddOrderManager.setPreOrder(preOrder)
        MPCommonFunctions.goToOrderScreen()
    }

    /** After a balance edit the panel shows the same customer again, read back from the database. */
    override fun refreshHouseCashBalance() {
        val (customerDM, customer) = MPCustomerManager.getCustomerDetailForView(cbCustomer?.customerID ?: return)
        customer?.let { listenerRef.get()?.onRefreshSingleCustomer(customerDM, it) }
    }

    /**
     * Pays the customer's house account balance: a new order for her holds one house account item
     * priced at the balance, and the order screen takes its payment.
     */
    override fun clickDelegateToPayHouseCash(vw: MPHouseAccountView) {
        val customer = cbCustomer ?: return
        val houseCash = MPHouseAccountView.MPHouseCashInformationObject()
        houseCash.customerID = customer.customerID
        houseCash.amount = MPCustomerManager.getHouseCashBalance(customer) ?: 0.0
        houseCash.houseItem = CBItem(itemID = "houseAccount", name = localizedString(R.string.house_account_balance))
        if (MPAddOrderManager.currentOrder != null) {
            MPAddOrderManager.removeCurrentOrder(true)
        }
        MPAddOrderManager.setCurrentCustomer(customer)
        MPAddOrderManager.setDefaultServiceArea()
        val model = MPAddItemModel()
        model.currentItem = houseCash.houseItem
        model.itemType = MPAddOrderManager.ITEM_TYPE_HOUSE_ACCOUNT
        model.itemPrice = houseCash.amount
        model.houseAccountItem = houseCash
        // The balance is paid as it stands, with no tax on it.
        model.taxExempt = CBTaxExempt()
        MPAddOrderManager.addItemToCart(model)
        MPCommonFunctions.goToOrderScreen()
    }
}
