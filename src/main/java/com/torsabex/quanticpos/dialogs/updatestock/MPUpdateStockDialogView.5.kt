package com.torsabex.quanticpos.dialogs.updatestock

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.MPUtility

class MPUpdateStockDialogView(context: Context) :
    CardView(context), AddressListener, AmountListener, MPCaseItemListViewDelegate,
    MPCheckMarkViewListner {


    // MARK: - --------------------------------View Variables--------------------------------
    private val contentViewMain: MPBaseView


    private lateinit var rbFixCount: MPCheckMarkView
    private lateinit var rbRecieveStock: MPCheckMarkView
    private lateinit var rbROACount: MPCheckMarkView
    private lateinit var rbDamaged: MPCheckMarkView
    private lateinit var rbTheft: MPCheckMarkView
    private lateinit var rbLost: MPCheckMarkView

    private lateinit var ivPositiveIcon: TextView
    private lateinit var ivNegativeIcon: TextView

    private lateinit var tvCOGSLine: View
    private lateinit var tvSalesPriceline: View

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var tvQtyinHand: TextView
    private lateinit var tvQtyInHandValue: TextView
    private lateinit var tvTrackInventory: TextView
    private lateinit var sbTrack: MPSwitchCommon
    private lateinit var tvNegativeInventory: TextView
    private lateinit var sbNegative: MPSwitchCommon
    private lateinit var tvAdjustStockLabel: TextView
    private lateinit var tvAdjustStockQty: EditText
    private lateinit var tvDeductButton: TextView
    private lateinit var tvAddStockButton: TextView
    private lateinit var tvTotalQtyLabel: TextView
    private lateinit var tvAdjustQtyValue: TextView
    private lateinit var tvCOGS: TextView
    private lateinit var tvCOGSPrice: TextView
    private lateinit var tvSalesPrice: TextView
    private lateinit var tvSalesPricePrice: TextView
    private lateinit var tvCurrentPrice: TextView

    private lateinit var line1: View
    private lateinit var line2: View
    private lateinit var line3: View
    private lateinit var line4: View
    private lateinit var line5: View
    private lateinit var line6: View
    private lateinit var line7: View
    private lateinit var line8: View

    private val lblCaseBreaking: MaterialTextView
    private val switchCaseBreak: MPSwitchCommon
    private var vwCaseTracking: MPCaseItemListView? = null

    /**
     * Null means neither stock option row is laid out.
     */
    private var isStock: Boolean? = null

    /**
     * This gates the whole case-breaking section at the bottom of the layout.
     */
    private var enableCaseTracking = false


    // MARK: - --------------------------------Functions---------------------------------------


    // Lays out the dialog's child views inside its frame, row by row, using their measured sizes.
    fun setFrameOfActivityView() {

        // The base view covers the whole card, using the card's own layoutParams size.
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, layoutParams.width, layoutParams.height)

        // The content width leaves a _30sdp margin, and the content view is offset by _15sdp
        // below. For example, a 500px card with _30sdp = 40px and _15sdp = 20px gives actualWidth
        // 460, starting at x 20.
        val actualWidth: Int = (layoutParams.width - customSizeDimens(R.dimen._30sdp)).toInt()
        val standardHeight = customSizeDimens(R.dimen._25sdp).toInt()
        val smallPadding = customSizeDimens(R.dimen._15sdp).toInt()
        val mediumPadding = customSizeDimens(R.dimen._10sdp).toInt()
        val spdPadding = customSizeDimens(R.dimen._5sdp).toInt()
        val headerpadding = customSizeDimens(R.dimen._2sdp).toInt()


        //Top Bar

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            layoutParams.width,
            vwTopBar.requiredHeight
        )

        vwTopBar.setFrameOfView()

        //ScrollView Frame
        getScrollView().layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.requiredHeight,
            layoutParams.width,
            layoutParams.height - vwTopBar.requiredHeight
        )


        //ContentView Frame
        getContentView().layoutParams = MPUtility.getFrameLayoutParam(
            smallPadding,
            0,
            actualWidth,
            layoutParams.height - vwTopBar.requiredHeight
        )

        // This is a cursor in content-view coordinates. Every row places its views at originY,
        // then advances it by the row's height, so rows cannot be reordered without moving their
        // advances too.
        var originX = 0;
        var originY = 0;

        // measure(0, 0) gives the text's unconstrained natural size. That size is what centres it
        // inside the standardHeight row and right-aligns its partner.
        tvQtyinHand.measure(0, 0)
        tvQtyinHand.layoutParams = MPUtility.getConstraintLayoutParam(
            originX,
            originY + (MPUtility.centerOrigin(standardHeight, tvQtyinHand.measuredHeight))
        )

        tvQtyInHandValue.measure(0, 0)
        tvQtyInHandValue.layoutParams = MPUtility.getConstraintLayoutParam(
            actualWidth - tvQtyInHandValue.measuredWidth,
            originY + (MPUtility.centerOrigin(standardHeight, tvQtyInHandValue.measuredHeight))
        )

        // This moves past the quantity-on-hand row. Its label and value were both centred inside
        // this height.
        originY += standardHeight

        line1.measure(0, 0)
        line1.layoutParams = MPUtility.getConstraintLayoutParam(
            originX,
            originY, actualWidth, customSizeDimens(R.dimen._1sdp).toInt() / 2
        )

        // A divider is half of _1sdp with integer division. A 3px _1sdp gives 1px, and a 1px _1sdp
        // gives 0.
        originY += (customSizeDimens(R.dimen._1sdp).toInt()) / 2


            tvTrackInventory.measure(0, 0)
            tvTrackInventory.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY + (MPUtility.centerOrigin(standardHeight, tvTrackInventory.measuredHeight))
            )

            sbTrack.measure(0, 0)
            sbTrack.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - sbTrack.measuredWidth,
                originY + (MPUtility.centerOrigin(standardHeight, sbTrack.measuredHeight))
            )

        originY += standardHeight

        line2.measure(0, 0)
        line2.layoutParams = MPUtility.getConstraintLayoutParam(
            originX,
            originY, actualWidth, customSizeDimens(R.dimen._1sdp).toInt() / 2
        )

        originY += (customSizeDimens(R.dimen._1sdp).toInt()) / 2






            tvNegativeInventory.measure(0, 0)
            tvNegativeInventory.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY + (MPUtility.centerOrigin(standardHeight, tvNegativeInventory.measuredHeight))
            )

            sbNegative.measure(0, 0)
            sbNegative.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - sbTrack.measuredWidth,
                originY + (MPUtility.centerOrigin(standardHeight, sbTrack.measuredHeight))
            )

            originY += standardHeight

            line3.measure(0, 0)
            line3.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY, actualWidth, customSizeDimens(R.dimen._1sdp).toInt() / 2
            )

            originY += (customSizeDimens(R.dimen._1sdp).toInt()) / 2

            tvAdjustStockLabel.measure(0, 0)
            tvAdjustStockLabel.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY + (MPUtility.centerOrigin(standardHeight, tvAdjustStockLabel.measuredHeight))
            )

            ivPositiveIcon.measure(0, 0)
            ivPositiveIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - (ivPositiveIcon.measuredWidth + spdPadding),
                originY + (MPUtility.centerOrigin(standardHeight, ivPositiveIcon.measuredHeight))
            )

            // The stepper row is built right to left. The positive icon sits spdPadding in from
            // the right edge, then a 16sdp square quantity field, then the negative icon. Each x
            // subtracts the widths of everything to its right, so resizing one piece means
            // updating the expressions for the pieces to its left.
            tvAdjustStockQty.measure(0, 0)
            tvAdjustStockQty.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - (ivPositiveIcon.measuredWidth + spdPadding) - (MPUtility.kDefaultMediumPadding() + customSizeDimens(R.dimen._16sdp).toInt()),
                MPUtility.centerOrigin(
                    standardHeight,
                    customSizeDimens(R.dimen._16sdp).toInt()
                ) + originY,
                customSizeDimens(R.dimen._16sdp).toInt(),
                customSizeDimens(R.dimen._16sdp).toInt()
            )

            ivNegativeIcon.measure(0, 0)
            ivNegativeIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - (ivPositiveIcon.measuredWidth + spdPadding) - (MPUtility.kDefaultMediumPadding() + customSizeDimens(
                    R.dimen._16sdp
                ).toInt()) - (MPUtility.kDefaultMediumPadding() + ivNegativeIcon.measuredWidth),
                originY + (MPUtility.centerOrigin(standardHeight, ivNegativeIcon.measuredHeight))
            )


            originY += standardHeight

            line4.measure(0, 0)
            line4.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY, actualWidth, customSizeDimens(R.dimen._1sdp).toInt() / 2
            )

            originY += (customSizeDimens(R.dimen._1sdp).toInt()) / 2

            // This adds a gap between the stepper row's divider and the add/deduct buttons.
            originY += spdPadding

            tvDeductButton.measure(0, 0)
            // Both buttons take this one width, from the deduct button's natural width plus
            // internal padding, so the deduct button must be measured before either button gets
            // its params. Add goes at x 0 and deduct goes one width plus mediumPadding to its
            // right.
            val widthBtn = tvDeductButton.measuredWidth + MPUtility.kDefaultInternalSmallPadding()

            tvAddStockButton.measure(0, 0)
            tvAddStockButton.layoutParams = MPUtility.getConstraintLayoutParam(
                0,originY,widthBtn, tvAddStockButton.measuredHeight
            )

            tvDeductButton.layoutParams = MPUtility.getConstraintLayoutParam(
                widthBtn + mediumPadding,originY,widthBtn, tvDeductButton.measuredHeight
            )

            // This advances past the buttons using the deduct button's height, since both are the
            // same height.
            originY += tvDeductButton.measuredHeight + spdPadding


            // isStock is three-way here: true places two options (fix count, receive stock), false
            // places five (fix count, ROA, damaged, theft, lost), and null places none and leaves
            // originY where it was.
            if (isStock == true) {
                rbFixCount.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbFixCount.requiredWidth,
                    rbFixCount.requiredHeight
                )

                rbFixCount.setFrameOfView()

                originX += rbFixCount.requiredWidth + MPUtility.kDefaultMediumPadding()

                rbRecieveStock.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbRecieveStock.requiredWidth,
                    rbRecieveStock.requiredHeight
                )

                rbRecieveStock.setFrameOfView()

                // Both options share one row, so the second option's height advances the cursor.
                originY += rbRecieveStock.requiredHeight + MPUtility.kDefaultInternalSmallPadding()

                // This reset makes the rows that follow, including line5 and the price columns,
                // start at the left edge again.
                originX = 0

            } else if (isStock == false) {
                rbFixCount.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbFixCount.requiredWidth,
                    rbFixCount.requiredHeight
                )

                rbFixCount.setFrameOfView()

                originX += rbFixCount.requiredWidth + MPUtility.kDefaultMediumPadding()

                rbROACount.measure(0, 0)

                rbROACount.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbROACount.requiredWidth,
                    rbROACount.requiredHeight
                )

                rbROACount.setFrameOfView()

                originX += (rbROACount.requiredWidth + MPUtility.kDefaultMediumPadding())

                rbDamaged.measure(0, 0)

                rbDamaged.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbDamaged.requiredWidth,
                    rbDamaged.requiredHeight
                )

                rbDamaged.setFrameOfView()

                originX += (rbDamaged.requiredWidth + MPUtility.kDefaultMediumPadding())

                rbTheft.measure(0, 0)

                rbTheft.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbTheft.requiredWidth,
                    rbTheft.requiredHeight
                )

                rbTheft.setFrameOfView()


                originX += (rbTheft.requiredWidth + MPUtility.kDefaultMediumPadding())

                rbLost.measure(0, 0)

                rbLost.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbLost.requiredWidth,
                    rbLost.requiredHeight
                )

                rbLost.setFrameOfView()


                // The cursor's move right after the last option has no effect, because the line
                // below resets originX to 0.
                originX = originX + rbLost.requiredWidth + MPUtility.kDefaultMediumPadding()

                // All five options sit on one row, and the cursor advances by the last option's
                // height.
                originY += rbLost.requiredHeight + MPUtility.kDefaultInternalSmallPadding()

                originX = 0


            }


            line5.measure(0, 0)
            line5.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY, actualWidth, customSizeDimens(R.dimen._1sdp).toInt() / 2
            )

            originY += (customSizeDimens(R.dimen._1sdp).toInt()) / 2

            tvTotalQtyLabel.measure(0, 0)
            tvTotalQtyLabel.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY + (MPUtility.centerOrigin(standardHeight, tvTotalQtyLabel.measuredHeight))
            )

            tvAdjustQtyValue.measure(0, 0)
            tvAdjustQtyValue.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - tvAdjustQtyValue.measuredWidth,
                originY + (MPUtility.centerOrigin(standardHeight, tvAdjustQtyValue.measuredHeight))
            )

            originY += standardHeight

            line6.measure(0, 0)
            line6.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY, actualWidth, customSizeDimens(R.dimen._1sdp).toInt() / 2
            )

            originY += (customSizeDimens(R.dimen._1sdp).toInt()) / 2

            originY += spdPadding

            // The price area is two equal columns, with sales price starting at half the content
            // width. For example, actualWidth 460 gives columns at x 0 and x 230, each with a
            // 161px underline (70% of 230).
            val width = actualWidth/2

            tvCOGS.measure(0,0)
            tvCOGS.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,originY
            )

            tvSalesPrice.measure(0,0)
            tvSalesPrice.layoutParams = MPUtility.getConstraintLayoutParam(
                width,originY
            )

            // The headers and the amounts under them share one baseline each. The left column's
            // height sets the step.
            originY += tvCOGS.measuredHeight + headerpadding


            tvCOGSPrice.measure(0,0)
            tvCOGSPrice.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,originY
            )

            tvSalesPricePrice.measure(0,0)
            tvSalesPricePrice.layoutParams = MPUtility.getConstraintLayoutParam(
                width,originY
            )

            originY += tvCOGSPrice.measuredHeight + headerpadding


            tvCOGSLine.measure(0,0)
            tvCOGSLine.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,originY,(width * 0.7).toInt(),(customSizeDimens(R.dimen._1sdp) / 2).toInt()
            )

            tvSalesPriceline.measure(0,0)
            tvSalesPriceline.layoutParams = MPUtility.getConstraintLayoutParam(
                width,originY,(width * 0.7).toInt(),(customSizeDimens(R.dimen._1sdp) / 2).toInt()
            )

            // Here the halving is done on the float before truncating. A 1.5px half-_1sdp gives 1.
            originY += (customSizeDimens(R.dimen._1sdp) / 2).toInt() + headerpadding


            // The current price sits only under the sales price column, one header gap below its
            // underline.
            tvCurrentPrice.measure(0,0)
            tvCurrentPrice.layoutParams = MPUtility.getConstraintLayoutParam(
                width,originY
            )

            originY += tvCurrentPrice.measuredHeight + MPUtility.kDefaultInternalSmallPadding()


        // The case-breaking section is laid out only when case tracking is enabled. Otherwise
        // layout ends after the price rows.
        if(enableCaseTracking == true) {
            line7.layoutParams = MPUtility.getConstraintLayoutParam(
                originX, originY, layoutParams.width, MPUtility.kDefaultBorderWidth()
            )

            // line7 spans the full card width rather than actualWidth.
            originY += MPUtility.kDefaultBorderWidth() + MPUtility.kDefaultInternalSmallPadding()


            lblCaseBreaking.measure(0, 0)
            lblCaseBreaking.layoutParams = MPUtility.getConstraintLayoutParam(
                originX, originY, lblCaseBreaking.measuredWidth, lblCaseBreaking.measuredHeight
            )

            switchCaseBreak.measure(0, 0)
            // The switch is centred vertically on the label, so the label's params must already be
            // set.
            switchCaseBreak.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - switchCaseBreak.measuredWidth,
                MPUtility.centerOriginByViewV(lblCaseBreaking, switchCaseBreak),
                switchCaseBreak.measuredWidth,
                switchCaseBreak.measuredHeight
            )

            originY += lblCaseBreaking.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

            line8.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY,
                actualWidth,
                MPUtility.kDefaultBorderWidth()
            )
            originY += MPUtility.kDefaultBorderWidth() + MPUtility.kDefaultInternalSmallPadding()
            originY += MPUtility.kDefaultBorderWidth() + MPUtility.kDefaultInternalSmallPadding()

            // The case list is optional. When it is null nothing is placed, and its height depends
            // on the width it is given.
            vwCaseTracking?.let {
                it.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX, originY, actualWidth, it.requiredHeight(actualWidth)
                )
                it.setParamForViews()
            }
        }


    }

}
