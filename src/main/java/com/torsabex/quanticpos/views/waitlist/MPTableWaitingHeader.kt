/*
 * Builds a single header row for the waiting list, made of six themed labels with localized
 * captions placed side by side at fixed fractions of the header's own width. The constructor adds
 * and styles the labels. Once the caller has given this view layout params with a pixel width,
 * setFrameOfActivityView sizes and places each label from that width. Every label takes its height
 * from the customer label's natural height, which getRequiredHeight also returns so callers can
 * size the row.
 */
package com.torsabex.quanticpos.views.waitlist

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPTableWaitingHeader @JvmOverloads constructor(ctx: Context) :
    MPBaseView(ctx) {

    private val lblCustomer = MaterialTextView(ctx)

    private val lblAssignTable = MaterialTextView(ctx)

    private val lblQuoted = MaterialTextView(ctx)

    private val lblNotes = MaterialTextView(ctx)

    private val lblSize = MaterialTextView(ctx)

    private val lblSendAlert = MaterialTextView(ctx)

    init {
        initializeAllView()
    }

    /**
     * The order of addView only sets child drawing order; horizontal placement comes entirely from
     * the layout params set in setFrameOfActivityView.
     */
    private fun initializeAllView() {
        addView(lblCustomer)
        addView(lblAssignTable)
        addView(lblQuoted)
        addView(lblNotes)
        addView(lblSize)
        addView(lblSendAlert)
        designActivityView()
    }

    private fun designActivityView() {
        // Only the customer label gets this padding; the other labels are centred instead, so
        // their text sits in the middle of each column.
        val defaultPadding: Int = MPUtility.kDefaultInternalSmallPadding()

        lblCustomer.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.customer)
            // The customer column has a fixed width, so a long localized caption is cut with an
            // ellipsis at the end rather than wrapping.
            ellipsize = TextUtils.TruncateAt.END
            setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
        }

        lblSize.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.size)
            gravity = Gravity.CENTER
        }

        lblQuoted.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.act_quoted_min)
            gravity = Gravity.CENTER
        }

        lblNotes.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.notes)
            gravity = Gravity.CENTER
        }

        lblSendAlert.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.send_alert)
            gravity = Gravity.CENTER
        }

        lblAssignTable.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.assign_table)
            gravity = Gravity.CENTER
        }


        // Styles the header view itself with the border colour, the light background and the
        // shared border width.
        addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.colorLightBG,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )

    }

    /**
     * Reads layoutParams.width, so layout params must already be set on this view with an exact
     * pixel width. A negative constant such as MATCH_PARENT truncates to zero-width columns. The
     * shares add up to 0.25+0.09+0.13+0.25+0.14+0.14 = 1.00, so for a width of 1000 the columns
     * are 250, 90, 130, 250, 140 and 140 px and fill the row exactly.
     */
    fun setFrameOfActivityView() {
        val widthOfElement = layoutParams.width
        val customerLblWidth = (widthOfElement * 0.25).toInt()
        val quantityLblWidth = (widthOfElement * 0.09).toInt()
        val quotedLblWidth = (widthOfElement * 0.13).toInt()
        val lblWidth = (widthOfElement * 0.14).toInt()

        lblCustomer.apply {
            val leftX = 0
            val topY = 0

            // An unspecified measure gives the label's natural text height plus padding. Every
            // later column reuses that height so all cells line up.
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            layoutParams = MPUtility.getConstraintLayoutParam(leftX, topY, customerLblWidth, measuredHeight)
        }

        lblSize.apply {
            val leftX = customerLblWidth
            val topY = 0

            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            layoutParams = MPUtility.getConstraintLayoutParam(
                leftX,
                topY,
                quantityLblWidth,
                lblCustomer.measuredHeight
            )
        }

        lblQuoted.apply {
            val leftX = customerLblWidth + quantityLblWidth
            val topY = 0

            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            layoutParams = MPUtility.getConstraintLayoutParam(
                leftX,
                topY,
                quotedLblWidth,
                lblCustomer.measuredHeight
            )
        }

        lblNotes.apply {
            // Starts after customer, size and quoted; with a width of 1000 that is 250+90+130 =
            // 470.
            val leftX = customerLblWidth + quantityLblWidth + quotedLblWidth
            val topY = 0

            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            // Notes reuses the customer share of 25%, so it is as wide as the customer column.
            layoutParams = MPUtility.getConstraintLayoutParam(
                leftX,
                topY,
                customerLblWidth,
                lblCustomer.measuredHeight
            )
        }

        lblSendAlert.apply {
            // With a width of 1000 this starts at 470+250 = 720.
            val leftX =
                customerLblWidth + quantityLblWidth + quotedLblWidth + customerLblWidth
            val topY = 0

            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            layoutParams = MPUtility.getConstraintLayoutParam(leftX, topY, lblWidth, lblCustomer.measuredHeight)
        }

        lblAssignTable.apply {
            // With a width of 1000 this starts at 720+140 = 860 and ends at 1000, the right edge
            // of the row.
            val leftX =
                customerLblWidth + quantityLblWidth + quotedLblWidth + customerLblWidth + lblWidth
            val topY = 0

            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            layoutParams = MPUtility.getConstraintLayoutParam(leftX, topY, lblWidth, lblCustomer.measuredHeight)

        }
    }

    /**
     * Measures again on each call, so the height is available even before setFrameOfActivityView
     * has run.
     */
    fun getRequiredHeight(): Int {
        lblCustomer.apply {
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        }

        return lblCustomer.measuredHeight
    }
}
