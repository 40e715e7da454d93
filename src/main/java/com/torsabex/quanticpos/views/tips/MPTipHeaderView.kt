/*
 * Builds a single header row of nine bordered, centred labels that all share one font, colour,
 * text size, padding and border style, each with its own localized title. Construction adds and
 * styles the labels. The owner must then give this view layout params with a concrete pixel width
 * and call setFrameOfActivityView, which places the labels left to right at fixed fractions of
 * that width. getRequiredHeight reports the row height from one label's natural measured height,
 * so it does not depend on the width.
 */
package com.torsabex.quanticpos.views.tips

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPTipHeaderView(private val ctx: Context) : MPBaseView(ctx) {
    var isOpenOrder = false
    private val lblOrderNum = MaterialTextView(ctx)
    private val lblRefNum = MaterialTextView(ctx)
    private val lblAction = MaterialTextView(ctx)
    private val lbllast4 = MaterialTextView(ctx)
    private val lblEmployeeName = MaterialTextView(ctx)
    private val lblCheck = MaterialTextView(ctx)
    private val lblTip = MaterialTextView(ctx)
    private val lblPaid = MaterialTextView(ctx)
    private val lblTableTab = MaterialTextView(ctx)
    /**
     * Every label passes 0 as the first edge argument of addBorderWithBg and this width for the
     * other three.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    init {
        // This runs after the label properties above, because Kotlin runs initializers in
        // declaration order. Moving the init block above the fields would hand addView null
        // labels.
        initializeAllView()
    }

    private fun initializeAllView() {
        // Adding order only sets child drawing order. The on-screen column order is decided later
        // in setFrameOfActivityView, and it differs from this order.
        addView(lblOrderNum)
        addView(lblRefNum)
        addView(lblAction)
        addView(lbllast4)
        addView(lblEmployeeName)
        addView(lblCheck)
        addView(lblTip)
        addView(lblPaid)
        addView(lblTableTab)
        designActivityView()
    }

    private fun designActivityView() {
        // The same padding is used above and below every label. Together with the text height it
        // fixes each label's measured height, and so the row height returned by getRequiredHeight.
        val verticalPadding =
            MPUtility.kDefaultExtraSmallMediumPadding() + customSizeDimens(R.dimen._4sdp).toInt()
        lblOrderNum.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._6ssp)
            // Only the order and ref titles get a "#" appended after the localized word.
            text = localizedString(R.string.order) + "#"
            gravity = Gravity.CENTER
            setPadding(0, verticalPadding, 0, verticalPadding)
            addBorderWithBg(
                MPTheme.borderGrayColor,
                MPTheme.whiteColor,
                0,
                border,
                border,
                border
            )
        }

        lblRefNum.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.ref) + "#"
            gravity = Gravity.CENTER
            setPadding(0, verticalPadding, 0, verticalPadding)
            addBorderWithBg(
                MPTheme.borderGrayColor,
                MPTheme.whiteColor,
                0,
                border,
                border,
                border
            )
        }

        lblAction.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.action)
            gravity = Gravity.CENTER
            setPadding(0, verticalPadding, 0, verticalPadding)
            addBorderWithBg(
                MPTheme.borderGrayColor,
                MPTheme.whiteColor,
                0,
                border,
                border,
                border
            )
        }

        lbllast4.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.last_4)
            gravity = Gravity.CENTER
            setPadding(0, verticalPadding, 0, verticalPadding)
            addBorderWithBg(
                MPTheme.borderGrayColor,
                MPTheme.whiteColor,
                0,
                border,
                border,
                border
            )
        }

        lblEmployeeName.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.employee)
            gravity = Gravity.CENTER
            setPadding(0, verticalPadding, 0, verticalPadding)
            addBorderWithBg(
                MPTheme.borderGrayColor,
                MPTheme.whiteColor,
                0,
                border,
                border,
                border
            )
        }

        lblCheck.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.check)
            gravity = Gravity.CENTER
            setPadding(0, verticalPadding, 0, verticalPadding)
            addBorderWithBg(
                MPTheme.borderGrayColor,
                MPTheme.whiteColor,
                0,
                border,
                border,
                border
            )
        }

        lblTip.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.tip)
            gravity = Gravity.CENTER
            setPadding(0, verticalPadding, 0, verticalPadding)
            addBorderWithBg(
                MPTheme.borderGrayColor,
                MPTheme.whiteColor,
                0,
                border,
                border,
                border
            )
        }

        lblTableTab.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.label)
            gravity = Gravity.CENTER
            setPadding(0, verticalPadding, 0, verticalPadding)
            addBorderWithBg(
                MPTheme.borderGrayColor,
                MPTheme.whiteColor,
                0,
                border,
                border,
                border
            )
        }

        lblPaid.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.paid)
            gravity = Gravity.CENTER
            setPadding(0, verticalPadding, 0, verticalPadding)
            addBorderWithBg(
                MPTheme.borderGrayColor,
                MPTheme.whiteColor,
                0,
                border,
                border,
                border
            )
        }
    }

    /**
     * Requires layoutParams to be set with a real pixel width. A negative value such as
     * MATCH_PARENT (-1) makes each fraction truncate to 0, collapsing every column. The fractions
     * add up to exactly 1.00, so the columns span the full width apart from truncation. For w =
     * 1000 the widths are 70, 100, 100, 140, 140, 130, 120, 100, 100, which sum to 1000. For w =
     * 1005 they still sum to 1000, leaving 5 px empty on the right.
     */
    fun setFrameOfActivityView() {
        val w: Int = layoutParams.width
        val orderNo = (w.toDouble() * 0.07).toInt()
        val refNo = (w.toDouble() * 0.1).toInt()
        val employeeName = (w.toDouble() * 0.14).toInt()
        val paid = (w.toDouble() * 0.13).toInt()
        val tip = (w.toDouble() * 0.12).toInt()
        // The last-4, check and action columns reuse the ref width, and the table/tab column
        // reuses the employee width. Changing refNo or employeeName therefore resizes those
        // columns too.
        val last4 = refNo
        val check = refNo
        val action = refNo
        val tabTable = employeeName

        // x is the running left offset. Each column starts where the previous one ended, giving
        // the order: order, ref, check, employee, table/tab, paid, tip, last 4, action.
        var x = 0
        // measure(0, 0) passes an UNSPECIFIED spec of size 0 for both axes. The label therefore
        // reports its natural height with no width limit, so text that would wrap in its narrow
        // column is measured as a single line.
        lblOrderNum.measure(0, 0)
        lblOrderNum.layoutParams =
            MPUtility.getConstraintLayoutParam(x, 0, orderNo, lblOrderNum.measuredHeight)
        x += orderNo

        lblRefNum.measure(0, 0)
        lblRefNum.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, refNo, lblRefNum.measuredHeight)
        x += refNo

        lblCheck.measure(0, 0)
        // The check column sits third on screen even though it was added sixth.
        lblCheck.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, check, lblCheck.measuredHeight)
        x += check

        lblEmployeeName.measure(0, 0)
        lblEmployeeName.layoutParams =
            MPUtility.getConstraintLayoutParam(x, 0, employeeName, lblEmployeeName.measuredHeight)
        x += employeeName

        lblTableTab.measure(0, 0)
        // Width comes from tabTable, which equals the employeeName width.
        lblTableTab.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, tabTable, lblTableTab.measuredHeight)
        x += tabTable

        lblPaid.measure(0, 0)
        lblPaid.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, paid, lblPaid.measuredHeight)
        x += paid

        lblTip.measure(0, 0)
        lblTip.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, tip, lblTip.measuredHeight)
        x += tip

        lbllast4.measure(0, 0)
        // Last 4 is placed second to last, just before the action column.
        lbllast4.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, last4, lbllast4.measuredHeight)
        x += last4

        lblAction.measure(0, 0)
        // Action is the final column, so its left edge is the sum of the eight widths before it.
        lblAction.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, action, lblAction.measuredHeight)
    }

    /**
     * Only the order label is measured. This gives the row height because every label shares the
     * same font, text size and vertical padding. It can be called before setFrameOfActivityView,
     * since measure(0, 0) ignores the width.
     */
    fun getRequiredHeight(): Int {
        lblOrderNum.measure(0, 0)
        return lblOrderNum.measuredHeight
    }
}
