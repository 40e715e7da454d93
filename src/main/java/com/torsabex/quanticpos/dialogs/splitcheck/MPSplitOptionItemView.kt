/*
 * Shows one split-check choice as an outlined button and, on tap, passes itself with its current
 * optionType and optionID to the delegate. The click handler reads those fields only when tapped,
 * so the owner can fill them in after construction. The owner must also give this view layout
 * params before setFrameOfActivityView sizes the button within them.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import android.content.Context
import android.content.res.ColorStateList
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPSplitOptionViewType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPSplitOptionItemView(
    private val ctx: Context,
    val listener: MPSplitOptionItemDelegate
) : MPBaseView(ctx) {

    val btnOption = MaterialButton(ctx)
    /**
     * Stays NONE until the owner sets it; the parent dialog assigns NEWCHECK, SPLIT_EVENLY or
     * CHECK.
     */
    var optionType: MPSplitOptionViewType = MPSplitOptionViewType.NONE
    var optionID: String = ""
    /**
     * The parent fills this from its previousCheckID, and nothing in this class reads it.
     */
    var originalCheckID: String = ""

    init {

        addView(btnOption)
        designActivityView()
    }

    interface MPSplitOptionItemDelegate {
        fun clickToSplitOptionItem(vw: MPSplitOptionItemView, optionType: MPSplitOptionViewType, id: String)
    }


    fun designActivityView() {

        btnOption.setBackgroundTintList(
            ColorStateList.valueOf(MPTheme.whiteColor)
        )
        btnOption.setCornerRadius(customSizeDimens(R.dimen._2sdp).toInt())

        btnOption.setTypeface(MPTheme.regularFont)


        btnOption.setAllCaps(false)
        btnOption.setStrokeColor(ColorStateList.valueOf(MPTheme.primaryColor))
        btnOption.setStrokeWidth(MPUtility.kDefaultBorderWidth())
        btnOption.setCornerRadius(MPUtility.kDefaultBorderWidth())
        btnOption.setTextColor(MPTheme.primaryColor)

        btnOption.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )

        btnOption.setCustomTextSize(com.torsabex.quanticpos.R.dimen._8ssp)

        btnOption.setOnClickListener {
            this.listener.clickToSplitOptionItem(
                this,
                this.optionType,
                this.optionID
            )
        }



    }

    /**
     * Reads this.layoutParams.width, so call it only after this view's params are set. With a
     * width of 300 and a medium padding of 10, the button is placed at 10 and is 280 wide.
     */
    fun setFrameOfActivityView() {
        // measure(0, 0) uses unspecified specs, so measuredHeight holds the button's natural
        // height for the params below.
        this.btnOption.measure(0, 0)
        this.btnOption.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(),
                0,
                this.layoutParams.width - MPUtility.kDefaultMediumPadding() * 2,
                this.btnOption.measuredHeight
            )
        )
    }
}
