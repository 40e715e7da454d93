/*
 * Draws one stroked circle centered in the view that grows from zero to half the shorter side
 * while fading from opaque to transparent. The cycle repeats every 1400 ms after an optional start
 * delay. startRippleAnimation builds two linear animators into one set held in rippleAnimatorSet,
 * which the attach and detach callbacks restart and cancel. The radius animator invalidates on
 * each frame, while the alpha animator only changes the paint and relies on that redraw.
 */
package com.torsabex.quanticpos.commonui

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.min

class RippleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    //MARK: - Forward Declaration
    private var rippleRadius = 0f
    private val ripplePaint: Paint
    private val IntervalDuration=1400L
    private var rippleAnimatorSet: AnimatorSet? = null

    //MARK: - Initialization
    init {
        ripplePaint = Paint().apply {
            // The stroke color depends on the build flavor check.
            color = if (MPUtility.isNextEraPOSFlavor()) MPTheme.themeGreenColor else MPTheme.colorLightGreen
            style = Paint.Style.STROKE
            strokeWidth = customSizeDimens( R.dimen._1sdp)
            isAntiAlias = true
        }
    }

    //MARK:- OnDraw Method
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val centerY = height / 2f

        canvas.drawCircle(centerX, centerY, rippleRadius, ripplePaint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This only restarts a set that an earlier startRippleAnimation call created, so nothing
        // animates until that has been called once.
        rippleAnimatorSet?.let { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        rippleAnimatorSet?.cancel()
        super.onDetachedFromWindow()
    }

    fun startRippleAnimation(delay: Long) {
        // The size is read at call time, so calling before layout gives a target radius of zero.
        // For a 200x120 view the radius runs from 0 to 60 and reaches 30 at 700 ms, when alpha is
        // about 128.
        val scaleAnimator = ValueAnimator.ofFloat(0f, min(width, height) / 2f).apply {
            duration = IntervalDuration
            startDelay = delay
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                rippleRadius = animation.animatedValue as Float
                invalidate()
            }
        }

        val alphaAnimator = ValueAnimator.ofInt(255, 0).apply {
            duration = IntervalDuration
            startDelay = delay
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val alpha = animation.animatedValue as Int
                ripplePaint.alpha = alpha
            }
        }

        rippleAnimatorSet?.cancel()
        rippleAnimatorSet = AnimatorSet().apply {
            playTogether(scaleAnimator, alphaAnimator)
            // Each call replaces any set already running with a new endlessly repeating set.
            start()
        }
    }

}
