/*
 * Builds a full-screen tax exempt dialog. It has a top bar with an apply action above a scrolling
 * column. The column lists existing tax exempts with remove links, then a free-text reason field,
 * then tappable predefined reasons. A caller fills arrayReasons, passes existing exempts to
 * addExistingTaxExempt, calls handleVisibility, sets layoutParams and then calls
 * setFrameOfActivityView, which stacks every row by hand with a running currentY. Choosing a
 * predefined reason empties the text field and typing a reason drops the choice, so the caller
 * reads one or the other through selectedReasonPosition and reasonTxt.
 */
package com.torsabex.quanticpos.dialogs.taxexempt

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
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.centerOriginByViewV
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getFrameLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultLeftSidePadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultSidePadding
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.cbmodels.CBTaxExempt
import com.torsabex.quanticpos.model.datamodels.MPPredefineReasonDM
import com.torsabex.quanticpos.model.datamodels.MPPredefinedDiscountItemDM
import com.torsabex.quanticpos.utils.MPTheme.Companion.borderGrayColor
import com.torsabex.quanticpos.utils.MPTheme.Companion.darkColor
import com.torsabex.quanticpos.utils.MPTheme.Companion.darkGrayColor
import com.torsabex.quanticpos.utils.MPTheme.Companion.darkGrayColor2
import com.torsabex.quanticpos.utils.MPTheme.Companion.lightRedColor
import com.torsabex.quanticpos.utils.MPTheme.Companion.mediumFont
import com.torsabex.quanticpos.utils.MPTheme.Companion.primaryColor
import com.torsabex.quanticpos.utils.MPTheme.Companion.redColor
import com.torsabex.quanticpos.utils.MPTheme.Companion.regularFont
import com.torsabex.quanticpos.utils.MPTheme.Companion.whiteColor

/**
 * Remove links report through listener.onRemoveTaxExempt, while topBarListener goes only to the
 * top bar. All sizes come from layoutParams, so nothing is placed until setFrameOfActivityView
 * runs after the caller has set them.
 */
class MPTaxExemptDialogView(
    var ctx: Context,
    var listener: VoidCompListener,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {
    private lateinit var contentView: MPBaseView
    private lateinit var scrollView: ScrollView
    private lateinit var tvReasonTitle: MaterialTextView
    lateinit var txtReason: MPIconTextField
    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Holds one view per entry of arrayReasons at the same index. onReasonSelect reads
     * arrayReasons[i].bgColor for reasonBtsList[i], so arrayReasons must not change between
     * createButtons and a selection.
     */
    private val reasonBtsList = ArrayList<MaterialTextView>()
    /**
     * Index of the highlighted predefined reason, or -1 when none. It is set to -1 in init after
     * initializeAllView has run, and only listeners read it later.
     */
    private var currentPosition: Int
    /**
     * Filled directly by the caller before layout; its emptiness drives handleVisibility and its
     * order gives each button's tag.
     */
    val arrayReasons = ArrayList<MPPredefineReasonDM>()
    /**
     * Vertical cursor for the hand-placed layout; it is reset at the start of
     * setFrameOfActivityView and advanced by each placed row plus a small gap.
     */
    private var currentY = 0
    /**
     * One border width reused for all four sides of every bordered row and button.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    // MARK: Tax EXISTS
    private lateinit var tvTitleExists: MaterialTextView
    /**
     * Display items built by addExistingTaxExempt; a non-empty list makes setFrameOfActivityView
     * draw the existing section first.
     */
    private val aryDisplayExistsTax = ArrayList<MPPredefinedDiscountItemDM>()
    /**
     * Row containers kept only so clearCustomBtns can detach them from contentView.
     */
    private val taxExitsBtnList = ArrayList<MPBaseView>()

    // MARK: OR VIEW
    lateinit var separator: View
    lateinit var tvOR: MaterialTextView

    /**
     * Creates every fixed child once. The top bar and scroll view go on the root and the rest into
     * contentView, which is the scroll view's single child. Positions are set later, so the
     * addView order here only decides which view draws on top.
     */
    private fun initializeAllView() {

        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)
        scrollView.addView(contentView)


        txtReason = MPIconTextField(ctx)
        contentView.addView(txtReason)

        tvReasonTitle = MaterialTextView(ctx)
        contentView.addView(tvReasonTitle)

        preDefinedReasonTitle = MaterialTextView(ctx)
        contentView.addView(preDefinedReasonTitle)


        tvTitleExists = MaterialTextView(ctx)
        contentView.addView(tvTitleExists)

        separator = View(ctx)
        contentView.addView(separator)

        tvOR = MaterialTextView(ctx)
        contentView.addView(tvOR)

        // Stretches contentView to at least the viewport height when the rows are short.
        scrollView.isFillViewport = true
        addView(scrollView)

        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(whiteColor)
        vwTopBar.setTitleForHeader(
            localizedString(R.string.tax_exempt),
            localizedString(R.string.apply)
        )

        txtReason.setPlaceholderText(localizedString(R.string.reason))
        // Caps the reason at 200 characters and keeps it on one line.
        txtReason.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        txtReason.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        txtReason.editText.isSingleLine = true
        txtReason.editText.maxLines = 1
        txtReason.setLeftText(localizedString(R.string.icon_edit_pencil))
        txtReason.showLeftSideIcon()
        txtReason.showLeftSideTextSize(R.dimen._10ssp)

        tvTitleExists.text = localizedString(R.string.existing_tax_exempt)
        tvTitleExists.setTextColor(darkGrayColor)
        tvTitleExists.setCustomTextSize(R.dimen._9ssp)
        tvTitleExists.typeface = regularFont

        preDefinedReasonTitle.setCustomTextSize(R.dimen._9ssp)
        preDefinedReasonTitle.text = localizedString(R.string.pre_define_reason)
        preDefinedReasonTitle.setTextColor(darkGrayColor)
        preDefinedReasonTitle.typeface = regularFont

        tvReasonTitle.text = localizedString(R.string.please_enter_a_valid_tax_exempt_reason)
        tvReasonTitle.setTextColor(darkColor)
        tvReasonTitle.setCustomTextSize(R.dimen._8ssp)
        tvReasonTitle.typeface = regularFont

        separator.setBackgroundColor(borderGrayColor)

        tvOR.setCustomTextSize(R.dimen._9ssp)
        tvOR.text = localizedString(R.string.or)
        tvOR.setTextColor(whiteColor)
        tvOR.gravity = Gravity.CENTER
        tvOR.typeface = mediumFont
        tvOR.setPadding(
            kDefaultExtraSmallMediumPadding(),
            kDefaultExtraSmallMediumPadding(),
            kDefaultExtraSmallMediumPadding(),
            kDefaultExtraSmallMediumPadding()
        )
        // Measuring with 0, 0 passes UNSPECIFIED specs, giving the wrap-content size including
        // padding. tvOR is measured only here, and setFrameOfActivityView reuses this width for
        // both sides of the badge.
        tvOR.measure(0, 0)
        tvOR.addCornerRadius(darkGrayColor2, tvOR.measuredWidth)

        contentView.setPadding(0, 0, 0, kDefaultInternalMediumPadding())

        // Lets the root itself take focus, so clearFocus on the reason field after a predefined
        // pick has somewhere else to move focus.
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        // Typing a reason clears any selected predefined reason
        txtReason.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Only a non-empty edit while a reason is selected resets the choice. When
            // onReasonSelect empties the field, the empty text fails this check, so the selection
            // just made survives. Once the choice is -1, later keystrokes skip the reset.
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty() && currentPosition != -1) {
                    currentPosition = -1
                    onReasonSelect(currentPosition)
                }
            }

        })
    }

    /**
     * Requires layoutParams width and height to be set. Example with w 600, top bar height 80, h
     * 1000 and left side padding 10: the scroll area is 920 tall starting at y 80, and rows start
     * at x 20 with width 560.
     */
    fun setFrameOfActivityView() {
        val w = layoutParams.width
        val h = layoutParams.height

        vwTopBar.setLayoutParams(getConstraintLayoutParam(0, 0, w, vwTopBar.requiredHeight))
        vwTopBar.setFrameOfView()

        scrollView.setLayoutParams(
            getConstraintLayoutParam(
                0,
                vwTopBar.requiredHeight,
                w,
                h - vwTopBar.requiredHeight
            )
        )
        contentView.setLayoutParams(
            getFrameLayoutParam(
                0,
                0,
                w,
                h - vwTopBar.requiredHeight
            )
        )

        currentY = kDefaultSidePadding()

        // Row x and width for the titles and text field, inset by twice the left side padding on
        // each side.
        val btssx: Int = kDefaultLeftSidePadding() * 2
        val btsh: Int = w - 2 * btssx

        // MARK: EXIST TAX DISCOUNT
        if (!aryDisplayExistsTax.isEmpty()) {
            tvTitleExists.measure(0, 0)
            tvTitleExists.setLayoutParams(
                getConstraintLayoutParam
                    (btssx, currentY, btsh, tvTitleExists.measuredHeight)
            )
            currentY += (tvTitleExists.measuredHeight) + kDefaultInternalSmallPadding()

            createExistDiscButtons()
        }

        tvReasonTitle.measure(0, 0)
        tvReasonTitle.setLayoutParams(
            getConstraintLayoutParam
                (btssx, currentY, btsh, tvReasonTitle.measuredHeight)
        )
        currentY += (tvReasonTitle.measuredHeight) + kDefaultInternalSmallPadding()

        txtReason.measure(0, 0)
        txtReason.setLayoutParams(
            getConstraintLayoutParam
                (btssx, currentY, btsh, txtReason.measuredHeight)
        )
        // Sizes txtReason's own children once its frame is set.
        txtReason.setFrameOfView()
        currentY += (txtReason.measuredHeight) + kDefaultInternalSmallPadding()

        //MARK: PreDefine REASON
        if (tvOR.visibility == View.VISIBLE) {   // Separator
            tvOR.setLayoutParams(
                getConstraintLayoutParam(
                    centerOrigin(w, tvOR.measuredWidth), currentY,
                    tvOR.measuredWidth, tvOR.measuredWidth
                )
            )

            separator.setLayoutParams(
                getConstraintLayoutParam(
                    0, centerOriginByViewV(tvOR, separator), w, customSizeDimens(R.dimen._1sdp).toInt()
                )
            )
            currentY += (tvOR.measuredHeight) + kDefaultInternalSmallPadding() + customSizeDimens(
                R.dimen._1sdp
            ).toInt()
        }

        // Text PreDefine Resaon
        if (preDefinedReasonTitle.visibility == View.VISIBLE) {
            preDefinedReasonTitle.measure(0, 0)
            preDefinedReasonTitle.setLayoutParams(
                getConstraintLayoutParam(
                    centerOrigin(w, preDefinedReasonTitle.measuredWidth), currentY,
                    preDefinedReasonTitle.measuredWidth, preDefinedReasonTitle.measuredHeight
                )
            )
            currentY += (preDefinedReasonTitle.measuredHeight) + kDefaultInternalSmallPadding()
        }

        // Reason buttons always come last, below whatever sections were shown; with an empty
        // arrayReasons this adds nothing.
        createButtons()
    }


    /**
     * Each call builds fresh views and appends them to contentView. The list is emptied first, so
     * clearCustomBtns must already have removed the previous set, or the old buttons stay on
     * screen unreachable. Example: w 600 and side padding 10 give buttons 560 wide (600 − 40),
     * with x from centerOrigin(600, 560).
     */
    private fun createButtons() {
        reasonBtsList.clear()
        val wi = layoutParams.width
        val hi: Int = wi - kDefaultSidePadding() * 2 * 2
        for (i in 0 until arrayReasons.size) {
            val dm: MPPredefineReasonDM = arrayReasons[i]
            val btReason = MaterialTextView(ctx)
            btReason.text = dm.reason
            btReason.setCustomTextSize(R.dimen._8ssp)
            btReason.setTextColor(dm.fontColor)
            btReason.setPadding(
                kDefaultInternalSmallPadding(),
                kDefaultInternalSmallPadding(),
                kDefaultInternalSmallPadding(),
                kDefaultInternalSmallPadding()
            )

            btReason.addBorderWithBg(borderGrayColor, dm.bgColor, border, border, border, border)

            contentView.addView(btReason)
            btReason.measure(0, 0)
            btReason.setLayoutParams(
                getConstraintLayoutParam(
                    centerOrigin(wi, hi),
                    currentY,
                    hi,
                    btReason.measuredHeight
                )
            )
            // The index stored in the tag is read back on click; a missing or non-numeric tag
            // falls back to 0.
            btReason.tag = i
            currentY += (btReason.measuredHeight) + kDefaultInternalSmallPadding()
            btReason.setOnClickListener {
                val pos =
                    btReason.tag?.toString()?.toIntOrNull() ?: 0 // ?: 0 means return 0 if null
                onReasonSelect(pos)
            }
            reasonBtsList.add(btReason)
        }
    }

    /**
     * Does nothing until buttons exist. There are three cases. -1 repaints all buttons unselected,
     * and tapping the selected index deselects it. Any other index highlights that button in
     * primaryColor, repaints the rest and empties the text field. Example with three reasons:
     * tapping 1 selects it, tapping 1 again sets -1, and then tapping 2 selects 2 and repaints 0
     * and 1.
     */
    private fun onReasonSelect(position: Int) {
        if (reasonBtsList.size > 0) {
            if (currentPosition == position || position == -1) {
                // The watcher has already set currentPosition to -1, so only the colors change
                // here.
                if (position == -1) {
                    for (i in 0 until reasonBtsList.size) {
                        val btReason = reasonBtsList[i]
                        btReason.addBorderWithBg(
                            borderGrayColor,
                            arrayReasons[i].bgColor,
                            border,
                            border,
                            border,
                            border
                        )
                    }
                } else {
                    currentPosition = -1
                    val btReason = reasonBtsList[position]
                    btReason.addBorderWithBg(
                        borderGrayColor,
                        arrayReasons[position].bgColor,
                        border,
                        border,
                        border,
                        border
                    )
                }
            } else {
                currentPosition = position
                val btReason = reasonBtsList[currentPosition]
                btReason.addBorderWithBg(
                    borderGrayColor,
                    primaryColor,
                    border,
                    border,
                    border,
                    border
                )

                for (i in 0 until reasonBtsList.size) {
                    if (currentPosition != i) {
                        val mPBtnBase = reasonBtsList[i]
                        mPBtnBase.addBorderWithBg(
                            borderGrayColor,
                            arrayReasons[i].bgColor,
                            border,
                            border,
                            border,
                            border
                        )
                    }
                }

                // Emptying the field leaves the predefined reason as the only reason given; the
                // watcher ignores the resulting empty text.
                if (txtReason.getText().isNotEmpty()) {
                    txtReason.setText("")
                    txtReason.clearFocus()
                }
            }
        }
    }

    /**
     * These rows are inset by twice the side padding rather than the left side padding, so their
     * edges can differ from the title rows. Each row is a light-red bordered box with the label at
     * the left. The remove link sits at x = btsh − link width − small padding, which right-aligns
     * it.
     */
    private fun createExistDiscButtons() {
        taxExitsBtnList.clear()
        val w = layoutParams.width
        val btssx: Int = kDefaultSidePadding() * 2
        val btsh: Int = w - btssx * 2
        for (i in 0 until aryDisplayExistsTax.size) {
            val mPPredefinedDiscountItemDM: MPPredefinedDiscountItemDM = aryDisplayExistsTax[i]

            val tvTax = MaterialTextView(ctx)
            val btRemove: MaterialTextView = MaterialTextView(ctx)
            val vwExistTax = MPBaseView(ctx)

            tvTax.text = mPPredefinedDiscountItemDM.name
            tvTax.typeface = regularFont
            tvTax.setCustomTextSize(R.dimen._8ssp)
            tvTax.setTextColor(redColor)
            tvTax.setPadding(0, kDefaultInternalSmallPadding(), 0, kDefaultInternalSmallPadding())

            btRemove.text = localizedString(R.string.remove)
            btRemove.setCustomTextSize(R.dimen._8ssp)
            btRemove.typeface = regularFont
            btRemove.setTextColor(redColor)

            vwExistTax.addBorderWithBg(
                lightRedColor,
                lightRedColor,
                border,
                border,
                border,
                border
            )
            vwExistTax.addView(tvTax)
            vwExistTax.addView(btRemove)
            contentView.addView(vwExistTax)
            vwExistTax.setLayoutParams(getConstraintLayoutParam(btssx, currentY, btsh))

            tvTax.measure(0, 0)
            tvTax.setLayoutParams(
                getConstraintLayoutParam(
                    kDefaultInternalSmallPadding(),
                    0,
                    btsh,
                    tvTax.measuredHeight
                )
            )
            btRemove.measure(0, 0)
            btRemove.setLayoutParams(
                getConstraintLayoutParam(
                    btsh - btRemove.measuredWidth - kDefaultInternalSmallPadding(),
                    centerOriginByViewV(tvTax, btRemove),
                    btRemove.measuredWidth,
                    btRemove.measuredHeight
                )
            )
            vwExistTax.tag = i
            // Measures the row at most btsh wide with unbounded height, so currentY can advance by
            // the row's real height.
            vwExistTax.measure(
                MeasureSpec.makeMeasureSpec(
                    btsh,
                    MeasureSpec.AT_MOST
                ), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            currentY += (vwExistTax.measuredHeight) + kDefaultInternalSmallPadding()
            // The click captures i and reads aryDisplayExistsTax at click time, passing that
            // display item to the listener.
            btRemove.setOnClickListener {
                listener.onRemoveTaxExempt(
                    aryDisplayExistsTax[i]
                )
            }
            taxExitsBtnList.add(vwExistTax)
        }
        // Extra gap between the last existing row and the reason title.
        currentY += kDefaultMediumPadding()
    }

    /**
     * Call after arrayReasons and addExistingTaxExempt are filled and before
     * setFrameOfActivityView, since layout reads these visibilities.
     */
    fun handleVisibility() {
        if (arrayReasons.isNotEmpty()) {
            tvOR.show()
            separator.show()
            preDefinedReasonTitle.show()
        } else {
            tvOR.hide()
            separator.hide()
            preDefinedReasonTitle.hide()
        }

        if (aryDisplayExistsTax.isNotEmpty()) {
            tvTitleExists.show()
        } else {
            tvTitleExists.hide()
        }
    }

    /**
     * Replaces the displayed list with one row per input item, duplicates included. Every entry
     * gets the same localized tax exempt label and keeps only the exempt ID. Empty input leaves
     * the section hidden once handleVisibility runs.
     */
    fun addExistingTaxExempt(aryTaxExempt: ArrayList<CBTaxExempt>) {
        aryDisplayExistsTax.clear()
        for (mCBTaxExempt in aryTaxExempt) {
            val existTaxDis = MPPredefinedDiscountItemDM()
            existTaxDis.name = localizedString(R.string.tax_exempt)
            existTaxDis.id = mCBTaxExempt.exemptID
            aryDisplayExistsTax.add(existTaxDis)
        }
    }

    /**
     * Detaches the generated rows and reason buttons but leaves both lists filled; the next layout
     * pass clears and rebuilds them.
     */
    fun clearCustomBtns() {
        if (taxExitsBtnList.isNotEmpty()) {
            for (i in taxExitsBtnList) {
                contentView.removeView(i)
            }
        }

        if (reasonBtsList.isNotEmpty()) {
            for (i in reasonBtsList) {
                contentView.removeView(i)
            }
        }
    }

    /**
     * -1 means no predefined reason is chosen; both the text-field watcher and a second tap on the
     * selected button produce it.
     */
    val selectedReasonPosition: Int
        get() = currentPosition

    val reasonTxt: String
        get() = txtReason.text

    /**
     * Assigned in initializeAllView; lateinit lets init set it even though the declaration comes
     * after the init block.
     */
    lateinit var preDefinedReasonTitle: MaterialTextView

    // Initializes our view
    init {
        // initializeAllView runs before currentPosition gets -1. This works because nothing reads
        // currentPosition until a text change or a click.
        initializeAllView()
        currentPosition = -1
    }
}
