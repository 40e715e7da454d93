/*
 * Draws one row: a title on the left and a check-mark glyph from the icon font on the right, with
 * padding and a bordered white background. setDataForView sets the text and chooses the checked or
 * unchecked glyph, then lays the row out. Layout reads this view's layoutParams width, so the
 * caller must assign layout params before binding data.
 */
package com.torsabex.quanticpos.commonui.dialog

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPCommonListItemView(private val ctx: Context, private val listener: CommonListeners) : MPBaseView(ctx) {

    private lateinit var tvTitle: MaterialTextView
    /**
     * Holds a glyph drawn in MPTheme.fontIcon; its text switches between the check and uncheck
     * strings.
     */
    private lateinit var ivRadioButton:MaterialTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvTitle= MaterialTextView(ctx)
        this.addView(tvTitle)

        ivRadioButton= MaterialTextView(ctx)
        this.addView(ivRadioButton)
        designActivityView()
    }

    fun designActivityView() {
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.mediumFont


        ivRadioButton.setCustomTextSize(R.dimen._9ssp)
        ivRadioButton.setTextColor(MPTheme.primaryColor)
        ivRadioButton.typeface = MPTheme.fontIcon
        // The row shows as unchecked until setDataForView sets its state.
        ivRadioButton.text = localizedString(R.string.icon_uncheck)

        setPadding(MPUtility.kDefaultMediumPadding(),MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),MPUtility.kDefaultMediumPadding())

        addBorderWithBg(MPTheme.borderGrayColor2 ,MPTheme.whiteColor,borderWidth =MPUtility.kDefaultBorderWidth())
    }

    fun setFrameOfActivityView(){

        val requiredMainView = this.layoutParams.width

        // measure(0,0) is unspecified on both axes, so the measured size is the glyph's natural
        // size, which is then used for its frame.
        ivRadioButton.measure(0,0)
        ivRadioButton.invalidate()
        // The x position pushes the icon to the right edge inside both side paddings; for example,
        // 400 - 24 - 20 = 356.
        ivRadioButton.layoutParams = MPUtility.getConstraintLayoutParam((requiredMainView-ivRadioButton.measuredWidth- (MPUtility.kDefaultMediumPadding()*2)),0,ivRadioButton.measuredWidth,ivRadioButton.measuredHeight)

        tvTitle.measure(0,0)
        tvTitle.invalidate()
        // The title takes the width left beside the icon, so the two never overlap. For example,
        // 400 - 20 - 30 = 350.
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(0,0,(requiredMainView-(MPUtility.kDefaultMediumPadding()*2))-ivRadioButton.measuredWidth)


    }

    /**
     * Layout is redone on every bind, because the icon's measured size comes from the glyph
     * currently set.
     */
    fun setDataForView(item:String,isSelected:Boolean){
        tvTitle.text = item
        if (isSelected){
            ivRadioButton.text = ctx.getString(R.string.icon_check)
        } else{
            ivRadioButton.text = ctx.getString(R.string.icon_uncheck)
        }

        setFrameOfActivityView()
    }
}
