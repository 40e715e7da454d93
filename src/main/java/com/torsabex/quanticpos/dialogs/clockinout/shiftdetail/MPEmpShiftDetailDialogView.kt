/*
 * Builds the employee shift-summary dialog body entirely in code. It shows a top bar, the
 * employee's role and name, clocked-in and clocked-out rows, an optional total-hours line and a
 * floating print button. The constructor creates and styles every child view once, then positions
 * them by hand in setFrameOfActivityView. That method stacks rows downward with a running y offset
 * and right-aligns the value labels inside each row. Callers push display strings through
 * updateUI, which re-runs the layout because each label's measured size depends on its new text.
 * The print button forwards taps to the EmployeeListeners callback.
 */
package com.torsabex.quanticpos.dialogs.clockinout.shiftdetail

import android.content.Context
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCircleView
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Custom view whose children are placed by absolute constraint layout params, not XML; the
 * listener receives print requests and topBarListener is handed to the top bar.
 */
class MPEmpShiftDetailDialogView(
    var ctx: Context,
    private val listener: EmployeeListeners,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar

    lateinit var tvClockedInValue: MaterialTextView
    lateinit var tvClockedIn: MaterialTextView
    lateinit var tvClockedOut: MaterialTextView
    lateinit var tvClockedOutValue: MaterialTextView
    lateinit var tvClockedStatus: MaterialTextView
    lateinit var tvClockedDurationValue: MaterialTextView
    lateinit var ivClockedStatus: MaterialTextView

    lateinit var tvEmpName: MaterialTextView
    lateinit var tvEmpRole: MaterialTextView
    private lateinit var ivPrint: MaterialTextView

    /**
     * Assigning stores the value first and then calls setData, so setData sees the new object in
     * the field.
     */
    var currentClockObject: CBClockInOut? = null
        set(value) {
            field = value
            setData()
        }

    private fun setData() {
    }

    /**
     * Runs during construction, so every lateinit child exists and is styled before updateUI or
     * setFrameOfActivityView can be called.
     */
    init {
        initializeAllView()
    }

    /**
     * Each label is added as a direct child so its layout params can be replaced later with
     * constraint params computed in setFrameOfActivityView.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)

        tvEmpName = MaterialTextView(ctx)
        tvEmpRole = MaterialTextView(ctx)
        ivPrint = MaterialTextView(ctx)
        tvClockedIn = MaterialTextView(ctx)
        tvClockedOut = MaterialTextView(ctx)
        tvClockedInValue = MaterialTextView(ctx)
        tvClockedOutValue = MaterialTextView(ctx)
        tvClockedStatus = MaterialTextView(ctx)
        tvClockedDurationValue = MaterialTextView(ctx)
        ivClockedStatus = MaterialTextView(ctx)

        addView(tvEmpName)
        addView(tvEmpRole)
        addView(ivPrint)
        addView(tvClockedIn)
        addView(tvClockedOut)
        addView(tvClockedInValue)
        addView(tvClockedOutValue)
        addView(tvClockedStatus)
        addView(tvClockedDurationValue)
        addView(ivClockedStatus)

        designActivityView()
    }

    private fun designActivityView() {

        val dialogTitle = ctx.getString(R.string.print_shift_summary)
        // The title comes from ctx.getString, while the button label goes through localizedString.
        val btnTitle = localizedString(R.string.done)
        vwTopBar.setTitleForHeader(dialogTitle, btnTitle)

        tvEmpRole.typeface = MPTheme.regularFont
        tvEmpRole.text = ""
        tvEmpRole.setCustomTextSize(R.dimen._7ssp)
        tvEmpRole.setTextColor(MPTheme.darkColor)

        tvEmpName.typeface = MPTheme.mediumFont
        tvEmpName.text = ""
        tvEmpName.setCustomTextSize(R.dimen._7ssp)
        tvEmpName.setTextColor(MPTheme.darkColor)
        tvEmpName.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        // Shared by the name row and both clock rows so their borders have matching thickness.
        val borderWidth = MPUtility.kDefaultBorderWidth()
        tvEmpName.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, borderWidth, 0, borderWidth)


        tvClockedIn.typeface = MPTheme.regularFont
        tvClockedIn.text = ctx.getString(R.string.clocked_in)
        tvClockedIn.setCustomTextSize(R.dimen._7ssp)
        tvClockedIn.setTextColor(MPTheme.darkColor)
        tvClockedIn.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        tvClockedIn.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, borderWidth, 0, borderWidth)

        tvClockedOut.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        // Passes zero where the clocked-in row passes borderWidth, so this row draws one border
        // fewer than the row stacked directly above it.
        tvClockedOut.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, 0, borderWidth)
        tvClockedOut.typeface = MPTheme.regularFont
        tvClockedOut.text = ctx.getString(R.string.clocked_out)
        tvClockedOut.setCustomTextSize(R.dimen._7ssp)
        tvClockedOut.setTextColor(MPTheme.darkColor)

        tvClockedInValue.typeface = MPTheme.mediumFont
        tvClockedInValue.text = ""
        tvClockedInValue.setCustomTextSize(R.dimen._7ssp)
        tvClockedInValue.setTextColor(MPTheme.grayColor)

        tvClockedOutValue.typeface = MPTheme.mediumFont
        tvClockedOutValue.text = ""
        tvClockedOutValue.setCustomTextSize(R.dimen._7ssp)
        tvClockedOutValue.setTextColor(MPTheme.grayColor)

        tvClockedDurationValue.typeface = MPTheme.mediumFont
        tvClockedDurationValue.text = ""
        tvClockedDurationValue.setCustomTextSize(R.dimen._8ssp)
        tvClockedDurationValue.setTextColor(MPTheme.darkColor)

        tvClockedStatus.typeface = MPTheme.regularFont
        // The status label and its icon are set to the clocked-out text and logout icon here, and
        // updateUI does not change them.
        tvClockedStatus.text = ctx.getString(R.string.clocked_out)
        tvClockedStatus.setCustomTextSize(R.dimen._7ssp)
        tvClockedStatus.setTextColor(MPTheme.primaryColor)

        ivClockedStatus.typeface = MPTheme.fontIcon
        ivClockedStatus.text = ctx.getString(R.string.icon_logout)
        ivClockedStatus.setCustomTextSize(R.dimen._10ssp)
        ivClockedStatus.setTextColor(MPTheme.primaryColor)

        ivPrint.typeface = MPTheme.fontIcon
        ivPrint.text = ctx.getString(R.string.icon_printer)
        ivPrint.setCustomTextSize(R.dimen._10ssp)
        ivPrint.setTextColor(MPTheme.whiteColor)
        ivPrint.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding())
        // Measures the padded icon with an unspecified spec before the circular highlight
        // background is applied.
        ivPrint.measure(0, 0)
        ivPrint.elevation = 10F

        ivPrint.setCircleView(MPTheme.highlightColor)
        ivPrint.setOnClickListener {
            listener.onPrintShiftSummary()
        }
    }

    /**
     * Precondition: layoutParams must already carry this view's final width and height, because
     * both are read directly and every child position is derived from them.
     */
    fun setFrameOfActivityView() {
        val selfWidth = layoutParams.width
        val selfHeight = layoutParams.height


        // measure(0, 0) passes an UNSPECIFIED spec, so each child reports its natural content
        // size. That size is then used as its fixed width or height.
        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, selfWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // Running y offset for the stacked rows. For example, a top bar of 100 px and medium
        // padding of 16 gives 116. A 30 px role label plus small padding of 8 then moves the name
        // row to 154.
        var currentOriginY = vwTopBar.getRequiredHeight() + MPUtility.kDefaultMediumPadding()
        tvEmpRole.measure(0, 0)
        tvEmpRole.invalidate()
        tvEmpRole.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalMediumPadding(),
            currentOriginY,
            tvEmpRole.measuredWidth,
            tvEmpRole.measuredHeight
        )
        currentOriginY += tvEmpRole.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        tvEmpName.measure(0, 0)
        tvEmpName.invalidate()
        // The name row spans the full width so its background and border stretch edge to edge; the
        // status text and icon sit on top of it.
        tvEmpName.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            currentOriginY,
            selfWidth,
            tvEmpName.measuredHeight
        )

        tvClockedStatus.measure(0, 0)
        tvClockedStatus.invalidate()
        // Right-aligned: with selfWidth 600, padding 16 and a measured width of 120, x is 600 - 16
        // - 120 = 464. The y comes from centerOriginByViewV against the name row.
        tvClockedStatus.layoutParams = MPUtility.getConstraintLayoutParam(
            selfWidth - MPUtility.kDefaultMediumPadding() - tvClockedStatus.measuredWidth,
            MPUtility.centerOriginByViewV(tvEmpName, tvClockedStatus),
            tvClockedStatus.measuredWidth,
            tvClockedStatus.measuredHeight
        )

        ivClockedStatus.measure(0, 0)
        ivClockedStatus.invalidate()
        // Placed just left of the status text. Using the numbers above, with a 40 px icon and
        // small padding of 8, x is 600 - 16 - 120 - 40 - 8 = 416.
        ivClockedStatus.layoutParams = MPUtility.getConstraintLayoutParam(
            selfWidth - MPUtility.kDefaultMediumPadding() - tvClockedStatus.measuredWidth - ivClockedStatus.measuredWidth - MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.centerOriginByViewV(tvEmpName, ivClockedStatus),
            ivClockedStatus.measuredWidth,
            ivClockedStatus.measuredHeight
        )

        // Does not add the status views' heights, because they share the name row's vertical band.
        currentOriginY += tvEmpName.measuredHeight + MPUtility.kDefaultMediumPadding()

        tvClockedIn.measure(0, 0)
        tvClockedIn.invalidate()
        tvClockedIn.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            currentOriginY,
            selfWidth,
            tvClockedIn.measuredHeight
        )

        tvClockedInValue.measure(0, 0)
        tvClockedInValue.invalidate()
        tvClockedInValue.layoutParams = MPUtility.getConstraintLayoutParam(
            selfWidth - MPUtility.kDefaultMediumPadding() - tvClockedInValue.measuredWidth,
            MPUtility.centerOriginByViewV(tvClockedIn, tvClockedInValue),
            tvClockedInValue.measuredWidth,
            tvClockedInValue.measuredHeight
        )


        // No padding is added here, so the clocked-out row starts exactly where the clocked-in row
        // ends.
        currentOriginY += tvClockedIn.measuredHeight

        tvClockedOut.measure(0, 0)
        tvClockedOut.invalidate()
        tvClockedOut.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            currentOriginY,
            selfWidth,
            tvClockedOut.measuredHeight
        )

        tvClockedOutValue.measure(0, 0)
        tvClockedOutValue.invalidate()
        tvClockedOutValue.layoutParams = MPUtility.getConstraintLayoutParam(
            selfWidth - MPUtility.kDefaultMediumPadding() - tvClockedOutValue.measuredWidth,
            MPUtility.centerOriginByViewV(tvClockedOut, tvClockedOutValue),
            tvClockedOutValue.measuredWidth,
            tvClockedOutValue.measuredHeight
        )

        // Only this gap is padded. The duration line, when laid out, starts one medium padding
        // below the clock rows.
        currentOriginY += tvClockedOut.measuredHeight + MPUtility.kDefaultMediumPadding()
        // When updateUI has hidden the duration, it is skipped and keeps whatever layout params it
        // had before.
        if (tvClockedDurationValue.visibility == View.VISIBLE) {
            tvClockedDurationValue.measure(0, 0)
            tvClockedDurationValue.invalidate()
            tvClockedDurationValue.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(selfWidth, tvClockedDurationValue.measuredWidth),
                currentOriginY,
                tvClockedDurationValue.measuredWidth,
                tvClockedDurationValue.measuredHeight
            )
        }

        ivPrint.measure(0, 0)
        ivPrint.invalidate()
        // Anchored to the bottom-right corner using selfHeight, independent of currentOriginY, so
        // the button floats over the content with its elevation rather than following the rows.
        ivPrint.layoutParams = MPUtility.getConstraintLayoutParam(
            selfWidth - MPUtility.kDefaultMediumPadding() - ivPrint.measuredWidth,
            selfHeight - MPUtility.kDefaultMediumPadding() - ivPrint.measuredHeight,
            ivPrint.measuredWidth, ivPrint.measuredHeight
        )
    }

    /**
     * All arguments are preformatted display strings; this method only assigns text and relayouts.
     */
    fun updateUI(
        clockedInTime: String,
        clockedOutTime: String,
        totalDuration: String,
        role: String,
        empName: String
    ) {
        tvClockedInValue.text = clockedInTime
        tvClockedOutValue.text = clockedOutTime

        // An empty duration hides the line. Otherwise the text is the total_hours string, a colon
        // and the value, e.g. "<total_hours>: 7h 45m".
        if (totalDuration.isNotEmpty()) {
            tvClockedDurationValue.text = "${ctx.getString(R.string.total_hours)}: $totalDuration"
            tvClockedDurationValue.show()
        } else {
            tvClockedDurationValue.hide()
        }

        tvEmpName.text = empName
        tvEmpRole.text = role

        // Must run after the texts change, because widths, right-aligned x positions and row
        // heights all come from fresh measurements of the new text.
        setFrameOfActivityView()
    }
}
