/*
 * Shows a blocking message popup: a half-transparent dark scrim across the whole view and a white
 * rounded card that holds the centred message text. The constructor builds and styles the views,
 * and the view itself is made clickable and focusable so that touches stop here.
 * setFrameOfActivityView then sizes everything from this view's layout params, so it must run
 * after those are set.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPCDSLoaderView(
    private val ctx: Context,
    private val message: String,
    private val listeners: MPLoaderView.LoaderListener
) :
    MPBaseView(ctx) {
    private val backgroundImage = AppCompatImageView(ctx)
    private val tvMessage = MaterialTextView(ctx)
    lateinit var contentView: MPBaseView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        backgroundImage.setBackgroundColor(MPTheme.blackColor2)
        backgroundImage.alpha = 0.5f
        addView(backgroundImage)
        // The card is created here and sized only later by setFrameOfActivityView.
        contentView = MPBaseView(ctx)
        addView(contentView)
        tvMessage.setCustomTextSize(R.dimen._8ssp)
        tvMessage.setTextColor(MPTheme.darkColor)
        tvMessage.typeface = MPTheme.regularFont
        tvMessage.gravity = Gravity.CENTER
        tvMessage.text = message
        contentView.addView(tvMessage)

        isFocusable = true
        isFocusableInTouchMode = true
        isClickable = true

        tvMessage.setPadding(
            MPUtility.kDefaultMediumPadding(), 0,
            MPUtility.kDefaultMediumPadding(), 0
        )
        contentView.background = ContextCompat.getDrawable(ctx, R.drawable.bg_curve_white)
    }

    fun setFrameOfActivityView() {
        // The card is 45% of each side, so 1000x600 gives 450x270.
        val msgWidth = (layoutParams.width * 0.45).toInt()
        val msgHeight = (layoutParams.height * 0.45).toInt()
        backgroundImage.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, layoutParams.width, layoutParams.height)

        contentView.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(layoutParams.width, msgWidth),
            MPUtility.centerOrigin(layoutParams.height, msgHeight),
            msgWidth,
            msgHeight
        )

        // Width is capped at the card width so long text wraps, and height is left free so that
        // measuredHeight gives the full height of the wrapped text, which centerOrigin then uses
        // to place the label inside the card.
        tvMessage.measure(
            MeasureSpec.makeMeasureSpec(msgWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        tvMessage.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0, MPUtility.centerOrigin(msgHeight, tvMessage.measuredHeight), msgWidth,
                tvMessage.measuredHeight
            )
    }

}
