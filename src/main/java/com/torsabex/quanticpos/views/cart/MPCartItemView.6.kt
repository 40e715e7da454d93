package com.torsabex.quanticpos.views.cart

import android.content.Context
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import kotlin.math.roundToInt

/**
 * A cart item row. Its height is measured by adding up the heights of the
 * visible labels for a given width.
 */
class MPCartItemView(context: Context) : MPBaseView(context) {

    private val verticalPadding = 0
    private lateinit var tvPrice: MaterialTextView
    private lateinit var lblCardTotal: MaterialTextView
    private lateinit var tvPositionName: MaterialTextView
    private lateinit var tvEventName: MaterialTextView
    private var lblToGo: MaterialTextView = MaterialTextView(context)
    private var lblHold: MaterialTextView = MaterialTextView(context)
    private var lblHoldTime: MaterialTextView = MaterialTextView(context)
    private lateinit var tvItemName: MaterialTextView
    private lateinit var ivRadioButton: MaterialTextView
    private val lblEBTIcon: MaterialTextView = MaterialTextView(context)
    private lateinit var tvCustomName: MaterialTextView
    private lateinit var lblUnitPerCase: MaterialTextView
    private lateinit var tvModifierName: MaterialTextView
    private lateinit var tvModifierPrice: MaterialTextView
    private val lblExtraFieldsText: MaterialTextView = MaterialTextView(context)
    private val lblExtraFieldsValue: MaterialTextView = MaterialTextView(context)
    private lateinit var lblWeight: MaterialTextView
    private lateinit var lblWarning: MaterialTextView
    private lateinit var lblRatePerItem: MaterialTextView
    private lateinit var lblDiscountText: MaterialTextView
    private lateinit var lblDiscountVal: MaterialTextView
    private lateinit var lblReturned: MaterialTextView
    private lateinit var lblReturnedAmount: MaterialTextView
    private lateinit var tvItemNote: MaterialTextView
    private lateinit var lblClearance: MaterialTextView

    /**
     * Measures the visible labels for the given width and returns the total row height.
     * The padding added after the last measured label is taken off again at the end.
     */
    fun getRequiredHeight(fullWidth: Int): Int {
        var topHeight = verticalPadding
        val fullWidthDouble = fullWidth.toDouble()
        // The name column is 60% of the row. For example, a width of 1000 gives 600, and 333 gives
        // 199.8, which rounds to 200.
        val nameWidthDouble = 0.6 * fullWidthDouble
        val nameWidth = nameWidthDouble.roundToInt()
        if (tvPositionName.visibility == View.VISIBLE) {
            tvPositionName.measure(0, 0)
            // This is integer division, so the gap truncates. For example, a padding of 10 gives
            // 3.
            topHeight += tvPositionName.measuredHeight + MPUtility.kDefaultInternalSmallPadding() / 3
        }
        tvItemName.measure(
            View.MeasureSpec.makeMeasureSpec(nameWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // leftOffset only affects the widths allowed for the event and to-go labels further down.
        // It plays no part in the height itself.
        var leftOffset = MPUtility.kDefaultExtraSmallMediumPadding()
        if (ivRadioButton.visibility == View.VISIBLE) {
            ivRadioButton.measure(0, 0)
            leftOffset += ivRadioButton.measuredWidth + MPUtility.kDefaultInternalSmallPadding() / 2
        }
        val ebtWidth: Int
        if (lblEBTIcon.visibility == View.VISIBLE) {
            lblEBTIcon.measure(0, 0)
            leftOffset += lblEBTIcon.measuredWidth + MPUtility.kDefaultExtraSmallPadding()
            ebtWidth = lblEBTIcon.measuredWidth + MPUtility.kDefaultExtraSmallPadding()
        } else {
            ebtWidth = 0
        }
        // The price and card total are measured, but their heights are never added. Only the item
        // name's height counts for that line.
        tvPrice.measure(0, 0)
        if (lblCardTotal.visibility == View.VISIBLE) {
            lblCardTotal.measure(0, 0)
        }
        tvItemName.measure(
            View.MeasureSpec.makeMeasureSpec(nameWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The item name is always counted, wrapped within the name column.
        var height = topHeight + (tvItemName.measuredHeight + MPUtility.kDefaultExtraSmallPadding())
        if (lblUnitPerCase.visibility == View.VISIBLE) {
            lblUnitPerCase.measure(
                View.MeasureSpec.makeMeasureSpec(nameWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            height += lblUnitPerCase.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }
        if (tvCustomName.visibility == View.VISIBLE) {
            tvCustomName.measure(0, 0)
            tvCustomName.measure(
                View.MeasureSpec.makeMeasureSpec(nameWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            height += tvCustomName.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }
        if (lblWeight.visibility == View.VISIBLE) {
            lblWeight.measure(0, 0)
            height += lblWeight.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }
        if (lblClearance.visibility == View.VISIBLE) {
            lblClearance.measure(0, 0)
            height += lblClearance.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }
        // Modifiers get extra padding only when a note or rate label is shown above them
        var skipModifierPadding: Boolean
        if (tvItemNote.visibility == View.VISIBLE) {
            tvItemNote.measure(0, 0)
            // The note wraps across the full row less the side padding on both edges, not within
            // the name column.
            tvItemNote.measure(
                View.MeasureSpec.makeMeasureSpec(
                    fullWidth - MPUtility.kDefaultExtraSmallMediumPadding() * 2,
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            height += tvItemNote.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
            skipModifierPadding = false
        } else {
            skipModifierPadding = true
        }
        if (lblRatePerItem.visibility == View.VISIBLE) {
            lblRatePerItem.measure(0, 0)
            height += lblRatePerItem.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
            skipModifierPadding = false
        }
        if (tvModifierName.visibility == View.VISIBLE) {
            tvModifierName.measure(0, 0)
            val modifierNameWidth = nameWidthDouble.roundToInt()
            (fullWidthDouble * 0.3).roundToInt()
            tvModifierPrice.measure(0, 0)
            // Measuring the modifier also right-aligns its price as a side effect.
            tvModifierPrice.gravity = Gravity.END
            tvModifierName.measure(
                View.MeasureSpec.makeMeasureSpec(modifierNameWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            height += tvModifierName.measuredHeight
            if (!skipModifierPadding) {
                height += MPUtility.kDefaultExtraSmallPadding()
            }
        }
        // This stays 0 when the extra fields are hidden. Labels that add no padding of their own
        // leave it unchanged.
        var lastPadding: Int
        if (lblExtraFieldsValue.visibility == View.VISIBLE) {
            lblExtraFieldsText.measure(0, 0)
            lblExtraFieldsValue.measure(0, 0)
            lastPadding = MPUtility.kDefaultExtraSmallPadding()
            // The extra fields text and value are counted as one line, using the text's height.
            height += lblExtraFieldsText.measuredHeight + lastPadding
        } else {
            lastPadding = 0
        }
        if (lblDiscountText.visibility == View.VISIBLE) {
            lblDiscountText.measure(0, 0)
            // The discount text and value are counted as one line. The text's height counts only
            // when the value is hidden, and then no padding is added.
            if (lblDiscountVal.visibility != View.VISIBLE) {
                height += lblDiscountText.measuredHeight
            }
        }
        if (lblDiscountVal.visibility == View.VISIBLE) {
            lblDiscountVal.measure(0, 0)
            lastPadding = MPUtility.kDefaultExtraSmallPadding()
            height += lblDiscountVal.measuredHeight + lastPadding
        }
        if (tvEventName.visibility == View.VISIBLE) {
            // The event label starts half a small padding below the content above it. Assigning
            // height from eventTop keeps that half gap in the total.
            val eventTop = height + MPUtility.kDefaultExtraSmallPadding() / 2
            tvEventName.measure(0, 0)
            // Taking ebtWidth back out means the EBT icon does not narrow the event label. Only
            // the side padding and the radio button with its gap do.
            val contentOffset = leftOffset - ebtWidth
            tvEventName.measure(
                View.MeasureSpec.makeMeasureSpec(
                    fullWidth - contentOffset
                            - MPUtility.kDefaultExtraSmallMediumPadding()
                            - MPUtility.kDefaultInternalMediumPadding(),
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            lastPadding = MPUtility.kDefaultExtraSmallMediumPadding()
            height = eventTop + (tvEventName.measuredHeight + lastPadding)
        }
        if (lblToGo.visibility == View.VISIBLE) {
            // The to-go label sits half a small padding below the label above it, and that gap
            // stays in the total.
            val toGoTop = height + MPUtility.kDefaultExtraSmallPadding() / 2
            lblToGo.measure(0, 0)
            lblToGo.measure(
                View.MeasureSpec.makeMeasureSpec(
                    fullWidth - (leftOffset - ebtWidth)
                            - MPUtility.kDefaultExtraSmallMediumPadding()
                            - MPUtility.kDefaultInternalMediumPadding(),
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            lastPadding = MPUtility.kDefaultInternalSmallPadding()
            height = toGoTop + (lblToGo.measuredHeight + lastPadding)
        }
        if (lblReturned.visibility == View.VISIBLE) {
            lblReturnedAmount.measure(0, 0)
            lblReturned.measure(0, 0)
            lastPadding = MPUtility.kDefaultInternalSmallPadding()
            // The returned amount is measured, but only the returned label's height is counted.
            height += lblReturned.measuredHeight + lastPadding
        }
        if (lblWarning.visibility == View.VISIBLE) {
            lblWarning.measure(0, 0)
            lastPadding = MPUtility.kDefaultInternalSmallPadding()
            height += lblWarning.measuredHeight + lastPadding
        }
        if (lblHold.visibility == View.VISIBLE) {
            lblHold.measure(0, 0)
            lastPadding = MPUtility.kDefaultExtraSmallPadding()
            height += lblHold.measuredHeight + lastPadding
        }
        if (lblHoldTime.visibility == View.VISIBLE) {
            lblHoldTime.measure(0, 0)
            lastPadding = MPUtility.kDefaultInternalSmallPadding()
            height += lblHoldTime.measuredHeight + lastPadding
        }
        // Every label before this point adds its trailing padding. Subtracting the padding of the
        // last one counted leaves no gap below the final line. verticalPadding is added here and
        // at the start, so top and bottom match.
        return height + verticalPadding - lastPadding
    }
}
