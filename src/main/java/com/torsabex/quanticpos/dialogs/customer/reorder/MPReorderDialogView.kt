package com.torsabex.quanticpos.dialogs.customer.reorder

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.ScrollView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme

/**
 * A past order's items, each with a check (all checked at first; the checked quantities are kept in
 * MPAddOrderManager's dictChecked); save hands the order and the checked items to callback to be
 * ordered again.
 */
@SuppressLint("ViewConstructor")
class MPReorderDialogView(
    private val ctx: Context,
    private val callback: (MPReorderViewDM) -> Unit,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    class MPReorderViewDM {
        var order: CBOrder? = null
        var cartList: ArrayList<CBCart> = ArrayList()
    }

    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val vwHeader = MPReorderViewHeader(ctx)
    private val scrollView = ScrollView(ctx)
    private val listView = LinearLayout(ctx)
    private var carts = ArrayList<CBCart>()

    /** The order to repeat; read again with its items when it came without them. */
    var currentObject: CBOrder? = null
        set(value) {
            field = value?.takeIf { it.checkList.orEmpty().any { check -> !check.cartList.isNullOrEmpty() } }
                ?: value?.let { CouchbaseDBHelper.getOrderByOrderID(it.orderID, it.locationID) ?: it }
            carts = ArrayList(field?.checkList.orEmpty().flatMap { it.cartList.orEmpty() })
            MPAddOrderManager.getDictChecked().clear()
            carts.forEach { MPAddOrderManager.getDictChecked()[it.cartID] = it.quantity ?: 1.0 }
            field?.let { vwHeader.setDataForHeader(it) }
            reloadList()
        }

    init {
        addView(vwTopBar)
        addView(vwHeader)
        listView.orientation = LinearLayout.VERTICAL
        scrollView.addView(listView)
        addView(scrollView)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.reorder), localizedString(R.string.save))
    }

    private fun reloadList() {
        listView.removeAllViews()
        val width = scrollView.layoutParams?.width ?: return
        for (cart in carts) {
            val row = MPCheckMarkView(ctx, object : MPCheckMarkViewListner {
                override fun clickToCheckMarkView(isCheck: Boolean) {
                    if (isCheck) MPAddOrderManager.getDictChecked()[cart.cartID] = cart.quantity ?: 1.0
                    else MPAddOrderManager.getDictChecked().remove(cart.cartID)
                }
            })
            val quantity = cart.quantity ?: 1.0
            row.setCheckmarkText("${quantity.toInt()} x ${cart.name ?: ""}  ${getAmountWithCurrency((cart.itemPrice ?: 0.0) * quantity)}")
            row.setCheckmarkState(MPAddOrderManager.getDictChecked().containsKey(cart.cartID))
            val height = row.getRequiredHeight() + MPUtility.kDefaultInternalSmallPadding() * 2
            row.layoutParams = LinearLayout.LayoutParams(width, height)
            listView.addView(row)
            row.setFrameOfView()
        }
    }

    fun clickDelegateTopViewSave() {
        val checked = carts.filter { MPAddOrderManager.getDictChecked().containsKey(it.cartID) }
        if (checked.isEmpty()) {
            QMessage.showToast(localizedString(R.string.please_select))
            return
        }
        callback(MPReorderViewDM().also {
            it.order = currentObject
            it.cartList = ArrayList(checked)
        })
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        var y = vwTopBar.requiredHeight
        vwHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, y, width, vwHeader.getRequiredHeight())
        vwHeader.setFrameOfActivityView()
        y += vwHeader.getRequiredHeight()
        val padding = MPUtility.kDefaultMediumPadding()
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, width - padding * 2, height - y)
        reloadList()
    }
}
