/*
 * Renders one order as a bordered tile in a service-area order list. The tile shows the order
 * number, customer name, phone, date and time, address and a custom field, plus small icons for
 * new, selected and delivery-platform states. The constructor builds every child once and
 * designActivityView styles them. setDataForView then fills in the text, shows or hides each child
 * from the order's fields, chooses the background and border colours, and ends by calling
 * setFrameOfActivityView. That method stacks the visible children top to bottom using a running y
 * offset and absolute constraint positions, so it has to run after visibility has been decided.
 */
package com.torsabex.quanticpos.views.servicearea.orders

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.commonui.FontFitTextView
import com.torsabex.quanticpos.helpers.MPChowlyOrderPlateform
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatPhoneNumber
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Tile root that holds only vwBG. The root itself carries the outer border and fill colour, which
 * is redrawn on every setDataForView call.
 */
class MPServiceAreaOrderItemView(val ctx: Context, val listener: OrderListeners) : MPBaseView(
    ctx
) {

    /**
     * The select marker and the platform image are created with the field declarations and start
     * hidden; initializeAllView creates the other children.
     */
    private val ivSelectIcon: AppCompatTextView = AppCompatTextView(ctx)
    private val imgDeliveryType: AppCompatImageView = AppCompatImageView(ctx)
    private lateinit var ivNewOrderLogo: MaterialTextView
    private lateinit var tvName: FontFitTextView
    private lateinit var tvOrderNo: MaterialTextView
    private lateinit var tvDateTime: MaterialTextView
    private lateinit var tvPhone: MaterialTextView
    private lateinit var tvAddress: MaterialTextView
    private lateinit var vvAddressIcon: MaterialTextView
    private lateinit var addressSeparator: MPBaseView
    /**
     * Inner container for all content. It carries the padding and, for delivery or takeout orders
     * whose status value is 2, its own orange border.
     */
    private val vwBG: MPBaseView = MPBaseView(ctx)
    private lateinit var tvCustomField: MaterialTextView
    /**
     * The order most recently passed to setDataForView, assigned as that method's last step.
     */
    var item: MPOrderDM? = null

    init {

        initializeAllView()
    }

    /**
     * Adds the children to vwBG in a fixed order, so where children overlap at the top corners,
     * later ones draw over earlier ones. It then styles them. This must finish before
     * setDataForView, which writes to the lateinit fields.
     */
    private fun initializeAllView() {
        tvName = FontFitTextView(ctx)
        tvPhone = MaterialTextView(ctx)
        tvAddress = MaterialTextView(ctx)
        vvAddressIcon = MaterialTextView(ctx)

        tvOrderNo = MaterialTextView(ctx)
        ivNewOrderLogo = MaterialTextView(ctx)
        tvCustomField = MaterialTextView(ctx)
        tvDateTime = MaterialTextView(ctx)
        addressSeparator = MPBaseView(ctx)
        vwBG.addView(tvName)
        vwBG.addView(tvPhone)
        vwBG.addView(tvAddress)
        vwBG.addView(vvAddressIcon)
        vwBG.addView(tvOrderNo)
        vwBG.addView(addressSeparator)
        vwBG.addView(ivNewOrderLogo)
        vwBG.addView(ivSelectIcon)
        vwBG.addView(imgDeliveryType)
        vwBG.addView(tvCustomField)
        vwBG.addView(tvDateTime)
        addView(vwBG)
        designActivityView()
    }

    /**
     * Applies fonts, sizes, colours and icon glyphs that do not depend on order data, plus a
     * starting white fill and primary-colour border.
     */
    fun designActivityView() {
        tvOrderNo.typeface = MPTheme.regularFont
        tvOrderNo.gravity = Gravity.CENTER
        tvOrderNo.setTextColor(MPTheme.darkGrayColor)
        tvOrderNo.setCustomTextSize(R.dimen._10ssp)

        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.typeface = MPTheme.regularFont
        tvName.gravity = Gravity.CENTER
        tvName.ellipsize = TextUtils.TruncateAt.END
        tvName.setTextColor(MPTheme.grayColor)

        tvCustomField.setCustomTextSize(R.dimen._6ssp)
        tvCustomField.typeface = MPTheme.regularFont
        tvCustomField.gravity = Gravity.CENTER
        tvCustomField.setTextColor(MPTheme.grayColor)

        tvDateTime.setCustomTextSize(R.dimen._6ssp)
        tvDateTime.typeface = MPTheme.regularFont
        tvDateTime.gravity = Gravity.CENTER
        tvDateTime.setTextColor(MPTheme.grayColor)

        tvPhone.setCustomTextSize(R.dimen._7ssp)
        tvPhone.typeface = MPTheme.regularFont
        tvPhone.gravity = Gravity.CENTER
        tvPhone.setTextColor(MPTheme.darkGrayColor)

        // The new-order, select and address markers are icon-font glyphs drawn as text, so their
        // size comes from the text size, not from image bounds.
        ivNewOrderLogo.setCustomTextSize(R.dimen._9ssp)
        ivNewOrderLogo.typeface = MPTheme.fontIcon
        ivNewOrderLogo.setTextColor(MPTheme.primaryColor)
        ivNewOrderLogo.text =
            localizedString(R.string.icon_triangle)

        ivSelectIcon.typeface = MPTheme.fontIcon
        ivSelectIcon.setTextColor(MPTheme.primaryColor)
        ivSelectIcon.text =
            localizedString(R.string.icon_circle_checked)
        ivSelectIcon.setCustomTextSize(R.dimen._10ssp)
        ivSelectIcon.hide()
        imgDeliveryType.scaleType = ImageView.ScaleType.FIT_CENTER
        imgDeliveryType.hide()
        tvAddress.setCustomTextSize(R.dimen._6ssp)
        tvAddress.typeface = MPTheme.regularFont
        tvAddress.setTextColor(MPTheme.darkGrayColor)
        vvAddressIcon.setCustomTextSize(R.dimen._7ssp)
        vvAddressIcon.typeface = MPTheme.fontIcon
        vvAddressIcon.gravity = Gravity.CENTER
        vvAddressIcon.setTextColor(MPTheme.darkGrayColor2)
        vvAddressIcon.text =
            localizedString(R.string.icon_location)
        addressSeparator.setBackgroundColor(MPTheme.borderGrayColor)
        // Half of _1sdp in whole pixels, using integer division. If _1sdp converts to 3 px this
        // gives 1; below 2 px it gives 0. The border stays this width until setDataForView redraws
        // it with kDefaultBorderWidth.
        val kGapBorderWidth = customSizeDimens(R.dimen._1sdp).toInt() / 2

        addBorderWithBg(
            this,
            borderColor = MPTheme.primaryColor,
            backgroundColor = MPTheme.whiteColor,
            kGapBorderWidth,
            kGapBorderWidth,
            kGapBorderWidth,
            kGapBorderWidth,
            customSizeDimens(R.dimen._2sdp)
        )

        // Equal padding on all four sides; setFrameOfActivityView subtracts it twice from the
        // width to get the content width.
        vwBG.setPadding(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )
    }

    /**
     * Positions every visible child of vwBG with absolute x, y, width and height. It reads
     * layoutParams.width, so this view's layout params must be assigned before it runs, and that
     * includes before setDataForView. Hidden children keep their old params and are skipped.
     */
    fun setFrameOfActivityView() {
        // Content width inside the horizontal padding. For example, a width of 200 with padding 8
        // gives 184.
        val viewWidth =
            layoutParams.width - MPUtility.kDefaultExtraSmallMediumPadding() * 2
        val viewX = 0
        val viewY = 0
        // vwBG spans the full tile width and matches the parent's height.
        vwBG.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            layoutParams.width,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // A 0,0 measure means unspecified in both directions, which gives the order number its
        // natural one-line height for the rows below.
        tvOrderNo.measure(0, 0)

        // Running top offset. Each visible row is placed at tempY and then moves it down by the
        // row's height, plus a gap where one is added.
        var tempY = 0

        // BAR layout puts the customer name first, in a fixed _16sdp-high row, with the order
        // number below it. The other layout reverses that order and lets the name wrap.
        if (item?.serviceAreaType == MPServiceAreaType.BAR.rawValue){

            if (tvName.visibility == View.VISIBLE) {
                tvName.measure(0, 0)
                tvName.layoutParams = MPUtility.getConstraintLayoutParam(
                    0,
                    0,
                    viewWidth,
                    customSizeDimens(R.dimen._16sdp).toInt()
                )
                tempY += customSizeDimens(R.dimen._16sdp).toInt()
            }

            tvOrderNo.layoutParams = MPUtility.getConstraintLayoutParam(
                viewX,
                tempY,
                viewWidth,
                tvOrderNo.measuredHeight
            )
            tempY += tvOrderNo.measuredHeight
        } else{
            tvOrderNo.layoutParams = MPUtility.getConstraintLayoutParam(
                viewX,
                tempY,
                viewWidth,
                tvOrderNo.measuredHeight
            )
            tempY += tvOrderNo.measuredHeight

            // The name is measured with an AT_MOST width so a long name wraps and its height
            // grows. It is measured again after its params are set, and that height moves tempY.
            if (tvName.visibility == View.VISIBLE) {
                tvName.measure(
                    View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                tvName.layoutParams = MPUtility.getConstraintLayoutParam(viewX, tempY, viewWidth)
                tvName.measure(
                    View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                tempY += tvName.measuredHeight
            }
        }

        // The new-order logo is pinned to the top-right corner and does not move tempY, so it
        // overlays the first row. For example, a content width of 184 and a logo 20 wide give x
        // 164.
        if (ivNewOrderLogo.visibility == View.VISIBLE) {
            ivNewOrderLogo.measure(0, 0)
            ivNewOrderLogo.layoutParams = MPUtility.getConstraintLayoutParam(
                viewX + viewWidth - ivNewOrderLogo.measuredWidth,
                viewY,
                ivNewOrderLogo.measuredWidth,
                ivNewOrderLogo.measuredHeight
            )
        }
        if (tvPhone.visibility == View.VISIBLE) {
            tvPhone.measure(0, 0)
            tvPhone.layoutParams = MPUtility.getConstraintLayoutParam(
                viewX,
                tempY,
                viewWidth
            )
            // The phone row is followed by the small internal gap, which the next row may take
            // back.
            tempY += +tvPhone.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }
        if (tvDateTime.visibility == View.VISIBLE) {
            // When the phone row sits above, its trailing gap is removed so the date sits directly
            // under the phone.
            if (tvPhone.visibility == View.VISIBLE)
                tempY -= MPUtility.kDefaultInternalSmallPadding()
            tvDateTime.measure(0, 0)
            tvDateTime.layoutParams = MPUtility.getConstraintLayoutParam(
                viewX,
                tempY,
                viewWidth
            )
            // Measured again at the content width to get the wrapped height before moving tempY.
            tvDateTime.measure(
                View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            tempY += +tvDateTime.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }
        if (tvAddress.visibility == View.VISIBLE) {
            // When a phone or date row sits above, its small trailing gap is swapped for the
            // larger extra-small-medium gap. The same gap is then used on both sides of the
            // separator line, which is kDefaultBorderWidth high.
            tempY -= MPUtility.kDefaultInternalSmallPadding()
            tempY += MPUtility.kDefaultExtraSmallMediumPadding2()
            addressSeparator.layoutParams = MPUtility.getConstraintLayoutParam(
                viewX,
                tempY,
                viewWidth,
                MPUtility.kDefaultBorderWidth()
            )
            tempY += MPUtility.kDefaultBorderWidth() + MPUtility.kDefaultExtraSmallMediumPadding2()
            vvAddressIcon.measure(0, 0)
            // The location icon sits at the left edge, shifted down by the extra-small padding to
            // line up with the first line of the address.
            vvAddressIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                viewX,
                tempY + MPUtility.kDefaultExtraSmallPadding(),
                vvAddressIcon.measuredWidth,
                vvAddressIcon.measuredHeight
            )
            tvAddress.measure(0, 0)
            tvAddress.measure(
                View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // The address starts just to the right of the icon and loses that width. For example,
            // 184 minus an icon 12 wide minus padding 4 gives 168.
            tvAddress.layoutParams = MPUtility.getConstraintLayoutParam(
                vvAddressIcon.measuredWidth + MPUtility.kDefaultExtraSmallPadding(),
                tempY,
                viewWidth - vvAddressIcon.measuredWidth - MPUtility.kDefaultExtraSmallPadding()
            )
            // The final measure uses the narrower address width, so the height added to tempY
            // accounts for wrapping in that column.
            tvAddress.measure(
                View.MeasureSpec.makeMeasureSpec(
                    viewWidth - vvAddressIcon.measuredWidth - MPUtility.kDefaultExtraSmallPadding(),
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            tempY += +tvAddress.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }
        // The custom field is the last stacked row, so tempY is not moved after it.
        if (tvCustomField.visibility == View.VISIBLE) {
            tvCustomField.measure(0, 0)
            tvCustomField.layoutParams = MPUtility.getConstraintLayoutParam(
                viewX,
                tempY,
                viewWidth
            )
            tvCustomField.measure(
                View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
        }

        // The select marker is pinned at the top-left corner over the first row, without moving
        // tempY.
        if (ivSelectIcon.visibility == View.VISIBLE) {
            ivSelectIcon.measure(0, 0)
            ivSelectIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                0,
                ivSelectIcon.measuredWidth,
                ivSelectIcon.measuredHeight
            )
        }
        // The platform image is a fixed _20sdp square in the same top-right corner as the
        // new-order logo.
        if (imgDeliveryType.visibility == View.VISIBLE) {
            val size = customSizeDimens(R.dimen._20sdp).toInt()
            imgDeliveryType.layoutParams = MPUtility.getConstraintLayoutParam(
                viewX + viewWidth - size,
                viewY,
                size,
                size
            )
        }

    }

    /**
     * Binds one order to the tile: text, visibility, text sizes, colours and borders, then re-lays
     * out the children.
     */
    fun setDataForView(item: MPOrderDM) {
        tvOrderNo.text = item.orderName

        // BAR orders use a smaller order number and a larger default name size than other service
        // areas.
        if (item.serviceAreaType == MPServiceAreaType.BAR.rawValue){
            tvOrderNo.setCustomTextSize(R.dimen._7ssp)
            tvName.setDefaultTextSize(setCustomTextSize(R.dimen._8ssp).toInt())
        } else {
            tvOrderNo.setCustomTextSize(R.dimen._10ssp)
            tvName.setDefaultTextSize(setCustomTextSize(R.dimen._7ssp).toInt())
        }

        // The platform string is lower-cased and compared with four platform values, each of which
        // shows its own drawable. An unmatched, null or empty platform hides the image.
        if (item.plateform.isNullOrEmpty().not()) {
            val plateform = item.plateform!!.toLower()
            if (plateform == MPChowlyOrderPlateform.CAVIAR.rawValue) {
                imgDeliveryType.setImageDrawable(
                    ContextCompat.getDrawable(
                        ctx,
                        R.drawable.caviar
                    )
                )
                imgDeliveryType.show()
            } else if (plateform == MPChowlyOrderPlateform.DOOR_DASH.rawValue) {
                imgDeliveryType.setImageDrawable(
                    ContextCompat.getDrawable(
                        ctx,
                        R.drawable.doordash
                    )
                )
                imgDeliveryType.show()
            } else if (plateform == MPChowlyOrderPlateform.GRUB_HUB.rawValue) {
                imgDeliveryType.setImageDrawable(
                    ContextCompat.getDrawable(
                        ctx,
                        R.drawable.grubhub
                    )
                )
                imgDeliveryType.show()
            } else if (plateform == MPChowlyOrderPlateform.UBER_EATS.rawValue) {
                imgDeliveryType.setImageDrawable(
                    ContextCompat.getDrawable(
                        ctx,
                        R.drawable.ubereat
                    )
                )
                imgDeliveryType.show()
            } else {
                imgDeliveryType.hide()
            }
        } else imgDeliveryType.hide()
        // The new-order logo appears only when the order's showNewOrderIcon flag is set.
        if (item.showNewOrderIcon) {
            ivNewOrderLogo.show()
        } else ivNewOrderLogo.hide()
        if (item.phone.isNotEmpty()) {
            tvPhone.text = formatPhoneNumber(item.phone)
            tvPhone.show()
        } else tvPhone.hide()
        //address separator
        if (item.address.isNotEmpty()) {
            tvAddress.text = item.address
            tvAddress.show()
            vvAddressIcon.show()
            addressSeparator.show()
        } else {
            tvAddress.hide()
            vvAddressIcon.hide()
            addressSeparator.hide()
        }

        // For BAR orders the name row is always shown, with the text N/A when the name is empty,
        // so the fixed top row always exists. Other areas hide the name when it is empty.
        if (item.serviceAreaType ==  MPServiceAreaType.BAR.rawValue){
            if(item.custName.isNotEmpty()){
                tvName.text = item.custName
            } else {
                tvName.text = "N/A"
            }
            tvName.show()
        } else {
            if (item.custName.isNotEmpty()) {
                tvName.text = item.custName
                tvName.show()
            } else tvName.hide()
        }

        // Date and time and the custom field are shown only when non-null and non-empty.
        if (item.dateTime.isNullOrEmpty().not()) {
            tvDateTime.text = item.dateTime
            tvDateTime.show()
        }else tvDateTime.hide()
        if(item.isSelected){
            ivSelectIcon.show()
        }else ivSelectIcon.hide()
        if (item.customField.isNullOrEmpty().not()) {
            tvCustomField.text = item.customField
            tvCustomField.show()
        } else {
            tvCustomField.hide()
        }

        // The background is chosen in priority order: selected first, then fully paid, then
        // invoice sent, then white. The chosen colour is kept for the inner border below. Every
        // branch redraws the outer border at kDefaultBorderWidth.
        var fillBackgroundColor = MPTheme.whiteColor
        if(item.isSelected){
            fillBackgroundColor = MPTheme.getParsedColor("F4D7D4")
            val kGapBorderWidth = MPUtility.kDefaultBorderWidth()
            addBorderWithBg(
                this,
                borderColor = MPTheme.primaryColor,
                backgroundColor = fillBackgroundColor,
                kGapBorderWidth,
                kGapBorderWidth,
                kGapBorderWidth,
                kGapBorderWidth,
                customSizeDimens(R.dimen._2sdp)
            )
        }else if (!(item.paidAmount.isNilOrZero()) && item.balanceAmount == 0.0) {
            // Reached when the order is not selected, paidAmount is neither nil nor zero, and
            // balanceAmount equals exactly 0.0. Because this is an exact double comparison, a
            // remainder such as 0.001 falls through to the next branch.
            fillBackgroundColor = MPTheme.getParsedColor("58bb2e").lighterColor(0.2f)
            val kGapBorderWidth = MPUtility.kDefaultBorderWidth()
            addBorderWithBg(
                this,
                borderColor = MPTheme.primaryColor,
                backgroundColor = MPTheme.getParsedColor("58bb2e").lighterColor(0.2f),
                kGapBorderWidth,
                kGapBorderWidth,
                kGapBorderWidth,
                kGapBorderWidth,
                customSizeDimens(R.dimen._2sdp)
            )
        }else if (!(item.isInvoiceSent.isNilOrZero())) {
            // Reached when the order is neither selected nor fully paid and isInvoiceSent is
            // neither nil nor zero.
            fillBackgroundColor = MPTheme.colorOrangeDelivery.lighterColor(0.2f)
            val kGapBorderWidth = MPUtility.kDefaultBorderWidth()

            addBorderWithBg(
                this,
                borderColor = MPTheme.primaryColor,
                backgroundColor = MPTheme.colorOrangeDelivery.lighterColor(0.2f),
                kGapBorderWidth,
                kGapBorderWidth,
                kGapBorderWidth,
                kGapBorderWidth,
                customSizeDimens(R.dimen._2sdp)
            )
        }else{
            // Default case, with a white fill and a primary-colour border.
            fillBackgroundColor = MPTheme.whiteColor
            val kGapBorderWidth = MPUtility.kDefaultBorderWidth()
            addBorderWithBg(
                this,
                borderColor = MPTheme.primaryColor,
                backgroundColor = fillBackgroundColor,
                kGapBorderWidth,
                kGapBorderWidth,
                kGapBorderWidth,
                kGapBorderWidth,
                customSizeDimens(R.dimen._2sdp)
            )
        }
        // Delivery orders with isDelivered equal to 2, and takeout orders with isPickedUp equal to
        // 2, get an orange inner border on vwBG filled with the same colour as the tile. Every
        // other case clears the vwBG background, removing any border left from an earlier bind.
        if (item.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue && item.isDelivered != null) {
            if(item.isDelivered == 2) {
                val size = customSizeDimens(R.dimen._2sdp).toInt()
                addBorderWithBg(vwBG,borderColor = MPTheme.colorOrangeDelivery, backgroundColor = fillBackgroundColor, size, size, size, size, customSizeDimens(R.dimen._2sdp))
            } else vwBG.background = null
        } else if (item.serviceAreaType == MPServiceAreaType.TAKEOUT.rawValue && item.isPickedUp != null) {
            if (item.isPickedUp == 2) {
                val size = customSizeDimens(R.dimen._2sdp).toInt()
                addBorderWithBg(vwBG,borderColor = MPTheme.colorOrangeDelivery, backgroundColor = fillBackgroundColor, size, size, size, size, customSizeDimens(R.dimen._2sdp))
            } else vwBG.background = null
        }else vwBG.background = null
        // Layout runs only after all visibility and text-size changes, because
        // setFrameOfActivityView skips hidden children and reads the measured sizes.
        setFrameOfActivityView()
        this.item = item
    }


}
