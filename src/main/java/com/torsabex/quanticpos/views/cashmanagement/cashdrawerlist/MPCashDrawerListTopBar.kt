/*
 * Builds a top bar on the primary color with a menu icon at the left, a centered title and an
 * outlined add-cash-drawer button at the right. Construction creates the three child views, styles
 * them and wires their clicks to the passed listener. setTitleForHeader changes the title text,
 * and setFrameOfView positions the children once the bar's layout params hold its size.
 * requiredHeight reports the bar height taken from MPUtility.
 */
package com.torsabex.quanticpos.views.cashmanagement.cashdrawerlist

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

import kotlin.math.roundToInt

// Top-Bar für die Cash Drawer List mit Menü-Icon, Titel und Button zum Hinzufügen einer Kasse
class MPCashDrawerListTopBar(private val ctx: Context, private val listeners: MPPrinterListener) :
    MPBaseView(ctx) {

    /**
     * lateinit; all three are assigned in initializeAllViews, which runs from init before any
     * other member can reach them.
     */
    private lateinit var btnMenu: AppCompatTextView
    private lateinit var lblTitle: AppCompatTextView
    private lateinit var btnScan: MaterialButton

    interface MPCommonTopBarListener {
        fun onBackClicked()
        fun onRightIconClicked() {}
    }

    init {
        initializeAllViews(ctx)
    }

    /**
     * Order matters: the bar background is set first because designScreenUI reads it back, and the
     * views must exist before they are styled and their clicks are wired.
     */
    fun initializeAllViews(cntxt: Context) {
        setBackgroundColor(MPTheme.primaryColor)

        btnMenu = AppCompatTextView(ctx)
        addView(btnMenu)

        lblTitle = AppCompatTextView(cntxt).apply {
            setCustomTextSize(MPUtility.topBarTitleTextSize)
        }
        addView(lblTitle)

        btnScan = MaterialButton(ctx)
        addView(btnScan)

        designScreenUI()
        setDataForView()
    }

    fun designScreenUI() {
        // Menü-Icon links
        btnMenu.setTextColor(MPTheme.whiteColor)
        // The cast works because setBackgroundColor above leaves a ColorDrawable background; if
        // the background is later replaced by another drawable type, calling designScreenUI throws
        // ClassCastException.
        btnMenu.setBackgroundColor((background as ColorDrawable).color)
        btnMenu.setTypeface(MPTheme.fontIcon)
        btnMenu.setCustomTextSize(MPUtility.topBarLeftIconTextSize)
        btnMenu.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        // Button rechts (weiße Outline/Text auf Primärfarbe)
        btnScan.apply {
            setTextColor(MPTheme.whiteColor)
            text = localizedString(R.string.add_cash_drawer)
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            // Zero insets let the button's drawn background fill the full height it is given in
            // setFrameOfView.
            insetTop = 0
            isAllCaps = false
            insetBottom = 0
            strokeWidth = MPUtility.kDefaultBorderWidth()
            strokeColor = ColorStateList.valueOf(MPTheme.whiteColor)
            cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
            setTextColor(MPTheme.whiteColor)
            backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        }

        // Titel mittig
        lblTitle.apply {
            setTextColor(MPTheme.whiteColor)
            typeface = MPTheme.regularFont
            setCustomTextSize(MPUtility.topBarTitleTextSize)
        }
    }

    fun setDataForView() {
        btnMenu.text = ctx.getString(R.string.icon_menu)
        // Both clicks forward to the constructor's listener, and the menu icon is reported as a
        // back click.
        btnMenu.setOnClickListener { listeners.onBackClicked() }
        btnScan.setOnClickListener { listeners.onScanClicked() }
    }

    fun setTitleForHeader(titl: String) {
        lblTitle.text = titl
        // forceLayout only marks this view for layout; the title's position comes from
        // setFrameOfView, which measures the new text width.
        forceLayout()
    }

    /**
     * Requires layoutParams with concrete width and height, otherwise reading them throws a
     * NullPointerException. Each child is measured with unspecified specs (0) to get its natural
     * size.
     */
    fun setFrameOfView() {
        val cWdth = layoutParams.width
        val cHght = layoutParams.height

        // Menü-Icon links
        btnMenu.measure(0, 0)
        var cTop = MPUtility.centerOrigin(cHght, btnMenu.measuredHeight)
        var cLeft = 0
        btnMenu.layoutParams =
            MPUtility.getConstraintLayoutParam(cLeft, cTop, btnMenu.measuredWidth, btnMenu.measuredHeight)

        // Titel zentriert
        lblTitle.measure(0, 0)
        cLeft = MPUtility.centerOrigin(cWdth, lblTitle.measuredWidth)
        cTop = MPUtility.centerOrigin(cHght, lblTitle.measuredHeight)
        lblTitle.layoutParams =
            MPUtility.getConstraintLayoutParam(cLeft, cTop, lblTitle.measuredWidth, lblTitle.measuredHeight)

        // Button rechts, Höhe 65 % der Leiste
        val btnSize = (cHght * 0.65).roundToInt()
        btnScan.measure(0, 0)
        // Example: a 100 px tall, 800 px wide bar gives a 65 px tall button of measured width w,
        // placed at left = 800 − w − small padding, so it ends one padding from the right edge.
        cLeft = cWdth - btnScan.measuredWidth - MPUtility.kDefaultInternalSmallPadding()
        cTop = MPUtility.centerOrigin(cHght, btnSize)
        btnScan.layoutParams = MPUtility.getConstraintLayoutParam(
            cLeft,
            cTop,
            btnScan.measuredWidth, btnSize
        )

    }

    /**
     * JvmName is needed because the property's default getter would have the same JVM signature as
     * getRequiredHeight below.
     */
    val requiredHeight: Int @JvmName("requiredHeightValue") get() = getRequiredHeight()


    fun getRequiredHeight(): Int {
        return MPUtility.screenTopBarHeight
    }
}
