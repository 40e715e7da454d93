package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPPrintingCopy
import com.torsabex.quanticpos.helpers.MPSplitOptionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrintTriggerManager
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.model.datamodels.MPSingleCheckCellItemDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The advanced split screen's content: the current order's checks side by side
 * (MPAdvanceSingleCheckView), several items chosen at once and moved to the check tapped next (a
 * line of more than one asks how many, PanGestureAmountListener). The bottom bar merges all open
 * checks into the first (SPLIT_MERGE) or the chosen ones (MERGE_SELECTED, MergeSelectedListener) and
 * prints a receipt of each open check (PRINT_ALL);
 * New check adds an empty check (remembered in tempChecks).
 */
@SuppressLint("ViewConstructor")
class MPAdvanceSplitCheckView(
    private val ctx: Context,
    params: HashMap<String, Any>?,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val tempChecks: ArrayList<CBCheck>
) : MPBaseView(ctx), SpitCheckListener, MPAdvanceSplitCheckBottomBar.MPSplitCheckBottomBarDelegate {

    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val scrollView = HorizontalScrollView(ctx)
    private val rowView = LinearLayout(ctx)
    private val btnNewCheck = MaterialButton(ctx)
    private val bottomBar = MPAdvanceSplitCheckBottomBar(ctx, params)
    private val checkViews = ArrayList<MPAdvanceSingleCheckView>()
    var selectedCheck: MPAdvanceSingleCheckView? = null
    var dragSelectedCheck: MPAdvanceSingleCheckView? = null
    var floatingView: View? = null

    init {
        addView(vwTopBar)
        scrollView.addView(rowView)
        addView(scrollView)
        addView(btnNewCheck)
        addView(bottomBar)
        bottomBar.listener = this
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.check), localizedString(R.string.done))
        btnNewCheck.text = localizedString(R.string.new_check)
        btnNewCheck.setTextColor(MPTheme.whiteColor)
        btnNewCheck.setBackgroundColor(MPTheme.primaryColor)
        btnNewCheck.setOnClickListener { addNewCheck() }
    }

    private fun openChecks(): List<CBCheck> = MPAddOrderManager.getCurrentOrder()?.checkList.orEmpty().filter { (it.isClosed ?: 0) != 1 }

    private fun addNewCheck() {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        val checks = order.checkList ?: ArrayList<CBCheck>().also { order.checkList = it }
        val check = CBCheck(
            checkID = MPUtility.getUniqueUuid(),
            checkName = "${localizedString(R.string.check)} ${checks.size + 1}",
            orderID = order.orderID,
            createdBy = MPEmployeeManager.getCurrentEmployeeID(),
            dateCreated = MPUtility.getCurrentMilliSecond(),
            cartList = ArrayList()
        )
        checks.add(check)
        tempChecks.add(check)
        recreateOrRefreshChecks()
    }

    override fun hasActiveSelectionFromDifferentCheck(target: MPAdvanceSingleCheckView): Boolean =
        checkViews.any { it !== target && it.selectedCarts.isNotEmpty() }

    override fun onItemSelected(view: MPAdvanceSingleCheckView) {
        selectedCheck = view.takeIf { it.selectedCarts.isNotEmpty() }
    }

    /** A tap on a check: the items chosen in another (open) check move here. */
    override fun onViewTapped(view: MPAdvanceSingleCheckView) {
        val source = checkViews.firstOrNull { it !== view && it.selectedCarts.isNotEmpty() }
        if (source == null || (view.currentObject.isClosed ?: 0) == 1) return recreateOrRefreshChecks(false)
        selectedCheck = source
        dragSelectedCheck = view
        val items = ArrayList(source.selectedCarts.map { cart ->
            MPSingleCheckCellItemDM().also {
                it.cartID = cart.cartID
                it.itemID = cart.itemID
                it.name = cart.name ?: ""
                it.quantity = cart.quantity ?: 1.0
            } to (cart.quantity ?: 1.0)
        })
        val listener = PanGestureAmountListener(items, this, source)
        // One line of more than one asks how many; otherwise the whole lines move.
        if (items.size == 1 && items[0].second > 1) {
            MPDialogManager.showAmountEnterDialog(localizedString(R.string.quantity), listener, MPAmountPadType.NUMBER)
        } else {
            listener.onAmountEnter(1)
        }
    }

    /** Moves quantity of the item's line (all of it, or a part as a new line) to dragSelectedCheck. */
    fun dropCartOnDestination(quantity: Double, item: MPSingleCheckCellItemDM, fromSelectedCheck: MPAdvanceSingleCheckView?) {
        val from = fromSelectedCheck?.currentObject ?: return
        val to = dragSelectedCheck?.currentObject ?: return
        val cart = from.cartList?.firstOrNull { it.cartID == item.cartID } ?: return
        val lineQuantity = cart.quantity ?: 1.0
        val moved: CBCart = if (quantity >= lineQuantity) {
            from.cartList?.remove(cart)
            cart
        } else {
            cart.quantity = lineQuantity - quantity
            cart.copy(cartID = MPUtility.getUniqueUuid(), quantity = quantity)
        }
        moved.checkID = to.checkID
        (to.cartList ?: ArrayList<CBCart>().also { to.cartList = it }).add(moved)
        fromSelectedCheck.selectedCarts.remove(cart)
    }

    /** The checks' lines go into the first of them; the emptied checks leave the order. */
    fun doCodeToMergeSelectedChecks(checks: List<CBCheck>) {
        val target = checks.firstOrNull() ?: return
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        for (check in checks.drop(1)) {
            check.cartList.orEmpty().forEach { it.checkID = target.checkID }
            (target.cartList ?: ArrayList<CBCart>().also { target.cartList = it }).addAll(check.cartList.orEmpty())
            check.cartList?.clear()
            if ((check.paidAmount ?: 0.0) == 0.0) order.checkList?.remove(check)
        }
    }

    /** Open checks are named "Check 1", "Check 2" ... in their order. */
    fun normalizeOpenCheckNames() {
        openChecks().forEachIndexed { index, check -> check.checkName = "${localizedString(R.string.check)} ${index + 1}" }
    }

    fun refreshAndUpdateOrderDocument(source: String) {
        MPAddOrderManager.refreshAllCalculation()
    }

    override fun delegateToBottomTabClicked(vw: MPAdvanceSplitCheckBottomBar, optionType: MPSplitOptionType) {
        when (optionType) {
            MPSplitOptionType.SPLIT_MERGE -> {
                doCodeToMergeSelectedChecks(openChecks())
                normalizeOpenCheckNames()
                refreshAndUpdateOrderDocument("splitMerge")
                recreateOrRefreshChecks()
            }
            MPSplitOptionType.MERGE_SELECTED -> {
                val checks = openChecks()
                val list = ArrayList(checks.map { check -> MPMultiSelectDM().also { it.identifier = check.checkName; it.name = check.checkName } })
                MPDialogManager.showCommonMultiSelectListDialog(list, localizedString(R.string.merge_selected), localizedString(R.string.done), ctx, MergeSelectedListener(checks, this))
            }
            MPSplitOptionType.PRINT_ALL -> {
                // One customer receipt for each open check.
                val order = MPAddOrderManager.getCurrentOrder() ?: return
                val payments = CouchbaseDBHelper.getAllPaymentDocumentForOrderID(MPLocationManager.getLocationID(), order.orderID)
                openChecks().forEach { MPPrintTriggerManager.startPrintingReceiptInMultipleTransation(order, payments, MPPrintingCopy.CUSTOMER, it.checkID, false) }
            }
            else -> {}
        }
    }

    fun recreateOrRefreshChecks(recreate: Boolean = true) {
        if (!recreate) return checkViews.forEach { it.reloadData() }
        rowView.removeAllViews()
        checkViews.clear()
        val height = scrollView.layoutParams?.height ?: return
        val columnWidth = MPUtility.kDefaultButtonHeight() * 5
        for (check in MPAddOrderManager.getCurrentOrder()?.checkList.orEmpty()) {
            val view = MPAdvanceSingleCheckView(ctx, check, this)
            val params = LinearLayout.LayoutParams(columnWidth, height)
            params.marginEnd = MPUtility.kDefaultInternalSmallPadding()
            rowView.addView(view, params)
            view.layoutParams = params
            view.setFrameOfActivityView()
            checkViews.add(view)
        }
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        val padding = MPUtility.kDefaultMediumPadding()
        val buttonHeight = MPUtility.kDefaultButtonHeight()
        val barHeight = bottomBar.requiredHeight()
        val listHeight = height - vwTopBar.requiredHeight - buttonHeight - barHeight - padding * 4
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(padding, vwTopBar.requiredHeight + padding, width - padding * 2, listHeight)
        btnNewCheck.layoutParams = MPUtility.getConstraintLayoutParam(padding, vwTopBar.requiredHeight + listHeight + padding * 2, width / 3, buttonHeight)
        bottomBar.layoutParams = MPUtility.getConstraintLayoutParam(0, height - barHeight - padding, width, barHeight)
        bottomBar.setFrameOfActivityView()
        recreateOrRefreshChecks()
    }
}
