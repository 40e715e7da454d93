/*
 * Shows a rounded card with a loading message beside two stacked, rotating loader images, and an
 * optional cancel button. The constructor builds and styles the child views. The caller then sizes
 * the card with getRequiredWidth and getRequiredHeight, assigns layout params, and calls
 * setFrameOfActivityView. That call reads those params, places every child at fixed coordinates
 * and starts the rotations. Cancelling clears MPCDSManager.isTipProcessing before notifying the
 * optional LoaderListener.
 */
package com.torsabex.quanticpos.dialogs.loader

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.cardview.widget.CardView

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPLoaderView(
    private var ctx: Context, private val message: String,
    private val showCancelButton: Boolean = false, private val listeners: LoaderListener?
) : CardView(ctx) {
    private val progressBarOuterSize: Int
    /**
     * Both sizes are assigned in init after the views are built; initializeAllView does not read
     * them, but every sizing and framing method does.
     */
    private val progressBarInnerSize: Int
    private var mContentView: MPBaseView? = null
    private var tvLoader: MaterialTextView? = null
    private var ivLoaderOuter: ImageView? = null
    private var ivLoaderInner: ImageView? = null
    private var separator: MPBaseView? = null
    /**
     * Non-null only when showCancelButton is true; every use of it is guarded by that same flag.
     */
    private var btnCancel: MaterialTextView? = null

    init {
        initializeAllView()
        progressBarOuterSize = customSizeDimens(R.dimen._32sdp).toInt()
        progressBarInnerSize = customSizeDimens(R.dimen._16sdp).toInt()
    }

    private fun initializeAllView() {
        mContentView = MPBaseView(ctx)
        tvLoader = MaterialTextView(ctx)
        ivLoaderInner = ImageView(ctx)
        // Children are added as text, cancel button, inner loader, outer loader; in default
        // drawing order later children paint over earlier ones, so the outer image draws above the
        // inner one.
        mContentView!!.addView(tvLoader)
        if (showCancelButton) {
            btnCancel = MaterialTextView(ctx)
            separator = MPBaseView(ctx)
            mContentView!!.addView(btnCancel)
        }
        ivLoaderOuter = ImageView(ctx)
        mContentView!!.addView(ivLoaderInner)
        mContentView!!.addView(ivLoaderOuter)
        addView(mContentView)

        /* Designing View of Dialog */
        designActivityView()
    }

    private fun designActivityView() {
        tvLoader!!.setTextColor(MPTheme.darkGrayColor3)
        tvLoader!!.setTypeface(MPTheme.mediumFont)
        tvLoader!!.setCustomTextSize(R.dimen._7ssp)
        tvLoader!!.setText(message)
        tvLoader!!.setMaxLines(2)
        tvLoader!!.setEllipsize(TextUtils.TruncateAt.END)
        ivLoaderOuter!!.setImageResource(R.drawable.loader)
        ivLoaderInner!!.setImageResource(R.drawable.loader)
        if (showCancelButton) {
            btnCancel!!.setTypeface(MPTheme.mediumFont)
            btnCancel!!.setCustomTextSize(R.dimen._7ssp)
            btnCancel!!.setTextColor(MPTheme.darkColor)
            btnCancel!!.setText(ctx!!.getString(R.string.cancel))
            btnCancel!!.setGravity(Gravity.CENTER)
            // The processing flag is reset even when no listener was supplied.
            btnCancel!!.setOnClickListener {
                MPCDSManager.isTipProcessing = false
                if (listeners != null)
                    listeners.onCancel()
            }
        }
    }

    /**
     * Only swaps the text without re-measuring, so new text must fit the frame already computed;
     * beyond two lines it is ellipsized.
     */
    fun updateContent(message: String) {
        tvLoader!!.setText(message)
    }

    fun setFrameOfActivityView() {
        // Requires layout params to be assigned first, since the whole frame is derived from their
        // width and height.
        val fullWidth = layoutParams.width
        val fullHeight = layoutParams.height
        mContentView!!.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, fullWidth, fullHeight))

        /** Progress Loader OuterBg  */
        ivLoaderOuter!!.measure(0, 0)
        val imgLoaderOuterX: Int = MPUtility.kDefaultInternalSmallPadding()
        // Both loader images are lifted by the same extra-small padding, so they share one
        // vertical offset.
        val imgLoaderOuterY: Int = MPUtility.centerOrigin(fullHeight, progressBarOuterSize) - MPUtility.kDefaultExtraSmallPadding()
        ivLoaderOuter!!.setLayoutParams(MPUtility.getConstraintLayoutParam(
            imgLoaderOuterX,
            imgLoaderOuterY, progressBarOuterSize, progressBarOuterSize
        ))

        /** Progress Loader InnerBg  */
        val imgLoaderInnerX: Int = MPUtility.centerOrigin(progressBarOuterSize, progressBarInnerSize) + MPUtility.kDefaultInternalSmallPadding()
        val imgLoaderInnerY: Int = MPUtility.centerOrigin(fullHeight, progressBarInnerSize) - MPUtility.kDefaultExtraSmallPadding()
        ivLoaderInner!!.setLayoutParams(MPUtility.getConstraintLayoutParam(
            imgLoaderInnerX,
            imgLoaderInnerY, progressBarInnerSize, progressBarInnerSize
        ))

        /** Text Description About Progress  */
        val textX: Int =
            MPUtility.kDefaultExtraSmallMediumPadding() + MPUtility.kDefaultInternalSmallPadding() + progressBarOuterSize
        // The text starts after the outer loader and two paddings, and keeps one padding on the
        // right; e.g. width 200, loader 64, paddings 8 and 8 give textX 80 and textWidth 200 - 80
        // - 8 = 112.
        val textWidth: Int = fullWidth - textX - MPUtility.kDefaultInternalSmallPadding()
        tvLoader!!.measure(0, 0)
        val mWidthSpec =
            View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.AT_MOST)
        val mHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // This second measure decides the height used below: AT_MOST caps the width at textWidth,
        // and UNSPECIFIED height lets the text wrap to its two-line maximum.
        tvLoader!!.measure(mWidthSpec, mHeightSpec)
        val textY: Int = MPUtility.centerOrigin(
            fullHeight, tvLoader!!.measuredHeight
        ) - MPUtility.kDefaultExtraSmallMediumPadding()
        if (showCancelButton) {
            btnCancel!!.measure(0, 0)
            // Pins the button to the bottom-right corner, inset by the medium padding horizontally
            // and the small internal padding vertically.
            val cancelX = fullWidth - btnCancel!!.measuredWidth - MPUtility.kDefaultMediumPadding()
            val cancelY =
                fullHeight - btnCancel!!.measuredHeight - MPUtility.kDefaultInternalSmallPadding()
            btnCancel!!.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    cancelX, cancelY,
                    btnCancel!!.measuredWidth, btnCancel!!.measuredHeight
                )
            )

            tvLoader!!.setLayoutParams(MPUtility.getConstraintLayoutParam(
                textX, textY,
                textWidth, tvLoader!!.measuredHeight
            ))
        } else {
            tvLoader!!.setLayoutParams(MPUtility.getConstraintLayoutParam(
                textX, textY,
                textWidth, tvLoader!!.measuredHeight
            ))
        }
        // useCompatPadding adds inner padding for the shadow, which the sizing methods do not
        // include.
        radius = customSizeDimens(R.dimen._3sdp)
        preventCornerOverlap = false
        useCompatPadding = true
        // Each call starts fresh rotations, so calling this again restarts both animations.
        ivLoaderOuter!!.startAnimation(
            AnimationUtils.loadAnimation(ctx, R.anim.rotate_item)
        )
        ivLoaderInner!!.startAnimation(
            AnimationUtils.loadAnimation(ctx, R.anim.rotate_item)
        )
    }

    /**
     * A row (loader, paddings and text) narrower than the _140sdp cap shrinks the card. For
     * example, text 60, outer loader 64 and paddings 8 + 8 + 8 give 60 + 64 + 24 = 148, then
     * raised to the _110sdp minimum. A wider row keeps the cap and the text wraps or is ellipsized.
     */
    fun getRequiredWidth(): Int {
        // A zero spec means UNSPECIFIED, so this yields the text's natural single-line width.
        tvLoader!!.measure(0, 0)
        var mainWidth: Int = customSizeDimens(R.dimen._140sdp).toInt()
        val minWidth: Int = customSizeDimens(R.dimen._110sdp).toInt()
        val contentWidth: Int = tvLoader!!.measuredWidth + MPUtility.kDefaultExtraSmallMediumPadding() +
                MPUtility.kDefaultInternalSmallPadding() * 2 + progressBarOuterSize
        if (contentWidth < mainWidth) {
            mainWidth = contentWidth.coerceAtLeast(minWidth)
        }
        return mainWidth
    }

    fun getRequiredHeight(fullWidth: Int): Int {
        // Repeats the textWidth formula of setFrameOfActivityView; both must change together, or
        // the measured height will not match the laid-out text.
        val textWidth: Int = fullWidth - (
                MPUtility.kDefaultExtraSmallMediumPadding() + MPUtility.kDefaultInternalSmallPadding() + progressBarOuterSize) - MPUtility.kDefaultInternalSmallPadding()
        val mWidthSpec =
            View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.AT_MOST)
        val mHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        tvLoader!!.measure(mWidthSpec, mHeightSpec)
        var mContentHeight: Int =
            progressBarOuterSize.coerceAtLeast(tvLoader!!.measuredHeight) + MPUtility.kDefaultInternalSmallPadding() * 2
        // Without a cancel button, two extra-small paddings are added at the bottom; with one, the
        // button's measured height is added instead.
        var btnHeight: Int = MPUtility.kDefaultExtraSmallPadding() * 2
        if (showCancelButton) {
            btnCancel!!.measure(0, 0)
            btnHeight = btnCancel!!.measuredHeight
        }
        mContentHeight += btnHeight
        return mContentHeight
    }

    interface LoaderListener {
        /**
         * The default empty body lets implementers skip onCancel.
         */
        fun onCancel() {}
    }
}
