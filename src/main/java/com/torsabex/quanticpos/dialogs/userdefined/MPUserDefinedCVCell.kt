/*
 * Shows one pay option's label in a single centered, bordered text view. The text view is styled
 * and added from init, then setDataForView swaps in the option's text and sets its border from the
 * selection state. setFrameOfActivityView then sizes the label to the cell's own width, so the
 * cell must already have layout params when it is called.
 */
package com.torsabex.quanticpos.dialogs.userdefined

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPPayOptionDM
import com.torsabex.quanticpos.utils.MPTheme

class MPUserDefinedCVCell(ctx: Context) : MPBaseView(ctx) {
    private val tvName = MaterialTextView(ctx)

    init {
        designUI()
    }

    private fun designUI() {
        tvName.setCustomTextSize(R.dimen._6ssp)
        tvName.typeface = MPTheme.regularFont
        tvName.gravity = Gravity.CENTER
        tvName.isAllCaps = false
        tvName.maxLines = 2
        // This default label stays only until setDataForView replaces it with the item's text.
        tvName.text = localizedString(R.string.user_defined)
        tvName.ellipsize = TextUtils.TruncateAt.END
        tvName.setTextColor(MPTheme.primaryColor)
        tvName.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        addView(tvName)
    }

    fun setDataForView(item: MPPayOptionDM) {
        tvName.text = item.text
        // Both branches use a white background and the same border widths and corner size. Only
        // the border colour changes: primary when selected, gray otherwise.
        if (item.isSelected)
            tvName.addBorderWithBg(
                MPTheme.primaryColor,
                MPTheme.whiteColor,
                MPUtility.kDefaultBorderWidth(),
                MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), customSizeDimens(R.dimen._1sdp)
            )
        else
            tvName.addBorderWithBg(
                MPTheme.borderGrayColor2,
                MPTheme.whiteColor,
                MPUtility.kDefaultBorderWidth(),
                MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), customSizeDimens(R.dimen._1sdp)
            )
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        // A spec of 0 is UNSPECIFIED in MeasureSpec, so the label measures at its natural size.
        tvName.measure(0, 0)
        tvName.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            width
        )
    }
}
