/*
 * Renders one course header row in the cart: a course name label on the left and, on the right,
 * fire and printer icon labels plus a fired-time label, all placed with absolute constraint
 * params. setDataForView stores the course model and decides which labels are visible.
 * setFrameOfActivityView then measures the visible labels and places them, so it must run after
 * the data is set and once the row's layoutParams hold a pixel width. Taps on the name, fire and
 * printer labels go to the CatalogueListener with whatever model was stored last.
 */
package com.torsabex.quanticpos.views.cart.course

import android.content.Context
import androidx.core.view.isVisible
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellCourseDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPCartCourseItemView(private val ctx: Context, private val listener: CatalogueListener) : MPBaseView(ctx) {
    private lateinit var tvName: MaterialTextView
    private val cartCourseSortingOrder: Int =
        MPConfigurationManager.getConfigurationIntValueForKey("cartCourseSortingOrder", 1)
    private val lblPrinterIcon = MaterialTextView(ctx)
    private val lblFireIcon = MaterialTextView(ctx)
    private val lblFireTime = MaterialTextView(ctx)
    private var item: CBCartTableCellCourseDM? = null

    /**
     * Cached text for the fired-time label, rebuilt on each setDataForView call and not refreshed
     * as time passes.
     */
    private var firetime = ""

    private var showPrinterIcon = false

    init {
        // This flag is checked only here, so the printer label becomes a child only if course-wise
        // tickets are enabled when the row is created.
        if (MPCommonFunctions.enableCourseWiseTicket == 1) {
            showPrinterIcon = true
        }

        initializeAllView()
    }

    private fun initializeAllView() {
        tvName = MaterialTextView(ctx)
        addView(tvName)
        if (showPrinterIcon) {
            addView(lblPrinterIcon)
        }
        addView(lblFireIcon)
        addView(lblFireTime)
        designActivityView()
    }

    fun designActivityView() {
        tvName.setCustomTextSize(R.dimen._6ssp)
        tvName.typeface = MPTheme.mediumFont
        tvName.setTextColor(MPTheme.primaryColor)
        tvName.setPadding(
            0,
            MPUtility.kDefaultExtraSmallMediumPadding(),
            0,
            MPUtility.kDefaultExtraSmallMediumPadding()
        )
        tvName.addBorderWithBg(
            MPTheme.serviceAreaColor,
            bgColor = MPTheme.colorLightBG,
            borderWidth = customSizeDimens(R.dimen._1sdp).toInt()
        )
        // The handlers read item when tapped, not when registered, so they act on the model from
        // the latest setDataForView; before any data is set they pass null or an empty courseID.
        tvName.setOnClickListener {
            listener.onCourseSelect(item)
        }
        lblPrinterIcon.setCustomTextSize(R.dimen._9ssp)
        lblPrinterIcon.typeface = MPTheme.fontIcon
        lblPrinterIcon.setTextColor(MPTheme.primaryColor)
        lblPrinterIcon.text = localizedString(R.string.icon_printer)
        lblPrinterIcon.setOnClickListener {
            listener.onCoursePrintClicked(item?.courseID ?: "")
        }
        lblFireIcon.setCustomTextSize(R.dimen._9ssp)
        lblFireIcon.typeface = MPTheme.fontIcon
        lblFireIcon.setTextColor(MPTheme.primaryColor)
        lblFireIcon.text = localizedString(R.string.icon_fire)
        lblFireIcon.setOnClickListener { listener.onCourseFireClicked(item?.courseID ?: "") }
        lblFireTime.setCustomTextSize(R.dimen._6ssp)
        lblFireTime.typeface = MPTheme.semiBoldFont
        lblFireTime.setTextColor(MPTheme.primaryColor)
        lblFireTime.text = ""
    }

    fun setFrameOfActivityView() {
        var left = 0
        var top = 0

        // This width is the right edge for every right-aligned label, so layoutParams must already
        // hold a concrete pixel width rather than a negative MATCH_PARENT or WRAP_CONTENT
        // constant.
        val widthOfRow: Int = layoutParams.width

        if (tvName.isVisible) {
            // Calling measure(0, 0) passes an UNSPECIFIED spec, so measuredWidth and
            // measuredHeight give the label's natural size.
            tvName.measure(0, 0)
            left = MPUtility.kDefaultExtraSmallMediumPadding()
            tvName.layoutParams = MPUtility.getConstraintLayoutParam(
                left,
                top,
                tvName.measuredWidth,
                tvName.measuredHeight
            )
        }

        // Labels stack leftward from the right edge: time, then fire icon, then printer icon, each
        // offset by the widths already placed. For example, take a 300 px row, outer padding 8,
        // small gap 4, a 60 px time label and a 20 px fire icon. The time starts at 300 - 8 - 60 =
        // 232, and the fire icon at 232 - 20 - 4 = 208.
        if (lblFireIcon.isVisible && lblFireTime.isVisible) {

            //lblFireTime
            lblFireTime.measure(0, 0)
            left =
                widthOfRow - MPUtility.kDefaultExtraSmallMediumPadding() - lblFireTime.measuredWidth
            top = MPUtility.kDefaultExtraSmallMediumPadding()
            lblFireTime.layoutParams = MPUtility.getConstraintLayoutParam(
                left,
                top,
                lblFireTime.measuredWidth,
                lblFireTime.measuredHeight
            )

            //lblFireIcon
            lblFireIcon.measure(0, 0)
            left =
                widthOfRow - MPUtility.kDefaultExtraSmallMediumPadding() - lblFireTime.measuredWidth - lblFireIcon.measuredWidth - MPUtility.kDefaultExtraSmallPadding()
            top = MPUtility.kDefaultExtraSmallMediumPadding()
            lblFireIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                left,
                top,
                lblFireIcon.measuredWidth,
                lblFireIcon.measuredHeight
            )

            //lblPrinterIcon
            lblPrinterIcon.measure(0, 0)
            left =
                widthOfRow - MPUtility.kDefaultExtraSmallMediumPadding() - lblFireTime.measuredWidth - lblFireIcon.measuredWidth - MPUtility.kDefaultExtraSmallPadding() - lblPrinterIcon.measuredWidth - MPUtility.kDefaultExtraSmallPadding()
            top = MPUtility.kDefaultExtraSmallMediumPadding()
            lblPrinterIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                left,
                top,
                lblPrinterIcon.measuredWidth,
                lblPrinterIcon.measuredHeight
            )

        } else if (lblFireIcon.isVisible) {

            //lblFireIcon
            lblFireIcon.measure(0, 0)
            left =
                widthOfRow - MPUtility.kDefaultExtraSmallMediumPadding() - lblFireIcon.measuredWidth
            top = MPUtility.kDefaultExtraSmallMediumPadding()
            lblFireIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                left,
                top,
                lblFireIcon.measuredWidth,
                lblFireIcon.measuredHeight
            )

            //lblPrinterIcon
            lblPrinterIcon.measure(0, 0)
            left =
                widthOfRow - MPUtility.kDefaultExtraSmallMediumPadding() - lblFireIcon.measuredWidth - MPUtility.kDefaultExtraSmallPadding() - lblPrinterIcon.measuredWidth
            top = MPUtility.kDefaultExtraSmallMediumPadding()
            lblPrinterIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                left,
                top,
                lblPrinterIcon.measuredWidth,
                lblPrinterIcon.measuredHeight
            )

        } else if (lblPrinterIcon.isVisible) {

            //lblPrinterIcon
            lblPrinterIcon.measure(0, 0)
            left =
                widthOfRow - MPUtility.kDefaultExtraSmallMediumPadding() - lblPrinterIcon.measuredWidth
            top = MPUtility.kDefaultExtraSmallMediumPadding()
            lblPrinterIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                left,
                top,
                lblPrinterIcon.measuredWidth,
                lblPrinterIcon.measuredHeight
            )
        }
    }


    /**
     * Stores the model for the click handlers and sets label visibility and text; call
     * setFrameOfActivityView afterwards so the layout matches the new visibility.
     */
    fun setDataForView(item: CBCartTableCellCourseDM) {
        this@MPCartCourseItemView.item = item

        // The name is hidden when it is empty, or when it equals "no course" after toLower while
        // the sorting order is 2; "No Course" with order 1 is still shown.
        if (
            item.courseName.isNotEmpty() &&
            !(toLower(item.courseName) == "no course" && cartCourseSortingOrder == 2)
        ) {
            tvName.text = item.courseName
            tvName.show()
        } else {
            tvName.hide()
        }

        lblPrinterIcon.show()


        // The time label can only appear when this icon is shown.
        lblFireIcon.isVisible = item.showFireButton

        if (item.showFireButton) {
            // The time label shows only when isAllFired is true and kitchenFireTime is positive; a
            // zero time hides it even when isAllFired is set.
            if (
                item.isAllFired &&
                item.kitchenFireTime > 0
            ) {
                // The text is the R.string.fired text, a space, then MPUtility.getTimeAgo applied
                // to kitchenFireTime widened to Long.
                firetime =
                    localizedString(R.string.fired) + " " + MPUtility.getTimeAgo(
                        item.kitchenFireTime.toLong()
                    )
                lblFireTime.show()
            } else {
                firetime = ""
                lblFireTime.hide()
            }

            lblFireTime.text = firetime
        } else {
            lblFireTime.hide()
        }

        // Reapplied on every bind, with the same colour as the name label's fill.
        this.setBackgroundColor(MPTheme.colorLightBG)
    }
}
