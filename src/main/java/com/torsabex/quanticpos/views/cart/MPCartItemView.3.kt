package com.torsabex.quanticpos.views.cart

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.managers.MPAddOrderManager
import kotlin.math.roundToInt

/**
 * Lays out every child by absolute position. yAxis starts at verticalPadding and grows row by row,
 * so the order of the blocks below is the vertical order on screen.
 */
class MPCartItemView : MPBaseView() {
    private lateinit var tvItemName: MaterialTextView
    private lateinit var tvPrice: MaterialTextView
    private lateinit var tvItemQty: MaterialTextView
    private lateinit var tvModifierName: MaterialTextView
    private lateinit var tvModifierQty: MaterialTextView
    private lateinit var tvModifierPrice: MaterialTextView
    private lateinit var tvItemNote: MaterialTextView
    private lateinit var mpFrameView: FrameLayout
    private lateinit var mpDeleteFrameView: FrameLayout
    private lateinit var mpNoteFrameView: FrameLayout
    private val lblEBTIcon = MaterialTextView(context)
    private val btnQtyClick = MaterialTextView(context)
    private val verticalPadding = MPUtility.kDefaultExtraSmallPadding()

    private var lblToGo = MaterialTextView(context)
    private var lblHold = MaterialTextView(context)
    private var lblHoldTime = MaterialTextView(context)

    private lateinit var tvPositionName: MaterialTextView
    private lateinit var tvCustomName: MaterialTextView

    private lateinit var ivNote: MaterialTextView
    private lateinit var ivDelete: MaterialTextView

    private lateinit var lblUnitPerCase: MaterialTextView
    private lateinit var lblWeight: MaterialTextView
    private lateinit var lblClearance: MaterialTextView
    private lateinit var ivRadioButton: MaterialTextView
    private lateinit var lblRatePerItem: MaterialTextView

    private val lblExtraFieldsText = MaterialTextView(context).apply { setPadding(0,0,0,0) }
    private val lblExtraFieldsValue = MaterialTextView(context).apply { setPadding(0,0,0,0) }

    private lateinit var lblDiscountText: MaterialTextView
    private lateinit var lblDiscountVal: MaterialTextView

    private lateinit var tvEventName: MaterialTextView
    private lateinit var tvEventPrice: MaterialTextView

    private lateinit var lblWarning: MaterialTextView

    private lateinit var lblReturnedAmount: MaterialTextView
    private lateinit var lblReturned: MaterialTextView

    private lateinit var lblCardModifierPrice: MaterialTextView
    private lateinit var lblCardTotal: MaterialTextView

    fun setFrameOfActivityView() {
        // Sizes come from this view's own layoutParams, so they must hold real pixel sizes before
        // this is called.
        val parentWidth = layoutParams.width
        val parentHeight = layoutParams.height
        val itemNameMaxWidthP = 0.6
        // The item name column is capped at 60% of the row, e.g. a parentWidth of 1000 gives 600.
        val itemNameMaxWidth = (parentWidth * itemNameMaxWidthP).roundToInt()
        var yAxis = verticalPadding
        if (tvPositionName.isVisible) {
            val startPingX = MPUtility.kDefaultExtraSmallMediumPadding()
            // Measured unconstrained. The gap below it is a third of the internal small padding.
            tvPositionName.measure(0, 0)
            tvPositionName.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    startPingX,
                    yAxis,
                    tvPositionName.measuredWidth,
                    tvPositionName.measuredHeight
                )
            yAxis += tvPositionName.measuredHeight + MPUtility.kDefaultInternalSmallPadding() / 3
        }

        // Capped at itemNameMaxWidth so a long name wraps instead of pushing into the quantity
        // column.
        tvItemName.measure(
            View.MeasureSpec.makeMeasureSpec(itemNameMaxWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        var startPingX = MPUtility.kDefaultExtraSmallMediumPadding()
        var startPingXForItem = 0

        if (ivRadioButton.isVisible){
            ivRadioButton.measure(0,0)
            ivRadioButton.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultExtraSmallMediumPadding(),
                yAxis,
                ivRadioButton.measuredWidth,
                ivRadioButton.measuredHeight
            )
            // startPingXForItem holds only the radio button offset. startPingX also picks up the
            // EBT icon below.
            startPingXForItem = ivRadioButton.measuredWidth + MPUtility.kDefaultInternalSmallPadding() / 2
            startPingX += (ivRadioButton.measuredWidth + MPUtility.kDefaultInternalSmallPadding() / 2)
        }

        var startPingXForEBTIcon = 0

        if (lblEBTIcon.isVisible){
            lblEBTIcon.measure(0,0)
            lblEBTIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                startPingX,
                yAxis,
                lblEBTIcon.measuredWidth,
                lblEBTIcon.measuredHeight
            )
            startPingX += (lblEBTIcon.measuredWidth + MPUtility.kDefaultExtraSmallPadding())
            // Recorded so that later rows can subtract it and line up under the radio button
            // offset instead of after the icon.
            startPingXForEBTIcon = lblEBTIcon.measuredWidth + MPUtility.kDefaultExtraSmallPadding()
        }

        // Full column width and a wrapped height, so the name always spans to the quantity column.
        tvItemName.layoutParams = MPUtility.getConstraintLayoutParam(
            startPingX,
            yAxis,
            itemNameMaxWidth,
        )

        tvItemQty.measure(0, 0)
        // The quantity column starts at a fixed x after the name column, whatever the name's
        // actual width, so item and modifier quantities line up. Modifier quantities reuse this
        // value.
        val qtyStartX =
            (itemNameMaxWidth + MPUtility.kDefaultInternalSmallPadding()) + customSizeDimens(R.dimen._3sdp)
                .toInt()
        tvItemQty.layoutParams = MPUtility.getConstraintLayoutParam(
            qtyStartX,
            yAxis,
            tvItemQty.measuredWidth
        )

        // Placed after tvItemQty has been measured and positioned, because it is centred against
        // that label.
        btnQtyClick.measure(0, 0)
        btnQtyClick.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOriginByViewH(tvItemQty, btnQtyClick),
            MPUtility.centerOriginByViewV(tvItemQty, btnQtyClick),
            btnQtyClick.measuredWidth,
            btnQtyClick.measuredHeight,
        )

        tvPrice.measure(0, 0)
        // Right-aligned against the end padding, e.g. a width of 1000, padding 16 and price width
        // 120 give 864.
        val priceStartX =
            parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() - tvPrice.measuredWidth

        tvPrice.layoutParams = MPUtility.getConstraintLayoutParam(
            parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() - tvPrice.measuredWidth,
            yAxis,
            tvPrice.measuredWidth,
            tvPrice.measuredHeight,
        )

        // Sits just left of the price on the same row.
        if (lblCardTotal.isVisible) {
            lblCardTotal.measure(0, 0)
            lblCardTotal.layoutParams = MPUtility.getConstraintLayoutParam(
                priceStartX - MPUtility.kDefaultExtraSmallPadding() - lblCardTotal.measuredWidth,
                yAxis,
                lblCardTotal.measuredWidth,
                lblCardTotal.measuredHeight
            )
        }

        //region "Text backing and above texts"
        tvItemName.measure(
            View.MeasureSpec.makeMeasureSpec(itemNameMaxWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )


        // The advance uses the name's height from the capped measure, so a wrapped name makes the
        // first row taller.
        yAxis += tvItemName.measuredHeight + MPUtility.kDefaultExtraSmallPadding()

        // Unit per case starts at startPingX, after both the radio button and the EBT icon. Custom
        // name, weight, clearance and discount start at startPingX - startPingXForEBTIcon.
        if (lblUnitPerCase.isVisible) {
            lblUnitPerCase.measure(
                View.MeasureSpec.makeMeasureSpec(itemNameMaxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            lblUnitPerCase.layoutParams = MPUtility.getConstraintLayoutParam(
                startPingX,
                yAxis,
                itemNameMaxWidth,
            )
            yAxis += lblUnitPerCase.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }

        if (tvCustomName.isVisible) {
            tvCustomName.measure(0, 0)
            tvCustomName.layoutParams = MPUtility.getConstraintLayoutParam(
                startPingX - startPingXForEBTIcon,
                yAxis,
                parentWidth - yAxis - MPUtility.kDefaultMediumPadding()
            )
            // Measured again with the name column cap so that the height used for yAxis reflects
            // wrapping.
            tvCustomName.measure(
                View.MeasureSpec.makeMeasureSpec(itemNameMaxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            yAxis += tvCustomName.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }

        if (lblWeight.isVisible) {
            lblWeight.measure(0, 0)

            lblWeight.layoutParams = MPUtility.getConstraintLayoutParam(
                startPingX - startPingXForEBTIcon,
                yAxis,
                itemNameMaxWidth,
            )
            yAxis += lblWeight.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }

        if (lblClearance.isVisible) {
            lblClearance.measure(0, 0)

            lblClearance.layoutParams = MPUtility.getConstraintLayoutParam(
                startPingX - startPingXForEBTIcon,
                yAxis,
                itemNameMaxWidth,
            )
            yAxis += lblClearance.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }

        // Stays true while neither the note nor the rate row is shown above the modifiers
        var isUpdate = true
        if (tvItemNote.isVisible) {
            isUpdate = false
            tvItemNote.measure(0, 0)
            tvItemNote.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultExtraSmallMediumPadding(),
                yAxis,
                parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() * 2,
            )
            // Measured again at the full inner width so that the yAxis advance matches the wrapped
            // note height.
            tvItemNote.measure(
                View.MeasureSpec.makeMeasureSpec(
                    parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() * 2,
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            yAxis += tvItemNote.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }

        if (lblRatePerItem.isVisible) {
            isUpdate = false

            lblRatePerItem.measure(0, 0)
            lblRatePerItem.layoutParams = MPUtility.getConstraintLayoutParam(
                startPingX,
                yAxis,
                parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() * 2,
                lblRatePerItem.measuredHeight
            )
            yAxis += lblRatePerItem.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }

        // Only the name's visibility gates this row; quantity and price are laid out whenever the
        // name is shown.
        if (tvModifierName.isVisible) {

            tvModifierName.measure(0, 0)
            tvModifierName.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultExtraSmallMediumPadding() + startPingXForItem,
                yAxis,
                (parentWidth * itemNameMaxWidthP).roundToInt()
            )

            tvModifierQty.measure(0, 0)
            tvModifierQty.layoutParams = MPUtility.getConstraintLayoutParam(
                qtyStartX,
                yAxis,
                tvModifierQty.measuredWidth,
                tvModifierQty.measuredHeight
            )

            val mdrPriceMaxWidthP = 0.3
            val mdrPriceMaxWidth = (parentWidth * mdrPriceMaxWidthP).roundToInt()

            tvModifierPrice.measure(0, 0)
            // Fixed 30% price column ending at the right padding, e.g. 1000 * 0.3 = 300, so it
            // starts at 1000 - 16 - 300 = 684.
            val modifierPriceLeftMarginStart : Int = parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() - mdrPriceMaxWidth
            tvModifierPrice.layoutParams = MPUtility.getConstraintLayoutParam(
                modifierPriceLeftMarginStart,
                yAxis,
                mdrPriceMaxWidth,
            )

            if (lblCardModifierPrice.isVisible) {
                lblCardModifierPrice.measure(0, 0)
                // The card price takes another 30% column to the left of the modifier price.
                lblCardModifierPrice.layoutParams = MPUtility.getConstraintLayoutParam(
                    modifierPriceLeftMarginStart - MPUtility.kDefaultExtraSmallPadding() - mdrPriceMaxWidth,
                    yAxis,
                    mdrPriceMaxWidth,
                )
            }

            // Right-aligns the text inside the fixed-width column so it lines up with the item
            // price.
            tvModifierPrice.gravity =
                Gravity.END


            // Measured again with the name column cap; its wrapped height sets the modifier row
            // height.
            tvModifierName.measure(
                View.MeasureSpec.makeMeasureSpec(
                    (parentWidth * itemNameMaxWidthP).roundToInt(),
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            yAxis += tvModifierName.measuredHeight
            // Extra spacing below the modifiers applies only when a note or rate row was shown
            // above them.
            if (!isUpdate) {
                yAxis += MPUtility.kDefaultExtraSmallPadding()
            }
        }

        // Spacing added below the last laid out row, taken off again for the frame height
        var bottomPadding = 0
        if (lblExtraFieldsValue.isVisible) {
            lblExtraFieldsText.measure(0, 0)
            lblExtraFieldsValue.measure(0, 0)
            lblExtraFieldsText.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    startPingX,
                    yAxis,
                    lblExtraFieldsText.measuredWidth,
                    lblExtraFieldsText.measuredHeight
                )
            lblExtraFieldsValue.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    parentWidth - lblExtraFieldsValue.measuredWidth -
                            MPUtility.kDefaultExtraSmallMediumPadding(),
                    yAxis,
                    lblExtraFieldsValue.measuredWidth,
                    lblExtraFieldsValue.measuredHeight
                )
            // Each row that sets bottomPadding overwrites it, so only the last such row's spacing
            // is taken off the frame height.
            bottomPadding = MPUtility.kDefaultExtraSmallPadding()
            yAxis += lblExtraFieldsText.measuredHeight + bottomPadding
        }

        if (lblDiscountText.isVisible) {
            lblDiscountText.measure(0, 0)
            lblDiscountText.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    startPingX - startPingXForEBTIcon,
                    yAxis,
                    lblDiscountText.measuredWidth,
                    lblDiscountText.measuredHeight
                )

            // Discount text and value share one row. The height is added once: by the value when
            // it is shown, otherwise by the text.
            if (!lblDiscountVal.isVisible) {
                yAxis += lblDiscountText.measuredHeight
            }
        }

        if (lblDiscountVal.isVisible) {

            lblDiscountVal.measure(0, 0)
            lblDiscountVal.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() - lblDiscountVal.measuredWidth,
                    yAxis,
                    lblDiscountVal.measuredWidth,
                    lblDiscountVal.measuredHeight
                )

            bottomPadding = MPUtility.kDefaultExtraSmallPadding()
            yAxis += lblDiscountVal.measuredHeight + bottomPadding
        }

        if (tvEventName.isVisible) {
            // Half padding above the event row separates it from the rows above.
            yAxis += MPUtility.kDefaultExtraSmallPadding() / 2

            tvEventName.measure(0, 0)
            tvEventName.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding() + (startPingX - startPingXForEBTIcon),
                yAxis,
                (parentWidth - (startPingX - startPingXForEBTIcon)) - (MPUtility.kDefaultExtraSmallMediumPadding() + MPUtility.kDefaultInternalMediumPadding())
            )

            // The event name is measured again with its available width so that wrapped text sets
            // the row height.
            tvEventName.measure(
                View.MeasureSpec.makeMeasureSpec(
                    (parentWidth - (startPingX - startPingXForEBTIcon)) - MPUtility.kDefaultExtraSmallMediumPadding() - MPUtility.kDefaultInternalMediumPadding(),
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            if (tvEventPrice.isVisible) {
                tvEventPrice.measure(0, 0)
                tvEventPrice.layoutParams = MPUtility.getConstraintLayoutParam(
                    parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() - tvEventPrice.measuredWidth,
                    yAxis,
                    tvEventPrice.measuredWidth,
                    tvEventPrice.measuredHeight
                )
            }

            bottomPadding = MPUtility.kDefaultExtraSmallMediumPadding()
            yAxis += tvEventName.measuredHeight + bottomPadding
        }

        if (lblToGo.isVisible) {
            yAxis += MPUtility.kDefaultExtraSmallPadding() / 2

            lblToGo.measure(0, 0)
            lblToGo.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding() + (startPingX - startPingXForEBTIcon),
                yAxis,
                (parentWidth - (startPingX - startPingXForEBTIcon)) - (MPUtility.kDefaultExtraSmallMediumPadding() + MPUtility.kDefaultInternalMediumPadding())
            )

            // Measured again with the same width rule as the event row so the advance covers
            // wrapped text.
            lblToGo.measure(
                View.MeasureSpec.makeMeasureSpec(
                    (parentWidth - (startPingX - startPingXForEBTIcon)) - MPUtility.kDefaultExtraSmallMediumPadding() - MPUtility.kDefaultInternalMediumPadding(),
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            bottomPadding = MPUtility.kDefaultInternalSmallPadding()
            yAxis += lblToGo.measuredHeight + bottomPadding
        }

        if (lblReturned.isVisible) {
            lblReturnedAmount.measure(0, 0)
            lblReturned.measure(0, 0)
            // The label's width runs up to where the amount starts, so the two do not overlap.
            lblReturned.layoutParams = MPUtility.getConstraintLayoutParam(
                startPingX - startPingXForEBTIcon,
                yAxis,
                parentWidth - lblReturnedAmount.measuredWidth - MPUtility.kDefaultExtraSmallMediumPadding(),
                lblReturned.measuredHeight
            )
            lblReturnedAmount.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - lblReturnedAmount.measuredWidth - MPUtility.kDefaultExtraSmallMediumPadding(),
                yAxis,
                lblReturnedAmount.measuredWidth,
                lblReturnedAmount.measuredHeight
            )
            bottomPadding = MPUtility.kDefaultInternalSmallPadding()
            // The added spacing is the same value just stored in bottomPadding.
            yAxis += lblReturned.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        if (lblWarning.isVisible) {
            lblWarning.measure(0, 0)
            lblWarning.layoutParams = MPUtility.getConstraintLayoutParam(
                (startPingX - startPingXForEBTIcon) + MPUtility.kDefaultExtraSmallMediumPadding(),
                yAxis,
                parentWidth - (startPingX - startPingXForEBTIcon) * 2,
                lblWarning.measuredHeight
            )
            bottomPadding = MPUtility.kDefaultInternalSmallPadding()
            yAxis += lblWarning.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        //region Hold

        if (lblHold.isVisible) {
            // The hold rows do not change bottomPadding, so the value left by an earlier row is
            // what gets subtracted.
            lblHold.measure(0, 0)
            lblHold.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() - lblHold.measuredWidth,
                yAxis,
                lblHold.measuredWidth,
                lblHold.measuredHeight
            )
            yAxis += lblHold.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }

        if (lblHoldTime.isVisible) {
            lblHoldTime.measure(0, 0)
            lblHoldTime.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() - lblHoldTime.measuredWidth,
                yAxis,
                lblHoldTime.measuredWidth,
                lblHoldTime.measuredHeight
            )
        }

        //endregion

        //endregion

        val contentFrameHeight = yAxis + verticalPadding - bottomPadding


        // region "Delete and Note Frame"

        if ((ivNote.isVisible || ivDelete.isVisible) && !MPAddOrderManager.isCheckEnable()) {

            // Reached only when a note or delete button is visible and
            // MPAddOrderManager.isCheckEnable() is false. Otherwise all three frames collapse to
            // zero size.
            if (ivNote.isVisible) {
                ivNote.measure(0, 0)
                ivNote.gravity =
                    Gravity.CENTER
                // Centred vertically in contentFrameHeight (yAxis + verticalPadding -
                // bottomPadding), e.g. a yAxis of 200 with both paddings 4 gives 200.
                ivNote.layoutParams = MPUtility.getFrameLayoutParam(
                    0,
                    MPUtility.centerOrigin(
                        contentFrameHeight,
                        ivNote.measuredHeight
                    ),
                    ivNote.measuredWidth,
                    ivNote.measuredHeight
                )
                // Fixed width of 1500 and the full content height. A hidden button gets a
                // zero-size frame, so it takes no space.
                mpNoteFrameView.layoutParams =
                    MPUtility.getFrameLayoutParam(0, 0, 1500, contentFrameHeight)
            } else {
                mpNoteFrameView.layoutParams =
                    MPUtility.getFrameLayoutParam(0, 0, 0, 0)
            }
            if (ivDelete.isVisible) {
                ivDelete.measure(0, 0)
                ivDelete.gravity =
                    Gravity.CENTER
                ivDelete.layoutParams = MPUtility.getFrameLayoutParam(
                    0,
                    MPUtility.centerOrigin(
                        contentFrameHeight,
                        ivDelete.measuredHeight
                    ),
                    ivDelete.measuredWidth,
                    ivDelete.measuredHeight
                )
                mpDeleteFrameView.layoutParams =
                    MPUtility.getFrameLayoutParam(0, 0, 1500, contentFrameHeight)
            } else {
                mpDeleteFrameView.layoutParams =
                    MPUtility.getFrameLayoutParam(0, 0, 0, 0)
            }
            // Starts at x = parentWidth, right after the content area, and matches the content
            // height.
            mpFrameView.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth,
                0,
                1500,
                contentFrameHeight
            )

        } else {
            // With no buttons, or with check mode enabled, every frame is zero-sized so none of
            // them takes space.
            mpFrameView.layoutParams =
                MPUtility.getConstraintLayoutParam(0, 0, 0, 0)
            mpDeleteFrameView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, 0, 0)
            mpNoteFrameView.layoutParams =
                MPUtility.getFrameLayoutParam(0, 0, 0, 0)
        }
        // endregion
    }
}
