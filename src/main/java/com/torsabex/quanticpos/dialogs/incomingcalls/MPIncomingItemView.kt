/*
 * Builds one row of an incoming-calls list: a line label plus a dark caller panel holding the
 * caller name, number, elapsed-time label and two round icon buttons. The child views are created
 * and styled once at construction. setDataForView fills them from an MPCallerIDCall and picks a
 * ringing or answered look by whether callTime is set. It then wires the buttons to
 * onCallerSelected and calls setFrameOfActivityView to place every child at absolute coordinates
 * taken from the row's own layoutParams size.
 */
package com.torsabex.quanticpos.dialogs.incomingcalls

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPCallerIDCall
import com.torsabex.quanticpos.utils.MPTheme
import java.util.Calendar

/**
 * onCallerSelected receives the call and the click time in epoch millis; neither button handler
 * uses its Boolean result.
 */
class MPIncomingItemView(private val ctx: Context, private val onCallerSelected: (MPCallerIDCall, Long) -> Boolean, private val listener: IncomingCallListener) : MPBaseView(ctx) {

    private lateinit var tvCallerName    : MaterialTextView
    private lateinit var tvCallerNumber  : MaterialTextView
    private lateinit var tvReject        : MaterialTextView
    private lateinit var tvAccept        : MaterialTextView
    private lateinit var tvTimeStamp     : MaterialTextView
    private lateinit var tvLineName      : MaterialTextView

    /**
     * Holds every child except the line label; it stays hidden until an item with a non-empty
     * number is bound, so an idle line shows only its label.
     */
    private lateinit var vCallerView     : MPBaseView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {

        tvCallerName    = MaterialTextView(ctx)
        tvCallerNumber  = MaterialTextView(ctx)
        tvReject        = MaterialTextView(ctx)
        tvAccept        = MaterialTextView(ctx)
        tvTimeStamp     = MaterialTextView(ctx)
        tvLineName      = MaterialTextView(ctx)

        // Added to the row itself rather than to the panel, so the label stays visible when the
        // panel is hidden.
        addView(tvLineName)

        vCallerView     = MPBaseView(ctx).also {
            it.addView(tvCallerName)
            it.addView(tvCallerNumber)
            it.addView(tvReject)
            it.addView(tvAccept)
            it.addView(tvTimeStamp)
        }
        addView(vCallerView)
        vCallerView.hide()

        designActivityView()
    }

    /**
     * The accept icon and background set here are the ringing defaults; setDataForView rewrites
     * them for each item.
     */
    fun designActivityView() {

        tvLineName.setCustomTextSize(R.dimen._8ssp)
        tvLineName.setTextColor(MPTheme.darkRedColor)
        tvLineName.typeface = MPTheme.semiBoldFont

        tvCallerName.setCustomTextSize(R.dimen._9ssp)
        tvCallerName.setTextColor(MPTheme.whiteColor)
        tvCallerName.typeface = MPTheme.semiBoldFont

        tvCallerNumber.setCustomTextSize(R.dimen._9ssp)
        tvCallerNumber.setTextColor(MPTheme.whiteColor)
        tvCallerNumber.typeface = MPTheme.regularFont

        tvTimeStamp.setCustomTextSize(R.dimen._9ssp)
        tvTimeStamp.setTextColor(MPTheme.whiteColor)
        tvTimeStamp.typeface = MPTheme.regularFont
        tvTimeStamp.gravity = Gravity.CENTER

        tvAccept.setCustomTextSize(R.dimen._11ssp)
        tvAccept.setTextColor(MPTheme.whiteColor)
        tvAccept.typeface = MPTheme.fontIcon
        tvAccept.text = localizedString(R.string.icon_call_accept)
        tvAccept.addBorderWithBg(MPTheme.callAcceptBtnColor, MPTheme.callAcceptBtnColor, 0, 0, 0, 0, customSizeDimens(R.dimen._15sdp))
        tvAccept.gravity = Gravity.CENTER

        tvReject.setCustomTextSize(R.dimen._11ssp)
        tvReject.setTextColor(MPTheme.whiteColor)
        tvReject.typeface = MPTheme.fontIcon
        tvReject.text = localizedString(R.string.icon_call_reject)
        tvReject.addBorderWithBg(MPTheme.callRejectBtnColor, MPTheme.callRejectBtnColor, 0, 0, 0, 0, customSizeDimens(R.dimen._15sdp))
        tvReject.gravity = Gravity.CENTER

        vCallerView.addBorderWithBg(MPTheme.blackColor2, MPTheme.blackColor2, 0, 0, 0, 0, MPUtility.dialogCornerRadius)
        setPadding(MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )
        addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, 0, MPUtility.kDefaultBorderWidth())
    }

    /**
     * Reads layoutParams.width and height, so the row must already have layoutParams with concrete
     * pixel sizes before this runs.
     */
    fun setFrameOfActivityView(reverseButtons: Boolean? = false) {

        val width = layoutParams.width
        val height = layoutParams.height

        // The panel fills the right 85% of the padded width, leaving the left 15% for the line
        // label; for width 400 and padding 10 the inner width is 380, giving a panel 323 wide
        // starting at x 57.
        val callerViewWidth = ((width - MPUtility.kDefaultMediumPadding() * 2) * 0.85).toInt()
        val callerViewHeight = height - MPUtility.kDefaultMediumPadding() * 2
        val callerViewX = ((width - MPUtility.kDefaultMediumPadding() * 2) * 0.15).toInt()
        val callerViewY = 0

        // Line name label
        tvLineName.measure(0,0)
        tvLineName.layoutParams = MPUtility.getConstraintLayoutParam(0,0)

        // Caller View
        vCallerView.measure(0,0)
        vCallerView.layoutParams = MPUtility.getConstraintLayoutParam(callerViewX, callerViewY, callerViewWidth, callerViewHeight)

        // Number label
        tvCallerNumber.measure(0,0)
        val numberX = 0 + MPUtility.kDefaultMediumPadding()
        val numberY = MPUtility.centerOrigin(callerViewHeight, tvCallerNumber.measuredHeight)
        // The number is shifted up by half its height from the vertical centre, and the name below
        // is shifted down by the same amount, so the number sits above the name.
        tvCallerNumber.layoutParams = MPUtility.getConstraintLayoutParam(numberX, numberY - (tvCallerNumber.measuredHeight / 2))

        // Caller Name label
        tvCallerName.measure(0,0)
        val nameX = 0 + MPUtility.kDefaultMediumPadding()
        val nameY = MPUtility.centerOrigin(callerViewHeight, tvCallerName.measuredHeight)
        tvCallerName.layoutParams = MPUtility.getConstraintLayoutParam(nameX, nameY + (tvCallerName.measuredHeight / 2))

        // With reverseButtons, reject takes the far-right slot and accept moves inward. Both
        // buttons are 30sdp squares, and the inner slot starts one padding plus one button width
        // further left than the outer slot.
        if(reverseButtons ?: false) {

            // Reject button
            tvReject.measure(0, 0)
            tvReject.layoutParams = MPUtility.getConstraintLayoutParam(
                callerViewWidth - (MPUtility.kDefaultMediumPadding() + customSizeDimens(R.dimen._30sdp).toInt()
                ),
                MPUtility.centerOrigin(callerViewHeight, customSizeDimens(R.dimen._30sdp).toInt()),
                customSizeDimens(R.dimen._30sdp).toInt(),
                customSizeDimens(R.dimen._30sdp).toInt()
            )

            // Accept button
            tvAccept.measure(0, 0)
            tvAccept.layoutParams = MPUtility.getConstraintLayoutParam(
                callerViewWidth - (MPUtility.kDefaultMediumPadding() * 2 + customSizeDimens(R.dimen._60sdp).toInt()),
                MPUtility.centerOrigin(
                    callerViewHeight,
                    customSizeDimens(R.dimen._30sdp).toInt()
                ),
                customSizeDimens(R.dimen._30sdp).toInt(),
                customSizeDimens(R.dimen._30sdp).toInt()
            )
        }
        else {

            // Accept button
            tvAccept.measure(0, 0)
            tvAccept.layoutParams = MPUtility.getConstraintLayoutParam(
                callerViewWidth - (MPUtility.kDefaultMediumPadding() + customSizeDimens(R.dimen._30sdp).toInt()
                ),
                MPUtility.centerOrigin(callerViewHeight, customSizeDimens(R.dimen._30sdp).toInt()),
                customSizeDimens(R.dimen._30sdp).toInt(),
                customSizeDimens(R.dimen._30sdp).toInt()
            )

            // Reject button
            tvReject.measure(0, 0)
            tvReject.layoutParams = MPUtility.getConstraintLayoutParam(
                callerViewWidth - (MPUtility.kDefaultMediumPadding() * 2 + customSizeDimens(R.dimen._60sdp).toInt()),
                MPUtility.centerOrigin(
                    callerViewHeight,
                    customSizeDimens(R.dimen._30sdp).toInt()
                ),
                customSizeDimens(R.dimen._30sdp).toInt(),
                customSizeDimens(R.dimen._30sdp).toInt()
            )
        }

        // Time stamp label
        tvTimeStamp.measure(0,0)
        // The time label ends just left of both buttons. With panel width 323, padding 10, a 60sdp
        // pair of 120 px and a label 60 wide, x = 323 - (30 + 120 + 60) = 113.
        val dateX = (callerViewWidth -
                ((MPUtility.kDefaultMediumPadding() * 3) + customSizeDimens(R.dimen._60sdp).toInt() +
                        tvTimeStamp.measuredWidth)
                )
        val dateY = MPUtility.centerOrigin(callerViewHeight, tvTimeStamp.measuredHeight)
        tvTimeStamp.layoutParams = MPUtility.getConstraintLayoutParam(dateX, dateY)
    }

    fun setDataForView(item: MPCallerIDCall, position: Int) {

        tvLineName.text = "${(if(position + 1 > 9) "Line " else "Line 0")}${position + 1}"

        if (!item.number.isNullOrEmpty()) {
            vCallerView.show()
            // A null name falls back to "number|lineNumber"; an empty but non-null name is shown
            // as it is.
            tvCallerName.text = item.name ?: "${item.number}|${item.lineNumber}"
            tvCallerNumber.text = item.number

            // An empty callTime means the call is still ringing. Both branches set the same
            // properties, so binding a different item again fully overwrites the earlier look.
            if(item.callTime.isNullOrEmpty()) {

                tvTimeStamp.hide()
                tvAccept.text = localizedString(R.string.icon_call_accept)
                tvAccept.addBorderWithBg(MPTheme.callAcceptBtnColor, MPTheme.callAcceptBtnColor, 0, 0, 0, 0, customSizeDimens(R.dimen._15sdp))
                vCallerView.addBorderWithBg(MPTheme.blackColor2, MPTheme.blackColor2, 0, 0, 0, 0, MPUtility.dialogCornerRadius)
            }
            else {

                tvTimeStamp.show()
                // callTime is read as epoch millis text; toLong throws on non-numeric text. The
                // elapsed time is computed once per bind, so the label does not count up by
                // itself.
                tvTimeStamp.text = updateTimer(item.callTime?.toLong() ?: 0L)
                tvAccept.text = localizedString(R.string.icon_call_play)
                tvAccept.addBorderWithBg(MPTheme.callResumeBtnColor, MPTheme.callResumeBtnColor, 0, 0, 0, 0, customSizeDimens(R.dimen._15sdp))
                vCallerView.addBorderWithBg(MPTheme.callAcceptBGColor, MPTheme.callAcceptBGColor, 0, 0, 0, 0, MPUtility.dialogCornerRadius)
            }

            // Each bind replaces the previous click listener, so the handler always acts on the
            // most recently bound item.
            tvAccept.setOnClickListener {

                MPUtility.stopRingingCallAlert()

                // Only a new (not yet answered) call is accepted here
                if(item.callTime.isNullOrEmpty()) {

                    onCallerSelected(item, Calendar.getInstance().timeInMillis)
                }
            }

            tvReject.setOnClickListener {

                MPUtility.stopRingingCallAlert()

                // A decline is reported through the same callback as an accept and is told apart
                // only by this name. The change stays on the passed item object.
                item.name = "CALL_DECLINED"
                onCallerSelected(item, Calendar.getInstance().timeInMillis)
            }
        }
        else {

            vCallerView.hide()
        }

        // Layout is redone on every bind, even when the panel is hidden. Answered calls get the
        // reversed button order.
        setFrameOfActivityView(!item.callTime.isNullOrEmpty())
    }

    /**
     * Formats the time from timeStamp to now as HH:MM:SS; hours wrap at 24, and a timestamp in the
     * future gives negative fields. For example, 3,725,000 ms gives 1 h, 2 min, 5 s, shown as
     * "01:02:05".
     */
    private fun updateTimer(timeStamp: Long): String {

        val currentTimeStamp = Calendar.getInstance().timeInMillis
        val millis = (currentTimeStamp - timeStamp)

        val seconds: Long = (millis / 1000 % 60)

        val minutes: Long = (millis / (1000 * 60) % 60)

        val hours = (millis / (1000 * 60 * 60) % 24)

        return String.format(
            "%02d:%02d:%02d",
            hours,
            minutes,
            seconds
        )
    }
}
