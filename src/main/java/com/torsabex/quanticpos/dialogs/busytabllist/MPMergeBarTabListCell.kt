/*
 * Draws one row of the merge list: a single text line with padding and a thin gray border. The
 * adapter first gives the cell layoutParams, then setDataForView fills in the text and
 * setFrameOfActivityView sizes the text to fit inside the padding.
 */
package com.torsabex.quanticpos.dialogs.busytabllist

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme

class MPMergeBarTabListCell(private val ctx : Context) : MPBaseView(ctx) {

    private val tvTitle = MaterialTextView(ctx)

    init {
        initializeAllView()
    }

    private fun initializeAllView(){
        addView(tvTitle)
        designActivityView()
    }

    fun designActivityView(){
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkGrayColor)
        tvTitle.typeface = MPTheme.regularFont
        this.setPadding(MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultInternalSmallPadding())
        this.addSimpleBorder(MPTheme.borderGrayColor, 0,0,0,customSizeDimens(R.dimen._1sdp).toInt())
    }

    fun setFrameOfActivityView(){
        // The text width is the cell width less the padding on both sides: a 600 px cell with 10
        // px padding gives 580 px. It needs the layoutParams that onCreateViewHolder sets.
        val width = this.layoutParams.width - MPUtility.kDefaultInternalSmallPadding().times(2)
        tvTitle.invalidate()
        // Measuring with unspecified specs (0, 0) lets the text view take its natural size before
        // its layoutParams are replaced.
        tvTitle.measure(0, 0)
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(0,0,width)
    }

    fun setDataForView(item : CBOrder){
        // For tab "Bar 3" and order number 42, the text shows "Bar 3  (#42)" with two spaces. When
        // tabName is null, the text is left as it was.
        item.tabName?.let { tabName ->
            tvTitle.text = "$tabName  (#${item.orderNumber})"
        }
    }
}
