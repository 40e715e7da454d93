/*
 * Builds a card-shaped confirmation dialog in code, with a title, a message and two text buttons
 * inside an MPBaseView that are placed with explicit layout params. The constructor creates and
 * styles the children and wires the buttons to the listeners' onPositive and onNegative. updateUI
 * sets the texts, picks the title's visibility and the message style, and then calls
 * setFrameOfActivityView to stack the children vertically. That layout pass reads this card's own
 * layoutParams width, so the card needs layout params with a concrete width before updateUI or
 * setFrameOfActivityView runs.
 */
package com.torsabex.quanticpos.dialogs.smallcomfirmation

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPSConfirmDialogView(private val ctx: Context, private val listeners: CommonListeners) :
    CardView(ctx) {

    private lateinit var mContentView: MPBaseView
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var btnCancel: AppCompatTextView
    private lateinit var btnSubmit: AppCompatTextView

    private lateinit var tvMessage: AppCompatTextView

    init {
        initializeAllView()
    }

    /**
     * All four lateinit fields are assigned before designActivityView runs, because that method
     * touches every one of them.
     */
    private fun initializeAllView() {
        mContentView = MPBaseView(ctx)
        tvTitle = AppCompatTextView(ctx)
        mContentView.addView(tvTitle)

        tvMessage = AppCompatTextView(ctx)
        mContentView.addView(tvMessage)

        btnSubmit = AppCompatTextView(ctx)
        mContentView.addView(btnSubmit)

        btnCancel = AppCompatTextView(ctx)
        mContentView.addView(btnCancel)

        addView(mContentView)

        designActivityView()
    }


    /**
     * Sets the initial styling only; updateUI later overrides the message color and size depending
     * on whether a title is given.
     */
    private fun designActivityView() {
        tvTitle.apply {
            setTextColor(MPTheme.darkColor)
            text = ""
            setCustomTextSize(R.dimen._8ssp)
            typeface = MPTheme.semiBoldFont
        }
        tvMessage.apply {
            setTextColor(MPTheme.darkColor)
            text = ""
            setCustomTextSize(R.dimen._7ssp)
            typeface = MPTheme.mediumFont
            setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        }


        btnCancel.apply {
            setTextColor(MPTheme.highlightColor)
            typeface = MPTheme.semiBoldFont
            setCustomTextSize(R.dimen._8ssp)
            text = ctx.getString(R.string.cancel)
            gravity = Gravity.CENTER
            background = ContextCompat.getDrawable(ctx, R.drawable.common_circle_ripple)
            setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, MPUtility.kDefaultExtraSmallPadding(), 0)
        }
        btnSubmit.apply {
            setTextColor(MPTheme.highlightColor)
            typeface = MPTheme.semiBoldFont
            setCustomTextSize(R.dimen._8ssp)
            background = ContextCompat.getDrawable(ctx, R.drawable.common_circle_ripple)
            text = ctx.getString(R.string.submit)
            gravity = Gravity.CENTER
            setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, 0, 0)
        }

        //Events
        btnCancel.setClickWithDebounce {
            listeners.onNegative()
        }
        btnSubmit.setClickWithDebounce {
            listeners.onPositive()
        }

        // set card view design
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        preventCornerOverlap = false
        // useCompatPadding adds inner padding for the card's shadow, so the content sits inset
        // from the card edges.
        useCompatPadding = true
        mContentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
    }


    fun setFrameOfActivityView() {
        // layoutParams must already be set on this card; a null value would throw here.
        val kWidth = layoutParams.width
        var yAxis = 0

        mContentView.layoutParams = MPUtility.getFrameLayoutParam(0, yAxis, layoutParams.width)

        // A measure spec of 0 is UNSPECIFIED with size 0, so this gives each view's natural,
        // unconstrained size.
        btnSubmit.measure(0, 0)
        btnCancel.measure(0, 0)
        tvMessage.measure(0, 0)

        // With a title, the content starts at the small padding and moves down by the title height
        // plus a gap; without one, it starts at the medium padding.
        if (tvTitle.visibility == VISIBLE) {
            yAxis += MPUtility.kDefaultInternalSmallPadding()
            tvTitle.measure(0, 0)
            tvTitle.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultMediumPadding(),
                    yAxis,
                    kWidth,
                    tvTitle.measuredHeight
                )

            yAxis += tvTitle.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
        } else {
            yAxis += MPUtility.kDefaultMediumPadding()
        }

        tvMessage.layoutParams =
            MPUtility.getConstraintLayoutParam(0, yAxis, kWidth)
        // The message is measured again, limited to kWidth, so wrapped lines count toward its
        // height; the earlier unconstrained measure assumed one line.
        tvMessage.measure(
            MeasureSpec.makeMeasureSpec(kWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        yAxis += tvMessage.measuredHeight + MPUtility.kDefaultMediumPadding()

        // Both buttons share the width of the wider one; for example, submit at 120 and cancel at
        // 90 gives both 120.
        val buttonWidth = (btnSubmit.measuredWidth).coerceAtLeast(btnCancel.measuredWidth)

        //position submit button
        val xPos = (kWidth - buttonWidth) - MPUtility.kDefaultMediumPadding()
        // Both buttons sit on the same row, aligned to the right. With kWidth 600, buttonWidth 120
        // and medium padding 24, submit starts at x 456; cancel then starts at 456 − 120 − the
        // small padding.
        btnSubmit.layoutParams =
            MPUtility.getConstraintLayoutParam(
                xPos,
                yAxis,
                buttonWidth,
                btnSubmit.measuredHeight
            )

        //position cancel button
        btnCancel.layoutParams =
            MPUtility.getConstraintLayoutParam(
                xPos - buttonWidth - MPUtility.kDefaultInternalSmallPadding(),
                yAxis,
                buttonWidth,
                btnCancel.measuredHeight
            )
    }

    /**
     * The defaults give localized yes, no and confirm texts with no title.
     */
    fun updateUI(
        positiveTxt: String = localizedString(R.string.yes),
        negativeTxt: String = localizedString(R.string.no),
        title: String = "",
        message: String = localizedString(R.string.confirm)
    ) {
        btnSubmit.text = positiveTxt
        btnCancel.text = negativeTxt
        tvMessage.text = message

        // An empty title hides the title and shows the message larger and darker; a non-empty
        // title gets a smaller gray message beneath it.
        if (title.isEmpty()) {
            tvTitle.hide()
            tvMessage.apply {
                setTextColor(MPTheme.darkColor)
                setCustomTextSize(R.dimen._8ssp)
            }
        } else {
            tvTitle.visibility = VISIBLE
            tvMessage.apply {
                setTextColor(MPTheme.darkGrayColor3)
                setCustomTextSize(R.dimen._7ssp)
            }
        }
        tvTitle.text = title

        // Re-layout the views for the new content
        setFrameOfActivityView()
    }
}
