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

/**
 * One option in the bottom bar: a bordered button that fills the item and reports taps with its
 * option type.
 */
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
        self.initializeAllView()
    }


    // MARK: - Default

    private fun initializeAllView() {
        self.designActivityView()
    }

    fun designActivityView() {

        self.setBackgroundColor(MPTheme.whiteColor)

        self.btnOption.cornerRadius = customSizeDimens(R.dimen._3sdp).toInt()
        self.btnOption.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
        self.btnOption.strokeWidth = MPUtility.kDefaultBorderWidth()

        self.btnOption.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
        self.btnOption.setTextColor(MPTheme.primaryColor)

        self.btnOption.typeface = MPTheme.regularFont
        self.btnOption.isAllCaps = false
        // Zero insets keep the measured height equal to the visible button plus the padding set
        // below.
        self.btnOption.insetBottom = 0
        self.btnOption.insetTop = 0
        self.btnOption.setPadding(
            0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding()
        )

        self.btnOption.setCustomTextSize(R.dimen._8ssp)

        self.btnOption.setOnClickListener{
            self.clickToSplitOptionButton()
        }

        self.addView(self.btnOption)

    }


    fun setFrameOfActivityView() {

        self.btnOption.measure(0, 0)

        // The button fills the item using the item's own layoutParams, so the parent must assign
        // them first.
        self.btnOption.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            self.layoutParams.width,
            self.layoutParams.height
        )

    }

    // MARK: - Actions

    public fun setDataForItem ( optionType: MPSplitOptionType ) {
        this.optionType = optionType
        this.setTextForType()
    }

    private fun setTextForType () {
        // The label shown is the option type's raw value.
        this.btnOption.setText(self.optionType.rawValue)
    }

    public fun requiredHeight() : Int {
        // Measuring with zero specs gives the button's natural height from its text and padding
        // before any layout pass.
        this.btnOption.measure(0, 0)
        return  self.btnOption.measuredHeight
    }

    // MARK: - Targets

    private fun clickToSplitOptionButton () {
        // Taps are ignored while no delegate is set.
        if (self.delegate != null) {
            self.delegate!!.clickToSplitOptionItem(
                vw = self ,
                optionType = self.optionType ,
                id = self.optionID
            )
        }
    }

}
