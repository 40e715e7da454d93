/*
 * Shows the cart header: the add-customer button, the server role and name, the order start time,
 * a middle column that shows either a guest count or a delivery or takeout time, and customer,
 * address, tab and external ID lines. Construction creates and styles every child once.
 * refreshData fills the texts from the order, service area, employee and configuration managers in
 * a fixed order. It then shows or hides each optional view by whether its text is empty, and
 * positions the children by hand when layoutParams are set. getRequiredHeight lets the parent size
 * the header, and clicks are passed to the CatalogueListener.
 */
package com.torsabex.quanticpos.views.cart

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderHelper3
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.centerOriginByViewV
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallMediumPadding2
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.formatPhoneNumber
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.htmlDecoded
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCircleView
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

/**
 * ctx builds every child view, and listener receives every user action this header exposes: server
 * change, customer add or edit, delivery or takeout edit, middle-column taps and tab start.
 */
class MPCartListHeaderView(
    private val ctx: Context,
    private val listener: CatalogueListener
) : MPBaseView(ctx) {

    /**
     * The lateinit views are created in initializeAllView during init and must not be touched
     * before it runs.
     */
    private lateinit var btnAddCustomer: MaterialTextView
    private lateinit var lblServerText: MaterialTextView
    private lateinit var tvEmpName: MaterialTextView
    /**
     * These six views are built by their property initializers, so they already exist when the
     * init block adds them as children.
     */
    private val tvMiddleTxtTitle: MaterialTextView = MaterialTextView(ctx)
    private val tvMiddleTxtValue: MaterialTextView = MaterialTextView(ctx)
    private val tvCustomerName: MaterialTextView = MaterialTextView(ctx)
    private val lblRightName: MaterialTextView = MaterialTextView(ctx)
    private val tvCustAddress: MaterialTextView = MaterialTextView(ctx)
    private val btnStartTab: MaterialTextView = MaterialTextView(ctx)
    private lateinit var tvOrderStartTitle: MaterialTextView
    private lateinit var tvOrderStartValue: MaterialTextView
    private lateinit var lblExternalIDText: MaterialTextView
    /**
     * Set true at the start of refreshData and back to false at the end of showDataAfterDelay.
     */
    private var isUpdating = false
    /**
     * Set only in setServiceAreaTypeName from the order's type, so it stays 0 until a refresh runs
     * with an initiated order. Read by the customer-name click handler and by the middle-column
     * layout.
     */
    private var currentServiceAreaType: Int = 0
    /**
     * Filled from the order's guest value on refresh or from setGuestCount. A positive count with
     * a non-takeout, non-delivery type lays the middle value out as a square circle.
     */
    private var guestCount: Int = 0

    /**
     * Read once when the view is built, so a later change to the showDateWithOrderStart setting
     * only shows up in a new instance.
     */
    private val showDateTimeForOrderStartLabel = MPConfigurationManager.getConfigurationIntValueForKey("showDateWithOrderStart",0) == 1

    /**
     * Captured once at construction; the code compares it with 1 to hide delivery date and time
     * and with 0 to show it.
     */
    private val hideDeliveryDateTime =  MPCommonFunctions.hideDeliveryDateAndTime

    /**
     * Formats the current time in the location's timezone, either as time only or, when the date
     * setting is on, as the date, " at", a line break and the time. Used when an order has no
     * creation date or no order exists.
     */
    private fun getGetCurrentTimeForOrderStartLabel (): String {
        if (showDateTimeForOrderStartLabel) {
            val dateValue = MPUtility.getDateTimeByFormat(
                MPUtility.getCurrentMilliSecond(),
                "MMM dd, yyyy",
                MPLocationManager.getLocationObject()?.timezone
            )
            val timeValue = MPUtility.getDateTimeByFormat(
                MPUtility.getCurrentMilliSecond(),
                "hh:mm a",
                MPLocationManager.getLocationObject()?.timezone
            )
            // The line break puts the date and the time on two lines of the value label.
            return dateValue + " at" +
                    "\n" + timeValue
        }
        else {
            return MPUtility.getDateTimeByFormat(
                MPUtility.getCurrentMilliSecond(),
                "hh:mm a",
                MPLocationManager.getLocationObject()?.timezone
            )
        }
    }

    /**
     * Runs after the property initializers above, so the eagerly built views and both settings
     * already exist when the children are added.
     */
    init {
        initializeAllView()
    }

    /**
     * An initiated order decides on its own when present, and the default service area is only
     * checked when there is none. Delivery counts as unavailable when hideDeliveryDateTime is 1.
     * The result is false when neither an order nor a default area exists.
     */
    private fun isTakeoutorDeliveryAvailable(): Boolean {
        MPAddOrderManager.getAnyInitiatedOrder()?.let {
            if (it.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue && hideDeliveryDateTime == 1) {
                return false
            }
            return it.serviceAreaType == MPServiceAreaType.TAKEOUT.rawValue
                    || it.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue
        }
        MPServiceAreaManager.getDefaultServiceArea()?.let {
            if (it.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue && hideDeliveryDateTime == 1) {
                return false
            }
            return it.serviceAreaType == MPServiceAreaType.TAKEOUT.rawValue ||
                    it.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue
        }
        return false
    }

    /**
     * Every lateinit view must be assigned here before designActivityView runs, because that
     * method styles all of them.
     */
    private fun initializeAllView() {
        btnAddCustomer = MaterialTextView(ctx)
        addView(btnAddCustomer)
        lblServerText = MaterialTextView(ctx)
        addView(lblServerText)
        lblExternalIDText = MaterialTextView(ctx)
        addView(lblExternalIDText)
        tvEmpName = MaterialTextView(ctx)
        addView(tvEmpName)
        addView(tvCustomerName)
        addView(lblRightName)
        addView(tvCustAddress)
        addView(btnStartTab)
        tvOrderStartTitle = MaterialTextView(ctx)
        addView(tvOrderStartTitle)
        tvOrderStartValue = MaterialTextView(ctx)
        addView(tvOrderStartValue)
        addView(tvMiddleTxtTitle)
        addView(tvMiddleTxtValue)
        designActivityView()
    }

    /**
     * One-time styling and initial text. Most optional views start hidden, and showDataAfterDelay
     * later shows them by whether their text is empty.
     */
    private fun designActivityView() {
        lblServerText.setCustomTextSize(R.dimen._5ssp)
        lblServerText.setTextColor(MPTheme.darkGrayColor2)
        lblServerText.typeface = MPTheme.regularFont
        lblServerText.text = localizedString(R.string.admin)
        lblServerText.isAllCaps = true

        lblExternalIDText.setCustomTextSize(R.dimen._5ssp)
        lblExternalIDText.setTextColor(MPTheme.darkGrayColor2)
        lblExternalIDText.typeface = MPTheme.regularFont
        lblExternalIDText.gravity = Gravity.START
        lblExternalIDText.text = ""
        lblExternalIDText.hide()

        tvEmpName.setCustomTextSize(R.dimen._6ssp)
        tvEmpName.setTextColor(MPTheme.darkColor)
        tvEmpName.isAllCaps = false
        tvEmpName.typeface = MPTheme.mediumFont
        // The text is null when there is no current employee or first name. setDataInHeader sets
        // it again on every refresh.
        tvEmpName.text = MPEmployeeManager.getCurrentEmployee()?.firstName?.formatName()
        tvEmpName.setOnClickListener { listener.delegateToServerNameChangeClick() }

        tvCustomerName.setCustomTextSize(R.dimen._5ssp)
        tvCustomerName.setTextColor(MPTheme.darkColor)
        tvCustomerName.typeface = MPTheme.regularFont
        tvCustomerName.hide()
        tvCustomerName.setClickWithDebounce { onCustomerNameClicked() }

        lblRightName.setCustomTextSize(R.dimen._5ssp)
        lblRightName.setTextColor(MPTheme.darkColor)
        lblRightName.typeface = MPTheme.regularFont
        lblRightName.text = ""
        lblRightName.hide()

        tvCustAddress.setCustomTextSize(R.dimen._5ssp)
        tvCustAddress.setTextColor(MPTheme.darkColor)
        tvCustAddress.typeface = MPTheme.regularFont
        tvCustAddress.hide()
        tvCustAddress.setClickWithDebounce { listener.onEditDeliveryTakeoutClicked() }

        tvOrderStartTitle.setCustomTextSize(R.dimen._5ssp)
        tvOrderStartTitle.setTextColor(MPTheme.darkGrayColor2)
        tvOrderStartTitle.typeface = MPTheme.regularFont
        tvOrderStartTitle.text = localizedString(R.string.order_start)
        tvOrderStartTitle.isAllCaps = true

        tvOrderStartValue.setCustomTextSize(R.dimen._5ssp)
        tvOrderStartValue.setTextColor(MPTheme.darkColor)
        tvOrderStartValue.gravity = Gravity.END
        tvOrderStartValue.typeface = MPTheme.mediumFont


        // A missing or zero creation date falls back to now, so the label never shows the epoch.
        var orderCreatedDate = MPAddOrderManager.getCurrentOrder()?.dateCreated ?: 0.0
        if (orderCreatedDate.isNilOrZero()) {
            orderCreatedDate = MPUtility.getCurrentMilliSecond()
        }
        val dateValue = MPUtility.getDateTimeByFormat(orderCreatedDate, "MMM dd, yyyy", MPLocationManager.getLocationObject()?.timezone)
        val timeValue = MPUtility.getDateTimeByFormat(orderCreatedDate, "hh:mm a", MPLocationManager.getLocationObject()?.timezone)
        // This starting value is replaced by showDataAfterDelay on the first refresh.
        tvOrderStartValue.text = "$dateValue at"+"\n"+timeValue

        tvMiddleTxtTitle.setCustomTextSize(R.dimen._5ssp)
          tvMiddleTxtTitle.setTextColor(MPTheme.darkGrayColor2)
        tvMiddleTxtTitle.typeface = MPTheme.regularFont
        tvMiddleTxtTitle.gravity = Gravity.CENTER
        tvMiddleTxtTitle.isAllCaps = true
        tvMiddleTxtTitle.ellipsize = TextUtils.TruncateAt.END
        tvMiddleTxtTitle.isSingleLine = true
        tvMiddleTxtTitle.maxLines = 1
        tvMiddleTxtTitle.hide()

        tvMiddleTxtValue.setCustomTextSize(R.dimen._5ssp)
        tvMiddleTxtValue.setTextColor(MPTheme.darkColor)
        tvMiddleTxtValue.gravity = Gravity.CENTER
        tvMiddleTxtValue.typeface = MPTheme.mediumFont
        // The value and the title both route to clickOnMiddleText, so either part of the middle
        // column is tappable.
        tvMiddleTxtValue.setClickWithDebounce { clickOnMiddleText() }
        
        tvMiddleTxtTitle.setClickWithDebounce { clickOnMiddleText() }
        tvMiddleTxtValue.hide()

        btnStartTab.setTextColor(MPTheme.whiteColor)
          btnStartTab.typeface = MPTheme.regularFont
        btnStartTab.text = localizedString(R.string.start_tab)
        btnStartTab.setCustomTextSize(R.dimen._6ssp)
          // Border and fill use the same primary color, giving a solid button.
          btnStartTab.addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor,0 ,0 ,0 ,0 ,customSizeDimens(R.dimen._1sdp))
        btnStartTab.setPadding(kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding())
        btnStartTab.setClickWithDebounce { clickToStartTab() }
        btnStartTab.hide()

        //Set Customer Icon.
        btnAddCustomer.setCustomTextSize(R.dimen._9ssp)
        btnAddCustomer.text = ctx.getString(R.string.icon_add_customer)
        btnAddCustomer.typeface = MPTheme.fontIcon
        btnAddCustomer.setTextColor(MPTheme.themeBtnColor)
        btnAddCustomer.gravity = Gravity.CENTER
        btnAddCustomer.setPadding(kDefaultExtraSmallMediumPadding2(), kDefaultExtraSmallMediumPadding2(), kDefaultExtraSmallMediumPadding2(), kDefaultExtraSmallMediumPadding2())
        btnAddCustomer.setClickWithDebounce { listener.onAddCustomerOnOrder(null) }
        // measure(0, 0) passes an unspecified spec, so the icon gets its natural size. The larger
        // side becomes the button's square size and half of it becomes the corner radius, which
        // makes a circle: a 40 by 36 glyph gives 40 and radius 20.
        btnAddCustomer.measure(0, 0)
        val actionViewHeight  = btnAddCustomer.measuredWidth.coerceAtLeast(btnAddCustomer.measuredHeight)
        btnAddCustomer.addCornerRadius(MPTheme.highlightColor, actionViewHeight / 2)
    }

    /**
     * Needs layoutParams set with an exact pixel width, because every x position is derived from
     * layoutParams.width. It reads the button's measured size from the measure done in
     * designActivityView rather than measuring it again.
     */
    fun setFrameOfActivityView() {
        val childWidth = layoutParams.width
        // Same square size that designActivityView used for the circle; it also sets the middle
        // column's left edge and the label x positions.
        val actionViewHeight  = btnAddCustomer.measuredWidth.coerceAtLeast(btnAddCustomer.measuredHeight)
        var tmpY = 0
        // X position of the right-hand name label, 0 when it is hidden
        val tmpX = if (lblRightName.visibility == View.VISIBLE) {
            lblRightName.measure(0, 0)
            childWidth - kDefaultExtraSmallMediumPadding() - lblRightName.measuredWidth
        } else {
            0
        }
        // The left column stacks the button, customer name, address and external ID downward, with
        // tmpY advancing by each visible view's height plus padding.
        if (btnAddCustomer.visibility == View.VISIBLE) {
            btnAddCustomer.layoutParams = getConstraintLayoutParam(kDefaultExtraSmallMediumPadding(), tmpY, actionViewHeight,
                actionViewHeight)
            tmpY += actionViewHeight + kDefaultExtraSmallMediumPadding()
            if (tvCustomerName.visibility == View.VISIBLE) {
                tvCustomerName.measure(0, 0)
                tvCustomerName.layoutParams = getConstraintLayoutParam(kDefaultExtraSmallMediumPadding(), tmpY, tvCustomerName.measuredWidth, tvCustomerName.measuredHeight)
                tmpY += tvCustomerName.measuredHeight + kDefaultExtraSmallPadding() / 2
            }
            if (tvCustAddress.visibility == View.VISIBLE) {
                // This is the space left of the right-hand name label minus padding, because
                // childWidth - (childWidth - tmpX) reduces to tmpX. With width 600, tmpX 480 and
                // padding 10 the address gets 470; without the label it gets 590.
                val addressWidth = if (tmpX > 0) childWidth - (childWidth - tmpX) - kDefaultExtraSmallMediumPadding() else childWidth - kDefaultExtraSmallMediumPadding()
                // AT_MOST caps the width so long addresses wrap, and the unspecified height then
                // reports the full wrapped height.
                tvCustAddress.measure(MeasureSpec.makeMeasureSpec(addressWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                tvCustAddress.layoutParams = getConstraintLayoutParam(
                    kDefaultExtraSmallMediumPadding(), tmpY,
                    addressWidth, tvCustAddress.measuredHeight)
                tmpY += tvCustAddress.measuredHeight + kDefaultExtraSmallMediumPadding()
            }
        }
        // Laid out even when the add-customer button is hidden, starting at whatever tmpY the left
        // column reached.
        if (lblExternalIDText.visibility == View.VISIBLE) {
            lblExternalIDText.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            lblExternalIDText.layoutParams = getConstraintLayoutParam(
                kDefaultExtraSmallMediumPadding(), tmpY,
                childWidth - kDefaultExtraSmallMediumPadding(), lblExternalIDText.measuredHeight)
            tmpY += lblExternalIDText.measuredHeight + kDefaultExtraSmallPadding() / 2
        }


        lblServerText.measure(0, 0)
        // x sits just right of the button. The role label is shifted up by half its height, and
        // the employee name below is shifted down by half its height, from the same
        // centerOriginByViewV value, so the two stack as a pair.
        var param = getConstraintLayoutParam( kDefaultInternalSmallPadding() + actionViewHeight,
            centerOriginByViewV(btnAddCustomer, lblServerText) - lblServerText.measuredHeight / 2,
            lblServerText.measuredWidth,
            lblServerText.measuredHeight)
        lblServerText.layoutParams = param

        tvEmpName.measure(0, 0)
        param = getConstraintLayoutParam(kDefaultInternalSmallPadding() + actionViewHeight, centerOriginByViewV(btnAddCustomer, tvEmpName) + tvEmpName.measuredHeight / 2, tvEmpName.measuredWidth, tvEmpName.measuredHeight)
        tvEmpName.layoutParams = param

        tvOrderStartTitle.measure(0, 0)
        var tmpWidth = tvOrderStartTitle.measuredWidth
        var centerOrigin = centerOriginByViewV(btnAddCustomer, tvOrderStartTitle) - tvOrderStartTitle.measuredHeight / 2
        // Right-aligned: x is the full width minus the label width and the padding.
        param = getConstraintLayoutParam(childWidth - tmpWidth - kDefaultExtraSmallMediumPadding(), centerOrigin, tvOrderStartTitle.measuredWidth, tvOrderStartTitle.measuredHeight)
        tvOrderStartTitle.layoutParams = param

        tvOrderStartValue.measure(0, 0)
        centerOrigin = centerOriginByViewV(btnAddCustomer, tvOrderStartValue) + tvOrderStartValue.measuredHeight / 2
        tmpWidth = tvOrderStartValue.measuredWidth
        param = getConstraintLayoutParam(childWidth - tmpWidth - kDefaultExtraSmallMediumPadding(), centerOrigin, tvOrderStartValue.measuredWidth, tvOrderStartValue.measuredHeight)
        tvOrderStartValue.layoutParams = param

        // The right column restarts below the order-start value, independent of how far the left
        // column went down.
        tmpY = centerOrigin +
                tvOrderStartValue.measuredHeight + kDefaultExtraSmallPadding()

        if (lblRightName.visibility == View.VISIBLE) {
            // Uses the x computed at the top, where the label was already measured, so it sits
            // right-aligned under the order-start value.
            lblRightName.layoutParams = getConstraintLayoutParam(tmpX, tmpY, lblRightName.measuredWidth, lblRightName.measuredHeight)
            tmpY += lblRightName.measuredHeight + kDefaultExtraSmallMediumPadding()
        }

        // The tab button is right-aligned and placed below the right-hand name when that label is
        // shown.
        if (btnStartTab.visibility == View.VISIBLE) {
            btnStartTab.measure(0, 0)
            tmpWidth = btnStartTab.measuredWidth
            val tmpX = (childWidth - tmpWidth - kDefaultExtraSmallMediumPadding())
            btnStartTab.layoutParams = getConstraintLayoutParam(tmpX, tmpY, tmpWidth, btnStartTab.measuredHeight)
        }

        //Middle Value
        // The middle column starts right after the add-customer button
        val middleX = kDefaultInternalSmallPadding() + actionViewHeight
        // With width 600, button 40, internal padding 8 and padding 10, middleX is 48 and
        // middleWidth is 542. Views are centered within that span.
        val middleWidth = childWidth - (kDefaultExtraSmallMediumPadding() + middleX)

        // The middle value is positioned only inside this branch, so it relies on
        // showDataAfterDelay showing and hiding the title and value together.
        if (tvMiddleTxtTitle.visibility == View.VISIBLE) {
            tvMiddleTxtTitle.measure(0, 0)
            // The title is capped at 30% of the header width, which is 180 px at width 600; longer
            // titles end in an ellipsis set during styling.
            val tmpWidth = ((childWidth * 0.30).toInt()).coerceAtMost(tvMiddleTxtTitle.measuredWidth)
            tvMiddleTxtTitle.layoutParams = getConstraintLayoutParam(centerOrigin(middleWidth, tmpWidth) + middleX, centerOriginByViewV(btnAddCustomer, tvMiddleTxtTitle) - tvMiddleTxtTitle.measuredHeight / 2,
              tmpWidth, tvMiddleTxtTitle.measuredHeight)

            // A guest count is drawn as a circle, so its box is made square from the larger of its
            // measured width and height. Takeout and delivery times keep their natural rectangle.
            if (guestCount > 0 && currentServiceAreaType != MPServiceAreaType.TAKEOUT.rawValue && currentServiceAreaType != MPServiceAreaType.DELIVERY.rawValue) {
                tvMiddleTxtValue.measure(0, 0)
                val valHeight = tvMiddleTxtValue.measuredHeight.coerceAtLeast(tvMiddleTxtValue.measuredWidth)
                val tmpY = centerOriginByViewV(btnAddCustomer, tvMiddleTxtValue) + tvMiddleTxtValue.measuredHeight / 2
                tvMiddleTxtValue.layoutParams = getConstraintLayoutParam(centerOrigin(middleWidth, valHeight) + middleX,
                    tmpY,
                    valHeight,
                    valHeight)
            } else {
                tvMiddleTxtValue.measure(0, 0)
                val tmpY = centerOriginByViewV(btnAddCustomer, tvMiddleTxtValue)

                tvMiddleTxtValue.layoutParams = getConstraintLayoutParam(centerOrigin(middleWidth, tvMiddleTxtValue.measuredWidth) + middleX,
                    tmpY + tvMiddleTxtValue.measuredHeight / 2,
                    tvMiddleTxtValue.measuredWidth,
                    tvMiddleTxtValue.measuredHeight)
            }
        }
    }

    /**
     * Adds the heights of the visible rows between a small top and bottom padding. Only one of
     * customer name or right-hand name counts, and only one of address or start tab. With only the
     * button visible, a 40 px button, padding 10 and small padding 6 give 6 + 50 + 6 = 62.
     */
    fun getRequiredHeight(fullWidth: Int) : Int {
        var const = kDefaultExtraSmallPadding()

        if (btnAddCustomer.visibility == View.VISIBLE) {
            btnAddCustomer.measure(0, 0)
            const += (btnAddCustomer.measuredHeight + kDefaultExtraSmallMediumPadding())
        }
        if (tvCustomerName.visibility == View.VISIBLE) {
            tvCustomerName.measure(0, 0)
            const += tvCustomerName.measuredHeight
        } else if (lblRightName.visibility == View.VISIBLE) {
            lblRightName.measure(0, 0)
            const += (lblRightName.measuredHeight + kDefaultExtraSmallPadding() / 2)
        }
        if (tvCustAddress.visibility == View.VISIBLE) {
            // The address is measured against the full given width so it wraps the same way a long
            // address would in the header.
            tvCustAddress.measure(MeasureSpec.makeMeasureSpec(fullWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            const += tvCustAddress.measuredHeight
        } else if (btnStartTab.visibility == View.VISIBLE) {
            btnStartTab.measure(0, 0)
            val tmpHeight = btnStartTab.measuredHeight
            const += (tmpHeight + (kDefaultExtraSmallPadding() / 2))
        }
        if (lblExternalIDText.visibility == View.VISIBLE) {
            lblExternalIDText.measure(MeasureSpec.makeMeasureSpec(fullWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            const += (lblExternalIDText.measuredHeight + (kDefaultExtraSmallPadding() / 2))
        }

        const += (kDefaultExtraSmallPadding())
        return const
    }

    /**
     * Delivery and takeout orders open the delivery or takeout editor. Otherwise the customer from
     * the current check of the initiated order is passed, falling back to the current customer,
     * which may be null.
     */
    private fun onCustomerNameClicked() {
        if (currentServiceAreaType == MPServiceAreaType.DELIVERY.rawValue || currentServiceAreaType == MPServiceAreaType.TAKEOUT.rawValue) {
            listener.onEditDeliveryTakeoutClicked()
        } else {
            val customer = MPAddOrderManager.getCustomerObjectFromOrderCheck(MPAddOrderManager.getAnyInitiatedOrder(), MPAddOrderManager.getCurrentCheckID() ?: "")
                ?: MPAddOrderManager.getCurrentCustomer()
            listener.onAddCustomerOnOrder(customer)
        }
    }

    /**
     * With an order, open delivery or takeout orders open the date editor, except delivery with
     * hidden date and time, which does nothing. Every other order, including closed delivery or
     * takeout ones, opens the guest count. Without an order, the default service area's type
     * chooses, and nothing happens when there is no default area.
     */
    private fun clickOnMiddleText() {
        MPAddOrderManager.getAnyInitiatedOrder()?.let { order ->

            if (((order.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue || order.serviceAreaType == MPServiceAreaType.TAKEOUT.rawValue) && order.isClosed != 1)) {
                if (order.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue && hideDeliveryDateTime == 1) {
                    return
                }
                listener.clickDelegateCartHeaderDeliveryDate()
                return
            }

            listener.clickDelegateCartHeaderGuestCount()

        } ?: run {
            val serviceArea = MPServiceAreaManager.getDefaultServiceArea()
            serviceArea?.let {
                if (serviceArea.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue || serviceArea.serviceAreaType == MPServiceAreaType.TAKEOUT.rawValue) {
                    listener.clickDelegateCartHeaderDeliveryDate()
                } else {
                    listener.clickDelegateCartHeaderGuestCount()
                }
            }
        }
    }

    /**
     * Fills the service-area-specific texts. customerDetail.second is shown as a phone number and
     * customerDetail.third as a name, both taken from the current check. It ends by deciding
     * whether the start-tab button shows.
     */
    private fun setServiceAreaTypeName(order: CBOrder) {

        // The right-hand name is shown again further down only when the order has a tab name.
        lblRightName.hide()
        val customerDetail = MPAddOrderManager.getCustomerIDFromOrderCheck(order, MPAddOrderManager.getCurrentCheckID() ?: "")
        MPServiceAreaManager.getDefaultServiceArea()?.let { serviceArea ->

            if (serviceArea.serviceAreaType == MPServiceAreaType.QUICK_SERVE.rawValue) {
                tvCustomerName.text = ""
            }
            if (order.tabName.isNullOrEmpty().not()) {
                lblRightName.text = order.tabName
                lblRightName.show()
            } else {
                lblRightName.hide()
            }
            // The phone number is the starting address text, and delivery and takeout replace it
            // below. This only happens when a default service area exists.
            tvCustAddress.text = (customerDetail.second ?: "").formatPhoneNumber()
        }
        // The only assignment of currentServiceAreaType, read later by layout and clicks.
        currentServiceAreaType = order.serviceAreaType

        if (order.serviceAreaType != MPServiceAreaType.DINING.rawValue) {

            if (order.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue) {
                if (hideDeliveryDateTime == 0) {
                    // Uses the delivery date when it is set and non-zero, otherwise the creation
                    // date, otherwise 0.0.
                    val date = if (order.deliveryDate.isNilOrZero().not()) order.deliveryDate ?: 0.0 else order.dateCreated ?: 0.0

                    val deliveryDateTime = if (MPCommonFunctions.showDeliveryDateWithTime) {
                        val dateValue = MPUtility.getDateTimeByFormat(date, "MMM dd, yyyy", MPLocationManager.getLocationObject()?.timezone)
                        val timeValue = MPUtility.getDateTimeByFormat(date, "hh:mm a", MPLocationManager.getLocationObject()?.timezone)
                        "$dateValue at"+"\n"+timeValue
                    } else {
                        MPUtility.getDateTimeByFormat(date, "hh:mm a", MPLocationManager.getLocationObject()?.timezone)
                    }

                    // Clears the guest-circle padding and background that showDataAfterDelay may
                    // have applied, so the time shows as plain text.
                    tvMiddleTxtValue.setPadding(0, 0, 0, 0)
                    tvMiddleTxtValue.text = deliveryDateTime
                    tvMiddleTxtValue.setBackgroundColor(MPTheme.transparentColor)
                    tvMiddleTxtTitle.text = localizedString(R.string.delivery_time).toUpper()
                } else {
                    // Empty texts make showDataAfterDelay hide both middle views for delivery
                    // orders whose date and time are hidden.
                    tvMiddleTxtTitle.text = ""
                    tvMiddleTxtValue.text = ""
                }
                // For delivery the address line shows the customer address instead of the phone
                // number.
                tvCustAddress.text = MPCommonFunctions.getCustomerAddress(order)

            } else if (order.serviceAreaType == MPServiceAreaType.TAKEOUT.rawValue) {

                val date = if (order.deliveryDate.isNilOrZero().not())  order.deliveryDate ?: 0.0 else order.dateCreated ?: 0.0

                val takeoutDateTime = if (MPCommonFunctions.showDeliveryDateWithTime) {
                    val dateValue = MPUtility.getDateTimeByFormat(date, "MMM dd, yyyy", MPLocationManager.getLocationObject()?.timezone)
                    val timeValue = MPUtility.getDateTimeByFormat(date, "hh:mm a", MPLocationManager.getLocationObject()?.timezone)
                    "$dateValue at"+"\n"+timeValue
                } else {
                    MPUtility.getDateTimeByFormat(date, "hh:mm a", MPLocationManager.getLocationObject()?.timezone)
                }

                tvMiddleTxtValue.text = takeoutDateTime
                tvMiddleTxtValue.setPadding(0, 0, 0, 0)
                tvMiddleTxtValue.setBackgroundColor(MPTheme.transparentColor)
                // The title uses the order's service area name followed by the localized word for
                // time when that name is not empty, and the generic takeout time label otherwise.
                tvMiddleTxtTitle.text = if(order.serviceAreaName.length > 0) "${order.serviceAreaName} ${localizedString(R.string.time)}"
                else
                localizedString(R.string.take_out_time).toUpper()
                val pickupInfo = MPCommonFunctions.getPickupInfoFromOrder(order)
                // When pickup info exists, the address line becomes the service area name, the
                // phone number and that info.
                if (pickupInfo.isNotEmpty()) {
                    tvCustAddress.text = "${order.serviceAreaName}: ${customerDetail.second.formatPhoneNumber()} $pickupInfo"
                } else {
                    tvCustAddress.text = customerDetail.second.formatPhoneNumber()
                }


            } else if (order.serviceAreaType == MPServiceAreaType.QUICK_SERVE.rawValue) {

                // Quick-serve orders show the check customer's name from the third value, or
                // nothing.
                if (customerDetail.third.isNullOrEmpty().not()) {
                    tvCustomerName.text =  "${customerDetail.third}"
                } else {
                    tvCustomerName.text = ""
                }
            }
        }

        // Show the start tab button when the service area allows tabs
        btnStartTab.hide()
        // Clearing the tag first keeps a service area ID from an earlier refresh from being sent
        // when the button is tapped.
        btnStartTab.tag = null
        // A named tab never shows the start button; the tab name appears in the right-hand label
        // instead.
        if (order.tabName.isNullOrEmpty().not()) {
            lblRightName.text = order.tabName
            lblRightName.show()
            btnStartTab.hide()
        } else {
            // Tabs are allowed when the initiated order's service area exists and has enableTab
            // equal to 1.
            val enableTab = if (MPAddOrderManager.getAnyInitiatedOrder()?.serviceAreaID.isNullOrEmpty().not()) {
                //Get Order ServiceArea
                val serviceAreaObj = MPServiceAreaManager.getServiceAreaByID(MPAddOrderManager.getAnyInitiatedOrder()?.serviceAreaID ?: "")
                serviceAreaObj?.enableTab == 1
            } else {
                false
            }

            if (enableTab) {
                btnStartTab.show()
                // The tag carries the service area ID that clickToStartTab passes to the listener.
                btnStartTab.tag = MPAddOrderManager.getAnyInitiatedOrder()?.serviceAreaID
            } else if (MPServiceAreaManager.getDefaultServiceArea() != null && MPAddOrderManager.getAnyInitiatedOrder() == null) {
                //No Order Is created. Check Default Service Area for valid state
                MPServiceAreaManager.getDefaultServiceArea()?.let {
                    // Without an order, only a quick-serve default area with tabs enabled shows
                    // the button.
                    if (it.serviceAreaType == MPServiceAreaType.QUICK_SERVE.rawValue && it.enableTab == 1) {
                        btnStartTab.show()
                        btnStartTab.tag = MPServiceAreaManager.getDefaultServiceArea()?.serviceAreaID
                    }
                }
            }
        }
    }

    /**
     * Fills all texts first, then repositions. Layout is skipped until layoutParams exist, because
     * setFrameOfActivityView reads their width.
     */
    fun refreshData() {
        isUpdating = true
        showDataAfterDelay()
        if (layoutParams != null) {
            setFrameOfActivityView()
        }
    }

    /**
     * Resets the right-hand name and tab button, fills the start time and middle column, delegates
     * the remaining texts to setDataInHeader, then sets visibility from the final texts.
     */
    private fun showDataAfterDelay() {

        lblRightName.text = ""
        lblRightName.hide()
        btnStartTab.hide()

        // Resetting the title each refresh undoes an earlier closed-date title when the order is
        // no longer closed.
        tvOrderStartTitle.text = localizedString(R.string.order_start)
        MPAddOrderManager.getAnyInitiatedOrder()?.let { order ->

            //Set Service Time
            val serviceDateCreated = order.dateCreated ?: 0.0
            var timeDate = serviceDateCreated
            // An order without a creation date shows the current time.
            if (serviceDateCreated == 0.0) {
                tvOrderStartValue.text = getGetCurrentTimeForOrderStartLabel()
            } else {
                val showOrderClosedDate = MPConfigurationManager.getShowOrderClosedDate()
                //Show closed date if showOrderClosedDate is true
                if (order.isClosed == 1 && showOrderClosedDate && !order.dateClosed.isNilOrZero()) {
                    timeDate = order.dateClosed ?: 0.0
                    tvOrderStartTitle.text = localizedString(R.string.closed_on)
                }

                val orderDateTime = if (showDateTimeForOrderStartLabel) {
                    val dateValue = MPUtility.getDateTimeByFormat(timeDate, "MMM dd, yyyy", MPLocationManager.getLocationObject()?.timezone)
                    val timeValue = MPUtility.getDateTimeByFormat(timeDate, "hh:mm a", MPLocationManager.getLocationObject()?.timezone)
                    "$dateValue at" + "\n" + timeValue
                } else {
                    MPUtility.getDateTimeByFormat(timeDate, "hh:mm a", MPLocationManager.getLocationObject()?.timezone)
                }
                tvOrderStartValue.text = orderDateTime
            }

            //Set Guest Count
            guestCount = order.guest ?: 0

            // Zero is shown as "0" with the same circle styling as any other count, so the circle
            // never disappears for an empty table.
            if (shouldShowGuestValue()) {
                tvMiddleTxtTitle.text = localizedString(R.string.guest)
                if (guestCount == 0) {
                    tvMiddleTxtValue.text = "0"
                    tvMiddleTxtValue.setPadding(kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding())
                    tvMiddleTxtValue.setCircleView(MPTheme.offWhiteColor, MPTheme.primaryColor)
                } else {
                    tvMiddleTxtValue.setPadding(kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding())
                    tvMiddleTxtValue.text = "${guestCount}"
                    tvMiddleTxtValue.setCircleView(MPTheme.offWhiteColor, MPTheme.primaryColor)
                }
            } else {
                tvMiddleTxtTitle.text = ""
                tvMiddleTxtValue.text = ""
            }

        } ?: run {

            // Without an order, the header shows the current time and a default guest count of 1.
            tvOrderStartValue.text = getGetCurrentTimeForOrderStartLabel()
            tvCustAddress.text = ""
            tvMiddleTxtTitle.text = localizedString(R.string.guest)

            tvMiddleTxtValue.text = "1"
            tvMiddleTxtValue.setPadding(kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding())
            tvMiddleTxtValue.setCircleView(MPTheme.offWhiteColor, MPTheme.primaryColor)
        }

        // Runs after the middle texts are set, so setServiceAreaTypeName can replace them with
        // delivery or takeout times before the visibility checks below.
        setDataInHeader()

        if (tvCustomerName.text.isNullOrEmpty()) {
            tvCustomerName.hide()
        } else {
            tvCustomerName.show()
        }

        if (tvCustAddress.text.isNullOrEmpty()) {
            tvCustAddress.hide()
        } else {
            tvCustAddress.show()
        }

        // The title and value appear or disappear together, decided by the value text alone.
        if (tvMiddleTxtValue.text.isNullOrEmpty()) {
            tvMiddleTxtValue.hide()
            tvMiddleTxtTitle.hide()
        } else {
            tvMiddleTxtValue.show()
            tvMiddleTxtTitle.show()
        }

        isUpdating = false
    }

    /**
     * Returns true for any takeout or delivery context so the middle column can carry its time.
     * Delivery with hidden date and time fails that check and then the next one, so it returns
     * false. Other types follow the showGuestCount setting.
     */
    private fun shouldShowGuestValue(): Boolean {
        if (isTakeoutorDeliveryAvailable()) {
            return true
        }

        if (getServiceAreaType() == MPServiceAreaType.DELIVERY.rawValue && hideDeliveryDateTime == 1){
            return false
        }

        return MPCommonFunctions.showGuestCount
    }

    /**
     * Fills employee, role, customer name, service-area texts and external ID. The order of steps
     * matters because later steps overwrite the customer name.
     */
    private fun setDataInHeader() {
        // Without an initiated order, a name is shown only when a current customer exists, taken
        // from the current order's customerName.
        MPAddOrderManager.getAnyInitiatedOrder() ?: run {
            val currentCustomer = MPAddOrderManager.getCurrentCustomer()
            if (currentCustomer != null) {
                tvCustomerName.text = MPAddOrderManager.getCurrentOrder()?.customerName?.formatName()
            } else {
                tvCustomerName.text = ""
            }
        }
        tvEmpName.text = MPEmployeeManager.getCurrentEmployee()?.firstName?.formatName()
        // The selected role is the default, and the order creator's role replaces it below when an
        // order exists.
        MPEmployeeManager.getSelectedRole()?.let {
            lblServerText.text = MPEmployeeManager.getSelectedRole()?.name?.toUpper()
        }

        btnStartTab.tag = null

        //Change Employee Name for order
        MPAddOrderManager.getAnyInitiatedOrder()?.let { order ->
            // Get Employee Name who created this order.
            val orderEmployee = MPEmployeeManager.getCartOrderEmployee(order.createdBy,  order.locationID, order.roleID ?: "")
            // The creator's name and role are used only when both the employee and the role are
            // found. Otherwise the stored empName is used, and the role label changes only when
            // the order has a roleID.
            if (orderEmployee.second != null && orderEmployee.first != null) {
                tvEmpName.text = orderEmployee.first?.firstName?.formatName()
                lblServerText.text = orderEmployee.second?.name?.toUpper()
            } else if (order.empName.isNullOrEmpty().not()) {
                tvEmpName.text = order.empName.htmlDecoded()
                if (order.roleID.isNullOrEmpty().not()) {
                    lblServerText.text = MPEmployeeManager.getRoleByRoleID(order.roleID ?: "")?.name
                }
            }

            // Called before the customer-name logic, so the name rules below take precedence over
            // the quick-serve name it may set.
            setServiceAreaTypeName(order)
            order.customerName?.let { name ->

                if (MPAddOrderManager.getCurrentCheck()?.customerName.isNullOrEmpty().not()) {
                    tvCustomerName.text = MPAddOrderManager.getCurrentCheck()?.customerName?.htmlDecoded()
                    if (order.extraData != null) {
                        if (order.extraData?.get("cityCheers") as? Map<String, Any?> != null) {
                            if ((order.extraData?.get("cityCheers") as? Map<String, Any?>)!!.get(MPAddOrderManager.getCurrentCheck()!!.checkID) != null) {
                                tvCustomerName.text = "${MPAddOrderManager.getCurrentCheck()?.customerName?.formatName()}  [Express Check Patron]"
                            }
                        }
                    }
                    if (order.extraData != null) {
                        if (order.extraData?.get("como") as? Map<String, Any?>  != null) {
                            if ((order.extraData?.get("como") as? Map<String, Any?>)!!.get(MPAddOrderManager.getCurrentCheck()!!.checkID) != null) {
                                tvCustomerName.text = "${MPAddOrderManager.getCurrentCheck()?.customerName?.formatName()}  [COMO Customer]"
                            }
                        }
                    }
                }

                // When any check carries a customer, the name is cleared here and the final block
                // refills it from the current check's customerName.
                if (MPOrderHelper3.doesAnyCheckHasCustomer(order)) {
                    tvCustomerName.text = ""
                } else {
                    tvCustomerName.text = name.formatName()

                    if (order.extraData != null) {
                        // If the map exists but lacks the current check ID, the name is cleared.
                        // The como check runs second, so its result wins when both maps exist.
                        if (order.extraData?.get("cityCheers") as? Map<String, Any?>  != null) {
                            if ((order.extraData?.get("cityCheers") as Map<String, Map<String, Any?>>).get(MPAddOrderManager.getCurrentCheckID()) != null) {
                                tvCustomerName.text = "${name.formatName()}"
                                tvCustomerName.text = "${name.formatName()}  [Express Check Patron]"
                            } else {
                                tvCustomerName.text = ""
                            }
                        }
                    }
                    if (order.extraData != null) {
                        if (order.extraData?.get("como") as? Map<String, Any?> != null) {
                            if ((order.extraData?.get("como") as Map<String, Map<String, Any?>>).get(MPAddOrderManager.getCurrentCheckID()) != null) {
                                tvCustomerName.text = "${name.formatName()}"
                                tvCustomerName.text = "${name.formatName()}  [COMO Customer]"
                            } else {
                                tvCustomerName.text = ""
                            }
                        }
                    }
                }
            } ?: run {
                // With no order-level customer name, the loyalty ID from skanData is shown with a
                // marker, or only the marker when the key is missing. A skanData value that is not
                // a map leaves the text unchanged.
                if (order.extraData != null) {
                    if (order.extraData?.get("skanData") != null) {
                        if (order.extraData?.get("skanData") as? Map<String, Any?> != null) {
                            val skanData = order.extraData?.get("skanData") as Map<String, Map<String, Any?>>
                            val loyaltyId = if (skanData.containsKey("loyaltyId")) skanData["loyaltyId"].toString() else ""
                            tvCustomerName.text = "$loyaltyId [SKANDATA Customer]"
                        }
                    } else {
                        tvCustomerName.text = ""
                    }
                } else {
                    tvCustomerName.text = ""
                }
            }

            // The value is trimmed, so an ID made only of whitespace hides the label.
            val externalID = (order.externalID ?: "").trim()
            if (externalID.isNotEmpty()) {
                lblExternalIDText.text = "External ID: ${externalID}"
                lblExternalIDText.show()
            } else {
                lblExternalIDText.text = ""
                lblExternalIDText.hide()
            }

        } ?: run {

            // No order: the address is cleared, and a quick-serve default area with tabs enabled
            // shows the start button tagged with its ID and clears the customer name.
            tvCustAddress.text = ""
            MPServiceAreaManager.getDefaultServiceArea()?.let { serviceArea ->
                if (serviceArea.serviceAreaType == MPServiceAreaType.QUICK_SERVE.rawValue) {
                    if (serviceArea.enableTab == 1) {
                        btnStartTab.tag = serviceArea.serviceAreaID
                        btnStartTab.show()
                    }

                    tvCustomerName.text = if (MPConfigurationManager.getConfigurationIntValueForKey("callInName", 0) == 1)
                        ""
                    else ""

                }
            }
        }

        // Final fallback: when no name was chosen, the current check of the current order supplies
        // one if it has a non-empty customerName.
        var checkFromOrder: CBCheck? = null

        MPAddOrderManager.getCurrentOrder()?.let { order ->
            checkFromOrder = MPAddOrderManager.getCheckFromOrder(order, MPAddOrderManager.getCurrentCheckID() ?: "")
        }

        if (tvCustomerName.text.isNullOrEmpty() && checkFromOrder != null) {
            checkFromOrder?.let { check ->
                check.customerName?.let { name ->
                    if (name.isNullOrEmpty().not()) {
                        tvCustomerName.text = name.formatName()
                    }
                }
            }
        }
    }

    /**
     * Updates the circle text and styling and repositions at once. This needs layoutParams set,
     * and it does not change visibility, so a hidden middle column stays hidden.
     */
    fun setGuestCount(count: Int) {
        guestCount = count
        with(tvMiddleTxtValue) {
            text = "$guestCount"
            setPadding(kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding())
            setCircleView(MPTheme.offWhiteColor, MPTheme.primaryColor)
        }
        setFrameOfActivityView()
    }

    fun getGuestCount(): Int {
        return guestCount
    }

    /**
     * Start tab
     */
    private fun clickToStartTab() {
        // The current order blocks the tab with a toast when it is closed (any non-zero isClosed)
        // or has a paid amount. Without a current order the request goes straight to the listener.
        MPAddOrderManager.getCurrentOrder()?.let {
            if (it.isClosed != 0) {
                QMessage.showToast(localizedString(R.string.tab_cannot_be_started_on_closed_order))
                return
            }
            if (it.paidAmount.isNilOrZero().not()) {
                QMessage.showToast(localizedString(R.string.order_is_in_transaction_mode))
                return
            }
        }
        listener.clickDelegateToStartTabFromCartHeader(btnStartTab.tag.toString())
    }

    /**
     * The initiated order's type comes first, then the default service area's type, and 0 when
     * neither exists.
     */
    private fun getServiceAreaType(): Int {
        MPAddOrderManager.getAnyInitiatedOrder()?.let {
            return it.serviceAreaType
        }
        MPServiceAreaManager.getDefaultServiceArea()?.let {
            return it.serviceAreaType
        }
        return 0
    }
}
