/*
 * A list row that shows an item's name on the left and its subtitle on the right, on a bordered
 * white background. setDataForView sets both texts and then re-runs the manual layout, because the
 * title's width depends on how wide the subtitle text measures. The row's width is read from its
 * layoutParams, which the search adapter sets when it creates the row.
 */
package com.torsabex.quanticpos.dialogs.search

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.utils.MPTheme

class MPSearchItemView(private val ctx: Context) : MPBaseView(ctx) {

    private lateinit var tvTitle: MaterialTextView
    private lateinit var tvSubTitle: MaterialTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {

        tvTitle = MaterialTextView(ctx).also {
            addView(it)
        }
        tvSubTitle = MaterialTextView(ctx).also {
            addView(it)
        }

        designActivityView()

    }

    fun designActivityView() {
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.regularFont

        tvSubTitle.setCustomTextSize(R.dimen._7ssp)
        tvSubTitle.setTextColor(MPTheme.colorGray2)
        tvSubTitle.typeface = MPTheme.regularFont

        // The row's vertical padding comes from padding, not from child offsets, since both texts
        // are placed at y=0.
        setPadding(0, MPUtility.kDefaultExtraSmallMediumPadding(), 0, MPUtility.kDefaultExtraSmallMediumPadding())
        addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            borderWidth = MPUtility.kDefaultBorderWidth()
        )
    }

    /**
     * Needs layoutParams.width set to a pixel size. The subtitle is measured first because the
     * title's width is derived from it.
     */
    fun setFrameOfActivityView() {

        val totalWidth = layoutParams.width
        var currentTmp = 0

        tvSubTitle.measure(0, 0)
        tvSubTitle.invalidate()
        // With width 300, medium padding 12 and subtitle 60, the subtitle sits at x=228. The title
        // starts at x=12 and is 300-12-12-60=216 wide.
        tvSubTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            totalWidth - tvSubTitle.measuredWidth - MPUtility.kDefaultMediumPadding(),
            currentTmp,
            tvSubTitle.measuredWidth,
            tvSubTitle.measuredHeight
        )


        tvTitle.measure(0, 0)
        tvTitle.invalidate()
        // Only width is passed for the title. It fills the space between the left padding and the
        // subtitle, minus one more padding as a gap.
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            currentTmp,
            totalWidth - 2 * MPUtility.kDefaultMediumPadding() - tvSubTitle.measuredWidth
        )
    }

    /**
     * Layout is redone on every bind because a new subtitle can change its measured width, and
     * with it the title's width.
     */
    fun setDataForView(item: MPMultiSelectDM) {
        tvTitle.text = item.name
        tvSubTitle.text = item.subTitle

        setFrameOfActivityView()

    }
}
