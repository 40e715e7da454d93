/*
 * A single bordered button that shows a split option's raw value as its label and reports taps to
 * a delegate. designActivityView styles the button once at construction and adds it as this view's
 * only child. setDataForItem sets the option and its label. setFrameOfActivityView sizes the
 * button to fill this view, so the parent must set this view's layoutParams first.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import android.content.Context
import android.content.res.ColorStateList
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPSplitOptionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPSplitCheckBottomBarItem(
    val ctx: Context
): MPBaseView(ctx) {

    // MARK: - Protocols

    public interface MPSplitCheckBottomBarItemDelegate
    {
        fun clickToSplitOptionItem(vw: MPSplitCheckBottomBarItem, optionType: MPSplitOptionType, id: String)
    }

    public var delegate: MPSplitCheckBottomBarItemDelegate? = null


    // MARK: - Values
    private val btnOption: MaterialButton = MaterialButton(ctx)

    private var optionType: MPSplitOptionType = MPSplitOptionType.NONE
    private var optionID:String = ""

    // MARK: - Structures

    init
    {
        this.initializeAllView()
    }


    // MARK: - Default

    private fun initializeAllView() {
        this.designActivityView()
    }

    fun designActivityView() {

        this.setBackgroundColor(MPTheme.whiteColor)

        this.btnOption.cornerRadius = customSizeDimens(R.dimen._3sdp).toInt()
        this.btnOption.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
        this.btnOption.strokeWidth = MPUtility.kDefaultBorderWidth()

        this.btnOption.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
        this.btnOption.setTextColor(MPTheme.primaryColor)

        this.btnOption.typeface = MPTheme.regularFont
        this.btnOption.isAllCaps = false
        // Zeroing the material insets removes extra vertical space, so the measured height is the
        // drawn button plus the padding below.
        this.btnOption.insetBottom = 0
        this.btnOption.insetTop = 0
        this.btnOption.setPadding(
            0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding()
        )

        this.btnOption.setCustomTextSize(R.dimen._8ssp)

        this.btnOption.setOnClickListener{
            this.clickToSplitOptionButton()
        }

        this.addView(this.btnOption)

    }


    fun setFrameOfActivityView() {

        this.btnOption.measure(0, 0)

        this.btnOption.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            this.layoutParams.width,
            this.layoutParams.height
        )

    }

    // MARK: - Actions

    public fun setDataForItem ( optionType: MPSplitOptionType ) {
        // Until this is called, a tap reports the NONE option.
        this.optionType = optionType
        this.setTextForType()
    }

    private fun setTextForType () {
        // The label is the option's raw value string.
        this.btnOption.setText(this.optionType.rawValue)
    }

    public fun requiredHeight() : Int {
        // Measuring with 0 specs (unspecified) gives the button's natural height from its text,
        // padding and stroke, which the bar uses as the row height.
        this.btnOption.measure(0, 0)
        return  this.btnOption.measuredHeight
    }

    // MARK: - Targets

    private fun clickToSplitOptionButton () {
        // With no delegate a tap is ignored; the stored optionID is passed along as it stands.
        if (this.delegate != null) {
            this.delegate!!.clickToSplitOptionItem(
                vw = this,
                optionType = this.optionType ,
                id = this.optionID
            )
        }
    }

}
