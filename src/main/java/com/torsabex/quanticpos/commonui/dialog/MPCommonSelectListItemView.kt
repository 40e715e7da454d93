/*
 * Builds one row of a selection list: a title, an optional subtitle and a check indicator drawn as
 * an icon-font glyph. The constructor creates and styles the three children. setDataForView fills
 * them from an MPMultiSelectDM and then calls setFrameOfActivityView, which places the children
 * using the row's layoutParams width. That width therefore has to be set before data is bound.
 */
package com.torsabex.quanticpos.commonui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.utils.MPTheme

class MPCommonSelectListItemView(private val ctx: Context, private val listener: CommonListeners) : MPBaseView(ctx) {

    private lateinit var tvTitle: MaterialTextView
    private lateinit var tvSubTitle: MaterialTextView
    private lateinit var ivRadioButton: MaterialTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvTitle = MaterialTextView(ctx)
        addView(tvTitle)

        tvSubTitle = MaterialTextView(ctx)
        addView(tvSubTitle)

        ivRadioButton = MaterialTextView(ctx)
        addView(ivRadioButton)
        designActivityView()

    }

    fun designActivityView() {
        tvTitle.setCustomTextSize(R.dimen._7ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.regularFont
        tvTitle.gravity = Gravity.CENTER

        tvSubTitle.setCustomTextSize(R.dimen._7ssp)
        tvSubTitle.setTextColor(MPTheme.darkGrayColor2)
        tvSubTitle.typeface = MPTheme.regularFont
        tvSubTitle.gravity = Gravity.CENTER

        ivRadioButton.setCustomTextSize(R.dimen._9ssp)
        ivRadioButton.setTextColor(MPTheme.primaryColor)
        ivRadioButton.typeface = MPTheme.fontIcon
        // This is the starting glyph; setDataForView swaps it for the check or uncheck glyph
        // whenever a checkbox is shown.
        ivRadioButton.text = ctx.getString(R.string.icon_radio_unchecked)

        setPadding(kDefaultMediumPadding(), kDefaultInternalSmallPadding(), kDefaultMediumPadding(), kDefaultInternalSmallPadding())
        this.addSimpleBorder(MPTheme.borderGrayColor, 0, 0, 0, kDefaultBorderWidth())
    }

    /**
     * Reads layoutParams directly, so this must run only after the row has been given layout
     * params.
     */
    fun setFrameOfActivityView() {
        val mainWidth = layoutParams.width
        var checkboxWidth = 0
        if (ivRadioButton.visibility == View.VISIBLE) {
            // measure(0, 0) means unspecified bounds for both dimensions, so the glyph reports its
            // natural size.
            ivRadioButton.measure(0, 0)
            // The slot width is taken from the measured height, which keeps the indicator slot
            // square.
            checkboxWidth = ivRadioButton.measuredHeight

            // The first offset is the row width minus the glyph width minus both horizontal
            // paddings; for example 400 − 30 − 32 = 338.
            val ivRadioLayoutParams = getConstraintLayoutParam(
                mainWidth - ivRadioButton.measuredWidth - kDefaultMediumPadding() * 2,
                0, checkboxWidth, ivRadioButton.measuredHeight)

            ivRadioButton.layoutParams = ivRadioLayoutParams
        }

        // Width left for the text is the row width minus both paddings minus the indicator slot,
        // which stays 0 while the indicator is hidden; for example 400 − 32 − 30 = 338.
        val titleStartEndMargin = mainWidth - kDefaultMediumPadding() * 2 - checkboxWidth

        tvTitle.measure(0, 0)
        tvTitle.layoutParams = getConstraintLayoutParam(0, 0, titleStartEndMargin)

        if (tvSubTitle.visibility == View.VISIBLE) {
            tvSubTitle.measure(0, 0)
            tvSubTitle.invalidate()
            // The subtitle's vertical offset is the title's measured height plus a small gap,
            // which stacks it below the title.
            tvSubTitle.layoutParams = getConstraintLayoutParam(0, tvTitle.measuredHeight + kDefaultExtraSmallPadding(), titleStartEndMargin)
        }
    }


    fun setDataForView(item: MPMultiSelectDM) {
        tvTitle.text = item.name
        // An empty subtitle hides its view, and the layout pass then skips it.
        if (item.subTitle.isNotEmpty()) {
            tvSubTitle.text = item.subTitle
            tvSubTitle.show()
        } else {
            tvSubTitle.hide()
        }
        if (item.showCheckBox) {
            if (item.isSelected) {
                ivRadioButton.text = ctx.getString(R.string.icon_check)
            } else {
                ivRadioButton.text = ctx.getString(R.string.icon_uncheck)
            }
            ivRadioButton.show()
        } else {
            ivRadioButton.hide()
        }

        // A selected row outranks an inactive one; the inactive styling applies only to unselected
        // rows.
        if (item.isSelected) {
            tvTitle.setTextColor(MPTheme.whiteColor)
            addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor, 0, 0, 0, kDefaultBorderWidth())
        } else if (item.isInactive) {
            tvTitle.setTextColor(MPTheme.darkGrayColor)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.lightGrayColor, 0, 0, 0, kDefaultBorderWidth())
        } else {
            tvTitle.setTextColor(MPTheme.darkColor)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, 0, kDefaultBorderWidth())
        }


        // Layout runs last because positions depend on which children the code above just showed
        // or hid.
        setFrameOfActivityView()
    }

}
