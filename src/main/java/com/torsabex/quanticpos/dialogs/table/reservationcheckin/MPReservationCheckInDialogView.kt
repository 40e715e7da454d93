/*
 * Builds a reservation check-in dialog: a rounded white card that holds a top bar and two
 * side-by-side buttons. The constructor creates and styles the child views, but they are
 * positioned only when setFrameOfActivityView is called. That method reads the card's own
 * layoutParams, so the caller must set those first. Check-in calls listenerCheckIn directly, while
 * cancel asks for confirmation before it calls listenerCancelOrder. Top bar events go to
 * topBarListener.
 */
package com.torsabex.quanticpos.dialogs.table.reservationcheckin

import android.content.Context
import android.content.res.ColorStateList
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.helpers.MPUtility

class MPReservationCheckInDialogView(
    private var ctx: Context,
    private val listenerCheckIn: () -> Unit,
    private val listenerCancelOrder: () -> Unit,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {

    // View Variables
    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * contentViewMain is the card's only child; the top bar and both buttons are added to it, not
     * to the card itself.
     */
    private val contentViewMain = MPBaseView(ctx)
    private lateinit var btnCheckin: MaterialButton
    private lateinit var btnCancel: MaterialButton

    init {
        initializeAllView()
    }

    // Initialize Main Activity View
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        contentViewMain.addView(vwTopBar)

        btnCheckin = MaterialButton(ctx)
        btnCancel = MaterialButton(ctx)

        contentViewMain.addView(btnCheckin)
        contentViewMain.addView(btnCancel)


        // designActivityView uses vwTopBar and both buttons, so it must run after the lateinit
        // assignments above or it throws.
        designActivityView()

        btnCheckin.setOnClickListener {
            this.clickToCheckInReservation()
        }

        btnCancel.setOnClickListener {
            this.clickToCancelReservation()
        }

        contentViewMain.isFocusable = true
        contentViewMain.isFocusableInTouchMode = true
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        addView(contentViewMain)
    }

    private fun designActivityView() {

        vwTopBar.setTitleForHeader(ctx.getString(R.string.reservations))

        btnCheckin.apply {
            setCustomTextSize(R.dimen._8ssp)
            setTextColor(MPTheme.whiteColor)
            typeface = MPTheme.mediumFont
            text = localizedString(R.string.check_in)
            isAllCaps = false
            insetBottom = 0
            insetTop = 0
            backgroundTintList = ColorStateList.valueOf(MPTheme.highlightColor)
            setPadding(
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding()
            )
        }

        btnCancel.apply {
            setCustomTextSize(R.dimen._8ssp)
            setTextColor(MPTheme.whiteColor)
            typeface = MPTheme.mediumFont
            text = localizedString(R.string.cancel)
            isAllCaps = false
            insetBottom = 0
            insetTop = 0
            backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
            setPadding(
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding()
            )
        }
    }
    // Frame Setting For Activity View
    fun setFrameOfActivityView() {
        // These are the width and height the caller assigned to this card; if layoutParams has not
        // been set, this line throws.
        val actualWidth = layoutParams.width
        val actualHeight = layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, actualWidth, actualHeight)

        val topBarHeight = vwTopBar.requiredHeight
        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, actualWidth, topBarHeight)
        vwTopBar.setFrameOfView()

        // Both buttons sit on the same row, below the top bar with a gap of two internal paddings.
        val yPos = vwTopBar.requiredHeight + MPUtility.kDefaultInternalMediumPadding() * 2
        // Each button gets half of the width left after three paddings: left edge, middle gap and
        // right edge. For example, a width of 600 and a padding of 10 give (600 - 30) / 2 = 285.
        val xPos = (actualWidth - (MPUtility.kDefaultInternalMediumPadding() * 3)) / 2

        // measure(0, 0) passes unspecified specs, so measuredHeight is the button's natural height
        // from its text size and padding.
        btnCheckin.measure(0, 0)
        btnCheckin.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalMediumPadding(),
            yPos,
            xPos,
            btnCheckin.measuredHeight
        )

        btnCancel.measure(0, 0)
        // The cancel button starts after one padding, the check-in width and a second padding.
        // With the numbers above, x = 20 + 285 = 305, so it ends at 590 and leaves 10 on the
        // right.
        btnCancel.layoutParams = MPUtility.getConstraintLayoutParam(
            (MPUtility.kDefaultInternalMediumPadding() * 2) + xPos,
            yPos,
            xPos,
            btnCancel.measuredHeight
        )
    }


    //-----------------------------------------------------------------------------------
    // CLICK LISTENERS
    //-----------------------------------------------------------------------------------

    private fun clickToCheckInReservation() {
        listenerCheckIn()
    }

    /**
     * Only onPositive is overridden, so listenerCancelOrder runs only when the user confirms;
     * declining leaves the reservation untouched here.
     */
    private fun clickToCancelReservation() {
        // The negative button keeps its default text
        MPDialogManager.showSmallConfirmationDialog(
            message = localizedString(R.string.do_you_really_want_to_cancel_reservation),
            positiveTxt = localizedString(R.string.confirm),
            title = "",
            listeners = object : CommonListeners {
                override fun onPositive() {
                    listenerCancelOrder()
                }
            }
        )
    }

}
