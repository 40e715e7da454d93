/*
 * Builds a four-by-four keypad of text-view buttons for entering sale amounts and passes each
 * tap's key position to an MPAmountViewListener. Construction adds a background container and
 * creates the sixteen buttons inside it. setFrameOfView must run once the view's layoutParams hold
 * its final size, because it derives button size and padding from them and places every button.
 * The pin-view size getters read whatever values setFrameOfView leaves behind, and disableKeys can
 * silence taps at any time.
 */
package com.torsabex.quanticpos.views.sale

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
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class MPAmountPadView(var ctx: Context, val listener: MPAmountViewListener): MPBaseView(ctx) {

    /**
     * Container that holds all sixteen buttons; setFrameOfView stretches it over the full width
     * and height of this view.
     */
    private var vwBG = MPBaseView(ctx)
    /**
     * Starts at 8% of phoneHeight and is replaced by the row height that setFrameOfView computes;
     * getPinViewHeight reads the current value.
     */
    private var trackMaterialButtonHite = 0
    private var trackMaterialButtonWidth = 0
    /**
     * Gap between and around buttons: phoneHeight * 0.08 / 18 after construction, then one tenth
     * of the rounded 8% height after setFrameOfView.
     */
    private var materialButtonPadding = 0
    /**
     * Buttons in creation order, so index 0..15 is keypad position 1..16, read row by row from the
     * top left.
     */
    private var aryMaterialButtons: ArrayList<AppCompatTextView> = ArrayList()
    private val listenerRef: WeakReference<MPAmountViewListener> = WeakReference(listener)
    /**
     * While true, taps are ignored and the listener is not called, though the buttons stay
     * visible.
     */
    var disableKeys = false

    init {
        // Set the Default Height for Button
        trackMaterialButtonHite = (phoneHeight * 0.08).toInt()
        trackMaterialButtonWidth = (phoneHeight * 0.08).toInt()
        materialButtonPadding = ((phoneHeight * 0.08) / 18).toInt()
        /// Initialize All the Views
        initializeAllViews()
    }

    fun initializeAllViews() {
        /// Setup the Background Base View
        addView(vwBG)
        /// Design View
        designScreenUI()
        /// Set No of Buttons
        setDataForView()
    }

    fun designScreenUI() {}

    fun setDataForView() {
        createPinMaterialButtons()
    }

    fun setTitleForHeader() {
        // forceLayout only marks this view for a fresh layout on the next pass and does not
        // request one by itself.
        forceLayout()
    }

    /**
     * Needs layoutParams set first, since width and height come from it. Example: phoneHeight 1000
     * gives padding 80 / 10 = 8, so a 400 x 360 view gets buttons (400 - 40) / 4 = 90 wide and
     * (360 - 40) / 4 = 80 tall.
     */
    fun setFrameOfView() {
        // Used here only to derive the padding; the row height is recomputed from the view height
        // below.
        trackMaterialButtonHite = (phoneHeight * 0.08).roundToInt()
        var superW = layoutParams.width
        var superH = layoutParams.height
        materialButtonPadding = trackMaterialButtonHite / 10
        var currentTopOfButton: Int = materialButtonPadding
        var currentLeftOfButton: Int = materialButtonPadding
        // Four buttons per row and column, with padding on both sides of each
        trackMaterialButtonWidth =
            ((superW - (5 * materialButtonPadding)) / 4)
        trackMaterialButtonHite =
            ((superH - (5 * materialButtonPadding)) / 4)

        val bgColor = if(MPUtility.isJustkbPOSFlavor()) MPTheme.primaryColor else MPTheme.amtPadColor

        // Walks buttons in row order. Positions 4, 8, 12 and 16 close a row: after placing one,
        // left returns to the padding and top moves down by one row plus padding. These right-hand
        // keys get the gray background, the rest use bgColor.
        aryMaterialButtons.forEachIndexed { index, button ->
            val iItemNo = index + 1
            // Reset the Current Top and Left For Buttons Set
            if ((iItemNo % 4) == 0) {
                button.layoutParams = MPUtility.getConstraintLayoutParam(
                    currentLeftOfButton, currentTopOfButton,
                    trackMaterialButtonWidth, trackMaterialButtonHite
                )
                currentLeftOfButton = materialButtonPadding
                currentTopOfButton += (trackMaterialButtonHite + materialButtonPadding)
                addCornerRadius(button, MPTheme.payViewGrayColor, customSizeDimens(R.dimen._3sdp))
            } else {
                button.layoutParams = MPUtility.getConstraintLayoutParam(
                    currentLeftOfButton, currentTopOfButton,
                    trackMaterialButtonWidth, trackMaterialButtonHite
                )
                currentLeftOfButton += (trackMaterialButtonWidth + materialButtonPadding)
                addCornerRadius(button, bgColor, customSizeDimens(R.dimen._3sdp))
            }
        }
        vwBG.layoutParams = MPUtility.getConstraintLayoutParam(
            0, 0,
            superW, superH
        )
    }

    // MARK: - Pin Material Button
    private fun createPinMaterialButtons() {
        for (pinBtn in aryMaterialButtons) {
            removeView(pinBtn)
        }
        aryMaterialButtons.clear()
        val moreMenuTextColor = if(MPUtility.isJustkbPOSFlavor()) MPTheme.darkColor else MPTheme.amtPadColor
        // Key layout by position: row 1 is 1, 2, 3, 1/2; row 2 is 4, 5, 6, 1/3; row 3 is 7, 8, 9,
        // More; row 4 is 0, 00, C and the back icon. Digit labels are offset from positions, e.g.
        // position 6 shows 5 (6 - 1) and position 9 shows 7 (9 - 2).
        for (i in 1..16) {
            //Create the Material Button
            val elevationPinButton = AppCompatTextView(ctx)
            when (i) {
                13 -> {
                    elevationPinButton.apply {
                        text = "0"
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._15ssp)
                        setTextColor(MPTheme.whiteColor)
                    }
                }

                15 -> {
                    elevationPinButton.apply {
                        text = "C"
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._15ssp)
                        setTextColor(MPTheme.whiteColor)
                    }
                }

                16 -> {
                    elevationPinButton.apply {
                        text = localizedString(R.string.icon_back_pin_pad)
                        typeface = MPTheme.fontIcon
                        setCustomTextSize(R.dimen._13ssp)
                        setTextColor(moreMenuTextColor)
                    }
                }

                12 -> {
                    elevationPinButton.apply {
                        text = localizedString(R.string.more)
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._10ssp)
                        setTextColor(moreMenuTextColor)
                    }
                }

                14 -> {
                    elevationPinButton.apply {
                        text = "00"
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._15ssp)
                        setTextColor(MPTheme.whiteColor)
                    }
                }

                4 -> {
                    elevationPinButton.apply {
                        text = "1/2"
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._10ssp)
                        setTextColor(moreMenuTextColor)
                    }
                }

                8 -> {
                    elevationPinButton.apply {
                        text = "1/3"
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._10ssp)
                        setTextColor(moreMenuTextColor)
                    }
                }

                5, 6, 7 -> {
                    elevationPinButton.apply {
                        text = ((i - 1).toString())
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._15ssp)
                        setTextColor(MPTheme.whiteColor)
                    }
                }

                9, 10, 11 -> {
                    elevationPinButton.apply {
                        text = ((i - 2).toString())
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._15ssp)
                        setTextColor(MPTheme.whiteColor)
                    }
                }

                else -> {
                    elevationPinButton.apply {
                        text = i.toString()
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._15ssp)
                        setTextColor(MPTheme.whiteColor)
                    }

                }
            }
            elevationPinButton.apply {
                elevation = 0f
                stateListAnimator = null
                isAllCaps = false
                gravity = Gravity.CENTER
                // The listener gets the position i, not the label, so it must map it back; the key
                // labelled 0 sends 13. If the listener has been garbage-collected the tap does
                // nothing.
                setOnClickListener {
                    if(!disableKeys) {
                        val referributorClickListener = listenerRef.get()
                        referributorClickListener?.onAmountSelect(i)
                    }
                }
            }
            // Buttons are children of vwBG, not of this view directly.
            vwBG.addView(elevationPinButton)
            aryMaterialButtons.add(elevationPinButton)
        }
    }

    // MARK:- Get View With Bottom Border
    fun getBgWithBottomStroke(
        borderColor: Int,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ): LayerDrawable {
        // Two layers: a solid borderColor underneath and a white ripple on top, inset by the given
        // amounts so the border shows only in the inset margins. Example: left, top and right 0
        // with bottom 2 leave a 2-pixel strip of borderColor along the bottom.
        val drawables = arrayOfNulls<Drawable>(2)
        drawables[0] = ColorDrawable(borderColor)
        val backgroundDrawable = ColorDrawable(Color.WHITE)
        drawables[1] = RippleDrawable(
            ColorStateList.valueOf(MPTheme.highlightColor),
            backgroundDrawable, backgroundDrawable
        )
        val ld = LayerDrawable(drawables)
        ld.setLayerInset(1, left, top, right, bottom)
        return ld
    }

    /**
     * onAmountSelect receives the key position 1..16 from a button tap.
     */
    interface MPAmountViewListener {
        fun onAmountSelect(position: Int)
    }

    fun getPinViewWidth(): Int {
        // The two padding terms cancel. Example: button width 90 and internal padding 10 give 360
        // + 20 = 380.
        return ((4 * trackMaterialButtonWidth) + (1 * materialButtonPadding) + (MPUtility.kDefaultInternalPadding() * 2) - materialButtonPadding)
    }

    /**
     * Same shape as getPinViewWidth with row height instead of button width: height 80 and
     * internal padding 10 give 320 + 20 = 340.
     */
    fun getPinViewHeight(): Int {
        return ((4 * trackMaterialButtonHite) + (1 * materialButtonPadding) + (MPUtility.kDefaultInternalPadding() * 2) - materialButtonPadding)
    }

    fun getPadding(): Int {
        return materialButtonPadding
    }
}
