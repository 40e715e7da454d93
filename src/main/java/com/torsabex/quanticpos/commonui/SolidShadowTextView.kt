package com.torsabex.quanticpos.commonui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.utils.MPTheme

class SolidShadowTextView(val ctx: Context) : AppCompatTextView(ctx) {

    // MARK: - Forward Declaration
    private val SHADOW_RADIUS = 10.0f
    private val REPEAT_COUNTER = 5
    private val SHADOW_COLOR = Color.BLACK

    //MARK: - Initialization
    init {
        // Goes straight to super, because the override below ignores every shadow request. This
        // shadow is the only one the view ever gets.
        super.setShadowLayer(SHADOW_RADIUS, 0f, 0f, SHADOW_COLOR)
    }

    //MARK: - Object Method
    protected override fun onDraw(canvas: Canvas) {
        val currentTextColor: ColorStateList? = getTextColors()
        val paint: Paint = getPaint()
        paint.run {
            setStyle(Paint.Style.STROKE)
            strokeJoin = Paint.Join.BEVEL
            strokeMiter = 10f
        }
        // The text color is swapped to white for the outline pass, then restored from the saved list for the fill pass.
        setTextColor(MPTheme.whiteColor)
        paint.run {
            strokeWidth = 10f
        }
        super.onDraw(canvas)
        paint.run {
            setStyle(Paint.Style.FILL)
        }
        setTextColor(currentTextColor)
        super.onDraw(canvas)
    }

    // MARK: - Set Expression
    override fun setShadowLayer(radius: Float, dx: Float, dy: Float, color: Int) {
        // No super call, to disable the default additional shadow effect
    }
}
