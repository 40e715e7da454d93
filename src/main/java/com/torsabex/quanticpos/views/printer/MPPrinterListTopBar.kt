package com.torsabex.quanticpos.views.printer

import android.content.Context
import android.content.res.ColorStateList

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

/**
 * Top bar of the printer list: menu icon, centred title, and the scan and add-USB-printer buttons on the right.
 */
class MPPrinterListTopBar(private val ctx: Context, private val listeners: MPPrinterListener) : MPBaseView(ctx) {

    private val btnMenu = AppCompatTextView(ctx)
    private val lblTitle = AppCompatTextView(ctx)
    private val btnScan = MaterialButton(ctx)
    private val btnAddUSB = MaterialButton(ctx)

    init {
        setBackgroundColor(MPTheme.primaryColor)
        addView(btnMenu)
        addView(lblTitle)
        addView(btnScan)
        addView(btnAddUSB)
        designScreenUI()
        setDataForView()
    }

    private fun designScreenUI() {
        btnMenu.setTextColor(MPTheme.whiteColor)
        btnMenu.setTypeface(MPTheme.fontIcon)
        btnMenu.setCustomTextSize(MPUtility.topBarLeftIconTextSize)
        btnMenu.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())

        for (btn in listOf(btnScan, btnAddUSB)) {
            btn.apply {
                typeface = MPTheme.regularFont
                setCustomTextSize(R.dimen._7ssp)
                insetTop = 0
                insetBottom = 0
                isAllCaps = false
                strokeWidth = MPUtility.kDefaultBorderWidth()
                strokeColor = ColorStateList.valueOf(MPTheme.whiteColor)
                cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
                setTextColor(MPTheme.whiteColor)
                backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
            }
        }
        btnScan.text = localizedString(R.string.scan)
        btnAddUSB.text = localizedString(R.string.add_usb_printer)

        lblTitle.setTextColor(MPTheme.whiteColor)
        lblTitle.typeface = MPTheme.regularFont
        lblTitle.setCustomTextSize(MPUtility.topBarTitleTextSize)
    }

    private fun setDataForView() {
        btnMenu.text = ctx.getString(R.string.icon_menu)
        btnMenu.setOnClickListener { listeners.onBackClicked() }
        btnScan.setOnClickListener { listeners.onScanClicked() }
        btnAddUSB.setOnClickListener { listeners.onAddUSBPrinterClicked() }
    }

    fun setTitleForHeader(titl: String) {
        lblTitle.text = titl
        forceLayout()
    }

    /** Needs layoutParams with pixel sizes. */
    fun setFrameOfView() {
        val cWdth = layoutParams.width
        val cHght = layoutParams.height
        val padding = MPUtility.kDefaultInternalSmallPadding()

        btnMenu.measure(0, 0)
        btnMenu.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.centerOrigin(cHght, btnMenu.measuredHeight),
            btnMenu.measuredWidth, btnMenu.measuredHeight)

        lblTitle.measure(0, 0)
        lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(cWdth, lblTitle.measuredWidth),
            MPUtility.centerOrigin(cHght, lblTitle.measuredHeight), lblTitle.measuredWidth, lblTitle.measuredHeight)

        // The buttons take 65 % of the bar's height, right-aligned, the USB button outermost.
        val btnSize = (cHght * 0.65).roundToInt()
        var cLeft = cWdth
        for (btn in listOf(btnAddUSB, btnScan)) {
            btn.measure(0, 0)
            cLeft -= btn.measuredWidth + padding
            btn.layoutParams = MPUtility.getConstraintLayoutParam(cLeft, MPUtility.centerOrigin(cHght, btnSize), btn.measuredWidth, btnSize)
        }
    }

    val requiredHeight: Int @JvmName("requiredHeightValue") get() = getRequiredHeight()

    fun getRequiredHeight(): Int = MPUtility.screenTopBarHeight
}
