/*
 * Draws a bordered white header row with bold, dark column titles for a customer deposit redeem
 * list. The titles are added and styled when the view is constructed. setFrameOfActivityView must
 * be called after this view's own layoutParams are set, because it reads their width and height.
 * It uses them to place the titles left to right and centre each one vertically. getRequiredHeight
 * gives the height a parent should allocate for the row, based on the natural text height.
 */
package com.torsabex.quanticpos.dialogs.deposit.depositredeem

import android.content.Context

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPCustomerDepositRedeemHeader(private val ctx: Context): MPBaseView(ctx) {
    private val lblEventDetailTitle = MaterialTextView(ctx)
    private val lblBookedBy = MaterialTextView(ctx)
    private val lblPayType = MaterialTextView(ctx)
    private val lblAmount = MaterialTextView(ctx)

    init {
        this.initializeAllView()
    }

    private fun initializeAllView(){
        this.addView(this.lblEventDetailTitle)
        this.addView(this.lblAmount)
        this.addView(this.lblPayType)
        this.addView(this.lblBookedBy)
        designActivityView()
    }

    /**
     * This method sets only text, fonts, colours and the border. Positions come later from
     * setFrameOfActivityView.
     */
    fun designActivityView(){
        val kDefaultInternalSmallPadding = MPUtility.kDefaultInternalSmallPadding()
        this.lblEventDetailTitle.setTypeface(MPTheme.getBoldFont())
        this.lblEventDetailTitle.setTextColor(MPTheme.getDarkColor())
        this.lblEventDetailTitle.setCustomTextSize(R.dimen._6ssp)
        this.lblEventDetailTitle.setText(localizedString(R.string.event_detail))

        this.lblAmount.setTypeface(MPTheme.getBoldFont())
        this.lblAmount.setCustomTextSize(R.dimen._6ssp)
        this.lblAmount.setText(localizedString(R.string.amount))
        this.lblAmount.setTextColor(MPTheme.getDarkColor())

        this.lblPayType.setTypeface(MPTheme.getBoldFont())
        this.lblPayType.setTextColor(MPTheme.getDarkColor())
        this.lblPayType.setCustomTextSize(R.dimen._6ssp)
        this.lblPayType.setText(localizedString(com.torsabex.quanticpos.R.string.pay_type))

        this.lblBookedBy.setTypeface(MPTheme.getBoldFont())
        this.lblBookedBy.setCustomTextSize(com.torsabex.quanticpos.R.dimen._6ssp)
        this.lblBookedBy.setTextColor(MPTheme.getDarkColor())
        this.lblBookedBy.setText(localizedString(R.string.booked_by))
        // Only this label gets horizontal padding, which insets its text inside its column by the
        // small padding on both sides.
        this.lblBookedBy.setPadding(kDefaultInternalSmallPadding, 0, kDefaultInternalSmallPadding, 0)

        this.addBorderWithBg(MPTheme.getBorderGrayColor(), MPTheme.getWhiteColor(), borderWidth = MPUtility.kDefaultBorderWidth())
    }

    fun setFrameOfActivityView(){
        val width = layoutParams.width
        val height = layoutParams.height

        // The columns share the width minus one medium padding, which is also the left inset,
        // split 40/15/20/25 percent. For example, a width of 1000 with a padding of 20 gives kW
        // 980 and columns of 392, 147, 196 and 245.
        val kW = width - MPUtility.kDefaultMediumPadding()

        val w1 = (kW * 0.4).toInt()
        val w2 = (kW * 0.15).toInt()
        val w3 = (kW * 0.2).toInt()

        var origin_x = MPUtility.kDefaultMediumPadding()
        // measure(0, 0) is unspecified in both dimensions, so measuredHeight is the label's
        // natural text height, which is then used for vertical centring.
        this.lblEventDetailTitle.measure(0, 0)
        var kH = MPUtility.centerOrigin(height, this.lblEventDetailTitle.measuredHeight)
        this.lblEventDetailTitle.layoutParams = MPUtility.getConstraintLayoutParam(origin_x, kH, w1, lblEventDetailTitle.measuredHeight)

        // Each column starts where the previous one ends. Truncation by toInt can leave a few
        // pixels unused at the right edge.
        origin_x += w1
        this.lblAmount.measure(0, 0)
        kH = MPUtility.centerOrigin(height, this.lblAmount.measuredHeight)
        this.lblAmount.layoutParams = MPUtility.getConstraintLayoutParam(origin_x, kH, w2, lblAmount.measuredHeight)
        origin_x += w2

        this.lblPayType.measure(0, 0)
        kH = MPUtility.centerOrigin(height, this.lblPayType.measuredHeight)
        this.lblPayType.layoutParams = MPUtility.getConstraintLayoutParam(origin_x, kH, w3, lblPayType.measuredHeight)
        origin_x += w3

        val w4 = (kW * 0.25).toInt()

        this.lblBookedBy.measure(0, 0)
        kH = MPUtility.centerOrigin(height, this.lblBookedBy.measuredHeight)
        this.lblBookedBy.layoutParams = MPUtility.getConstraintLayoutParam(origin_x, kH, w4, lblBookedBy.measuredHeight)
    }

    /**
     * The height is the natural label height plus the _6sdp dimension above and below. For
     * example, a 30-pixel label with a 12-pixel dimension gives 54. lblBookedBy has only
     * horizontal padding, so its vertical size is just its text height.
     */
    fun getRequiredHeight():Int{
        this.lblBookedBy.measure(0, 0)
       return this.lblBookedBy.measuredHeight + ((customSizeDimens(R.dimen._6sdp)) * 2).toInt()
    }
}
