/*
 * Draws one selectable option row: a full-width button, an icon glyph laid over its left side and
 * an optional arrow glyph on its right. The children are created and styled once at construction.
 * setDataForView fills the text, widens the button's left padding so the label clears the icon,
 * then lays out all three. Layout reads layoutParams.width, so layoutParams must be set before
 * data is bound. A tap reports the bound item's actionOption.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPActionSelectOptions
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPSelectOptionsCellDM
import com.torsabex.quanticpos.utils.MPTheme

class MPItemLevelItemView(val ctx: Context, val listener: (MPActionSelectOptions) -> Unit) : MPBaseView(ctx) {

    private lateinit var btn: MaterialButton
    private lateinit var ivLogo: MaterialTextView
    private lateinit var ivArrow: MaterialTextView
    /**
     * Last bound model; while null, a tap reports MPActionSelectOptions.NONE.
     */
    private var item: MPSelectOptionsCellDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        btn = MaterialButton(ctx)
        addView(btn)

        ivLogo = MaterialTextView(ctx)
        addView(ivLogo)

        ivArrow = MaterialTextView(ctx)
        addView(ivArrow)

        designActivityView()
    }

    fun designActivityView() {
        ivLogo.setCustomTextSize(R.dimen._12ssp)
        ivLogo.typeface = MPTheme.fontIcon
        ivLogo.setTextColor(MPTheme.darkGrayColor)
        // The high elevation draws the glyph views above the button they overlap.
        ivLogo.elevation = customSizeDimens(R.dimen._20sdp)

        ivArrow.setCustomTextSize(R.dimen._12ssp)
        ivArrow.typeface = MPTheme.fontIcon
        ivArrow.setTextColor(MPTheme.darkGrayColor)
        ivArrow.elevation = customSizeDimens(R.dimen._20sdp)

        btn.setCustomTextSize(R.dimen._9ssp)
        btn.gravity = Gravity.START
        // Zero insets let the button's background fill its measured height.
        btn.insetBottom = 0
        btn.insetTop = 0
        btn.isAllCaps = false
        btn.backgroundTintList = ColorStateList.valueOf(MPTheme.offWhiteColor)
        btn.typeface = MPTheme.regularFont
        btn.setTextColor(MPTheme.darkGrayColor)
        // The left padding set here is replaced in setDataForView once the icon width is known.
        btn.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
        btn.setOnClickListener {
            // The item is read at tap time, so a recycled row reports whatever it was last bound
            // to.
            listener(item?.actionOption ?: MPActionSelectOptions.NONE)
        }
    }

    fun setFrameOfActivityView() {
        val width = this.layoutParams.width

        // measure(0, 0) passes an UNSPECIFIED spec, so measuredHeight is the button's natural
        // height.
        btn.measure(0, 0)
        // The button is inset by the internal medium padding on both sides. Example: width 400 and
        // padding 10 give x = 10 and width 380.
        btn.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(), 0, width - MPUtility.kDefaultInternalMediumPadding() * 2, btn.measuredHeight)

        ivLogo.measure(0, 0)
        // The icon sits one medium padding inside the button's left edge and is centred vertically
        // on the button.
        ivLogo.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding() + MPUtility.kDefaultMediumPadding(), MPUtility.centerOriginByViewV(btn, ivLogo), ivLogo.measuredWidth, ivLogo.measuredHeight)

        ivArrow.measure(0, 0)
        // The arrow's right edge sits the internal small padding inside the button's right edge.
        ivArrow.layoutParams = MPUtility.getConstraintLayoutParam(width - ivArrow.measuredWidth - MPUtility.kDefaultInternalMediumPadding() - MPUtility.kDefaultInternalSmallPadding(), MPUtility.centerOriginByViewV(btn, ivArrow), ivArrow.measuredWidth, ivArrow.measuredHeight)
    }

    fun setDataForView(item: MPSelectOptionsCellDM) {
        btn.text = item.optionName
        ivLogo.text = item.iconName

        // An empty arrowName hides the arrow.
        if (item.arrowName.length > 0){
            ivArrow.text = item.arrowName
            ivArrow.show()
        } else {
            ivArrow.hide()
        }

        ivLogo.measure(0, 0)
        // Left padding is twice the medium padding plus the icon width. The icon starts one medium
        // padding into the button, so one medium padding separates it from the label. Example:
        // padding 8 and icon 20 put the icon at 8 to 28 and the text at 36.
        btn.setPadding(MPUtility.kDefaultMediumPadding() * 2 + ivLogo.measuredWidth, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
        setFrameOfActivityView()

        this.item = item
    }
}
