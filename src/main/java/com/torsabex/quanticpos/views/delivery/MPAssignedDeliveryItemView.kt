/*
 * Builds one row of a delivery list with columns for order number, customer, elapsed time, address
 * and delivery time, plus "Change Driver" and "Remove Driver" labels. With no item the same row
 * acts as a header: it shows placeholder titles in semibold and hides the two driver labels. The
 * init block runs designViews, which creates, styles and adds all seven text views.
 * setLayoutParams must be called later, after the row's own layoutParams are set, because it reads
 * their width and height to place each child.
 */
package com.torsabex.quanticpos.views.delivery

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme

/**
 * A null item makes this row a header rather than an order row; every data-or-title choice below
 * tests it.
 */
class MPAssignedDeliveryItemView(val ctx: Context, val item: MPDeliveryView.DeliveryOrders? = null) :
        MPBaseView(ctx) {

    private lateinit var tvOrderNo: TextView
    private lateinit var tvCustomer: TextView
    private lateinit var tvElapsedTime: TextView
    private lateinit var tvAddress: TextView
    private lateinit var tvDeliveryTime: TextView
    /**
     * These two labels are public, unlike the five column views, so code outside the row can reach
     * them.
     */
    lateinit var tvChangeDriver: TextView
    lateinit var tvRemoveDriver: TextView

    /**
     * Runs once from init; a second call would create new views and add a second set of children
     * to the row.
     */
    fun designViews() {
        tvOrderNo = TextView(ctx)
        tvCustomer = TextView(ctx)
        tvElapsedTime = TextView(ctx)
        tvAddress = TextView(ctx)
        tvDeliveryTime = TextView(ctx)
        tvChangeDriver = TextView(ctx)
        tvRemoveDriver = TextView(ctx)


        // Order rows show the item's value in the medium font; the header shows a fixed title in
        // the semibold font. The other four columns follow the same rule.
        tvOrderNo.text = if (item != null) item.orderNumber else "Order#"
        tvOrderNo.setCustomTextSize(R.dimen._7ssp)
        tvOrderNo.typeface = if (item != null) MPTheme.mediumFont else MPTheme.semiBoldFont
        // The text colour depends on the build flavor, not on whether this is a header or an order
        // row.
        tvOrderNo.setTextColor(if (MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        tvOrderNo.gravity = Gravity.CENTER_VERTICAL
        tvOrderNo.setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, 0, 0)

        tvCustomer.text = if (item != null) item.customer else "Customer"
        tvCustomer.setCustomTextSize(R.dimen._7ssp)
        tvCustomer.typeface = if (item != null) MPTheme.mediumFont else MPTheme.semiBoldFont
        tvCustomer.setTextColor(if (MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        tvCustomer.gravity = Gravity.CENTER_VERTICAL
        tvCustomer.setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, 0, 0)

        tvElapsedTime.text = if (item != null) item.elapsedtime else "Elapsed Time"
        tvElapsedTime.setCustomTextSize(R.dimen._7ssp)
        tvElapsedTime.typeface = if (item != null) MPTheme.mediumFont else MPTheme.semiBoldFont
        tvElapsedTime.setTextColor(if (MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        tvElapsedTime.gravity = Gravity.CENTER_VERTICAL
        tvElapsedTime.setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, 0,
                0)

        tvAddress.text = if (item != null) item.address else "Address"
        tvAddress.setCustomTextSize(R.dimen._7ssp)
        tvAddress.typeface = if (item != null) MPTheme.mediumFont else MPTheme.semiBoldFont
        tvAddress.setTextColor(if (MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        tvAddress.gravity = Gravity.CENTER_VERTICAL
        tvAddress.setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, 0, 0)

        tvDeliveryTime.text = if (item != null) item.datetime else "Delivery Date/Time"
        tvDeliveryTime.setCustomTextSize(R.dimen._7ssp)
        tvDeliveryTime.typeface = if (item != null) MPTheme.mediumFont else MPTheme.semiBoldFont
        tvDeliveryTime.setTextColor(if (MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        tvDeliveryTime.gravity = Gravity.CENTER_VERTICAL
        tvDeliveryTime.setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, 0, 0)

        tvChangeDriver.text = "Change Driver"
        tvChangeDriver.setCustomTextSize(R.dimen._7ssp)
        tvChangeDriver.typeface = MPTheme.mediumFont
        tvChangeDriver.setTextColor(MPTheme.primaryColor)

        tvRemoveDriver.text = "Remove Driver"
        tvRemoveDriver.setCustomTextSize(R.dimen._7ssp)
        tvRemoveDriver.typeface = MPTheme.mediumFont
        tvRemoveDriver.setTextColor(MPTheme.primaryColor)

        // The driver actions only make sense for a real order, so the header keeps them hidden.
        if (item != null) {
            tvChangeDriver.show()
            tvRemoveDriver.show()
        } else {
            tvChangeDriver.hide()
            tvRemoveDriver.hide()
        }

        // Only horizontal padding is set; vertical placement is handled per child in
        // setLayoutParams.
        setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        addView(tvOrderNo)
        addView(tvCustomer)
        addView(tvElapsedTime)
        addView(tvAddress)
        addView(tvDeliveryTime)
        addView(tvChangeDriver)
        addView(tvRemoveDriver)
    }

    //----------------------------------------------------
    //			layouting
    //----------------------------------------------------

    fun setLayoutParams() {
        // The row's layoutParams must already hold a concrete width and height, since every column
        // width and vertical position derives from them.
        val width = layoutParams.width
        val height = layoutParams.height
        val availableWidth = width - MPUtility.kDefaultLeftSidePadding()
        // The five data columns share 80% of the available width, and the remaining 20% holds the
        // driver labels. For example, with availableWidth 1000, halfWidth is 800: order, customer
        // and elapsed time get 120 each, and address and delivery time get 200 + 20 = 220 each,
        // for 800 in total.
        val halfWidth = (availableWidth * .8).toInt()

        val orderWidth = (halfWidth * 0.15).toInt()
        val customerWidth = (halfWidth * 0.15).toInt()
        val elapsedTimeWidth = (halfWidth * 0.15).toInt()
        val addressWidth = (halfWidth * 0.25).toInt() + (halfWidth * 0.025).toInt()
        val deliveryTimeWidth = (halfWidth * 0.25).toInt() + (halfWidth * 0.025).toInt()

        var origin = 0
        tvOrderNo.measure(0, 0)
        // This measure caps the width at the column width and leaves the height free, so long text
        // wraps and measuredHeight reflects the wrapped lines used for vertical placement.
        tvOrderNo.measure(
                View.MeasureSpec.makeMeasureSpec(orderWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // The x position is the running origin, and the y position comes from centerOrigin on the
        // row height and this view's measured height.
        tvOrderNo.layoutParams =
                MPUtility.getConstraintLayoutParam(origin,
                        MPUtility.centerOrigin(height, tvOrderNo.measuredHeight), orderWidth)

        // Advancing origin by the column width just used makes each column start where the
        // previous one ended.
        origin += orderWidth
        tvCustomer.measure(0, 0)
        tvCustomer.measure(
                View.MeasureSpec.makeMeasureSpec(customerWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tvCustomer.layoutParams =
                MPUtility.getConstraintLayoutParam(origin,
                        MPUtility.centerOrigin(height, tvCustomer.measuredHeight), customerWidth)

        origin += customerWidth
        tvElapsedTime.measure(0, 0)
        tvElapsedTime.measure(
                View.MeasureSpec.makeMeasureSpec(elapsedTimeWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tvElapsedTime.layoutParams =
                MPUtility.getConstraintLayoutParam(origin,
                        MPUtility.centerOrigin(height, tvElapsedTime.measuredHeight), elapsedTimeWidth)

        origin += elapsedTimeWidth
        tvAddress.measure(0, 0)
        tvAddress.measure(
                View.MeasureSpec.makeMeasureSpec(addressWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tvAddress.layoutParams =
                MPUtility.getConstraintLayoutParam(origin,
                        MPUtility.centerOrigin(height, tvAddress.measuredHeight), addressWidth)

        origin += addressWidth
        tvDeliveryTime.measure(0, 0)
        tvDeliveryTime.measure(
                View.MeasureSpec.makeMeasureSpec(deliveryTimeWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tvDeliveryTime.layoutParams =
                MPUtility.getConstraintLayoutParam(origin,
                        MPUtility.centerOrigin(height, tvDeliveryTime.measuredHeight),
                        deliveryTimeWidth)

        // Once advanced past the delivery time column, origin marks the start of the area left for
        // the driver labels.
        origin += deliveryTimeWidth
        // The driver labels are measured without a width limit, so their measured width is their
        // full text width.
        tvChangeDriver.measure(0, 0)
        // The x position is offset within the leftover availableWidth - halfWidth area by
        // centerOrigin of that area and the label width. The y position is half the label height
        // above the centerOrigin value, so this label sits above Remove Driver.
        tvChangeDriver.layoutParams =
                MPUtility.getConstraintLayoutParam(origin + MPUtility.centerOrigin(availableWidth - halfWidth,
                        tvChangeDriver.measuredWidth),
                        MPUtility.centerOrigin(height, tvChangeDriver.measuredHeight) -
                                tvChangeDriver.measuredHeight / 2)

        tvRemoveDriver.measure(0, 0)
        // This label uses the same x rule, but its y position is half its height below the
        // centerOrigin value, placing it under Change Driver.
        tvRemoveDriver.layoutParams =
                MPUtility.getConstraintLayoutParam(origin + MPUtility.centerOrigin(availableWidth - halfWidth,
                        tvRemoveDriver.measuredWidth),
                        MPUtility.centerOrigin(height, tvRemoveDriver.measuredHeight) +
                        tvRemoveDriver.measuredHeight / 2)
    }

    //----------------------------------------------------
    //			initialisers
    //----------------------------------------------------

    init {
        // Creating the children here means the lateinit views exist before any caller reaches
        // setLayoutParams, which would otherwise throw on an uninitialised property.
        designViews()
    }
}
