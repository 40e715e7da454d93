/*
 * Shows a customer's reward balance and asks whether to redeem it, in a larger, highlight-coloured
 * variant when isCDS is true and a smaller one otherwise. Construction creates and styles every
 * child text view once. setDatForScreen then reads the points, amount and customer from
 * MPCustomerManager and the customer name from the current order, fills in the texts, and calls
 * setFrameOfActivityView. That method positions each child with explicit layout params, working
 * from top to bottom. It reads this view's own layoutParams width and height, so the host must set
 * layoutParams before calling setDatForScreen.
 */
package com.torsabex.quanticpos.dialogs.rewardearned

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * listener runs when btnContinue is tapped and skipListener when btnSkip is tapped, each with no
 * arguments; isCDS picks the larger text sizes and CDSHighlightColor throughout.
 */
class MPRewardEarnedPOSCDSDialogView(
    private val ctx: Context,
    private val listener: () -> Unit,
    private val skipListener: () -> Unit,

    private val isCDS: Boolean
) : MPBaseView(ctx) {

    /**
     * Used as the continue button background and, lightened by 0.9, as both the border and fill of
     * the points panel.
     */
    private val primaryColor =
        if (isCDS) MPTheme.CDSHighlightColor else MPTheme.primaryColor

    /**
     * Every lateinit view below is assigned in initializeAllView during init, so all of them exist
     * before any public method can run.
     */
    private lateinit var tvTitle: AppCompatTextView
    /**
     * Nested panel; tvEarnTitle, tvPoints and ivPoints are its children, so their layout
     * coordinates are relative to it rather than to this view.
     */
    private lateinit var pointsView: MPBaseView
    private lateinit var tvEarnTitle: AppCompatTextView
    private lateinit var tvPoints: AppCompatTextView
    private lateinit var tvEarnDesc: AppCompatTextView
    private lateinit var btnContinue: AppCompatTextView
    private lateinit var btnSkip: AppCompatTextView
    /**
     * A text view that draws a glyph from the icon font, not an image view.
     */
    private lateinit var ivPoints: AppCompatTextView


    init {
        initializeAllView()
    }

    /**
     * Creates the children, attaches them to this view or to pointsView, then styles them;
     * designActivityView must come last because it touches every field.
     */
    private fun initializeAllView() {

        pointsView = MPBaseView(ctx).apply {
            tvEarnTitle = AppCompatTextView(ctx).apply {
                // A TextView has no addView, so this call resolves to the enclosing pointsView
                // receiver and the earn title becomes a child of the panel.
                addView(this)
            }
            tvPoints = AppCompatTextView(ctx).apply {
                addView(this)
            }

        }

        tvEarnDesc = AppCompatTextView(ctx).apply {
            // Outside the pointsView block, addView attaches the description to this dialog view
            // itself.
            addView(this)
        }
        ivPoints = AppCompatTextView(ctx).apply {


            // Added explicitly to pointsView because the icon sits in the panel's points row.
            pointsView.addView(this)
        }
        btnContinue = AppCompatTextView(ctx).apply {

            addView(this)
        }

        // The panel is added after tvEarnDesc and btnContinue, so it comes later in child order
        // and draws over them wherever they overlap.
        addView(pointsView)


        btnSkip = AppCompatTextView(ctx).apply {

            addView(this)
        }

        tvTitle = AppCompatTextView(ctx).apply {

            addView(this)
        }
        setBackgroundColor(MPTheme.whiteColor)
        designActivityView()

    }

    //--------------------------Set Attribute----------------------------
    private fun designActivityView() {


        tvEarnTitle.apply {
            setCustomTextSize(if (isCDS) R.dimen._14ssp else R.dimen._10ssp)
            setTextColor(MPTheme.darkColor)
            typeface = MPTheme.mediumFont
            gravity = Gravity.CENTER
            // Placeholder only; setDatForScreen replaces it with getEarnPointTitle().
            text = """
                You have enough points for a discount.
                Would you like to redeem them now?
                """.trimIndent()
            setPadding(
                MPUtility.kDefaultInternalMediumPadding(),
                0,
                MPUtility.kDefaultInternalMediumPadding(),
                0
            )
        }

        tvPoints.apply {
            setCustomTextSize(if (isCDS) R.dimen._20ssp else R.dimen._16ssp)
            setTextColor(MPTheme.darkColor)
            typeface = MPTheme.mediumFont
            // Placeholder; getPointAttributedString overwrites it with the real count and the
            // localized unit.
            text = "0 pts"
        }

        tvEarnDesc.apply {
            setCustomTextSize(if (isCDS) R.dimen._13ssp else R.dimen._9ssp)
            setTextColor(MPTheme.darkColor)
            typeface = MPTheme.mediumFont
            gravity = Gravity.CENTER
            text = ""  // Initially empty, will be set by setDatForScreen()
        }

        ivPoints.apply {
            setCustomTextSize(if (isCDS) R.dimen._16ssp else R.dimen._12ssp)
            setTextColor(MPTheme.darkColor)
            typeface = MPTheme.fontIcon
            // Icon glyph; getPointAttributedString sets the same string again.
            text = localizedString(R.string.icon_rewards)
        }

        btnContinue.apply {
            setCustomTextSize(if (isCDS) R.dimen._12ssp else R.dimen._9ssp)
            setTextColor(MPTheme.whiteColor)
            typeface = MPTheme.mediumFont
            setBackgroundColor(primaryColor)
            isAllCaps = false
            gravity = Gravity.CENTER
            text = localizedString(R.string.cancel)
            setPadding(
                MPUtility.kDefaultSidePadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultSidePadding(),
                MPUtility.kDefaultInternalSmallPadding()
            )
        }

        btnSkip.apply {
            setCustomTextSize(if (isCDS) R.dimen._12ssp else R.dimen._8ssp)
            setTextColor(MPTheme.darkColor)
            typeface = MPTheme.regularFont
            isAllCaps = false
            gravity = Gravity.CENTER
            text = localizedString(R.string.dont_redeem)
            setPadding(
                0,
                MPUtility.kDefaultMediumPadding(),
                0,
                MPUtility.kDefaultMediumPadding()
            )
            // Only a top border is drawn, which gives a separator line above the full-width skip
            // button.
            this.addBorderWithBg(
                borderColor = MPTheme.borderGrayColor,
                bgColor = MPTheme.whiteColor,
                topBorder = MPUtility.kDefaultBorderWidth()
            )
            // Starts hidden, but setFrameOfActivityView still measures it and pins it to the
            // bottom edge.
            hide()
        }

        tvTitle.apply {
            setCustomTextSize(if (isCDS) R.dimen._14ssp else R.dimen._10ssp)
            setTextColor(MPTheme.darkColor)
            typeface = MPTheme.mediumFont
            isAllCaps = false
            gravity = Gravity.CENTER
            text = localizedString(R.string.hello)
        }

        pointsView.apply {
            // Border and fill share one colour, so the border blends into the panel's background.
            this.addBorderWithBg(
                borderColor = lighterColor(primaryColor, 0.9f),
                bgColor = lighterColor(primaryColor, 0.9f),
                all = customSizeDimens(R.dimen._2sdp)
            )
            setPadding(
                0,
                0,
                0,
                MPUtility.kDefaultInternalSmallPadding()
            )
        }

        btnContinue.setOnClickListener { listener() }
        btnSkip.setOnClickListener { skipListener() }
    }

    /**
     * Lays out children top-down, tracking a running y in this view and a separate pointsY inside
     * the panel; height is used only to pin the skip button to the bottom. Each child is measured
     * before its params are built, so this must run after any text change.
     */
    fun setFrameOfActivityView() {
        var width = layoutParams.width
        var height = layoutParams.height

        var y = MPUtility.kDefaultInternalSmallPadding()

        //1 TiTle
        tvTitle.measure(0, 0)
        // Measured with measure(0, 0), i.e. unspecified in both directions, so the title keeps its
        // natural single-line size.
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            y,
            tvTitle.measuredWidth,
            tvTitle.measuredHeight
        )
        y += tvTitle.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        // Y position inside pointsView
        var pointsY = MPUtility.kDefaultInternalSmallPadding()

        //2 points earn title
        tvEarnTitle.layoutParams = MPUtility.getConstraintLayoutParam(0, pointsY, width)
        // AT_MOST with the full width lets the multi-line title wrap, and its measured height
        // drives the next row's offset.
        tvEarnTitle.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        // pointsY now points at the row that holds the icon and the points count.
        pointsY += tvEarnTitle.measuredHeight + MPUtility.kDefaultMediumPadding()

        //3.1 points icon
        tvPoints.measure(0, 0)
        // Both are measured unconstrained so their natural widths can be summed for centring.
        ivPoints.measure(0, 0)

        // Example: icon 40 px wide, points text 100 px, margin 8 → totalWidth 148; the icon starts
        // at startX and the points text at startX + 48.
        val margin = MPUtility.kDefaultInternalSmallPadding()

        // Total width (ivPoints + Points + margin)
        val totalWidth = ivPoints.measuredWidth + tvPoints.measuredWidth + margin

        // Center alignment start X
        val startX = MPUtility.centerOrigin(width, totalWidth)

        // ivPoints starts at the centered starting position
        val ivPointsX = startX

        // Points start right after ivPoints + margin
        val tvPointsX = startX + ivPoints.measuredWidth + margin

        // Set layout for Points
        tvPoints.layoutParams = MPUtility.getConstraintLayoutParam(
            tvPointsX,
            pointsY,
            tvPoints.measuredWidth,
            tvPoints.measuredHeight
        )

        // Align ivPoints vertically with tvPoints
        val subViewY = MPUtility.centerOriginByViewV(tvPoints, ivPoints)

        // Set layout for ivPoints
        ivPoints.layoutParams = MPUtility.getConstraintLayoutParam(
            ivPointsX,
            subViewY,
            ivPoints.measuredWidth,
            ivPoints.measuredHeight
        )

        // Height of pointsView content
        pointsY += tvPoints.measuredHeight + MPUtility.kDefaultMediumPadding()


        //5 points view
        pointsView.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            y,
            width - MPUtility.kDefaultMediumPadding() * 2,
            pointsY
        )
        // pointsY has become the panel's height (top padding, title, points row and paddings), so
        // y moves past the whole panel.
        y += pointsY + MPUtility.kDefaultMediumPadding()


        //4 Description
        if (tvEarnDesc.visibility == View.VISIBLE) {
            // The description holds newline-separated lines, so an unconstrained measure yields
            // the width of its longest line; when it is hidden, this block is skipped and y does
            // not advance.
            tvEarnDesc.measure(0, 0)
            tvEarnDesc.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(width, tvEarnDesc.measuredWidth),
                y,
                tvEarnDesc.measuredWidth,
                tvEarnDesc.measuredHeight
            )
            // The continue button follows directly below the description, separated only by the
            // extra-small padding.
            y += tvEarnDesc.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }

        //6 skip
        btnSkip.measure(0, 0)
        // Anchored to the bottom of the given height: height 600 with a 60 px button → skipY 540,
        // whatever the running y is.
        val skipY = height - btnSkip.measuredHeight

        //6.1 continue
        btnContinue.measure(0, 0)
        // Placed at the running y and horizontally centred on the full width.
        btnContinue.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(width, btnContinue.measuredWidth),
            y,
            btnContinue.measuredWidth,
            btnContinue.measuredHeight
        )

        //6.2 skip
        btnSkip.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            skipY,
            width,
            btnSkip.measuredHeight
        )

    }

    /**
     * Fills every text from the current customer and order state, then re-runs layout.
     * amountMadeForCustomer is read as a triple of points, money amount and an optional customer
     * model.
     */
    fun setDatForScreen() {
        val customerObj = MPCustomerManager.amountMadeForCustomer
        val amountMade = customerObj.second
        val pointsEarned = customerObj.first

        // This bare number is replaced a few lines later by getPointAttributedString, which adds
        // the unit.
        tvPoints.setText(pointsEarned.toInt().toString())

        tvEarnTitle.setText(getEarnPointTitle())

        getPointAttributedString(
            pointsEarned
        )

        val customerModel = customerObj.third

        // A null check ID is passed on as an empty string; only the third element of the returned
        // triple, the name, is used.
        val order = MPAddOrderManager.getCurrentOrder()

        val currentCheckID = MPAddOrderManager.getCurrentCheckID()
        val customerName = MPAddOrderManager.getCustomerIDFromOrderCheck(
            order, currentCheckID ?: ""
        ).third

        // Prefers the name stored on the order check, then the customer model's first and last
        // names; with neither, the title stays the plain greeting.
        if (!customerName.isNullOrEmpty()) {
            tvTitle.setText(localizedString(R.string.hello) + ", " + customerName.formatName())
        } else {
            customerModel?.let {
                val fullName =
                    MPCommonFunctions.getCombinedNameFromFirstLastName(it.firstName, it.lastName)
                tvTitle.setText(localizedString(R.string.hello) + ", " + fullName)
            }

        }
        // The balance description is shown only for a positive amount; zero or less hides it, and
        // the layout then leaves out its space.
        if (amountMade > 0) {
            // A missing program or a maxLimit of 0 means no cap: 1500 points with maxLimit 1000 →
            // 1000 redeemable; with maxLimit 0 → all 1500.
            var maxOfferAmount = MPCustomerManager.mRewardProgram?.maxLimit ?: 0
            var redeemablePoints = pointsEarned

            // If maxLimit > 0, cap the redeemable points at maxLimit
            if (maxOfferAmount > 0) {
                redeemablePoints = minOf(pointsEarned, maxOfferAmount.toDouble())
            }

            // Amount that can be redeemed from the capped points
            val redeemableAmount = MPCustomerManager.getAmountMadeFromPoints(
                MPCustomerManager.mRewardProgram,
                redeemablePoints
            )


            // Build description inline: "Total reward balance: $X.XX\nYou can only redeem $Y.YY at a time"
            tvEarnDesc.setText(
                getPointDescriptionAttributedString(
                    totalAmount = amountMade,
                    redeemableAmount = redeemableAmount
                )
            )
            tvEarnDesc.show()
        } else {
            tvEarnDesc.hide()
        }

        // Must run after the texts change, because every position depends on freshly measured
        // sizes.
        setFrameOfActivityView()
    }

    /**
     * The CDS variant addresses the customer, while the other uses the prompting wording from its
     * string resource.
     */
    private fun getEarnPointTitle(): String {
        if (isCDS) {
            val title =
                localizedString(R.string.you_have_earned)
            return title
        } else {
            val title =
                localizedString(R.string.prompting_customer_to_redeem_points)
            return title

        }
    }

    /**
     * Returns nothing; it writes both texts directly. The points value is truncated, not rounded:
     * 12.7 → "12" followed by the localized unit.
     */
    private fun getPointAttributedString(
        points: Double
    ) {
        ivPoints.text = localizedString(R.string.icon_rewards)
        tvPoints.text = "${points.toInt()} ${localizedString(R.string.points)}"
    }

    /**
     * Builds three lines: the highlighted reward line, the total balance, and the redeemable
     * amount. Each range gets its own size, style and colour spans, and the last line gets an
     * extra, smaller size span layered over the description size.
     */
    private fun getPointDescriptionAttributedString(
        totalAmount: Double,
        redeemableAmount: Double
    ): SpannableStringBuilder {
        val highlightText = localizedString(R.string.you_have_earned_a_reward)

        // Format amounts with currency
        val totalAmountStr = totalAmount.getAmountWithCurrency()
        val redeemableAmountStr = redeemableAmount.getAmountWithCurrency()

        // Full text content (multi-line format as required)
        val totalBalanceText = "Total reward balance: $totalAmountStr"
        val redeemText = "You can only redeem $redeemableAmountStr at a time"
        // Highlight spans cover only the first line's characters; the newline after it falls into
        // the description range.
        val fullText = "$highlightText\n$totalBalanceText\n$redeemText"

        val spannable = SpannableString(fullText)

        // Style the highlighted first line
        spannable.setSpan(
            AbsoluteSizeSpan(setCustomTextSize(if (isCDS) R.dimen._15ssp else R.dimen._11ssp).toInt()),
            0,
            highlightText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Only the style flags of the theme typeface are applied, and the !! throws if mediumFont
        // is null; regularFont below has the same requirement.
        spannable.setSpan(
            StyleSpan(MPTheme.mediumFont!!.style),
            0,
            highlightText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(MPTheme.darkColor),
            0,
            highlightText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Style the description part (after highlightText)
        spannable.setSpan(
            ForegroundColorSpan(MPTheme.darkColor),
            highlightText.length,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(MPTheme.regularFont!!.style),
            highlightText.length,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The value returned by setCustomTextSize is truncated to Int and used as an absolute
        // pixel size.
        spannable.setSpan(
            AbsoluteSizeSpan(setCustomTextSize(if (isCDS) R.dimen._13ssp else R.dimen._9ssp).toInt()),
            highlightText.length,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Smaller font size from the redeem text line to the end
        val redeemTextStartIndex = spannable.toString().indexOf(redeemText)
        // indexOf returns -1 when the text is not found, and in that case no extra span is added.
        if (redeemTextStartIndex >= 0) {
            val redeemFontSize = setCustomTextSize(if (isCDS) R.dimen._8ssp else R.dimen._7ssp).toInt()
            spannable.setSpan(
                AbsoluteSizeSpan(redeemFontSize),
                redeemTextStartIndex,
                spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Wraps the finished spans in a builder to match the declared return type.
        return SpannableStringBuilder(spannable)
    }


}
