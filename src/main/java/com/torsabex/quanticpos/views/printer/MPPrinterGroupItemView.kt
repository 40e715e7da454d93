/*
 * Draws a printer group header row: one medium-weight label showing the group name, with padding
 * on all sides and a bordered off-white background. Styling is applied once, at construction.
 * setFrameOfActivityView needs the parent to have set this view's layout params first.
 * setDataForView can run again on every rebind.
 */
package com.torsabex.quanticpos.views.printer

import android.content.Context

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM
import com.torsabex.quanticpos.utils.MPTheme

class MPPrinterGroupItemView(val ctx: Context, val listener : MPPrinterListener) : MPBaseView(ctx) {
    private var item: MPPrinterDM.MPPrinterGroupDM? = null
    private lateinit var tvName:MaterialTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView(){
        tvName= MaterialTextView(ctx)
        addView(tvName)
        designActivityView()
    }

    fun designActivityView() {
        tvName.setCustomTextSize(R.dimen._8ssp)
        tvName.typeface = MPTheme.mediumFont
        tvName.setTextColor(MPTheme.darkColor)

        setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding())
        addBorderWithBg(MPTheme.borderGrayColor, MPTheme.offWhiteColor, 0, 0, 0, MPUtility.kDefaultBorderWidth())

    }

    fun setFrameOfActivityView() {
        // Layout params must already be set, as the adapter does in onCreateViewHolder, or this
        // read fails.
        val width = layoutParams.width
        tvName.measure(0, 0)
        tvName.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width)
    }

    fun setDataForView(item : MPPrinterDM.MPPrinterGroupDM?){
        // A null item clears the label.
        tvName.text = item?.groupName
        this.item=item
    }

}
