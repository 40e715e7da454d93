/*
 * Row view that shows one merchant's name in a text view styled from the app theme. Construction
 * builds and styles the text view. setDataForView then sets the text and resizes the text view to
 * fit it.
 */
package com.torsabex.quanticpos.dialogs.test

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPMerchantDM
import com.torsabex.quanticpos.utils.MPTheme

class MPTestDialogItemView(private val ctx: Context) : MPBaseView(ctx) {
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
    }

    fun setFrameOfActivityView() {
        // measure(0,0) passes unspecified specs, so the measured width and height are the text's
        // natural size, and that size becomes the frame at origin 0,0.
        tvTitle.measure(0,0)
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            tvTitle.measuredWidth,
            tvTitle.measuredHeight
        )
    }

    fun setDataForView(item: MPMerchantDM) {
        tvTitle.text = item.merchantName
        // The frame is recomputed after the text changes because a longer name needs a wider
        // frame.
        setFrameOfActivityView()
    }
}
