/*
 * Shows one service area's name as a white label inside a bordered, filled box and restyles that
 * box when the row is selected. The constructor creates the label and applies the default style.
 * Then setFrameOfActivityView positions the label once layoutParams is set, and setDataForView
 * binds the name and picks the colours. getRequiredWidth lets a caller size the cell to its text.
 */
package com.torsabex.quanticpos.views.servicearea.listing

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getPhoneHeight
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPServiceAreaDM
import com.torsabex.quanticpos.utils.MPTheme

class MPServiceAreaItemView(val ctx: Context) : MPBaseView(ctx) {
    private lateinit var tvName: MaterialTextView
    private var item: MPServiceAreaDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvName = MaterialTextView(ctx)
        addView(tvName)
        designActivityView()
    }

    fun designActivityView() {
        tvName.setCustomTextSize(R.dimen._9ssp)
        tvName.typeface = MPTheme.mediumFont
        tvName.setTextColor(MPTheme.whiteColor)

        // The stroke is half of _1sdp, truncated to an int: 3px gives 1, and anything under 2px
        // gives 0.
        val sw = customSizeDimens(R.dimen._1sdp).toInt() / 2
        addBorderWithBg(
            this,
            MPTheme.whiteColor,
            MPTheme.highlightColor,
            sw,
            sw,
            sw,
            sw,
            // Corner radius is half the height; falls back to a tenth of the phone height before layout
            ((layoutParams?.height ?: (getPhoneHeight() * 0.1).toInt()) / 2).toFloat()
        )
    }

    /**
     * This reads layoutParams.height without a null check, so it must run after the parent assigns
     * layout params; the label sits at x 0, centred vertically.
     */
    fun setFrameOfActivityView() {
        val view = this
        val height = view.layoutParams.height
        // measure(0, 0) passes UNSPECIFIED specs, so measuredWidth and measuredHeight are the
        // text's natural size.
        tvName.measure(0, 0)
        tvName.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.centerOrigin(height, tvName.measuredHeight),
            tvName.measuredWidth,
            tvName.measuredHeight
        )
    }

    /**
     * Both branches use a fixed _5sdp radius, which replaces the half-height radius set by
     * designActivityView.
     */
    fun setDataForView(item: MPServiceAreaDM, isSelected: Boolean) {
        tvName.text = item.name
        this.item = item

        // When selected, both colour arguments are primaryColor; otherwise it repeats the default
        // white and highlight pair.
        if (isSelected) {
            val sw = customSizeDimens(R.dimen._1sdp).toInt() / 2
            addBorderWithBg(
                this,
                MPTheme.primaryColor,
                MPTheme.primaryColor,
                sw,
                sw,
                sw,
                sw,
                customSizeDimens(R.dimen._5sdp)
            )
        } else {
            val sw = customSizeDimens(R.dimen._1sdp).toInt() / 2
            addBorderWithBg(
                this,
                MPTheme.whiteColor,
                MPTheme.highlightColor,
                sw,
                sw,
                sw,
                sw,
                customSizeDimens(R.dimen._5sdp)
            )
        }
    }

    /**
     * This returns only the label's unconstrained text width, with no border or padding added.
     */
    fun getRequiredWidth(): Int {
        tvName.measure(0, 0)
        return tvName.measuredWidth
    }
}
