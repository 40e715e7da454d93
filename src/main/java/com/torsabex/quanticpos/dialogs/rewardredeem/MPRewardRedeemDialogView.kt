/*
 * Builds a card that asks the current customer whether to redeem reward points. The card shows a
 * points summary, an optional field for entering points, a redeem button and a skip option. The
 * init block creates the view tree once. setDatForScreen then reads points, balance and customer
 * from MPCustomerManager, fills the texts, caps the suggested points at the program's maxLimit and
 * calls setFrameOfActivityView, which places every child with absolute layout params computed from
 * this card's own layoutParams. Points are entered through MPDialogManager's amount dialog, or,
 * when isCDS is true, through an MPCDSAmountEnterView overlay added on top of the card; both paths
 * write into txtEnterPoints and re-run the layout. Redeem hands the entered points to listener, or
 * null when the field is empty, and skip calls skipListener.
 */
package com.torsabex.quanticpos.dialogs.rewardredeem

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.cds.MPCDSAmountEnterView
import com.torsabex.quanticpos.cds.MPCDSCommonTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.*
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Redeem prompt card. listener receives the points typed into txtEnterPoints, parsed to Double, or
 * null when the field is empty. skipListener fires from the skip row. isCDS selects larger text
 * sizes, the CDS highlight colour and the inline overlay for entering points instead of a dialog.
 */
@SuppressLint("ViewConstructor")
class MPRewardRedeemDialogView(
    private val ctx: Context,
    private val listener: (Double?) -> Unit,
    private val skipListener: () -> Unit,
    private val isCDS: Boolean = false
) : CardView(ctx), AmountListener {

    private lateinit var tvTitle: AppCompatTextView
    private lateinit var tvEarnTitle: AppCompatTextView
    private lateinit var tvPoints: AppCompatTextView
    private lateinit var tvEarnDesc: AppCompatTextView
    /**
     * Although named like an image, this is a text view that draws the rewards icon from the icon
     * font set in designActivityView.
     */
    private lateinit var ivPoints: AppCompatTextView
    private lateinit var btnRedeemPoints: MaterialButton

    private lateinit var btnSkip: AppCompatTextView
    /**
     * Fixed at construction, so a later change to isCDS or to the theme colours does not reach the
     * redeem button tint or the pointsView background.
     */
    private val primaryColor = if (isCDS) MPTheme.CDSHighlightColor else MPTheme.primaryColor
    /**
     * Rounded, tinted box that groups tvEarnTitle, tvPoints and ivPoints; the layout positions
     * those three children in this box's own coordinates.
     */
    private lateinit var pointsView: MPBaseView

    /**
     * The view nesting is card, then contentViewMain, then scrollView, then contentView. Most
     * children sit directly in contentView.
     */
    private val scrollView = ScrollView(ctx)
    private val contentViewMain = MPBaseView(ctx)
    private val contentView = MPBaseView(ctx)

    /**
     * initializeAllView assigns a new instance to this field before adding it, so the instance
     * created here is never attached to the card.
     */
    private var lblWarning = MaterialTextView(ctx)

    /**
     * Read once at construction. The value 1 shows the manual points field; any other value hides
     * it with GONE.
     */
    private var isCustomEnabled: Int = MPCommonFunctions.getShowManualRewardPointsToRedeem()
    private val txtEnterPoints =
        MPIconTextField(ctx)

    /**
     * Non-null only while the CDS entry overlay exists. hideAmountEnterView sets it back to null,
     * so each opening builds a fresh overlay.
     */
    private var amountEnterView: MPCDSAmountEnterView? = null
    init {

        initializeAllView()

    }
    /**
     * The order of creation decides the order of children, which is also their drawing order:
     * tvTitle is added last to contentView, and this card adds any CDS overlay after
     * contentViewMain, so the overlay draws above everything. Styling is done by
     * designActivityView after the tree is built.
     */
    private fun initializeAllView() {

        pointsView = MPBaseView(ctx)
        tvEarnTitle = AppCompatTextView(ctx)
        pointsView.addView(tvEarnTitle)

        tvPoints = AppCompatTextView(ctx)
        pointsView.addView(tvPoints)
        tvEarnDesc = AppCompatTextView(ctx)
        contentView.addView(tvEarnDesc)


        ivPoints = AppCompatTextView(ctx)
        pointsView.addView(ivPoints)
        btnRedeemPoints = MaterialButton(ctx)
        contentView.addView(btnRedeemPoints)
        contentView.addView(txtEnterPoints)
        contentView.addView(pointsView)
        btnSkip = AppCompatTextView(ctx)
        contentView.addView(btnSkip)
        lblWarning = MaterialTextView(ctx)
        contentView.addView(lblWarning)
        tvTitle = AppCompatTextView(ctx)
        contentView.addView(tvTitle)



        scrollView.addView(contentView)
        contentViewMain.addView(scrollView)
        addView(contentViewMain)
        designActivityView()
        isFocusable = true
        isFocusableInTouchMode = true
        scrollView.isFillViewport = true
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius

    }
    /**
     * Applies text sizes, fonts and colours, using the larger dimension of each pair when isCDS is
     * true. It also wires the click handlers. Layout is not done here; it waits for
     * setFrameOfActivityView.
     */
    private fun designActivityView() {

        tvEarnTitle.setCustomTextSize(if (isCDS) R.dimen._12ssp else R.dimen._10ssp)
        tvEarnTitle.setTextColor(MPTheme.darkColor)
        tvEarnTitle.typeface = MPTheme.mediumFont
        tvEarnTitle.gravity = Gravity.CENTER
        // Placeholder text only. setDatForScreen replaces it with the localized you_have_earned
        // string.
        tvEarnTitle.text = "You have enough points for a discount.\nWould you like to redeem them now?"

        tvEarnTitle.setPadding(
            MPUtility.kDefaultInternalMediumPadding(), 0,
            MPUtility.kDefaultInternalMediumPadding(), 0
        )

        tvPoints.setCustomTextSize(if (isCDS) R.dimen._18ssp else R.dimen._16ssp)
        tvPoints.setTextColor(MPTheme.darkColor)
        tvPoints.typeface = MPTheme.mediumFont
        tvPoints.text = "0 pts"


        tvEarnDesc.setCustomTextSize(if (isCDS) R.dimen._11ssp else R.dimen._9ssp)
        tvEarnDesc.setTextColor(MPTheme.darkColor)
        tvEarnDesc.typeface = MPTheme.mediumFont
        tvEarnDesc.gravity = Gravity.CENTER
        tvEarnDesc.text = ""



        lblWarning.setCustomTextSize(if (isCDS) R.dimen._8ssp else R.dimen._6ssp)
        lblWarning.setTextColor(MPTheme.darkColor)
        lblWarning.typeface = MPTheme.mediumFont
        lblWarning.gravity = Gravity.CENTER
        lblWarning.text = ""

        ivPoints.setCustomTextSize(if (isCDS) R.dimen._17ssp else R.dimen._15ssp)
        ivPoints.setTextColor(MPTheme.darkColor)
        ivPoints.typeface = MPTheme.fontIcon
        ivPoints.text = localizedString(R.string.icon_rewards)

        btnRedeemPoints.setCustomTextSize(if (isCDS) R.dimen._10ssp else R.dimen._7ssp)
        btnRedeemPoints.setTextColor(MPTheme.whiteColor)
        btnRedeemPoints.typeface = MPTheme.mediumFont
        btnRedeemPoints.backgroundTintList = ColorStateList.valueOf(primaryColor)
        btnRedeemPoints.isAllCaps = false
        btnRedeemPoints.insetBottom = 0
        btnRedeemPoints.insetTop = 0
        btnRedeemPoints.text = localizedString(R.string.redeem)
        btnRedeemPoints.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())

        btnSkip.setCustomTextSize(if (isCDS) R.dimen._10ssp else R.dimen._8ssp)
        btnSkip.setTextColor(MPTheme.darkColor)
        btnSkip.typeface = MPTheme.regularFont
        btnSkip.isAllCaps = false
        btnSkip.gravity = Gravity.CENTER
        btnSkip.text = localizedString(R.string.dont_redeem)
        btnSkip.setPadding(0, MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding())
        btnSkip.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, MPUtility.kDefaultBorderWidth(), 0, 0)


        tvTitle.setCustomTextSize(if (isCDS) R.dimen._14ssp else R.dimen._10ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.mediumFont
        tvTitle.isAllCaps = false
        tvTitle.gravity = Gravity.CENTER
        tvTitle.text = localizedString(R.string.hello)

        // The edit text is clickable but not focusable, so tapping it does not open the soft
        // keyboard. The click handler opens the numeric pad instead, which is the only way to
        // change the value.
        txtEnterPoints.editText.inputType = InputType.TYPE_CLASS_NUMBER
        txtEnterPoints.setPlaceholderText(localizedString(R.string.enter_points).toUpper())
        txtEnterPoints.editText.isClickable = true
        txtEnterPoints.editText.isFocusable = false
        txtEnterPoints.editText.gravity = Gravity.START
        txtEnterPoints.editText.isFocusableInTouchMode = false
        txtEnterPoints.visibility = if (isCustomEnabled == 1) View.VISIBLE else View.GONE
        // Debounced, so rapid repeated taps do not open several dialogs or overlays.
        txtEnterPoints.editText.setClickWithDebounce {
            if (isCDS) {
                showAmountEnterViewOnCDS()
            } else {
                clickToEnterManualPoints()
            }
        }

        // Fills and borders pointsView with the same very light variant of primaryColor, which
        // gives a tinted panel whose edge matches its fill.
        pointsView.addBorderWithBg(primaryColor.lighterColor(0.9f), primaryColor.lighterColor(0.9f), 0, 0, 0, 0, customSizeDimens(R.dimen._2sdp))
        pointsView.setPadding(0,0,0, MPUtility.kDefaultInternalSmallPadding())

        // The button works only after some code has set isSelected to true, which happens when the
        // entered points multiplied by conversionRate round to more than 0.0. If accrualTarget is
        // positive, entries below it are rejected with a message. For example, with accrualTarget
        // 500, entering 300 shows "You can not redeem less than 500 points." and returns, while
        // entering 600 calls listener with 600.0.
        btnRedeemPoints.setOnClickListener {
            if (!btnRedeemPoints.isSelected) return@setOnClickListener
            if (txtEnterPoints.text.isNotEmpty()) {
                val rewardProgram = MPCustomerManager.mRewardProgram
                val pendingPoints = rewardProgram?.accrualTarget
                // onlyNumericDigits drops any characters that are not digits before parsing. A
                // result that cannot be parsed counts as 0.0, which skips the minimum check below.
                val enterPoints = txtEnterPoints.text.onlyNumericDigits.toDoubleOrNull() ?: 0.0
                if (enterPoints > 0) {
                    if (pendingPoints != null && pendingPoints > 0){
                        if (pendingPoints > enterPoints) {
                            MPDialogManager.showSmallMessageDialog(message = "You can not redeem less than ${pendingPoints.toInt()} points.")
                            return@setOnClickListener
                        }
                    }
                }
                listener.invoke(txtEnterPoints.text.onlyNumericDigits.toDoubleOrNull())
            } else {
                // An empty field still calls listener, but with null instead of a number.
                listener.invoke(null)
            }
        }
        btnSkip.setOnClickListener { skipListener.invoke() }

    }


    /**
     * Opens the shared numeric amount dialog. The tag set by setDatForScreen, which is the capped
     * point count, is passed as the dialog's tag.
     */
    private fun clickToEnterManualPoints() {
        MPDialogManager.showAmountEnterDialog(
            title = localizedString(R.string.points),
            listener = object : AmountListener {
                override fun onAmountEnter(amount: Int) {
                    // An amount of 0 clears the field, so the isNotEmpty check below fails and the
                    // redeem button's selection is left as it was.
                    if (amount == 0) {
                        txtEnterPoints.setText("")
                    } else {
                        txtEnterPoints.setText(amount.toString())
                    }
                    if (txtEnterPoints.text.isNotEmpty()) {
                        MPCustomerManager.mRewardProgram?.let {
                            val points = txtEnterPoints.text.onlyNumericDigits.toDoubleOrNull()
                            points?.let { enterPoints ->
                                if ((enterPoints * (it.conversionRate ?: 0.0)).roundTo2Decimal() > 0.0) {
                                    btnRedeemPoints.isSelected = true
                                }
                            }
                        }
                    }
                    // Lays the card out again, because the width of the field's text may have
                    // changed.
                    setFrameOfActivityView()
                }
            },
            amountPadType = MPAmountPadType.NUMBER,
            tag = txtEnterPoints.tag.fromAnyToDouble()
        )
    }

    /**
     * CDS path. It disables the card's own controls, then creates the overlay lazily and pre-fills
     * it with the tagged point count as a whole number; for example, a tag of 1000.0 becomes
     * "1000". The overlay is sized by setFrameOfActivityView, so the layout call after show() is
     * required.
     */
    private fun showAmountEnterViewOnCDS() {
        val tagAmount = txtEnterPoints.tag.fromAnyToDouble()
        setAllEnabled(false)
        if (amountEnterView == null) {
            amountEnterView = MPCDSAmountEnterView(
                ctx = ctx,
                title = localizedString(R.string.enter_amount),
                type = MPAmountPadType.NUMBER,
                preTxt = tagAmount?.toInt()?.toString(), listeners = object : AmountListener {
                    override fun onAmountEnter(amount: Int) {
                        // The overlay is removed before the result is applied, which also enables
                        // the card's controls again.
                        hideAmountEnterView()
                        if (amount == 0) {
                            txtEnterPoints.setText("")
                        } else {
                            txtEnterPoints.setText(amount.toString())
                        }
                        if (txtEnterPoints.text.isNotEmpty()) {
                            MPCustomerManager.mRewardProgram?.let {
                                val points =
                                    txtEnterPoints.text.onlyNumericDigits.toDoubleOrNull()
                                points?.let { enterPoints ->
                                    if ((enterPoints * (it.conversionRate ?: 0.0)).roundTo2Decimal() > 0.0) {
                                        btnRedeemPoints.isSelected = true
                                    }
                                }
                            }
                        }
                        setFrameOfActivityView()
                    }
                },
                topBarListener = object : MPCDSCommonTopBar.MPCommonTopBarDialogListener {
                    override fun onCloseDialog() {
                        hideAmountEnterView()
                    }

                    override fun onSaveClicked() {
                        // Save on the overlay's top bar hands over to the overlay's own enter
                        // action.
                        amountEnterView?.onEnterClicked()
                    }
                }
            )
            addView(amountEnterView)
        }
        amountEnterView?.show()
        setFrameOfActivityView()
    }

    /**
     * The order matters: controls are enabled again, the overlay is hidden and detached, and the
     * reference is cleared, so the next open builds a new overlay and the layout below skips it.
     */
    private fun hideAmountEnterView() {
        setAllEnabled(true)
        amountEnterView?.hide()
        removeView(amountEnterView)
        amountEnterView = null
        setFrameOfActivityView()
    }

    /**
     * Positions every child with absolute layout params. It reads this card's layoutParams width
     * and height, so those must be set, and must be real pixel sizes rather than MATCH_PARENT or
     * WRAP_CONTENT, before this is called. The upper part is laid out top-down: title, then
     * pointsView, then the description. The lower part is laid out bottom-up from parentHeight:
     * the warning, then skip, then the entry field and the redeem button on the same row.
     */
    fun setFrameOfActivityView() {
        var tvWidth = 0
        var tvHeight = 0

        val parentWidth = layoutParams.width
        val parentHeight = layoutParams.height


        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0,0,parentWidth, parentHeight)

        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            parentWidth,
            parentHeight
        )

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,parentWidth, parentHeight)

        var tvY = MPUtility.kDefaultInternalSmallPadding()

        tvTitle.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            tvY,
            tvTitle.measuredWidth, tvTitle.measuredHeight
        )

        // pointsViewY keeps the y position of the box in contentView's coordinates, because tvY is
        // then reused as a running offset inside pointsView.
        tvY += tvTitle.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        val pointsViewY = tvY

        // Children of pointsView are positioned relative to pointsView
        tvY = MPUtility.kDefaultInternalSmallPadding()

        tvWidth = parentWidth - (MPUtility.kDefaultMediumPadding() * 2)
        tvEarnTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(parentWidth,tvWidth),
            tvY,
            tvWidth
        )

        // The earn title is measured with AT_MOST the inner width, so the two lines of text wrap
        // to fit and measuredHeight includes every wrapped line.
        tvEarnTitle.measure(MeasureSpec.makeMeasureSpec(tvWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        tvY+= tvEarnTitle.measuredHeight + MPUtility.kDefaultMediumPadding()

        tvPoints.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        ivPoints.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        // The icon and the number are centred as one group: its width is the icon width plus a
        // small gap plus the text width. tvPoints starts just after the icon and the gap, and
        // ivPoints is aligned vertically to the middle of tvPoints.
        tvWidth = ivPoints.measuredWidth  + tvPoints.measuredWidth + MPUtility.kDefaultInternalSmallPadding()

        val ivX = MPUtility.centerOrigin(parentWidth, tvWidth)
        tvPoints.layoutParams = MPUtility.getConstraintLayoutParam(
            ivX + ivPoints.measuredWidth + MPUtility.kDefaultInternalSmallPadding(),
            tvY,
            tvPoints.measuredWidth, tvPoints.measuredHeight
        )

        ivPoints.layoutParams = MPUtility.getConstraintLayoutParam(
            ivX,
            MPUtility.centerOriginByViewV(tvPoints, ivPoints),
            ivPoints.measuredWidth, ivPoints.measuredHeight
        )

        tvY+= tvPoints.measuredHeight + MPUtility.kDefaultMediumPadding()

        // The box height equals the running inner offset: padding, plus the earn title, plus
        // padding, plus the points row, plus padding.
        pointsView.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            pointsViewY,
            parentWidth - (MPUtility.kDefaultMediumPadding() * 2),
            tvY
        )

        // Converts back to contentView coordinates. The box's top, plus its height, plus a small
        // gap gives the y for the description below it.
        tvY = pointsViewY + (tvY + MPUtility.kDefaultInternalSmallPadding())

        if (tvEarnDesc.visibility == View.VISIBLE) {
            tvEarnDesc.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            tvEarnDesc.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(parentWidth,tvEarnDesc.measuredWidth),
                tvY,
                tvEarnDesc.measuredWidth, tvEarnDesc.measuredHeight
            )
            tvHeight = (tvEarnDesc.measuredHeight + MPUtility.kDefaultExtraSmallPadding())

        }

        // Starts from the bottom edge. When the warning is visible, it sits just above
        // parentHeight, leaving an extra-small padding, and everything laid out after it moves up
        // by that amount.
        var warnY = parentHeight
        if (lblWarning.visibility == View.VISIBLE) {
            lblWarning.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            warnY =
                parentHeight - (lblWarning.measuredHeight + MPUtility.kDefaultExtraSmallPadding())
            lblWarning.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalMediumPadding(),
                warnY,
                lblWarning.measuredWidth, lblWarning.measuredHeight
            )
        }
        btnSkip.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        // The skip row spans the full width and ends exactly where the warning begins, or at the
        // bottom edge if there is no warning.
        val skipY = warnY - btnSkip.measuredHeight
        btnSkip.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            skipY,
            parentWidth,
            btnSkip.measuredHeight
        )



        if (txtEnterPoints.visibility == View.VISIBLE) {
            txtEnterPoints.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            // The field's width is 16% of the card width; on a 1000 px card it gets 160 px. Its
            // height is its measured height, and it sits one small gap above the skip row.
            txtEnterPoints.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(),
                skipY - txtEnterPoints.measuredHeight - MPUtility.kDefaultInternalSmallPadding(),
                (parentWidth * 0.16).toInt(), txtEnterPoints.measuredHeight
            )
            txtEnterPoints.setFrameOfView()
        }

        btnRedeemPoints.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        // Right-aligned, with a medium padding from the right edge, on the same baseline as the
        // entry field above skip.
        btnRedeemPoints.layoutParams = MPUtility.getConstraintLayoutParam(
            parentWidth - btnRedeemPoints.measuredWidth - MPUtility.kDefaultMediumPadding(),
            skipY - btnRedeemPoints.measuredHeight - MPUtility.kDefaultInternalSmallPadding(),
            btnRedeemPoints.measuredWidth, btnRedeemPoints.measuredHeight
        )

        // If the CDS overlay is present and visible, it is stretched over the whole card and laid
        // out with the same frame.
        amountEnterView?.let { amountViewEnter ->
            if (amountViewEnter.visibility == View.VISIBLE) {
                amountViewEnter.layoutParams = MPUtility.getFrameLayoutParam(0, 0, parentWidth, parentHeight)
                amountViewEnter.setFrameOfActivityView()
            }
        }
    }

    /**
     * Fills the card for the current customer, then lays it out. The suggested points are the
     * customer's total points, capped at maxLimit when the program sets a positive limit. The
     * warning about the limit is shown whenever such a limit exists, even if the total is below
     * it.
     */
    fun setDatForScreen() {
        val (rewardPoints, rewardBalance, customer) = MPCustomerManager.getAmountMadeForCustomer()

        val totalPoints = rewardPoints

        // This early text is overwritten a few lines down by the capped value.
        txtEnterPoints.setText(totalPoints.toInt().toString())

        lblWarning.hide()
        // Both branches cap at maxLimit. The CDS branch compares the truncated Int total; the
        // other compares the Double total. Example: a total of 1200.7 with maxLimit 1000 gives
        // 1000.0 in both. A total of 1000.4 gives 1000.4 in the CDS branch, because 1000 is not
        // greater than 1000, but 1000.0 in the other.
        val amountWithPoint: Double = if (isCDS && MPCustomerManager.mRewardProgram != null && MPCustomerManager.mRewardProgram?.maxLimit ?: 0  > 0) {
            val maxRedeemLimit = MPCustomerManager.mRewardProgram?.maxLimit!!
            val point = if (totalPoints.toInt() > maxRedeemLimit) maxRedeemLimit.toDouble() else totalPoints
            lblWarning.show()
            lblWarning.text = getPointsWarning(maxRedeemLimit)
            point
        } else {
            if (MPCustomerManager.mRewardProgram != null && MPCustomerManager.mRewardProgram?.maxLimit ?: 0  > 0) {
                val maxLimit = MPCustomerManager.mRewardProgram?.maxLimit
                val maxRedeemLimit = maxLimit!!
                val point = if (totalPoints > maxRedeemLimit) maxRedeemLimit.toDouble() else totalPoints
                lblWarning.show()
                lblWarning.text = getPointsWarning(maxRedeemLimit)
                point
            } else {
                totalPoints
            }
        }
        // The tag keeps the capped value as a Double. Both entry paths use it to pre-fill or seed
        // the numeric pad.
        txtEnterPoints.tag = amountWithPoint
        txtEnterPoints.setText(amountWithPoint.toInt().toString())

        // Same activation rule as the two entry paths: redeem becomes active only when points
        // times conversionRate round above 0.0. Nothing here sets isSelected back to false.
        if (txtEnterPoints.text.isNotEmpty()) {
            MPCustomerManager.mRewardProgram?.let {
                val points = txtEnterPoints.text.onlyNumericDigits.toDoubleOrNull()
                points?.let { enterPoints ->
                    if ((enterPoints * (it.conversionRate ?: 0.0)).roundTo2Decimal() > 0.0) {
                        btnRedeemPoints.isSelected = true
                    }
                }
            }
        }

        tvPoints.text = totalPoints.toInt().toString()
        tvEarnTitle.text = getEarnPointTitle()
        // Sets the final tvPoints label from the uncapped total, as a whole number followed by the
        // localized points word. This replaces the bare number written two lines above.
        getPointAttributedString(totalPoints)
        // The greeting changes only when a customer is returned. Otherwise tvTitle keeps the plain
        // hello text.
        customer?.apply {
            val name =
                MPCommonFunctions.getCombinedNameFromFirstLastName(firstName, lastName)
            tvTitle.text = localizedString(R.string.hello) + ", " + name
        }


        // The description line appears only when there is a positive reward balance. Its
        // redeemable amount is computed from the same capped points: min(total, maxLimit) when
        // maxLimit is positive, otherwise the total.
        if (rewardBalance > 0) {
            val restPoint =
                if ((MPCustomerManager.mRewardProgram?.maxLimit ?: 0) > 0)
                    minOf(
                        totalPoints,
                        MPCustomerManager.mRewardProgram?.maxLimit?.toDouble() ?: 0.0
                    )
                else
                    totalPoints
            val amount = MPCustomerManager.getAmountMadeFromPoints(MPCustomerManager.mRewardProgram, restPoint)

            tvEarnDesc.text = getPointDescriptionAttributedString(rewardBalance, amount)
            tvEarnDesc.show()
        } else {
            tvEarnDesc.hide()
        }

        setFrameOfActivityView()
    }


    /**
     * Warning text shown whenever the program's maxLimit is positive.
     */
    private fun getPointsWarning(maxLimit: Int): String {
        return "Customer can redeem only $maxLimit points at a time"
    }

    private fun getEarnPointTitle(): String {
        return localizedString(R.string.you_have_earned)
    }

    /**
     * Despite the name, this writes plain text into ivPoints and tvPoints and returns nothing. The
     * number is truncated, so 1200.7 is shown as 1200.
     */
    private fun getPointAttributedString(restAmount: Double) {
        ivPoints.text = localizedString(R.string.icon_rewards)
        tvPoints.text = restAmount.toInt().toString() + " " + localizedString(R.string.points)
    }

    /**
     * Builds three lines: the localized title, the total balance, then the per-visit limit. The
     * title gets a larger size, the medium font style and the dark colour. Everything after it
     * gets the regular style, a smaller size and the dark colour. The description line then gets
     * the smallest size. The !! on the theme fonts throws if either font is null.
     */
    private fun getPointDescriptionAttributedString(rewardPointAmount: Double, redeemableAmount: Double): SpannableStringBuilder {
        val title = localizedString(R.string.you_have_earned_a_reward)
        val description = "You can only redeem ${redeemableAmount.getAmountWithCurrency()} at a time"
        val subTitle = "Total reward balance: ${rewardPointAmount.getAmountWithCurrency()}" + "\n" +
                description

        val completeMessage = "$title\n$subTitle"
        val attributedSpannedString = SpannableString(completeMessage)
        attributedSpannedString.setSpan(AbsoluteSizeSpan(setCustomTextSize(if (isCDS) R.dimen._15ssp else R.dimen._11ssp).toInt()),0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        attributedSpannedString.setSpan(StyleSpan(MPTheme.mediumFont!!.style),0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        attributedSpannedString.setSpan(ForegroundColorSpan(MPTheme.darkColor),0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        attributedSpannedString.setSpan(ForegroundColorSpan(MPTheme.darkColor),title.length, attributedSpannedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        attributedSpannedString.setSpan(StyleSpan(MPTheme.regularFont!!.style),title.length, attributedSpannedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        attributedSpannedString.setSpan(AbsoluteSizeSpan(setCustomTextSize(if (isCDS) R.dimen._13ssp else R.dimen._9ssp).toInt()),title.length, attributedSpannedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val stringCompleteMessage = attributedSpannedString.toString()
        // description is always part of completeMessage, because it was joined in above, so
        // indexOf finds it. The extra size span covers from there to the end of the text.
        val startIndex = stringCompleteMessage.indexOf(description)
        if (startIndex >= 0) {
            attributedSpannedString.setSpan(AbsoluteSizeSpan(setCustomTextSize(if (isCDS) R.dimen._8ssp else R.dimen._7ssp).toInt()), startIndex, attributedSpannedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return SpannableStringBuilder(attributedSpannedString)
    }
}
