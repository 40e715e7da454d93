/*
 * Draws a white dialog top bar with a cross icon button on the left and a title label. Setup in
 * init creates and styles both views and routes the button's click to listeners.onBackClicked. The
 * owner then sets the title and calls setFrameOfView, which places both children from their
 * measured sizes within the bar's layoutParams width and height.
 */
package com.torsabex.quanticpos.dialogs.transcancelled

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPTransCancelledTopBar(var ctx: Context, private val listeners: CommonListeners): MPBaseView(ctx) {

    private lateinit var btnMenu: AppCompatTextView
    private lateinit var lblTitle: AppCompatTextView

    init {
        initializeAllViews(ctx)
    }

    fun initializeAllViews(cntxt: Context) {
        setBackgroundColor(MPTheme.whiteColor)

        // Built with the ctx property, while the title uses the cntxt argument; init passes the
        // same context for both.
        btnMenu = AppCompatTextView(ctx)
        addView(btnMenu)

        lblTitle = AppCompatTextView(cntxt)
        lblTitle.setCustomTextSize(MPUtility.getDialogTopBarTitleTextSize())
        addView(lblTitle)
        designScreenUI()
        setDataForView()

    }

    fun designScreenUI() {
        with(btnMenu) {
            setTextColor(MPTheme.grayColor)
            typeface = MPTheme.fontIcon
            setCustomTextSize(MPUtility.getTopBarLeftIconTextSize())
            isAllCaps = false
            setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        }

        with(lblTitle) {
            setTextColor(MPTheme.darkColor)
            typeface = MPTheme.semiBoldFont
        }

    }

    fun setDataForView() {
        // The icon_cross string is drawn in MPTheme.fontIcon, set in designScreenUI, so it appears
        // as an icon glyph.
        btnMenu.text = ctx.getString(R.string.icon_cross)
        btnMenu.setOnClickListener { listeners.onBackClicked() }
    }

    /**
     * forceLayout alone does not resize the title, because its width is fixed by the measurement
     * in setFrameOfView. Call setFrameOfView after changing the title.
     */
    fun setTitleForHeader(titl: String){
        lblTitle.text = titl
        forceLayout()
    }

    /**
     * Needs layoutParams with an explicit width and height. The button is inset by the small
     * padding on the left, and centerOrigin places it vertically and the title on both axes from
     * the bar's size and each view's measured size.
     */
    fun setFrameOfView() {

        val w = layoutParams.width
        val h = layoutParams.height

        btnMenu.measure(0,0)
        val buttonHeight = btnMenu.measuredHeight
        val buttonWidth = btnMenu.measuredWidth
        btnMenu.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), MPUtility.centerOrigin(h, buttonHeight), buttonWidth, buttonHeight)

        lblTitle.measure(0,0)
        val textViewWidth = lblTitle.measuredWidth
        val textViewHeight = lblTitle.measuredHeight
        lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(w, textViewWidth), MPUtility.centerOrigin(h, textViewHeight), textViewWidth,textViewHeight)

    }

    /**
     * The height comes from the shared screen top bar height, not from the measured children.
     */
    fun getRequiredHeight(): Int {
        return MPUtility.getScreenTopBarHeight()
    }


}
