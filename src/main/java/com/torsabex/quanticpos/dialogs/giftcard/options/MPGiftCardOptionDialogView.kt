/*
 * Builds the gift card options panel: a common top bar followed by one outlined button per option.
 * Each button carries its MPGiftCardOption as its tag and is labelled with that value's string
 * form. Pressing a button sends the tagged option to the listener, while the top bar reports to
 * its own separate listener. Layout is absolute, so setFrameOfActivityView must be called only
 * after this view's layout params are set, because it reads their width and height to place the
 * bar at the top and stack the buttons centred in the space below.
 */
package com.torsabex.quanticpos.dialogs.giftcard.options

import android.content.Context
import android.content.res.ColorStateList
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPGiftCardOptionDialogView(
    private val ctx: Context,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val listener: GiftCardListener) :
    MPBaseView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val arrayBtns = arrayListOf<MaterialButton>()

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)
        // One button per option, skipping the first enum entry
        for (i in 1..4) {
            val btn = MaterialButton(ctx)
            // Uses indexes 1 through 4, so the enum needs at least five entries or values() throws
            // an index-out-of-bounds error.
            btn.tag = MPGiftCardOption.values()[i]
            arrayBtns.add(btn)
            addView(btn)
        }
        setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
    }
    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.gift_card))

        for (btn in arrayBtns) {
            btn.setCustomTextSize(R.dimen._8ssp)
            btn.text = btn.tag.toString()
            btn.isAllCaps = false
            btn.cornerRadius = customSizeDimens(R.dimen._3sdp).toInt()
            btn.strokeWidth = MPUtility.kDefaultBorderWidth()
            btn.elevation = 1f
            btn.insetBottom = 0
            btn.insetTop = 0
            btn.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
            btn.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
            btn.typeface = MPTheme.regularFont
            btn.setTextColor(MPTheme.primaryColor)
            btn.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())

            btn.setOnClickListener {
                listener.onGiftCardOption((it.tag as MPGiftCardOption))
            }
        }
    }

    fun setFrameOfActivityView() {
        // Measure specs of zero are UNSPECIFIED, so each child reports its natural size before it
        // is positioned.
        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0,
            layoutParams.width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        var heightOfBtnsArea = layoutParams.height - vwTopBar.requiredHeight
        var netBtnHeight = 0
        for (btn in arrayBtns) {
            btn.measure(0, 0)
            // Each button is counted with one small padding gap after it. For example, four 40 px
            // buttons with 8 px gaps give a stack height of 192.
            netBtnHeight += (btn.measuredHeight + MPUtility.kDefaultInternalSmallPadding())
        }

        var y = vwTopBar.requiredHeight + MPUtility.centerOrigin(heightOfBtnsArea, netBtnHeight)
        for (btn in arrayBtns) {
            // Buttons span the full width minus a medium padding inset on each side.
            btn.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(),
                y, layoutParams.width - (MPUtility.kDefaultInternalMediumPadding() * 2), btn.measuredHeight)
            y += btn.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }
    }
}
