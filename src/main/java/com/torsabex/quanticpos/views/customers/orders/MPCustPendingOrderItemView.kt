/*
 * Builds one row of a customer's pending orders: five bordered columns (reference, order number,
 * amount, date and time, balance) and an action cell holding a status label. The init block adds
 * the children and styles them with placeholder text. setDataForView then fills the columns and
 * keeps the bound record in currentObject, which both click handlers read. setFrameOfActivityView
 * lays out the columns from this view's own layoutParams. A row tap opens the order once its lock
 * check reports open, and a status tap asks the listener to mark a takeout order picked up.
 */
package com.torsabex.quanticpos.views.customers.orders

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDocLockManager
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPCustPendingOrderItemView(ctx: Context, private val listener: CustomerListener) :
    MPBaseView(ctx) {

    /**
     * Null until the first setDataForView call, so taps before binding do nothing; it is replaced
     * on every rebind, so the handlers act on the record currently shown.
     */
    private var currentObject: MPCustomerMPendingOrderCellDM? = null
    var isOpenOrder = false
    private val lblOrderNum = MaterialTextView(ctx)
    private val lblRefNum = MaterialTextView(ctx)
    private val lblStatus = MaterialTextView(ctx)
    private val lblAmount = MaterialTextView(ctx)
    private val lblBalance = MaterialTextView(ctx)
    private val vwAction = MPBaseView(ctx)
    private val lblDateTime = MaterialTextView(ctx)
    private val border = MPUtility.kDefaultBorderWidth()

    /**
     * Holds one row's values. pickedUp and isDelivered are integer flags, and the shown code
     * treats pickedUp == 0 as not yet picked up.
     */
    class MPCustomerMPendingOrderCellDM {
        var orderNum = ""
        var balance = 0.0
        var amount = 0.0
        var refNumber = ""
        var dateTime: SpannableStringBuilder? = null
        var pickedUp: Int = 0
        var isDelivered: Int = 0
        var orderID = ""
        var serviceAreaType = 0
    }

    init {
        this.initializeAllView()
    }

    /**
     * lblStatus is added inside vwAction rather than to this view, so its position in
     * setFrameOfActivityView is relative to the action cell.
     */
    private fun initializeAllView() {
        this.addView(this.lblOrderNum)
        this.addView(this.lblRefNum)
        this.vwAction.addView(this.lblStatus)
        this.addView(this.vwAction)
        this.addView(this.lblAmount)
        this.addView(this.lblBalance)
        this.addView(this.lblDateTime)
        this.designActivityView()
    }

    private fun designActivityView() {
        val vertical = MPUtility.kDefaultInternalSmallPadding()
        val horizontal = MPUtility.kDefaultInternalSmallPadding()

        this.lblOrderNum.typeface = MPTheme.regularFont
        lblOrderNum.setTextColor(MPTheme.darkColor)
        lblOrderNum.setCustomTextSize(R.dimen._6ssp)
        // The captions set in this method are placeholders: setDataForView overwrites them for
        // every label except lblStatus, whose text depends on the service area and pick-up state.
        lblOrderNum.text = R.string.order.localizedString()
        lblOrderNum.gravity = Gravity.CENTER
        this.lblOrderNum.setPadding(horizontal, vertical, horizontal, vertical)
        this.lblOrderNum.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            right = border,
            top = border,
            bottom = border
        )

        this.lblRefNum.typeface = MPTheme.regularFont
        lblRefNum.setTextColor(MPTheme.darkColor)
        lblRefNum.setCustomTextSize(R.dimen._7ssp)
        lblRefNum.text = R.string.ref.localizedString()
        lblRefNum.gravity = Gravity.CENTER
        this.lblRefNum.setPadding(horizontal, 0, horizontal, 0)
        this.lblRefNum.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            right = border,
            top = border,
            bottom = border
        )

        this.lblAmount.typeface = MPTheme.regularFont
        lblAmount.setTextColor(MPTheme.darkColor)
        lblAmount.setCustomTextSize(R.dimen._7ssp)
        lblAmount.text = R.string.tip.localizedString()
        lblAmount.gravity = Gravity.CENTER
        this.lblAmount.setPadding(horizontal, 0, horizontal, 0)
        this.lblAmount.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            right = border,
            top = border,
            bottom = border
        )

        this.lblDateTime.typeface = MPTheme.regularFont
        lblDateTime.setCustomTextSize(R.dimen._6ssp)
        lblDateTime.text = R.string.date_time.localizedString()
        lblDateTime.gravity = Gravity.CENTER
        this.lblDateTime.setPadding(horizontal, 0, horizontal, 0)
        this.lblDateTime.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            right = border,
            top = border,
            bottom = border
        )

        this.lblBalance.typeface = MPTheme.regularFont
        lblBalance.setTextColor(MPTheme.darkColor)
        lblBalance.setCustomTextSize(R.dimen._7ssp)
        lblBalance.text = R.string.paid.localizedString()
        lblBalance.gravity = Gravity.CENTER
        this.lblBalance.setPadding(horizontal, 0, horizontal, 0)
        this.lblBalance.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            right = border,
            top = border,
            bottom = border
        )

        lblStatus.typeface = MPTheme.regularFont
        lblStatus.setTextColor(MPTheme.darkColor)
        lblStatus.setCustomTextSize(R.dimen._7ssp)
        lblStatus.text = R.string.action.localizedString()
        lblStatus.gravity = Gravity.CENTER
        lblStatus.setPadding(0, vertical, 0, vertical)
        // Until a takeout record is bound, the status label has only top and bottom borders.
        lblStatus.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            top = border,
            bottom = border
        )

        vwAction.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            top = border,
            bottom = border
        )

        // The lock check runs first and its callback decides what happens. Only when isOpen is
        // true is the order made current, and the order screen opens only after
        // setCurrentOrderCombined calls back. When isOpen is false nothing happens.
        setOnClickListener {
            // orderID is a non-null String, so the safe call only skips rows that have not been
            // bound yet.
            currentObject?.orderID?.let { orderID ->
                MPDocLockManager.isOrderLockOpen(orderID) { isOpen, _ ->

                    if (isOpen) {
                        MPAddOrderManager.setCurrentOrderCombined(orderID) {
                            MPCommonFunctions.goToOrderScreen()
                        }
                    }
                }
            }

        }

        lblStatus.setOnClickListener {

            // if currentObject is set and not yet picked up, ask the listener to mark it picked up
            currentObject?.let {
                // Only an unpicked record triggers the listener, and a tap on a picked-up record
                // is ignored. The row itself is not restyled here, so it shows its old state until
                // it is rebound.
                if (it.pickedUp == 0) {
                    listener.onMarkPickedUp(it)
                }
            }


        }

    }

    /**
     * Splits this view's width into five columns of 16% plus an action column of 20%, all at full
     * height. For width 1000: cellW is 160, columns start at x 0, 160, 320, 480 and 640, and the
     * action cell starts at 800 with width 200, ending at 1000. Truncation by toInt can leave
     * pixels unused: width 1001 still gives 160 and 200, ending at 1000.
     */
    fun setFrameOfActivityView() {

        // layoutParams must already hold concrete pixel sizes. Null throws here, and MATCH_PARENT
        // or WRAP_CONTENT are negative constants that would give negative column widths.
        val width = this.layoutParams.width
        val height = this.layoutParams.height

        // cell width
        val cellW = (width * 0.16).toInt()
        val closedCellW = (width * 0.20).toInt()

        var x = 0

        // Layout of lblRefNum
        lblRefNum.measure(0, 0)
        var constraintLayoutParams =
            MPUtility.getConstraintLayoutParam(x, 0, cellW, height)
        lblRefNum.layoutParams = constraintLayoutParams

        x += cellW
        // Layout of lblOrderNum
        lblOrderNum.measure(0, 0)
        constraintLayoutParams =
            MPUtility.getConstraintLayoutParam(x, 0, cellW, height)
        lblOrderNum.layoutParams = constraintLayoutParams

        x += cellW
        // Layout of lblAmount
        lblAmount.measure(0, 0)
        constraintLayoutParams =
            MPUtility.getConstraintLayoutParam(x, 0, cellW, height)
        lblAmount.layoutParams = constraintLayoutParams

        x += cellW
        // Layout of lblDateTime
        lblDateTime.measure(0, 0)
        constraintLayoutParams = MPUtility.getConstraintLayoutParam(x, 0, cellW, height)
        lblDateTime.layoutParams = constraintLayoutParams

        x += cellW
        // Layout of lblBalance
        lblBalance.measure(0, 0)
        constraintLayoutParams = MPUtility.getConstraintLayoutParam(x, 0, cellW, height)
        lblBalance.layoutParams = constraintLayoutParams

        x += cellW
        // Layout of vwAction
        vwAction.measure(0, 0)
        constraintLayoutParams =
            MPUtility.getConstraintLayoutParam(x, 0, closedCellW, height)
        vwAction.layoutParams = constraintLayoutParams

        // The status label takes 80% of the action cell; for example, 160 of 200.
        val statusLblWidth = (closedCellW * 0.80).toInt()
        // Layout of lblStatus, centered inside vwAction
        lblStatus.measure(0, 0)
        // lblStatus was measured with an unspecified spec, so measuredHeight is its natural
        // height, which sets both its height and its vertical centring in the row.
        constraintLayoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(closedCellW, statusLblWidth),
                MPUtility.centerOrigin(height, lblStatus.measuredHeight),
                statusLblWidth,
                lblStatus.measuredHeight
            )
        lblStatus.layoutParams = constraintLayoutParams

    }

    /**
     * Overwrites every column's text, then styles the status label only for takeout orders; for
     * other service areas it is hidden.
     */
    fun setDataForView(item: MPCustomerMPendingOrderCellDM) {

        this.lblOrderNum.text = item.orderNum
        this.lblRefNum.text = item.refNumber
        this.lblBalance.text = item.balance.getAmountWithCurrency()
        this.lblAmount.text = item.amount.getAmountWithCurrency()
        this.lblDateTime.text = item.dateTime

        if (item.serviceAreaType == MPServiceAreaType.TAKEOUT.rawValue) {
            // Both branches set the text and the text colour, so a row reused for a record in the
            // other state does not keep the previous colour.
            if (item.pickedUp == 0) {
                lblStatus.text = R.string.mark_pickup.localizedString()
                lblStatus.setTextColor(MPTheme.primaryColor)
                lblStatus.addBorderWithBg(
                    MPTheme.primaryColor,
                    MPTheme.whiteColor,
                    left = border,
                    right = border,
                    top = border,
                    bottom = border,
                    strokeWidth = R.dimen._1sdp.customSizeDimens()
                )
            } else {
                lblStatus.text = R.string.picked_up.localizedString()
                lblStatus.setTextColor(MPTheme.whiteColor)
                lblStatus.addBorderWithBg(
                    MPTheme.primaryColor,
                    MPTheme.primaryColor,
                    strokeWidth = R.dimen._1sdp.customSizeDimens()
                )


            }
            lblStatus.show()
        } else {

            lblStatus.hide()
        }

        // Stored last, so the click handlers see the record just displayed.
        this.currentObject = item


    }

    /**
     * JvmName avoids a JVM signature clash: this property's default getter would be named
     * getRequiredHeight, the same as the function below.
     */
    val requiredHeight: Int @JvmName("requiredHeightValue") get() = getRequiredHeight()

    /**
     * Row height is the order-number label's natural height plus _6sdp above and below. For
     * example, a measured height of 40 and a _6sdp of 12 give 64.
     */
    fun getRequiredHeight(): Int {
        lblOrderNum.measure(0, 0)
        return lblOrderNum.measuredHeight + (R.dimen._6sdp.customSizeDimens() * 2).toInt()
    }

}
