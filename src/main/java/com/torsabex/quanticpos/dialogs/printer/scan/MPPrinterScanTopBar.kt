/*
 * Draws the header bar of the printer scan dialog: a close icon on the left, a title centred
 * across the bar and a small progress indicator on the right. Children are created and styled on
 * construction, and the title is supplied later through setTitleForHeader. setFrameOfView places
 * everything from the bar's layoutParams width and height. The close icon forwards taps to
 * onCloseDialog, and showHideProgressBar switches the indicator on or off.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme

class MPPrinterScanTopBar(var ctx: Context, private val listeners: com.torsabex.quanticpos.callbacks.MPPrinterListener) : MPBaseView(ctx) {

    // Views
    private lateinit var btnMenu: AppCompatTextView
    private lateinit var lblTitle: AppCompatTextView
    private lateinit var progressBar: ProgressBar

    init {
       initializeAllViews(ctx)
    }

    /*
* Function to initialize all views
* */
    fun initializeAllViews(cntxt: Context) {
        // Setting default background color
        setBackgroundColor(MPTheme.whiteColor)

        // Adding button for close
        btnMenu = AppCompatTextView(ctx)
        addView(btnMenu)

        // Add progress bar
        progressBar = ProgressBar(ctx, null, android.R.attr.progressBarStyleSmall)
        addView(progressBar)

        // Initliaze label
        lblTitle = AppCompatTextView(cntxt)
        lblTitle.setCustomTextSize(MPUtility.topBarTitleTextSize)
        addView(lblTitle)

        // Styling and data binding run last because they touch the lateinit views; calling them
        // before those views are assigned would throw.
        designScreenUI()
        setDataForView()
    }

    /*
* Function to design screen UI
* */
    fun designScreenUI() {
        btnMenu.setTextColor(MPTheme.grayColor)
        btnMenu.typeface = MPTheme.fontIcon
        btnMenu.setCustomTextSize(MPUtility.topBarLeftIconTextSize)
        btnMenu.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        lblTitle.setTextColor(MPTheme.darkColor)
        lblTitle.typeface = MPTheme.regularFont
    }

    /*
    * Function to set data for view
    * */
    fun setDataForView() {
        // The cross glyph shows as an icon only because designScreenUI gave this view the icon
        // font.
        btnMenu.text = ctx.getString(R.string.icon_cross)
        btnMenu.setOnClickListener {
            listeners.onCloseDialog()
        }
    }

    /*
    * Function to set title for header
    * */
    fun setTitleForHeader(titl: String) {
        lblTitle.text = titl
        // forceLayout does not reposition the title, because its centred origin comes from the
        // measured width in setFrameOfView; a changed title is re-centred only when setFrameOfView
        // runs again.
        forceLayout()
    }

    /*
    * Function to set frame for view
    * */
    fun setFrameOfView() {
        var x = 0
        var y = 0
        // Both width and height must already be concrete in layoutParams, since every origin here
        // is derived from them.
        val ttlWidth = layoutParams.width
        val ttlHeight = layoutParams.height

        // Setting frame of close button
        btnMenu.measure(0, 0)
        // The close button keeps x = 0 and is only centred vertically.
        y = MPUtility.centerOrigin(ttlHeight, btnMenu.measuredHeight)
        var mChildParam = MPUtility.getConstraintLayoutParam(
            x, y,
            btnMenu.measuredWidth, btnMenu.measuredHeight
        )
        btnMenu.layoutParams = mChildParam

        // Setting frame and size of title, centered in the bar
        lblTitle.measure(0, 0)
        // The title is centred against the full bar width, independent of the close button and the
        // progress bar.
        x = MPUtility.centerOrigin(ttlWidth, lblTitle.measuredWidth)
        y = MPUtility.centerOrigin(ttlHeight, lblTitle.measuredHeight)
        mChildParam =
            MPUtility.getConstraintLayoutParam(x, y, lblTitle.measuredWidth, lblTitle.measuredHeight)
        lblTitle.layoutParams = mChildParam

        // Place progress bar as per requirement
        val pSize = R.dimen._15sdp.customSizeDimens().toInt()
        // The progress bar is a fixed _15sdp square pinned to the right edge with a small inset;
        // for example, width 400, size 30 and inset 8 give x = 362.
        x = ttlWidth - pSize - MPUtility.kDefaultInternalSmallPadding()
        y = MPUtility.centerOrigin(ttlHeight, pSize)
        mChildParam = MPUtility.getConstraintLayoutParam(x, y, pSize, pSize)
        progressBar.layoutParams = mChildParam
    }

    /*
* Function to get required height
* */
    fun getRequiredHeight(): Int {
        // The height is a fixed app-wide constant and does not depend on the title or its text
        // size.
        return MPUtility.screenTopBarHeight
    }

    fun showHideProgressBar(isShow: Boolean) {
        if (isShow == true) {
            progressBar.show()
        } else {
            progressBar.hide()
        }
    }
}
