/*
 * Shows a fixed string in a single-line text view that is ellipsized at the end, vertically
 * centered and set on a white rounded background, all themed from MPTheme. The text comes from the
 * constructor and is set once during init. setFrameOfView sizes the child from this view's layout
 * params, and getRequiredHeight reports a height based on the child's unconstrained measurement.
 */
package com.torsabex.quanticpos.commonui

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class SpinnerView(val ctx: Context,val text : String) : MPBaseView(ctx) {

//    MARK: - Forward Decalaration
    private lateinit var tvName : AppCompatTextView

    //    MARK: - Initialization
    init {
        initializeAllView()
    }

//    MARK: - MPBaseViewMethods
    private fun initializeAllView() {
        tvName = AppCompatTextView(ctx)
        addView(tvName)
        designActivityView()
    }
    private fun designActivityView() {
        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.setTextColor(MPTheme.darkColor)
        tvName.setTypeface(MPTheme.regularFont)
        tvName.setText(text)
        tvName.setMaxLines(1)
        tvName.setSingleLine(true)
        tvName.setEllipsize(TextUtils.TruncateAt.END)
        tvName.setPadding(MPUtility.kDefaultExtraSmallMediumPadding(),0,MPUtility.kDefaultExtraSmallMediumPadding(),0)
        tvName.addCornerRadius(MPTheme.whiteColor, customSizeDimens(R.dimen._2sdp))
        tvName.setGravity(Gravity.CENTER_VERTICAL)
    }
    fun setFrameOfView() {

        // Layout params must be set before this runs. The child gets this view's height and its
        // width minus the internal small padding.
        val width = this.layoutParams.width
        val height = this.layoutParams.height

        tvName.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED)
        tvName.layoutParams = MPUtility.getConstraintLayoutParam(0,0,width - MPUtility.kDefaultInternalSmallPadding(),height)
    }
    // Callers read it as a property too.
    val requiredHeight: Int
        /**
         * The JVM name keeps this getter from clashing with getRequiredHeight().
         */
        @JvmName("requiredHeightValue") get() = getRequiredHeight()

    /**
     * Measures with no constraints and then adds the extra small padding above and below, so a
     * 40px text height with 8px padding gives 56.
     */
    fun getRequiredHeight(): Int {
        tvName.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED)
        return tvName.measuredHeight + MPUtility.kDefaultExtraSmallPadding()*2
    }

}
