/*
 * Builds a twelve-key PIN pad of text views inside a background view and reports each tap to a
 * listener as a key number. The constructor adds the background and creates the keys.
 * setFrameOfView must then be called once layoutParams carry a width and height, because only it
 * places the keys in a three-column, four-row grid. getPinViewWidth and getPinViewHeight compute
 * the pad size from the same button width, height and padding fields that setFrameOfView and
 * getPinViewHeight overwrite, so their results depend on which of those ran last.
 */
package com.torsabex.quanticpos.views.pin

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.getPhoneHeight
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPPinPadView(
    private val ctx: Context,
    private val listener: MPPinViewListener,
    private val showClockBtn: Boolean = false
) : MPBaseView(ctx) {

    /**
     * Every callback has an empty default body, so an implementer overrides only what it needs;
     * this view itself calls only onPinSelect.
     */
    interface MPPinViewListener {
        fun onInfoIconClicked() {}
        fun onOpenClockScreen() {}
        fun onBackClicked() {}
        /**
         * position is the key number 1 to 12 in creation order: 1-9 are the digits, 10 is clear,
         * 11 is the 0 key and 12 is back.
         */
        fun onPinSelect(position: Int) {}
        fun onCloseDialog() {}
        fun enteredPinValueCompleted(pin: String) {}
        fun validateEmployee(pin: String) {}
        fun onRestartApp() {}
        fun clickDelegateToCode(pin: String) {}
    }

    private var vwBG: MPBaseView = MPBaseView(ctx)
    /**
     * Starting button size is 7% of the phone height, square, with padding a tenth of that; e.g. a
     * 2000 px height gives 140 px buttons and 14 px padding, until setFrameOfView or
     * getPinViewHeight replace these values.
     */
    private var trackMaterialButtonHite = (getPhoneHeight() * 0.07).toInt()
    private var trackMaterialButtonWidth = trackMaterialButtonHite
    private var materialButtonPadding = trackMaterialButtonHite / 10
    private val aryMaterialButtons = ArrayList<AppCompatTextView>()

    /**
     * Click handlers go through this weak reference and do nothing once it has been cleared.
     */
    private val listenerRef = WeakReference(listener)

    init {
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

    /**
     * Needs layoutParams to be set. Padding is 6% of the height, leaving five vertical gaps for
     * four rows and four horizontal gaps for three columns; e.g. 300x400 gives padding 24, buttons
     * 68 wide and 70 high, first-row x positions 24, 116 and 208, and a second row at y 118.
     * Nothing is laid out while the width is zero or negative.
     */
    fun setFrameOfView() {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height

        if (viewWidth > 0) {
            materialButtonPadding = (viewHeight * 0.06).toInt()
            val heightOfBtn = (viewHeight - (5 * materialButtonPadding)) / 4
            trackMaterialButtonHite = heightOfBtn
            trackMaterialButtonWidth = (viewWidth - (4 * materialButtonPadding)) / 3
            vwBG.invalidate()
            vwBG.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, viewWidth, viewHeight)

            var xAxis = materialButtonPadding
            var yAxis = materialButtonPadding

            // Three buttons per row: move to the next row after every third button
            aryMaterialButtons.forEachIndexed { i, materialButton ->
                materialButton.invalidate()
                materialButton.layoutParams = MPUtility.getConstraintLayoutParam(
                    xAxis,
                    yAxis,
                    trackMaterialButtonWidth,
                    trackMaterialButtonHite
                )
                if ((i + 1) % 3 == 0) {
                    xAxis = materialButtonPadding
                    yAxis += heightOfBtn + materialButtonPadding
                } else {
                    // Within a row, each next button starts one button width plus one gap further
                    // right.
                    xAxis += materialButtonPadding + trackMaterialButtonWidth
                }
            }
        }
    }

    /**
     * Removing earlier keys from vwBG first keeps a second call from leaving duplicate keys.
     * Creation order is also the grid order setFrameOfView uses, left to right and top to bottom:
     * 1-9, clear, 0, back.
     */
    private fun createPinMaterialButtons() {
        // Clear existing buttons
        aryMaterialButtons.forEach { vwBG.removeView(it) }
        aryMaterialButtons.clear()

        // Create buttons 1-9, clear button, 0, and back button
        for (i in 1..12) {
            val tvBtn = AppCompatTextView(ctx).apply {
                when (i) {
                    10 -> { // Clear button
                        setTextColor(MPTheme.primaryColor)
                        text = ctx.getString(R.string.clear)
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._9ssp)
                    }
                    11 -> { // 0 button
                        setTextColor(MPTheme.grayColor)
                        text = "0"
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._16ssp)
                        // Only digit keys get the border and background, white normally or the
                        // clock-in color when showClockBtn is true; clear and back get neither.
                        addBorderWithBg(
                            MPTheme.borderGrayColor2,
                            if (!showClockBtn) MPTheme.whiteColor else MPTheme.clockInBgColor,
                            0, 0, 0, 1
                        )
                    }
                    12 -> { // Back button
                        setTextColor(MPTheme.primaryColor)
                        text = ctx.getString(R.string.icon_back_pin_pad)
                        typeface = MPTheme.fontIcon
                        setCustomTextSize(R.dimen._13ssp)
                    }
                    else -> { // Number buttons 1-9
                        setTextColor(MPTheme.grayColor)
                        text = i.toString()
                        typeface = MPTheme.regularFont
                        setCustomTextSize(R.dimen._16ssp)
                        addBorderWithBg(
                            MPTheme.borderGrayColor2,
                            if (!showClockBtn) MPTheme.whiteColor else MPTheme.clockInBgColor,
                            0, 0, 0, 1
                        )
                    }
                }

                elevation = 0f
                isAllCaps = false
                gravity = Gravity.CENTER

                setOnClickListener {
                    // Each key captures its own i, so it reports its key number rather than the
                    // text it shows; the 0 key reports 11.
                    listenerRef.get()?.onPinSelect(i)
                }
            }

            vwBG.addView(tvBtn)
            aryMaterialButtons.add(tvBtn)
        }
    }

    /**
     * Three button widths plus one padding and twice the default internal padding, using whatever
     * sizes were last set.
     */
    fun getPinViewWidth(): Int {
        return (3 * trackMaterialButtonWidth) +
                (1 * materialButtonPadding) +
                (2 * MPUtility.kDefaultInternalPadding())
    }

    /**
     * A positive fullHeight first resets the keys to square buttons of 9% of it, with padding a
     * tenth of that; e.g. 1000 gives 90 and 9 and returns 4*90 + 9 plus twice the internal
     * padding. Zero or a negative value keeps the current sizes, which getPinViewWidth and
     * setFrameOfView also use.
     */
    fun getPinViewHeight(fullHeight: Int = 0): Int {
        if (fullHeight > 0) {
            val height = (fullHeight * 0.09).toInt()
            trackMaterialButtonHite = height
            trackMaterialButtonWidth = height
            materialButtonPadding = height / 10
        }
        return (4 * trackMaterialButtonHite) +
                (1 * materialButtonPadding) +
                (2 * MPUtility.kDefaultInternalPadding())
    }
}
