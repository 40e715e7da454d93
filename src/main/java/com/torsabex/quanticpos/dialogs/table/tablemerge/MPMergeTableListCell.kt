/*
 * Draws one row of the merge list: a table label on the left and, when an employee name exists,
 * that name right-aligned in the right half. setDataForView sets the texts and shows or hides the
 * name. setFrameOfActivityView then lays the row out based on that visibility, so it must run
 * after setDataForView and after layoutParams are assigned. The adapter calls the two methods in
 * that order.
 */
package com.torsabex.quanticpos.dialogs.table.tablemerge

import android.content.Context
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme

class MPMergeTableListCell(private val ctx: Context) : MPBaseView(ctx) {
    private val tvTitle = MaterialTextView(ctx)
    private val tvEmpName = MaterialTextView(ctx)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        addView(tvTitle)
        addView(tvEmpName)
        designActivityView()
    }

    fun designActivityView() {
        tvTitle.setCustomTextSize(R.dimen._9ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.regularFont

        tvEmpName.setCustomTextSize(R.dimen._7ssp)
        tvEmpName.setTextColor(MPTheme.colorGray)
        tvEmpName.typeface = MPTheme.regularFont
        tvEmpName.gravity = Gravity.END
        setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        //Add Border
        addSimpleBorder(MPTheme.borderGrayColor, 0, 0, 0, customSizeDimens(R.dimen._1sdp).toInt())
    }

    fun setFrameOfActivityView() {
        val parentWidth = this.layoutParams.width
        // Usable width is the row width minus the small padding on both sides.
        var maxAllowedwidth = parentWidth - (MPUtility.kDefaultInternalSmallPadding() * 2)

        if (tvEmpName.visibility == View.VISIBLE) {
            tvEmpName.invalidate()
            tvEmpName.measure(0, 0)
            // Example: a 400 row with padding 10 gives 380, halved to 190. The name sits at x =
            // 400 - 190 - 20 = 190, and the title also gets 190. If the name is hidden, the title
            // keeps the full 380.
            maxAllowedwidth /= 2
            tvEmpName.layoutParams = (MPUtility.getConstraintLayoutParam(
                parentWidth - maxAllowedwidth - (MPUtility.kDefaultInternalSmallPadding() * 2),
                0,
                maxAllowedwidth
            ))
        }
        tvTitle.invalidate()
        tvTitle.measure(0, 0)
        tvTitle.layoutParams = (MPUtility.getConstraintLayoutParam(0, 0, maxAllowedwidth))
    }

    fun setDataForView(item: CBTableLayout) {
        // The label is the localized word for table followed by the table number.
        tvTitle.text = "${localizedString(R.string.table)} ${item.tableNum}"

        // An empty name hides the name view, which lets setFrameOfActivityView give the title the
        // full row width.
        if (item.empName.isNotEmpty()) {
            tvEmpName.text = item.empName.formatName()
            tvEmpName.show()
        } else {
            tvEmpName.hide()
        }
    }

}
