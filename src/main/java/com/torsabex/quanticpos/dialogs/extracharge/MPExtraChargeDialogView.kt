/*
 * Builds an extra-charge dialog with a top bar over a scroll view that holds an amount field, a
 * percent field, a reason field, an "or" badge and rows built at runtime for existing charges and
 * predefined charges. The caller fills the data lists with createDiscountItemsFromArray and
 * addExistingECharge, then calls handleVisibility, then setFrameOfActivityView, which lays
 * everything out top to bottom by advancing currentY and builds the rows. Selection state lives in
 * currentDiscPosition, which the text watchers and predefined buttons share. Picking a predefined
 * charge empties the typed fields, and typing into a field while a charge is picked drops the
 * pick, with VoidCompListener told of selections and removals. Before rebuilding, clearCustomBtns
 * must remove the old rows.
 */
package com.torsabex.quanticpos.dialogs.extracharge

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.dialogs.voidcomp.VoidCompListener
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCheckCartExtraCharge
import com.torsabex.quanticpos.model.cbmodels.CBExtraCharge
import com.torsabex.quanticpos.model.datamodels.MPPredefinedDiscountItemDM
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.max

/**
 * Root view of the extra-charge dialog; all layout is absolute, with positions computed in
 * setFrameOfActivityView rather than by layout rules.
 */
class MPExtraChargeDialogView(
    var ctx: Context,
    var listener: VoidCompListener,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    /**
     * Sits at y = 0 and fixes how far down the scroll view starts.
     */
    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Single child of scrollView, holding every field, icon and generated row.
     */
    private lateinit var contentView: MPBaseView
    private lateinit var scrollView: ScrollView
    lateinit var txtChargeAmt: MPIconTextField
    lateinit var txtReason: MPIconTextField
    lateinit var txtChargePercent: MPIconTextField

    /**
     * Rows for existing charges, in the same order as aryDisplayExistsDiscount.
     */
    private val discountExitsBtnList = ArrayList<MPBaseView>()
    /**
     * Predefined-charge buttons; an index here matches the same index in aryDisplayPreDiscount and
     * the button's tag, which is how a tap maps back to its item.
     */
    private val preDiscountBtsList = ArrayList<MaterialTextView>()
    /**
     * Predefined charges offered for selection, copied from CBExtraCharge by
     * createDiscountItemsFromArray.
     */
    private val aryDisplayPreDiscount = ArrayList<MPPredefinedDiscountItemDM>()
    /**
     * Charges already applied, copied from CBCheckCartExtraCharge by addExistingECharge.
     */
    private val aryDisplayExistsDiscount = ArrayList<MPPredefinedDiscountItemDM>()

    private lateinit var tvOR: MaterialTextView
    lateinit var tvTitle: MaterialTextView
    private lateinit var tvTitleExists: MaterialTextView
    private lateinit var ivDollar: MaterialTextView
    private lateinit var ivPercent: MaterialTextView
    private lateinit var ivEdit: MaterialTextView

    private var currentPosition: Int
    /**
     * Index of the selected predefined button, or -1 when none is selected.
     */
    private var currentDiscPosition: Int
    /** Property form of getSelectedReasonPosition(), as MPExtraChargeDialog reads it. */
    @get:JvmName("selectedReasonPositionValue") val selectedReasonPosition: Int get() = getSelectedReasonPosition()
    /**
     * Running top offset inside contentView; each placed view moves it down by its height plus a
     * gap.
     */
    private var currentY = 0
    /**
     * Border width shared by every generated button and row.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    lateinit var separator: View

    /**
     * Views are created and styled first; the selection index starts at -1, meaning nothing
     * selected.
     */
    init {
        initializeAllView()
        currentPosition = -1
        currentDiscPosition = -1
    }

    /**
     * Children are added in a fixed order, and later children draw above earlier ones, so the
     * currency, percent and pencil labels sit over the left edge of their text fields, and tvOR
     * sits over the separator line.
     */
    private fun initializeAllView() {

        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)
        // Putting the content inside the scroll view lets the form scroll when it is taller than
        // the dialog.
        scrollView.addView(contentView)

        txtChargeAmt = MPIconTextField(ctx)
        contentView.addView(txtChargeAmt)

        txtChargePercent = MPIconTextField(ctx)
        contentView.addView(txtChargePercent)

        txtReason = MPIconTextField(ctx)
        contentView.addView(txtReason)

        tvTitle = MaterialTextView(ctx)
        contentView.addView(tvTitle)

        tvTitleExists = MaterialTextView(ctx)
        contentView.addView(tvTitleExists)

        ivDollar = MaterialTextView(ctx)
        contentView.addView(ivDollar)

        ivPercent = MaterialTextView(ctx)
        contentView.addView(ivPercent)

        ivEdit = MaterialTextView(ctx)
        contentView.addView(ivEdit)

        separator = View(ctx)
        contentView.addView(separator)

        tvOR = MaterialTextView(ctx)
        contentView.addView(tvOR)

        // Stretches contentView to at least the scroll view's height when the form is short.
        scrollView.isFillViewport = true
        addView(scrollView)

        designActivityView()
    }

    /**
     * Sets text, fonts, colours, input types and padding, then attaches the text watchers that
     * keep typed values and predefined selection mutually exclusive.
     */
    private fun designActivityView() {

        setBackgroundColor(MPTheme.whiteColor)

        vwTopBar.setTitleForHeader(localizedString(R.string.extra_charge), localizedString(R.string.apply));

        val strAmt = ctx.getString(R.string.extra_charge)
        txtChargeAmt.setPlaceholderText(strAmt)
        txtChargeAmt.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        // The amount field accepts decimal numbers; the percent field below has no decimal flag,
        // so it takes whole numbers only.
        txtChargeAmt.editText.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER

        val strPercent = ctx.getString(R.string.extra_charge) + " %"
        txtChargePercent.setPlaceholderText(strPercent)
        txtChargePercent.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        txtChargePercent.editText.inputType = InputType.TYPE_CLASS_NUMBER

        val strReason = ctx.getString(R.string.reason)
        txtReason.setPlaceholderText(strReason)
        txtReason.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        txtReason.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS

        ivDollar.text = MPLocationManager.currencySymbol
        ivDollar.setTextColor(MPTheme.darkColor)
        ivDollar.setCustomTextSize(R.dimen._9ssp)
        ivDollar.typeface = MPTheme.semiBoldFont
        // measure(0, 0) passes UNSPECIFIED specs, so the label takes its natural size and
        // measuredWidth is usable on the next lines.
        ivDollar.measure(0, 0)

        val lineTitlePadding =
            (MPUtility.kDefaultInternalMediumPadding() + MPUtility.kDefaultExtraSmallPadding())
        // The amount text is pushed right by the wider of the default gap and the currency symbol;
        // e.g. with a gap of 20 px and a symbol 30 px wide, paddingDollar is 30 and the left
        // padding grows by the small padding plus 30.
        val paddingDollar = max(lineTitlePadding, ivDollar.measuredWidth)
        val paddingAmt = (MPUtility.kDefaultInternalSmallPadding() + paddingDollar)
        txtChargeAmt.editText.setPadding(
            txtChargeAmt.editText.paddingLeft + paddingAmt,
            txtChargeAmt.editText.paddingTop,
            txtChargeAmt.editText.paddingRight,
            txtChargeAmt.editText.paddingBottom
        )

        // The percent and reason fields use the fixed gap only, since their icons are not measured
        // here.
        txtChargePercent.editText.setPadding(
            txtChargePercent.editText.paddingLeft + MPUtility.kDefaultInternalMediumPadding() + MPUtility.kDefaultExtraSmallPadding(),
            txtChargePercent.editText.paddingTop,
            txtChargePercent.editText.paddingRight,
            txtChargePercent.editText.paddingBottom
        )

        txtReason.editText.setPadding(
            txtReason.editText.paddingLeft + MPUtility.kDefaultInternalMediumPadding() + MPUtility.kDefaultExtraSmallPadding(),
            txtReason.editText.paddingTop,
            txtReason.editText.paddingRight,
            txtReason.editText.paddingBottom
        )

        tvTitle.text = localizedString(R.string.add_extra_charge_or_amount)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.setCustomTextSize(R.dimen._9ssp)
        tvTitle.typeface = MPTheme.regularFont

        tvTitleExists.text = localizedString(R.string.existing_discount)
        tvTitleExists.setTextColor(MPTheme.darkColor)
        tvTitleExists.setCustomTextSize(R.dimen._9ssp)
        tvTitleExists.typeface = MPTheme.regularFont

        ivEdit.text = localizedString(R.string.icon_edit_pencil)
        ivEdit.setTextColor(MPTheme.darkColor)
        ivEdit.setCustomTextSize(R.dimen._8ssp)
        ivEdit.typeface = MPTheme.fontIcon

        ivPercent.text = "%"
        ivPercent.setTextColor(MPTheme.darkColor)
        ivPercent.setCustomTextSize(R.dimen._10ssp)
        ivPercent.typeface = MPTheme.regularFont

        separator.setBackgroundColor(MPTheme.borderGrayColor)

        tvOR.setCustomTextSize(R.dimen._9ssp)
        tvOR.text = localizedString(R.string.or)
        tvOR.setTextColor(MPTheme.whiteColor)
        tvOR.gravity = Gravity.CENTER
        tvOR.typeface = MPTheme.regularFont
        tvOR.setPadding(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )
        // The badge's measured width serves as its corner radius here and later as both its width
        // and height, which makes it a round badge.
        tvOR.measure(0, 0)
        tvOR.addCornerRadius(MPTheme.darkGrayColor2, tvOR.measuredWidth)

        contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding())

        isFocusable = true
        isFocusableInTouchMode = true

        // Typing a non-empty amount while a predefined charge is selected clears the percent field
        // and the selection. Passing -1 to onPreDefinedDiscountSelect repaints every button as
        // unselected. Clearing a field to an empty string never enters this branch, which stops
        // the clearing calls in onPreDefinedDiscountSelect from looping back here.
        txtChargeAmt.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(start: Editable?) {
                if (start != null && start.isNotEmpty() && currentDiscPosition != -1) {
                    txtChargePercent.setText("")
                    currentDiscPosition = -1
                    onPreDefinedDiscountSelect(currentDiscPosition);
                }
            }

            override fun beforeTextChanged(
                start: CharSequence?,
                before: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(start: CharSequence?, before: Int, count: Int, after: Int) {}
        })

        // Same rule for the percent field, which also tells the listener the selection is gone by
        // passing null before repainting the buttons.
        txtChargePercent.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(start: Editable?) {
                if (start != null && start.isNotEmpty() && currentDiscPosition != -1) {
                    txtChargeAmt.setText("")

                    currentDiscPosition = -1
                    listener.onPreDiscountSelect(null)
                    onPreDefinedDiscountSelect(currentDiscPosition);
                }
            }

            override fun beforeTextChanged(
                start: CharSequence?,
                before: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(start: CharSequence?, before: Int, count: Int, after: Int) {}
        })
    }

    /**
     * Reads this view's layoutParams width and height, so they must be set before the call.
     * handleVisibility must run first, because the badge is only placed when visible. The
     * generated rows are appended at the end, so a repeat call needs clearCustomBtns first,
     * because the create methods empty their lists without removing the old views.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            width,
            vwTopBar.requiredHeight
        )
        vwTopBar.setFrameOfView()

        // The scroll view fills the space under the top bar; e.g. a height of 600 and a top bar of
        // 80 leave 520.
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.requiredHeight,
            width,
            height - vwTopBar.requiredHeight
        )

        // Frame layout params because a ScrollView's child is laid out by a FrameLayout.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0, 0,
            width,
            height - vwTopBar.requiredHeight
        )

        currentY =

            MPUtility.kDefaultInternalMediumPadding()
        // The side margin is twice the default and is taken from both sides; e.g. width 500 and a
        // default of 10 give leftPadding 20 and contentWidth 460.
        val leftPadding = MPUtility.kDefaultLeftSidePadding()*2
        val contentWidth = width - (leftPadding*2)

        // The existing-charges heading and its rows are only laid out when there is at least one
        // existing charge; createExistDiscButtons advances currentY past them.
        if (aryDisplayExistsDiscount.isNotEmpty()) {
            tvTitleExists.measure(0, 0)
            tvTitleExists.layoutParams = MPUtility.getConstraintLayoutParam(
                leftPadding,
                currentY,
                contentWidth,
                tvTitleExists.measuredHeight
            )
            currentY += tvTitleExists.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
            createExistDiscButtons()
        }

        tvTitle.measure(0, 0)
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            leftPadding,
            currentY,
            contentWidth,
            tvTitle.measuredHeight
        )
        currentY += tvTitle.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        txtChargeAmt.measure(0, 0)
        txtChargeAmt.layoutParams = MPUtility.getConstraintLayoutParam(
            leftPadding,
            currentY,
            contentWidth,
            txtChargeAmt.measuredHeight
        )
        txtChargeAmt.setFrameOfView()
        currentY += txtChargeAmt.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        ivDollar.measure(0, 0)
        // The currency symbol sits just inside the amount field's left edge, vertically centred on
        // the field, in the space opened by the padding set in designActivityView.
        ivDollar.layoutParams = MPUtility.getConstraintLayoutParam(
            leftPadding + MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.centerOriginByViewV(txtChargeAmt, ivDollar),
            ivDollar.measuredWidth,
            ivDollar.measuredHeight
        )

        txtChargePercent.measure(0, 0)
        txtChargePercent.layoutParams = MPUtility.getConstraintLayoutParam(
            leftPadding,
            currentY,
            contentWidth,
            txtChargePercent.measuredHeight
        )
        txtChargePercent.setFrameOfView()
        currentY += txtChargePercent.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        ivPercent.measure(0, 0)
        ivPercent.layoutParams = MPUtility.getConstraintLayoutParam(
            leftPadding + MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.centerOriginByViewV(txtChargePercent, ivPercent),
            ivPercent.measuredWidth,
            ivPercent.measuredHeight
        )

        txtReason.measure(0, 0)
        // The reason field is given extra height equal to the medium padding, and currentY
        // advances by the same amount.
        txtReason.layoutParams = MPUtility.getConstraintLayoutParam(
            leftPadding,
            currentY,
            contentWidth,
            txtReason.measuredHeight + MPUtility.kDefaultInternalMediumPadding()
        )
        txtReason.setFrameOfView()
        currentY += txtReason.measuredHeight + MPUtility.kDefaultInternalMediumPadding()

        ivEdit.measure(0, 0)
        // The pencil icon is centred on the reason field, then nudged down by the small padding.
        ivEdit.layoutParams = MPUtility.getConstraintLayoutParam(
            leftPadding + MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.centerOriginByViewV(txtReason, ivEdit) + MPUtility.kDefaultInternalSmallPadding(),
            ivEdit.measuredWidth,
            ivEdit.measuredHeight
        )

        // Only laid out when predefined charges exist, as set by handleVisibility. The separator
        // spans the full width and is centred vertically on the badge, so the line appears to run
        // behind it.
        if (tvOR.visibility == View.VISIBLE) {
            tvOR.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(width, tvOR.measuredWidth),
                currentY,
                tvOR.measuredWidth,
                tvOR.measuredWidth
            )

            separator.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                MPUtility.centerOriginByViewV(tvOR, separator),
                width,
                customSizeDimens(R.dimen._1sdp).toInt()
            )

            currentY += tvOR.measuredHeight + MPUtility.kDefaultInternalSmallPadding() + customSizeDimens(R.dimen._1sdp).toInt()
        }

        currentY += MPUtility.kDefaultInternalSmallPadding()

        // Predefined-charge buttons come last, below the badge.
        createPreDiscountButtons()
    }

    /**
     * Creates one bordered text button per predefined charge, stacked from currentY. The button's
     * tag stores its index, so a tap calls onPreDefinedDiscountSelect with that index. Margins
     * here use kDefaultSidePadding rather than the left-side padding used for the fields.
     */
    fun createPreDiscountButtons() {
        preDiscountBtsList.clear()

        val btnPadding = MPUtility.kDefaultInternalSmallPadding()

        val viewWidth = layoutParams.width
        val startX =  MPUtility.kDefaultSidePadding() * 2
        val contentWidth = viewWidth - (startX*2)

        for (i in 0 until aryDisplayPreDiscount.size) {
            val objBtn = aryDisplayPreDiscount[i]

            val btnPreDis = MaterialTextView(ctx)
            btnPreDis.text = objBtn.name
            btnPreDis.typeface = MPTheme.regularFont
            btnPreDis.setCustomTextSize(R.dimen._8ssp)
            btnPreDis.setTextColor(MPTheme.darkColor)
            btnPreDis.setPadding(btnPadding, btnPadding, btnPadding, btnPadding)
            btnPreDis.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.offWhiteColor, border, border, border, border)

            contentView.addView(btnPreDis)
            btnPreDis.measure(0, 0)


            btnPreDis.layoutParams = MPUtility.getConstraintLayoutParam(
                startX,
                currentY,
                contentWidth,
                btnPreDis.measuredHeight
            )

            btnPreDis.tag = i
            currentY += btnPreDis.measuredHeight + btnPadding

            btnPreDis.setOnClickListener {
                // The tag is always the Int index set above; a value that does not parse falls
                // back to 0.
                val tag = btnPreDis.tag.toString().toIntOrNull() ?: 0
                onPreDefinedDiscountSelect(tag)
            }

            preDiscountBtsList.add(btnPreDis)
        }

    }

    /**
     * Handles three cases. A new index selects that button, greys the rest, empties both fields
     * and notifies the listener. An index of -1 only repaints all buttons as unselected. Tapping
     * the selected index again deselects it; e.g. with 2 selected, tapping 2 sets the selection to
     * -1, while tapping 1 moves the selection to 1. Nothing happens while no buttons exist, and
     * any other index must be below the button count.
     */
    private fun onPreDefinedDiscountSelect(iPosition: Int) {

        if (preDiscountBtsList.size > 0) {
            // currentDiscPosition is updated before the fields are cleared, and the empty text
            // then written to them leaves the selection as it is.
            if (currentDiscPosition != iPosition && iPosition != -1) {
                currentDiscPosition = iPosition
                preDiscountBtsList[iPosition].addBorderWithBg(
                    MPTheme.borderGrayColor,
                    MPTheme.primaryColor, border, border, border, border
                )
                preDiscountBtsList[iPosition].setTextColor(MPTheme.whiteColor)

                for (j in 0 until preDiscountBtsList.size) {
                    if (iPosition != j) {
                        preDiscountBtsList[j].addBorderWithBg(
                            MPTheme.borderGrayColor,
                            MPTheme.offWhiteColor, border, border, border, border
                        )
                        preDiscountBtsList[j].setTextColor(MPTheme.darkGrayColor)
                    }
                }

                if (txtChargeAmt.text.isNotEmpty()) {
                    txtChargeAmt.setText("")
                    txtChargeAmt.clearFocus()
                }

                if (txtChargePercent.text.isNotEmpty()) {
                    txtChargePercent.setText("")
                    txtChargePercent.clearFocus()
                }

                // The listener is told only after both fields are empty, so it never sees a
                // predefined charge alongside a typed value.
                listener.onPreDiscountSelect(aryDisplayPreDiscount[iPosition])
            } else if (iPosition == -1) {
                for (i in 0 until preDiscountBtsList.size) {
                    preDiscountBtsList[i].addBorderWithBg(
                        MPTheme.borderGrayColor,
                        MPTheme.offWhiteColor, border, border, border, border
                    )
                    preDiscountBtsList[i].setTextColor(MPTheme.darkGrayColor)
                }
            } else {
                // Reached only when the tapped button is the one already selected; this toggles it
                // off without notifying the listener.
                if (currentDiscPosition == iPosition) {
                    currentDiscPosition = -1
                }
                preDiscountBtsList[iPosition].addBorderWithBg(
                    MPTheme.borderGrayColor,
                    MPTheme.offWhiteColor, border, border, border, border
                )
                preDiscountBtsList[iPosition].setTextColor(MPTheme.darkGrayColor)
            }
        }
    }

    /**
     * Replaces the predefined list with the id and name of each charge; no views are made until
     * setFrameOfActivityView runs.
     */
    fun createDiscountItemsFromArray(aryDis: ArrayList<CBExtraCharge>) {
        aryDisplayPreDiscount.clear()
        for (i in 0 until aryDis.size) {
            val objCmpItem = aryDis.get(i)

            val disItem = MPPredefinedDiscountItemDM()
            disItem.id = objCmpItem.chargeID
            disItem.name = objCmpItem.chargeName

            aryDisplayPreDiscount.add(disItem)
        }
    }

    /**
     * Replaces the existing-charge list with the name and id of each applied charge; its rows are
     * drawn later by createExistDiscButtons.
     */
    fun addExistingECharge(aryECharge: ArrayList<CBCheckCartExtraCharge>) {
        aryDisplayExistsDiscount.clear()

        for (i in 0 until aryECharge.size) {

            val disItem = aryECharge.get(i)

            val obj = MPPredefinedDiscountItemDM()
            obj.name = disItem.chargeName
            obj.id = disItem.chargeID

            aryDisplayExistsDiscount.add(obj)
        }
    }

    /**
     * Builds one red-tinted row per existing charge, with the name on the left and a remove label
     * on the right, starting at currentY and using the same side margin as the fields.
     */
    fun createExistDiscButtons() {
        discountExitsBtnList.clear()

        val padding = MPUtility.kDefaultInternalSmallPadding()

        val viewWidth = layoutParams.width
        val startX = MPUtility.kDefaultLeftSidePadding() * 2
        val contentWidth = viewWidth - (startX*2)

        for (i in 0 until aryDisplayExistsDiscount.size) {
            val objCmpItem = aryDisplayExistsDiscount[i]

            val tvDis = MaterialTextView(ctx)
            val tvDel = MaterialTextView(ctx)
            val btnDiscount = MPBaseView(ctx)

            tvDis.text = objCmpItem.name
            tvDis.typeface = MPTheme.regularFont
            tvDis.setCustomTextSize(R.dimen._8ssp)
            tvDis.setTextColor(MPTheme.redColor)
            tvDis.setPadding(0, padding, 0, padding)

            tvDel.text = localizedString(R.string.remove)
            tvDel.setCustomTextSize(R.dimen._8ssp)
            tvDel.typeface = MPTheme.regularFont
            tvDel.setTextColor(MPTheme.redColor)

            btnDiscount.addBorderWithBg(
                MPTheme.lightRedColor,
                MPTheme.lightRedColor, border, border, border, border
            )
            btnDiscount.addView(tvDis)
            btnDiscount.addView(tvDel)
            contentView.addView(btnDiscount)

            btnDiscount.layoutParams = MPUtility.getConstraintLayoutParam(
                startX, currentY,contentWidth
            )

            tvDis.measure(0, 0)
            tvDis.layoutParams = MPUtility.getConstraintLayoutParam(
                padding, 0, contentWidth, tvDis.measuredHeight
            )

            tvDel.measure(0, 0)
            // The remove label is right-aligned inside the row; e.g. contentWidth 460, a label
            // width of 60 and padding 8 put it at x = 392, centred vertically on the name.
            tvDel.layoutParams = MPUtility.getConstraintLayoutParam(
                contentWidth - tvDel.measuredWidth - padding,
                MPUtility.centerOriginByViewV(tvDis, tvDel),
                tvDel.measuredWidth,
                tvDel.measuredHeight
            )

            btnDiscount.tag = i
            // Measuring the row with its width capped at contentWidth and an unspecified height
            // gives a height taken from its children, which is then used to advance currentY.
            btnDiscount.measure(
                View.MeasureSpec.makeMeasureSpec(
                    contentWidth,
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            currentY += btnDiscount.measuredHeight + padding

            // Each label reports its own existing charge to the listener, which decides what to
            // remove; the row itself stays until the dialog is rebuilt.
            tvDel.setOnClickListener {
                listener.onRemoveDiscount(aryDisplayExistsDiscount[i])
            }

            discountExitsBtnList.add(btnDiscount)
        }

        // Extra gap between the last existing row and the heading that follows.
        currentY += MPUtility.kDefaultMediumPadding()
    }

    /**
     * Sets which optional parts are visible from the current data lists. It must run before
     * setFrameOfActivityView, which checks the badge's visibility.
     */
    fun handleVisibility() {
        if (aryDisplayExistsDiscount.isNotEmpty()) {
            tvTitleExists.show()
        } else {
            tvTitleExists.hide()
        }
        if (aryDisplayPreDiscount.isNotEmpty()) {
            tvOR.show()
            separator.show()
        } else {
            tvOR.hide()
            separator.hide()
        }
    }

    /**
     * Detaches every generated row and button from contentView and resets the selection to none.
     * The lists are emptied later, when the create methods run again.
     */
    fun clearCustomBtns() {
        if (preDiscountBtsList.isNotEmpty()) {
            for (btnPreDis in preDiscountBtsList) {
                contentView.removeView(btnPreDis)
            }
        }
        if (discountExitsBtnList.isNotEmpty()) {
            for (btnPreDis in discountExitsBtnList) {
                contentView.removeView(btnPreDis)
            }
        }
        currentDiscPosition = -1
        currentPosition = -1
    }

    /**
     * Returns the index of the selected predefined charge, or -1 when none is selected.
     */
    fun getSelectedReasonPosition(): Int {
        return currentDiscPosition
    }

    /**
     * Returns the text of txtChargeAmt.
     */
    fun getReasonTxt(): String {
        return txtChargeAmt.text
    }
}
