/*
 * Provides a white bar holding one centered title label. The init block creates and styles the
 * label once. The owner then sets the bar's layout params and calls setFrameOfView to size the
 * label, and setTitleForHeader can change the text at any time.
 */
package com.torsabex.quanticpos.dialogs.confirmation

import android.content.Context
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPConfirmTopBar (private val ctx: Context, private val listeners: CommonListeners) : MPBaseView(ctx) {

    /// Initializations
    private lateinit var lblTitle: AppCompatTextView

    init {
        initializeAllViews(ctx)
    }

    fun initializeAllViews(cntxt: Context) {
        /* Set white background */
        this.setBackgroundColor(MPTheme.whiteColor)

        /// Create title textview
        lblTitle = AppCompatTextView(cntxt)
        lblTitle.setCustomTextSize(R.dimen._9ssp)
        addView(lblTitle)

        designScreenUI()

        setDataForView()
    }

    fun designScreenUI() {
        lblTitle.setTextColor(MPTheme.darkColor)
        lblTitle.typeface = MPTheme.mediumFont
        lblTitle.gravity = Gravity.CENTER
    }

    /*Set title for Topbar*/
    fun setTitleForHeader(titl: String) {
        lblTitle.text = titl
        // This requests a new layout pass so the changed text can be measured again.
        forceLayout()
    }
    /*Set frame of title label*/
    fun setFrameOfView() {
        // This reads the bar's own layout params, so the owner must assign them before calling
        // this method.
        val mainWidth = this.layoutParams.width
        val mainHeight = this.layoutParams.height

        // With a 300 px bar and 10 px padding, the title is 280 px wide and is centered
        // horizontally.
        var widthOfTitle = mainWidth - (MPUtility.kDefaultExtraSmallMediumPadding() * 2)

        // Measuring with zero, meaning unspecified, specs gives the label's natural height for its
        // current text, which is then used to center it vertically.
        lblTitle.measure(0, 0)
        lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(mainWidth, widthOfTitle),
            MPUtility.centerOrigin(mainHeight, lblTitle.measuredHeight), widthOfTitle, lblTitle.measuredHeight)
    }

    fun getRequiredHeight(): Int {
        return MPUtility.getScreenTopBarSmallDialogHeight()
    }

    fun setDataForView() {

    }
}
