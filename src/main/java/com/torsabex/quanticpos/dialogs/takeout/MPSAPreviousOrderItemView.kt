/*
 * Renders one past order as a row of four bordered value cells plus a reorder button, and passes
 * button taps to the ShipListener with the bound CBOrder. The constructor builds and styles the
 * views with caption text. setDataForView then replaces the captions with the order's values and
 * stores the order for the click. setFrameOfActivityView needs this view's layoutParams width and
 * height set first: it splits the width into five equal columns of full row height and places the
 * button inside the fifth.
 */
package com.torsabex.quanticpos.dialogs.takeout

import android.content.Context
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme

class MPSAPreviousOrderItemView(private val ctx: Context, private val listner: ShipListener) :
    MPBaseView(ctx) {

    private val lblOrderNum = MaterialTextView(ctx)
    private val lblRefNum = MaterialTextView(ctx)
    private val lblDateTime = MaterialTextView(ctx)
    private val lblTotal = MaterialTextView(ctx)
    private val btnReorderView = MPBaseView(ctx)
    /**
     * Child of btnReorderView rather than of the row, so its layout params are relative to that
     * container.
     */
    private val btnReorder = MaterialTextView(ctx)


    private val border = MPUtility.kDefaultBorderWidth()
    /**
     * Null until setDataForView runs; a tap before then passes null to the listener.
     */
    private var currentObject: CBOrder? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        addView(lblOrderNum)
        addView(lblRefNum)
        addView(lblDateTime)
        addView(lblTotal)
        btnReorderView.addView(btnReorder)
        addView(btnReorderView)

        designActivityView()
    }

    fun designActivityView() {
        val verticalPadding = MPUtility.kDefaultInternalSmallPadding()
        val horizontalPadding = MPUtility.kDefaultInternalSmallPadding()

        // Order Number
        lblOrderNum.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = "${localizedString(R.string.order)} #"
            gravity = Gravity.CENTER
            // Only the order label gets vertical padding, and getRequiredHeight measures this
            // label, so this padding counts toward the row height.
            setPadding(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
            )
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        // Reference Number
        lblRefNum.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = "${localizedString(R.string.ref)} #"
            gravity = Gravity.CENTER
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        // Date Time
        lblDateTime.apply {
            typeface = MPTheme.mediumFont
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.date_time)
            gravity = Gravity.CENTER
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        // Total
        lblTotal.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.total)
            gravity = Gravity.CENTER
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        btnReorder.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.whiteColor)
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.reorder)
            gravity = Gravity.CENTER
            setPadding(
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultExtraSmallMediumPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultExtraSmallMediumPadding()
            )

            // Border and background are both the primary color, with a corner size from _3sdp.
            addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor, 0, 0, 0, 0, customSizeDimens(R.dimen._3sdp))
        }

        // 5th view
        btnReorderView.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        // The whole fifth cell is the tap target, including the border area around the inner
        // label. currentObject is read at tap time, so rebinding the row with setDataForView
        // changes which order is sent.
        btnReorderView.setClickWithDebounce {
            listner.clickToPreviousOrderReorderButton(currentObject)
        }
    }

    /**
     * Unlike MPSALatestOrderHeader, every cell here takes the full layoutParams height rather than
     * its own measured height.
     */
    fun setFrameOfActivityView() {
        val totalWidth = layoutParams.width
        val totalHeight = layoutParams.height
        val partWidth = (totalWidth * 0.2).toInt()
        var prevX = 0

        // This local extension reads and advances the shared prevX, so the order of the calls
        // below fixes the column order.
        fun View.setViewPosition() {
            measure(0, 0)
            val left = prevX
            val top = 0
            layoutParams = MPUtility.getConstraintLayoutParam(left, top, partWidth, totalHeight)
            prevX += partWidth
        }

        lblOrderNum.setViewPosition()
        lblRefNum.setViewPosition()
        lblDateTime.setViewPosition()
        lblTotal.setViewPosition()
        btnReorderView.setViewPosition()

        // Set position for reorder button inside its container
        btnReorder.measure(0, 0)
        // The button spans 90 percent of its column, so a 200-pixel column gives a 180-pixel
        // button. The vertical offset uses the row height because the container is as tall as the
        // row.
        val reorderBtnWidth = (partWidth * 0.9).toInt()
        val xOffset = MPUtility.centerOrigin(partWidth, reorderBtnWidth)
        val yOffset = MPUtility.centerOrigin(totalHeight, btnReorder.measuredHeight)
        btnReorder.layoutParams =
            MPUtility.getConstraintLayoutParam(xOffset, yOffset, reorderBtnWidth, btnReorder.measuredHeight)
    }

    fun setDataForView(item: CBOrder) {
        currentObject = item
        lblOrderNum.text = item.orderNumber
        lblRefNum.text = item.refNumber
        // A missing creation time is passed on as 0.0 rather than skipped.
        lblDateTime.text = MPCommonFunctions.getOrderDateTimeSpannableStr(item.dateCreated?:0.0)
        // A null total leaves the cell empty, since setting null text clears a TextView.
        lblTotal.text = item.total?.let { getAmountWithCurrency(it) }
    }

    fun getRequiredHeight(): Int {
        lblOrderNum.measure(0, 0)
        // Adds the button's top and bottom padding value to the order label's measured height.
        return lblOrderNum.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding() * 2
    }


}
