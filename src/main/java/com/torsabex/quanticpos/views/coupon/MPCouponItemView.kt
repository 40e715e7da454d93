/*
 * Draws one row of a coupon table. A null item makes it the header row with fixed labels, and a
 * coupon item makes it a data row. designViews runs once from init: it creates the child views,
 * attaches them and sets the print click handler. setData sets the text, fonts, colours and
 * borders for the chosen mode. setLayoutParams must run after this view has layoutParams and after
 * setData, because it reads item to place the children left to right at fixed fractions of the row
 * width.
 */
package com.torsabex.quanticpos.views.coupon

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addDashBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.helpers.MPUtility
import java.lang.ref.WeakReference

class MPCouponItemView(val ctx : Context, val listener : CouponPrintListener) : MPBaseView(ctx) {

    private lateinit var tvName : TextView;
    private lateinit var vCouponBackground : TextView;
    private lateinit var tvCouponCode: TextView;
    private lateinit var tvIssuedDate: TextView;
    private lateinit var tvExpDate: TextView;
    private lateinit var tvQty: TextView;
    /**
     * Holds the printer icon and the print label, and is the row's click target, so their
     * positions are relative to this view rather than to the row.
     */
    lateinit var vPrintLay : MPBaseView

    private lateinit var tvPrintText: TextView
    private lateinit var ivPrintIcon: TextView

    /**
     * Null marks the header row. The click handler and setLayoutParams read it when they run, so a
     * later setData changes both.
     */
    var item : MPCouponView.CouponsData? = null

    /**
     * Print clicks go through this reference; if get() returns null, the click is dropped.
     */
    private val listenerRef: WeakReference<CouponPrintListener> = WeakReference(listener)

    init {
        designViews()
    }

    fun designViews() {
        tvName = TextView(ctx)
        vCouponBackground = TextView(ctx)
        tvCouponCode = TextView(ctx)
        tvIssuedDate = TextView(ctx)
        tvExpDate = TextView(ctx)
        tvQty = TextView(ctx)
        vPrintLay = MPBaseView(ctx)
        ivPrintIcon = TextView(ctx)
        tvPrintText = TextView(ctx)
        // Adding the icon and label here, not to the row, makes their later layout params offsets
        // inside the print cell.
        vPrintLay.addView(ivPrintIcon)
        vPrintLay.addView(tvPrintText)
        addView(tvName)
        // The background is added before the coupon code label, so under default drawing order the
        // label draws on top of it.
        addView(vCouponBackground)
        addView(tvCouponCode)
        addView(tvIssuedDate)
        addView(tvExpDate)
        addView(tvQty)
        addView(vPrintLay)
        // Runs once from construction; the handler itself checks item on each click, so header
        // rows ignore clicks.
        onClick()
    }

    /**
     * May be called again to reuse the row; calling it with no argument turns the row into the
     * header.
     */
    fun setData(item : MPCouponView.CouponsData? = null) {
        this.item = item
        tvName.text = if(item != null) item.name?.formatName() else "Name"
        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.typeface = if(item == null) MPTheme.semiBoldFont else MPTheme.mediumFont
        tvName.setTextColor(if(MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        tvName.gravity = Gravity.CENTER_VERTICAL
        tvName.setPadding(MPUtility.kDefaultExtraSmallMediumPadding(), 0,MPUtility.kDefaultExtraSmallMediumPadding(), 0)
        // Only data rows get the fourth border width. Integer division halves the 1sdp size: 3 px
        // gives 1, but 1 px gives 0, so that side vanishes on low-density screens.
        tvName.addBorderWithBg(MPTheme.lightGrayColor, MPTheme.whiteColor, 0, if(item != null) R.dimen._1sdp.customSizeDimens().toInt()/2 else 0, R.dimen._1sdp.customSizeDimens().toInt()/2, 0)
        if(item != null){
            // Data rows draw the code as a dashed green box with rounded corners, which
            // setLayoutParams insets; the header uses the plain cell border instead.
            tvCouponCode.addDashBorderWithBg(MPTheme.colorGreen, MPTheme.colorExtraLightGreen, R.dimen._1sdp.customSizeDimens().toInt()/2,
                R.dimen._1sdp.customSizeDimens().toInt()/2, R.dimen._1sdp.customSizeDimens().toInt()/2, R.dimen._1sdp.customSizeDimens().toInt()/2,
                MPUtility.dialogCornerRadius)
        } else {
            tvCouponCode.addBorderWithBg(MPTheme.lightGrayColor, MPTheme.whiteColor, 0, 0, R.dimen._1sdp.customSizeDimens().toInt()/2, 0)
        }
        tvCouponCode.text = if(item != null) item.couponCode else "Coupon Code"
        tvCouponCode.setCustomTextSize(R.dimen._7ssp)
        tvCouponCode.typeface = if(item == null) MPTheme.semiBoldFont else MPTheme.mediumFont
        tvCouponCode.setTextColor(if(MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        tvCouponCode.gravity = Gravity.CENTER
        tvCouponCode.setPadding(MPUtility.kDefaultExtraSmallMediumPadding(), 0,MPUtility.kDefaultExtraSmallMediumPadding(), 0)
        // The code cell's solid border sits on this full-size background, because in data rows the
        // code label itself is inset.
        vCouponBackground.addBorderWithBg(MPTheme.lightGrayColor, MPTheme.whiteColor, 0, if(item != null) R.dimen._1sdp.customSizeDimens().toInt()/2 else 0, R.dimen._1sdp.customSizeDimens().toInt()/2, 0)
        tvIssuedDate.text = if(item != null) item.issuedOn else "Issued On"
        tvIssuedDate.setCustomTextSize(R.dimen._7ssp)
        tvIssuedDate.typeface = if(item == null) MPTheme.semiBoldFont else MPTheme.mediumFont
        tvIssuedDate.setTextColor(if(MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        tvIssuedDate.gravity = Gravity.CENTER
        tvIssuedDate.addBorderWithBg(MPTheme.lightGrayColor, MPTheme.whiteColor, 0, if(item != null) R.dimen._1sdp.customSizeDimens().toInt()/2 else 0, R.dimen._1sdp.customSizeDimens().toInt()/2, 0)
        tvExpDate.text = if(item != null) item.expDate else "Exp Date"
        tvExpDate.setCustomTextSize(R.dimen._7ssp)
        tvExpDate.typeface = if(item == null) MPTheme.semiBoldFont else MPTheme.mediumFont
        tvExpDate.setTextColor(if(MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        tvExpDate.gravity = Gravity.CENTER
        tvExpDate.addBorderWithBg(MPTheme.lightGrayColor, MPTheme.whiteColor, 0, if(item != null) R.dimen._1sdp.customSizeDimens().toInt()/2 else 0, R.dimen._1sdp.customSizeDimens().toInt()/2, 0)
        // A coupon with a null quantity shows "0" rather than an empty cell.
        tvQty.text = if(item != null) (item.qty ?: 0).toString() else "QTY"
        tvQty.setCustomTextSize(R.dimen._7ssp)
        tvQty.typeface = if(item == null) MPTheme.semiBoldFont else MPTheme.mediumFont
        tvQty.setTextColor(if(MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        tvQty.gravity = Gravity.CENTER
        tvQty.addBorderWithBg(MPTheme.lightGrayColor, MPTheme.whiteColor, 0, if(item != null) R.dimen._1sdp.customSizeDimens().toInt()/2 else 0, R.dimen._1sdp.customSizeDimens().toInt()/2, 0)
        // Unlike the other cells, the print cell passes 0 as its third width, so it draws no
        // border on that side.
        vPrintLay.addBorderWithBg(MPTheme.lightGrayColor, MPTheme.whiteColor, 0,
            if(item != null) R.dimen._1sdp.customSizeDimens().toInt()/2 else 0, 0, 0)
        tvPrintText.text = if(item != null) "Print Coupon" else "Print"
        tvPrintText.setCustomTextSize(R.dimen._7ssp)
        tvPrintText.typeface = if(item != null) MPTheme.mediumFont else MPTheme.semiBoldFont
        // Data rows colour the print label with the primary colour; the header uses the same
        // flavour-dependent colour as the other header cells.
        tvPrintText.setTextColor(if (item != null) MPTheme.primaryColor else if(MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        ivPrintIcon.text = localizedString(R.string.icon_printer)
        ivPrintIcon.setCustomTextSize(R.dimen._8ssp)
        ivPrintIcon.typeface = MPTheme.fontIcon
        ivPrintIcon.setTextColor(MPTheme.primaryColor)
        // The icon is hidden in the header but still measured and given layout params by
        // setLayoutParams.
        if(item != null) {
            ivPrintIcon.show()
        } else {
            ivPrintIcon.hide()
        }
    }

    fun onClick() {
        vPrintLay.setOnClickListener {
            item?.let {item ->
                listenerRef.get()?.onPrintClick(item)
            }

        }
    }

    /**
     * Needs layoutParams with pixel width and height. The fractions add up to 1.0. For a 1000 px
     * row: name 300, code, issued and expiry 150 each, quantity 50, print 200, starting at x 0,
     * 300, 450, 600, 750 and 800.
     */
    fun setLayoutParams() {
        val layoutWidth = layoutParams.width
        val layoutHeight = layoutParams.height

        val kMpPurchasedItemViewNameViewWidth: Int = (layoutWidth * 0.3).toInt()
        val kMpPurchasedItemViewCouponCodeViewWidth: Int = (layoutWidth * 0.15).toInt()
        val kMpPurchasedItemViewQuantityViewWidth: Int = (layoutWidth * 0.05).toInt()
        val kMpPurchasedItemViewPrintViewWidth: Int = (layoutWidth * 0.2).toInt()
        var origin = 0
        tvName.measure(0,0)
        tvName.measure(MeasureSpec.makeMeasureSpec(kMpPurchasedItemViewNameViewWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED))
        tvName.layoutParams = MPUtility.getConstraintLayoutParam(origin, 0, kMpPurchasedItemViewNameViewWidth, layoutHeight)
        origin += kMpPurchasedItemViewNameViewWidth
        tvCouponCode.measure(0,0)
        tvCouponCode.measure(MeasureSpec.makeMeasureSpec(kMpPurchasedItemViewCouponCodeViewWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED))
        if(item != null) {
            // In data rows the code box is inset by the padding p on every side. With p = 8 and a
            // 150 px cell, it starts at origin+8, y 8, and is 134 wide and height−16 tall.
            tvCouponCode.layoutParams = MPUtility.getConstraintLayoutParam(origin + MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultExtraSmallMediumPadding(), kMpPurchasedItemViewCouponCodeViewWidth - 2 * MPUtility.kDefaultExtraSmallMediumPadding(), layoutHeight - 2 * MPUtility.kDefaultExtraSmallMediumPadding())
        } else {
            tvCouponCode.layoutParams = MPUtility.getConstraintLayoutParam(origin, 0, kMpPurchasedItemViewCouponCodeViewWidth, layoutHeight)
        }
        // Always fills the whole cell, so the grid border stays even when the code box is inset.
        vCouponBackground.layoutParams = MPUtility.getConstraintLayoutParam(origin, 0, kMpPurchasedItemViewCouponCodeViewWidth, layoutHeight)
        origin += kMpPurchasedItemViewCouponCodeViewWidth
        tvIssuedDate.measure(0,0)
        // The issued and expiry dates use the coupon code cell's width.
        tvIssuedDate.measure(MeasureSpec.makeMeasureSpec(kMpPurchasedItemViewCouponCodeViewWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED))
        tvIssuedDate.layoutParams = MPUtility.getConstraintLayoutParam(origin, 0, kMpPurchasedItemViewCouponCodeViewWidth, layoutHeight)
        origin += kMpPurchasedItemViewCouponCodeViewWidth
        tvExpDate.measure(0,0)
        tvExpDate.measure(MeasureSpec.makeMeasureSpec(kMpPurchasedItemViewCouponCodeViewWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED))
        tvExpDate.layoutParams = MPUtility.getConstraintLayoutParam(origin, 0, kMpPurchasedItemViewCouponCodeViewWidth, layoutHeight)
        origin += kMpPurchasedItemViewCouponCodeViewWidth
        tvQty.measure(0,0)
        tvQty.measure(MeasureSpec.makeMeasureSpec(kMpPurchasedItemViewQuantityViewWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED))
        tvQty.layoutParams = MPUtility.getConstraintLayoutParam(origin, 0, kMpPurchasedItemViewQuantityViewWidth, layoutHeight)
        origin += kMpPurchasedItemViewQuantityViewWidth
        vPrintLay.measure(0,0)
        vPrintLay.measure(MeasureSpec.makeMeasureSpec(kMpPurchasedItemViewPrintViewWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED))
        // The print cell takes the last 20 percent of the row and uses the full row height.
        vPrintLay.layoutParams = MPUtility.getConstraintLayoutParam(origin, 0, kMpPurchasedItemViewPrintViewWidth, layoutHeight)

        //MPBaseView(Print Button)
        ivPrintIcon.measure(0,0)
        tvPrintText.measure(0,0)

        // From here origin is an x offset inside vPrintLay, not in the row.
        val totalWidth = tvPrintText.measuredWidth + ivPrintIcon.measuredWidth + MPUtility.kDefaultExtraSmallMediumPadding()
        // Centres the icon, gap and label as one group. With a 200 px cell, label 80, icon 20 and
        // gap 8, the total is 108 and the icon starts at 46.
        origin = (kMpPurchasedItemViewPrintViewWidth - totalWidth) / 2

        // The vertical position is centred against the row height, which is also the print cell's
        // height.
        ivPrintIcon.layoutParams = MPUtility.getConstraintLayoutParam(origin, MPUtility.centerOrigin(layoutHeight, ivPrintIcon.measuredHeight))

        // Data rows put the label after the icon and the gap; in the example above that is 46 + 8
        // + 20 = 74.
        if(item != null) {
            origin += MPUtility.kDefaultExtraSmallMediumPadding()
            origin += ivPrintIcon.measuredWidth
        } else {
            // In the header the icon is hidden, so the label is centred on its own across the cell
            // width.
            origin = MPUtility.centerOrigin(kMpPurchasedItemViewPrintViewWidth, tvPrintText.measuredWidth)
        }
        tvPrintText.layoutParams = MPUtility.getConstraintLayoutParam(origin, MPUtility.centerOrigin(layoutHeight, tvPrintText.measuredHeight))
    }

}
