/*
 * Builds a horizontally scrolling row of single-select course buttons from the course list of
 * MPLocationManager.locationObject. createDataForCourses throws away the old buttons and builds
 * new ones from entries of the form "name:id". It stores each button by id in dictCourseButton and
 * records the ids in aryCourseID in parsed order. setFrameOfActivityView then lays the buttons out
 * left to right in that order, so it should follow the rebuild and the assignment of this view's
 * layoutParams. selectedCourseID together with each button's isSelected state is the shared
 * selection state, and a tap toggles it and reports the resulting id, or an empty string, to the
 * delegate.
 */
package com.torsabex.quanticpos.views.catalogue.course

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.HorizontalScrollView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.utils.MPTheme

class MPProductListCourseView(private val ctx: Context, private val listener: MPProductListCourseViewDelegate) :
    MPBaseView(ctx) {

    /**
     * Maps a course id to its button. A repeated id replaces the earlier entry here, while
     * aryCourseID records the id again.
     */
    private val dictCourseButton = HashMap<String, MaterialButton>()
    /**
     * HashMap iteration has no defined order, so this list keeps the order in which the buttons
     * are laid out.
     */
    private val aryCourseID = ArrayList<String>()
    /**
     * An empty string means that no course is selected.
     */
    var selectedCourseID = ""

    private val vwBottomSeparator = MPBaseView(ctx)
    private val scrollView = HorizontalScrollView(ctx).apply {
        // Stretches the content to at least the visible width when the buttons need less room.
        isFillViewport = true
    }
    private val contentView = MPBaseView(ctx)

    /*--------------------------------------------
    * Interface Listener
    ---------------------------------------------*/

    interface MPProductListCourseViewDelegate {
        fun clickDelegateToCourseView(vw: MPProductListCourseView, courseID: String)
    }

    init {
        initializeAllView()
    }

    /*--------------------------------------------
    * Private Methods
    ---------------------------------------------*/

    private fun initializeAllView() {
        vwBottomSeparator.setBackgroundColor(MPTheme.borderGrayColor2)
        addView(vwBottomSeparator)

        // The right padding leaves a gap after the last button when the row is scrolled to its
        // end.
        contentView.setPadding(0, 0, MPUtility.kDefaultExtraSmallMediumPadding(), 0)
        scrollView.addView(contentView)
        addView(scrollView)
    }

    open fun setFrameOfActivityView() {
        val bvWidth = layoutParams.width
        val bvHeight = layoutParams.height

        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, bvWidth, bvHeight)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, bvWidth, bvHeight)

        // Each button takes one fifth of the view width. At width 500 with padding p, the buttons
        // start at p, p+100+p, p+200+2p and so on, and any beyond the fifth sit past the right
        // edge.
        val bvButtonWidth = (bvWidth / 5)
        var originX = MPUtility.kDefaultExtraSmallMediumPadding()
        val bvButtonHeight = customSizeDimens(R.dimen._15sdp).toInt()

        aryCourseID.forEach {
            dictCourseButton[it]?.also { itx ->
                itx.measure(0, 0)
                itx.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    MPUtility.centerOrigin(bvHeight, bvButtonHeight),
                    bvButtonWidth,
                    bvButtonHeight
                )
                originX += bvButtonWidth + MPUtility.kDefaultExtraSmallMediumPadding()
            }
        }

        // The separator is a strip one border width high along the bottom edge.
        vwBottomSeparator.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            bvHeight - MPUtility.kDefaultBorderWidth(),
            bvWidth,
            MPUtility.kDefaultBorderWidth()
        )

    }

    /*---------------------------------------------
    * Public Methods
    ----------------------------------------------*/

    open fun createDataForCourses() {
        createCourses()
    }

    /*---------------------------------------------
    * Helper Methods
    ----------------------------------------------*/

    private fun createCourses() {

        // Old buttons are detached from the content before the maps are cleared, because otherwise
        // they would stay visible with no entry pointing to them.
        dictCourseButton.forEach {
            contentView.removeView(it.value)
        }
        dictCourseButton.clear()
        aryCourseID.clear()

        // Without a location object the row is left with no buttons.
        MPLocationManager.locationObject?.also {
            val aryCourse = it.courseList
            // The background is primary when selected and white otherwise, and colorStateList2
            // reverses the text colours so the label stays readable.
            val colorStateList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected)),
                intArrayOf(MPTheme.primaryColor, MPTheme.whiteColor)
            )
            val colorStateList2 = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected)),
                intArrayOf(MPTheme.whiteColor, MPTheme.darkColor)
            )
            // Each entry has the form "name:id"
            aryCourse.forEach {
                // "Starter:3" splits into name "Starter" and id "3". An entry with no colon is
                // skipped, and any parts after the second are ignored.
                val aryx = it.split(":")
                if (aryx.size > 1) {
                    val courseName = aryx[0]
                    val courseID = aryx[1]

                    val button = MaterialButton(ctx).apply {
                        text = courseName
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._5ssp)
                        setTextColor(colorStateList2)
                        minHeight = 0
                        isAllCaps = false
                        strokeWidth = MPUtility.kDefaultBorderWidth()
                        strokeColor = ColorStateList.valueOf(MPTheme.darkColor)
                        gravity = Gravity.CENTER
                        // The tag carries the course id that clickToCourseButton reads back.
                        tag = courseID
                        insetTop = 0
                        insetBottom = 0
                        cornerRadius = customSizeDimens(R.dimen._1sdp).toInt()
                        backgroundTintList = colorStateList
                        setIncludeFontPadding(false)
                        setPadding(
                            0,
                            MPUtility.kDefaultExtraSmallPadding(),
                            0,
                            MPUtility.kDefaultExtraSmallPadding()
                        )
                        // This keeps the current selection highlighted across a rebuild.
                        if (courseID == selectedCourseID) isSelected = true
                        setOnClickListener { clickToCourseButton(this) }
                    }
                    contentView.addView(button)
                    dictCourseButton[courseID] = button
                    aryCourseID.add(courseID)
                }
            }
        }
    }

    private fun clickToCourseButton(sender: MaterialButton) {
        val tag = sender.tag as? String
        tag?.also {
            // Tapping the selected button deselects it, and the delegate then receives an empty
            // id.
            if (selectedCourseID == tag) {
                sender.isSelected = false
                selectedCourseID = ""
            } else {
                // All buttons are cleared first, so at most one button stays selected.
                resetAllSelectedButton()
                sender.isSelected = true
                selectedCourseID = tag
            }
            listener.clickDelegateToCourseView(this@MPProductListCourseView, selectedCourseID)
        }
    }

    open fun markCourseSelected(courseID: String) {
        resetAllSelectedButton()
        // This must follow resetAllSelectedButton, which blanks the id. An id with no button is
        // still stored even though no button lights up.
        selectedCourseID = courseID
        aryCourseID.forEach {
            if (it == courseID) {
                dictCourseButton[courseID]?.also { itx -> itx.isSelected = true }
            }
        }
    }

    private fun resetAllSelectedButton() {
        dictCourseButton.forEach {
            it.value.isSelected = false
        }
        selectedCourseID = ""
    }

    /**
     * This returns 0 when no buttons exist. Otherwise it is the fixed button height plus padding
     * above and below, regardless of the measured size.
     */
    open fun getRequiredHeight(): Int {
        var bvRequiredHeight = 0
        dictCourseButton.values.firstOrNull()?.also {
            it.measure(0, 0)
            val bvHeight = customSizeDimens(R.dimen._15sdp).toInt()
            bvRequiredHeight = bvHeight + (2 * MPUtility.kDefaultExtraSmallMediumPadding())
        }
        return bvRequiredHeight
    }
}
