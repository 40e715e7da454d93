/*
 * Builds the point-of-sale home screen: a top bar, a cart panel on the left, a right panel, and a
 * row of bottom action buttons chosen by the active service area. The constructor adds the
 * children and builds the buttons, but every size and position is computed in
 * setFrameOfActivityView from this view's own layoutParams, so that call must follow setting them.
 * refreshOrderScreen is the main refresh path: it redraws the top bar only when a key built from
 * the order changes, rebuilds the buttons only when the service area changes and otherwise
 * relabels them, then reloads the cart. Button clicks copy the current customer into the current
 * and pre-order before forwarding the button type to HomeListener. A reference-number search shows
 * a popup; picking an entry checks the order's lock, saves or deletes the current order, and loads
 * the chosen one as current.
 */
package com.torsabex.quanticpos.views.home

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.ListPopupWindow
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.OrderTabSelected
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPDocLockManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentHelper
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.MPBottomCartBar
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.cart.MPCartView
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * The listener is held weakly, so once it is collected get() returns null and every forwarded
 * button click is silently dropped by the safe call.
 */
class MPHomeView(private val ctx: Context, private val listeners: WeakReference<HomeListener>) : MPBaseView(ctx), CatalogueListener {

    /**
     * Assigned in initializeAllView during init, before any other member reads it.
     */
    lateinit var vwTopBar: MPHomeTopBar
    val cartView = MPCartView(ctx)
    val rightView = MPRightView(ctx)
    /**
     * Holds one container per button type; it must stay in step with cartBottomBts, because layout
     * looks each type up here with a non-null assertion.
     */
    private val aryBottomBarBtns: HashMap<OrderTabSelected, MPBaseView> = HashMap()
    private var popupMenuCategory: ListPopupWindow? = null
    /**
     * Service area whose buttons are currently built; empty means none could be resolved yet.
     */
    private var currentServiceAreaID = ""
    /**
     * Stays true until the delayed first cart load has run; while true, refreshOrderScreen skips
     * its own cart refresh.
     */
    private var isInitialLoad = true
    private var disposable: Disposable? = null

    // Cache tracking fields used to skip redundant refreshes
    private var lastBottomButtonServiceAreaID = ""
    /**
     * Starts empty and a built key always holds at least ten separators, so the first
     * updateTitleIfNeeded call always refreshes, even after designActivityView's direct refresh.
     */
    private var lastTopBarRefreshKey = ""

    /**
     * Button descriptors in display order; setFrameForBottomBtns places them left to right in this
     * order.
     */
    private var cartBottomBts = ArrayList<MPBottomCartBar>()
    /**
     * Main-looper handler for the delayed first cart load; its callbacks are cleared on detach and
     * in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        initializeAllView()
    }

    /**
     * Children added later draw above earlier ones, so the bottom buttons added afterwards by
     * createPayButtons sit on top of the cart and right views.
     */
    private fun initializeAllView() {
        vwTopBar = MPHomeTopBar(ctx, listeners)
        addView(vwTopBar)
        addView(cartView)
        addView(rightView)
        // Runs before any layoutParams exist, so updateBottomButton builds the buttons here but
        // skips layout.
        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.refreshTopBar()
        isFocusable = true
        isFocusableInTouchMode = true
        updateBottomButton()
    }

    /**
     * Lays out the children by absolute frames: the bottom bar takes 10% of the height, the cart
     * sits under the top bar at cartViewWidth, and the right view starts where the cart ends with
     * 65% of the total width. Example: height 800 with a top bar of 60 gives a bar of 80, so cart
     * and right view are each 800 - 60 - 80 = 660 tall.
     */
    fun setFrameOfActivityView() {
        val kWidth = layoutParams.width
        val kHeight = layoutParams.height
        // Non-positive widths, including the MATCH_PARENT and WRAP_CONTENT constants, stop layout
        // here before any child is touched.
        if (kWidth <= 0) return
        val kCartBottomBarHeight = (kHeight * 0.1).roundToInt()
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, kWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        val kCartWidth = MPUtility.cartViewWidth
        cartView.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.requiredHeight, kCartWidth, kHeight - vwTopBar.requiredHeight - kCartBottomBarHeight)
        cartView.setFrameOfActivityView()
        rightView.layoutParams = MPUtility.getConstraintLayoutParam(kCartWidth, vwTopBar.requiredHeight, (kWidth * 0.65).toInt(), kHeight - vwTopBar.requiredHeight - kCartBottomBarHeight)
        rightView.setFrameOfActivityView()
        // The flag is cleared only inside the callback, so each layout pass before the callback
        // fires posts another delayed load.
        if (isInitialLoad) {
            handler.postDelayed({
                // Skips the load if the view was detached during the 400 ms delay.
                if (!isAttachedToWindow) return@postDelayed
                // The loader is shown and hidden around a call made on the main thread in the same
                // block.
                QMessage.showLoader("Loading cart...")
                cartView.onRefreshCartItems()
                QMessage.hideLoader()
                isInitialLoad = false
            }, 400)
        }
        // Buttons are framed last because they use this view's layoutParams and the cart width.
        setFrameForBottomBtns()
    }

    // Builds a cache key for the top bar from the current order details
    private fun getTopBarRefreshKey(): String {
        // Joins nine order fields, the current check ID and the check-enable flag with "|", with
        // nulls as "". Example: with no order and no check the key is "||||||||||false", so any
        // change to any field gives a new key.
        val order = MPAddOrderManager.getCurrentOrder()
        return listOf(
                order?.orderID ?: "",
                order?.refNumber ?: "",
                order?.orderNumber ?: "",
                order?.customerID ?: "",
                order?.customerName ?: "",
                order?.serviceAreaID ?: "",
                order?.serviceAreaName ?: "",
                order?.tableLayoutID ?: "",
                order?.tableNum ?: "",
                MPAddOrderManager.getCurrentCheckID() ?: "",
                MPAddOrderManager.isCheckEnable().toString()
        ).joinToString("|")
    }

    // Refreshes the top bar only if the key changed
    private fun updateTitleIfNeeded() {
        val newKey = getTopBarRefreshKey()
        if (lastTopBarRefreshKey != newKey) {
            vwTopBar.refreshTopBar()
            lastTopBarRefreshKey = newKey
        }
    }

    private fun updateTitle() {
        updateTitleIfNeeded()
    }

    /**
     * Each call first clears the temporary cart item and the modifier window; a non-empty string
     * then searches orders by reference number, and an empty one only closes the popup.
     */
    fun onSearchText(searchStr: String) {
        resetCatalogView()
        if (searchStr.length > 0) {
            // The popup is dismissed before a new search because initiateOrderSearchDropDown
            // reuses the same instance.
            if (popupMenuCategory != null && popupMenuCategory!!.isShowing) {
                popupMenuCategory!!.dismiss()
            }
            // When nothing matches, no popup is shown, and the old one has already been dismissed.
            getOrderArrayForRefNum(searchStr, vwTopBar.getOrderSearchTxt())
        } else {
            popupMenuCategory?.dismiss()
        }
    }

    private fun resetCatalogView() {
        // The cart UI is refreshed only when there was a temporary item to drop.
        if (!MPCacheManager.getDictTempCartItem().isNullOrEmpty()) {
            MPCacheManager.setDictTempCartItem(null)
            MPAddOrderManager.refreshCartUI()
        }
        rightView.hideModifierWindow()
    }

    // Recreates the bottom buttons only when needed
    private fun updateBottomButton() {
        // Chooses the service area: an initiated order's area first, otherwise the default area.
        // If both are missing, the previous value is kept.
        val anyInitiatedOrder = MPAddOrderManager.getAnyInitiatedOrder()
        if (anyInitiatedOrder != null) {
            currentServiceAreaID = anyInitiatedOrder.serviceAreaID
        } else {
            val defaultServiceArea = MPServiceAreaManager.getDefaultServiceArea()
            if (defaultServiceArea != null) {
                currentServiceAreaID = defaultServiceArea.serviceAreaID
            }
        }

        // Also covers an initiated order whose serviceAreaID is empty, by falling back to the
        // default area.
        if (currentServiceAreaID.isEmpty()) {
            currentServiceAreaID = MPServiceAreaManager.getDefaultServiceArea()?.serviceAreaID ?: ""
        }

        // Only recreate buttons if no buttons exist OR service area changed
        if (aryBottomBarBtns.isEmpty() || lastBottomButtonServiceAreaID != currentServiceAreaID) {
            createPayButtons()
            lastBottomButtonServiceAreaID = currentServiceAreaID
            // After a rebuild the whole view is framed again, which also frames the new buttons;
            // without layoutParams this is deferred to the first layout call.
            if (layoutParams != null) setFrameOfActivityView()
        } else if (layoutParams != null) {
            // When the buttons are unchanged, only the right view's catalogue and pay screen are
            // refreshed; this branch is not taken after a rebuild.
            rightView.refreshCatalogNPayScreen()
        }
    }

    /**
     * Removes the old buttons after clearing their listeners, then builds one container per
     * descriptor with the name label as child 0 and the icon label as child 1. Other methods read
     * the labels by those indexes, so the addView order must stay.
     */
    private fun createPayButtons() {
        cartBottomBts = MPCommonFunctions.getCartBottomButtons(currentServiceAreaID)
        aryBottomBarBtns.forEach {
            it.value.setOnClickListener(null)
            it.value.setOnTouchListener(null)
            removeView(it.value)
        }
        aryBottomBarBtns.clear()
        if (cartBottomBts.isNotEmpty()) for (i in 0 until cartBottomBts.size) {
            val item = cartBottomBts[i]
            val vwContainer = MPBaseView(ctx)
            val vwNameLbl = MaterialTextView(ctx)
            val vwImgLbl = MaterialTextView(ctx)
            vwContainer.addView(vwNameLbl)
            vwContainer.addView(vwImgLbl)
            addView(vwContainer)
            vwNameLbl.text = item.text
            vwNameLbl.isAllCaps = true
            // Cash and Credit labels use the larger text size; every other type uses the smaller
            // one.
            if (item.type == OrderTabSelected.Cash || item.type == OrderTabSelected.Credit) {
                vwNameLbl.setCustomTextSize(R.dimen._6ssp)
            } else {
                vwNameLbl.setCustomTextSize(R.dimen._5ssp)
            }
            vwNameLbl.setTextColor(item.textColor)
            vwNameLbl.typeface = item.typeFace
            vwNameLbl.gravity = Gravity.CENTER
            vwImgLbl.text = item.icon
            vwImgLbl.setCustomTextSize(R.dimen._9ssp)
            vwImgLbl.setTextColor(item.iconColor)
            vwImgLbl.typeface = MPTheme.fontIcon
            vwContainer.addBorderWithBg(MPTheme.borderGrayColor, item.bgColor, 0, customSizeDimens(R.dimen._1sdp).toInt() / 2, customSizeDimens(R.dimen._1sdp).toInt() / 2)
            // Before acting, copies the current customer into the orders. isSameCustomer is true
            // only when the IDs match and a name is already set. Example: order customer "A" with
            // an empty name and current customer "A" gives false, so the full name is written and
            // the pre-order ID is updated too.
            vwContainer.setClickWithDebounce {
                val currentOrder = MPAddOrderManager.getCurrentOrder()
                if (currentOrder != null) {
                    val currentCustomer = MPAddOrderManager.getCurrentCustomer()
                    if (currentCustomer != null) {
                        val isSameCustomer = currentOrder.customerID == currentCustomer.customerID && !currentOrder.customerName.isNullOrEmpty()
                        MPAddOrderManager.getCurrentOrder()?.customerID = currentCustomer.customerID
                        if (!isSameCustomer) {
                            MPAddOrderManager.getCurrentOrder()?.customerName = currentCustomer.firstName + " " + currentCustomer.lastName
                            MPAddOrderManager.getPreOrder()?.customerID = currentCustomer.customerID
                        }
                        MPAddOrderManager.getPreOrder()?.customerName = currentCustomer.firstName + " " + currentCustomer.lastName
                    }
                }

                // Any button other than the two send types clears the printer manager's
                // send-in-process flag.
                if (item.type != OrderTabSelected.Send && item.type != OrderTabSelected.SendAndStay) {
                    MPPrinterManager.isSendKitchenInProcess = false
                }

                // While the modifier window is open, Credit, Cash, Send, SendAndStay and Print are
                // blocked with a toast; other types go on to the when.
                if ((item.type == OrderTabSelected.Credit || item.type == OrderTabSelected.Cash || item.type == OrderTabSelected.Send || item.type == OrderTabSelected.SendAndStay || item.type == OrderTabSelected.Print) && MPItemManager.isModifierWindowOpen) {
                    QMessage.showToast(localizedString(R.string.the_selected_item_was_not_added_to_cart_please_press_done))
                } else {
                    when (item.type) {
                        // The listed types are forwarded with their name label; any other type
                        // only shows a toast.
                        OrderTabSelected.Credit, OrderTabSelected.Cash, OrderTabSelected.Send, OrderTabSelected.SendAndStay, OrderTabSelected.SaveAndNew, OrderTabSelected.HoldAndSend, OrderTabSelected.Print, OrderTabSelected.Pay, OrderTabSelected.NoSale, OrderTabSelected.Select, OrderTabSelected.Return, OrderTabSelected.TipApply, OrderTabSelected.PaidUnpaid -> listeners.get()?.onBottomBarButtonClicked(vwNameLbl, item.type)
                        else -> QMessage.showToast("Under development!")
                    }
                }
            }
            // Keyed by type, so if two descriptors share a type, only the later container is kept
            // here.
            aryBottomBarBtns[item.type] = vwContainer
        }
    }

    /**
     * When the refund dialog calls back, the current order's lock is released (with an empty ID if
     * there is no order) and the order is removed.
     */
    fun showBalanceRefundScreenView() {
        MPDialogManager.showRefundAmountDialog {
            MPDocLockManager.releaseLockRequest(MPAddOrderManager.getCurrentOrder()?.orderID ?: "")
            MPAddOrderManager.removeCurrentOrder()
        }
    }

    // Check privilege if user want to use this functionality
    fun showReturnRefundScreenWithPrivilege() {
        // A privilege value of 1 blocks the refund for this employee, and a manager PIN must allow
        // it; any other value, or no privilege, opens the refund dialog directly.
        val privilege = MPEmployeeManager.findPrivilege("disableReturnRefundAccess")
        if (privilege?.value == 1) {
            MPDialogManager.showSmallConfirmationDialog(
                    localizedString(R.string.manager_pin),
                    localizedString(R.string.ok),
                    localizedString(R.string.you_are_not_authorized_to_return_refund_item),
                    localizedString(R.string.not_authorized),
                    object : CommonListeners {
                        override fun onPositive() {
                            MPDialogManager.showManagerPinPadDialog("disableReturnRefundAccess", 0, object : ManagerPinListener {
                                override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                                    showBalanceRefundScreenView()
                                }

                                override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                                    QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
                                }
                            })
                        }
                    })
        } else {
            showBalanceRefundScreenView()
        }
    }

    /**
     * True only when a Return button was built for the current service area.
     */
    fun isReturnBtnVisible(): Boolean = if (aryBottomBarBtns.isEmpty()) false else aryBottomBarBtns.any { it.key == OrderTabSelected.Return }

    // Refreshes only the Pay button's label and icon
    private fun refreshOnlyPayButton() {
        // Switches the Pay button between refund and pay forms. The label is child 0 and the icon
        // is child 1, as built in createPayButtons.
        val refreshedButton = aryBottomBarBtns.filter { it.key == OrderTabSelected.Pay }
        if (refreshedButton.isNotEmpty()) {
            val kVwNameLbl = refreshedButton[OrderTabSelected.Pay]?.getChildAt(0) as? MaterialTextView
            val kVwImgLbl = refreshedButton[OrderTabSelected.Pay]?.getChildAt(1) as? MaterialTextView
            // Refund needs a location, a Return button and a check for the current check ID; then
            // a balance below zero, or exactly zero with a return item, selects it. && binds
            // before ||. Example: balance -5.0 gives refund, and 0.0 with no return item gives
            // pay. A null balance counts as 0.0.
            val useReturn = MPLocationManager.getLocationObject() != null && isReturnBtnVisible() && MPAddOrderManager.getCurrentOrder()?.let { order ->
                val checkFetched = MPAddOrderManager.getCheckFromOrder(order, MPAddOrderManager.getCurrentCheckID() ?: "") ?: return@let false
                val checkBalance = checkFetched.balanceAmount ?: 0.0
                checkBalance < 0.0 || checkBalance == 0.0 && MPAddOrderManager.isAnyItemForReturn(order) // check any return item.
            } ?: false

            if (useReturn) {
                kVwNameLbl?.text = localizedString(R.string.refund)
                kVwImgLbl?.text = localizedString(R.string.icon_return)
                kVwImgLbl?.setTextColor(MPTheme.darkGrayColor)
            } else {
                kVwNameLbl?.text = localizedString(R.string.pay).toUpper()
                kVwImgLbl?.text = MPCommonFunctions.currencyPayIcon
                kVwImgLbl?.setTextColor(MPTheme.colorGreen)
            }
        }
    }

    /**
     * Relabels the PaidUnpaid button from the order's paid state; the label does nothing if that
     * button is absent.
     */
    private fun refreshPaidUnPaidButton() {
        val refreshedButton = aryBottomBarBtns.filter { it.key == OrderTabSelected.PaidUnpaid }
        if (refreshedButton.isNotEmpty()) {
            val kVwNameLbl = refreshedButton[OrderTabSelected.PaidUnpaid]?.getChildAt(0) as? MaterialTextView
            if (MPAddOrderManager.isOrderPaid()) {
                kVwNameLbl?.text = localizedString(R.string.paid).toUpper()
            } else {
                kVwNameLbl?.text = localizedString(R.string.unpaid).toUpper()
            }
        }
    }

    /**
     * Check-selection mode flips only when the payment screen may open; the label and the right
     * view then follow the new state.
     */
    fun onSelectClicked(kVwNameLbl: MaterialTextView) {
        if (!MPAddOrderManager.shouldOpenPaymentScreen()) {
            QMessage.showToast(localizedString(R.string.please_place_an_order_to_select_items))
            return
        }
        MPAddOrderManager.setCheckEnable(!MPAddOrderManager.isCheckEnable())
        toggleOptionSelect(kVwNameLbl)
        rightView.onEditClicked(MPAddOrderManager.isCheckEnable())
    }

    /**
     * Cash and Credit take a share of the cart width, and each other button splits the width still
     * unused among the buttons still uncounted. Example: width 1000, cart 300, order [Cash,
     * Credit, Pay, Print]: Cash 150, Credit 150, then Pay and Print 700 / 2 = 350 each, at left 0,
     * 150, 300, 650.
     */
    private fun setFrameForBottomBtns() {
        if (aryBottomBarBtns.isNotEmpty()) {
            val hasCash = cartBottomBts.any { it.type == OrderTabSelected.Cash }
            val kHeight = layoutParams.height
            val kCartBottomBarHeight = (kHeight * 0.1).roundToInt()
            val top = kHeight - kCartBottomBarHeight
            var left = 0
            var kWidth = layoutParams.width
            // Starts at the number of distinct types. A non-Cash button placed before Cash or
            // Credit is sized before their width is taken off.
            var count = aryBottomBarBtns.size
            for (i in 0 until cartBottomBts.size) {
                val type = cartBottomBts[i].type
                // The assertion holds because createPayButtons fills the map from the same
                // descriptor list.
                val kVwContainer = aryBottomBarBtns[cartBottomBts[i].type]!!
                val vwNameLbl = kVwContainer.getChildAt(0) as MaterialTextView
                val vwImgLbl = kVwContainer.getChildAt(1) as MaterialTextView
                val w: Int
                if (type != OrderTabSelected.Cash && type != OrderTabSelected.Credit) {
                    w = kWidth / count
                    kVwContainer.layoutParams = MPUtility.getConstraintLayoutParam(left, top, w, kCartBottomBarHeight)
                } else {
                    // Cash and Credit share the cart width when a Cash button exists
                    w = if (hasCash) MPUtility.cartViewWidth / 2 else MPUtility.cartViewWidth
                    kVwContainer.layoutParams = MPUtility.getConstraintLayoutParam(left, top, w, kCartBottomBarHeight)
                    kWidth -= w; count -= 1
                }
                // The name label may be at most the button width and any height, which lets its
                // text wrap.
                vwNameLbl.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                // The name label starts just below the vertical middle of the bar, and the icon is
                // placed above that line.
                val kMarginalTop = kCartBottomBarHeight / 2 + MPUtility.kDefaultExtraSmallPadding()
                vwNameLbl.layoutParams = MPUtility.getConstraintLayoutParam(0, kMarginalTop, w, vwNameLbl.measuredHeight)

                // A measure spec of 0 is UNSPECIFIED, so the icon takes its natural size.
                vwImgLbl.measure(0, 0)
                // The icon is centred horizontally, with its bottom one small padding above the
                // name label's top.
                vwImgLbl.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(w, vwImgLbl.measuredWidth), kMarginalTop - vwImgLbl.measuredHeight - MPUtility.kDefaultExtraSmallPadding(), vwImgLbl.measuredWidth, vwImgLbl.measuredHeight)
                left += w
            }
        }
    }

    fun showPayScreen() {
        rightView.showPayScreen()
    }

    /**
     * The order matters: the top bar and right view first, then the buttons, which read order
     * state, then the cart. The cart is skipped during the initial load because the delayed
     * callback loads it.
     */
    fun refreshOrderScreen() {
        updateTitleIfNeeded()
        rightView.refreshData()
        refreshBottomBtns()
        if (!isInitialLoad) {
            cartView.onRefreshCartItems()
        }
    }

    public fun refreshProductScreen() {
        rightView.refreshProductScreen()
    }

    // Refreshes only the Cash/Credit button labels
    private fun refreshCashCardButtons() {
        val refreshedButton = aryBottomBarBtns.filter {
            it.key == OrderTabSelected.Cash || it.key == OrderTabSelected.Credit
        }
        if (refreshedButton.isNotEmpty()) {
            val cardBtn = refreshedButton[OrderTabSelected.Credit]?.getChildAt(0) as? MaterialTextView
            val cashBtn = refreshedButton[OrderTabSelected.Cash]?.getChildAt(0) as? MaterialTextView
            val amounts = MPPaymentHelper.getCashCardPriceForButtons(MPAddOrderManager.getCurrentCheckBalance())
            // Destructures the helper's result into cash amount, card amount and mixed flag, in
            // that order.
            val (cashAmount, cardAmount, isMixed) = amounts
            if (isMixed) {
                cardBtn?.text = localizedString(R.string.card_amt).toUpper() + " (${getAmountWithCurrency(cardAmount)})"
                cashBtn?.text = localizedString(R.string.cash_amt).toUpper() + " (${getAmountWithCurrency(cashAmount)})"
            } else {
                cardBtn?.text = localizedString(R.string.card_amt).toUpper()
                cashBtn?.text = localizedString(R.string.cash_amt).toUpper()
            }
        }
    }

    /**
     * updateBottomButton runs first so that the relabelling below acts on the button set for the
     * current service area.
     */
    private fun refreshBottomBtns() {
        updateBottomButton()
        refreshOnlyPayButton()
        refreshPaidUnPaidButton()
        refreshCashCardButtons()
        // Keeps the Select label in step with check mode; the call does nothing when there is no
        // Select button.
        toggleOptionSelect(aryBottomBarBtns[OrderTabSelected.Select]?.getChildAt(0) as? MaterialTextView)
    }

    private fun toggleOptionSelect(kVwNameLbl: MaterialTextView?) {
        if (!MPAddOrderManager.isCheckEnable()) kVwNameLbl?.text = localizedString(R.string.select) else kVwNameLbl?.text = localizedString(R.string.un_select)
    }

    /**
     * The search is scoped to the current location ID.
     */
    private fun getOrderArrayForRefNum(searchText: String, textField: MPCommonEditText) {
        val aryOrder = CouchbaseDBHelper.searchOrderByRefNum(searchText, MPLocationManager.getLocationID())
        if (aryOrder.isNotEmpty()) {
            initiateOrderSearchDropDown(textField, aryOrder)
        }
    }

    /**
     * Each entry reads "refNumber (serviceAreaName)" and keeps the index of aryOrder, so the
     * clicked position maps straight back to its order.
     */
    private fun initiateOrderSearchDropDown(textField: MPCommonEditText, aryOrder: ArrayList<CBOrder>) {
        val aryRefNums = ArrayList<String>()
        aryOrder.forEach {
            aryRefNums.add("${it.refNumber} (${it.serviceAreaName})")
        }
        // Created once and reused; it is set to null on detach and in onDestroyView and rebuilt on
        // the next search.
        if (popupMenuCategory == null) {
            popupMenuCategory = ListPopupWindow(ctx)
        }
        val popupAdapter = AdapterPopup(aryRefNums.toTypedArray())
        popupMenuCategory?.setAdapter(popupAdapter)
        popupMenuCategory?.setAnchorView(textField)
        popupMenuCategory?.setVerticalOffset(-10)
        popupMenuCategory?.setWidth(textField.measuredWidth)
        popupMenuCategory?.setDropDownGravity(Gravity.START)
        // Reloads the picked order by ID and location before use, and nothing happens unless the
        // order's lock reports open.
        popupMenuCategory?.setOnItemClickListener { _, _, position, _ ->
            MPUtility.hideKeyboard(textField)
            popupMenuCategory?.dismiss()
            val orderObject = aryOrder[position]
            orderObject.let { order ->
                val orderObj = CouchbaseDBHelper.getOrderByOrderID(order.orderID, order.locationID)
                if (orderObj != null) {
                    MPDocLockManager.isOrderLockOpen(orderObj.orderID) { isOpen, _ ->
                        if (isOpen) {
                            // A current order that is not outdated has its lock released and is
                            // then either deleted, when its cart is empty, or saved with its cart
                            // items. A deletion also frees its table and logs that. An outdated
                            // current order is neither saved nor released here.
                            MPAddOrderManager.getCurrentOrder()?.let { existingOrder ->
                                if (!MPDocLockManager.isOrderOutdated(existingOrder)) {
                                    MPDocLockManager.releaseLockRequest(MPAddOrderManager.getCurrentOrder()?.orderID ?: "")
                                    if (MPAddOrderManager.isCartEmptyToDeleteOrder()) {
                                        existingOrder.tableLayoutID?.let { tabLayoutID ->
                                            val kLogs = hashMapOf("logType" to "tableLayout", "actionType" to "tableUpdate", "tableLayoutID" to tabLayoutID, "text" to "Table is going to be free due to Free Table if Ordre changed by refnum search", "orderID" to existingOrder.orderID)
                                            MPDeviceLogManager.addLogEntryInDatabase(kLogs)
                                            MPTableManager.setTableFreeForLayoutID(tabLayoutID)
                                        }
                                        CouchbaseDBHelper.deleteOrderByOrderID(existingOrder.orderID, "orderScreenOrderSearch")
                                        MPAddOrderManager.removeCurrentOrder(true)
                                    } else {
                                        CouchbaseDBHelper.updateOnlyOrderWithCartItems(existingOrder)
                                        MPAddOrderManager.removeCurrentOrder(true)
                                    }
                                }
                            }
                            // The pre-order is cleared before the picked order becomes current,
                            // and the pay screen opens straight away if that order allows payment.
                            MPAddOrderManager.setPreOrder(null)
                            MPAddOrderManager.setCurrentOrder(orderObj, false, true, true)
                            if (MPAddOrderManager.shouldOpenPaymentScreen()) {
                                showPayScreen()
                            }
                        }
                    }
                }
            }
            // The search text is cleared on every selection, whatever the lock result.
            textField.setText("")
        }
        popupMenuCategory?.show()
    }

    // MARK: Pay screen functions
    fun refreshPayScreenTenderedAmount() {
        rightView.refreshPayScreenTenderedAmount()
    }

    fun getPayScreenNumPadView() = rightView.getPayScreenNumPadView()

    fun getPayScreenView() = rightView.getPayScreenView()

    fun getPayScreenSplitedCount() = rightView.getPayScreenSplitedCount()

    fun getPayScreenSplitDevidentCount() = rightView.getPayScreenSplitDevidentCount()
    fun updateTenderedAmountOnTopBar() = rightView.updateTenderedAmountOnTopBar()

    fun getPayScreenTopViewAmount() = rightView.getPayScreenTopViewAmount()

    fun getChangeAmount() = rightView.getChangeAmount()

    fun clearTopQty() {
        rightView.clearTopQty()
    }
    // MARK: MODIFIER WINDOW FUNCTIONS

    fun showModifierWindow(model: MPAddItemModel, listener: CatalogueListener) {
        rightView.showModifierWindow(model, listener)
    }

    fun hideModifierWindow() {
        rightView.hideModifierWindow()
    }

    fun getModifierWindow() = rightView.getModifierWindow()
    fun getCatalogView() = rightView.catalogView

    // MARK: Common Functions
    fun hidePayScreen() {
        rightView.hidePayScreen()
    }

    fun hideHoldSendScreen() {
        rightView.hideHoldandSendScreen()
    }

    fun getSearchTxt() = vwTopBar.getSearchTxt()

    fun getPriceCheckStatus() = vwTopBar.getPriceCheckStatus()

    fun disablePriceCheckStatus() = vwTopBar.disablePriceCheckStatus()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Releases the current order's lock, drops the popup, and cancels a pending first cart load.
     * isInitialLoad then stays true, so the next layout after reattaching posts the load again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MPDocLockManager.releaseLockRequest(MPAddOrderManager.getCurrentOrder()?.orderID ?: "")
        popupMenuCategory?.dismiss()
        popupMenuCategory = null
        disposable?.dispose()
        disposable = null
        handler.removeCallbacksAndMessages(null)
    }

    // Releases child views and pending callbacks
    fun onDestroyView() {
        popupMenuCategory?.dismiss()
        popupMenuCategory = null
        rightView.removeAllViews()
        removeView(rightView)
        removeView(cartView)
        handler.removeCallbacksAndMessages(null)
    }
}
