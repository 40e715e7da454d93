/*
 * Shows a confirmation card saying the order must be sent to the kitchen before it can be fired,
 * and asks whether to send it now. The constructor builds the top bar, two centred texts and two
 * buttons inside one content view, then styles them; the Yes and No buttons pass debounced taps to
 * the listener's onPositive and onNegative. Positions are absolute and are set only by
 * setFrameOfActivityView, which the caller must run after giving this card layout params. Each
 * row's y comes from the measured height of the row above, so the steps there must stay in order.
 */
package com.torsabex.quanticpos.dialogs.cartsendkitchen

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

/**
 * listener receives only the Yes and No taps; topBarListener is handed straight to the top bar and
 * is not used here otherwise.
 */
class MPCartSendKitchenDialogView(
    private val ctx: Context,
    private val listener: CommonListeners,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var tvMessage: AppCompatTextView
    private lateinit var tvQuestion: AppCompatTextView
    private lateinit var btnNo: MaterialButton
    private lateinit var btnYes: MaterialButton

    /**
     * Sole child of the card; every other view is added to it and later placed with constraint
     * params, while it takes frame params.
     */
    private val contentView: MPBaseView = MPBaseView(ctx)

    init {
        // Runs during construction, so all lateinit views exist before any other method touches
        // them.
        initializeAllView()
    }

    /** To initialize the all view controllers */
    private fun initializeAllView() {

        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        contentView.addView(vwTopBar)

        tvMessage = AppCompatTextView(ctx)
        contentView.addView(tvMessage)

        tvQuestion = AppCompatTextView(ctx)
        contentView.addView(tvQuestion)

        btnNo = MaterialButton(ctx)
        contentView.addView(btnNo)

        btnYes = MaterialButton(ctx)
        contentView.addView(btnYes)

        // Added after its children, giving the card exactly one child.
        addView(contentView)

        this.radius = MPUtility.dialogCornerRadius
        setPreventCornerOverlap(false)
        setUseCompatPadding(true)
        setCardBackgroundColor(MPTheme.whiteColor)
        // The content view gets the same white as the card so both read as one surface.
        contentView.setBackgroundColor(MPTheme.whiteColor)

        designActivityView()
    }

    /** To design the each view controllers of this view */
    private fun designActivityView() {

        // The message uses a smaller text size than the question below it.
        tvMessage.setCustomTextSize(R.dimen._7ssp)
        tvMessage.setTextColor(MPTheme.darkColor)
        tvMessage.typeface = MPTheme.mediumFont
        tvMessage.gravity = Gravity.CENTER
        tvMessage.text = localizedString(R.string.you_should_send_order_to_kitchen_before_it_can_be_fired)
        tvMessage.setPadding(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            0,
            MPUtility.kDefaultExtraSmallMediumPadding(),
            0
        )

        tvQuestion.setCustomTextSize(R.dimen._9ssp)
        tvQuestion.setTextColor(MPTheme.darkColor)
        tvQuestion.typeface = MPTheme.mediumFont
        tvQuestion.gravity = Gravity.CENTER
        tvQuestion.text = localizedString(R.string.do_you_want_to_send_it_now)
        tvQuestion.setPadding(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            0,
            MPUtility.kDefaultExtraSmallMediumPadding(),
            0
        )

        // No is outlined (white fill, primary stroke and text), while Yes below is filled with
        // primary and has white text.
        btnNo.setCustomTextSize(R.dimen._8ssp)
        btnNo.setTextColor(MPTheme.primaryColor)
        btnNo.typeface = MPTheme.regularFont
        btnNo.isAllCaps = true
        btnNo.gravity = Gravity.CENTER
        btnNo.text = ctx.getString(R.string.no)
        btnNo.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
        btnNo.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
        btnNo.strokeWidth = MPUtility.kDefaultBorderWidth()
        btnNo.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )

        btnYes.setCustomTextSize(R.dimen._8ssp)
        btnYes.setTextColor(MPTheme.whiteColor)
        btnYes.typeface = MPTheme.regularFont
        btnYes.isAllCaps = true
        btnYes.gravity = Gravity.CENTER
        btnYes.text = localizedString(R.string.yes)
        btnYes.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        btnYes.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
        btnYes.strokeWidth = MPUtility.kDefaultBorderWidth()
        btnYes.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )

        // The view never dismisses itself; closing is left to whatever handles the listener
        // callbacks.
        btnNo.setClickWithDebounce {
            listener.onNegative()
        }

        btnYes.setClickWithDebounce {
            listener.onPositive()
        }

        // Bottom padding keeps the buttons off the card's lower edge.
        contentView.setPadding(0, 0, 0, MPUtility.kDefaultMediumPadding())
    }

    /** To set the frame of each view controllers of this view */
    fun setFrameOfActivityView() {

        // layoutParams must already be set with pixel width and height, since they become the
        // frame for every child.
        val viewWidth = this.layoutParams.width
        val viewHeight = this.layoutParams.height

        contentView.layoutParams =
            MPUtility.getFrameLayoutParam(0, 0, viewWidth, viewHeight)

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0, 0, viewWidth, vwTopBar.getRequiredHeight()
        )
        vwTopBar.setFrameOfView()

        // For example, a top bar of 120 px and internal padding of 20 px put the message at y =
        // 140.
        val messageY =
            vwTopBar.getRequiredHeight() + MPUtility.kDefaultInternalMediumPadding()

        tvMessage.measure(0, 0)
        tvMessage.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            messageY,
            viewWidth
        )
        // Measuring with AT_MOST the dialog width makes measuredHeight include wrapped lines, and
        // that height sets the question's y.
        tvMessage.measure(
            View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // For example, messageY 140, a message height of 60 and medium padding of 24 give
        // questionY = 224.
        val questionY =
            messageY + tvMessage.measuredHeight + MPUtility.kDefaultMediumPadding()

        tvQuestion.measure(0, 0)
        tvQuestion.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            questionY,
            viewWidth
        )
        // Same wrap-aware measure as the message, so buttonY accounts for every line of the
        // question.
        tvQuestion.measure(
            View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val buttonY = questionY + tvQuestion.measuredHeight + MPUtility.kDefaultMediumPadding()

        btnYes.measure(0, 0)
        // Three left-side paddings are taken from the width and the rest is split in two; a width
        // of 600 and padding of 30 give (600 - 90) / 2 = 255 per button.
        val buttonWidth =
            (viewWidth - (MPUtility.kDefaultLeftSidePadding() * 3)) / 2
        btnYes.measure(0, 0)
        // Yes sits on the left at the side padding, with its height taken from its natural
        // unconstrained measure.
        btnYes.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultLeftSidePadding(),
            buttonY,
            buttonWidth,
            btnYes.measuredHeight
        )

        btnNo.measure(0, 0)
        // No sits to the right of Yes, separated by medium padding rather than side padding; with
        // the numbers above and a medium padding of 24, x = 30 + 255 + 24 = 309.
        btnNo.layoutParams = MPUtility.getConstraintLayoutParam(
            (MPUtility.kDefaultLeftSidePadding() + buttonWidth + MPUtility.kDefaultMediumPadding()),
            buttonY,
            buttonWidth,
            btnNo.measuredHeight
        )

    }

}
