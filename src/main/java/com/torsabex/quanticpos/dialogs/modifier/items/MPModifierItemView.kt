/*
 * Builds one tappable cell in a modifier grid. It shows the name, a price, an optional stock line,
 * a check icon, and a round quantity badge with a minus badge beside it. setDataForView fills in
 * text, colours, opacity and which children are visible, using the bound item and this view's own
 * state (isCellSelected, selectedPrePost, currentQuantity). It then calls setFrameOfActivityView,
 * which measures each child and places it at a fixed offset worked out from this view's
 * layoutParams width and height. Callers must set layoutParams and that state before binding,
 * because both are read during the bind.
 */
package com.torsabex.quanticpos.dialogs.modifier.items

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.avoidDecimalZero
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.sizeInDP
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getFormattedQtyString
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.model.cbmodels.CBPrePostMod
import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import kotlin.math.max

/**
 * One instance is reused across rebinds; its children are created once in init, and each
 * setDataForView call only restyles and repositions them.
 */
class MPModifierItemView(private val ctx: Context, private val listener: CatalogueListener): MPBaseView(ctx) {

    private lateinit var tvName: MaterialTextView
    private lateinit var ivCheck: MaterialTextView
    private lateinit var tvPrice: MaterialTextView
    private lateinit var tvQtyInHand: MaterialTextView
    /**
     * Keeps the model from the most recent setDataForView call.
     */
    private var item: MPModifierCollectionCellDM? = null

    lateinit var ivMinus:MaterialTextView
    lateinit var tvQty:MaterialTextView

    /**
     * Horizontal cursor for the layout pass; setFrameOfActivityView resets it at the start of
     * every pass.
     */
    private var currentX: Int = 0
    /**
     * Starts at zero, so both badges stay hidden until setCurrentQuantity stores a nonzero value
     * and the cell is bound again.
     */
    private var currentQuantity:Double = 0.0

    var selectedPrePost:CBPrePostMod? = null
    var isCellSelected: Boolean = false
    var currentPrePost:CBPrePostMod? = null

    init {
        // Children must exist before any bind, since every other method dereferences the lateinit
        // fields.
        initializeAllView()
    }

    /**
     * Initialize All UI Elements
     */
    private fun initializeAllView() {

        tvName = MaterialTextView(context)
        ivCheck = MaterialTextView(context)
        tvPrice = MaterialTextView(context)
        tvQtyInHand = MaterialTextView(context)
        ivMinus = MaterialTextView(context)
        tvQty = MaterialTextView(context)

        // Children are drawn in the order they are added, so ivMinus, added last, draws above the
        // others where they overlap.
        addView(tvName)
        addView(ivCheck)
        addView(tvPrice)
        addView(tvQtyInHand)
        addView(tvQty)
        addView(ivMinus)

        designActivityView()
    }

    /**
     * Sets up view for modifier
     */
    fun designActivityView() {
        // Only fixed styling happens here; setDataForView later overrides the colours and
        // typefaces that depend on the data.
        tvName.setCustomTextSize(R.dimen._6sdp)
        tvName.typeface = MPTheme.mediumFont
        tvName.setTextColor(MPTheme.modifierMenuColor)
        tvName.setMaxLines(2)
        tvName.ellipsize = TextUtils.TruncateAt.END
        tvName.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        tvName.setPadding(kDefaultExtraSmallPadding(), 0, kDefaultExtraSmallPadding(), 0)

        tvPrice.setCustomTextSize(R.dimen._6sdp)
        tvPrice.typeface = MPTheme.regularFont
        tvPrice.setTextColor(MPTheme.modifierMenuColor)

        tvQtyInHand.setCustomTextSize(R.dimen._5sdp)
        tvQtyInHand.typeface = MPTheme.regularFont
        tvQtyInHand.setTextColor(MPTheme.modifierMenuColor)

        ivCheck.typeface = MPTheme.fontIcon
        ivCheck.setCustomTextSize(R.dimen._8sdp)
        ivCheck.text = context.getString(R.string.icon_uncheck)
        ivCheck.setTextColor(MPTheme.borderGrayColor2)

        ivMinus.typeface = MPTheme.fontIcon
        ivMinus.setCustomTextSize(R.dimen._4sdp)
        ivMinus.text = context.getString(R.string.icon_minus)
        ivMinus.setTextColor(MPTheme.whiteColor)
        ivMinus.setPadding(
            kDefaultExtraSmallPadding(),
            kDefaultExtraSmallPadding(),
            kDefaultExtraSmallPadding(),
            kDefaultExtraSmallPadding()
        )
        ivMinus.gravity = Gravity.CENTER



        tvQty.setCustomTextSize(R.dimen._4sdp)
        // Placeholder text; setDataForView replaces it with the formatted currentQuantity.
        tvQty.text = "0"
        tvQty.typeface = MPTheme.regularFont
        tvQty.setTextColor(MPTheme.whiteColor)
        tvQty.setPadding(
            kDefaultExtraSmallPadding(),
            kDefaultExtraSmallPadding(),
            kDefaultExtraSmallPadding(),
            kDefaultExtraSmallPadding()
        )
        tvQty.gravity = Gravity.CENTER

        this.addSimpleBorder(
            MPTheme.borderGrayColor,
            0,
            0,
            0,
            sizeInDP(context, 1.0f)
        )
    }

    /**
     * Sets frame of all essential view tags from the available width and height of current activity view
     */
    fun setFrameOfActivityView() {

        // Reads the sizes straight from layoutParams, so they must be explicit pixel values set
        // before this runs, not MATCH_PARENT or WRAP_CONTENT.
        val itemWidth = layoutParams.width
        val itemHeight = layoutParams.height

        //Set the reference point for all view alignment to this point
        currentX = kDefaultInternalMediumPadding()

        // measure(0, 0) passes an UNSPECIFIED spec, so the child reports its natural size from its
        // current text and font.
        ivCheck.measure(0, 0)
        ivCheck.layoutParams =
            getConstraintLayoutParam(currentX, kDefaultInternalMediumPadding(), ivCheck.measuredWidth, ivCheck.measuredHeight)


        currentX = currentX.plus(ivCheck.measuredWidth + kDefaultMediumPadding())

        tvQtyInHand.measure(0, 0)
        // The name may be at most the cell width, so long names wrap onto the two allowed lines
        // instead of widening the cell.
        tvName.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        // Centres the whole text block vertically. For example, a price of 20, a name of 30, the
        // 1sdp gap taken as 2 and a stock line of 10 give a block height of 62 to centre in
        // itemHeight.
        var nextPointInVerticalFlow = if (tvPrice.visibility == View.VISIBLE) {
            tvPrice.measure(0, 0)
            centerOrigin(itemHeight, tvPrice.measuredHeight + tvName.measuredHeight + customSizeDimens(R.dimen._1sdp).toInt() +
                if (tvQtyInHand.visibility == VISIBLE) tvQtyInHand.measuredHeight else 0)
        } else {
            centerOrigin(itemHeight, tvName.measuredHeight)
        }

        tvName.layoutParams = getConstraintLayoutParam(0, nextPointInVerticalFlow, itemWidth, tvName.measuredHeight)

        // The price starts below the name plus the same 1sdp gap that was counted when centring;
        // the stock line then goes below the price.
        nextPointInVerticalFlow = if (tvPrice.visibility == View.VISIBLE) {
            tvPrice.measure(0, 0)
            nextPointInVerticalFlow + tvName.measuredHeight + customSizeDimens(R.dimen._1sdp).toInt()
        } else {
            0
        }

        if (tvPrice.visibility == View.VISIBLE) {
            tvPrice.layoutParams = getConstraintLayoutParam(
                centerOrigin(itemWidth, tvPrice.measuredWidth),
                nextPointInVerticalFlow,
                tvPrice.measuredWidth,
                tvPrice.measuredHeight
            )
        }
        // The stock line is offset by the price's measured height so that it sits directly under
        // the price.
        if (tvQtyInHand.visibility == VISIBLE) {
            tvQtyInHand.layoutParams = getConstraintLayoutParam(
                centerOrigin(itemWidth, tvQtyInHand.measuredWidth),
                nextPointInVerticalFlow+tvPrice.measuredHeight,
                tvQtyInHand.measuredWidth,
                tvQtyInHand.measuredHeight
            )
        }

        val textViewHeight = if (ivCheck.visibility == View.VISIBLE) {
            if(tvName.measuredHeight>ivCheck.measuredHeight)tvName.measuredHeight else ivCheck.measuredHeight
        } else 0

        // The side is the larger measured dimension, so the badge is square; together with the
        // matching corner radius set during binding, it becomes a circle in the top-left corner.
        if(ivMinus.visibility == View.VISIBLE) {
            ivMinus.measure(0,0)
            val outer = max(ivMinus.measuredHeight, ivMinus.measuredWidth)
            ivMinus.layoutParams = getConstraintLayoutParam(kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding(), outer, outer)
        }

        if(tvQty.visibility == View.VISIBLE) {
            tvQty.measure(0,0)
            val outer = max(tvQty.measuredHeight, tvQty.measuredWidth)
            // Pins the quantity badge to the top-right corner. For example, a width of 120, a side
            // of 24 and padding of 4 give x = 92.
            tvQty.layoutParams = getConstraintLayoutParam(itemWidth - outer - kDefaultExtraSmallPadding(), kDefaultExtraSmallPadding(), outer, outer)
        }
    }

    /**
     * Sets text, visibility and colours before calling setFrameOfActivityView last, because
     * measurement depends on all three.
     */
    fun setDataForView(item: MPModifierCollectionCellDM) {
        tvName.text = item.name
        this.item = item

        if(isCellSelected)
        {
            ivCheck.setTextColor(MPTheme.highlightColor)
            ivCheck.text = context.getString(R.string.icon_check)
        }
        else
        {
            ivCheck.setTextColor(MPTheme.borderGrayColor2)
            ivCheck.text = context.getString(R.string.icon_uncheck)
        }

        // For a topping pre/post, a multiFactor of exactly 0.5 shows halfTPrice and 0.25 shows
        // quaterTPrice, with a missing value shown as 0.0. Every other case shows the full price.
        // For example, isTopping 1 with multiFactor 0.5 and halfTPrice null displays the amount
        // for 0.0.
        val isTopping = selectedPrePost?.isTopping == 1
        val price = if(isTopping && selectedPrePost?.multiFactor == 0.5) getAmountWithCurrency(item.halfTPrice?: 0.0)
                    else if (isTopping && selectedPrePost?.multiFactor == 0.25) getAmountWithCurrency(item.quaterTPrice ?: 0.0)
                    else getAmountWithCurrency(item.price)

        tvPrice.text = price


        // The stock line appears only when both inventory flags are on; a null qtyInHand is shown
        // as 0.
        if(item.modifierInventoryEnabled && item.modTrackInventory == 1) {

            tvQtyInHand.text = "${avoidDecimalZero(item.qtyInHand ?: 0.0) }" + " in Stock"
            show(tvQtyInHand)
        } else {
            hide(tvQtyInHand)
        }

        //Category cells show no check mark or quantity
        if(item.isModCategory) {

            hide(ivCheck)

            tvQty.text = ""

            // This colour is overwritten further down, where fontColor or white is applied to
            // tvName.
            tvName.setTextColor(MPTheme.highlightColor)

            if(item.showParentModifierPrice) {
                tvPrice.typeface = MPTheme.regularFont

                show(tvPrice)
            } else {
                hide(tvPrice)
            }
            hide(ivCheck)
            hide(tvQty)
        } else {
            show(ivCheck)

            tvName.setTextColor(MPTheme.whiteColor)

            // Reads the stored quantity, so setCurrentQuantity must be called before this bind for
            // the new value to appear.
            tvQty.text = getFormattedQtyString(currentQuantity)

            tvPrice.typeface = MPTheme.regularFont

            show(ivCheck)
            show(tvQty)
            show(tvPrice)
        }

        //Set the qty text view and hide it when quantity is zero
        if(currentQuantity == 0.0) {
            // This check runs after the category branch, so a zero quantity hides the badges even
            // though the branch above just showed tvQty.
            hide(tvQty)
            hide(ivMinus)
        } else {
            ivMinus.measure(0,0)
            // The radius equals the larger side, which matches the square size chosen in
            // setFrameOfActivityView, and the fill uses the item's bgColor.
            addCornerRadius(ivMinus, MPTheme.getParsedColor(item.bgColor), ivMinus.measuredHeight.coerceAtLeast(ivMinus.measuredWidth))
            tvQty.measure(0,0)
            addCornerRadius(tvQty, MPTheme.getParsedColor(item.bgColor), tvQty.measuredHeight.coerceAtLeast(tvQty.measuredWidth))
            show(tvQty)
            show(ivMinus)
        }


        // An empty fontColor falls back to white for both name and price.
        if(item.fontColor.isNotEmpty()) {
            tvName.setTextColor(MPTheme.getParsedColor(item.fontColor))
            tvPrice.setTextColor(MPTheme.getParsedColor(item.fontColor))
        } else {
            tvName.setTextColor(MPTheme.whiteColor)
            tvPrice.setTextColor(MPTheme.whiteColor)
        }

        // Only an outOfStock value of 1 dims the cell. The name and price get 0.7 on top of the
        // parent's 0.7, so they appear at about 0.49.
        if(item.outOfStock != 1) {
            this.alpha = 1f
            tvName.alpha = 1f
            tvPrice.alpha = 1f
        } else {
            this.alpha = 0.7f
            tvName.alpha = 0.7f
            tvPrice.alpha = 0.7f
        }

        //Add border to selected product cell
        if(item.isSelected && !item.isModCategory) {
            // A selected, non-category cell gets a 1sdp border in bgColor around a fill 50%
            // lighter. Otherwise the border and fill share the lighter colour, so no border is
            // visible.
            this.addBorderWithBg(
                MPTheme.getParsedColor(item.bgColor),
                lighterColor(MPTheme.getParsedColor(item.bgColor), 0.5f),
                customSizeDimens(R.dimen._1sdp).toInt(),
                customSizeDimens(R.dimen._1sdp).toInt(),
                customSizeDimens(R.dimen._1sdp).toInt(),
                customSizeDimens(R.dimen._1sdp).toInt(),
                customSizeDimens(R.dimen._2sdp)
            )
        } else {
            this.addBorderWithBg(
                lighterColor(MPTheme.getParsedColor(item.bgColor), 0.5f),
                lighterColor(MPTheme.getParsedColor(item.bgColor), 0.5f),
                radius = customSizeDimens(R.dimen._2sdp)
            )
        }
        // Layout runs last so that it measures the final text and visibility.
        setFrameOfActivityView()

    }

    /**
     * Set current qtnty for a product
     */
    fun setCurrentQuantity(qnty:Double)
    {
        // Only stores the value; nothing changes on screen until the next setDataForView.
        this.currentQuantity = qnty
    }
}
