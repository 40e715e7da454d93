/*
 * Builds a card-style confirmation dialog that asks whether to fire the given course and reports
 * the answer through CommonListeners. The constructor creates the top bar, message text and two
 * buttons inside one MPBaseView, then styles them and wires their clicks. Positioning is deferred:
 * after the caller has given the card its layoutParams, it must call setFrameOfActivityView, which
 * stacks the children top to bottom by explicit coordinates and places the two buttons side by
 * side.
 */
package com.torsabex.quanticpos.dialogs.firecourse

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

/**
 * courseName only feeds the message text; listener receives the Yes/No answer, while
 * topBarListener is handed straight to the top bar.
 */
class MPFireCourseDialogView(private val courseName:String, private val ctx: Context, private val listener:CommonListeners, private val topBarListener: MPCommonTopBarDialogListener): CardView(ctx) {

    /**
     * Single container for all children; it is the card's only direct child, so the frame code
     * sizes it to the card's full width and height.
     */
    private val contentView = MPBaseView(ctx)
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var tvMessage: AppCompatTextView
    private lateinit var btnNo: MaterialButton
    private lateinit var btnYes: MaterialButton

    init {
        initializeAllView()
    }

    /**
     * Children are added before styling and before any layout pass, so setFrameOfActivityView can
     * assume every view already exists.
     */
    private fun initializeAllView(){
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        contentView.addView(vwTopBar)
        tvMessage = AppCompatTextView(ctx)
        contentView.addView(tvMessage)
        btnNo = MaterialButton(ctx)
        contentView.addView(btnNo)
        btnYes = MaterialButton(ctx)
        contentView.addView(btnYes)
        addView(contentView)

        //Main View
        radius = MPUtility.getDialogCornerRadius()
        preventCornerOverlap = false
        useCompatPadding = true
        setCardBackgroundColor(MPTheme.getWhiteColor())
        contentView.setBackgroundColor(MPTheme.getWhiteColor())
        designActivityView()
    }

    private fun designActivityView(){
        vwTopBar.setTitleForHeader(localizedString(R.string.course_fire))

        tvMessage.setCustomTextSize(R.dimen._8ssp)
        tvMessage.setTextColor(MPTheme.getDarkColor())
        tvMessage.typeface = MPTheme.getMediumFont()
        tvMessage.gravity = Gravity.CENTER
        // The question is built by concatenation, e.g. courseName "Starters" gives the localized
        // do_you_want_to_fire text, then " Starters?".
        tvMessage.text = localizedString(R.string.do_you_want_to_fire) + " " + courseName + "?"
        tvMessage.setPadding(MPUtility.kDefaultExtraSmallMediumPadding(),0, MPUtility.kDefaultExtraSmallMediumPadding(),0)

        btnNo.setCustomTextSize(R.dimen._8ssp)
        btnNo.setTextColor(MPTheme.getPrimaryColor())
        btnNo.typeface = MPTheme.getRegularFont()
        btnNo.isAllCaps = true
        btnNo.gravity = Gravity.CENTER
        btnNo.text = ctx.getString(R.string.no)
        btnNo.backgroundTintList = ColorStateList.valueOf(MPTheme.getWhiteColor())
        btnNo.strokeColor = ColorStateList.valueOf(MPTheme.getPrimaryColor())
        btnNo.strokeWidth = MPUtility.kDefaultBorderWidth()
        btnNo.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )

        btnYes.setCustomTextSize(R.dimen._8ssp)
        btnYes.setTextColor(MPTheme.getWhiteColor())
        btnYes.typeface = MPTheme.getRegularFont()
        btnYes.isAllCaps = true
        btnYes.gravity = Gravity.CENTER
        btnYes.text = localizedString(R.string.yes)
        btnYes.backgroundTintList = ColorStateList.valueOf(MPTheme.getPrimaryColor())
        btnYes.strokeColor = ColorStateList.valueOf(MPTheme.getPrimaryColor())
        btnYes.strokeWidth = MPUtility.kDefaultBorderWidth()
        btnYes.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )

        // Both buttons use debounced clicks so a fast double tap reports only once; No calls
        // onNegative and Yes calls onPositive, and neither dismisses anything here.
        btnNo.setClickWithDebounce {
            listener.onNegative()
        }
        btnYes.setClickWithDebounce {
            listener.onPositive()
        }
        contentView.setPadding(0,0,0,MPUtility.kDefaultInternalMediumPadding())
    }

    /**
     * Precondition: layoutParams must already be set with concrete pixel sizes, since width and
     * height are read from them and every child frame is derived from that width.
     */
    fun setFrameOfActivityView(){
        val width = layoutParams.width
        val height = layoutParams.height
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0,0, width, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        // consumedHeight is a running y offset; each view is placed at the current value and then
        // pushes it down.
        var consumedHeight = vwTopBar.getRequiredHeight() + MPUtility.kDefaultSidePadding()
        tvMessage.measure(0,0)
        tvMessage.layoutParams = MPUtility.getConstraintLayoutParam(0, consumedHeight, width)
        // Remeasuring with an AT_MOST width lets long course names wrap, so measuredHeight
        // reflects the wrapped line count.
        tvMessage.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        consumedHeight += (tvMessage.measuredHeight + MPUtility.kDefaultMediumPadding())
        //Buttons
        val btnRequiredWidth = (width  - MPUtility.kDefaultMediumPadding() - (MPUtility.kDefaultLeftSidePadding() * 2)) / 2
        btnYes.measure(0,0)
        btnYes.measure(0,0)
        btnYes.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultLeftSidePadding(), consumedHeight, btnRequiredWidth, btnYes.measuredHeight)
        btnNo.measure(0,0)
        // No sits to the right of Yes, one gap further on: with the numbers above, 30 + 260 + 20 =
        // 310.
        val btnNOXCordinate = MPUtility.kDefaultLeftSidePadding() + btnRequiredWidth + MPUtility.kDefaultMediumPadding()
        btnNo.layoutParams = MPUtility.getConstraintLayoutParam(btnNOXCordinate, consumedHeight, btnRequiredWidth, btnNo.measuredHeight)
    }
}
