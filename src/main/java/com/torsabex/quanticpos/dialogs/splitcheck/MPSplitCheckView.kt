package com.torsabex.quanticpos.dialogs.splitcheck

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.datamodels.MPSingleCheckCellItemDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The split screen's content: the current order's checks side by side (MPSingleCheckView). An item
 * chosen in one check (selectedCheck) goes to the next check tapped (dragSelectedCheck): a line of
 * more than one asks how many (MPSplitCheckViewPanGestureListener), then dropCartOnDestination
 * moves that many. New check adds an empty check (remembered in tempChecks).
 */
@SuppressLint("ViewConstructor")
class MPSplitCheckView(
    private val ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val tempChecks: ArrayList<CBCheck>
) : MPBaseView(ctx), SpitCheckListener {

    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val scrollView = HorizontalScrollView(ctx)
    private val rowView = LinearLayout(ctx)
    private val btnNewCheck = MaterialButton(ctx)
    private val checkViews = ArrayList<MPSingleCheckView>()
    var selectedCheck: MPSingleCheckView? = null
    var dragSelectedCheck: MPSingleCheckView? = null
    var floatingView: View? = null

    init {
        addView(vwTopBar)
        scrollView.addView(rowView)
        addView(scrollView)
        addView(btnNewCheck)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.check), localizedString(R.string.done))
        btnNewCheck.text = localizedString(R.string.new_check)
        btnNewCheck.setTextColor(MPTheme.whiteColor)
        btnNewCheck.setBackgroundColor(MPTheme.primaryColor)
        btnNewCheck.setOnClickListener { addNewCheck() }
    }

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

    /** A tap on a check: with an item chosen in another (open) check, that item moves here. */
    override fun onViewTapped(view: MPSingleCheckView) {
        val source = checkViews.firstOrNull { it !== view && it.selectedCart != null }
        val cart = source?.selectedCart
        if (source == null || cart == null || (view.currentObject.isClosed ?: 0) == 1) {
            checkViews.filter { it !== view }.forEach { it.selectedCart = null }
            selectedCheck = view.takeIf { it.selectedCart != null }
            return recreateOrRefreshChecks(false)
        }
        selectedCheck = source
        dragSelectedCheck = view
        val quantity = cart.quantity ?: 1.0
        val item = MPSingleCheckCellItemDM().also {
            it.cartID = cart.cartID
            it.itemID = cart.itemID
            it.name = cart.name ?: ""
            it.quantity = quantity
        }
        val listener = MPSplitCheckViewPanGestureListener(arrayListOf(item to quantity), this, source)
        if (quantity > 1) {
            MPDialogManager.showAmountEnterDialog(localizedString(R.string.quantity), listener, MPAmountPadType.NUMBER)
        } else {
            listener.onAmountEnter(1)
        }
    }

    /**
     * Moves quantity of the item's line from the chosen check to dragSelectedCheck: the whole line,
     * or a part of it as a new line (the rest stays).
     */
    fun dropCartOnDestination(quantity: Double, item: MPSingleCheckCellItemDM, fromSelectedCheck: MPSingleCheckView?) {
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
        fromSelectedCheck.selectedCart = null
    }

    /** Totals are worked out again and the order is stored. */
    fun refreshAndUpdateOrderDocument(source: String) {
        MPAddOrderManager.refreshAllCalculation()
    }

    fun recreateOrRefreshChecks(recreate: Boolean = true) {
        if (!recreate) return checkViews.forEach { it.reloadData() }
        rowView.removeAllViews()
        checkViews.clear()
        val height = scrollView.layoutParams?.height ?: return
        val columnWidth = MPUtility.kDefaultButtonHeight() * 5
        for (check in MPAddOrderManager.getCurrentOrder()?.checkList.orEmpty()) {
            val view = MPSingleCheckView(ctx, check, this)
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
        val listHeight = height - vwTopBar.requiredHeight - buttonHeight - padding * 3
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(padding, vwTopBar.requiredHeight + padding, width - padding * 2, listHeight)
        btnNewCheck.layoutParams = MPUtility.getConstraintLayoutParam(padding, height - buttonHeight - padding, width / 3, buttonHeight)
        recreateOrRefreshChecks()
    }
}
