/*
 * Shows a customer list dialog that loads customers page by page from MPCustomerManager and hands
 * the chosen customer to the caller's CustomerListener. The dialog builds a frame layout, puts an
 * MPCustomerListDialogView inside it, and registers itself as that view's customer and address
 * listener. Each loaded page is split in two: the view gets the display data, and the dialog keeps
 * the CBCustomer records so a selection can be matched back to its full record. Top-bar actions
 * close the dialog and then open the express-check or TPC dialogs, which may first ask before
 * Skandata discounts are removed.
 */
package com.torsabex.quanticpos.dialogs.customer.list

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPCustomerListDialog(
    private val ctx: Context,
    private val customFields: HashMap<String, Any>?,
    private val listener: CustomerListener,
) : MPBaseDialog(ctx),
    CustomerListener,
    AddressListener,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var mainLayout: FrameLayout
    private var contentView: MPCustomerListDialogView? = null
    /**
     * Accumulates CBCustomer records across pages so onCustomerSelect can find the full record for
     * a displayed row.
     */
    private var cbCustomerList: ArrayList<CBCustomer> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPCustomerListDialogView(ctx, customFields, this, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        // Posts the first page load (offset 0) to the main looper, to run 100 ms after onCreate
        // returns.
        Handler(Looper.getMainLooper()).postDelayed({ onCustomerRefresh(0) }, 100)
    }

    private fun setFrameOfView() {
        val w: Int = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val h: Int = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView?.layoutParams = MPUtility.getFrameLayoutParam(0, 0, w, h)
        contentView?.setFrameOfActivityView()
    }

    override fun onCustomerRefresh(
        offSet: Int,
        filterStr: String,
    ) {
        MPCustomerManager.getAllCustomers(offSet, filterStr) { response ->
            if (offSet == 0) cbCustomerList.clear()
            cbCustomerList.addAll(response.second)
            // The first part of the response goes to the view for display, and the second part is
            // what was cached above.
            contentView?.updateList(response.first)
        }
    }

    override fun onCustomerSelect(customerDM: MPCustomerDM) {
        dismiss()
        // first throws NoSuchElementException if no cached record has this customerID.
        val selectedCustomer = cbCustomerList.first { it.customerID == customerDM.customerID }
        MPCustomerManager.validateCustomerPointsAndUpdate(selectedCustomer)
        listener.onCustomerSelect(selectedCustomer)
    }

    override fun onShowPreviousOrders() {
    }

    override fun onAddCustomerClicked() {
        MPDialogManager.showEditCustomerDialog(null) { customer ->
            val isFromOrderScreen = customFields?.get("isFromOrderScreen") as? Boolean ?: false
            // A new customer is passed straight to the listener only from the order screen.
            // Otherwise the dialog stays open and the view's refreshOrder is called with 0.
            if (isFromOrderScreen && customer != null) {
                this@MPCustomerListDialog.dismiss()
                MPCustomerManager.validateCustomerPointsAndUpdate(customer)
                listener.onCustomerSelect(customer)
            } else {
                contentView?.refreshOrder(0)
            }
        }
    }

    override fun onCloseDialog() {
        dismiss()
    }

    override fun onSaveClicked(type: String) {
        dismiss()
        // The match is case-insensitive. A blank check order is started only when no current order
        // exists, so an existing order is reused.
        if (type.equals("ExpressCheck", true)) {
            if (MPAddOrderManager.currentOrder == null) {
                MPAddOrderManager.startANewOrder(mapOf("createBlankCheck" to true))
            }
            MPDialogManager.showExpressCheckDialog(ctx)
        } else {
            processGenericTpc(type)
        }
    }

    override fun onLeftImageClicked(type: String) {
        dismiss()
        processGenericTpc(type)
    }

    private fun processGenericTpc(type: String) {
        // A case-insensitive match is replaced with the exact rawValue, so the == comparison below
        // works whatever the casing of the input.
        var dynamicType = type
        if (dynamicType.equals(
                MPModuleKey.SKANDATA_MODULE.rawValue,
                ignoreCase = true,
            )
        ) {
            dynamicType = MPModuleKey.SKANDATA_MODULE.rawValue
        } else if (dynamicType.equals(
                MPModuleKey.COMO_MODULE.rawValue,
                ignoreCase = true,
            )
        ) {
            dynamicType = MPModuleKey.COMO_MODULE.rawValue
        }

        // Only one TPC view may be open; a second request just shows a toast.
        if (MPAddOrderManager.tpcViewOpen) {
            QMessage.showToast("COMO is already opened in another window")
            return
        }

        // The opening is deferred so it can run either right away or after the user confirms.
        val openTpc = {
            MPDialogManager.showGenericTpcDialog(ctx, mapOf("type" to dynamicType))
        }

        val currentCheck = MPAddOrderManager.currentCheck
        val checkId = currentCheck?.checkID
        // Whether any cart of the current check already carries a Skandata discount
        val hasDiscount =
            currentCheck?.cartList?.any { cart ->
                cart.discountList?.any { discount ->
                    discount.applyType == MPModuleKey.SKANDATA_MODULE.rawValue
                } ?: false
            } ?: false

        // The prompt appears only for Skandata, with a current check, when a cart already has a
        // Skandata discount. Only the positive answer opens the dialog.
        if (dynamicType == MPModuleKey.SKANDATA_MODULE.rawValue && checkId != null && hasDiscount) {
            MPDialogManager.showSmallConfirmationDialog(
                "Yes",
                "No",
                "Remove existing Skandata discounts and reapply?",
                "Skandata Discounts",
                object : CommonListeners {
                    override fun onPositive() {
                        MPAddOrderManager.removeSkanDataDiscountFromOrder(
                            MPAddOrderManager.currentOrder,
                            checkId,
                        )
                        // Totals are recalculated after the discounts are removed and before the
                        // TPC dialog reads the order.
                        MPAddOrderManager.refreshAllCalculation()
                        openTpc()
                    }
                },
            )
        } else {
            openTpc()
        }
    }
}
