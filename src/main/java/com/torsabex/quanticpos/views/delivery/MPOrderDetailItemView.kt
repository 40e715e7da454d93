/*
 * Renders one row of a delivery-order table: a check-icon column followed by order number,
 * customer, elapsed time, address and delivery time. `setData` fills and styles the six TextViews.
 * A null item turns the row into a header with fixed labels in a semibold font. `setLayoutParams`
 * then places the columns left to right, each as a fixed share of the row width. `setData` should
 * run before `setLayoutParams`, because the measured text heights decide each column's vertical
 * offset.
 */
package com.torsabex.quanticpos.views.delivery

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.Pair

class MPOrderDetailItemView(val ctx: Context) : MPBaseView(ctx) {

    /**
     * This runs before the `item` initializer below, because Kotlin runs init blocks and property
     * initializers in declaration order; the lateinit views it assigns have no initializer to
     * overwrite them.
     */
    init {
        designViews()
    }

    private lateinit var tvCheckTxt: TextView
    private lateinit var tvOrderNo: TextView
    private lateinit var tvCustomer: TextView
    private lateinit var tvElapsedTime: TextView
    private lateinit var tvAddress: TextView
    private lateinit var tvDeliveryTime: TextView

    /**
     * The Boolean marks the row as selected, and the second value supplies the column texts; null
     * means the row is a header.
     */
    var item: Pair<Boolean, MPDeliveryView.DeliveryOrders>? = null

    /**
     * Only creates the views and adds them in column order; their sizes and positions come later
     * from setLayoutParams.
     */
    fun designViews() {
        tvCheckTxt = TextView(ctx)
        tvOrderNo = TextView(ctx)
        tvCustomer = TextView(ctx)
        tvElapsedTime = TextView(ctx)
        tvAddress = TextView(ctx)
        tvDeliveryTime = TextView(ctx)

        this.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)

        this.addView(tvCheckTxt)
        this.addView(tvOrderNo)
        this.addView(tvCustomer)
        this.addView(tvElapsedTime)
        this.addView(tvAddress)
        this.addView(tvDeliveryTime)
    }

    /**
     * Calling with no argument produces the header row. A selected item shows the tick icon in the
     * primary color and draws its texts in the black-2 color. Otherwise the text color depends on
     * the app flavor: the dark color for the POS launcher, the highlight color for the rest.
     */
    fun setData(item: Pair<Boolean, MPDeliveryView.DeliveryOrders>?=null){
        this.item = item

        if(item != null  && item.first){
            tvCheckTxt.text = localizedString(R.string.icon_circle_tick)
            tvCheckTxt.setCustomTextSize(R.dimen._9ssp)
            tvCheckTxt.typeface = MPTheme.getFontIcon()
            tvCheckTxt.setTextColor(MPTheme.getPrimaryColor())
            tvCheckTxt.show()
            tvCheckTxt.gravity = Gravity.CENTER
        }else{
            // The icon is hidden through invisible() instead of being removed, so the check column
            // keeps its width slot from setLayoutParams.
            tvCheckTxt.invisible()
        }

        // The safe call on second yields a null text when the order object is null.
        tvOrderNo.text = if (item != null) item.second?.orderNumber else "Order#"
        tvOrderNo.setCustomTextSize(R.dimen._7ssp)
        // Header labels get the semibold font and data rows the medium font; every other text
        // column below repeats this choice.
        tvOrderNo.typeface = if(item==null) MPTheme.getSemiBoldFont() else MPTheme.getMediumFont()
        tvOrderNo.setTextColor(if(item?.first == true) MPTheme.getBlackColor2() else if(MPUtility.isPOSLauncherFlavor()) MPTheme.getDarkColor() else MPTheme.getHighlightColor())
        tvOrderNo.gravity = Gravity.CENTER_VERTICAL
        tvOrderNo.setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, 0, 0)

        tvCustomer.text = if (item != null) item.second?.customer else "Customer"
        tvCustomer.setCustomTextSize(R.dimen._7ssp)
        tvCustomer.typeface = if(item==null) MPTheme.getSemiBoldFont() else MPTheme.getMediumFont()
        tvCustomer.setTextColor(if(item?.first == true) MPTheme.getBlackColor2() else if(MPUtility.isPOSLauncherFlavor()) MPTheme.getDarkColor() else MPTheme.getHighlightColor())
        tvCustomer.gravity = Gravity.CENTER_VERTICAL
        tvCustomer.setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, 0, 0)

        tvElapsedTime.text = if (item != null) item.second?.elapsedtime else "Elapsed Time"
        tvElapsedTime.setCustomTextSize(R.dimen._7ssp)
        tvElapsedTime.typeface = if(item==null) MPTheme.getSemiBoldFont() else MPTheme.getMediumFont()
        tvElapsedTime.setTextColor(if(item?.first == true) MPTheme.getBlackColor2() else if(MPUtility.isPOSLauncherFlavor()) MPTheme.getDarkColor() else MPTheme.getHighlightColor())
        tvElapsedTime.gravity = Gravity.CENTER_VERTICAL
        tvElapsedTime.setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, 0, 0)

        tvAddress.text = if (item != null) item.second?.address else "Address"
        tvAddress.setCustomTextSize(R.dimen._7ssp)
        tvAddress.typeface = if(item==null) MPTheme.getSemiBoldFont() else MPTheme.getMediumFont()
        tvAddress.setTextColor(if(item?.first == true) MPTheme.getBlackColor2() else if(MPUtility.isPOSLauncherFlavor()) MPTheme.getDarkColor() else MPTheme.getHighlightColor())
        tvAddress.gravity = Gravity.CENTER_VERTICAL
        tvAddress.setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, 0, 0)

        tvDeliveryTime.text = if (item != null) item.second?.datetime else "Delivery Time"
        tvDeliveryTime.setCustomTextSize(R.dimen._7ssp)
        tvDeliveryTime.typeface = if(item==null) MPTheme.getSemiBoldFont() else MPTheme.getMediumFont()
        tvDeliveryTime.setTextColor(if(item?.first == true) MPTheme.getBlackColor2() else if(MPUtility.isPOSLauncherFlavor()) MPTheme.getDarkColor() else MPTheme.getHighlightColor())
        tvDeliveryTime.gravity = Gravity.CENTER_VERTICAL
        tvDeliveryTime.setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, 0, 0)
    }

    /**
     * Reads layoutParams.width and height, so layout params with real pixel sizes must be set on
     * this view before the call.
     */
    fun setLayoutParams(){

        // The left-side padding is taken off before the column shares are computed.
        val _width = layoutParams.width - MPUtility.kDefaultLeftSidePadding()
        val _height = layoutParams.height
        val mpadding = MPUtility.kDefaultMediumPadding()

        // Each column takes a fixed fraction of the row width
        val orderW = (0.15 * _width).toInt()
        val addressW = (0.25 * _width).toInt()
        val checkW = (_width * 0.05).toInt()

        // x is the running left edge. For _width 1000, checkW is 50, and the other columns start
        // at x = 50, 200, 350, 500 and 750, so the delivery column ends at 1000 (5 + 3×15 + 2×25 =
        // 100%).
        var x : Int = 0
        tvCheckTxt.measure(0, 0)
        // Measuring AT_MOST the column width with unspecified height lets the text wrap inside its
        // column. The resulting measuredHeight then feeds centerOrigin to center the view
        // vertically in the row height.
        tvCheckTxt.measure(View.MeasureSpec.makeMeasureSpec(checkW, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tvCheckTxt.layoutParams = MPUtility.getConstraintLayoutParam(x, MPUtility.centerOrigin(_height, tvCheckTxt.measuredHeight), checkW)

        // Each step moves x past the previous column's full allotted width, not its measured
        // width, so the columns line up across rows.
        x += checkW
        tvOrderNo.measure(0, 0)
        tvOrderNo.measure(View.MeasureSpec.makeMeasureSpec(orderW, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tvOrderNo.layoutParams = MPUtility.getConstraintLayoutParam(x, MPUtility.centerOrigin(_height, tvOrderNo.measuredHeight), orderW)

        x += orderW
        tvCustomer.measure(0, 0)
        tvCustomer.measure(View.MeasureSpec.makeMeasureSpec(orderW, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tvCustomer.layoutParams = MPUtility.getConstraintLayoutParam(x, MPUtility.centerOrigin(_height, tvCustomer.measuredHeight), orderW)

        x += orderW
        tvElapsedTime.measure(0, 0)
        tvElapsedTime.measure(View.MeasureSpec.makeMeasureSpec(orderW, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tvElapsedTime.layoutParams = MPUtility.getConstraintLayoutParam(x, MPUtility.centerOrigin(_height, tvElapsedTime.measuredHeight), orderW)

        x += orderW
        tvAddress.measure(0, 0)
        tvAddress.measure(View.MeasureSpec.makeMeasureSpec(addressW, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tvAddress.layoutParams = MPUtility.getConstraintLayoutParam(x, MPUtility.centerOrigin(_height, tvAddress.measuredHeight), addressW)

        x += addressW
        tvDeliveryTime.measure(0, 0)
        // Delivery time reuses the address width, so the last two columns take half of the row.
        tvDeliveryTime.measure(View.MeasureSpec.makeMeasureSpec(addressW, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tvDeliveryTime.layoutParams = MPUtility.getConstraintLayoutParam(x, MPUtility.centerOrigin(_height, tvDeliveryTime.measuredHeight), addressW)
    }
}
