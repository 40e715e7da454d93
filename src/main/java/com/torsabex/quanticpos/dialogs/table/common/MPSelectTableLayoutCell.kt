/*
 * Renders one selectable table layout as a bordered label cell, filled from an
 * MPSelectTableLayoutDM. The owner binds a model with setDataForView and calls
 * setFrameOfActivityView once the cell has layout params; getRequiredHeight can be used beforehand
 * to size the row. A model with a reservation or a busy flag shows its name followed by a start to
 * end time range on light gray. Otherwise only the name is shown, with the white background and
 * gray border from designViews.
 */
package com.torsabex.quanticpos.dialogs.table.common

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.TableReservationState
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.utils.MPTheme

class MPSelectTableLayoutCell(ctx: Context) : MPBaseView(ctx) {

    private val lblTableNumber: MaterialTextView = MaterialTextView(ctx)
    /**
     * Holds the last model bound by setDataForView and is replaced on each bind.
     */
    var currentLayout: MPSelectTableLayoutDM? = null

    init {
        designViews()
    }

    private fun designViews() {
        lblTableNumber.setTextColor(MPTheme.grayColor)
        lblTableNumber.typeface = MPTheme.mediumFont
        lblTableNumber.setCustomTextSize(R.dimen._7ssp)
        lblTableNumber.text = ""
        lblTableNumber.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
        addView(lblTableNumber)
        addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor,
            borderWidth = MPUtility.kDefaultBorderWidth())
    }

    fun setFrameOfActivityView() {
        // Reads the width assigned by the parent, so layoutParams must be set before this call.
        // measure(0, 0) uses unspecified specs, so the label reports its natural text height.
        val width = this.layoutParams.width
        lblTableNumber.measure(0, 0)
        lblTableNumber.layoutParams = MPUtility.getConstraintLayoutParam(0,0,
            width, lblTableNumber.measuredHeight)
    }

    fun setDataForView(obj: MPSelectTableLayoutDM) {
        currentLayout = obj
        lblTableNumber.text = obj.layoutName
        // A reservation takes precedence over the busy flag: alreadyBusy is checked only when
        // alreadyReserved is null.
        obj.alreadyReserved?.let {
            val strtDateTime = it.reservDate
            // Hold time is in minutes, dates are in milliseconds
            val endDateTime = (it.reservationHoldTime ?: 60) * 60 * 1000 + strtDateTime
            setBackgroundColor(MPTheme.lightGrayColor)
            val occupiedStartTime = MPUtility.getDateTimeByFormat(strtDateTime, "hh:mm a", null)
            val occupiedEndTime = MPUtility.getDateTimeByFormat(endDateTime, "hh:mm a", null)
            lblTableNumber.text = "${obj.layoutName}(${occupiedStartTime} - ${occupiedEndTime})"
            addBorderWithBg(MPTheme.lightGrayColor, MPTheme.lightGrayColor,
                borderWidth = MPUtility.kDefaultBorderWidth())
        } ?: kotlin.run {
            if (obj.alreadyBusy) {
                val strtDateTime = obj.reservedAt
                // reservedAt is a Double, so the end is one too; the default tableHoldTime of 60
                // gives start + 3,600,000.
                val endDateTime = strtDateTime + (obj.tableHoldTime * 60 * 1000)
                addBorderWithBg(MPTheme.lightGrayColor, MPTheme.lightGrayColor,
                    borderWidth = MPUtility.kDefaultBorderWidth())
                val occupiedStartTime = MPUtility.getDateTimeByFormat(strtDateTime, "hh:mm a", null)
                val occupiedEndTime = MPUtility.getDateTimeByFormat(endDateTime, "hh:mm a", null)
                lblTableNumber.text = "${obj.layoutName}(${occupiedStartTime} - ${occupiedEndTime})"
            } else {
                // Uses the same border and background as designViews, so a free layout looks like
                // a freshly created cell.
                addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor,
                    borderWidth = MPUtility.kDefaultBorderWidth())
            }
        }
    }

    fun getRequiredHeight(): Int {
        // Measuring with unspecified specs gives the label's natural height, padding included,
        // whatever the cell's width.
        lblTableNumber.measure(0, 0)
        return lblTableNumber.measuredHeight
    }

    /**
     * Data model for one cell. reservedAt and selectedDate are Doubles, and setDataForView treats
     * tableHoldTime as minutes.
     */
    class MPSelectTableLayoutDM {
        var layoutID = ""
        var layoutName = ""
        var reservedAt = 0.0
        var selectedDate = 0.0
        var alreadyBusy = false
        var alreadyReserved: CBReservation? = null
        var saID = ""
        var saName = ""
        var reservationState = TableReservationState.NONE.rawValue
        var tableHoldTime = 60
        var tableState = MPTableManager.MPTableLayoutState.NONE.rawValue
    }
}
