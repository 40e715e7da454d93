/*
 * Draws a twelve-key amount pad (digits 1 to 9, Clear, 0 and a back icon) and reports each tap to
 * a listener as the key's position from 1 to 12. Construction sets provisional key sizes from the
 * screen height and creates the keys without positions. The owner must then assign this view's
 * layoutParams and call setFrameOfView, which recomputes sizes from those params and places the
 * keys in a four-by-three grid. The disableKeys flag gates every tap, including those triggered
 * through clickRandomKey.
 */
package com.torsabex.quanticpos.commonui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPNormalAmountPadView(
    private val ctx: Context,
    val listener: MPAmountViewListener,
    private val isCDS: Boolean = false
) : MPBaseView(ctx) {
    /**
     * Parent of every key. Because the keys live here rather than directly in the pad view,
     * rebuilding them only touches this container.
     */
    private var vwBG = MPBaseView(ctx)
    private var trackMaterialButtonHite: Int
    private var trackMaterialButtonWidth: Int
    private var materialButtonPadding: Int
    private var aryMaterialButtons = ArrayList<AppCompatTextView>()
    var disableKeys = false

    init {
        // Provisional square keys at 7% of screen height, used until setFrameOfView runs. For
        // example, a 2000 px screen gives 140 px keys and 14 px padding.
        trackMaterialButtonHite = (phoneHeight * 0.07).toInt()
        trackMaterialButtonWidth = trackMaterialButtonHite
        materialButtonPadding = trackMaterialButtonHite / 10

        initializeAllViews()
    }


    fun initializeAllViews() {
        addView(vwBG)
        designScreenUI()
        setDataForView()
    }

    fun designScreenUI() {

    }

    fun setDataForView() {
        createPinMaterialButtons()
    }

    fun setTitleForHeader() {
        forceLayout()
    }

    fun setFrameOfView() {
        // Only layoutParams are read, not the measured size, so params must be assigned before
        // this call. A zero or negative width, which includes MATCH_PARENT and WRAP_CONTENT, skips
        // the whole layout.
        val barWidth = this.layoutParams.width
        val barHeight = this.layoutParams.height
        if (barWidth > 0) {
            // Five padding gaps split the height around four rows, and four gaps split the width
            // around three columns. For example, 400 by 300 gives padding 18, key height (300 -
            // 90) / 4 = 52 and key width (400 - 72) / 3 = 109.
            materialButtonPadding = (barHeight * 0.06).toInt()
            trackMaterialButtonHite = (barHeight - materialButtonPadding * 5) / 4
            trackMaterialButtonWidth = (barWidth - materialButtonPadding * 4) / 3
            vwBG.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, barWidth, barHeight)
            var trackXPosition = materialButtonPadding
            var trackYPosition = materialButtonPadding
            // Keys are laid out in rows of three
            aryMaterialButtons.forEachIndexed { index, vw ->
                vw.layoutParams = MPUtility.getConstraintLayoutParam(
                    trackXPosition,
                    trackYPosition,
                    trackMaterialButtonWidth,
                    trackMaterialButtonHite
                )
                vw.addBorderWithBg(MPTheme.borderGrayColor2, MPTheme.whiteColor, 0, 0, 0, 1)
                // After each third key, the x cursor returns to the left padding and y moves down
                // one key height plus one gap.
                if ((index+1) % 3 == 0) {
                    trackXPosition = materialButtonPadding
                    trackYPosition += trackMaterialButtonHite + materialButtonPadding
                } else {
                    trackXPosition += materialButtonPadding + trackMaterialButtonWidth
                }
            }
        }
    }


    private fun createPinMaterialButtons() {
        // Removing the previous keys first means a repeated call rebuilds the pad instead of
        // stacking a second set.
        aryMaterialButtons.forEach { vwBG.removeView(it) }
        aryMaterialButtons.clear()
        val btnTextColor1 = if (isCDS) MPTheme.CDSHighlightColor else MPTheme.primaryColor
        (1..12).forEach { index ->
            val mButton = AppCompatTextView(ctx)
            // Positions 10 to 12 form the bottom row: Clear, 0 and the back icon. The listener
            // still receives the position, so the 0 key reports 11, not 0.
            when (index) {
                10 -> {
                    mButton.setTextColor(btnTextColor1)
                    mButton.text = ctx.getString(R.string.clear)
                    mButton.typeface = MPTheme.regularFont
                    mButton.setCustomTextSize(R.dimen._9ssp)
                }

                12 -> {
                    mButton.setTextColor(btnTextColor1)
                    mButton.text = ctx.getString(R.string.icon_back_pin_pad)
                    mButton.typeface = MPTheme.fontIcon
                    mButton.setCustomTextSize(R.dimen._12ssp)
                }

                11 -> {
                    mButton.setTextColor(MPTheme.grayColor)
                    mButton.text = "0"
                    mButton.typeface = MPTheme.regularFont
                    mButton.setCustomTextSize(R.dimen._13ssp)
                }

                else -> {
                    mButton.setTextColor(MPTheme.grayColor)
                    mButton.text = "$index"
                    mButton.typeface = MPTheme.regularFont
                    mButton.setCustomTextSize(R.dimen._13ssp)
                }
            }
            mButton.elevation = 0f
            mButton.stateListAnimator = null
            mButton.isAllCaps = false
            mButton.gravity = Gravity.CENTER
            // The vibration follows the listener call, and both are skipped while disableKeys is
            // set.
            mButton.setOnClickListener {
                if (!disableKeys) {
                    listener.onAmountSelect(index)
                    MPUtility.vibrateClick()
                }
            }
            vwBG.addView(mButton)
            aryMaterialButtons.add(mButton)
        }
    }

    /**
     * Layer 0 is a solid border colour and layer 1 a white ripple inset by the given amounts, so
     * the border shows only in the inset margins. For example, bottom 1 with other insets at 0
     * leaves a one-pixel bottom line.
     */
    fun getBgWithBottomStroke(
        borderColor: Int,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ): LayerDrawable {
        val strokeColor = ColorDrawable(borderColor)
        val backgroundColor = ColorDrawable(Color.WHITE)
        val btnBGDrawable: LayerDrawable = LayerDrawable(
            arrayOf<Drawable>(
                strokeColor, RippleDrawable(
                    ColorStateList.valueOf(MPTheme.primaryColor), backgroundColor, backgroundColor,
                )
            )
        )
        btnBGDrawable.setLayerInset(1, left, top, right, bottom)
        return btnBGDrawable
    }

    fun getPinViewWidth(): Int {
        // Sums three key widths, one padding gap and two default internal paddings. The result
        // changes once setFrameOfView has resized the keys.
        return (3 * trackMaterialButtonWidth) + (1 * materialButtonPadding) + (2 * MPUtility.kDefaultInternalPadding())
    }

    fun getPinViewHeight(): Int {
        // Uses four key heights, with the same single gap and internal paddings as the width.
        return (4 * trackMaterialButtonHite) + (1 * materialButtonPadding) + (2 * MPUtility.kDefaultInternalPadding())
    }

    fun clickRandomKey(key: Int) {
        // Finds the first key whose label equals the number's text, so 1 to 9 and 0 resolve but
        // Clear and back cannot. callOnClick runs the same click listener, so the disableKeys
        // check still applies.
        val pin = aryMaterialButtons.firstOrNull { it.text == "$key" }
        pin?.callOnClick()
    }

    interface MPAmountViewListener {
        fun onAmountSelect(position: Int)
    }
}
