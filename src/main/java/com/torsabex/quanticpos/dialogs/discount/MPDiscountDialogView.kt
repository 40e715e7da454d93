/*
 * Builds and lays out a discount panel: a top bar over a scroll area holding manual amount,
 * percent and reason fields with overlaid icons, a group-discount checkbox, rows for discounts
 * already on the cart, predefined discount buttons and predefined reason buttons. The views are
 * created and styled once at construction. createDiscountItemsFromArray, addExistingDiscounts, the
 * filling of arrayReasons and handleVisibility must all run before setFrameOfActivityView, which
 * stacks every visible row with the shared currentY cursor and builds the buttons from those
 * arrays. Choices are held as indexes in currentDiscPosition and currentPosition, with -1 for
 * none, and TextWatchers make typing in a field and tapping a button clear each other. Discount
 * picks and removals go out through VoidCompListener, and clearCustomBtns removes the generated
 * buttons before a new layout pass.
 */
package com.torsabex.quanticpos.dialogs.discount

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
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.dialogs.voidcomp.VoidCompListener
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.centerOriginByViewV
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getFrameLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultLeftSidePadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultSidePadding
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.cbmodels.CBDiscount
import com.torsabex.quanticpos.model.datamodels.MPPredefineReasonDM
import com.torsabex.quanticpos.model.datamodels.MPPredefinedDiscountItemDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * listener receives predefined discount picks (onPreDiscountSelect) and removals of existing
 * discounts (onRemoveDiscount); topBarListener is passed straight to MPCommonDialogTopBar.
 */
class MPDiscountDialogView(
    private val ctx: Context,
    private val listener: VoidCompListener,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Created in initializeAllView; contentView is the only child of scrollView and holds every
     * other view, including the buttons added during layout.
     */
    private lateinit var contentView: MPBaseView
    private lateinit var scrollView: ScrollView
    /**
     * Manual fixed-amount entry; accepts digits with a decimal point, up to 200 characters.
     */
    lateinit var txtDiscountAmt: MPIconTextField
    /**
     * Assigned in init before initializeAllView, because that method adds it to contentView and
     * designActivityView styles it.
     */
    private val chkBoxDiscountGroup : MPCheckMarkView
    lateinit var tvTitle: MaterialTextView
    /**
     * Currency symbol placed over the left end of txtDiscountAmt; the field's left text padding
     * leaves room for it.
     */
    private lateinit var ivDollar: MaterialTextView
    /**
     * Shown on the same row as separator, a 1sdp full-width line, and drawn above it.
     */
    private lateinit var tvOR: MaterialTextView
    private lateinit var separator: View
    /**
     * Percent sign placed over the left end of txtDiscountPercent, sharing its row.
     */
    private lateinit var ivPercent: MaterialTextView
    private lateinit var preDefinedReasonTitle: MaterialTextView
    /**
     * Free-text reason; typing into it deselects any selected reason button.
     */
    lateinit var txtReason: MPIconTextField
    /**
     * Percent entry; accepts whole digits only, with no decimal flag.
     */
    lateinit var txtDiscountPercent: MPIconTextField
    /**
     * Pencil font icon placed over the left end of txtReason.
     */
    private lateinit var ivEdit: MaterialTextView
    /**
     * Heading above the existing discount rows, shown only when aryDisplayExistsDiscount has
     * entries.
     */
    private lateinit var tvTitleExists: MaterialTextView

    /**
     * Nothing in this class adds to it; createButtons builds one button per entry and
     * handleVisibility shows the reason title only when it has entries, so it must be filled
     * before those run.
     */
    val arrayReasons: ArrayList<MPPredefineReasonDM> = ArrayList()
    /**
     * Index i matches arrayReasons[i]; cleared and refilled by each createButtons call, so clicks
     * and color resets rely on arrayReasons staying unchanged after layout.
     */
    private val reasonBtsList: ArrayList<MaterialTextView> = ArrayList()
    /**
     * Index i matches aryDisplayPreDiscount[i], which onPreDefinedDiscountSelect relies on when it
     * reports a pick.
     */
    private val preDiscountBtsList: ArrayList<MaterialTextView> = ArrayList()
    /**
     * Row containers for existing discounts, kept so clearCustomBtns can detach them.
     */
    private val discountExitsBtnList: ArrayList<MPBaseView> = ArrayList()
    /**
     * Rebuilt by createDiscountItemsFromArray; holds only id and label for each button.
     */
    private val aryDisplayPreDiscount: ArrayList<MPPredefinedDiscountItemDM> = ArrayList()
    /**
     * Rebuilt by addExistingDiscounts; the name holds the formatted percent or amount label.
     */
    private val aryDisplayExistsDiscount: ArrayList<MPPredefinedDiscountItemDM> = ArrayList()
    /**
     * Running y offset inside contentView; setFrameOfActivityView resets it and the private create
     * methods continue from it, so they are only called from within that method.
     */
    private var currentY: Int = 0
    /**
     * Border width read once and used for every button outline.
     */
    private val border = kDefaultBorderWidth()
    /**
     * Index of the selected reason button, -1 when none.
     */
    private var currentPosition:Int = -1
    /**
     * Index of the selected predefined discount button, -1 when none.
     */
    private var currentDiscPosition: Int = -1

    // Property forms of the getters below, as MPDiscountDialog reads them.
    @get:JvmName("selectedReasonPositionValue") val selectedReasonPosition: Int get() = getSelectedReasonPosition()
    @get:JvmName("reasonTxtValue") val reasonTxt: String get() = getReasonTxt()
    @get:JvmName("groupChkBoxValue") val groupChkBox: MPCheckMarkView get() = getGroupChkBox()
    /**
     * Read once at construction; the value 1 limits predefined discounts to the current employee's
     * list and, in handleVisibility, can hide manual entry.
     */
    private val employeeBasedDiscount = MPConfigurationManager.getConfigurationIntValueForKey("employeeBasedDiscount", 0)

    init {
        // Only checking is validated; unchecking passes through. Checking is allowed only when
        // MPAddOrderManager.isCheckEnable() is true and dictChecked has fewer than two keys; for
        // example, with two checked entries the toast shows and the box is unchecked again.
        chkBoxDiscountGroup = MPCheckMarkView(ctx, object : MPCheckMarkViewListner {
            override fun clickToCheckMarkView(isCheck: Boolean) {
                if (isCheck) {
                    var isAllowToDiscount = false
                    if (MPAddOrderManager.isCheckEnable()) {
                        // Copies the keys only to count them.
                        val arySelectedIds = ArrayList(MPAddOrderManager.dictChecked.keys)

                        if (arySelectedIds.size > 1) {
                            isAllowToDiscount = false
                        } else {
                            isAllowToDiscount = true
                        }
                    } else {
                        isAllowToDiscount = false
                    }
                    if (!isAllowToDiscount) {
                        QMessage.showToast("Group discount will work for single item at a time.")
                        makeGroupCheckmarkSelected(false)
                    }
                }
            }
        })
        // Runs after chkBoxDiscountGroup is assigned, since it adds and styles that view.
        initializeAllView()
    }

     /**
      * Reads this view's layoutParams width and height, so they must be set before calling.
      * Visibility set earlier decides which rows take space, and the data arrays must already be
      * filled because their buttons are built here. Each call adds new buttons to contentView
      * without removing old ones, so clearCustomBtns must run before laying out again.
      */
     fun setFrameOfActivityView() {
        val mainWidth = layoutParams.width
        val mainHeight = layoutParams.height
        // The top bar takes its required height and the scroll area takes the rest; for example, a
        // height of 900 with a bar of 100 puts the scroll view at y 100 with height 800.
        vwTopBar.layoutParams =
            getConstraintLayoutParam(0, 0, mainWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        scrollView.layoutParams = getConstraintLayoutParam(
            0,
            vwTopBar.getRequiredHeight(),
            mainWidth,
            mainHeight - vwTopBar.getRequiredHeight()
        )
        contentView.layoutParams = getFrameLayoutParam(
            0,
            0, mainWidth, mainHeight - vwTopBar.getRequiredHeight()
        )
        currentY = kDefaultInternalMediumPadding()
        // Rows are inset by twice the left side padding on each side; mainWidth 800 and padding 16
        // give x 32 and width 736.
        val x = kDefaultLeftSidePadding() * 2
        val width = mainWidth - (x * 2)

        // Existing discounts come first: the heading, then one row per discount from
        // createExistDiscButtons, which moves currentY below them.
        if (!aryDisplayExistsDiscount.isEmpty()) {
            tvTitleExists.measure(0, 0)
            tvTitleExists.layoutParams =
                getConstraintLayoutParam(x, currentY, width, tvTitleExists.measuredHeight)
            currentY += tvTitleExists.measuredHeight + kDefaultInternalSmallPadding()

            createExistDiscButtons()
        }

        // Each visible row follows the same pattern: measure unconstrained, place at currentY with
        // the inset width, then advance currentY by its height plus the small padding. Hidden rows
        // take no space.
        if (tvTitle.visibility == View.VISIBLE) {
            tvTitle.measure(0, 0)
            tvTitle.layoutParams =
                getConstraintLayoutParam(x, currentY, width, tvTitle.measuredHeight)
            currentY += tvTitle.measuredHeight + kDefaultInternalSmallPadding()
        }

        if (txtDiscountAmt.visibility == View.VISIBLE) {
            txtDiscountAmt.measure(0, 0)
            txtDiscountAmt.layoutParams =
                getConstraintLayoutParam(x, currentY, width, txtDiscountAmt.measuredHeight)
            txtDiscountAmt.setFrameOfView()
            currentY += txtDiscountAmt.measuredHeight + kDefaultInternalSmallPadding()
        }

        // Icons do not advance currentY: they sit inside the left edge of the field above them,
        // and must come after that field so its layoutParams are already set when
        // centerOriginByViewV reads it.
        if (ivDollar.visibility == View.VISIBLE) {
            ivDollar.measure(0, 0)
            ivDollar.layoutParams = getConstraintLayoutParam(
                x + kDefaultInternalSmallPadding(),
                centerOriginByViewV(txtDiscountAmt, ivDollar),
                ivDollar.measuredWidth,
                ivDollar.measuredHeight
            )
        }

        // The checkbox uses its own required width rather than the full row width.
        if (chkBoxDiscountGroup.visibility == View.VISIBLE) {
            chkBoxDiscountGroup.measure(0, 0)
            chkBoxDiscountGroup.layoutParams = getConstraintLayoutParam(x, currentY, chkBoxDiscountGroup.getRequiredWidth(), chkBoxDiscountGroup.getRequiredHeight())
            chkBoxDiscountGroup.setFrameOfView()
            currentY += chkBoxDiscountGroup.measuredHeight + kDefaultInternalSmallPadding()
        }

        if (txtDiscountPercent.visibility == View.VISIBLE) {
            txtDiscountPercent.measure(0, 0)
            txtDiscountPercent.layoutParams =
                getConstraintLayoutParam(x, currentY, width, txtDiscountPercent.measuredHeight)
            txtDiscountPercent.setFrameOfView()
            currentY += txtDiscountPercent.measuredHeight + kDefaultInternalSmallPadding()
        }

        if (ivPercent.visibility == View.VISIBLE) {
            ivPercent.measure(0, 0)
            ivPercent.layoutParams = getConstraintLayoutParam(
                x + kDefaultInternalSmallPadding(),
                centerOriginByViewV(txtDiscountPercent, ivPercent),
                ivPercent.measuredWidth,
                ivPercent.measuredHeight
            )
        }

        if (txtReason.visibility == View.VISIBLE) {
            txtReason.measure(0, 0)
            // The reason field's height gets an extra medium padding, and currentY advances by the
            // same amount.
            txtReason.layoutParams = getConstraintLayoutParam(
                x,
                currentY,
                width,
                txtReason.measuredHeight + kDefaultInternalMediumPadding()
            )
            txtReason.setFrameOfView()
            currentY += txtReason.measuredHeight + kDefaultInternalMediumPadding()
        }

        if (ivEdit.visibility == View.VISIBLE) {
            ivEdit.measure(0, 0)
            // The pencil's y is moved down by a small padding beyond the value from
            // centerOriginByViewV.
            ivEdit.layoutParams = getConstraintLayoutParam(
                x + kDefaultInternalSmallPadding(),
                centerOriginByViewV(txtReason, ivEdit) + kDefaultInternalSmallPadding(),
                ivEdit.measuredWidth,
                ivEdit.measuredHeight
            )
        }

        //default discounts
        if (tvOR.visibility == View.VISIBLE) {
            // tvOR was measured in designActivityView, so its measured size is reused here without
            // a new measure; x comes from centerOrigin over the full mainWidth.
            val ox = centerOrigin(mainWidth, tvOR.measuredWidth)
            tvOR.layoutParams = getConstraintLayoutParam(
                ox,
                currentY,
                tvOR.measuredWidth,
                tvOR.measuredWidth
            )

            // The separator spans the full width, not the inset width; its y comes from
            // centerOriginByViewV against tvOR.
            separator.layoutParams = getConstraintLayoutParam(
                0,
                centerOriginByViewV(tvOR, separator),
                mainWidth,
                customSizeDimens(R.dimen._1sdp).toInt()
            )

            // The advance includes the separator's thickness as well as the OR row.
            currentY += tvOR.measuredHeight + kDefaultInternalSmallPadding() + customSizeDimens(R.dimen._1sdp).toInt()
        }

        // Always called; with no predefined discounts it adds nothing and leaves currentY
        // unchanged.
        createPreDiscountButtons()

        // Reason buttons are built only when this title is visible, which handleVisibility ties to
        // arrayReasons having entries.
        if (preDefinedReasonTitle.visibility == View.VISIBLE) {
            preDefinedReasonTitle.measure(0, 0)
            val ox = centerOrigin(mainWidth, preDefinedReasonTitle.measuredWidth)
            preDefinedReasonTitle.layoutParams = getConstraintLayoutParam(
                ox,
                currentY,
                preDefinedReasonTitle.measuredWidth,
                preDefinedReasonTitle.measuredWidth
            )
            currentY += preDefinedReasonTitle.measuredHeight + kDefaultInternalSmallPadding()

            createButtons()
        }
    }

    /**
     * Only the top bar and scrollView are direct children of this view; every other view goes into
     * contentView. Adding separator before tvOR puts the OR badge above the line in drawing order.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)
        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx).also { it.addView(contentView) }

        txtDiscountAmt = MPIconTextField(ctx)
        contentView.addView(txtDiscountAmt)

        txtDiscountPercent = MPIconTextField(ctx)
        contentView.addView(txtDiscountPercent)

        preDefinedReasonTitle = MaterialTextView(ctx)
        contentView.addView(preDefinedReasonTitle)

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

        contentView.addView(chkBoxDiscountGroup)

        separator = View(ctx)
        contentView.addView(separator)

        tvOR = MaterialTextView(ctx)
        contentView.addView(tvOR)

        // Stretches contentView to the scroll view's height when its rows are shorter than the
        // visible area.
        scrollView.isFillViewport = true
        addView(scrollView)

        // Styling runs last because it configures every view created above.
        designActivityView()
    }

    /**
     * Styles the views, reserves left text padding for the overlaid icons, and installs the three
     * TextWatchers that link typing to button selection.
     */
    private fun designActivityView() {
        setBackgroundColor(MPTheme.getWhiteColor())
        vwTopBar.setTitleForHeader(localizedString(R.string.discount), localizedString(R.string.apply))

        txtDiscountAmt.setPlaceholderText(ctx.getString(R.string.discount))
        txtDiscountAmt.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        txtDiscountAmt.editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        preDefinedReasonTitle.setCustomTextSize(R.dimen._9ssp)
        preDefinedReasonTitle.text = localizedString(R.string.pre_define_reason)
        preDefinedReasonTitle.setTextColor(MPTheme.getDarkGrayColor())
        preDefinedReasonTitle.typeface = MPTheme.getRegularFont()

        txtDiscountPercent.setPlaceholderText(ctx.getString(R.string.discount) + " %")
        txtDiscountPercent.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        txtDiscountPercent.editText.inputType = InputType.TYPE_CLASS_NUMBER

        txtReason.setPlaceholderText(ctx.getString(R.string.reason))
        txtReason.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        txtReason.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

        //FONT ICON
        ivEdit.text = localizedString(R.string.icon_edit_pencil)
        ivEdit.setTextColor(MPTheme.getDarkGrayColor())
        ivEdit.setCustomTextSize(R.dimen._8ssp)
        ivEdit.typeface = MPTheme.getFontIcon()

        //Dollar currency symbol
        ivDollar.text = MPLocationManager.getCurrencySymbol()
        ivDollar.setTextColor(MPTheme.getDarkGrayColor())
        ivDollar.setCustomTextSize(R.dimen._9ssp)
        ivDollar.typeface = MPTheme.getSemiBoldFont()

        //Percent
        ivPercent.text = "%"
        ivPercent.setTextColor(MPTheme.getDarkGrayColor())
        ivPercent.setCustomTextSize(R.dimen._10ssp)
        ivPercent.typeface = MPTheme.getRegularFont()

        ivDollar.measure(0, 0)
        // p is the left text inset for the amount and percent fields: the larger of a fixed inset
        // and the currency symbol's width, plus small padding. For example, a fixed inset of 16, a
        // symbol width of 20 and a small padding of 8 give 28, so wider currency symbols push the
        // text further right.
        val p = maxOf(kDefaultInternalMediumPadding() + kDefaultExtraSmallPadding(), ivDollar.measuredWidth) + kDefaultInternalSmallPadding()

        txtDiscountAmt.editText.setPadding(txtDiscountAmt.editText.paddingLeft + p, txtDiscountAmt.editText.paddingTop, txtDiscountAmt.editText.paddingRight, txtDiscountAmt.editText.paddingBottom)
        txtDiscountPercent.editText.setPadding(txtDiscountPercent.editText.paddingLeft + p, txtDiscountPercent.editText.paddingTop, txtDiscountPercent.editText.paddingRight, txtDiscountPercent.editText.paddingBottom)
        // The reason field gets the fixed inset alone, without any icon width.
        txtReason.editText.setPadding(txtReason.editText.paddingLeft + kDefaultInternalMediumPadding() + kDefaultExtraSmallPadding(), txtReason.editText.paddingTop, txtReason.editText.paddingRight, txtReason.editText.paddingBottom)

        chkBoxDiscountGroup.setCheckmarkText(localizedString(R.string.GROUP_DISCOUNT))
        chkBoxDiscountGroup.setTextSize(R.dimen._6ssp)
        chkBoxDiscountGroup.setCheckmarkTextColor(MPTheme.getBlackColor2())
        // Starts hidden; createDiscountItemsFromArray decides its visibility later.
        hide(chkBoxDiscountGroup)

        tvTitle.text = localizedString(R.string.add_discount_or_amount)
        tvTitle.setTextColor(MPTheme.getDarkGrayColor())
        tvTitle.setCustomTextSize(R.dimen._9ssp)
        tvTitle.typeface = MPTheme.getRegularFont()

        tvTitleExists.text = localizedString(R.string.existing_discount)
        tvTitleExists.setTextColor(MPTheme.getDarkGrayColor())
        tvTitleExists.setCustomTextSize(R.dimen._9ssp)
        tvTitleExists.typeface = MPTheme.getRegularFont()

        separator.setBackgroundColor(MPTheme.getBorderGrayColor())

        tvOR.setCustomTextSize(R.dimen._9ssp)
        tvOR.text = localizedString(R.string.or)
        tvOR.setTextColor(MPTheme.getWhiteColor())
        tvOR.gravity = Gravity.CENTER
        tvOR.typeface = MPTheme.getRegularFont()
        tvOR.setPadding(kDefaultExtraSmallMediumPadding(), kDefaultExtraSmallMediumPadding(), kDefaultExtraSmallMediumPadding(), kDefaultExtraSmallMediumPadding())
        // Measured here so addCornerRadius can use its width, and setFrameOfActivityView reuses
        // this size.
        tvOR.measure(0, 0)

        tvOR.addCornerRadius(MPTheme.getDarkGrayColor2(), tvOR.measuredWidth)
        // Bottom padding leaves space below the last row.
        contentView.setPadding(0, 0, 0, kDefaultInternalMediumPadding())
        isFocusable = true
        isFocusableInTouchMode = true

        //text change listener
        txtDiscountAmt.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // Typing a non-empty amount while a predefined discount is selected clears the percent
            // field and deselects every discount button. Emptying the field, including the blank
            // text written by onPreDefinedDiscountSelect, does nothing, so the two never trigger
            // each other.
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    //deselect the predefined discount if one is selected
                    if (currentDiscPosition != -1) {
                        // The blank text reaches the percent watcher as empty, so that watcher
                        // does not act.
                        txtDiscountPercent.setText("")
                        currentDiscPosition = -1
                        onPreDefinedDiscountSelect(currentDiscPosition)
                    }
                }
            }
        })

        txtDiscountPercent.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // Same rule as the amount watcher, but it also tells the listener that no predefined
            // discount is chosen.
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    //deselect the predefined discount if one is selected
                    if (currentDiscPosition != -1) {
                        txtDiscountAmt.setText("")
                        currentDiscPosition = -1
                        // Sent before the buttons are repainted, with null meaning no predefined
                        // discount.
                        listener.onPreDiscountSelect(null)
                        onPreDefinedDiscountSelect(currentDiscPosition)
                    }
                }
            }
        })

        txtReason.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Typing a non-empty reason while a reason button is selected resets
                // currentPosition to -1 and restores every button's own color; blank text written
                // by onReasonSelect is ignored.
                if (!s.isNullOrEmpty() && currentPosition != -1) {
                    currentPosition = -1
                    onReasonSelect(currentPosition)
                }
            }
        })
    }


    /**
     * Adds one bordered label per aryDisplayPreDiscount entry to contentView, stacked from
     * currentY and inset by twice kDefaultSidePadding. The list is cleared first so its indices
     * match the array; views from an earlier pass are removed only by clearCustomBtns.
     */
    private fun createPreDiscountButtons() {
        preDiscountBtsList.clear()
        val mainWidth = layoutParams.width
        val x = kDefaultSidePadding() * 2
        val width = mainWidth - (x * 2)

        val aryDisplayDataCount = aryDisplayPreDiscount.size
        for (i in 0 until aryDisplayDataCount) {
            val objBtnData = aryDisplayPreDiscount[i]

            val lblTxt = MaterialTextView(ctx)
            lblTxt.text = objBtnData.name
            lblTxt.typeface = MPTheme.getRegularFont()
            lblTxt.setCustomTextSize(R.dimen._8ssp)
            lblTxt.setTextColor(MPTheme.getDarkColor())
            lblTxt.setPadding(kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding())
            lblTxt.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getOffWhiteColor(), border, border, border, border)
            contentView.addView(lblTxt)

            lblTxt.measure(0, 0)
            lblTxt.layoutParams = getConstraintLayoutParam(x, currentY, width, lblTxt.measuredHeight)
            // The tag holds the index read back on click; a non-numeric tag would fall back to 0.
            lblTxt.tag = i
            currentY += lblTxt.measuredHeight + kDefaultInternalSmallPadding()

            lblTxt.setOnClickListener { view ->
                val i = lblTxt.tag.toString().toIntOrNull() ?: 0
                onPreDefinedDiscountSelect(i)
            }
            preDiscountBtsList.add(lblTxt)
        }
    }

    /**
     * Does nothing when no buttons exist. A new non-negative position becomes the selection: that
     * button gets the primary background and white text, the others the off-white style, both
     * manual fields are emptied, and the listener receives that discount. Position -1 repaints
     * every button unselected; tapping the current selection again repaints only that button, with
     * no listener call. Example: with buttons 0 to 2 and nothing selected, tapping 1 highlights 1,
     * resets 0 and 2, and sends aryDisplayPreDiscount[1].
     */
    private fun onPreDefinedDiscountSelect(position : Int) {
        if (preDiscountBtsList.size > 0)
        {
            if (currentDiscPosition != position && position != -1) {

                // Stored before the fields are emptied; the emptying writes blank text, which the
                // watchers ignore.
                currentDiscPosition = position

                var v = preDiscountBtsList[position]
                v.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getPrimaryColor(), border, border, border, border)
                preDiscountBtsList[position].setTextColor(MPTheme.getWhiteColor())
                for (i in preDiscountBtsList.indices) {
                    if (position != i) {
                        v = preDiscountBtsList[i]
                        v.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getOffWhiteColor(), border, border, border, border)
                        preDiscountBtsList[i].setTextColor(MPTheme.getDarkGrayColor())
                    }
                }

                // Only non-empty fields are cleared, and each one also loses focus.
                if (txtDiscountAmt.getText().length > 0) {
                    txtDiscountAmt.setText("")
                    txtDiscountAmt.clearFocus()
                }
                if (txtDiscountPercent.getText().length > 0) {
                    txtDiscountPercent.setText("")
                    txtDiscountPercent.clearFocus()
                }
                listener.onPreDiscountSelect(aryDisplayPreDiscount[position])
            }
            else {
                if (position == -1) {
                    for (i in preDiscountBtsList.indices) {
                        val v = preDiscountBtsList[i]
                        v.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getOffWhiteColor(), border, border, border, border)
                        preDiscountBtsList[i].setTextColor(MPTheme.getDarkGrayColor())
                    }
                } else {
                    val v = preDiscountBtsList[position]
                    v.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getOffWhiteColor(), border, border, border, border)
                    preDiscountBtsList[position].setTextColor(MPTheme.getDarkGrayColor())
                }
            }
        }
    }

    /**
     * Builds one label per arrayReasons entry, colored with that entry's own fontColor and bgColor
     * and stacked from currentY like the discount buttons. reasonBtsList is reset first so index i
     * lines up with arrayReasons[i].
     */
    private fun createButtons() {
        reasonBtsList.clear()
        val mainWidth = layoutParams.width
        val x = kDefaultSidePadding() * 2
        val width = mainWidth - (x * 2)

        val aryDisplayDataCount = arrayReasons.size
        for (i in 0 until aryDisplayDataCount) {
            val objBtnData = arrayReasons[i]

            val lblTxt = MaterialTextView(ctx)
            lblTxt.text = objBtnData.reason
            lblTxt.setCustomTextSize(R.dimen._8ssp)
            lblTxt.setTextColor(objBtnData.fontColor)
            lblTxt.setPadding(kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding())
            lblTxt.addBorderWithBg(MPTheme.getBorderGrayColor(), objBtnData.bgColor, border, border, border, border)
            contentView.addView(lblTxt)

            lblTxt.measure(0, 0)
            lblTxt.layoutParams = getConstraintLayoutParam(x, currentY, width, lblTxt.measuredHeight)
            lblTxt.tag = i
            currentY += lblTxt.measuredHeight + kDefaultInternalSmallPadding()

            lblTxt.setOnClickListener { view ->
                val i = lblTxt.tag.toString().toIntOrNull() ?: 0
                onReasonSelect(i)
            }
            reasonBtsList.add(lblTxt)
        }
    }

    /**
     * Same selection scheme as onPreDefinedDiscountSelect, but for reasons and without a listener
     * call: the chosen button gets the primary background, the rest get their own bgColor back,
     * and the free-text reason is emptied. Text color is never changed here. Position -1 restores
     * every button's own color.
     */
    private fun onReasonSelect(position : Int) {
        if (reasonBtsList.size > 0)
        {
            if (currentPosition != position && position != -1) {
                currentPosition = position
                var v = reasonBtsList[position]
                v.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getPrimaryColor(), border, border, border, border)
                for (i in reasonBtsList.indices) {
                    if (position != i) {
                        v = reasonBtsList[i]
                        v.addBorderWithBg(MPTheme.getBorderGrayColor(), arrayReasons[i].bgColor, border, border, border, border)
                    }
                }
                // Emptying txtReason reaches its watcher with blank text, so currentPosition stays
                // set.
                if (txtReason.getText().length > 0) {
                    txtReason.setText("")
                    txtReason.clearFocus()
                }
            }else {
                if (position == -1) {
                    for (i in reasonBtsList.indices) {
                        val v = reasonBtsList[i]
                        v.addBorderWithBg(MPTheme.getBorderGrayColor(), arrayReasons[i].bgColor, border, border, border, border)
                    }
                } else {
                    val v = reasonBtsList[position]
                    v.addBorderWithBg(MPTheme.getBorderGrayColor(), arrayReasons[position].bgColor, border, border, border, border)
                }
            }
        }
    }

    /**
     * Rebuilds aryDisplayPreDiscount from the given discounts, keeping their order, and sets the
     * group checkbox visibility. It lays nothing out, so setFrameOfActivityView must run
     * afterwards to show the buttons.
     */
    fun createDiscountItemsFromArray(aryDiscounts: ArrayList<CBDiscount>) {
        aryDisplayPreDiscount.clear()

        for (i in 0 until aryDiscounts.size) {
            // only the discounts assigned to the current employee are listed
            if (employeeBasedDiscount == 1) {
                if (MPEmployeeManager.getCurrentEmployee()?.discountList?.contains(aryDiscounts[i].discountID) == true) {
                    val dm = MPPredefinedDiscountItemDM()
                    dm.id = aryDiscounts[i].discountID
                    dm.name = aryDiscounts[i].discountLabel
                    aryDisplayPreDiscount.add(dm)
                }
            } else {
                val dm = MPPredefinedDiscountItemDM()
                dm.id = aryDiscounts[i].discountID
                dm.name = aryDiscounts[i].discountLabel
                aryDisplayPreDiscount.add(dm)
            }
        }

        // The checkbox is shown only while MPAddOrderManager.isCheckEnable() is true; a later
        // handleVisibility can still hide it.
        if (!MPAddOrderManager.isCheckEnable()){
            chkBoxDiscountGroup.setVisibility(View.GONE)
        }else{
            chkBoxDiscountGroup.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Turns cart discount associations into display items. Type PCT, compared after toUpper, shows
     * the rounded percent followed by %; type AMT shows the currency symbol followed by the
     * rounded price; any other type gets an empty label. The discountID is kept so
     * onRemoveDiscount can identify the entry.
     */
    fun addExistingDiscounts(aryDiscounts: ArrayList<CBCartDiscountAssociation>) {
        aryDisplayExistsDiscount.clear()

        for (i in 0 until aryDiscounts.size) {
            val dm = MPPredefinedDiscountItemDM()
            var discNameAmount = ""

            if (aryDiscounts[i].discountType.toUpper() == "PCT") {
                discNameAmount =
                    aryDiscounts[i].discountPercent?.let { roundTo2Decimal(it) }.toString() + "%"
            } else if (aryDiscounts[i].discountType.toUpper() == "AMT") {
                discNameAmount = MPLocationManager.getCurrencySymbol() + aryDiscounts[i].discountPrice?.let {
                    roundTo2Decimal(it)
                }.toString()
            }

            dm.name = discNameAmount
            dm.id = aryDiscounts[i].discountID
            aryDisplayExistsDiscount.add(dm)
        }
    }

    /**
     * Each existing discount becomes a light red container with its label at the left and a remove
     * label at the right, stacked from currentY. Only the remove label has a click handler. An
     * extra medium padding after the last row separates this block from the fields below.
     */
    private fun createExistDiscButtons() {
        discountExitsBtnList.clear()
        val mainWidth = layoutParams.width
        val x = kDefaultLeftSidePadding() * 2
        val width = mainWidth - (x * 2)

        val aryDisplayDataCount = aryDisplayExistsDiscount.size
        for (i in 0 until aryDisplayDataCount) {
            val objBtnData = aryDisplayExistsDiscount[i]

            val dm = MPBaseView(ctx)
            val lblTxt = MaterialTextView(ctx)
            val lblRemove = MaterialTextView(ctx)
            lblTxt.text = objBtnData.name
            lblTxt.typeface = MPTheme.getRegularFont()

            lblTxt.setCustomTextSize(R.dimen._8ssp)
            lblTxt.setTextColor(MPTheme.getRedColor())
            lblTxt.setPadding(0, kDefaultInternalSmallPadding(), 0, kDefaultInternalSmallPadding())
            lblRemove.text = localizedString(R.string.remove)
            lblRemove.setCustomTextSize(R.dimen._8ssp)
            lblRemove.typeface = MPTheme.getRegularFont()

            lblRemove.setTextColor(MPTheme.getRedColor())
            dm.addBorderWithBg(MPTheme.getLightRedColor(), MPTheme.getLightRedColor(), border, border, border, border)
            dm.addView(lblTxt)
            dm.addView(lblRemove)
            contentView.addView(dm)

            //layout
            dm.layoutParams = getConstraintLayoutParam(x, currentY, width)
            //txt
            lblTxt.measure(0, 0)
            lblTxt.layoutParams = getConstraintLayoutParam(kDefaultInternalSmallPadding(), 0, width, lblTxt.measuredHeight)
            //remove
            lblRemove.measure(0, 0)
            // Right-aligns the remove label inside the row: width 600, a remove width of 80 and a
            // small padding of 8 give x 512.
            lblRemove.layoutParams = getConstraintLayoutParam(width - lblRemove.measuredWidth - kDefaultInternalSmallPadding(),
                centerOriginByViewV(lblTxt, lblRemove),
                lblRemove.measuredWidth,
                lblRemove.measuredHeight)

            dm.tag = i
            // Measured at most width wide with unconstrained height, so that measuredHeight can
            // advance currentY.
            dm.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            currentY += dm.measuredHeight + kDefaultInternalSmallPadding()

            // Captures index i and reads the array when clicked, so aryDisplayExistsDiscount must
            // not change between layout and click.
            lblRemove.setOnClickListener {
                listener.onRemoveDiscount(aryDisplayExistsDiscount[i])
            }
            discountExitsBtnList.add(dm)
        }
        currentY += kDefaultMediumPadding()
    }

    /**
     * Sets visibility from the data arrays and employee rules, with later blocks overriding
     * earlier ones; with reasons but no predefined discounts, tvOR is first shown and then hidden.
     * It only ever hides the manual-entry controls and never shows them again. It must follow
     * createDiscountItemsFromArray, which would otherwise show the checkbox again.
     */
    fun handleVisibility(){
        if (arrayReasons.isEmpty()) {
            hide(preDefinedReasonTitle)
        } else {
            show(preDefinedReasonTitle)
        }

        if (!aryDisplayExistsDiscount.isEmpty()) {
            show(tvTitleExists)
        } else {
            hide(tvTitleExists)
        }

        if (!aryDisplayPreDiscount.isEmpty() || !arrayReasons.isEmpty()) {
            show(tvOR)
            show(separator)
        } else {
            hide(tvOR)
            hide(separator)
        }

        //for employee based discount
        if (employeeBasedDiscount == 1) {
            if (MPEmployeeManager.getCurrentEmployee()?.manualDiscount.isNilOrZero()) {
                hide(txtDiscountAmt)
                hide(ivDollar)
                hide(ivPercent)
                hide(ivEdit)
                hide(txtDiscountPercent)
                hide(chkBoxDiscountGroup)
                hide(txtReason)
                hide(tvTitle)
                hide(tvOR)
                hide(separator)
            }
        }

        // With no predefined discounts nothing follows the OR row, so it is hidden; if manual
        // entry is also barred, tvTitle is reused to show a fixed message.
        if (aryDisplayPreDiscount.isEmpty()) {
            hide(tvOR)
            hide(separator)

            if (employeeBasedDiscount == 1) {
                if (MPEmployeeManager.getCurrentEmployee()?.manualDiscount.isNilOrZero()) {
                    tvTitle.text = "You don't have any discount to apply."
                    show(tvTitle)
                }
            }
        }
    }

    /**
     * Detaches every generated button from contentView and clears both selections; the lists
     * themselves are emptied by the create methods on the next layout pass. The static fields keep
     * their text.
     */
    fun clearCustomBtns(){
        if(!preDiscountBtsList.isEmpty()){
            preDiscountBtsList.forEach {
                contentView.removeView(it)
            }
        }
        if(!discountExitsBtnList.isEmpty()){
            discountExitsBtnList.forEach {
                contentView.removeView(it)
            }
        }
        if(!reasonBtsList.isEmpty()){
            reasonBtsList.forEach {
                contentView.removeView(it)
            }
        }
        currentDiscPosition = -1
        currentPosition = -1
    }

    fun getSelectedReasonPosition(): Int{
        return currentDiscPosition
    }

    fun getReasonTxt(): String{
        return txtDiscountAmt.getText()
    }

    /**
     * Also called by the checkbox listener in init to undo a disallowed check.
     */
    fun makeGroupCheckmarkSelected(status: Boolean) {
        chkBoxDiscountGroup.setCheckmarkState(status)
    }

    fun getGroupChkBox () : MPCheckMarkView {
        return chkBoxDiscountGroup
    }
}
