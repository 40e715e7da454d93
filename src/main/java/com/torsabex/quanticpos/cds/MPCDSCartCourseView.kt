/*
 * Shows one course heading inside a cart row on the customer display. The heading is a bordered,
 * padded label. setDataForView picks the label's text and visibility from the course item.
 * setFrameOfActivityView then sizes the label to its measured text, but only while it is visible.
 * So call setDataForView first, or a hidden label keeps stale layout params.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellCourseDM
import com.torsabex.quanticpos.utils.MPTheme

class MPCDSCartCourseView(private val ctx: Context) : MPBaseView(ctx) {

    private lateinit var tvName: MaterialTextView
    private var item: CBCartTableCellCourseDM ? = null
    /**
     * Read once, when the view is built, with 1 as the default. Only the value 2 lets the "no
     * course" name hide the label.
     */
    private val cartCourseSortingOrder = MPConfigurationManager.getConfigurationIntValueForKey("cartCourseSortingOrder",1)

    init
    {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvName = MaterialTextView(ctx)
        addView(tvName)

        designActivityView()
    }

    fun designActivityView(){
        tvName.setCustomTextSize(R.dimen._9ssp)
        tvName.typeface = MPTheme.getSemiBoldFont()
        tvName.setTextColor(MPTheme.getCDSHighlightColor())
        tvName.setPadding(0,MPUtility.kDefaultExtraSmallMediumPadding(),0,MPUtility.kDefaultExtraSmallMediumPadding())
        tvName.addBorderWithBg(MPTheme.getServiceAreaColor(),MPTheme.getColorLightBG(),borderWidth = customSizeDimens(R.dimen._1sdp).toInt())

    }

    fun setFrameOfActivityView() {
        // A hidden label keeps whatever layout params it had before.
        if(tvName.visibility == View.VISIBLE) {
            // measure(0, 0) passes UNSPECIFIED specs, so the label reports its natural text size.
            tvName.measure(0, 0)
            tvName.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                0,
                tvName.measuredWidth,
                tvName.measuredHeight
            )
        }

    }

    fun setDataForView(item: CBCartTableCellCourseDM) {
        // Example: the name "No Course" lowercases to "no course". It is hidden when the sorting
        // order is 2 and shown when it is 1. An empty name is always hidden.
        if(item.courseName.isEmpty() || (item.courseName.toLower() == "no course" && cartCourseSortingOrder == 2 ))
        {
            tvName.hide()

        }else{
            tvName.text = item.courseName
            tvName.show()
        }

        this.item = item
        this.setBackgroundColor(MPTheme.getColorLightBG())
    }
}
