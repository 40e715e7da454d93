/*
 * Draws a date header row for the reservation list as one padded, bordered label on an off-white
 * background. Styling runs once from init. setCurrentDatForHeader fills the label text, and
 * setLayoutParamsForViews sizes the label to the row width.
 */
package com.torsabex.quanticpos.views.reservations

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPReservationListSection(private val ctx : Context) : MPBaseView(ctx) {

    private var currentObject : MPReservationListSectionDM ?= null
    private val lblName = MaterialTextView(ctx)

    init {
        designViews()
    }

    private fun designViews() {
        lblName.setTextColor(MPTheme.darkColor)
        lblName.typeface = MPTheme.mediumFont
        lblName.setCustomTextSize(R.dimen._9ssp)
        lblName.text = ""
        lblName.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        addView(lblName)
        addBorderWithBg(
            color = MPTheme.borderGrayColor2,
            bgColor = MPTheme.offWhiteColor,
            borderWidth = MPUtility.kDefaultBorderWidth()
        )
    }

    /**
     * Reads this view's own layoutParams, so the caller must assign them before calling this.
     */
    fun setLayoutParamsForViews() {
        val cellWidth = layoutParams.width
        val cellHeight = layoutParams.height
        lblName.measure(0,0)

        // Name
        lblName.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            cellWidth
        )
    }

    /**
     * Only dateString is shown. The object is kept in currentObject but not read in this class.
     */
    fun setCurrentDatForHeader(obj: MPReservationListSectionDM) {
        currentObject = obj
        lblName.text = obj.dateString
    }

    /**
     * Pairs a header date with at most one reservation. handleReminderResult matches list entries
     * through aryReservations.reservationID, so a null here is never updated.
     */
    class MPReservationListSectionDM {
        var dateString : String = ""
        var aryReservations: MPReservationListCell.MPReservationListCellDM ?= null
    }
}
