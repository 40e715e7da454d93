/*
 * A merchant row made of a title text and a radio-button glyph. The glyph is drawn as text in
 * MPTheme.fontIcon, using the checked or unchecked icon string. setDataForView sets the title and
 * the glyph, then lays the row out. The layout puts the glyph at the right edge and gives the
 * title the remaining width. layoutParams must be set before any data is bound.
 */
package com.torsabex.quanticpos.dialogs.multimerchant

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPMerchantDM
import com.torsabex.quanticpos.utils.MPTheme

@SuppressLint("ViewConstructor")
class MPMerchantItemView(private val ctx: Context, val listener: CommonListeners): MPBaseView(ctx) {

    lateinit var tvTitle: MaterialTextView
    lateinit var ivRadioButton: MaterialTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView(){

        tvTitle = MaterialTextView(ctx)
        addView(tvTitle)

        ivRadioButton = MaterialTextView(ctx)
        addView(ivRadioButton)

        designActivityView()
    }

    fun designActivityView(){

        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.regularFont

        ivRadioButton.setCustomTextSize(R.dimen._10ssp)
        ivRadioButton.setTextColor(MPTheme.highlightColor)
        ivRadioButton.typeface = MPTheme.fontIcon
        ivRadioButton.text = ctx.getString(R.string.icon_radio_unchecked)
        
        setPadding( MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding(),MPUtility.kDefaultMediumPadding(),MPUtility.kDefaultMediumPadding())

        this.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0,0, MPUtility.kDefaultBorderWidth())

    }

    fun setFrameOfActivityView(){
        // Despite its name, this holds the row's width.
        val height = layoutParams.width

        // measure(0, 0) uses unspecified specs, so the glyph reports its natural size.
        ivRadioButton.measure(0, 0)
        // For example, with width 300, padding 10 and a 24-px glyph, the icon starts at x = 300 −
        // 24 − 20 = 256.
        ivRadioButton.layoutParams = MPUtility.getConstraintLayoutParam(height - ivRadioButton.measuredWidth - MPUtility.kDefaultMediumPadding()*2, 0,ivRadioButton.measuredWidth, ivRadioButton.measuredHeight)

        tvTitle.measure(0, 0)
        // In the same example, the title gets a width of 300 − 20 − 24 = 256, ending where the
        // glyph begins.
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(0, 0,height - MPUtility.kDefaultMediumPadding()*2 - ivRadioButton.measuredWidth)

    }

    fun setDataForView(item: MPMerchantDM) {
        tvTitle.text = item.merchantName
        if (item.selectedMerchant) {
            ivRadioButton.text = ctx.getString(R.string.icon_radio_checked)
        } else {
            ivRadioButton.text = ctx.getString(R.string.icon_radio_unchecked)
        }
        // The layout is redone here because the glyph text may have changed, and it is re-measured
        // before being placed.
        setFrameOfActivityView()

    }

}
