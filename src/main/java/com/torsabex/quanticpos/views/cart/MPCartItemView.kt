/*
 * Draws one cart row of a point-of-sale order as a custom view that creates and places every child
 * label in code, with no layout file. The constructor builds and styles all labels once.
 * setDataForView fills them from a CBCartTableCellItemDM, decides which are visible, recolors or
 * fades them by the item's close state and sets the background. setFrameOfActivityView then reads
 * that visibility and the row width in layoutParams, and stacks the visible labels top to bottom.
 * getRequiredHeight repeats the same vertical pass to report a height, while taps and the
 * note/delete panels report to the CatalogueListener and depend on MPAddOrderManager's shared
 * check mode and checked map.
 */
package com.torsabex.quanticpos.views.cart

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.setOnDoubleClickListener
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellItemDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import kotlin.math.roundToInt

/**
 * The lint suppression is needed because the view offers only this three-argument constructor and
 * no (Context, AttributeSet) form, so it can be created from code but not inflated from XML.
 * shouldAnimateOnNewItem only gates the green-to-white background fade in setBgColor.
 */
@SuppressLint("ViewConstructor")
class MPCartItemView(
    private val shouldAnimateOnNewItem: Boolean,
    private val ctx: Context, private val listener: CatalogueListener
) : MPBaseView(ctx) {

    private lateinit var tvModifierName: MaterialTextView
    private lateinit var tvModifierQty: MaterialTextView
    private lateinit var tvModifierPrice: MaterialTextView
    private lateinit var lblCardModifierPrice: MaterialTextView
    private lateinit var lblCardTotal: MaterialTextView
    private lateinit var tvItemName: MaterialTextView
    private lateinit var tvCustomName: MaterialTextView
    private lateinit var lblWeight: MaterialTextView
    private lateinit var lblDiscountText: MaterialTextView
    private lateinit var lblDiscountVal: MaterialTextView
    private lateinit var tvEventName: MaterialTextView
    private lateinit var tvPositionName: MaterialTextView
    private lateinit var lblRatePerItem: MaterialTextView
    private lateinit var lblClearance: MaterialTextView
    private lateinit var lblWarning: MaterialTextView
    private lateinit var lblReturned: MaterialTextView
    private lateinit var lblReturnedAmount: MaterialTextView
    private lateinit var tvItemQty: MaterialTextView
    private lateinit var tvPrice: MaterialTextView
    /**
     * Created with the view and added as a child in initializeAllView. It is made visible only
     * when item.ebtEligible is 1, and while visible it pushes the item name to the right by its
     * own width plus a small gap.
     */
    private val lblEBTIcon = MaterialTextView(ctx)
    private lateinit var tvEventPrice: MaterialTextView
    private lateinit var tvItemNote: MaterialTextView
    /**
     * This declared instance is replaced in initializeAllView before anything is added, so the
     * lblToGo child in the row is the second instance; lblHold and lblHoldTime below are handled
     * the same way.
     */
    private var lblToGo = MaterialTextView(ctx)
    private lateinit var lblUnitPerCase: MaterialTextView
    private lateinit var ivRadioButton: MaterialTextView
    private lateinit var ivNote: MaterialTextView
    private lateinit var ivDelete: MaterialTextView
    private lateinit var mpFrameView: FrameLayout
    private lateinit var mpDeleteFrameView: FrameLayout
    private lateinit var mpNoteFrameView: FrameLayout
    /**
     * Textless, transparent overlay that setFrameOfActivityView places over tvItemQty; its only
     * job is to catch double taps on the quantity.
     */
    private val btnQtyClick = MaterialTextView(ctx)
    private var lblHoldTime = MaterialTextView(ctx)
    private var lblHold = MaterialTextView(ctx)

    /**
     * Last item passed to setDataForView, null until the first bind; tap handlers read it at tap
     * time, so they always act on the currently bound item.
     */
    private var item: CBCartTableCellItemDM? = null

    /**
     * Inset above the first row and below the last one, in both setFrameOfActivityView and
     * getRequiredHeight, and also the side padding of the note and delete icons.
     */
    private val verticalPadding = MPUtility.kDefaultExtraSmallMediumPadding2()
    private val lblExtraFieldsText = MaterialTextView(ctx)
    private val lblExtraFieldsValue = MaterialTextView(ctx)
    /**
     * Default color list taken from a fresh MaterialTextView, so markCartDefaultColor can undo the
     * red return coloring when this view is bound again to an open item.
     */
    private val defaultTextColors = MaterialTextView(ctx).textColors

    /**
     * Property initializers above run first, in declaration order, so ctx and the eagerly created
     * labels exist before initializeAllView adds them and before the row's click listener is
     * installed.
     */
    init {
        initializeAllView()
        // In check mode a tap toggles the item's selection, unless a reward discount is applied to it.
        setOnClickListener {
            if (!MPAddOrderManager.isCheckEnable) {
                listener.onCartItemEdit(item)
            } else if (item?.itemDiscountList?.firstOrNull { it.applyType == "rewardItem" } != null) {
                return@setOnClickListener
            } else if (item?.orderDiscountList?.firstOrNull { it.applyType == "rewardItem" } != null) {
                return@setOnClickListener
            } else {
                // dictChecked lives in MPAddOrderManager and is shared by every row; it is keyed
                // by cartID and stores the item's quantity at check time, 0.0 when quantity is
                // null. A second tap removes the key and hides the radio icon again.
                val dictChecked = MPAddOrderManager.dictChecked
                val cartID =  item?.cartID ?: ""
                if (dictChecked.containsKey(cartID)) {
                    ivRadioButton.text = localizedString(R.string.icon_radio_unchecked)
                    ivRadioButton.hide()
                    dictChecked.remove(cartID)
                } else {
                    ivRadioButton.text = localizedString(R.string.icon_circle_checked)
                    ivRadioButton.show()
                    dictChecked[cartID] = item?.quantity ?: 0.0
                    // The listener hears only about an item becoming checked; unchecking just
                    // updates dictChecked and the icon.
                    item?.let { listener.onCartItemCheckedChanged(it) }
                }
                // Showing or hiding the radio icon moves the name column and the rows under it, so
                // the row is laid out again at once.
                setFrameOfActivityView()
            }
        }
    }

    /**
     * Creates the labels and adds them in a fixed order; later children draw over earlier ones, so
     * the radio icon, the quantity overlay and the EBT icon sit above the text labels. The note
     * and delete panels are built and nested here, but mpFrameView itself is not added;
     * setDataForView adds or removes it per item.
     */
    private fun initializeAllView() {
        tvModifierName = MaterialTextView(ctx)
        tvModifierQty = MaterialTextView(ctx)
        tvModifierPrice = MaterialTextView(ctx)
        lblCardModifierPrice = MaterialTextView(ctx)
        tvItemName = MaterialTextView(ctx)
        tvCustomName = MaterialTextView(ctx)
        lblWeight = MaterialTextView(ctx)
        lblDiscountText = MaterialTextView(ctx)
        lblDiscountVal = MaterialTextView(ctx)
        tvEventName = MaterialTextView(ctx)
        tvPositionName = MaterialTextView(ctx)
        lblRatePerItem = MaterialTextView(ctx)
        lblClearance = MaterialTextView(ctx)
        lblWarning = MaterialTextView(ctx)
        lblReturned = MaterialTextView(ctx)
        lblReturnedAmount = MaterialTextView(ctx)
        tvItemQty = MaterialTextView(ctx)
        tvPrice = MaterialTextView(ctx)
        tvEventPrice = MaterialTextView(ctx)
        lblCardTotal = MaterialTextView(ctx)
        tvItemNote = MaterialTextView(ctx)
        lblToGo = MaterialTextView(ctx)
        lblHold = MaterialTextView(ctx)
        lblHoldTime = MaterialTextView(ctx)
        lblUnitPerCase = MaterialTextView(ctx)
        ivRadioButton = MaterialTextView(ctx)

        addView(tvModifierName)
        addView(tvModifierQty)
        addView(tvModifierPrice)
        addView(lblCardModifierPrice)
        addView(tvItemName)
        addView(tvCustomName)
        addView(lblWeight)
        addView(lblDiscountText)
        addView(lblDiscountVal)
        addView(tvEventName)
        addView(tvPositionName)
        addView(lblRatePerItem)
        addView(lblClearance)
        addView(lblWarning)
        addView(lblReturned)
        addView(lblReturnedAmount)
        addView(tvItemQty)
        addView(tvPrice)
        addView(tvEventPrice)
        addView(lblCardTotal)
        addView(tvItemNote)
        addView(lblToGo)
        addView(lblHold)
        addView(lblHoldTime)
        addView(lblUnitPerCase)
        addView(lblExtraFieldsText)
        addView(lblExtraFieldsValue)

        addView(ivRadioButton)
        addView(btnQtyClick)
        addView(lblEBTIcon)

        ivNote = MaterialTextView(ctx)
        ivDelete = MaterialTextView(ctx)

        mpFrameView = FrameLayout(ctx)
        mpDeleteFrameView = FrameLayout(ctx)
        mpNoteFrameView = FrameLayout(ctx)

        mpDeleteFrameView.addView(ivDelete)
        mpNoteFrameView.addView(ivNote)

        // Both panels live in mpFrameView and are later given the same origin; the delete panel,
        // added second, draws over the note panel where they overlap.
        mpFrameView.addView(mpNoteFrameView)
        mpFrameView.addView(mpDeleteFrameView)

        mpDeleteFrameView.setBackgroundColor(MPTheme.redColor)
        mpNoteFrameView.setBackgroundColor(MPTheme.darkGrayColor)

        // Styling happens right after creation, before any item is bound, so every label already
        // has its font, size and default visibility.
        designActivityView()
    }

    ////////////
    // Design / Activity
    ///////////

    fun designActivityView() {

        // Applies fonts, sizes, colors and initial visibility to each child and installs the tap
        // handlers; most optional labels start hidden and setDataForView shows the ones an item
        // needs. The radio icon starts with the checked glyph and visible only when check mode is
        // on and the bound item's cartID is already in dictChecked.
        ivRadioButton.setCustomTextSize(R.dimen._9ssp)
        ivRadioButton.setTextColor(MPTheme.getPrimaryColor())
        ivRadioButton.setTypeface(MPTheme.getFontIcon())
        ivRadioButton.text = if (MPAddOrderManager.isCheckEnable() && MPAddOrderManager.dictChecked.containsKey(item?.cartID ?: "")) {
            ivRadioButton.show()
            ctx.getString(R.string.icon_circle_checked)
        } else {
            ivRadioButton.hide()
            ctx.getString(R.string.icon_radio_unchecked)
        }

        // Empty text, transparent text color and a transparent background leave nothing drawn,
        // while the padding gives the overlay a tap area around the quantity.
        btnQtyClick.text = ""
        btnQtyClick.setTextColor(Color.TRANSPARENT)
        btnQtyClick.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultExtraSmallMediumPadding())
        btnQtyClick.setBackgroundColor(Color.TRANSPARENT)
        // A double tap goes to clickDelegateToDoubleTapCell with the bound item; before the first
        // bind it does nothing.
        btnQtyClick.setOnDoubleClickListener {
            item?.let {
                listener.clickDelegateToDoubleTapCell(it)
            }
        }

        lblUnitPerCase.setTypeface(MPTheme.getRegularFont())
        lblUnitPerCase.setTextColor(MPTheme.getGrayColor() )
        lblUnitPerCase.setCustomTextSize(R.dimen._5ssp)
        lblUnitPerCase.hide()


        tvItemName.setCustomTextSize(R.dimen._6ssp)
        lblExtraFieldsText.setCustomTextSize(R.dimen._6ssp)
        lblExtraFieldsValue.setCustomTextSize(R.dimen._6ssp)
        tvCustomName.setCustomTextSize(R.dimen._5ssp)
        lblWeight.setCustomTextSize(R.dimen._5ssp)

        lblDiscountText.setCustomTextSize(R.dimen._6ssp)
        lblDiscountVal.setCustomTextSize(R.dimen._6ssp)



        tvPositionName.setCustomTextSize(R.dimen._6ssp)
        tvPositionName.setTextColor(MPTheme.getWhiteColor())
        tvPositionName.setTypeface(MPTheme.getRegularFont())
        tvPositionName.setPadding(customSizeDimens(R.dimen._3sdp).toInt(), customSizeDimens(R.dimen._2sdp).toInt(), customSizeDimens(R.dimen._3sdp).toInt(), customSizeDimens(R.dimen._2sdp).toInt())

        lblEBTIcon.text = localizedString(R.string.icon_ebt)
        lblEBTIcon.setTextColor(MPTheme.getPrimaryColor())
        lblEBTIcon.setTypeface(MPTheme.getFontIcon())
        lblEBTIcon.setCustomTextSize(R.dimen._7ssp)
        lblEBTIcon.hide()

        lblDiscountText.setTypeface(MPTheme.getRegularFont())
        lblDiscountVal.setTypeface(MPTheme.getRegularFont())

        tvItemName.setTypeface(MPTheme.getMediumFont())
        lblExtraFieldsValue.setTypeface(MPTheme.getRegularFont())
        lblExtraFieldsText.setTypeface(MPTheme.getRegularFont())
        tvCustomName.setTypeface(MPTheme.getRegularFont())
        tvCustomName.hide()
        tvEventName.setTypeface(MPTheme.getRegularFont())

        tvEventName.setTextColor(MPTheme.getRedColor())
        tvEventName.setCustomTextSize(R.dimen._6ssp)

        lblToGo.setTypeface(MPTheme.getMediumFont())
        lblToGo.setTextColor(MPTheme.getRedColor())
        lblToGo.setCustomTextSize(R.dimen._7ssp)
        lblToGo.hide()

        lblHold.setTypeface(MPTheme.getMediumFont())
        lblHold.setTextColor(MPTheme.getWhiteColor())
        lblHold.addBorderWithBg(
            bgColor = MPTheme.getRedColor(),
            borderColor = MPTheme.getRedColor(),
            cornerRadius = MPUtility.dialogCornerRadius
        )
        lblHold.setPadding(MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultExtraSmallPadding())
        lblHold.setCustomTextSize(R.dimen._6ssp)
        lblHold.hide()


        lblHoldTime.setTypeface(MPTheme.getMediumFont())
        lblHoldTime.setTextColor(MPTheme.getGrayColor())
        lblHoldTime.setCustomTextSize(R.dimen._5ssp)
        lblHoldTime.hide()

        lblRatePerItem.setTypeface(MPTheme.getRegularFont())
        lblRatePerItem.setTextColor(MPTheme.getDarkColor())
        lblRatePerItem.setCustomTextSize(R.dimen._5ssp)
        lblRatePerItem.hide()

        lblClearance.setTypeface(MPTheme.getRegularFont())
        lblClearance.setTextColor(MPTheme.getRedColor())
        lblClearance.setCustomTextSize(R.dimen._5ssp)
        lblClearance.hide()

        lblWarning.setTypeface(MPTheme.getBoldFont())
        lblWarning.setTextColor(MPTheme.getRedColor())
        lblWarning.setCustomTextSize(R.dimen._6ssp)
        lblWarning.hide()

        lblReturned.setTypeface(MPTheme.getBoldFont())
        lblReturned.setTextColor(MPTheme.getRedColor())
        lblReturned.setCustomTextSize(R.dimen._7ssp)
        lblReturned.hide()


        lblReturnedAmount.setTypeface(MPTheme.getMediumFont())
        lblReturnedAmount.setTextColor(MPTheme.getRedColor())
        lblReturnedAmount.setCustomTextSize(R.dimen._7ssp)
        lblReturnedAmount.hide()

        tvItemQty.setCustomTextSize(R.dimen._6ssp)
        tvItemQty.setGravity(Gravity.END)
        tvItemQty.setTypeface(MPTheme.getRegularFont())

        tvPrice.setCustomTextSize(R.dimen._6ssp)
        tvPrice.setGravity(Gravity.END)
        tvPrice.setTypeface(MPTheme.getRegularFont())

        tvEventPrice.setCustomTextSize(R.dimen._6ssp)
        tvEventPrice.setGravity(Gravity.END)
        tvEventPrice.setTypeface(MPTheme.getRegularFont())
        tvEventPrice.setTextColor(MPTheme.getCartLightGrayColor())

        lblCardTotal.setCustomTextSize(R.dimen._6ssp)
        lblCardTotal.setGravity(Gravity.END)
        lblCardTotal.setTypeface(MPTheme.getRegularFont())
        lblCardTotal.hide()

        tvModifierName.setCustomTextSize(R.dimen._5ssp)
        tvModifierName.setTypeface(MPTheme.getRegularFont())
        tvModifierQty.setCustomTextSize(R.dimen._5ssp)
        tvModifierPrice.setCustomTextSize(R.dimen._5ssp)
        tvModifierPrice.setTextColor(MPTheme.getDarkColor())
        tvModifierPrice.setGravity(Gravity.END)
        tvModifierPrice.setTypeface(MPTheme.getRegularFont())

        lblCardModifierPrice.setCustomTextSize(R.dimen._5ssp)
        lblCardModifierPrice.setTextColor(MPTheme.getDarkColor())
        lblCardModifierPrice.setGravity(Gravity.END)
        lblCardModifierPrice.setTypeface(MPTheme.getRegularFont())

        tvModifierQty.setTypeface(MPTheme.getRegularFont())

        ivNote.setCustomTextSize(R.dimen._12ssp)
        ivNote.setTextColor(MPTheme.getWhiteColor())
        ivNote.setTypeface(MPTheme.getFontIcon())
        ivNote.text = ctx.getString(R.string.icon_note)
        ivNote.setGravity(Gravity.CENTER)

        tvItemNote.setCustomTextSize(R.dimen._5ssp)
        tvItemNote.setTextColor(MPTheme.getCartLightGrayColor2())
        tvItemNote.setTypeface(MPTheme.getRegularFont())
        tvItemNote.text = ""

        ivDelete.setCustomTextSize(R.dimen._10ssp)
        ivDelete.setTextColor(MPTheme.getWhiteColor())
        ivDelete.setTypeface(MPTheme.getFontIcon())
        ivDelete.text = ctx.getString(R.string.icon_delete)
        ivDelete.setGravity(Gravity.CENTER)

        ivDelete.setPadding(verticalPadding, 0, verticalPadding, 0)
        ivNote.setPadding(verticalPadding, 0, verticalPadding, 0)

        // Position, delete and note taps are ignored in check mode, so only selection reacts
        // there.
        tvPositionName.setOnClickListener {
            if (!MPAddOrderManager.isCheckEnable()) {
                this@MPCartItemView.listener.onPositionSelect(item)
            }
        }
        mpDeleteFrameView.setOnClickListener {
            if (!MPAddOrderManager.isCheckEnable()) {
                this@MPCartItemView.listener.onDeleteCartItem(item)
            }
        }
        mpNoteFrameView.setOnClickListener {
            if (!MPAddOrderManager.isCheckEnable()) {
                this@MPCartItemView.listener.onAddNoteCartItem(item)
            }
        }

        // A LayoutTransition makes the visibility changes applied in setDataForView animate as
        // children appear and disappear.
        layoutTransition = LayoutTransition()
    }

    fun setFrameOfActivityView() {
        // Lays out the row from the top: yAxis starts at verticalPadding and grows by each visible
        // label's measured height plus a gap, so the order of the blocks below is the visual
        // order. layoutParams must already hold the row width in pixels, since every x position
        // and column width is derived from it. Labels that are not visible are skipped and take no
        // height.
        val parentWidth = layoutParams.width
        val parentHeight = layoutParams.height
        val itemNameMaxWidthP = 0.6
        // The name column is 60% of the row, rounded: a 400 px row gives a 240 px name column. The
        // quantity column is placed relative to this width.
        val itemNameMaxWidth = (parentWidth * itemNameMaxWidthP).roundToInt()
        var yAxis = verticalPadding
        if (tvPositionName.isVisible) {
            val startPingX = MPUtility.kDefaultExtraSmallMediumPadding()
            // A spec of 0 means UNSPECIFIED with no size, so the chip is measured at its natural
            // width and height.
            tvPositionName.measure(0, 0)
            tvPositionName.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    startPingX,
                    yAxis,
                    tvPositionName.measuredWidth,
                    tvPositionName.measuredHeight
                )
            // The position chip gets its own line above the name, followed by a third of the small
            // internal padding.
            yAxis += tvPositionName.measuredHeight + MPUtility.kDefaultInternalSmallPadding() / 3
        }

        // An AT_MOST width cap lets a long name wrap, so measuredHeight counts every wrapped line.
        tvItemName.measure(
            View.MeasureSpec.makeMeasureSpec(itemNameMaxWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        var startPingX = MPUtility.kDefaultExtraSmallMediumPadding()
        // startPingX is the left edge of the name, pushed right by the radio icon and the EBT
        // icon. startPingXForItem keeps only the radio shift and is used to indent the modifier
        // line.
        var startPingXForItem = 0

        if (ivRadioButton.isVisible){
            ivRadioButton.measure(0,0)
            ivRadioButton.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultExtraSmallMediumPadding(),
                yAxis,
                ivRadioButton.measuredWidth,
                ivRadioButton.measuredHeight
            )
            startPingXForItem = ivRadioButton.measuredWidth + MPUtility.kDefaultInternalSmallPadding() / 2
            startPingX += (ivRadioButton.measuredWidth + MPUtility.kDefaultInternalSmallPadding() / 2)
        }

        // Width taken by the EBT icon; the lines under the name subtract it, so they follow the
        // radio shift but not the icon.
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
            startPingXForEBTIcon = lblEBTIcon.measuredWidth + MPUtility.kDefaultExtraSmallPadding()
        }

        tvItemName.layoutParams = MPUtility.getConstraintLayoutParam(
            startPingX,
            yAxis,
            itemNameMaxWidth,
        )

        tvItemQty.measure(0, 0)
        // The quantity x is fixed after the name column whatever icons are shown. With a 240 px
        // name column it is 240 plus the small internal padding plus 3sdp.
        val qtyStartX =
            (itemNameMaxWidth + MPUtility.kDefaultInternalSmallPadding()) + customSizeDimens(R.dimen._3sdp)
                .toInt()
        tvItemQty.layoutParams = MPUtility.getConstraintLayoutParam(
            qtyStartX,
            yAxis,
            tvItemQty.measuredWidth
        )

        // The double-tap overlay is placed from tvItemQty's position and size, so the quantity
        // label is laid out before it.
        btnQtyClick.measure(0, 0)
        btnQtyClick.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOriginByViewH(tvItemQty, btnQtyClick),
            MPUtility.centerOriginByViewV(tvItemQty, btnQtyClick),
            btnQtyClick.measuredWidth,
            btnQtyClick.measuredHeight,
        )

        tvPrice.measure(0, 0)
        // The price is right-aligned: x is the row width minus the extra small medium padding
        // minus the price's natural width. The card total, when shown, sits left of it with a
        // small gap.
        val priceStartX =
            parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() - tvPrice.measuredWidth

        tvPrice.layoutParams = MPUtility.getConstraintLayoutParam(
            parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() - tvPrice.measuredWidth,
            yAxis,
            tvPrice.measuredWidth,
            tvPrice.measuredHeight,
        )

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


        // Everything under the name starts one name height plus a small gap further down.
        yAxis += tvItemName.measuredHeight + MPUtility.kDefaultExtraSmallPadding()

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
            // Custom field text, weight, clearance, the discount text and the returned label all
            // start at startPingX minus the EBT width. That lines them up with the radio-shifted
            // edge but not with the EBT icon.
            tvCustomName.layoutParams = MPUtility.getConstraintLayoutParam(
                startPingX - startPingXForEBTIcon,
                yAxis,
                itemNameMaxWidth
            )
            // The label is measured at natural size first, then again with the width cap. Only the
            // capped measure sets its height, so long text wraps.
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
        // The note spans the full row minus side padding on both sides, starting at the left
        // padding rather than after the icons.
        if (tvItemNote.isVisible) {
            isUpdate = false
            tvItemNote.measure(0, 0)
            tvItemNote.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultExtraSmallMediumPadding(),
                yAxis,
                parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() * 2,
            )
            tvItemNote.measure(
                View.MeasureSpec.makeMeasureSpec(
                    parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() * 2,
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            yAxis += tvItemNote.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }

        // The rate line starts at the name's x and also turns on the extra gap under the modifier
        // line.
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

        // The modifier name sits under the item, shifted by the radio icon only, and its quantity
        // uses the item quantity column. The price is right-aligned in a 30% column, and only the
        // name's wrapped height advances yAxis.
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
            // A 400 px row gives a 120 px modifier price column starting at 400 minus the padding
            // minus 120. The card modifier price gets another 120 px column to the left of that,
            // after a small gap.
            val mdrPriceMaxWidth = (parentWidth * mdrPriceMaxWidthP).roundToInt()

            tvModifierPrice.measure(0, 0)
            val modifierPriceLeftMarginStart : Int = parentWidth - MPUtility.kDefaultExtraSmallMediumPadding() - mdrPriceMaxWidth
            tvModifierPrice.layoutParams = MPUtility.getConstraintLayoutParam(
                modifierPriceLeftMarginStart,
                yAxis,
                mdrPriceMaxWidth,
            )

            if (lblCardModifierPrice.isVisible) {
                lblCardModifierPrice.measure(0, 0)
                lblCardModifierPrice.layoutParams = MPUtility.getConstraintLayoutParam(
                    modifierPriceLeftMarginStart - MPUtility.kDefaultExtraSmallPadding() - mdrPriceMaxWidth,
                    yAxis,
                    mdrPriceMaxWidth,
                )
            }

            tvModifierPrice.gravity =
                Gravity.END


            tvModifierName.measure(
                View.MeasureSpec.makeMeasureSpec(
                    (parentWidth * itemNameMaxWidthP).roundToInt(),
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            yAxis += tvModifierName.measuredHeight
            // The gap after the modifier line is added only when a note or rate line was laid out
            // above it.
            if (!isUpdate) {
                yAxis += MPUtility.kDefaultExtraSmallPadding()
            }
        }

        // Spacing added below the last laid out row, taken off again for the frame height
        var bottomPadding = 0
        // Field text goes on the left at the name's x and its value is right-aligned on the same
        // line; only the text's height advances yAxis.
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
            bottomPadding = MPUtility.kDefaultExtraSmallPadding()
            yAxis += lblExtraFieldsText.measuredHeight + bottomPadding
        }

        // Discount text and value share one line. The text advances yAxis only when no value is
        // shown; otherwise the value's height and gap are added once in the next block.
        if (lblDiscountText.isVisible) {
            lblDiscountText.measure(0, 0)
            lblDiscountText.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    startPingX - startPingXForEBTIcon,
                    yAxis,
                    lblDiscountText.measuredWidth,
                    lblDiscountText.measuredHeight
                )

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
            // Event and to-go lines get half a small padding above them and are indented by the
            // medium padding past the content edge. Their width is whatever is left of the row
            // after that edge and two paddings.
            yAxis += MPUtility.kDefaultExtraSmallPadding() / 2

            tvEventName.measure(0, 0)
            tvEventName.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding() + (startPingX - startPingXForEBTIcon),
                yAxis,
                (parentWidth - (startPingX - startPingXForEBTIcon)) - (MPUtility.kDefaultExtraSmallMediumPadding() + MPUtility.kDefaultInternalMediumPadding())
            )

            tvEventName.measure(
                View.MeasureSpec.makeMeasureSpec(
                    (parentWidth - (startPingX - startPingXForEBTIcon)) - MPUtility.kDefaultExtraSmallMediumPadding() - MPUtility.kDefaultInternalMediumPadding(),
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            // The event discount is right-aligned on the same line as the event name and does not
            // move yAxis.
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

        // The returned label spans from the content edge up to the returned amount's width from
        // the right, and the amount is right-aligned on the same line.
        if (lblReturned.isVisible) {
            lblReturnedAmount.measure(0, 0)
            lblReturned.measure(0, 0)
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
            // The hold badge is right-aligned. The hold or sent time below it is right-aligned at
            // the next yAxis, and it does not advance yAxis itself.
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

            // The note and delete panels are as tall as the content: yAxis plus verticalPadding
            // minus the last trailing gap, e.g. 100 + 8 - 4 = 104. Each icon is centered
            // vertically within that height, and a hidden panel gets a zero-size frame.
            if (ivNote.isVisible) {
                ivNote.measure(0, 0)
                ivNote.gravity =
                    Gravity.CENTER
                ivNote.layoutParams = MPUtility.getFrameLayoutParam(
                    0,
                    MPUtility.centerOrigin(
                        contentFrameHeight,
                        ivNote.measuredHeight
                    ),
                    ivNote.measuredWidth,
                    ivNote.measuredHeight
                )
                // Each visible panel gets a fixed width of 1500 from the container's left edge,
                // much wider than its icon.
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
            // The panel container starts at x = parentWidth, right of the row's own width. In
            // check mode, or when neither icon is visible, it collapses to zero size.
            mpFrameView.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth,
                0,
                1500,
                contentFrameHeight
            )

        } else {
            mpFrameView.layoutParams =
                MPUtility.getConstraintLayoutParam(0, 0, 0, 0)
            mpDeleteFrameView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, 0, 0)
            mpNoteFrameView.layoutParams =
                MPUtility.getFrameLayoutParam(0, 0, 0, 0)
        }
        // endregion
    }


    // Binds the cart item's data to the widgets and sets their visibility.
    fun setDataForView(item: CBCartTableCellItemDM) {
        // The item is stored first so tap handlers and setBgColor see it. This method sets text
        // and visibility only, so setFrameOfActivityView has to run afterward for the new
        // visibility to be laid out.
        this.item = item
        if (MPAddOrderManager.isCheckEnable && MPAddOrderManager.dictChecked.containsKey(item.cartID?:"")) {
            show(ivRadioButton)
            ivRadioButton.text = ctx.getString(R.string.icon_circle_checked)
        } else {
            hide(ivRadioButton)
            ivRadioButton.text = ctx.getString(R.string.icon_radio_unchecked)
        }

        val positionList = item.positionList
        // The chip is shown only when the list is non-empty and its first entry is non-empty. Only
        // that first entry is displayed, passed through toCapsWords.
        if (positionList.isNullOrEmpty().not() &&
            positionList?.firstOrNull().isNullOrEmpty().not()
        ) {
            tvPositionName.text = positionList?.first()?.let { toCapsWords(it) }
            // UNSPECIFIED passed as a whole spec is also the value 0, so the chip is measured at
            // its natural size.
            tvPositionName.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )

            val kDefaultBorderWidth = MPUtility.kDefaultBorderWidth()
            // Fill and border both use the service area color on all four sides, with a 3sdp
            // corner radius.
            tvPositionName.addBorderWithBg(
                MPTheme.serviceAreaColor,
                MPTheme.serviceAreaColor,
                kDefaultBorderWidth,
                kDefaultBorderWidth,
                kDefaultBorderWidth,
                kDefaultBorderWidth,
                R.dimen._3sdp.customSizeDimens()
            )
            show(tvPositionName);
        } else {
            hide(tvPositionName);
        }

        //For To go
        if (item.isForToGo == 1) {
            lblToGo.text = R.string.to_go.localizedString()
            show(lblToGo);
        } else {
            hide(lblToGo);
        }

        // For hold
        val isHold = item.sentToHold == 1;
        if (isHold) {
            lblHold.text = R.string.hold.localizedString()
            show(lblHold);
        } else {
            hide(lblHold);
        }
        // Elvis binds tighter than >, so a null hold time counts as 0 and shows no time. A held
        // item with a positive time shows it in hh:mm a. Otherwise the kitchen sent time is shown
        // with a Sent: prefix when it is non-zero and the store flag is 1.
        if (isHold && item.kitchenHoldTime ?: 0.0 > 0.0) {
            lblHoldTime.text = MPUtility.getDateTimeByFormat(item.kitchenHoldTime ?: 0.0, "hh:mm a", null)
            show(lblHoldTime);
        } else if (!isNilOrZero(item.kitchenSentTime) && MPCommonFunctions.isShowKitchenSentTimeOnCart == 1) {
            lblHoldTime.text="Sent: "+(MPUtility.getDateTimeByFormat(item.kitchenSentTime ?: 0.0, "hh:mm a", null))
            show(lblHoldTime);
        } else {
            hide(lblHoldTime);
        }

        tvItemName.text = item.itemStringBuilder
        // When 1x quantities are not shown, a quantity of exactly 1.0 keeps a text but is made
        // invisible. setFrameOfActivityView measures and places tvItemQty whatever its visibility,
        // so the double-tap overlay still lines up with it.
        if (!MPCommonFunctions.show1XQuantity && item.quantity == 1.0) {
            tvItemQty.text = "90"
            invisible(tvItemQty)
        } else {
            tvItemQty.text = item.qtyStringBuilder
            show(tvItemQty)
        }

        // itemCost is the base for the card surcharge: price times quantity, e.g. 2.50 x 4 = 10.0.
        // Weighted items use the weight instead, e.g. 2.50 x 1.2 = 3.0. A comped item counts as 0
        // and shows a zero currency amount in dark text.
        var priceString = item.priceStringBuilder
        var itemCost = (item.itemPrice * (item.quantity ?: 0.0))
        if (item.enableWeight == 1) {
            itemCost = (item.itemWeight ?: 0.0) * item.itemPrice
        }
        if ((item.comp != null)) {
            priceString = SpannableStringBuilder(0.0.getAmountWithCurrency())
            tvPrice.setTextColor(MPTheme.darkColor)
            itemCost = 0.0
        }
        tvPrice.text = priceString


        // percent falls back to 0 when surchargePercent is null, so the card price branch needs
        // showCardPrice, a non-null percent and a value above 0.
        val percent = item.surchargePercent ?: 0.0
        if (item.showCardPrice && item.surchargePercent != null && percent > 0) {
            // When cash discount is both set up and enabled in configuration, the card total is
            // shown with the item's own price text. Only otherwise is the surcharge worked out
            // here.
            if (MPCommonFunctions.isCashDiscountSetup == 1 && MPConfigurationManager.getConfigurationIntValueForKey(
                    "enableCashDiscount",
                    0
                ) == 1
            ) {
                show(lblCardTotal)

            } else {
                // The surcharge is the percent of the line total minus the percent of the
                // discount, each rounded to two decimals. At 3% on 20.00 with a 5.00 discount,
                // 0.60 - 0.15 = 0.45, so priceString becomes 20.45. It feeds lblCardTotal further
                // down, while tvPrice already holds the plain price.
                var calcCardCharges = (percent * itemCost / 100.0).roundTo2Decimal()
                val discCardCharges = item.discount ?: 0.0
                val disc2CardCharges =
                    (discCardCharges * percent / 100.0).roundTo2Decimal()
                if (calcCardCharges > 0) {
                    calcCardCharges -= disc2CardCharges
                    val totBtn = calcCardCharges + itemCost
                    priceString = SpannableStringBuilder(totBtn.roundTo2Decimal().toString())
                }
                show(lblCardTotal)
            }
            // Items closed by card show only the card total; the plain price and the modifier
            // price are hidden.
            if (item.isClosedByCC) {
                hide(tvPrice)
                hide(tvModifierPrice)
            } else {
                show(tvPrice)
                show(tvModifierPrice)
            }
            // The card modifier price shows the same modPriceAttribute text that tvModifierPrice
            // gets later.
            if (item.modPriceAttribute != null) {

                lblCardModifierPrice.text = item.modPriceAttribute
                show(lblCardModifierPrice)

            } else {
                hide(lblCardModifierPrice)
            }
        } else {
            hide(lblCardTotal)
            hide(lblCardModifierPrice)
            show(tvPrice)
        }

        if (item.ratePerItem.isNotEmpty()) {
            lblRatePerItem.text = item.ratePerItem
            show(lblRatePerItem);
        } else {
            hide(lblRatePerItem);
        }

        if (item.note.isNullOrEmpty()) {
            hide(tvItemNote)
        } else {
            tvItemNote.text = item.note
            show(tvItemNote)
        }

        if (item.lblReturned.isNotEmpty()) {
            lblReturned.text = item.lblReturned
            lblReturnedAmount.text = item.lblReturnedAmount
            show(lblReturned)
            show(lblReturnedAmount)
        } else {
            hide(lblReturned)
            hide(lblReturnedAmount)
        }

        val modprice = item.modifierPrice
        // When only modifiers carry a price (modifier price above 0 and item price exactly 0),
        // both the price and the card total are hidden. Otherwise lblCardTotal gets the currency
        // symbol plus priceString. A closed return adds a leading minus and a trailing R, e.g.
        // -$20.45 R for a $ symbol.
        if ((modprice ?: 0.0)> 0.0 && item.itemPrice == 0.0) {
            hide(tvPrice)
            hide(lblCardTotal)
        } else {
            if (item.closeType == MPPaidOrderMark.RETURN.rawValue && item.isClosed == 1) {
                lblCardTotal.text =
                    "-" + MPLocationManager.currencySymbol + priceString.toString() + " R"
            } else {
                lblCardTotal.text = MPLocationManager.currencySymbol + priceString.toString()
            }
            // tvPrice is shown again unless the item is closed by card with a card price, which
            // hid it above.
            if (!(item.isClosedByCC && item.showCardPrice && percent > 0)) show(tvPrice)
        }

        // While a return is in process, the card total is rebuilt from item.price alone, with no
        // discount taken off. Price 10.00 at 3% gives 0.30, so the text is 10.3 formatted with
        // currency, followed by R.
        if (item.returnInProcess == 1) {
            if (item.showCardPrice && item.surchargePercent != null && percent > 0) {
                val roundTo2Decimal = (item.price * percent / 100.0).roundTo2Decimal()
                if (roundTo2Decimal > 0) {
                    val totalAll =
                        roundTo2Decimal + item.price
                    lblCardTotal.text = totalAll.getAmountWithCurrency() + " R"
                }

            }
        }

        if (item.enableWeight != 1) {
            if (item.itemType == 5) {
                lblWeight.text =
                    item.quantity?.roundTo2Decimal().toString() + "@" + item.itemPrice.getAmountWithCurrency() + "/hr"
                tvItemQty.text = item.quantity?.getAmountDoubleDigitDecimal()
                hide(lblRatePerItem);
                show(lblWeight);
            } else if (item.itemType == 6) {
                val unit = item.unitName ?: "Inches"
                lblWeight.text =
                    item.quantity?.getAmountDoubleDigitDecimal() + "@" + item.itemPrice.getAmountWithCurrency() + "/" + unit
                tvItemQty.text = item.quantity?.getAmountDoubleDigitDecimal()
                hide(lblRatePerItem);
                show(lblWeight);
            } else {
                hide(lblWeight);
            }
        } else {
            val unit = item.unitName ?: "lb"
            val unitWeight = item.itemWeight ?: 0.0
            lblWeight.text =
                unitWeight.getAmountDoubleDigitDecimal() + "@" + item.itemPrice.getAmountWithCurrency() + "/" + unit
            hide(lblRatePerItem);
            show(lblWeight);
        }

        if (item.isClearance == 1) {
            lblClearance.text = R.string.clearance.localizedString()
            show(lblClearance);
        } else {
            hide(lblClearance);
        }

        // Inventory errors show as the red bold warning line, which setFrameOfActivityView places
        // near the bottom of the row.
        if (item.inventoryError.isNullOrEmpty().not()) {
            lblWarning.text = item.inventoryError
            show(lblWarning);
        } else {
            hide(lblWarning);
        }

        // Modifier name, price and quantity arrive as prebuilt text, and the modifier price
        // follows the same card-closed rule as tvPrice.
        if (item.modstringbuilder.isNullOrEmpty().not()) {
            tvModifierName.text = item.modstringbuilder
            tvModifierPrice.text = item.modPriceAttribute
            tvModifierQty.text = item.modQuantityAttribute

            show(tvModifierName)
            if (!(item.isClosedByCC && item.showCardPrice && percent > 0)) show(tvModifierPrice)
            show(tvModifierQty)
        } else {
            hide(tvModifierName)
            hide(tvModifierPrice)
            hide(tvModifierQty)
        }

        if (item.eventName.isNullOrEmpty()) {
            hide(tvEventName)
            hide(tvEventPrice)
        } else {
            tvEventName.text = item.eventName
            if (item.eventDiscount.isNullOrEmpty().not()) {
                tvEventPrice.text = item.eventDiscount
                show(tvEventPrice)
            } else hide(tvEventPrice)

            show(tvEventName)
        }

        if (item.customFieldsLabel.isNullOrEmpty().not()) {
            tvCustomName.text = item.customFieldsLabel
            show(tvCustomName)
        } else hide(tvCustomName)

        if (item.extraAttributedText.isNullOrEmpty().not()) {
            lblExtraFieldsText.text = item.extraAttributedText
            lblExtraFieldsValue.text = item.extraAttributedPrice
            show(lblExtraFieldsText)
            show(lblExtraFieldsValue)
        } else {
            hide(lblExtraFieldsText)
            hide(lblExtraFieldsValue)
        }

        // Comped items replace the discount line with the localized comp label in orange and show
        // no value. Other items reset the color to dark, because the same label may have been
        // orange for a previous item.
        if (item.closeType == MPPaidOrderMark.COMP.rawValue) {
            lblDiscountText.text = R.string.comp.localizedString()
            lblDiscountText.setTextColor(MPTheme.colorOrange)
            show(lblDiscountText)
            hide(lblDiscountVal)
        } else {
            lblDiscountText.setTextColor(MPTheme.darkColor)
            if (item.discountAttributedText.isNullOrEmpty().not()) {
               lblDiscountText.text = item.discountAttributedText
                show(lblDiscountText)
            } else hide(lblDiscountText)

            if (item.discountAttributedPrice.isNullOrEmpty().not()) {
                lblDiscountVal.text = item.discountAttributedPrice
                show(lblDiscountVal)
            } else hide(lblDiscountVal)
        }

        // In check mode, or when neither note nor delete is allowed, the panel container is
        // detached from this view. Otherwise it is added back only if absent, because adding a
        // view that already has a parent throws.
        if ((!item.showNoteOption && !item.showDeleteOption) || MPAddOrderManager.isCheckEnable) {
            hide(ivNote)
            hide(ivDelete)

            hide(mpFrameView)
            hide(mpDeleteFrameView)
            hide(mpNoteFrameView)

            if (indexOfChild(mpFrameView) != -1) {
                removeView(mpFrameView)
            }
            setPadding(0, 0, 0, 0);

        } else {
            if (item.showNoteOption) {
                show(ivNote)
                show(mpNoteFrameView)
            } else {
                hide(ivNote)
                hide(mpNoteFrameView)
            }

            if (item.showDeleteOption) {
                show(ivDelete)
                show(mpDeleteFrameView)
            } else {
                hide(ivDelete)
                hide(mpDeleteFrameView)
            }

            show(mpFrameView)

            if (indexOfChild(mpFrameView) == -1) {
                addView(mpFrameView)
            }

            setPadding(0, 0, 0, 0);
        }
        // The EBT icon is set to GONE rather than hidden, so the layout passes skip it and the
        // name moves back to the radio-shifted edge.
        lblEBTIcon.visibility = if (item.ebtEligible == 1) View.VISIBLE else View.GONE

        // unitPerBox is rounded to the nearest whole number, so 11.6 shows 12 UNITS/CASE. It is
        // shown only when the store enables unit per case.
        if (!isNilOrZero(item.unitPerBox) && MPCommonFunctions.enableUnitPerCase) {
            val units = item.unitPerBox?.roundToInt() ?: 0
            lblUnitPerCase.text = "$units UNITS/CASE"
            show(lblUnitPerCase)
        } else {
            hide(lblUnitPerCase)
        }

        // Coloring runs after all text is set, so it overrides colors chosen above.
        // markWholeCartRed runs after markCartWithPayType, so a return in process is red even for
        // an open item whose colors were just reset.
        markCartWithPayType(item)
        if (item.returnInProcess == 1) {
            markWholeCartRed()
        }

        // The background is set last, because its choice depends on the radio icon's visibility
        // set at the top of this method.
        setBgColor()

    }



    // MARKING THE CART WITH THE TYPE OF PAYMENT
    private fun markCartWithPayType(item:CBCartTableCellItemDM){
        // Closed no-sale and voided items are faded, and closed returns are colored red.
        if(item.isClosed == 1){
            if(item.closeType == MPPaidOrderMark.NOSALE.rawValue){

                markCartFaded()
            }
            else if(item.closeType == MPPaidOrderMark.VOIDED.rawValue){
                markCartFaded()
            }
            else if(item.closeType == MPPaidOrderMark.RETURN.rawValue){
                markWholeCartRed()
            }
        }
        else{
            // Open items get full opacity and default colors back, because a recycled view may
            // still hold the faded alpha or the red of a returned item.
            markCartUnFaded()
            markCartDefaultColor(item)
        }
    }
    /**
     * Restores the default text colors. A comped item's price keeps the dark color set in
     * setDataForView, and the modifier prices always go back to dark.
     */
    private fun markCartDefaultColor(item: CBCartTableCellItemDM){
        tvItemName.setTextColor(defaultTextColors)
        tvModifierName.setTextColor(defaultTextColors)
        tvModifierQty.setTextColor(defaultTextColors)
        tvItemQty.setTextColor(defaultTextColors)
        if (item.comp == null) tvPrice.setTextColor(defaultTextColors)
        tvModifierPrice.setTextColor(MPTheme.getDarkColor())
        lblCardModifierPrice.setTextColor(MPTheme.getDarkColor())
    }
    /**
     * Colors the name, quantity and price labels with red lightened by lighterColor at 0.1f; note,
     * discount and the other labels keep their colors.
     */
    private fun markWholeCartRed(){
        tvItemName.setTextColor(lighterColor(MPTheme.redColor,0.1f))
        tvModifierName.setTextColor(lighterColor(MPTheme.redColor,0.1f))
        tvModifierQty.setTextColor(lighterColor(MPTheme.redColor,0.1f))
        tvItemQty.setTextColor(lighterColor(MPTheme.redColor,0.1f))
        tvPrice.setTextColor(lighterColor(MPTheme.redColor,0.1f))
        tvModifierPrice.setTextColor(lighterColor(MPTheme.redColor,0.1f))
        lblCardModifierPrice.setTextColor(lighterColor(MPTheme.redColor,0.1f))
    }
    private fun markCartFaded(){

        // Dims the main text to 40% opacity; markCartUnFaded sets the same seven views back to
        // 1.0.
        tvItemQty.alpha = 0.4f
        tvItemNote.alpha = 0.4f
        tvPrice.alpha = 0.4f
        tvModifierName.alpha = 0.4f
        tvItemName.alpha = 0.4f
        lblExtraFieldsText.alpha = 0.4f
        lblExtraFieldsValue.alpha = 0.4f
    }
    private fun markCartUnFaded(){

        tvItemQty.alpha = 1.0f
        tvItemNote.alpha = 1.0f
        tvPrice.alpha = 1.0f
        tvModifierName.alpha = 1.0f
        tvItemName.alpha = 1.0f
        lblExtraFieldsText.alpha = 1.0f
        lblExtraFieldsValue.alpha = 1.0f
    }

    //SETTING THE BACKGROUND
    private fun setBgColor() {
        // A newly added, non-temporary item fades from green to white first
        if(shouldAnimateOnNewItem && item?.isLatestItem == true && item?.isTempItem != 1) {
            // applyColorFade calls setBgColor again when the animation ends. By then isLatestItem
            // is false, so that call takes the static branch and applies the final border and
            // fill.
            applyColorFade(MPTheme.greenBtnColor, MPTheme.whiteColor)
        }
        else {
            // A checked row (radio icon visible) gets a gray fill. Otherwise a temporary item gets
            // red lightened at 0.8f and any other item white, all with a gray border of the
            // default width.
            if (ivRadioButton.visibility == View.VISIBLE) {
                addBorderWithBg(MPTheme.borderGrayColor,
                    MPTheme.borderGrayColor, borderWidth = MPUtility.kDefaultBorderWidth())
            }
            else {
                //  Light red background for the temp items in the cart
                if (item?.isTempItem != 1) {

                    addBorderWithBg(MPTheme.borderGrayColor,
                        MPTheme.whiteColor, borderWidth = MPUtility.kDefaultBorderWidth())
                }
                else {
                    addBorderWithBg(MPTheme.borderGrayColor,
                        lighterColor(MPTheme.redColor, 0.8f), borderWidth = MPUtility.kDefaultBorderWidth())
                }
            }
        }
    }

    private fun fadeNewItem() {
        val colorFrom = MPTheme.colorGreen
        val colorTo = MPTheme.whiteColor

        // Animates the background from colorGreen to white over 3000 ms, blending each ARGB
        // channel, with no end listener.
        ObjectAnimator.ofObject(this, "backgroundColor", ArgbEvaluator(), colorFrom, colorTo).apply {
            duration = 3000
            start()
        }
    }

    private fun applyColorFade(fromColor: Int, toColor: Int) {
        // ObjectAnimator drives the view's backgroundColor property by calling setBackgroundColor
        // on every frame, with values blended per channel by ArgbEvaluator.
        ObjectAnimator.ofObject(this, "backgroundColor", ArgbEvaluator(),
            fromColor, toColor).apply {

            duration = 2000 // animation duration in milliseconds
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    setBgColor()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            start()
        }
        // These lines run right after start(), not when the fade ends. The item is marked as no
        // longer latest so later binds skip the fade, and the listener is told at once.
        item?.isLatestItem = false
        listener.itemFadedCompleted(item?.cartID ?: "")
    }


    /**
     * Measures the visible labels for the given width and returns the total row height.
     * The padding added after the last measured label is taken off again at the end.
     */
    fun getRequiredHeight(fullWidth: Int): Int {
        // Follows the same row order, widths and gaps as setFrameOfActivityView but only measures
        // and sets no layout params. Its result therefore depends on the visibility the last
        // setDataForView left.
        var topHeight = verticalPadding
        val fullWidthDouble = fullWidth.toDouble()
        val nameWidthDouble = 0.6 * fullWidthDouble
        // The name width is 60% of fullWidth, rounded, so fullWidth 500 gives 300.
        val nameWidth = nameWidthDouble.roundToInt()
        if (tvPositionName.visibility == View.VISIBLE) {
            tvPositionName.measure(0, 0)
            topHeight += tvPositionName.measuredHeight + MPUtility.kDefaultInternalSmallPadding() / 3
        }
        tvItemName.measure(
            View.MeasureSpec.makeMeasureSpec(nameWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // leftOffset and ebtWidth play the roles of startPingX and startPingXForEBTIcon. Only
        // their difference is used, to size the event and to-go lines.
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
        tvPrice.measure(0, 0)
        if (lblCardTotal.visibility == View.VISIBLE) {
            lblCardTotal.measure(0, 0)
        }
        tvItemName.measure(
            View.MeasureSpec.makeMeasureSpec(nameWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // With verticalPadding 8, a one-line name 40 tall and a 4 px gap, height is 8 + 40 + 4 =
        // 52. If nothing else is visible, lastPadding stays 0 and the method returns 52 + 8 = 60.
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
            // The modifier name uses the same 60% cap as the item name, so it wraps at the same
            // width.
            val modifierNameWidth = nameWidthDouble.roundToInt()
            (fullWidthDouble * 0.3).roundToInt()
            tvModifierPrice.measure(0, 0)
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
        var lastPadding: Int
        if (lblExtraFieldsValue.visibility == View.VISIBLE) {
            lblExtraFieldsText.measure(0, 0)
            lblExtraFieldsValue.measure(0, 0)
            lastPadding = MPUtility.kDefaultExtraSmallPadding()
            height += lblExtraFieldsText.measuredHeight + lastPadding
        } else {
            lastPadding = 0
        }
        if (lblDiscountText.visibility == View.VISIBLE) {
            lblDiscountText.measure(0, 0)
            if (lblDiscountVal.visibility != View.VISIBLE) {
                // As in the layout pass, the discount text adds height only when there is no value
                // on its line.
                height += lblDiscountText.measuredHeight
            }
        }
        if (lblDiscountVal.visibility == View.VISIBLE) {
            lblDiscountVal.measure(0, 0)
            lastPadding = MPUtility.kDefaultExtraSmallPadding()
            height += lblDiscountVal.measuredHeight + lastPadding
        }
        if (tvEventName.visibility == View.VISIBLE) {
            // The event line starts half a small gap lower. height is rebuilt from that top, so
            // both the half gap and the line's own trailing gap are counted.
            val eventTop = height + MPUtility.kDefaultExtraSmallPadding() / 2
            tvEventName.measure(0, 0)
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
        // The returned, warning, hold and hold-time rows each add their height plus their own gap,
        // and that gap is recorded as lastPadding.
        if (lblReturned.visibility == View.VISIBLE) {
            lblReturnedAmount.measure(0, 0)
            lblReturned.measure(0, 0)
            lastPadding = MPUtility.kDefaultInternalSmallPadding()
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
        // The last row's trailing gap is taken off and the bottom inset added: a height of 120
        // with verticalPadding 8 and lastPadding 4 returns 124.
        return height + verticalPadding - lastPadding
    }
}
