/*
 * Draws a section header for the table picker: a padded dark label showing an
 * MPSelectTableLayoutHeaderDM's saName on a light, bordered background. Binding with
 * setCurrentDatForHeader sets the text and resizes the label straight away, so the header must
 * already have layout params by then.
 */
package com.torsabex.quanticpos.dialogs.table.common

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPSelectTableLayoutHeader(private val ctx: Context) : MPBaseView(ctx) {

    private val lblName: MaterialTextView = MaterialTextView(ctx)
    private var currentObject: MPSelectTableLayoutHeaderDM? = null

    init {
        designViews()
    }

    private fun designViews() {
        lblName.setTextColor(MPTheme.darkColor)
        lblName.typeface = MPTheme.mediumFont
        lblName.setCustomTextSize(R.dimen._8ssp)
        lblName.text = ""
        lblName.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding())
        addView(lblName)
        addBorderWithBg(MPTheme.borderGrayColor, MPTheme.colorLightBG,
            borderWidth = MPUtility.kDefaultBorderWidth())
    }

    fun setFrameForViews() {
        // Spans the header's assigned width and reuses the label's last measured height, such as
        // the one computed by requiredHeightForItemView.
        val width = this.layoutParams.width
        lblName.layoutParams = MPUtility.getConstraintLayoutParam(0,0,
            width, lblName.measuredHeight)
    }

    fun setCurrentDatForHeader(obj: MPSelectTableLayoutHeaderDM) {
        currentObject = obj
        lblName.text = obj.saName
        setFrameForViews()
    }

    fun requiredHeightForItemView(): Int {
        // Unspecified measure specs give the label's natural height, including the medium padding
        // above and below.
        lblName.measure(0, 0)
        return lblName.measuredHeight
    }

    class MPSelectTableLayoutHeaderDM {
        var saName = ""
        var saID = ""
    }

}
