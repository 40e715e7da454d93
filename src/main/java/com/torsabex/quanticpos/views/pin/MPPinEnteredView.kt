/*
 * Draws a row of round PIN dots inside a background container and fills them as digits are
 * entered. Construction adds the container and builds one dot per configured PIN length.
 * setFrameOfView must then be called to size the container and place the dots.
 * setFilledColorForText repaints the dots for the current text and tells the listener once the
 * text length equals the limit.
 */
package com.torsabex.quanticpos.views.pin

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View

import androidx.core.content.ContextCompat

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.utils.MPTheme

import java.lang.ref.WeakReference

class MPPinEnteredView(var ctx: Context, val listener: MPPinPadView.MPPinViewListener) : MPBaseView(ctx) {

    private val arrPoints = ArrayList<View>()
    private val pointPadding: Int = MPUtility.kDefaultInternalSmallPadding()
    private val pointHeight: Int = R.dimen._8sdp.customSizeDimens().toInt()

    // Setting only refreshes the points; the stored colour stays unchanged.
    private var bgColor: Int = ContextCompat.getColor(ctx, R.color.white)
        set(value) {
            changeBGColors()
        }

    @get:JvmName("valueLimitValue")
    var valueLimit: Int = MPConfigurationManager.getConfigurationIntValueForKey("loginPinLength", 4)
    private var fillColor = MPTheme.primaryColor
    private var vwBG = MPBaseView(ctx)
    /**
     * Held weakly so this view does not keep the listener alive; if it has been collected, the
     * completion call is skipped.
     */
    private val listenerRef = WeakReference(listener)

    init {
        initializeAllViews()
    }

    fun getValueLimit(): Int = valueLimit

    fun getFillColor() = fillColor

    fun setFillColor(fillColor: Int) {
        this.fillColor = fillColor
    }


    fun initializeAllViews() {
        addView(vwBG)
        designScreenUI()
    }

    fun designScreenUI() {
        // The length is read again on every rebuild, defaulting to 4. Old dots are removed first
        // so that repeated calls do not stack extra dots.
        valueLimit = MPConfigurationManager.getConfigurationIntValueForKey("loginPinLength", 4)
        // remove allView if already exits
        arrPoints.forEach {
            vwBG.removeView(it)
        }
        arrPoints.clear()
        // add new Views
        (1..valueLimit).forEach {
            val view = View(ctx)
            view.background = getRoundUnFilledView()
            view.tag = it
            vwBG.addView(view)
            arrPoints.add(view)
        }
    }

    fun setFilledColorForText(text: String) {
        arrPoints.forEachIndexed { index, view ->
            if (index + 1 <= text.length) {
                view.background = getRoundFilledView()
            } else {
                view.background = getRoundUnFilledView()
            }
        }
        // The callback needs an exact match, so longer text never triggers it. It fires again on
        // each call made at that length.
        if (text.length == getValueLimit()) {
            listenerRef.get()?.enteredPinValueCompleted(text)
        }
    }

    /** The same sizes, for the callers that read them as properties. */
    val enteredPinViewWidth: Int @JvmName("enteredPinViewWidthValue") get() = getEnteredPinViewWidth()
    val enteredPinViewHeight: Int @JvmName("enteredPinViewHeightValue") get() = getEnteredPinViewHeight()

    fun getEnteredPinViewWidth(): Int {
        // Dots plus the gaps between them, for example 4 dots of size h with padding p give 4h +
        // 3p.
        return ((pointHeight * arrPoints.count()) + (pointPadding * (getValueLimit() - 1))).toInt()
    }

    fun getEnteredPinViewHeight(): Int {
        return pointHeight
    }

    private fun changeBGColors() {
        // setBackgroundColor replaces each dot's round drawable with a flat colour.
        arrPoints.forEach { view ->
            view.setBackgroundColor(bgColor)
        }
    }

    fun setFrameOfView() {
        vwBG.layoutParams = MPUtility.getConstraintLayoutParam(
            x = 0,
            y = 0,
            width = getEnteredPinViewWidth(),
            height = getEnteredPinViewHeight()
        )

        var startingX: Int = 0
        arrPoints.forEach { view ->
            view.layoutParams = MPUtility.getConstraintLayoutParam(
                x = startingX,
                y = 0,
                width = pointHeight,
                height = pointHeight
            )
            // Dot i starts at i*(h+p), which matches the width formula.
            startingX += pointPadding + pointHeight
        }
    }


    private fun getRoundUnFilledView(): GradientDrawable {
        val shape = GradientDrawable()
        shape.setColor(ColorStateList.valueOf(MPTheme.whiteColor))
        // Half the height as radius turns the square dot view into a circle.
        shape.cornerRadius = (pointHeight / 2).toFloat()
        // New fill colours only reach dots whose drawables are rebuilt, which happens on the next
        // setFilledColorForText call.
        shape.setStroke(2, fillColor)
        return shape
    }

    private fun getRoundFilledView(): GradientDrawable {
        val shape = GradientDrawable()
        shape.setColor(ColorStateList.valueOf(fillColor))
        shape.cornerRadius = (pointHeight / 2).toFloat()
        shape.setStroke(1, fillColor)
        return shape
    }

}
