/*
 * Shows one past customer order as a row: reference number and total on the top line, the date
 * with the order number below, optional cart-item text, and a reorder button on the right.
 * Children are created and styled once from init. setDataForView fills the texts, stores the
 * order, then calls setFrameOfActivityView, which measures each child and places it with absolute
 * constraint params. Both click handlers forward the stored order, so clicks before any data is
 * set do nothing.
 */
package com.torsabex.quanticpos.views.customers.orders

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.sizeInDP
import com.torsabex.quanticpos.model.datamodels.MPCustomerOrderDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPCustomerOrderItemView(private val ctx: Context, private val listener : CustomerListener) : MPBaseView(ctx) {

    private lateinit var tvOrderDate: MaterialTextView
    private lateinit var tvRefNo: MaterialTextView
    private lateinit var tvCartItem: MaterialTextView
    private val btnReorder: MaterialButton = MaterialButton(ctx)
    private lateinit var tvTotal: MaterialTextView
    /**
     * Stays null until setDataForView runs; both click handlers skip the listener call while it is
     * null.
     */
    private var itemDM: MPCustomerOrderDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvOrderDate = MaterialTextView(ctx).also { addView(it) }
        tvRefNo = MaterialTextView(ctx).also { addView(it) }
        tvCartItem = MaterialTextView(ctx).also { addView(it) }
        tvTotal = MaterialTextView(ctx).also { addView(it) }

        addView(btnReorder)

        designActivityView()
    }

    fun designActivityView() {
        tvRefNo.run {
            setCustomTextSize(R.dimen._7ssp)
            setTextColor(MPTheme.darkColor)
            typeface = MPTheme.regularFont
        }

        tvOrderDate.run {
            setCustomTextSize(R.dimen._6ssp)
            setTextColor(MPTheme.darkGrayColor2)
            typeface = MPTheme.regularFont
        }

        tvCartItem.run {
            setCustomTextSize(R.dimen._6ssp)
            setTextColor(MPTheme.darkGrayColor2)
            typeface = MPTheme.regularFont
        }

        tvTotal.run {
            setCustomTextSize(R.dimen._7ssp)
            setTextColor(MPTheme.darkGrayColor2)
            typeface = MPTheme.regularFont
        }

        btnReorder.run {
            setCustomTextSize(R.dimen._6ssp)
            setTextColor(MPTheme.primaryColor)
            typeface = MPTheme.regularFont
            strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
            strokeWidth = MPUtility.kDefaultBorderWidth()
            backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)

            // Zero insets drop the button's default top and bottom spacing, so its measured height
            // is close to its visible outline.
            insetBottom = 0
            insetTop = 0
            insetTop = 0

            text = localizedString(R.string.reorder)
        }

        setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())

        // A tap on the row reports onPreviousOrderSelect. The reorder button has its own listener,
        // so taps on it call onReorder instead.
        setOnClickListener{
            itemDM?.let{
                listener.onPreviousOrderSelect(it)
            }
        }

        btnReorder.setOnClickListener {
            itemDM?.let{
                listener.onReorder(it)
            }
        }

        addSimpleBorder(MPTheme.borderGrayColor, 0, 0, 0, ctx.sizeInDP(1f))

    }

    fun setFrameOfActivityView() {
        // Reads the width from layoutParams rather than a measured width, so the parent must set a
        // pixel width before setDataForView is called. A negative match or wrap constant would
        // make every right-aligned x below wrong.
        val parentWidth = layoutParams.width

        //REF NUM
        var yPos = 0
        // A spec of 0 is UNSPECIFIED with size 0, so the view reports its natural, unwrapped size.
        tvRefNo.measure(0, 0)
        var xPos = 0

        tvRefNo.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, tvRefNo.measuredWidth, tvRefNo.measuredHeight)

        //TOTAL
        tvTotal.measure(0, 0)
        // Right-aligns the total, subtracting padding for both sides of the row. For example,
        // width 1000, total 150 and padding 20 give x = 810.
        xPos = parentWidth - tvTotal.measuredWidth - MPUtility.kDefaultMediumPadding() * 2

        tvTotal.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, tvTotal.measuredWidth, tvTotal.measuredHeight)

        // ORDER DATE
        yPos += tvRefNo.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
        tvOrderDate.measure(0, 0)

        xPos = 0

        tvOrderDate.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, tvOrderDate.measuredWidth, tvOrderDate.measuredHeight)

        // Cart Items
        yPos += tvOrderDate.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        // A hidden cart line takes no vertical space.
        if (tvCartItem.visibility == View.VISIBLE) {
            tvCartItem.measure(0, 0)
            tvCartItem.invalidate()

            tvCartItem.layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, parentWidth)
            // Measures again with an AT_MOST width so long cart text wraps, and measuredHeight
            // then covers every wrapped line.
            tvCartItem.measure(
                View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            yPos += tvCartItem.measuredHeight
        }

        btnReorder.measure(0,0)
        xPos = parentWidth - btnReorder.measuredWidth - MPUtility.kDefaultMediumPadding() * 2
        // The button's top is yPos minus the date height. For example, ref 30, date 25, gap 5 and
        // no cart line give yPos 65, so the button's top is at 40.
        btnReorder.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos - tvOrderDate.measuredHeight, btnReorder.measuredWidth, btnReorder.measuredHeight)
    }

    fun setDataForView(item : MPCustomerOrderDM){
        // Date, localized order label and order name are joined into one line.
        tvOrderDate.text = "${item.orderDate} ${localizedString(R.string.order_num)}: ${item.orderName}"

        tvRefNo.text = item.refNum
        tvTotal.text = item.total

        // An empty cart string hides the view, so the layout pass skips it.
        if(item.cartItem.isNotEmpty()){
            tvCartItem.text = item.cartItem
            tvCartItem.show()
        }
        else{
            tvCartItem.hide()
        }

        // Kept so that later taps on the row or button report this order.
        itemDM = item

        setFrameOfActivityView()
    }
}
