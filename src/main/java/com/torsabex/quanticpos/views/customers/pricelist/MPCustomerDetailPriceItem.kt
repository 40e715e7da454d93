/*
 * A single row in a price-list panel: a thin gray separator bar along the top, with a label below
 * it showing one price list name. The parent assigns this view's layoutParams, calls
 * getRequiredHeight() to size the row, and then calls setLayoutParams() to place the children.
 * getRequiredHeight() is where the label gets measured, so it must run first, or the label is
 * placed with a height of zero.
 */
package com.torsabex.quanticpos.views.customers.pricelist

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPCustomerDetailPriceItem(private  val ctx: Context) : MPBaseView(ctx) {
    private  val lblHeading = MaterialTextView(ctx)
    private  val vwTopSeperator = MPBaseView(ctx)
    /**
     * Holds the ID passed to setCustomerPriceName; it stays empty until that call.
     */
    private var priceID = ""
    init {
        //Label
        lblHeading.typeface = MPTheme.regularFont
        lblHeading.setCustomTextSize(R.dimen._7ssp)
        lblHeading.setTextColor(MPTheme.darkColor)
        addView(lblHeading)

        vwTopSeperator.setBackgroundColor(MPTheme.borderGrayColor)
        addView(vwTopSeperator)
    }

    fun setCustomerPriceName(name:String,id:String)
    {
        lblHeading.text = name
        priceID = id
    }
    fun setLayoutParams() {
        // Reads the params the parent has already assigned, so a row with no layoutParams cannot
        // be laid out here.
        val width = layoutParams.width
        val height = layoutParams.height
        val padding = 0

        // Top border view
        vwTopSeperator.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                padding,
                0,
                width,
                MPUtility.kDefaultBorderWidth()
            )
        )

        // The label starts below the border plus a small gap; with a border of 1 and a padding of
        // 4, y = 0 + 1 + 4 = 5.
        var y = padding + MPUtility.kDefaultBorderWidth() + MPUtility.kDefaultInternalSmallPadding()
        lblHeading.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                y,
                width,
                lblHeading.measuredHeight
            )
        )

    }



    /**
     * The height is two small paddings plus the label plus the border; with a padding of 4, a
     * label of 20 and a border of 1 this gives 8 + 20 + 1 = 29, which leaves 4 below the label
     * that starts at y = 5.
     */
    fun getRequiredHeight(): Int {
        var h = 0

        h += MPUtility.kDefaultInternalSmallPadding() * 2
        // A measure spec of 0 is UNSPECIFIED, so the label measures to its natural text size.
        lblHeading.measure(0, 0)
        h += lblHeading.measuredHeight

        h += MPUtility.kDefaultBorderWidth()


        return h
    }

}
