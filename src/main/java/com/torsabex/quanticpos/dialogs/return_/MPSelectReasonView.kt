/*
 * Shows a selected return reason as one row: a "Reason: " caption, the reason in red, and a cross
 * icon that asks the delegate to clear the reason. The owner calls setReasonText first, then
 * getRequiredHeight, which measures the children and returns the row height. Next it sets this
 * view's layout params, and only then calls setFrameForViews. That method places the children
 * using those params and the measurements stored earlier.
 */
package com.torsabex.quanticpos.dialogs.return_

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.max

@SuppressLint("ViewConstructor")
class MPSelectReasonView(ctx: Context, private val listener: MPSelectReasonViewDelegate): MPBaseView(ctx) {

    /**
     * Implemented by the owner; on a tap the view does not clear its own text, it only reports the
     * tap.
     */
    interface MPSelectReasonViewDelegate {
        fun clickToRemoveSelectedReason()
    }

    /**
     * Holds the last value given to setReasonText; it starts empty, so the value label shows
     * nothing until that call.
     */
    private var reasonText: String = ""

    private val lblReasonText = MaterialTextView(ctx)
    private val lblReasonValue = MaterialTextView(ctx)
    private val btnRemoveReason = MaterialTextView(ctx)

    init {
        designUi()
    }

    private fun designUi() {
        this.lblReasonText.text = localizedString(R.string.reason).plus(": ")
        this.lblReasonText.setCustomTextSize(R.dimen._6ssp)
        this.lblReasonText.setTextColor(MPTheme.darkColor)
        this.lblReasonText.typeface = MPTheme.semiBoldFont
        this.addView(lblReasonText)

        this.btnRemoveReason.text = localizedString(R.string.icon_cross)
        this.btnRemoveReason.setCustomTextSize(R.dimen._9ssp)
        this.btnRemoveReason.setTextColor(MPTheme.primaryColor)
        this.btnRemoveReason.typeface = MPTheme.fontIcon
        // Each tap goes to the delegate, repeated taps included; this view never hides or empties
        // itself in response.
        this.btnRemoveReason.setOnClickListener {
            this.listener.clickToRemoveSelectedReason()
        }
        this.addView(btnRemoveReason)

        this.lblReasonValue.setCustomTextSize(R.dimen._6ssp)
        this.lblReasonValue.setTextColor(MPTheme.redColor)
        this.lblReasonValue.typeface = MPTheme.regularFont
        this.addView(lblReasonValue)
        this.setBackgroundColor(MPTheme.colorLightBG)
    }

    fun setFrameForViews() {
        // Reads the sizes set on this view's layout params, so concrete pixel sizes must be
        // assigned before this call.
        val fullWidth = this.layoutParams.width
        val fullHeight = this.layoutParams.height

        val padding = MPUtility.kDefaultInternalSmallPadding()
        // The caption's measured width and height come from the measure done in getRequiredHeight;
        // before any measure they are zero.
        this.lblReasonText.layoutParams = MPUtility.getConstraintLayoutParam(padding,
            MPUtility.centerOrigin(fullHeight, lblReasonText.measuredHeight), lblReasonText.measuredWidth, lblReasonText.measuredHeight)

        // Example: a width of 300, a button of 30, a caption of 40 and a padding of 8 give
        // 300 - 30 - 40 - 24 = 206 for the value label.
        val remainingWidth = fullWidth - this.btnRemoveReason.measuredWidth - this.lblReasonText.measuredWidth - (padding*3)
        this.lblReasonValue.measure(0, 0)
        // The value starts at the caption width plus one padding. Because the caption itself
        // starts one padding in, that is exactly the caption's right edge.
        this.lblReasonValue.layoutParams = MPUtility.getConstraintLayoutParam(this.lblReasonText.measuredWidth+padding,
            MPUtility.centerOrigin(fullHeight, lblReasonValue.measuredHeight), remainingWidth, lblReasonValue.measuredHeight)

        // The cross is pinned to the right edge, one padding in, and like the other children it is
        // centred vertically in the full height.
        this.btnRemoveReason.layoutParams = MPUtility.getConstraintLayoutParam(fullWidth-this.btnRemoveReason.measuredWidth-padding, MPUtility.centerOrigin(fullHeight, btnRemoveReason.measuredHeight),
            btnRemoveReason.measuredWidth, btnRemoveReason.measuredHeight)
    }

    fun setReasonText(reason: String) {
        this.reasonText = reason
        this.lblReasonValue.text = reasonText
    }

    /**
     * Both labels are measured at their natural size, because measure(0, 0) is unspecified in both
     * directions, so a long reason is not wrapped here.
     */
    fun getRequiredHeight(fullWidth: Int): Int {
        this.lblReasonText.measure(0, 0)
        this.lblReasonValue.measure(0, 0)
        val remainingWidth = fullWidth - this.btnRemoveReason.measuredWidth - (MPUtility.kDefaultInternalSmallPadding()*3)
        this.btnRemoveReason.measure(View.MeasureSpec.makeMeasureSpec(remainingWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // Only the caption and value heights count, not the cross; for example, a caption of 20, a
        // value of 24 and a padding of 6 give 24 + 12 = 36.
        val totalHeight = max(this.lblReasonText.measuredHeight, this.lblReasonValue.measuredHeight) + (MPUtility.kDefaultExtraSmallMediumPadding()*2)
        return totalHeight
    }
}
