/*
 * Draws the column header row of the return list as five text labels with localized captions and
 * one shared colour, font and text size. Construction only creates and styles the labels.
 * Placement comes later from setFrameForViews, which splits the header's own layout width into
 * fixed fractions and places the labels left to right, each centred vertically. getRequiredHeight
 * derives a row height from the description label's natural height.
 */
package com.torsabex.quanticpos.dialogs.return_

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

internal class MPReturnViewHeader(private val ctx: Context): MPBaseView(ctx) {

    private val lblDescription: MaterialTextView = MaterialTextView(ctx)
    private val lblUPC: MaterialTextView = MaterialTextView(ctx)
    private val lblQuantity: MaterialTextView = MaterialTextView(ctx)
    private val lblReturnQty: MaterialTextView = MaterialTextView(ctx)
    private val lblRefundAmount: MaterialTextView = MaterialTextView(ctx)

    init {
        designUI()
    }

    // PRIVATES
    private fun designUI() {
        lblDescription.setTextColor(MPTheme.darkColor)
        lblDescription.text = localizedString(R.string.item_description)
        lblDescription.typeface = MPTheme.regularFont
        lblDescription.setCustomTextSize(R.dimen._7ssp)
        // Only the description label has side padding; the other captions are centred in their
        // columns.
        lblDescription.setPadding(MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding(), 0)
        addView(lblDescription)

        lblUPC.setTextColor(MPTheme.darkColor)
        lblUPC.typeface = MPTheme.regularFont
        lblUPC.setCustomTextSize(R.dimen._7ssp)
        lblUPC.text = localizedString(R.string.upc)
        lblUPC.gravity = Gravity.CENTER
        addView(lblUPC)

        lblQuantity.setTextColor(MPTheme.darkColor)
        lblQuantity.typeface = MPTheme.regularFont
        lblQuantity.setCustomTextSize(R.dimen._7ssp)
        lblQuantity.gravity = Gravity.CENTER
        lblQuantity.text = localizedString(R.string.qty)
        addView(lblQuantity)

        lblRefundAmount.setTextColor(MPTheme.darkColor)
        lblRefundAmount.typeface = MPTheme.regularFont
        lblRefundAmount.setCustomTextSize(R.dimen._7ssp)
        lblRefundAmount.gravity = Gravity.CENTER
        lblRefundAmount.text = localizedString(R.string.refund_amount)
        addView(lblRefundAmount)

        // Return quantity is added last, though setFrameForViews places it before the refund
        // amount column.
        lblReturnQty.setTextColor(MPTheme.darkColor)
        lblReturnQty.typeface = MPTheme.regularFont
        lblReturnQty.setCustomTextSize(R.dimen._7ssp)
        lblReturnQty.gravity = Gravity.CENTER
        lblReturnQty.text = localizedString(R.string.return_qty)
        addView(lblReturnQty)
    }

    fun setFrameForViews() {
        // Reads the pixel sizes the caller put in layoutParams, so it must run after they are
        // assigned; a wrap or match constant here is negative and would give negative column
        // widths.
        val w: Int = layoutParams.width
        val h: Int = layoutParams.height

        val descriptionTotal = (0.3 * w).toInt()
        val upcTotal = (0.1 * w).toInt()
        val refundAmount = (0.17 * w).toInt()
        val returnQty = (w * 0.15).toInt()
        val qtyTotal = MPUtility.kDefaultInternalSmallPadding()

        // measure(0, 0) is an unspecified measure spec, so measuredHeight is the label's natural
        // text height, which is used for vertical centring.
        lblDescription.measure(0, 0)
        val descParams = MPUtility.getConstraintLayoutParam(0,
            MPUtility.centerOrigin(h, lblDescription.measuredHeight),
            descriptionTotal, lblDescription.measuredHeight)
        lblDescription.layoutParams = descParams

        // Columns run left to right; with w = 1000 the starts are description 0 (width 300), UPC
        // 300 (100), quantity 400 (100), return qty 500 (170) and refund amount 670 (150),
        // covering 820 of the 1000.
        var xPosition: Int = 0 + descriptionTotal
        lblUPC.measure(0, 0)
        val upcParams = MPUtility.getConstraintLayoutParam(xPosition,
            MPUtility.centerOrigin(h, lblUPC.measuredHeight),
            upcTotal)
        lblUPC.layoutParams = upcParams

        xPosition += upcTotal
        lblQuantity.measure(0, 0)
        val qtyParams = MPUtility.getConstraintLayoutParam(xPosition,
            MPUtility.centerOrigin(h, lblQuantity.measuredHeight),
            upcTotal)
        lblQuantity.layoutParams = qtyParams

        xPosition += upcTotal
        lblReturnQty.measure(0, 0)
        val lblReturnQtyParams = MPUtility.getConstraintLayoutParam(xPosition,
            MPUtility.centerOrigin(h, lblReturnQty.measuredHeight),
            refundAmount)
        lblReturnQty.layoutParams = lblReturnQtyParams

        xPosition += refundAmount
        lblRefundAmount.measure(0, 0)
        val lblRefundParams = MPUtility.getConstraintLayoutParam(xPosition,
            MPUtility.centerOrigin(h, lblRefundAmount.measuredHeight),
            returnQty)
        lblRefundAmount.layoutParams = lblRefundParams
    }

    // PUBLICS
    fun getRequiredHeight(): Int {
        // Uses the same natural-height measure as layout; with a 40 px text height and 8 px small
        // padding, the row needs 56 px.
        lblDescription.measure(0, 0)
        return lblDescription.measuredHeight + (MPUtility.kDefaultInternalSmallPadding() * 2)
    }

}
