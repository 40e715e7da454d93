/*
 * Renders one cart line as a stack of text views inside an MPBaseView. The constructor creates and
 * styles every label once. setDataForView then fills the labels from a CBCartTableCellItemDM and
 * shows or hides each one. setFrameOfActivityView places every visible label by walking a running
 * top offset down the row. The two calls share only the children's text and visibility, so
 * setDataForView must run before setFrameOfActivityView, and the view's layoutParams must already
 * carry a width.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellItemDM
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt

/**
 * A reusable cart row. Every child is added once, and its position comes only from the
 * layoutParams assigned in setFrameOfActivityView, so showing a new item means calling
 * setDataForView and then laying the row out again.
 */
class MPCDSCartItemView(private val ctx: Context) : MPBaseView(ctx) {

    private lateinit var tvItemName: MaterialTextView
    private lateinit var lblWeight: MaterialTextView
    private lateinit var lblDiscountText: MaterialTextView
    private lateinit var lblDiscountVal: MaterialTextView
    /**
     * These three labels are built in their initializers rather than as lateinit fields. Kotlin
     * runs initializers and init blocks in declaration order, so they already exist when the init
     * block adds them as children.
     */
    private val lblExtraFieldsText = MaterialTextView(ctx)
    private val lblExtraFieldsValue = MaterialTextView(ctx)
    private val lblExtraFieldsCardValue = MaterialTextView(ctx)
    /**
     * Holds the color state list of a freshly created, unstyled MaterialTextView.
     * markCartDefaultColor uses it to restore labels that an earlier item turned red.
     */
    private val defaultTextColors = MaterialTextView(ctx).textColors
    private lateinit var tvModifierName: MaterialTextView
    private lateinit var tvModifierPrice: MaterialTextView
    private lateinit var tvModifierQty: MaterialTextView
    private lateinit var tvItemQty: MaterialTextView
    private lateinit var tvPrice: MaterialTextView
    private lateinit var tvEventName: MaterialTextView
    private lateinit var tvEventPrice: MaterialTextView
    private lateinit var tvEventCardPrice: MaterialTextView
    private lateinit var lblReturned: MaterialTextView
    private lateinit var lblReturnedAmount: MaterialTextView
    private lateinit var lblClearance: MaterialTextView
    private lateinit var lblWarning: MaterialTextView
    private lateinit var lblRatePerItem: MaterialTextView
    private lateinit var tvPositionName: MaterialTextView

    //Card Related Fields
    private lateinit var lblCardTotal: MaterialTextView
    private lateinit var lblCardModifierPrice: MaterialTextView

    /**
     * The last item bound by setDataForView, assigned only after all labels are filled.
     */
    private var item: CBCartTableCellItemDM? = null

    /**
     * Initialize and create all views.
     */
    init {
        // Every lateinit label must be assigned here before designActivityView or setDataForView
        // touches it. Touching one earlier throws UninitializedPropertyAccessException.
        initializeAllView()
    }

    /**
     * Creates each label and adds it as a child. Positions come from layoutParams later, so the
     * addView order only sets drawing order: later children draw over earlier ones where they
     * overlap.
     */
    private fun initializeAllView() {
        tvModifierName = MaterialTextView(ctx)
        addView(tvModifierName)
        tvModifierQty = MaterialTextView(ctx)
        addView(tvModifierQty)
        tvModifierPrice = MaterialTextView(ctx)
        addView(tvModifierPrice)
        //Card Attribute
        lblCardModifierPrice = MaterialTextView(ctx)
        addView(lblCardModifierPrice)
        tvItemName = MaterialTextView(ctx)
        addView(tvItemName)
        lblWeight = MaterialTextView(ctx)
        addView(lblWeight)
        lblDiscountText = MaterialTextView(ctx)
        addView(lblDiscountText)
        tvEventPrice = MaterialTextView(ctx)
        addView(tvEventPrice)
        //Card Attribute
        tvEventCardPrice = MaterialTextView(ctx)
        addView(tvEventCardPrice)
        lblDiscountVal = MaterialTextView(ctx)
        addView(lblDiscountVal)
        tvEventName = MaterialTextView(ctx)
        addView(tvEventName)

        tvPositionName = MaterialTextView(ctx)
        addView(tvPositionName)

        lblRatePerItem = MaterialTextView(ctx)
        addView(lblRatePerItem)
        lblClearance = MaterialTextView(ctx)
        addView(lblClearance)
        lblWarning = MaterialTextView(ctx)
        addView(lblWarning)
        lblReturned = MaterialTextView(ctx)
        addView(lblReturned)
        lblReturnedAmount = MaterialTextView(ctx)
        addView(lblReturnedAmount)
        tvItemQty = MaterialTextView(ctx)
        addView(tvItemQty)
        tvPrice = MaterialTextView(ctx)
        addView(tvPrice)
        //Extra Fields Value
        addView(lblExtraFieldsText)
        addView(lblExtraFieldsValue)
        addView(lblExtraFieldsCardValue)
        //Card Attribute
        lblCardTotal = MaterialTextView(ctx)
        addView(lblCardTotal)
        // Styling runs only after every child exists, because it dereferences all the lateinit
        // labels.
        designActivityView()
    }

    /**
     * Sets text sizes, fonts, colors, gravity and padding. It also leaves the rate-per-item,
     * clearance, warning, returned and card-total labels hidden by default. Calling it again
     * re-hides those labels, so setDataForView has to run afterwards to restore the correct
     * visibility.
     */
    fun designActivityView() {
        tvItemName.setCustomTextSize(R.dimen._10ssp)
        lblWeight.setCustomTextSize(R.dimen._10ssp)
        lblDiscountText.setCustomTextSize(R.dimen._10ssp)
        lblDiscountVal.setCustomTextSize(R.dimen._10ssp)
        lblExtraFieldsText.setCustomTextSize(R.dimen._9ssp)
        lblExtraFieldsText.typeface = MPTheme.mediumFont
        lblExtraFieldsValue.setCustomTextSize(R.dimen._9ssp)
        lblExtraFieldsValue.typeface = MPTheme.mediumFont
        lblExtraFieldsValue.gravity = Gravity.END
        lblExtraFieldsCardValue.setCustomTextSize(R.dimen._9ssp)
        lblExtraFieldsCardValue.typeface = MPTheme.mediumFont
        lblExtraFieldsCardValue.gravity = Gravity.END
        // Card-price labels sit against the row's right edge, so they carry the right inset
        // themselves. The matching cash labels drop their right padding when a card column is
        // shown.
        lblExtraFieldsCardValue.setPadding(
            0, 0, MPUtility
                .kDefaultInternalSmallPadding(), 0
        )

        tvPositionName.setCustomTextSize(R.dimen._10ssp)
        tvPositionName.setTextColor(MPTheme.whiteColor)
        tvPositionName.typeface = MPTheme.mediumFont
        tvPositionName.setPadding(
            customSizeDimens(R.dimen._3sdp).toInt(),
            customSizeDimens(R.dimen._2sdp).toInt(),
            customSizeDimens(R.dimen._3sdp).toInt(),
            customSizeDimens(R.dimen._2sdp).toInt()
        )
        lblDiscountText.typeface = MPTheme.mediumFont
        lblDiscountVal.typeface = MPTheme.mediumFont

        tvItemName.typeface = MPTheme.mediumFont
        tvEventName.typeface = MPTheme.mediumFont
        tvEventName.setTextColor(MPTheme.redColor)
        tvEventName.setCustomTextSize(R.dimen._10ssp)


        lblRatePerItem.typeface = MPTheme.mediumFont
        lblRatePerItem.setTextColor(MPTheme.darkColor)
        lblRatePerItem.setCustomTextSize(R.dimen._10ssp)
        lblRatePerItem.hide()

        tvEventPrice.setCustomTextSize(R.dimen._8ssp)
        tvEventPrice.gravity = Gravity.END
        tvEventPrice.typeface = MPTheme.mediumFont
        tvEventPrice.setTextColor(MPTheme.darkColor)

        tvEventCardPrice.setCustomTextSize(R.dimen._8ssp)
        tvEventCardPrice.gravity = Gravity.END
        tvEventCardPrice.typeface = MPTheme.mediumFont
        tvEventCardPrice.setTextColor(MPTheme.darkColor)
        tvEventCardPrice.setPadding(
            0, 0, MPUtility
                .kDefaultInternalSmallPadding(), 0
        )

        lblClearance.typeface = MPTheme.mediumFont
        lblClearance.setTextColor(MPTheme.redColor)
        lblClearance.setCustomTextSize(R.dimen._10ssp)
        lblClearance.hide()

        lblWarning.typeface = MPTheme.boldFont
        lblWarning.setTextColor(MPTheme.redColor)
        lblWarning.setCustomTextSize(R.dimen._10ssp)
        lblWarning.hide()

        lblReturned.typeface = MPTheme.boldFont
        lblReturned.setTextColor(MPTheme.redColor)
        lblReturned.setCustomTextSize(R.dimen._10ssp)
        lblReturned.hide()

        lblReturnedAmount.typeface = MPTheme.mediumFont
        lblReturnedAmount.setTextColor(MPTheme.redColor)
        lblReturnedAmount.setCustomTextSize(R.dimen._10ssp)
        lblReturnedAmount.hide()


        tvItemQty.setCustomTextSize(R.dimen._10ssp)
        tvItemQty.gravity = Gravity.END
        tvItemQty.typeface = MPTheme.mediumFont

        tvPrice.setCustomTextSize(R.dimen._10ssp)
        tvPrice.gravity = Gravity.END
        tvPrice.typeface = MPTheme.mediumFont
        tvPrice.setTextColor(MPTheme.darkColor)

        lblCardTotal.setCustomTextSize(R.dimen._10ssp)
        lblCardTotal.gravity = Gravity.END
        lblCardTotal.typeface = MPTheme.mediumFont
        lblCardTotal.setTextColor(MPTheme.darkColor)
        lblCardTotal.setPadding(
            0, 0, MPUtility
                .kDefaultInternalSmallPadding(), 0
        )
        // The card total starts hidden and appears only when setDataForView finds a positive
        // surcharge with showCardPrice set.
        lblCardTotal.hide()

        tvModifierName.setCustomTextSize(R.dimen._8ssp)
        tvModifierName.typeface = MPTheme.mediumFont

        tvModifierPrice.setCustomTextSize(R.dimen._8ssp)
        tvModifierPrice.setTextColor(MPTheme.darkColor)
        tvModifierPrice.gravity = Gravity.END
        tvModifierPrice.typeface = MPTheme.mediumFont

        lblCardModifierPrice.setCustomTextSize(R.dimen._8ssp)
        lblCardModifierPrice.setTextColor(MPTheme.darkColor)
        lblCardModifierPrice.gravity = Gravity.END
        lblCardModifierPrice.typeface = MPTheme.mediumFont
        lblCardModifierPrice.setPadding(
            0, 0, MPUtility
                .kDefaultInternalSmallPadding(), 0
        )

        tvModifierQty.typeface = MPTheme.mediumFont
        tvModifierQty.gravity = Gravity.END
        tvModifierQty.setCustomTextSize(R.dimen._8ssp)
        // A bottom inset on the row itself, separate from the running top offset used in
        // setFrameOfActivityView.
        setPadding(
            0, 0, 0, customSizeDimens(R.dimen._5sdp)
                .toInt()
        )
    }

    /**
     * Lays out the visible labels top to bottom. topPadding works as a cursor: each visible block
     * is placed at the cursor, and the cursor then moves down by the block's measured height plus
     * a gap. Hidden labels get no new layoutParams and take no vertical space. The right-hand
     * price column is either one full column or, when a card price is visible, a cash half
     * followed by a card half.
     */
    fun setFrameOfActivityView() {
        // Reads layoutParams.width directly, so the caller must set layoutParams with a concrete
        // pixel width before calling. A null layoutParams throws here.
        val width = layoutParams.width

        // Column widths as fractions of the row. For example, a width of 1000 gives a name column
        // of 480, a quantity column of 80 starting at x=480, and a price column of 450 starting at
        // x=550.
        val nameWidth = (width * 0.48).roundToInt()
        val qtyWidth = (width * 0.08).roundToInt()
        val priceWidth = (width * 0.45).roundToInt()
        // The vertical cursor. It starts at the _5sdp inset and grows with each visible block.
        var topPadding = customSizeDimens(R.dimen._5sdp).toInt()
        // The optional position chip sits above the item name at its measured size. The cursor
        // then moves past the chip plus a third of the small padding.
        if (tvPositionName.visibility == View.VISIBLE) {
            tvPositionName.measure(0, 0)
            tvPositionName.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility
                    .kDefaultInternalSmallPadding(), topPadding, tvPositionName.measuredWidth,
                tvPositionName.measuredHeight
            )
            topPadding += tvPositionName.measuredHeight + MPUtility
                .kDefaultInternalSmallPadding() / 3
        }
        // AT_MOST with the name-column width lets the text wrap, so its measured height counts
        // every wrapped line.
        tvItemName.measure(
            MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        tvItemName.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalSmallPadding(), topPadding,
            nameWidth - MPUtility.kDefaultInternalSmallPadding()
        )

        // With a card total visible, the price area splits in two. With width 1000 and priceWidth
        // 450, the cash price takes x 550..775 and the card total takes x 775..1000, both at the
        // name row's top.
        if (lblCardTotal.visibility == View.VISIBLE) {
            lblCardTotal.measure(0, 0)
            lblCardTotal.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    width - priceWidth / 2, topPadding, priceWidth / 2,
                    lblCardTotal.measuredHeight
                )
            // The cash price is no longer at the right edge, so its right padding is cleared. The
            // card total beside it keeps its own inset.
            tvPrice.setPadding(0, 0, 0, 0)
            tvPrice.measure(0, 0)
            tvPrice.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    width - priceWidth, topPadding, priceWidth / 2,
                    tvPrice.measuredHeight
                )
        } else {
            // Without a card column, the cash price fills the whole price area and takes the right
            // inset itself.
            tvPrice.setPadding(
                0, 0, MPUtility.kDefaultInternalSmallPadding(), 0
            )
            tvPrice.measure(0, 0)
            tvPrice.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    width - priceWidth, topPadding, priceWidth,
                    tvPrice.measuredHeight
                )
        }


        // The item quantity sits in the quantity column on the name row. Only the no-card branch
        // sets its right padding.
        if (lblCardTotal.visibility == View.VISIBLE) {
            tvItemQty.measure(0, 0)
            tvItemQty.layoutParams =
                MPUtility.getConstraintLayoutParam(nameWidth, topPadding, qtyWidth)
        } else {
            tvItemQty.setPadding(
                0, 0, MPUtility.kDefaultInternalSmallPadding(), 0
            )
            tvItemQty.measure(0, 0)
            tvItemQty.layoutParams =
                MPUtility.getConstraintLayoutParam(nameWidth, topPadding, qtyWidth)
        }
        // Measured again right before its height is read, so the cursor advances by the wrapped
        // height of the name.
        tvItemName.measure(
            MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        // Everything below starts under the name, however many lines it wrapped to.
        topPadding += tvItemName.measuredHeight + MPUtility
            .kDefaultExtraSmallPadding()
        // The weight, hourly or per-unit line that setDataForView builds is placed here, under the
        // name.
        if (lblWeight.visibility == View.VISIBLE) {
            lblWeight.measure(0, 0)
            lblWeight.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultInternalSmallPadding(),
                    topPadding, nameWidth
                )
            topPadding += lblWeight.measuredHeight + MPUtility
                .kDefaultExtraSmallPadding()
        }
        if (lblClearance.visibility == View.VISIBLE) {
            lblClearance.measure(0, 0)
            lblClearance.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultInternalSmallPadding(),
                    topPadding, nameWidth
                )
            topPadding += lblClearance.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }
        // Modifier prices are placed at the same row top as the modifier name
        var modifierPriceTop = topPadding

        // The rate-per-item line spans the full row minus the small padding on both sides, not
        // just the name column.
        if (lblRatePerItem.visibility == View.VISIBLE) {
            lblRatePerItem.measure(0, 0)
            lblRatePerItem.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(), topPadding,
                width - MPUtility.kDefaultInternalSmallPadding() * 2,
                lblRatePerItem.measuredHeight
            )
            topPadding += lblRatePerItem.measuredHeight + MPUtility
                .kDefaultExtraSmallPadding()
        }

        // One extra small gap always separates the blocks above from the modifier and later
        // blocks, even when nothing further is visible.
        topPadding += MPUtility.kDefaultExtraSmallPadding()
        // The modifier name starts below the rate-per-item line. Its prices use
        // modifierPriceTop, which matches the name row.
        if (tvModifierName.visibility == View.VISIBLE) {
            modifierPriceTop = topPadding
            tvModifierName.measure(0, 0)
            // Modifier text may use 60% of the row, wider than the 48% name column. It is measured
            // AT_MOST that width further down.
            val fittingSize = (width * 0.6).roundToInt()
            tvModifierName.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultInternalSmallPadding(),
                    topPadding, fittingSize
                )

            tvModifierQty.measure(0, 0)
            tvModifierQty.layoutParams =
                MPUtility.getConstraintLayoutParam(nameWidth, topPadding, qtyWidth, tvModifierQty.measuredHeight)

            // Same split as the item price: with a card modifier price visible, both modifier
            // prices share the price area at the modifier row's top.
            if(lblCardModifierPrice.visibility == View.VISIBLE){
                lblCardModifierPrice.measure(0,0)
                lblCardModifierPrice.layoutParams = MPUtility.getConstraintLayoutParam(width-priceWidth/2
                    , modifierPriceTop, priceWidth/2, lblCardModifierPrice.measuredHeight)

                tvModifierPrice.setPadding(0,0,0,0)
                tvModifierPrice.measure(0,0)
                tvModifierPrice.layoutParams = MPUtility.getConstraintLayoutParam(width-priceWidth
                    , modifierPriceTop, priceWidth/2,tvModifierPrice.measuredHeight)
            }else{
                tvModifierPrice.setPadding(0,0,MPUtility.kDefaultInternalSmallPadding(),0)
                tvModifierPrice.measure(0,0)
                tvModifierPrice.layoutParams = MPUtility.getConstraintLayoutParam(width-priceWidth
                    , modifierPriceTop, priceWidth,tvModifierPrice.measuredHeight)
            }
            tvModifierPrice.gravity = Gravity.END
            tvModifierName.measure(
                MeasureSpec.makeMeasureSpec(fittingSize, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            // The cursor advances by the wrapped modifier-name height only, with no gap. The next
            // block starts directly under it.
            topPadding += tvModifierName.measuredHeight
        }
        //Extra Fields Value
        if (lblExtraFieldsValue.visibility == View.VISIBLE) {
            lblExtraFieldsText.measure(0, 0)
            lblExtraFieldsValue.measure(0, 0)
            lblExtraFieldsText.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultInternalSmallPadding(),
                    topPadding, lblExtraFieldsText.measuredWidth, lblExtraFieldsText.measuredHeight
                )


            if (lblExtraFieldsCardValue.visibility == View.VISIBLE) {
                lblExtraFieldsCardValue.measure(0, 0)
                lblExtraFieldsCardValue.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        width - priceWidth / 2, topPadding, priceWidth / 2,
                        lblExtraFieldsCardValue.measuredHeight
                    )
                lblExtraFieldsValue.setPadding(0, 0, 0, 0)
                lblExtraFieldsValue.measure(0, 0)
                lblExtraFieldsValue.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        width - priceWidth, topPadding, priceWidth / 2,
                        lblExtraFieldsValue.measuredHeight
                    )

            } else {
                lblExtraFieldsValue.setPadding(0, 0, MPUtility.kDefaultInternalSmallPadding(), 0)
                lblExtraFieldsValue.measure(0, 0)
                lblExtraFieldsValue.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        width - priceWidth, topPadding, priceWidth,
                        lblExtraFieldsValue.measuredHeight
                    )
            }
            // The row height is taken from the caption, not from the value labels.
            topPadding += lblExtraFieldsText.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }

        // The discount caption sits at the left. If a discount value is also visible, the cursor
        // is not advanced here, so both labels share one row.
        if (lblDiscountText.visibility == View.VISIBLE) {
            lblDiscountText.measure(0, 0)
            lblDiscountText.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(), topPadding, lblDiscountText.measuredWidth,
                lblDiscountText.measuredHeight
            )
            if (lblDiscountVal.visibility != View.VISIBLE) {
                topPadding += lblDiscountText.measuredHeight
            }
        }
        // The discount value is right-aligned by its own measured width. For example, with width
        // 1000, small padding 10 and a value 120 wide, its left edge is 870.
        if (lblDiscountVal.visibility == View.VISIBLE) {
            lblDiscountVal.measure(0, 0)
            lblDiscountVal.layoutParams = MPUtility.getConstraintLayoutParam(
                width - MPUtility.kDefaultInternalSmallPadding() - lblDiscountVal.measuredWidth,
                topPadding, lblDiscountVal.measuredWidth, lblDiscountVal.measuredHeight
            )
            topPadding += lblDiscountVal.measuredHeight
        }
        // The event name is indented by small plus medium padding, and its width is the row minus
        // two small paddings and one medium padding.
        if (tvEventName.visibility == View.VISIBLE) {
            tvEventName.measure(0, 0)
            tvEventName.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding() +
                        MPUtility.kDefaultInternalMediumPadding(), topPadding,
                width - MPUtility.kDefaultInternalSmallPadding() -
                        MPUtility.kDefaultInternalSmallPadding() -
                        MPUtility.kDefaultInternalMediumPadding()
            )
            // Measured AT_MOST that width so the wrapped height can advance the cursor past every
            // line of the event name.
            tvEventName.measure(
                MeasureSpec.makeMeasureSpec(
                    width - MPUtility.kDefaultInternalSmallPadding() -
                            MPUtility.kDefaultInternalSmallPadding() -
                            MPUtility.kDefaultInternalMediumPadding(), MeasureSpec.AT_MOST
                ),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )

            // The event discount prices use the same cash/card split as the item price, at the
            // event name's top.
            if (tvEventCardPrice.visibility == View.VISIBLE) {
                tvEventCardPrice.measure(0, 0)
                tvEventCardPrice.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        width - priceWidth / 2, topPadding, priceWidth / 2,
                        tvEventCardPrice.measuredHeight
                    )
                tvEventPrice.setPadding(0, 0, 0, 0)
                tvEventPrice.measure(0, 0)
                tvEventPrice.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        width - priceWidth, topPadding, priceWidth / 2,
                        tvEventPrice.measuredHeight
                    )
            } else {
                tvEventPrice.setPadding(0, 0, MPUtility.kDefaultInternalSmallPadding(), 0)
                tvEventPrice.measure(0, 0)
                tvEventPrice.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        width - priceWidth, topPadding, priceWidth,
                        tvEventPrice.measuredHeight
                    )

            }
            // The cursor moves by the event name's height, not the price labels' height.
            topPadding += tvEventName.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        // The amount is measured first, because the "returned" caption's width is whatever remains
        // after the right-aligned amount and its padding.
        if (lblReturned.visibility == View.VISIBLE) {
            lblReturnedAmount.measure(0, 0)
            lblReturned.measure(0, 0)
            lblReturned.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                topPadding, width - lblReturnedAmount.measuredWidth -
                        MPUtility.kDefaultExtraSmallMediumPadding(),
                lblReturned.measuredHeight
            )
            lblReturnedAmount.layoutParams = MPUtility.getConstraintLayoutParam(
                width - lblReturnedAmount.measuredWidth -
                        MPUtility.kDefaultExtraSmallMediumPadding(), topPadding,
                lblReturnedAmount.measuredWidth, lblReturnedAmount.measuredHeight
            )
            topPadding += lblReturned.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }
        // The inventory warning is indented further than other lines and spans the row minus two
        // small paddings.
        if (lblWarning.visibility == View.VISIBLE) {
            lblWarning.measure(0, 0)
            lblWarning.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding() +
                        MPUtility.kDefaultExtraSmallMediumPadding(), topPadding,
                (width - MPUtility.kDefaultInternalSmallPadding() * 2),
                lblWarning.measuredHeight
            )
            topPadding += lblWarning.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }
    }

    /**
     * Binds one cart item. It sets each label's text and visibility, then applies close-type
     * coloring and the row background. Many labels are shown and hidden more than once along the
     * way, and the last decision wins. Call setFrameOfActivityView afterwards so the new
     * visibility is reflected in the layout.
     */
    fun setDataForView(item: CBCartTableCellItemDM) {
        // The chip shows only the first position. It is hidden when the list is null or empty, or
        // when its first entry is null or empty.
        val position = item.positionList?.firstOrNull()
        if (item.positionList.isNullOrEmpty() || position.isNullOrEmpty()) {
            tvPositionName.hide()
        } else {
            tvPositionName.text = item.positionList?.first()?.toCapsWords()
            tvPositionName.measure(0, 0)
            tvPositionName.addBorderWithBg(
                MPTheme.serviceAreaColor, MPTheme
                    .serviceAreaColor, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(),
                MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), customSizeDimens(R.dimen._3sdp)
            )
            tvPositionName.show()
        }

        tvItemName.text = item.itemStringBuilder
        // When show1XQuantity is off, a quantity of exactly 1.0 shows a blank quantity. Any other
        // value, including null, shows qtyStringBuilder.
        if (!MPCommonFunctions.show1XQuantity && item.quantity == 1.0) {
            tvItemQty.text = ""
        } else {
            tvItemQty.text = item.qtyStringBuilder
        }
        //Get Org Price
        var total = (item.itemPrice) * (item.quantity ?: 0.0)
        var orgPrice = item.priceStringBuilder.toString()
        // Weighted items replace quantity with weight. For example, a weight of 2.5 at a price of
        // 4.00 gives a total of 10.00.
        if (item.enableWeight == 1) {
            total = (item.itemWeight ?: 0.0) * item.itemPrice
        }
        // A comp line shows a zero price, and its zero total keeps any surcharge computed below at
        // zero as well.
        if (item.comp != null) {
            orgPrice = getAmountWithCurrency(0.0)
            tvPrice.setTextColor(MPTheme.darkColor)
            lblCardTotal.setTextColor(MPTheme.darkColor)
            total = 0.0
        }
        // tvPrice keeps this cash/base text. orgPrice may be recalculated below with a surcharge,
        // but that value goes only to lblCardTotal.
        tvPrice.text = orgPrice

        // Extra fields show only when the caption text is non-empty. The card value additionally
        // needs a non-null card price.
        if (!item.extraAttributedText.isNullOrEmpty()) {
            lblExtraFieldsText.text = item.extraAttributedText
            lblExtraFieldsValue.text = item.extraAttributedPrice
            if (item.extraAttributedCardPrice != null) {
                lblExtraFieldsCardValue.text = item.extraAttributedCardPrice
                lblExtraFieldsCardValue.show()
            } else {
                lblExtraFieldsCardValue.hide()
            }
            lblExtraFieldsText.show()
            lblExtraFieldsValue.show()
        } else {
            lblExtraFieldsText.hide()
            lblExtraFieldsValue.hide()
            lblExtraFieldsCardValue.hide()
        }

        //Apply Card Price
        if (item.showCardPrice && item.surchargePercent != null && (item.surchargePercent!! > 0.0)) {
            // The surcharged price is computed unless both the cash-discount setup and the
            // enableCashDiscount configuration equal 1. In that case orgPrice stays at the base
            // price string.
            if (MPCommonFunctions.isCashDiscountSetup() != 1 || MPConfigurationManager.getConfigurationIntValueForKey(
                    "enableCashDiscount", 0
                ) != 1
            ) {
                // For example, a total of 20.00 at 3% gives a surcharge of 0.60, and a discount of
                // 5.00 gives 0.15. The card price is then round(0.60 - 0.15 + 20.00) = 20.45.
                val surcharge =
                    roundTo2Decimal((item.surchargePercent!! * total) / 100)
                val discount = roundTo2Decimal((item.discount ?: 0.0) * item.surchargePercent!! / 100)
                // A current check with removeSurcharge equal to 1, or a surcharge that rounds to
                // zero, leaves the base price in place.
                if (surcharge > 0 && MPAddOrderManager.currentCheck?.removeSurcharge != 1) {
                    orgPrice = getAmountWithCurrency(roundTo2Decimal(surcharge - discount + total))
                }
            }
            lblCardTotal.show()
            // Items closed by card show only the card column, so both cash prices are hidden.
            if (item.isClosedByCC) {
                tvPrice.hide()
                tvModifierPrice.hide()
            } else {
                tvPrice.show()
                tvModifierPrice.show()
            }
            // The card modifier price appears whenever a modifier price attribute exists. Its text
            // comes from modCardPriceAttribute.
            if (item.modPriceAttribute != null) {
                lblCardModifierPrice.text = item.modCardPriceAttribute
                lblCardModifierPrice.show()
            } else {
                lblCardModifierPrice.hide()
            }
        } else {
            lblCardTotal.hide()
            lblCardModifierPrice.hide()
            tvPrice.show()
        }

        // A later weight, hourly or per-unit branch can hide this label again.
        if (item.ratePerItem.isNotEmpty()) {
            lblRatePerItem.text = item.ratePerItem
            lblRatePerItem.show()
        } else {
            lblRatePerItem.hide()
        }

        // Returned lines spread the price, discount and tax evenly over the original count, which
        // is quantity plus returnedCount. Because returnedCount is greater than 0, the divisor is
        // non-zero as long as quantity is not negative.
        if ((item.returnedCount ?: 0.0) > 0) {
            lblReturned.text = localizedString(R.string.returned) + ":" +
                    MPUtility.getFormattedQtyString(item.returnedCount!!)
            // For example, a price of 30, quantity 2 and 1 returned give a per-unit price of 10. A
            // discount of 3 gives 1 per unit, a tax of 1.5 gives 0.5 per unit, and the shown
            // refund is (10 - 1) * 1 + 0.5 = 9.5.
            val itemPricePerItem = item.price / ((item.quantity ?: 0.0) + (item.returnedCount ?: 0.0))
            val discountPer = (item.discount ?: 0.0) / ((item.quantity ?: 0.0) + (item.returnedCount ?: 0.0))
            val taxPerItem = item.totalTax / ((item.quantity ?: 0.0) + (item.returnedCount ?: 0.0))
            var textItemTotal = (itemPricePerItem - discountPer) * (item.returnedCount ?: 0.0) +
                    taxPerItem * (item.returnedCount ?: 0.0)
            // With tax-inclusive pricing the tax term is dropped, so the example above shows 9.0.
            if (item.taxInclusive == 1) {
                textItemTotal =  (itemPricePerItem - discountPer) * (item.returnedCount ?: 0.0)
            }
            lblReturnedAmount.text = "-" + getAmountWithCurrency(roundTo2Decimal(textItemTotal))
            lblReturned.show()
            lblReturnedAmount.show()
        } else {
            lblReturned.hide()
            lblReturnedAmount.hide()
        }
        // A line with a positive modifier price and a zero item price shows no item price or card
        // total. Its prices appear on the modifier row.
        if ((item.modifierPrice ?: 0.0) > 0.0 && item.itemPrice == 0.0) {
            tvPrice.hide()
            lblCardTotal.hide()
        } else {
            // Closed returns get a leading minus sign and a trailing "R" on the card total.
            if (item.closeType == MPPaidOrderMark.RETURN.rawValue && item.isClosed == 1) {
                lblCardTotal.text = "-$orgPrice R"
            } else {
                lblCardTotal.text = orgPrice
            }

            tvPrice.show()
            // This re-applies card-column visibility after tvPrice was forced visible just above.
            // A card-closed item hides the cash price again.
            if (item.showCardPrice && item.surchargePercent != null && (item.surchargePercent!! > 0.0)) {
                lblCardTotal.show()
                if (item.isClosedByCC) tvPrice.hide()
            } else {
                lblCardTotal.hide()
            }
        }

        // While a return is in progress, the card total is rebuilt from item.price rather than the
        // quantity-based total. For example, 50 at 4% gives 2.00, shown as the amount for 52.00
        // followed by " R". This path skips the cash-discount configuration check.
        if (item.returnInProcess == 1) {
            if (item.showCardPrice && item.surchargePercent != null && (item.surchargePercent!! > 0.0)) {
                val surcharge =
                    roundTo2Decimal((item.price * item.surchargePercent!!) / 100)
                if (surcharge > 0 && MPAddOrderManager.currentCheck?.removeSurcharge != 1) {
                    lblCardTotal.text =
                        getAmountWithCurrency(surcharge + item.price) + " R"
                }
            }
        }

        // Non-weighted items of type 5 or 6 reuse the weight label for a quantity@price/unit line
        // and hide the rate-per-item line. Other non-weighted types hide the weight label.
        if (item.enableWeight != 1) {
            // Type 5 shows the rounded quantity per hour, for example "1.5@" followed by the
            // currency price and "/hr".
            if (item.itemType == 5) {
                val totalHours = item.quantity?.let { roundTo2Decimal(it) }
                val amountPerHourText = getAmountWithCurrency(item.itemPrice)
                lblWeight.text = "$totalHours@$amountPerHourText/hr"
                lblRatePerItem.hide()
                lblWeight.show()
            } else if (item.itemType == 6) {
                val unitName = item.unitName ?: "Inches"
                val totalHours = item.quantity?.let { roundTo2Decimal(it) }
                val amountPerHourText = getAmountWithCurrency(item.itemPrice)
                lblWeight.text = "$totalHours@$amountPerHourText/$unitName"
                lblRatePerItem.hide()
                lblWeight.show()
            } else {
                lblWeight.hide()
            }
        } else {
            // Weighted items show the rounded weight, the currency price and unitName, or "lb"
            // when unitName is null. For example, 2.5 at 4.00 shows as "2.5@", the currency 4.00,
            // and "/lb".
            val unit = item.unitName ?: "lb"
            lblWeight.text =
                "${roundTo2Decimal(item.itemWeight ?: 0.0)}@${getAmountWithCurrency(item.itemPrice)}/$unit"
            lblRatePerItem.hide()
            lblWeight.show()
        }
        if (item.isClearance == 1) {
            lblClearance.text = localizedString(R.string.clearance)
            lblClearance.show()
        } else {
            lblClearance.hide()
        }

        // Any non-empty inventory error becomes the red bold warning line under the item.
        if (!item.inventoryError.isNullOrEmpty()) {
            lblWarning.text = item.inventoryError
            lblWarning.show()
        } else {
            lblWarning.hide()
        }

        if (!item.modstringbuilder.isNullOrEmpty()) {
            tvModifierName.text = item.modstringbuilder
            tvModifierPrice.text = item.modPriceAttribute
            tvModifierQty.text = item.modQuantityAttribute
            tvModifierName.show()
            // The modifier price is shown unless the item is closed by card, has card prices on
            // and has a positive surcharge. In that case it keeps the visibility set earlier,
            // which for card-closed items is hidden.
            if (!item.isClosedByCC || !item.showCardPrice || !((item.surchargePercent ?: 0.0) > 0.0)) tvModifierPrice.show()
            tvModifierQty.show()
        } else {
            tvModifierName.hide()
            tvModifierPrice.hide()
            tvModifierQty.hide()
        }

        // The event block needs a non-empty event name. Its prices need a non-empty event
        // discount.
        if (item.eventName.isNullOrEmpty()) {
            tvEventName.hide()
            tvEventPrice.hide()
            tvEventCardPrice.hide()
        } else {
            tvEventName.text = item.eventName?.formatName()
            if (!item.eventDiscount.isNullOrEmpty()) {
                tvEventPrice.text = item.eventDiscount
                // The card event price follows showCardPrice alone, without the surcharge test
                // used for the other card labels.
                tvEventCardPrice.visibility = if (item.showCardPrice) View.VISIBLE else View.GONE
                tvEventCardPrice.text = item.cardEventDiscount
                tvEventPrice.show()
            } else {
                tvEventCardPrice.hide()
                tvEventPrice.hide()
            }
            tvEventName.show()
        }
        // A comp close type replaces any discount with an orange "comp" caption and hides the
        // discount value.
        if (item.closeType == MPPaidOrderMark.COMP.rawValue) {
            lblDiscountText.text = localizedString(R.string.comp)
            lblDiscountText.setTextColor(MPTheme.colorOrange)
            lblDiscountText.show()
            lblDiscountVal.hide()
        } else {
            if (!item.discountAttributedText.isNullOrEmpty()) {
                lblDiscountText.text = item.discountAttributedText
                lblDiscountText.show()
            } else
                lblDiscountText.hide()
            if (!item.discountAttributedPrice.isNullOrEmpty()) {
                lblDiscountVal.text = item.discountAttributedPrice
                lblDiscountVal.show()
            } else
                lblDiscountVal.hide()
        }

        // Coloring runs after every label's text is set, and it overwrites the colors set earlier,
        // for example the dark price color for comp items.
        markCartWithPayType(item)
        setBgColor()
        // Stored last, after every label reflects this item.
        this.item = item
    }

    /**
     * Closed items are marked: NOSALE and VOIDED fade, RETURN turns red, and other close types
     * are left as they are. Open items get the default colors back, as a recycled row may still
     * hold the red of a returned item.
     */
    private fun markCartWithPayType(item: CBCartTableCellItemDM) {
        if (item.isClosed == 1) {
            if (item.closeType == MPPaidOrderMark.NOSALE.rawValue) {
                markCartFaded()
            } else if (item.closeType == MPPaidOrderMark.VOIDED.rawValue) {
                markCartFaded()
            } else if (item.closeType == MPPaidOrderMark.RETURN.rawValue) {
                markWholeCartRed()
            }
        } else {
            markCartDefaultColor()
        }
    }

    /**
     * Restores the unstyled default colors for the name and quantity labels and the dark theme
     * color for every price label. This undoes markWholeCartRed on a reused row.
     */
    private fun markCartDefaultColor() {
        tvItemName.setTextColor(defaultTextColors)
        tvModifierName.setTextColor(defaultTextColors)
        tvModifierQty.setTextColor(defaultTextColors)
        tvItemQty.setTextColor(defaultTextColors)
        tvPrice.setTextColor(MPTheme.darkColor)
        lblCardTotal.setTextColor(MPTheme.darkColor)
        tvModifierPrice.setTextColor(MPTheme.darkColor)
        lblCardModifierPrice.setTextColor(MPTheme.darkColor)
    }

    /**
     * Every name, quantity and price label, including the card prices, gets the theme red passed
     * through lighterColor(0.1f).
     */
    private fun markWholeCartRed() {
        tvItemName.setTextColor(MPTheme.redColor.lighterColor(0.1f))
        tvModifierName.setTextColor(MPTheme.redColor.lighterColor(0.1f))
        tvModifierQty.setTextColor(MPTheme.redColor.lighterColor(0.1f))
        tvItemQty.setTextColor(MPTheme.redColor.lighterColor(0.1f))
        tvPrice.setTextColor(MPTheme.redColor.lighterColor(0.1f))
        lblCardTotal.setTextColor(MPTheme.redColor.lighterColor(0.1f))
        tvModifierPrice.setTextColor(MPTheme.redColor.lighterColor(0.1f))
        lblCardModifierPrice.setTextColor(MPTheme.redColor.lighterColor(0.1f))
    }

    /**
     * Drops opacity to 0.4 on the item's name, quantity, prices, modifier name and extra-field
     * caption. No method shown here sets these alpha values back to 1.
     */
    private fun markCartFaded() {
        tvItemQty.alpha = 0.4f
        tvPrice.alpha = 0.4f
        lblCardTotal.alpha = 0.4f
        tvModifierName.alpha = 0.4f
        tvItemName.alpha = 0.4f
        lblExtraFieldsText.alpha = 0.4f
    }

    /**
     * Draws the row with a white background and a gray border. The border width is passed only as
     * the last of the four side arguments.
     */
    private fun setBgColor() {
        this.addBorderWithBg(
            MPTheme.borderGrayColor, MPTheme.whiteColor, 0,
            0, 0, MPUtility.kDefaultBorderWidth()
        )
    }
}
