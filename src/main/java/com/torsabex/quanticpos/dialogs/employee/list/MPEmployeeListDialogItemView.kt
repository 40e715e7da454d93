/*
 * Builds one row of an employee list: a name label on the left, and a secondary label with an
 * icon-font phone glyph on the right. Construction creates the three text views, adds them and
 * styles them once. The caller then passes an employee to setDataForView, which fills the labels,
 * shows or hides each one, and calls setFrameOfActivityView to place the visible views by absolute
 * coordinates within the row's width.
 */
package com.torsabex.quanticpos.dialogs.employee.list

import android.content.Context
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.utils.MPTheme

class MPEmployeeListDialogItemView(private val ctx: Context) : MPBaseView(ctx) {
    private lateinit var tvName: MaterialTextView
    private lateinit var tvPhone: MaterialTextView
    private lateinit var ivPhone: MaterialTextView
    private var item: MPEmployeeDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvName = MaterialTextView(ctx)
        tvPhone = MaterialTextView(ctx)
        ivPhone = MaterialTextView(ctx)

        addView(tvName)
        addView(tvPhone)
        addView(ivPhone)
        designActivityView()
    }

    fun designActivityView() {
        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.typeface = MPTheme.regularFont
        tvName.setTextColor(MPTheme.darkColor)
        // The name and secondary labels start hidden, and setDataForView reveals them. The icon
        // stays visible until setDataForView hides it along with its label.
        tvName.hide()

        tvPhone.typeface = MPTheme.regularFont
        tvPhone.setTextColor(MPTheme.darkGrayColor)
        tvPhone.setCustomTextSize(R.dimen._6ssp)
        tvPhone.hide()

        ivPhone.typeface = MPTheme.fontIcon
        ivPhone.setTextColor(MPTheme.highlightColor)
        ivPhone.setCustomTextSize(R.dimen._10ssp)
        ivPhone.text = localizedString(R.string.icon_phone)

        this.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())

        addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, 0, MPUtility.kDefaultBorderWidth())
    }

    fun setFrameOfActivityView() {
        // layoutParams must already be set, with a concrete width, before setDataForView runs,
        // because this layout reads it.
        val w = this.layoutParams.width
        // The phone views are placed leftward from the right edge. For example, with w=300,
        // padding 10, a label 80 wide, an icon 20 wide and a gap of 4: the label sits at 210, the
        // icon at 186, and the name spans from 10 with width 176.
        var xOrigin = w - MPUtility.kDefaultMediumPadding()

        // phone text and icon, laid out from the right edge
        if (tvPhone.visibility == View.VISIBLE) {
            tvPhone.measure(0, 0)
            xOrigin -= tvPhone.measuredWidth
            tvPhone.layoutParams = MPUtility.getConstraintLayoutParam(xOrigin, 0, tvPhone.measuredWidth, tvPhone.measuredHeight)
            ivPhone.measure(0, 0)
            xOrigin -= ivPhone.measuredWidth + MPUtility.kDefaultExtraSmallPadding()
            val yOrigin = MPUtility.centerOriginByViewV(tvPhone, ivPhone)
            ivPhone.layoutParams = MPUtility.getConstraintLayoutParam(xOrigin, yOrigin, ivPhone.measuredWidth, ivPhone.measuredHeight)
        }
        if (tvName.visibility == View.VISIBLE) {
            tvName.measure(0, 0)
            // The width simplifies to xOrigin minus padding. When the phone views are hidden, the
            // name extends to w minus padding.
            tvName.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), 0, (w - (w - xOrigin)) - MPUtility.kDefaultMediumPadding())
        }
    }

    fun setDataForView(item: MPEmployeeDM) {
        if (item.name.orEmpty().isNotEmpty()) {
            tvName.text = item.name
            tvName.show()
        } else {
            tvName.hide()
        }

        // The secondary label shows roleName, not a phone number. The label and icon are toggled
        // together, so the layout branch that checks only tvPhone stays consistent.
        if (item.roleName.orEmpty().isNotEmpty()) {
            tvPhone.text = item.roleName
            tvPhone.show()
            ivPhone.show()
        } else {
            tvPhone.hide()
            ivPhone.hide()
        }

        // Layout runs after the visibility updates, because it branches on them.
        setFrameOfActivityView()
        this.item = item
    }

}
