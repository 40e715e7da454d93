/*
 * Draws the header of the reorder view: an order-number caption with its value below it on the
 * left, and an ordered-at label pinned to the right. Styling is applied once, at construction.
 * setDataForHeader fills in the texts and reruns setFrameOfActivityView so the positions follow
 * the new text sizes. getRequiredHeight lets the parent size the header.
 */
package com.torsabex.quanticpos.dialogs.customer.reorder

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme

class MPReorderViewHeader(ctx: Context) : MPBaseView(ctx) {

    private var currentObject: CBOrder? = null
    private val lblOrderAt: MaterialTextView = MaterialTextView(ctx)
    private val lblOrderNumText: MaterialTextView = MaterialTextView(ctx)
    private val lblOrderNumVal: MaterialTextView = MaterialTextView(ctx)

    init {
        addView(lblOrderAt)
        addView(lblOrderNumText)
        addView(lblOrderNumVal)
        initializeAllView()
    }


    private fun initializeAllView() {
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.offWhiteColor)
        // lblOrder at
        lblOrderAt.typeface = MPTheme.regularFont
        lblOrderAt.setTextColor(MPTheme.darkGrayColor2)
        lblOrderAt.setCustomTextSize(R.dimen._7ssp)
        // lblOrderNum
        lblOrderNumText.typeface = MPTheme.regularFont
        lblOrderNumText.setTextColor(MPTheme.darkGrayColor2)
        lblOrderNumText.setCustomTextSize(R.dimen._7ssp)
        lblOrderNumText.text = localizedString(R.string.order_num)
        // lbl num val
        lblOrderNumVal.typeface = MPTheme.regularFont
        lblOrderNumVal.setTextColor(MPTheme.primaryColor)
        lblOrderNumVal.setCustomTextSize(R.dimen._9ssp)
        // activity view
        setPadding(MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )
    }


    fun setFrameOfActivityView() {
        // The parent must set layout params before this runs, because the width comes from them,
        // less the left and right padding.
        val width = layoutParams.width - MPUtility.kDefaultMediumPadding() * 2
        // measure(0, 0) asks for the unconstrained size of the text, so each label gets its
        // natural width and height.
        lblOrderAt.measure(0, 0)
        // Right-aligns the date label. With a 600 px header and 20 px padding the width is 560, so
        // a 200 px label starts at x 360.
        lblOrderAt.layoutParams = MPUtility.getConstraintLayoutParam(
            (width - lblOrderAt.measuredWidth), 0,
            lblOrderAt.measuredWidth, lblOrderAt.measuredHeight
        )
        // lblOrderNumText at
        lblOrderNumText.measure(0, 0)
        lblOrderNumText.layoutParams = MPUtility.getConstraintLayoutParam(
            0, 0, lblOrderNumText.measuredWidth, lblOrderNumText.measuredHeight
        )
        // lblOrderNumVal at
        lblOrderNumVal.measure(0, 0)
        // The value sits below the caption, separated by the extra-small gap.
        lblOrderNumVal.layoutParams = MPUtility.getConstraintLayoutParam(
            0, lblOrderNumText.measuredHeight + MPUtility.kDefaultExtraSmallPadding(),
            lblOrderNumVal.measuredWidth, lblOrderNumVal.measuredHeight
        )
    }


    // public function
    fun setDataForHeader(obj: CBOrder) {
        currentObject = obj
        lblOrderNumVal.text = obj.orderNumber
        // A missing creation date falls back to 0.0 rather than failing.
        val date = MPUtility.getDateTimeByFormat(obj.dateCreated ?: 0.0, "MMM dd yyyy hh:mm a", null)
        lblOrderAt.text = localizedString(R.string.ordered_at) + " : " + date
        // The layout is rerun because the new texts change the labels' measured widths.
        setFrameOfActivityView()
    }


    fun getRequiredHeight(): Int {
        var finalHeight = 0
        lblOrderNumText.measure(0, 0)
        lblOrderNumVal.measure(0, 0)
        // Adds the caption height, the top and bottom padding set in designActivityView, the value
        // height and the gap used to place it. For example, 20 + 2×8 + 25 + 4 = 65. The date label
        // is not counted because it shares the top row.
        finalHeight += lblOrderNumText.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding() * 2
        finalHeight += lblOrderNumVal.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        return finalHeight
    }
}
