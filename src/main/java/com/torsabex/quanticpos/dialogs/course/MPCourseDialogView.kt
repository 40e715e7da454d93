package com.torsabex.quanticpos.dialogs.course

import android.annotation.SuppressLint
import android.content.Context
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPCoursePositionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPCoursePositionDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

/**
 * Chooses the course (the location's courses) and the position (a guest of the current order,
 * 1 … guest count) of an item; type COURSE shows only courses, POSITION only positions, NONE both.
 * Apply reports the choice to listener.onCoursePositionSelect.
 */
@SuppressLint("ViewConstructor")
class MPCourseDialogView(
    private val ctx: Context,
    private val cbItem: CBItem?,
    private val currentObject: MPAddItemModel?,
    private val isForEdit: Boolean,
    private val type: MPCoursePositionType,
    private var currentCourse: MPCoursePositionDM?,
    private var currentPosition: MPCoursePositionDM?,
    private val listener: CatalogueListener,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val lblCourse = MaterialTextView(ctx)
    private val lblPosition = MaterialTextView(ctx)
    private val scrollCourse = HorizontalScrollView(ctx)
    private val scrollPosition = HorizontalScrollView(ctx)
    private val rowCourse = LinearLayout(ctx)
    private val rowPosition = LinearLayout(ctx)
    private var courses = ArrayList<MPCoursePositionDM>()
    private var positions = ArrayList<MPCoursePositionDM>()

    init {
        addView(vwTopBar)
        addView(lblCourse)
        addView(lblPosition)
        scrollCourse.addView(rowCourse)
        scrollPosition.addView(rowPosition)
        addView(scrollCourse)
        addView(scrollPosition)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(cbItem?.name ?: localizedString(R.string.course), localizedString(R.string.apply))
        lblCourse.text = localizedString(R.string.course)
        lblPosition.text = localizedString(R.string.position)
        for (lbl in listOf(lblCourse, lblPosition)) {
            lbl.setTextColor(MPTheme.darkColor)
            lbl.typeface = MPTheme.mediumFont
            lbl.setCustomTextSize(R.dimen._9ssp)
        }
        if (type == MPCoursePositionType.POSITION) { lblCourse.hide(); scrollCourse.hide() }
        if (type == MPCoursePositionType.COURSE) { lblPosition.hide(); scrollPosition.hide() }
    }

    /** Loads the courses and positions; the item's current ones (or the given ones) start selected. */
    fun refreshData() {
        val courseID = currentCourse?.id ?: currentObject?.courseID?.takeIf { isForEdit }
        courses = ArrayList(MPAddOrderManager.getLocationCoursedList().orEmpty().map { course ->
            MPCoursePositionDM().also {
                it.id = course.courseID
                it.name = course.courseName ?: ""
                it.type = MPCoursePositionType.COURSE
                it.isSelected = course.courseID == courseID
            }
        })
        val guests = maxOf(MPAddOrderManager.getCurrentOrder()?.guest ?: 1, 1)
        positions = ArrayList((1..guests).map { number ->
            MPCoursePositionDM().also {
                it.id = number.toString()
                it.name = "${localizedString(R.string.guest)} $number"
                it.position = number
                it.type = MPCoursePositionType.POSITION
                it.isSelected = number == currentPosition?.position
            }
        })
        fillRow(rowCourse, courses)
        fillRow(rowPosition, positions)
    }

    private fun fillRow(row: LinearLayout, list: ArrayList<MPCoursePositionDM>) {
        row.removeAllViews()
        val height = scrollCourse.layoutParams?.height ?: LinearLayout.LayoutParams.WRAP_CONTENT
        for (dm in list) {
            val btn = MaterialButton(ctx)
            btn.text = dm.name
            btn.typeface = MPTheme.regularFont
            btn.setCustomTextSize(R.dimen._8ssp)
            btn.setTextColor(if (dm.isSelected) MPTheme.whiteColor else MPTheme.darkColor)
            btn.setBackgroundColor(if (dm.isSelected) MPTheme.primaryColor else MPTheme.offWhiteColor)
            btn.setOnClickListener {
                // One course and one position at a time; a second tap clears the choice.
                val select = !dm.isSelected
                list.forEach { it.isSelected = false }
                dm.isSelected = select
                fillRow(row, list)
            }
            row.addView(btn, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height).also {
                it.marginEnd = MPUtility.kDefaultExtraSmallMediumPadding()
            })
        }
    }

    fun applyClicked() {
        currentCourse = courses.firstOrNull { it.isSelected }
        currentPosition = positions.firstOrNull { it.isSelected }
        listener.onCoursePositionSelect(currentCourse, currentPosition)
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val padding = MPUtility.kDefaultMediumPadding()
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        var y = vwTopBar.requiredHeight + padding
        val rowHeight = MPUtility.kDefaultButtonHeight()
        for ((lbl, scroll) in listOf(lblCourse to scrollCourse, lblPosition to scrollPosition)) {
            if (scroll.visibility != VISIBLE) continue
            lbl.measure(0, 0)
            lbl.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, width - padding * 2, lbl.measuredHeight)
            y += lbl.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
            scroll.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, width - padding * 2, rowHeight)
            y += rowHeight + padding
        }
    }
}
