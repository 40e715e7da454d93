/*
 * Shows a row of toggle buttons, one per order-list category, and reports the chosen category to
 * an OrderListeners. The tab labels live in arrayList, and each button's tag is its index there.
 * The position checks compare the label at an index with a localized string, so indices move when
 * the search or offline tabs appear. rebuildTabs regenerates the labels and buttons and keeps the
 * current selection by label. The open and closed tabs are gated by a manager permission value,
 * and when that value is not 1 a manager PIN dialog flow is used instead.
 */
package com.torsabex.quanticpos.views.orders

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPManageOrderTab(private val ctx: Context, private val listener: OrderListeners) :
    MPBaseView(ctx) {
    /**
     * Set by showSearchOrdersTab and read only when rebuildTabs builds the label list.
     */
    private var shouldShowSearchOrdersTab: Boolean = false
    /**
     * Callbacks go through this weak reference, so they are skipped once the listener is no longer
     * reachable.
     */
    private val listenerRef = WeakReference(listener)

    /**
     * Tab labels in display order. A tab's position is its index in this list.
     */
    private val arrayList: ArrayList<String> = ArrayList()

    /**
     * Index in arrayList of the highlighted tab.
     */
    private var currentSelectedPosition = 0

    private var aryBottomBtns = ArrayList<MaterialButton>()

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.colorLightBG)
        rebuildTabs()
    }

    private fun rebuildTabs() {
        // On the first call, from init, the list is empty. previousLabel is then null, indexOf
        // returns -1, and the selection starts at 0.
        val previousLabel = arrayList.getOrNull(currentSelectedPosition)
        arrayList.clear()
        arrayList.add(localizedString(R.string.my_orders))
        arrayList.add(localizedString(R.string.open_orders))
        arrayList.add(localizedString(R.string.closed_orders))
        if (shouldShowSearchOrdersTab) {
            arrayList.add(localizedString(R.string.search_orders))
        }
        // The offline tab is added only when a credit gateway exists and its isOffline converts to
        // 1. A null gateway or a null flag adds nothing.
        val offlineGateway = MPPaymentGatewayManager.getCreditPaymentGateway()
        if (offlineGateway?.isOffline?.toInt() == 1) {
            arrayList.add(localizedString(R.string.offline_orders))
        }

        // The selected tab stays selected at its new index; if it was hidden, the selection falls
        // back to the first tab.
        val keptPosition = arrayList.indexOf(previousLabel)
        // Example: with the labels my, open, closed and search, and search selected at 3, hiding
        // search makes indexOf return -1, so the selection becomes 0.
        currentSelectedPosition = if (keptPosition >= 0) keptPosition else 0

        // New buttons get no position here. setFrameOfActivityView must run again to lay them out.
        createBottomButtons(arrayList.size)
    }

    /**
     * The index returned by getSearchOrdersPosition changes with this flag. It is -1 while the tab
     * is hidden.
     */
    fun showSearchOrdersTab(show: Boolean) {
        shouldShowSearchOrdersTab = show
        rebuildTabs()
    }

    /**
     * An out-of-range position yields null from getOrNull, so this returns false.
     */
    fun isOpenOrdersPosition(position: Int): Boolean {
        return arrayList.getOrNull(position) == localizedString(R.string.open_orders)
    }

    fun isClosedOrdersPosition(position: Int): Boolean {
        return arrayList.getOrNull(position) == localizedString(R.string.closed_orders)
    }

    fun isSearchOrdersPosition(position: Int): Boolean {
        return arrayList.getOrNull(position) == localizedString(R.string.search_orders)
    }

    fun isOfflineOrdersPosition(position: Int): Boolean {
        return arrayList.getOrNull(position) == localizedString(R.string.offline_orders)
    }

    fun getSearchOrdersPosition(): Int {
        return arrayList.indexOf(localizedString(R.string.search_orders))
    }


    /**
     * Reads this view's own layoutParams width and height, so those must be set before the call.
     * Every button gets the same width.
     */
    fun setFrameOfActivityView() {
        val totalWidth = layoutParams.width
        val totalHeight = layoutParams.height
        val eachBtnWidth = customSizeDimens(R.dimen._90sdp)
        // Example: 3 buttons of 90 px with 8 px padding give 3*90 + 8*4 = 302 px. Padding is
        // counted between the buttons and at both ends.
        val totalBtnWidth =
            ((aryBottomBtns.size) * eachBtnWidth.toInt()) + (MPUtility.kDefaultInternalSmallPadding() * (aryBottomBtns.size + 1))
        var startLeft = MPUtility.centerOrigin(totalWidth, totalBtnWidth)
        aryBottomBtns.forEach {
            val vwy: Int
            // measure(0, 0) passes unspecified specs, so measuredHeight is the button's natural
            // height. That height is used both for the button's height and for its vertical
            // origin.
            it.measure(0, 0)
            vwy = MPUtility.centerOrigin(totalHeight, it.measuredHeight)
            it.layoutParams = MPUtility.getConstraintLayoutParam(
                startLeft, vwy, eachBtnWidth.toInt(), it.measuredHeight
            )
            // Each following button starts one width plus one padding later. With 90 and 8, x
            // steps by 98.
            startLeft += eachBtnWidth.toInt() + MPUtility.kDefaultInternalSmallPadding()
        }

    }

    /**
     * The old buttons are removed first, so repeated rebuilds do not stack duplicates inside this
     * view.
     */
    fun createBottomButtons(count: Int) {
        aryBottomBtns.forEach {
            removeView(it)
        }
        aryBottomBtns.clear()
        // Clamping to the label count keeps arrayList[i] in range when a larger count is passed.
        val tabCount = minOf(count, arrayList.size)

        repeat(tabCount) { i ->
            val btn = MaterialButton(ctx).apply {
                text = arrayList[i]
                setCustomTextSize(R.dimen._7ssp)
                typeface = MPTheme.mediumFont
                isAllCaps = true
                insetTop = 0
                insetBottom = 0
                cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
                setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
                gravity = Gravity.CENTER
                // The tag carries the label index. The click handler and refreshSelectedPosition
                // read it back through toString().toInt().
                tag = i

                val isSelected = currentSelectedPosition == i
                applyButtonStyle(this, isSelected)
                setOnClickListener {
                    val index = it.tag.toString().toInt()
                    // The open and closed tabs open directly only when their manager value equals
                    // 1. Any other value goes to the PIN flow.
                    if (isOpenOrdersPosition(index)) {
                        val canViewOpenOrders =
                            MPEmployeeManager.getManagerIntValueForKey("enableOpenOrderList")

                        if (canViewOpenOrders == 1) {
                            refreshSelectedPosition(index)
                        } else {
                            performManagerPinScenario(index)
                        }
                    } else if (isClosedOrdersPosition(index)) {
                        val canViewClosedOrders =
                            MPEmployeeManager.getManagerIntValueForKey("enableClosedOrderList")
                        if (canViewClosedOrders == 1) {

                            refreshSelectedPosition(index)
                        } else {
                            performManagerPinScenario(index)
                        }
                    } else {
                        // The remaining tabs (my, search, offline) are selected with no permission
                        // check.
                        refreshSelectedPosition(index)
                    }
                }

            }

            aryBottomBtns.add(btn)
            addView(btn)
        }

    }

    /**
     * Every property is set in both branches because the same button switches between states. For
     * example, a formerly outlined button would keep its stroke without strokeWidth = 0.
     */
    private fun applyButtonStyle(btn: MaterialButton, selected: Boolean) {
        if (selected) {
            btn.setTextColor(MPTheme.whiteColor)
            btn.strokeWidth = 0
            btn.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        } else {
            btn.setTextColor(MPTheme.primaryColor)
            btn.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
            btn.strokeWidth = MPUtility.kDefaultBorderWidth()
            btn.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
        }
    }


    /**
     * Restyles every button by comparing its tag, so only the tab matching position is
     * highlighted. This runs for direct clicks and after PIN approval alike.
     */
    fun refreshSelectedPosition(position: Int) {
        this.currentSelectedPosition = position
        aryBottomBtns.forEach {
            applyButtonStyle(it, it.tag.toString().toInt() == currentSelectedPosition)
        }
        listenerRef.get()?.onOrderTabClicked(position)
    }

    /**
     * Reached only for the open or closed positions, so any position that is not open is treated
     * as closed for the message and the key.
     */
    private fun performManagerPinScenario(position: Int) {
        val openOrderTab = localizedString(R.string.open_orders)
        val closedOrderTab = localizedString(R.string.closed_orders)
        val tabNameStr = if (isOpenOrdersPosition(position)) {
            openOrderTab
        } else {
            closedOrderTab
        }
        val managerPinMessage =
            localizedString(R.string.you_are_not_authorized_to_see) + " " + tabNameStr
        // This is the same key the click handler checked, so the PIN pad asks for the permission
        // that was missing.
        val permissionKey =
            if (isOpenOrdersPosition(position)) "enableOpenOrderList" else "enableClosedOrderList"
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.manager_pin), localizedString(R.string.ok),
            managerPinMessage, tabNameStr, object : CommonListeners {
                // The PIN pad opens only after the user confirms the first dialog.
                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog(
                        permissionKey,
                        1,
                        object : ManagerPinListener {
                            override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                                // Approval selects the tab and notifies the listener, as a
                                // permitted click would.
                                refreshSelectedPosition(position)

                            }

                            override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                                // On denial the selection stays unchanged and only a toast is
                                // shown.
                                QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
                            }

                        })
                }

            })
    }

    fun getRequiredHeight(): Int {
        // first() throws on an empty list. rebuildTabs always adds three labels, so buttons exist
        // once init has run.
        val btnView = aryBottomBtns.first()
        btnView.measure(0, 0)
        return btnView.measuredHeight + customSizeDimens(R.dimen._10sdp).toInt()
    }
}
