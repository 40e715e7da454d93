/*
 * Draws one row of the scan list: a single line of text with the device name, inside medium
 * padding on a white background with a gray border. setDataForView sets the text and then sizes
 * the text view from the row's layoutParams width, so that width must be set before the call.
 */
package com.torsabex.quanticpos.dialogs.syvivia

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPSyviviaScanItemView(private val ctx: Context) : MPBaseView(ctx) {

    lateinit var tvTitle: MaterialTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvTitle = MaterialTextView(ctx)
        addView(tvTitle)

        designActivityView()
    }

    fun designActivityView() {
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.regularFont

        setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )

        addBorderWithBg(
            MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0,
            0, MPUtility.kDefaultBorderWidth()
        )
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width

        // Measures the text with unspecified size limits before its layout params are replaced.
        tvTitle.measure(0, 0)
        // The text width is the row width minus the padding on both sides. For example, a 300 px
        // row with 16 px padding leaves 268 px.
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            0, 0, width - MPUtility.kDefaultMediumPadding() * 2
        )
    }

    fun setDataForView(item: MPSyviviaScanDialogView.MPSyviviaScanDM) {
        tvTitle.text = item.name
        setFrameOfActivityView()
    }
}
