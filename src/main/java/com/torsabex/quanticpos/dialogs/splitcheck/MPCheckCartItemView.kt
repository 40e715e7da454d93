/*
 * Renders one order line as a hand-laid-out view: it creates its text children once, fills them
 * from an MPSingleCheckCellItemDM, and places them by explicit coordinates. setDataForView sets
 * each child's text, visibility, colour and alpha. setFrameOfActivityView then measures the
 * visible children and stacks them from the top, and getRequiredHeight repeats that stacking to
 * return the row height without placing anything. Visibility is the state that links these
 * methods, because both layout methods skip hidden children, so setDataForView must run before
 * either of them. A checked row shows a radio glyph, which pushes the name column to the right.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addRippleEffect
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.datamodels.MPSingleCheckCellItemDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import kotlin.math.roundToInt

/**
 * A row view for one cart line; listener is kept as a property but no method here calls it.
 */
class MPCheckCartItemView(val ctx: Context, val listener: CatalogueListener? = null) :
    MPBaseView(ctx) {

    /**
     * Pill-shaped label above the name that joins the item's non-empty position entries; shown
     * only when that joined text is non-empty.
     */
    private lateinit var  tvPositionName  : MaterialTextView
    /**
     * Icon-font glyph rather than an image; its text switches between the checked and unchecked
     * icon strings, and its width shifts the content column when visible.
     */
    private lateinit var  ivRadioButton   : MaterialTextView

    /**
     * Starts hidden in designActivityView; when visible, both layout methods put it last, indented
     * by the medium padding.
     */
    private lateinit var  tvEventName     : MaterialTextView

    private lateinit var  tvItemName      : MaterialTextView
    private lateinit var  tvModifierName  : MaterialTextView
    private lateinit var  tvModifierQty   : MaterialTextView
    private lateinit var  tvModifierPrice : MaterialTextView
    private lateinit var  tvItemNote      : MaterialTextView

    /**
     * Shares a row with lblDiscountVal: the text sits at the content column and the value is
     * right-aligned at the row's end.
     */
    private lateinit var  lblDiscountText : MaterialTextView
    private lateinit var  lblDiscountVal  : MaterialTextView
    private lateinit var  tvItemQty       : MaterialTextView
    private lateinit var  tvPrice         : MaterialTextView

    /**
     * Mirrors the check flag last passed to setDataForView; designActivityView reads it to decide
     * whether the radio glyph is shown.
     */
    var isChecked = false
    /**
     * The item last bound by setDataForView; it is assigned at the very end of that call, so
     * during binding it still holds the previous item.
     */
    var item : MPSingleCheckCellItemDM? = null

    /**
     * Property initializers run before this block, so designActivityView sees isChecked false and
     * item null, and the radio glyph starts hidden.
     */
    init {
        initializeAllView()
    }

    /**
     * Every child must exist before designActivityView styles them. Children added later draw on
     * top of earlier ones, so ivRadioButton, added last, is drawn above the rest.
     */
    private fun initializeAllView() {
        tvModifierName  = MaterialTextView(ctx)
        addView(tvModifierName)

        tvModifierQty  = MaterialTextView(ctx)
        addView(tvModifierQty)

        tvModifierPrice  = MaterialTextView(ctx)
        addView(tvModifierPrice)

        lblDiscountText = MaterialTextView(ctx)
        addView(lblDiscountText)

        lblDiscountVal = MaterialTextView(ctx)
        addView(lblDiscountVal)

        tvItemName = MaterialTextView(ctx)
        addView(tvItemName)

        tvEventName = MaterialTextView(ctx)
        addView(tvEventName)

        tvPositionName = MaterialTextView(ctx)
        addView(tvPositionName)

        tvItemQty = MaterialTextView(ctx)
        addView(tvItemQty)

        tvPrice = MaterialTextView(ctx)
        addView(tvPrice)

        tvItemNote = MaterialTextView(ctx)
        addView(tvItemNote)

        ivRadioButton = MaterialTextView(ctx)
        addView(ivRadioButton)

        designActivityView()
    }

    /**
     * Applies fixed fonts, sizes and colours to all children. It can run again later, but it
     * resets tvItemNote and lblDiscountVal to empty text and hides tvEventName, so calling it
     * after setDataForView clears bound data.
     */
    fun designActivityView() {
        ivRadioButton.setCustomTextSize(R.dimen._9ssp)
        ivRadioButton.setTextColor(MPTheme.highlightColor)
        ivRadioButton.typeface = MPTheme.fontIcon
        // The icon shown depends on whether the bound item's cartID is a key in the shared
        // MPAddOrderManager.dictChecked map, not on isChecked. isChecked only controls visibility.
        ivRadioButton.text = if (MPAddOrderManager.dictChecked.containsKey(item?.cartID ?: "")) {
            ctx.getString(R.string.icon_circle_checked)
        } else {
            ctx.getString(R.string.icon_radio_unchecked)
        }
        if (isChecked) {
            ivRadioButton.show()
        } else {
            ivRadioButton.hide()
        }
        tvItemName.setCustomTextSize(R.dimen._6ssp)
        tvPositionName.setCustomTextSize(R.dimen._6ssp)
        tvPositionName.setTextColor(MPTheme.whiteColor)
        tvPositionName.typeface = MPTheme.regularFont
        tvPositionName.setPadding(
            customSizeDimens(R.dimen._3sdp).toInt(),
            customSizeDimens(R.dimen._2sdp).toInt(),
            customSizeDimens(R.dimen._3sdp).toInt(),
            customSizeDimens(R.dimen._2sdp).toInt()
        )
        tvItemName.typeface = MPTheme.mediumFont
        tvEventName.typeface = MPTheme.regularFont
        tvEventName.setTextColor(MPTheme.redColor)
        tvEventName.setCustomTextSize(R.dimen._6ssp)
        tvEventName.hide()

        tvItemQty.setCustomTextSize(R.dimen._6ssp)
        tvItemQty.gravity = Gravity.END
        tvItemQty.setTextColor(MPTheme.darkColor)
        tvItemQty.typeface = MPTheme.regularFont

        tvPrice.setCustomTextSize(R.dimen._6ssp)
        tvPrice.gravity = Gravity.END
        tvPrice.setTextColor(MPTheme.darkColor)
        tvPrice.typeface = MPTheme.regularFont

        tvModifierName.setCustomTextSize(R.dimen._5ssp)
        tvModifierName.typeface = MPTheme.regularFont

        tvModifierQty.setCustomTextSize(R.dimen._5ssp)
        tvModifierQty.setTextColor(MPTheme.darkColor)
        tvModifierQty.typeface = MPTheme.regularFont

        tvModifierPrice.setCustomTextSize(R.dimen._5ssp)
        tvModifierPrice.setTextColor(MPTheme.darkColor)
        tvModifierPrice.typeface = MPTheme.regularFont
        tvModifierPrice.gravity = Gravity.END

        tvItemNote.setCustomTextSize(R.dimen._5ssp)
        tvItemNote.setTextColor(MPTheme.darkGrayColor)
        tvItemNote.typeface = MPTheme.regularFont
        tvItemNote.text = ""

        lblDiscountText.setCustomTextSize(R.dimen._6ssp)
        lblDiscountText.setTextColor(MPTheme.cartLightGrayColor)
        lblDiscountText.typeface = MPTheme.regularFont
        lblDiscountText.text = localizedString(R.string.discount)

        lblDiscountVal.setCustomTextSize(R.dimen._6ssp)
        lblDiscountVal.setTextColor(MPTheme.cartLightGrayColor)
        lblDiscountVal.typeface = MPTheme.mediumFont
        lblDiscountVal.text = ""

        tvPositionName.setOnClickListener {

        }

        // Gives the whole row a touch ripple in the highlight colour over a white base.
        addRippleEffect(this,MPTheme.highlightColor,MPTheme.whiteColor)
    }

    /**
     * Positions the children by stacking them from the top. It needs this.layoutParams to hold an
     * explicit pixel width, since cWidth feeds every x offset and column width. It also needs
     * setDataForView to have run first, because each block checks visibility.
     */
    fun setFrameOfActivityView() {
        val sidePadding = MPUtility.kDefaultInternalSmallPadding().toDouble()
        val cWidth = this.layoutParams.width

        //set x and y properties
        val xPos = sidePadding.toInt()
        // yPos is the running top edge. Each visible block adds its measured height, and hidden
        // blocks add nothing.
        var yPos = MPUtility.kDefaultInternalSmallPadding()

        //set position name
        if (tvPositionName.visibility == View.VISIBLE) {
            tvPositionName.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
            tvPositionName.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos,tvPositionName.measuredWidth,tvPositionName.measuredHeight)
            // The gap under the position pill is a third of the small padding. With padding 12 and
            // a pill 30 px tall, the next row starts at 12 + 30 + 4 = 46.
            yPos += tvPositionName.measuredHeight + MPUtility.kDefaultInternalSmallPadding()/3
        }

        //set x and y properties
        var smallxPos = sidePadding.toInt()

        //set radio button to mark cart item selected
        if (ivRadioButton.visibility == View.VISIBLE) {
            ivRadioButton.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)

            ivRadioButton.invalidate()

            ivRadioButton.layoutParams = MPUtility.getConstraintLayoutParam(sidePadding.toInt(),yPos,ivRadioButton.measuredWidth,ivRadioButton.measuredHeight)

            //set xPos again according to radio button
            if (ivRadioButton.visibility == View.VISIBLE) {
                // Only the name, discount text and event name start at this shifted x. The qty
                // column is still computed from sidePadding, so it does not move when the radio
                // appears.
                smallxPos += ivRadioButton.measuredWidth + MPUtility.kDefaultInternalSmallPadding()/2
            }
        }

        //x position after the radio button
        val contentxPos = smallxPos

        //set item name
        val smallWidth = (0.5*cWidth).roundToInt()
        // The name is given only x, y and width here. Its height is taken from the AT_MOST measure
        // further down, after the qty and price are placed on the same top line.
        tvItemName.layoutParams = MPUtility.getConstraintLayoutParam(smallxPos, yPos,smallWidth)

        //set item qty
        tvItemQty.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
        // The qty starts just past the name column. With padding 10 and cWidth 400 that is 10 +
        // 200 + 10 = 220.
        smallxPos = sidePadding.toInt() + smallWidth + MPUtility.kDefaultInternalSmallPadding()
        tvItemQty.layoutParams = MPUtility.getConstraintLayoutParam(smallxPos, yPos,tvItemQty.measuredWidth,tvItemQty.measuredHeight)

        //set Item price
        tvPrice.invalidate()
        tvPrice.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
        // The price is right-aligned by subtracting its measured width from the right edge. A 60
        // px price in a 400 px row with padding 10 lands at x = 330.
        smallxPos = cWidth - sidePadding.toInt()
        smallxPos -= tvPrice.measuredWidth
        tvPrice.layoutParams = MPUtility.getConstraintLayoutParam(smallxPos, yPos,tvPrice.measuredWidth,tvPrice.measuredHeight)

        //calculate height of item name
        tvItemName.measure(
            View.MeasureSpec.makeMeasureSpec(smallWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        // Only the name's height advances yPos. Qty and price share its top line, so a price
        // taller than the wrapped name is not reflected here.
        yPos += tvItemName.measuredHeight

        //set item note
        if (tvItemNote.visibility == View.VISIBLE) {
            tvItemNote.invalidate()

            // This unbounded measure is superseded by the AT_MOST measure below. The wrapped
            // height read for yPos comes from that second measure.
            tvItemNote.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)

            // The note spans the full width between side paddings and starts at sidePadding, not
            // at the radio-shifted content column.
            tvItemNote.layoutParams = MPUtility.getConstraintLayoutParam(sidePadding.toInt(),yPos,cWidth-2*sidePadding.toInt())

            tvItemNote.measure(
                View.MeasureSpec.makeMeasureSpec(cWidth - 2*sidePadding.toInt(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
            )
            yPos += tvItemNote.measuredHeight
        }

        //set modifier name
        if (tvModifierName.visibility == View.VISIBLE) {
            // The modifier block has three columns on one top line: the name in the left 60%, the
            // qty right after it, and the price in the right 30%. With cWidth 400 and padding 10
            // these give name width 240, qty x 260 and price x 270.
            yPos += MPUtility.kDefaultInternalSmallPadding()/2
            smallxPos = sidePadding.toInt()
            val dWidth = (0.6*cWidth).roundToInt()
            tvModifierName.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
            )
            tvModifierName.layoutParams = MPUtility.getConstraintLayoutParam(smallxPos, yPos,dWidth)

            tvModifierQty.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
            smallxPos = sidePadding.toInt() + dWidth + MPUtility.kDefaultInternalSmallPadding()
            tvModifierQty.layoutParams = MPUtility.getConstraintLayoutParam(smallxPos, yPos,tvModifierQty.measuredWidth,tvModifierQty.measuredHeight)

            // The name is measured again with the same AT_MOST spec. The measuredHeight read at
            // the end of this block is what advances yPos.
            tvModifierName.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ))

            val amountWidth = (0.3 * cWidth).roundToInt()
            tvModifierPrice.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
            tvModifierPrice.invalidate()
            smallxPos = cWidth - sidePadding.toInt() - amountWidth
            // The price gets a fixed 30% width and END gravity, so multi-line price text is
            // right-aligned within that column.
            tvModifierPrice.layoutParams = MPUtility.getConstraintLayoutParam(smallxPos, yPos,amountWidth)

            tvModifierPrice.measure(View.MeasureSpec.makeMeasureSpec(amountWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ))
            tvModifierPrice.gravity = Gravity.END

            tvModifierName.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ))
            // Only the modifier name's wrapped height advances yPos. Qty and price lines are
            // expected to stay within that height.
            yPos += tvModifierName.measuredHeight
        }

        if (lblDiscountText.visibility == View.VISIBLE) {
            lblDiscountText.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
            lblDiscountText.layoutParams = MPUtility.getConstraintLayoutParam(contentxPos, yPos,lblDiscountText.measuredWidth,lblDiscountText.measuredHeight)
            // When both discount labels show, they sit on one row. Only lblDiscountVal's height is
            // added below, so the row is counted once.
            if (lblDiscountVal.visibility != View.VISIBLE) {
                yPos += (lblDiscountText.measuredHeight)
            }
        }

        if (lblDiscountVal.visibility == View.VISIBLE) {
            lblDiscountVal.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
            // The value is right-aligned the same way as the main price: the right edge minus the
            // side padding minus the measured width.
            smallxPos = cWidth - sidePadding.toInt() - lblDiscountVal.measuredWidth
            lblDiscountVal.layoutParams = MPUtility.getConstraintLayoutParam(smallxPos, yPos,lblDiscountVal.measuredWidth,lblDiscountVal.measuredHeight)
            yPos += (lblDiscountVal.measuredHeight)
        }

        //set event name
        if (tvEventName.visibility == View.VISIBLE) {
            tvEventName.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)

            // The event name is indented by the medium padding past the content column. Its width
            // fills the rest of the row minus the small and medium paddings.
            smallxPos = contentxPos + MPUtility.kDefaultInternalMediumPadding()

            tvEventName.layoutParams = MPUtility.getConstraintLayoutParam(smallxPos,yPos,cWidth - contentxPos - MPUtility.kDefaultInternalSmallPadding() - MPUtility.kDefaultInternalMediumPadding())

            tvEventName.measure(
                View.MeasureSpec.makeMeasureSpec(cWidth - contentxPos - MPUtility.kDefaultInternalSmallPadding() - MPUtility.kDefaultInternalMediumPadding(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
            )

            yPos += tvEventName.measuredHeight

            yPos += MPUtility.kDefaultInternalSmallPadding()
        }
    }

    /**
     * Binds one item and chooses what is visible. It first restores full alpha and default
     * colours, so a reused row does not keep fading or red text from an earlier item. Later steps
     * override one another in order: the comp price, then the return-in-progress red, then
     * markCartWithPayType. The layout must be redone after this call, because visibility changes
     * here.
     */
    fun setDataForView(item: MPSingleCheckCellItemDM, check: Boolean) {
        tvItemQty.alpha = 1.0F
        tvItemNote.alpha = 1.0F
        tvPrice.alpha = 1.0F
        tvModifierName.alpha = 1.0F
        tvModifierPrice.alpha = 1.0F
        tvModifierQty.alpha = 1.0F
        tvItemName.alpha = 1.0F
        lblDiscountVal.alpha  = 1.0F
        lblDiscountText.alpha = 1.0F
        resetColorOfLables()

        // Modifiers are shown only when modifierAttribute has text. The price and qty attributes
        // are then assigned as they are, even if null.
        if (!(item.modifierAttribute.isNullOrEmpty())) {
            var modRemoveNewLineAttribute = item.modifierAttribute
            // A single trailing newline is dropped so the view does not reserve a blank last line.
            // For example, "Cheese\nOnion\n" becomes "Cheese\nOnion", and only one character is
            // removed.
            if (item.modifierAttribute?.lastOrNull() == '\n') {
                modRemoveNewLineAttribute = modRemoveNewLineAttribute?.delete(
                    modRemoveNewLineAttribute.length - 1,
                    modRemoveNewLineAttribute.length
                )
            }

            var priceRemoveNewLineAttribute = item.modPriceAttribute
            if (item.modPriceAttribute?.lastOrNull() == '\n') {
                priceRemoveNewLineAttribute = priceRemoveNewLineAttribute?.delete(
                    priceRemoveNewLineAttribute.length - 1,
                    priceRemoveNewLineAttribute.length
                )
            }

            var qtyRemoveNewLineAttribute = item.modQuantityAttribute
            if (item.modQuantityAttribute?.lastOrNull() == '\n') {
                qtyRemoveNewLineAttribute = qtyRemoveNewLineAttribute?.delete(
                    qtyRemoveNewLineAttribute.length - 1,
                    qtyRemoveNewLineAttribute.length
                )
            }

            tvModifierName.text = modRemoveNewLineAttribute
            tvModifierPrice.text = priceRemoveNewLineAttribute
            tvModifierQty.text = qtyRemoveNewLineAttribute
            tvModifierName.show()
            tvModifierPrice.show()
            tvModifierQty.show()
        } else {
            tvModifierName.hide()
            tvModifierPrice.hide()
            tvModifierQty.hide()
        }

        isChecked = check
        // A checked row gets the grey background and a visible checked glyph. An unchecked row
        // gets white and a hidden glyph with the unchecked icon.
        if (check) {
            setBackgroundColor(MPTheme.borderGrayColor2)
            ivRadioButton.show()
            ivRadioButton.text = localizedString(R.string.icon_circle_checked)
        } else {
            setBackgroundColor(MPTheme.whiteColor)
            ivRadioButton.hide()
            ivRadioButton.text = localizedString(R.string.icon_radio_unchecked)
        }
        tvItemName.text = item.itemStringBuilder

        // Only the visibility chosen here lasts. The qty text set in this branch is replaced
        // further down by the qty check.
        if (MPCommonFunctions.show1XQuantity || item.quantity != 1.0) {
            tvItemQty.text = item.qtyStringBuilder
            tvItemQty.show()
        } else {
            tvItemQty.invisible()
            tvItemQty.text = "90"
        }

        var priceWithCurrencyStringBuilder : SpannableStringBuilder? = item.priceStringBuilder

        val price = item.itemPrice
        val qty = item.quantity
        val enableWeight = item.enableWeight

        if (enableWeight != null && enableWeight == 1) {
            val weightValue = item.itemWeight?.toDouble()
            val weightPrice = item.itemPrice
        }

        //comp items are shown with price zero
        if (item.comp != null) {
            priceWithCurrencyStringBuilder = SpannableStringBuilder(getAmountWithCurrency(0.00))
            tvPrice.setTextColor(MPTheme.darkColor)
        }

        tvPrice.text = priceWithCurrencyStringBuilder

        //check qty
        if (!(MPCommonFunctions.show1XQuantity) && item.quantity == 1.0) {
            tvItemQty.text = ""
        } else {
            tvItemQty.text = MPUtility.getFormattedQtyString(item.quantity)
        }

        if (!(item.note.isNullOrEmpty())) {
            tvItemNote.text = item.note
            tvItemNote.show()
        } else {
            tvItemNote.hide()
        }

        // The configuration key defaults to 0 when missing. In that case unsent items keep the
        // dark colour set by resetColorOfLables.
        val sftKitchenSetting = MPConfigurationManager.getConfigurationIntValueForKey(
            "ShowSendStayFire", 0)
        val isOrderSentToKitchen = item.sentToKitchen
        // Items already sent to the kitchen stay dark. Unsent items turn green only when
        // ShowSendStayFire is 1.
        if (isOrderSentToKitchen != null && isOrderSentToKitchen == 1) {
            tvItemName.setTextColor(MPTheme.darkColor)
        } else {
            if (sftKitchenSetting == 1) {
                tvItemName.setTextColor(MPTheme.itemGreenColor)
            }
        }

        val returnInProgress = item.returnInProcess
        // A return in progress colours the main labels red and replaces the price text with the
        // item price plus an " R" suffix. This also overrides the zeroed comp price set above.
        if (returnInProgress != null && returnInProgress == 1) {
            markWholeCartRed()
            tvPrice.text =
                getAmountWithCurrency(item.price) + " R"
        }

        //set position name
        tvPositionName.text = ""
        //at first check whether to show or hide label
        val posNameArray = item.positionList
        if (!(posNameArray.isNullOrEmpty())) {

            val createAttrStringBuilder = StringBuilder()

            // Empty entries are skipped, and the rest are joined with " | ", with one leading
            // space and one trailing space. For example, ["A", "", "B"] gives " A | B ", which
            // pads the text inside the pill border.
            posNameArray.filter { it.isNotEmpty() }.forEachIndexed { p, value ->
                if (p != 0) {
                    createAttrStringBuilder.append(" | $value")
                } else {
                    createAttrStringBuilder.append(" $value")
                }
                // The last index is taken from the filtered list, so the trailing space follows
                // the last non-empty entry even when empty entries come at the end.
                if (p == posNameArray.filter { it.isNotEmpty() }.size - 1) {
                    createAttrStringBuilder.append(" ")
                }
            }
            tvPositionName.text = createAttrStringBuilder
            tvPositionName.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)

            val borderWidth = MPUtility.kDefaultBorderWidth()
            tvPositionName.addBorderWithBg(MPTheme.serviceAreaColor,MPTheme.serviceAreaColor,borderWidth,borderWidth,borderWidth,borderWidth,customSizeDimens(R.dimen._3sdp))

            // If every entry was empty, the joined text stays empty and the pill is hidden, even
            // though the border was applied.
            if (!(tvPositionName.text.isNullOrEmpty())) {
                tvPositionName.show()
            } else {
                tvPositionName.hide()
            }

        } else {
            tvPositionName.hide()
        }

        // A COMP close type always shows the localized discount label in orange with no value,
        // ignoring the item's own discount texts.
        if (item.closeType == MPPaidOrderMark.COMP.rawValue) {
            lblDiscountText.text = localizedString(R.string.discount)
            lblDiscountText.setTextColor(MPTheme.colorOrange)
            lblDiscountText.show()
            lblDiscountVal.hide()
        } else {
            //check discount label
            if (!(item.discountAttributedText.isNullOrEmpty())) {
                lblDiscountText.text = item.discountAttributedText
                lblDiscountText.show()
            } else {
                lblDiscountText.hide()
            }

            if (!(item.discountAttributedPrice.isNullOrEmpty())) {
                lblDiscountVal.text =  item.discountAttributedPrice
                lblDiscountVal.show()
            } else {
                lblDiscountVal.hide()
            }
        }

        // This runs after the colour and return handling, so a closed RETURN item ends up red and
        // a NOSALE or VOIDED item is faded regardless of the earlier steps.
        markCartWithPayType(item)

        // The border call follows the check background chosen above and uses its own white fill
        // argument.
        this.addBorderWithBg(MPTheme.borderGrayColor,MPTheme.whiteColor,0,0,0,MPUtility.kDefaultBorderWidth())

        this.item = item
    }

    /**
     * Only closed items (isClosed == 1) are marked. NOSALE and VOIDED fade the row, RETURN turns
     * it red, and any other close type or an open item is shown at full alpha.
     */
    private fun markCartWithPayType(cellData: MPSingleCheckCellItemDM) {
        when {
            cellData.isClosed == 1 -> {
                when (cellData.closeType) {
                    MPPaidOrderMark.NOSALE.rawValue  -> {
                        markCartFaded()
                    }
                    MPPaidOrderMark.VOIDED.rawValue  -> {
                        markCartFaded()
                    }
                    MPPaidOrderMark.RETURN.rawValue  -> {
                        markWholeCartRed()
                    }
                    else -> {
                        markCartUnFaded()
                    }
                }
            }
            else -> {
                markCartUnFaded()
            }
        }
    }

    /**
     * This leaves the modifier price, modifier qty and discount labels alone. setDataForView has
     * already reset them to 1.0 before this runs.
     */
    private fun markCartUnFaded() {
        tvItemQty.alpha      = 1.0F
        tvItemNote.alpha     = 1.0F
        tvPrice.alpha        = 1.0F
        tvModifierName.alpha = 1.0F
        tvItemName.alpha     = 1.0F
    }

    /**
     * Every text child except the position pill, radio glyph and event name drops to 0.4 alpha.
     */
    private fun markCartFaded() {
        tvItemQty.alpha       = 0.4F
        tvItemNote.alpha      = 0.4F
        tvPrice.alpha         = 0.4F
        tvModifierName.alpha  = 0.4F
        tvModifierPrice.alpha = 0.4F
        tvModifierQty.alpha   = 0.4F
        tvItemName.alpha      = 0.4F
        lblDiscountVal.alpha  = 0.4F
        lblDiscountText.alpha = 0.4F
    }

    /**
     * These defaults restore the colours used in designActivityView, which green, orange or red
     * marking may have changed on a reused row.
     */
    private fun resetColorOfLables() {
        lblDiscountText.setTextColor(MPTheme.cartLightGrayColor)
        lblDiscountVal.setTextColor(MPTheme.cartLightGrayColor)
        tvItemNote.setTextColor(MPTheme.darkGrayColor)
        tvPrice.setTextColor(MPTheme.darkColor)
        tvItemName.setTextColor(MPTheme.darkColor)
        tvItemQty.setTextColor(MPTheme.darkColor)
        tvModifierName.setTextColor(MPTheme.cartLightGrayColor)
        tvModifierPrice.setTextColor(MPTheme.cartLightGrayColor)
        tvModifierQty.setTextColor(MPTheme.cartLightGrayColor)
    }

    /**
     * The note and discount labels keep their normal colours, so only the item, modifier, qty and
     * price text turn red.
     */
    private fun markWholeCartRed() {
        tvItemName.setTextColor(MPTheme.lightRedColor)
        tvModifierName.setTextColor(MPTheme.lightRedColor)
        tvModifierQty.setTextColor(MPTheme.lightRedColor)
        tvItemQty.setTextColor(MPTheme.lightRedColor)
        tvPrice.setTextColor(MPTheme.lightRedColor)
        tvModifierPrice.setTextColor(MPTheme.lightRedColor)
    }

    /**
     * This returns the row height for fullWidth by stacking the same visible parts as
     * setFrameOfActivityView, without placing them. The name is wrapped at half the width here.
     * An extra-small gap follows the name and a small padding ends the row. For example, with
     * padding 12, a name 40 px tall and nothing else visible, the height is 12 + 40 + extra-small
     * + 12.
     */
    fun getRequiredHeight(fullWidth:Int) : Int {
        val sidePadding = MPUtility.kDefaultInternalSmallPadding().toDouble()

        var yPos = MPUtility.kDefaultInternalSmallPadding()

        //set position name
        if (tvPositionName.visibility == View.VISIBLE) {
            tvPositionName.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
            yPos += (tvPositionName.measuredHeight + MPUtility.kDefaultInternalSmallPadding()/3)
        }

        //set x and y properties
        var smallxPos = sidePadding.toInt()

        //check radio button to mark cart item selected
        if (ivRadioButton.visibility == View.VISIBLE) {
            ivRadioButton.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
            // smallxPos here is only used to size the event name's width, matching contentxPos in
            // the layout method.
            smallxPos += ivRadioButton.measuredWidth + MPUtility.kDefaultInternalSmallPadding()/2
        }

        // The price is measured but never adds to yPos, because the row height follows the name
        // column.
        tvPrice.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)

        //set item name
        val smallWidth = (0.5*fullWidth).roundToInt()
        tvItemName.measure(
            View.MeasureSpec.makeMeasureSpec(smallWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        // The extra-small padding added after the name has no counterpart in
        // setFrameOfActivityView, so the returned height leaves a small margin below the stacked
        // content.
        yPos += (tvItemName.measuredHeight + MPUtility.kDefaultExtraSmallPadding())

        //set item note
        if (tvItemNote.visibility == View.VISIBLE) {

            // As in the layout method, the unbounded measure is replaced by the AT_MOST measure
            // below, whose height is the one added.
            tvItemNote.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)

            tvItemNote.measure(
                View.MeasureSpec.makeMeasureSpec(
                    fullWidth - 2*sidePadding.toInt(),
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
            )
            yPos += tvItemNote.measuredHeight
        }

        //set modifier name
        if (tvModifierName.visibility == View.VISIBLE) {
            yPos += MPUtility.kDefaultInternalSmallPadding()/2
            val dWidth = (0.6*fullWidth).roundToInt()

            tvModifierName.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
            )

            tvModifierQty.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)

            tvModifierName.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ))

            val amountWidth = (0.3 * fullWidth).roundToInt()
            tvModifierPrice.measure(View.MeasureSpec.makeMeasureSpec(amountWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ))
            // Setting gravity here changes the view's state during a height query. It matches the
            // value already set in the layout method.
            tvModifierPrice.gravity = Gravity.END

            tvModifierName.measure(View.MeasureSpec.makeMeasureSpec(dWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ))
            yPos += tvModifierName.measuredHeight
        }

        if (lblDiscountText.visibility == View.VISIBLE) {
            lblDiscountText.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
            // The discount row is counted once, using the value's height when both labels show and
            // the text's height when only the text shows.
            if (lblDiscountVal.visibility != View.VISIBLE) {
                yPos += (lblDiscountText.measuredHeight)
            }
        }

        if (lblDiscountVal.visibility == View.VISIBLE) {
            lblDiscountVal.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
            yPos += (lblDiscountVal.measuredHeight)
        }

        //set event name
        if (tvEventName.visibility == View.VISIBLE) {

            tvEventName.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)

            // The width here equals the event-name width in setFrameOfActivityView, because
            // smallxPos matches contentxPos. This keeps the wrapped height the same.
            tvEventName.measure(
                View.MeasureSpec.makeMeasureSpec(fullWidth - smallxPos - MPUtility.kDefaultInternalSmallPadding() - MPUtility.kDefaultInternalMediumPadding(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
            )

            yPos += (tvEventName.measuredHeight + MPUtility.kDefaultInternalSmallPadding())
        }

        // This closing small padding has no counterpart in the layout method. It is the bottom
        // margin of the row.
        yPos += MPUtility.kDefaultInternalSmallPadding()

        return yPos
    }
}
