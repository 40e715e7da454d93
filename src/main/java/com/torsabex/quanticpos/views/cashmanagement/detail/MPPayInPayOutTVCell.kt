/*
 * Draws one row of the pay list: the payee name, the amount with currency and the reason, in three
 * text views on a white background with a bottom border. setDataForCell stores the item, fills the
 * texts and then lays them out on one line. That layout uses the width from the cell's
 * layoutParams, which the adapter sets when it creates the cell.
 */
package com.torsabex.quanticpos.views.cashmanagement.detail

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCashManagement
import com.torsabex.quanticpos.utils.MPTheme

class MPPayInPayOutTVCell(
    ctx: Context,
    listener: MPCashDrawerPayInPayOutViewDelegate) : MPBaseView(ctx) {
    /**
     * Replaced on every bind, since the RecyclerView reuses cells for different items.
     */
    var currentObject: CBCashManagement? = null
    private val tvEmpName = MaterialTextView(ctx)
    private val tvAmount = MaterialTextView(ctx)
    private val tvReason = MaterialTextView(ctx)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        designActivityView()
    }

    private fun designActivityView() {
        tvEmpName.typeface = MPTheme.regularFont
        tvEmpName.setTextColor(MPTheme.darkColor)
        tvEmpName.setCustomTextSize(R.dimen._7ssp)
        addView(tvEmpName)
        tvAmount.typeface = MPTheme.regularFont
        tvAmount.setTextColor(MPTheme.darkColor)
        tvAmount.setCustomTextSize(R.dimen._7ssp)
        addView(tvAmount)
        tvReason.typeface = MPTheme.regularFont
        tvReason.setTextColor(MPTheme.darkColor)
        tvReason.setCustomTextSize(R.dimen._7ssp)
        addView(tvReason)
        setPadding(MPUtility.kDefaultMediumPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultMediumPadding(),MPUtility.kDefaultInternalSmallPadding())
        // Bottom border only
        addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            bottom = MPUtility.kDefaultBorderWidth())


    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        tvEmpName.measure(0,0)
        // The name is centred horizontally: a width of 600 with text 100 wide gives x 250.
        tvEmpName.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(width,tvEmpName.measuredWidth),
        0,tvEmpName.measuredWidth,tvEmpName.measuredHeight)
        tvAmount.measure(0,0)
        // The amount starts at x 0, the left edge of the cell.
        tvAmount.layoutParams = MPUtility.getConstraintLayoutParam(0,
            0,tvAmount.measuredWidth,tvAmount.measuredHeight)

        tvReason.measure(0,0)
        // The reason is right-aligned and pulled in by two medium paddings: a width of 600, text
        // 120 wide and a padding of 16 give x 448.
        val x =  (width - tvReason.measuredWidth) - (MPUtility.kDefaultMediumPadding() * 2)
        tvReason.layoutParams = MPUtility.getConstraintLayoutParam(x,
            0,tvReason.measuredWidth,tvReason.measuredHeight)

    }

    fun setDataForCell(item: CBCashManagement){
        currentObject  =item
        // A null name or amount sets the text to null, clearing whatever an earlier bind left in
        // the reused cell.
        tvEmpName.text = item.payOutToName?.let { formatName(it) }
        tvAmount.text = item.amount?.let { getAmountWithCurrency(it) }
        tvReason.text = item.reason
        // Relayout runs after each bind because the measured widths change with the new text.
        setFrameOfActivityView()
    }

}
