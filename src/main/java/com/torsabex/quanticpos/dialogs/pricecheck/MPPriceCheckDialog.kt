/*
 * Shows a price lookup for a scanned item and lets the cashier add it to the current order. While
 * the dialog is open it takes over barcode input. onCreate turns off the host screen's own barcode
 * handling and registers a receiver for scan broadcasts, and closeDialog undoes both, so every
 * exit goes through closeDialog. A new scan queries the local database by UPC and location, then
 * replaces currentItem, asking the user to pick when several items match, and repaints the price,
 * name and UPC through setItemPriceName. Adding to cart runs a chain of order-state guards before
 * handing the item to MPItemManager.
 */
package com.torsabex.quanticpos.dialogs.pricecheck

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.Window
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFullXMLDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.databinding.DialogPriceCheckLayoutBinding
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.helpers.MPUtility

/**
 * currentItem and scannedUPC start from the caller's scan and are replaced whenever a later scan
 * resolves to an item; scannedUPC is both shown on screen and passed on when adding.
 */
class MPPriceCheckDialog(
    private val context: Context,
    var currentItem: CBItem,
    private var scannedUPC: String
) : MPBaseFullXMLDialog(context) {

    private lateinit var dialogBinding: DialogPriceCheckLayoutBinding
    /**
     * Kept so closeDialog can unregister the same instance; it stays null until
     * initBroadCastReceiver runs in onCreate.
     */
    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window feature is requested before setContentView, as Android requires. The host
        // screen's barcode handling is switched off here and switched back on only in closeDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        (context as? MPBaseScreen)?.setDisableBarCodeHandle(true)
        // Inflate the custom layout
        dialogBinding = DialogPriceCheckLayoutBinding.inflate(layoutInflater)
        setContentView(dialogBinding.root)
        // Back press and outside touches can't dismiss the dialog, so closing always goes through
        // the buttons that call closeDialog.
        setCancelable(false)

        //Assign animation.
        val window = this.window
        window?.attributes?.apply {
            windowAnimations = R.style.CustomDialogAnimation
        }
        // Views are bound before the receiver is registered, so a scan that arrives at once finds
        // dialogBinding ready for setItemPriceName.
        initViews()
        initBroadCastReceiver()
    }

    private fun initViews() {

        dialogBinding.topBarLayout.ivClose.setClickWithDebounce {
            closeDialog()
        }
        // Add and close run in sequence, so the dialog closes even when addItemToCart returns
        // early after showing a guard toast.
        dialogBinding.btnAddCart.setClickWithDebounce {
            addItemToCart()
            closeDialog()
        }
        dialogBinding.btnCancel.setClickWithDebounce {
            closeDialog()
        }

        //Set attrs.
        dialogBinding.topBarLayout.tvTitle.text = localizedString(R.string.price_check)
        dialogBinding.tvPriceValue.setTextColor(MPTheme.colorGreen)

        // First fill uses the item and UPC passed to the constructor.
        setItemPriceName()
    }

    private fun initBroadCastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null) {
                    // The UPC comes from the broadcast's "scan_result" extra; a null or empty
                    // value is ignored and the current item stays on screen.
                    val scannedUPC = intent.getStringExtra("scan_result")
                    if (!scannedUPC.isNullOrEmpty() && scannedUPC.isNotEmpty())
                        handleNewScannedItem(scannedUPC)
                }
            }
        }
        val filter = IntentFilter("BarCodeScanEventGlobal")
        // From Android 13 a receiver registered at runtime must state whether it is exported, so
        // that overload is used there and the two-argument overload on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            this.context.registerReceiver(
                broadcastReceiver!!,
                filter,
                Context.RECEIVER_EXPORTED
            )
        else this.context.registerReceiver(broadcastReceiver!!, filter)
    }

    private fun handleNewScannedItem(scannedUPC: String) {
        // Looks up items with this UPC at the current location; an empty result changes nothing,
        // so the previous item and UPC stay displayed.
        val list = CouchbaseDBHelper6.getItemWithUPCCode(scannedUPC, MPLocationManager.locationID)
        if (list.isNotEmpty()) {
            this.scannedUPC = scannedUPC
            if (list.size > 1) {
                // Show dialog to select proper item if more than 1 is returned
                val showActivity = MPUtility.getTopActivity()
                // With no top activity to host the picker, a multi-match scan leaves currentItem
                // unchanged.
                if (showActivity != null) {
                    MPDialogManager.showCommonListDialog(
                        list.map { it.name },
                        localizedString(R.string.select_item),
                        showActivity,
                        object : CommonListeners {
                            override fun onItemSelect(position: Int, text: String) {
                                // The position indexes list directly because the picker was built
                                // from list.map in the same order.
                                currentItem = list[position]
                                setItemPriceName()
                            }
                        })
                }
                return
            }
            currentItem = list.first()
            setItemPriceName()
        }
    }

    /**
     * The service area is the initiated order's area when its ID is non-empty, otherwise the
     * default area. Example: default area A and an initiated order in area B give saID B; with no
     * initiated order, saID is A, or null when there is no default.
     */
    fun setItemPriceName() {
        val argumentSA = MPServiceAreaManager.getDefaultServiceArea()
        var saID: String? = argumentSA?.serviceAreaID
        val existingOrderSA = MPAddOrderManager.anyInitiatedOrder?.serviceAreaID
        if (existingOrderSA?.isNotEmpty() == true)
            saID                                 = MPAddOrderManager.anyInitiatedOrder?.serviceAreaID
        // Same lookup as matchedSA below, so both are null or both refer to the same area.
        val currentSA: CBServiceArea?            = saID?.let { MPServiceAreaManager.allServiceArea?.find { it.serviceAreaID == saID} }

        // Base price, with 0.0 when the item has none; it is replaced only by an area price found
        // in the checks below.
        var price = currentItem.price ?: 0.0
        if (saID != null) {
            val matchedSA = MPServiceAreaManager.allServiceArea?.find {it.serviceAreaID == saID}
            if (matchedSA != null) {
                // Example: base price 5.0, saPriceList holds B → 4.5, the flag is 1 and saID is B,
                // so 4.5 is shown; with the flag at 0, or with B missing from allServiceArea, 5.0
                // is shown. A matching entry whose price is null shows 0.0.
                if(!currentItem.saPriceList.isNullOrEmpty() && MPCommonFunctions.enableServiceAreaBasedItemPrice == 1) {
                    val priceForSA = currentItem.saPriceList?.find { it.serviceAreaID == currentSA?.serviceAreaID }
                    if (priceForSA != null) {
                        price = priceForSA.price ?: 0.0
                    }
                }
            }
        }
        dialogBinding.tvPriceValue.text = price.getAmountWithCurrency()
        dialogBinding.tvName.text = currentItem.name.formatName()
        dialogBinding.tvUPC.text = "UPC: $scannedUPC"
    }

    /**
     * Each guard shows a toast and returns before anything is added, in this order: paid order,
     * check lock, deposit, house account, then the add-to-cart privilege.
     */
    private fun addItemToCart() {
        if (MPAddOrderManager.isOrderPaid()) {
            QMessage.showToast(localizedString(R.string.closed_order_cannot_be_modified))
            return
        }

        // -- Check whether items can be added to the current check
        val currentOrder = MPAddOrderManager.currentOrder
        // Applies only when the current order already holds a check with currentCheckID (an empty
        // string when none); canAddItemInCheck then decides.
        if (currentOrder != null && MPAddOrderManager.getCheckFromOrder(
                currentOrder,
                MPAddOrderManager.currentCheckID ?: ""
            ) != null
            && !MPAddOrderManager.canAddItemInCheck()
        ) {
            QMessage.showToast(localizedString(R.string.items_cannot_be_added_now))
            return
        }

        // Customer Deposit
        if (MPCommonFunctions.isCustomerDepostEnabled() == 1) {
            if (MPAddOrderManager.isOrderHavingDepositItem(MPAddOrderManager.currentOrder)) {
                QMessage.showToast(localizedString(R.string.items_cannot_be_added_in_deposit))
                return
            }
        }

        // Customer House Account
        if (MPCommonFunctions.enableCustomerHouseAccount == 1) {
            if (MPAddOrderManager.isOrderHavingHouseAccountItem(
                    MPAddOrderManager.currentOrder,
                    MPAddOrderManager.currentCheckID ?: ""
                )
            ) {
                QMessage.showToast(localizedString(R.string.items_cannot_be_added_in_house_account_order))
                return
            }
        }

        // Customer Deposit
        if (MPCommonFunctions.isCustomerDepostEnabled() == 1) {
            if (MPAddOrderManager.isOrderHavingDepositItem(MPAddOrderManager.currentOrder)) {
                QMessage.showToast(localizedString(R.string.items_cannot))
                return
            }
        }

        // Customer House Account
        if (MPCommonFunctions.enableCustomerHouseAccount == 1) {
            if (MPAddOrderManager.isOrderHavingHouseAccountItem(
                    MPAddOrderManager.currentOrder,
                    MPAddOrderManager.currentCheckID ?: ""
                )
            ) {
                QMessage.showToast(localizedString(R.string.items_cannot_be_added_in_house_account_order))
                return
            }
        }

        // Check privilege to add to cart
        val addCartPrivilege = currentItem.addCartPrivilege
        // A null, empty or blank privilege name skips the privilege lookup and adds directly.
        // Otherwise a found privilege with value 1 sends the add through the manager PIN flow, and
        // any other value or a missing record adds directly.
        if (!addCartPrivilege?.trim().isNullOrEmpty()) {
            val pin = MPEmployeeManager.findPrivilege(addCartPrivilege ?: "")
            if (pin?.value == 1) {
                // Request manager pin to perform this operation
                MPItemManager.performManagerPinScenarioForAddingItem(currentItem, currentItem.addCartPrivilege ?: "", scannedUPC)
            } else {
                // Add item if there is no manager pin for add to cart privilege
                MPItemManager.performAddItemForUPCBased(currentItem, scannedUPC)
            }
        } else {
            // Else perform adding item
            MPItemManager.performAddItemForUPCBased(currentItem, scannedUPC)
        }
    }

    /**
     * Hands barcode handling back to the host screen; nothing happens when the context is not an
     * MPBaseScreen.
     */
    private fun reassignBarCodeCallbackToOrderScreen() {
        (context as? MPBaseScreen)?.setDisableBarCodeHandle(false)
    }

    private fun closeDialog() {
        // Order matters: the receiver is unregistered first so no scan repaints the dialog, then
        // host barcode handling is restored, and then the dialog is dismissed.
        broadcastReceiver?.let { context.unregisterReceiver(it) }
        reassignBarCodeCallbackToOrderScreen()
        dismiss()
    }
}
