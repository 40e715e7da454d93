/*
 * Builds a bordered list row for an employee, with a name label, a secondary label filled with the
 * employee's role associations, and an arrow icon on the right. The constructor creates and adds
 * the child text views, then applies fonts, colors and the default border, leaving the text labels
 * hidden. setDataForView fills and shows the labels that have content and picks a highlighted or
 * plain border style. It then calls setFrameOfActivityView, which stacks the visible labels from
 * the top and centers the icon against their total height.
 */
package com.torsabex.quanticpos.views.customers.listing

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
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.utils.MPTheme

class MPEmployeeItemView(private val ctx: Context): MPBaseView(ctx) {

    //region Data Members
    private lateinit var ivRightIcon: MaterialTextView
    private lateinit var tvName: MaterialTextView
    private lateinit var tvEmail: MaterialTextView
    private lateinit var tvPhone: MaterialTextView

    private var item: MPEmployeeDM? = null

    //endregion

    //region Initialization

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvName = MaterialTextView(ctx)
        tvEmail = MaterialTextView(ctx)
        tvPhone = MaterialTextView(ctx)
        ivRightIcon = MaterialTextView(ctx)

        addView(tvName)
        addView(tvEmail)
        addView(tvPhone)
        addView(ivRightIcon)

        designActivityView()
    }

    //endregion

    //region Design View

    fun designActivityView() {
        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.typeface = MPTheme.regularFont
        tvName.setTextColor(MPTheme.darkColor)
        tvName.hide()

        tvEmail.typeface = MPTheme.regularFont
        tvEmail.setTextColor(MPTheme.darkGrayColor)
        tvEmail.setCustomTextSize(R.dimen._6ssp)
        tvEmail.hide()

        tvPhone.typeface = MPTheme.regularFont
        tvPhone.setTextColor(MPTheme.darkGrayColor)
        tvPhone.setCustomTextSize(R.dimen._6ssp)
        tvPhone.hide()

        ivRightIcon.typeface = MPTheme.fontIcon
        ivRightIcon.setTextColor(MPTheme.darkGrayColor)
        ivRightIcon.setCustomTextSize(R.dimen._10ssp)
        ivRightIcon.text = ctx.getString(R.string.icon_arrow_right)

        this.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        this.addBorderWithBg(
            borderColor = MPTheme.borderGrayColor,
            bgColor = MPTheme.whiteColor,
            leftMargin = 0,
            topMargin = 0,
            rightMargin = 0,
            borderWidth = MPUtility.kDefaultBorderWidth()
        )
    }

    fun setFrameOfActivityView() {

        // Requires layout params with a fixed pixel width to be set on this view before it is
        // called, because padding on both sides is subtracted from that width. Example: a width of
        // 300 with padding 8 leaves 284.
        val usableWidth = this.layoutParams.width - MPUtility.kDefaultInternalSmallPadding() * 2

        var controllerY = 0
        var controllerHeight = 0

        // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural single-line
        // size. Here it reserves the icon's width before the name is sized.
        ivRightIcon.measure(0, 0)

        if (tvName.visibility == View.VISIBLE) {

            tvName.measure(0, 0)
            tvName.invalidate()

            // Continuing the example with a 20 px icon: 284 - 20 - 8 = 256 px for the name, which
            // keeps a gap before the icon.
            val labelActualWidth = usableWidth - ivRightIcon.measuredWidth - MPUtility.kDefaultInternalSmallPadding()

            tvName.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, labelActualWidth)

            // Measured again with AT_MOST so a long name wraps within the label width and
            // measuredHeight covers all of its lines.
            tvName.measure(
                View.MeasureSpec.makeMeasureSpec(labelActualWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            controllerHeight = tvName.measuredHeight
            // Adds a third of the padding as a gap below the name, using integer division. A 30 px
            // name with padding 8 puts the next row at 30 + 2 = 32.
            controllerY += (controllerHeight + MPUtility.kDefaultInternalSmallPadding() / 3)

        }

        if (tvEmail.visibility == View.VISIBLE) {

            tvEmail.measure(0, 0)
            tvEmail.invalidate()

            tvEmail.layoutParams = MPUtility.getConstraintLayoutParam(0, controllerY, tvEmail.measuredWidth, tvEmail.measuredHeight)

            controllerHeight = tvEmail.measuredHeight
            // Unlike the name and phone rows, the email row adds no extra gap after itself.
            controllerY += controllerHeight
        }

        if (tvPhone.visibility == View.VISIBLE) {

            tvPhone.measure(0, 0)
            tvPhone.invalidate()

            tvPhone.layoutParams = MPUtility.getConstraintLayoutParam(0, controllerY, tvPhone.measuredWidth, tvPhone.measuredHeight)

            controllerHeight = tvPhone.measuredHeight
            controllerY += (controllerHeight + MPUtility.kDefaultInternalSmallPadding() / 3)
        }

        // Right-aligns the icon inside the usable width and places it vertically with centerOrigin
        // from the total stacked height, so its position follows however many labels are visible.
        ivRightIcon.layoutParams = MPUtility.getConstraintLayoutParam(
            usableWidth - ivRightIcon.measuredWidth,
            MPUtility.centerOrigin(controllerY, ivRightIcon.measuredHeight),
            ivRightIcon.measuredWidth, ivRightIcon.measuredHeight)
    }

    //endregion

    //region Configure View

    fun setDataForView(item: MPEmployeeDM) {

        // A null name is treated as empty, which hides the label.
        if ((item.name ?: "").isNotEmpty()) {
            tvName.text = item.name
            tvName.show()
        } else {
            tvName.hide()
        }

        if (item.rolesAssociations.isNullOrEmpty()) {
            tvPhone.hide()
        }
        else {
            // The secondary label shows text built from the role associations and is hidden when
            // that list is null or empty.
            tvPhone.text = MPEmployeeManager.createPriceListNameFromArray(item.rolesAssociations)
            tvPhone.show()
        }

        // A null isVisible counts as false. The highlighted style colors the name and border with
        // the primary color and offsets the border with left and top margins. The plain style
        // restores the defaults from designActivityView.
        if (item.isVisible == true) {
            tvName.setTextColor(MPTheme.primaryColor)
            this.addBorderWithBg(
                borderColor = MPTheme.primaryColor,
                bgColor = MPTheme.whiteColor,
                leftMargin = customSizeDimens(R.dimen._3sdp).toInt(),
                topMargin = MPUtility.kDefaultBorderWidth(),
                rightMargin = 0,
                borderWidth = MPUtility.kDefaultBorderWidth()
            )
        } else {
            tvName.setTextColor(MPTheme.darkColor)
            this.addBorderWithBg(
                borderColor = MPTheme.borderGrayColor,
                bgColor = MPTheme.whiteColor,
                leftMargin = 0,
                topMargin = 0,
                rightMargin = 0,
                borderWidth = MPUtility.kDefaultBorderWidth()
            )
        }

        // Layout must run after the show and hide calls above, because it reads each label's
        // visibility to decide which rows take space.
        setFrameOfActivityView()

        this.item = item
    }

    //endregion
}
