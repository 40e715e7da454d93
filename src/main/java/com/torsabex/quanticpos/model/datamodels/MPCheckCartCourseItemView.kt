/*
 * Shows a single course name as a bordered text label inside a base view. Construction builds and
 * styles the label. setDataForView then fills or hides it, and setFrameOfActivityView sizes it
 * from its measured text. That sizing depends on the text, so it belongs after the data is set,
 * and a hidden label is skipped.
 */
package com.torsabex.quanticpos.model.datamodels

import android.content.Context
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.utils.MPTheme

class MPCheckCartCourseItemView(private val ctx: Context) : MPBaseView(ctx) {

    private lateinit var tvName: MaterialTextView
    /**
     * Read once per view at construction and defaults to 1; the value 2 hides a course named "no
     * course".
     */
    private val cartCourseSortingOrder = MPConfigurationManager.getConfigurationIntValueForKey("cartCourseSortingOrder", 1)
    private var item: CBCheckCartTableCellCourseDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView(){
        tvName = MaterialTextView(ctx)
        addView(tvName)
        designActivityView()
    }

    fun designActivityView() {
        tvName.setCustomTextSize(R.dimen._6ssp)
        tvName.typeface = MPTheme.mediumFont
        tvName.setTextColor(MPTheme.primaryColor)
        tvName.setPadding(0, MPUtility.kDefaultExtraSmallMediumPadding(), 0, MPUtility.kDefaultExtraSmallMediumPadding())
        tvName.addBorderWithBg(color = MPTheme.serviceAreaColor, bgColor = MPTheme.colorLightBG, radius = customSizeDimens(R.dimen._1sdp).toInt())
    }

    /**
     * Places the label at a small left offset, using its natural measured width and height; a
     * hidden label keeps its previous layout params.
     */
    fun setFrameOfActivityView() {
        //Horizontal Constraint
        var width = layoutParams.width

        if (tvName.visibility == View.VISIBLE) {
            tvName.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val left = MPUtility.kDefaultExtraSmallMediumPadding()

            width = tvName.measuredWidth
            tvName.layoutParams = MPUtility.getConstraintLayoutParam(left, 0, width, tvName.measuredHeight)
        }
    }

    fun setDataForView(item: CBCheckCartTableCellCourseDM) {
        this.item = item

        // The label is hidden when the name is empty, or when it matches "no course" after toLower
        // while the sorting order is 2. For example, "No Course" with order 1 is still shown.
        if (item.courseName.isEmpty() || ((item.courseName.toLower() == "no course") && (cartCourseSortingOrder == 2))) {
            tvName.hide()
        }else{
            tvName.text = item.courseName
            tvName.show()
        }
        setBackgroundColor(MPTheme.colorLightBG)
    }

}
