/*
 * Draws a receipt panel of suggested tips: a dark, centred title bar, then one row per tip with an
 * unchecked icon glyph and the tip's left and right text joined. The constructor adds only the
 * title. setSuggestedTips creates and attaches the row views and records them in arrTipListView.
 * setFrameOfActivityView then reads that list to place each row. It reads this view's
 * layoutParams.width, so layoutParams must be assigned and the tips set before it runs; rows set
 * after it stay unplaced.
 */
package com.torsabex.quanticpos.receipts

import android.content.Context
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorder
import com.torsabex.quanticpos.helpers.setCustomTextSizeForReceipt
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.helpers.MPUtility

class MPSuggestedTipView constructor(val ctx: Context) : MPBaseView(ctx) {

    private lateinit var tvTitle: AppCompatTextView
    var arrTips: ArrayList<MPReceiptDM>? = null

    private val receiptFontSize =
        MPConfigurationManager.getConfigurationIntValueForKey("receiptFontHeight", 1)

    /**
     * Only configured heights 1 to 3 give a matching extra size; any other value, such as 5, falls
     * back to 1f.
     */
    private val additionTextSize = when (receiptFontSize) {
        1 -> 1f
        2 -> 2f
        3 -> 3f
        else -> 1f
    }

    /**
     * Filled by setSuggestedTips and read by setFrameOfActivityView; a second setSuggestedTips
     * call appends more rows rather than replacing them.
     */
    private val arrTipListView= arrayListOf<ModelViewSuggestedTips>()

    init {
        initializeAllViews()

    }

    private fun initializeAllViews() {
        tvTitle = AppCompatTextView(ctx)
        addView(tvTitle)


        designActivityView()
    }


    private fun designActivityView() {
        tvTitle.typeface = MPTheme.getSemiBoldFont()
        tvTitle.text = ctx.getString(R.string.add_tips).toUpper()
        tvTitle.gravity = Gravity.CENTER
        tvTitle.setCustomTextSizeForReceipt(MPUtility.receiptFontMedium, additionTextSize)
        tvTitle.setTextColor(MPTheme.getWhiteColor())
        tvTitle.setBackgroundColor(MPTheme.getDarkColor())
        tvTitle.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
        addBorder(MPTheme.getDarkColor(), 4, 4, 4, 4)
        setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())

    }

    fun setSuggestedTips(arrTips: ArrayList<MPReceiptDM>) {
        this.arrTips = arrTips

        // The row text is leftText followed directly by rightText, with no separator added.
        arrTips.forEach {
            val tips = ModelViewSuggestedTips()
            tips.checkBox = AppCompatTextView(ctx)
            tips.tipPercent = AppCompatTextView(ctx)

            tips.checkBox?.text = ctx.getString(R.string.icon_uncheck)
            tips.checkBox?.typeface = MPTheme.getFontIcon()
            tips.checkBox?.setTextColor(MPTheme.getDarkColor())
            tips.checkBox?.setCustomTextSizeForReceipt(MPUtility.receiptFontSmall, additionTextSize)
            tips.tipPercent?.text = it.leftText + it.rightText
            tips.tipPercent?.setTextColor(MPTheme.getDarkColor())
            tips.tipPercent?.setCustomTextSizeForReceipt(MPUtility.receiptFontSmall, additionTextSize)

            addView(tips.checkBox)

            addView(tips.tipPercent)
            arrTipListView.add(tips)

        }
    }

    fun setFrameOfActivityView() {
        val paramWidth = layoutParams.width

        // Measuring with spec 0 (UNSPECIFIED) gives the title's natural height, which is used both
        // for its frame and for where the rows start.
        tvTitle.measure(0, 0)
        tvTitle.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, paramWidth, tvTitle.measuredHeight)
        var paramY = tvTitle.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        // Each row: check icon on the left, tip text beside it, vertically centred on the icon
        arrTipListView.forEach{
            // Both views were created in setSuggestedTips, so the non-null assertions hold for
            // every stored row.
            it.tipPercent!!.measure(0,0)
            it.checkBox!!.measure(0,0)
            it.checkBox!!.layoutParams=MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(),paramY,it.checkBox!!.measuredWidth,it.checkBox!!.measuredHeight)
            // The text starts after the medium left padding, the icon's width and a small gap.
            it.tipPercent!!.layoutParams=
                MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding()+it.checkBox!!.measuredWidth
                +MPUtility.kDefaultInternalSmallPadding(),MPUtility.centerOriginByViewV(it.checkBox!!,it.tipPercent!!),it.tipPercent!!.measuredWidth,it.tipPercent!!.measuredHeight)
            // Row spacing comes from the icon height alone plus twice the extra-small padding,
            // whatever the text's height.
            paramY+=it.checkBox!!.measuredHeight+MPUtility.kDefaultExtraSmallPadding()*2

        }

    }
}
