/*
 * Builds the column-caption row shown above a list of saved cards, with five styled labels for
 * holder name, card number, reference, expiry date and default. Construction adds the labels,
 * styles them alike and draws a white background with top and bottom borders.
 * setFrameOfActivityView can only run after this view's own layoutParams are assigned, because it
 * reads width and height from them. It then splits the width into fixed fractions and places the
 * labels left to right, each at full height. getRequiredHeight lets a parent learn the row's
 * natural height before giving it layoutParams.
 */
package com.torsabex.quanticpos.views.customers.savedcards

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPCustomerMSavedCardHeader(private val ctx: Context) : MPBaseView(ctx) {

    private val lblCardHolderName = MaterialTextView(ctx)
    private val lblCardNum = MaterialTextView(ctx)
    private val lblRefNumber = MaterialTextView(ctx)
    private val lblExpDate = MaterialTextView(ctx)
    private val lblDefault = MaterialTextView(ctx)

    init {
        initializeAllView()
    }

    /**
     * Each label becomes a child only once, during construction; their horizontal positions are
     * assigned later by setFrameOfActivityView.
     */
    private fun initializeAllView() {
        addView(lblCardHolderName)
        addView(lblCardNum)
        addView(lblRefNumber)
        addView(lblExpDate)
        addView(lblDefault)
        designActivityView()
    }

    private fun designActivityView() {
        lblCardHolderName.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.card_holder_name)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // Only the holder-name label gets padding, and that padding counts in its measured
            // height, so it feeds the value getRequiredHeight returns.
            setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        }

        lblCardNum.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.card_num)
            gravity = Gravity.CENTER
        }

        lblRefNumber.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            // The caption gets a literal "#" appended after the localized text.
            text = localizedString(R.string.list_of_prev_ref) + "#"
            gravity = Gravity.CENTER
        }

        lblExpDate.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.exp_date)
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }

        lblDefault.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.default_txt)
            gravity = Gravity.CENTER
        }

        // Only top and bottom borders are drawn, so stacked header and cell rows do not show side
        // borders.
        addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, borderWidthBottom = MPUtility.kDefaultBorderWidth(), borderWidthTop = MPUtility.kDefaultBorderWidth())
    }

    fun setFrameOfActivityView() {
        // Precondition: layoutParams must already be set, normally by the parent just before this
        // call; otherwise there is nothing to read.
        val width = this.layoutParams.width
        val height = this.layoutParams.height
        // The fractions 0.30, 0.15, 0.20, 0.15 and 0.20 add up to the full width, but each is
        // truncated by toInt. With a width of 1001 the columns become 300, 150, 200, 150 and 200,
        // leaving 1 px unused at the right edge.
        val lblCardHolderNameWidth = width * 0.30
        val lblCardNumWidth = width * 0.15
        val lblRefNumberWidth = width * 0.20
        val lblExpDateWidth = width * 0.15
        val lblDefaultWidth = width * 0.20

        // x grows by each column's truncated width, while y stays 0 so every label spans the whole
        // row height.
        var x = 0
        val y = 0
        lblCardHolderName.measure(0, 0)
        lblCardHolderName.layoutParams = MPUtility.getConstraintLayoutParam(
            x = x, y = y, width = lblCardHolderNameWidth.toInt(), height = height
        )
        x += lblCardHolderNameWidth.toInt() + 0

        lblCardNum.measure(0, 0)
        lblCardNum.layoutParams = MPUtility.getConstraintLayoutParam(
            x = x, y = y, width = lblCardNumWidth.toInt(), height = height
        )
        x += lblCardNumWidth.toInt()

        lblRefNumber.measure(0, 0)
        lblRefNumber.layoutParams = MPUtility.getConstraintLayoutParam(
            x = x, y = y, width = lblRefNumberWidth.toInt(), height = height
        )
        x += lblRefNumberWidth.toInt()

         lblExpDate.measure(0, 0)
        lblExpDate.layoutParams = MPUtility.getConstraintLayoutParam(
            x = x, y = y, width = lblExpDateWidth.toInt(), height = height
        )

        // With a width of 1000, x is 300+150+200+150 = 800 here, so the default column fills 800
        // to 1000.
        x += lblExpDateWidth.toInt()
        lblDefault.measure(0, 0)
        lblDefault.layoutParams = MPUtility.getConstraintLayoutParam(
            x = x, y = y, width = lblDefaultWidth.toInt(), height = height
        )

    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs of size 0, so this returns the label's natural
     * single-line height including its padding.
     */
    fun getRequiredHeight(): Int {
        lblCardHolderName.measure(0, 0)
        return lblCardHolderName.measuredHeight
    }
}
