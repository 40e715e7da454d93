/*
 * Builds a rounded card that holds a title, a message and a right-aligned button inside one inner
 * container. Children are placed by hand: setFrameOfActivityView measures each view and stacks it
 * below the last one using a running y offset. updateUI sets the texts, restyles the message
 * depending on whether a title is given, and then repeats that layout.
 */
package com.torsabex.quanticpos.dialogs.smallmessage

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPSMessageDialogView(private val ctx: Context, private val listeners: CommonListeners) : CardView(ctx) {

    /**
     * The lateinit fields below have no initializers, so the values assigned here through
     * initializeAllView are kept even though the fields are declared after this block.
     */
    init {
        initializeAllView()
    }

    private lateinit var mContentView: MPBaseView
    private lateinit var tvMessage: AppCompatTextView
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var btnSubmit: AppCompatTextView

    private fun initializeAllView() {
        mContentView = MPBaseView(ctx)

        tvMessage = AppCompatTextView(ctx)
        mContentView.addView(tvMessage)

        tvTitle = AppCompatTextView(ctx)
        mContentView.addView(tvTitle)

        btnSubmit = AppCompatTextView(ctx)
        mContentView.addView(btnSubmit)
        this.addView(mContentView)
        designActivityView()
    }


    private fun designActivityView() {
        tvMessage.setTextColor(MPTheme.darkColor)
        tvMessage.text = ""
        tvMessage.setCustomTextSize(R.dimen._7ssp)
        tvMessage.typeface = MPTheme.mediumFont
        tvMessage.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)

        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.text = ""
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.typeface = MPTheme.semiBoldFont

        btnSubmit.setTextColor(MPTheme.highlightColor)
        btnSubmit.typeface = MPTheme.semiBoldFont
        btnSubmit.setCustomTextSize(R.dimen._8ssp)
        btnSubmit.text = ctx.getString(R.string.submit)
        btnSubmit.setPadding(MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        btnSubmit.background = ContextCompat.getDrawable(ctx, R.drawable.common_circle_ripple)
        // Taps go to the listener passed in. In MPSMessageDialog that listener is the dialog
        // itself, which closes on tap.
        btnSubmit.setOnClickListener {
            listeners.onPositive()
        }

        //Root Layout
        radius = MPUtility.dialogCornerRadius
        preventCornerOverlap = false
        // useCompatPadding adds CardView's shadow padding on all API levels, and corners are not
        // padded to avoid overlap.
        useCompatPadding = true

    }

    /**
     * Reads width and height from this card's own layout params, so the caller must assign those
     * params before calling.
     */
    fun setFrameOfActivityView() {
        val width = this.layoutParams.width
        mContentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, this.layoutParams.width, this.layoutParams.height)

        var yAxis = 0
        // measure(0, 0) means an unspecified size, so each view reports its natural width and
        // height.
        btnSubmit.measure(0, 0)
        tvMessage.measure(0, 0)

        // If the title is visible, it gets a small top gap and its own row. Otherwise the message
        // starts lower, at the medium padding.
        if (tvTitle.visibility == View.VISIBLE) {
            yAxis += MPUtility.kDefaultInternalSmallPadding()
            tvTitle.measure(0, 0)
            tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(),
                    yAxis, width, tvTitle.measuredHeight)
            yAxis += (tvTitle.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding())
        } else {
            yAxis += MPUtility.kDefaultMediumPadding()
        }

        tvMessage.layoutParams = MPUtility.getConstraintLayoutParam(0,
                yAxis, width)
        // The AT_MOST width lets the message wrap to the card width, so its measured height covers
        // every wrapped line.
        tvMessage.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        yAxis += (tvMessage.measuredHeight + MPUtility.kDefaultInternalSmallPadding())

        // Right-aligns the button. For example, with width 600, a button 120 wide and padding 8,
        // the button's x is 600 − 120 − 8 = 472.
        btnSubmit.layoutParams = MPUtility.getConstraintLayoutParam(width - btnSubmit.measuredWidth - MPUtility.kDefaultInternalSmallPadding(),
                yAxis, btnSubmit.measuredWidth, btnSubmit.measuredHeight)


    }


    /**
     * A title present makes the message smaller and gray below it. With no title, the message is
     * larger and dark. The final call repeats the layout, since new text changes the measured
     * heights.
     */
    fun updateUI(positiveTxt: String = localizedString(R.string.yes), title: String, message: String = "") {
        btnSubmit.text = positiveTxt
        tvMessage.text = message
        if (title.isEmpty()) {
            tvTitle.hide()
            tvMessage.setCustomTextSize(R.dimen._7ssp)
            tvMessage.setTextColor(MPTheme.darkColor)
        } else{
            tvMessage.setCustomTextSize(R.dimen._6ssp)
            tvMessage.setTextColor(MPTheme.darkGrayColor3)
        }
        tvTitle.text = title
        setFrameOfActivityView()
    }

}
