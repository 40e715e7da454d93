/*
 * Draws its text twice through a StaticLayout, first as an outline in strokeColor and strokeWidth
 * and then filled in the text colour, so the letters get an outline. When the view is built from
 * XML, stroke width and colour come from the StrokedTextView styleable. onMeasure records the
 * width left after start padding, and onDraw rebuilds the layout at that width on every call. Both
 * passes share one TextPaint, and its style and colour are switched between the two draws. Private
 * helpers search for a fitting text size by measuring at candidate sizes.
 */
package com.torsabex.quanticpos.commonui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.Mode

class StrokedTextView : AppCompatTextView {

    constructor(ctx: Context) : super(ctx, null)

    constructor(ctx: Context, attr: AttributeSet?) : super(ctx, attr, 0) {
        getStyledAttributes(attr)
    }

    constructor(ctx: Context, attr: AttributeSet?, defStyleAttr: Int)
            : super(ctx, attr, defStyleAttr) {
        getStyledAttributes(attr)
    }

    // ─── Configurable Properties ──────────────────────────────────

    var strokeWidth: Float = 5f

    var strokeColor: Int = Color.RED

    // Call forms some callers use for strokeColor and strokeWidth.
    @JvmName("setStrokeColorValue")
    fun setStrokeColor(color: Int) {
        strokeColor = color
    }

    @JvmName("setStrokeWidthValue")
    fun setStrokeWidth(width: Float) {
        strokeWidth = width
    }

    var minTextSize: Int = 1

    var maxTextSize: Int = 1000

    // ─── Internal State ───────────────────────────────────────────

    private var mode = Mode.None
    private var inComputation = false
    private var mTestPaint: Paint? = null
    private lateinit var staticLayout: StaticLayout
    private var maxFontSize = 0f
    private var calcWidth = 0
    /**
     * Text size and typeface are copied only on first access, which is the first onDraw. Later
     * setTextSize or setTypeface calls do not change this paint.
     */
    private val staticLayoutPaint: TextPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = this@StrokedTextView.textSize
            typeface = this@StrokedTextView.typeface
        }
    }





    private val THRESHOLD = 0.51f
    private val MAX_FONT_SIZE_DEFAULT_VALUE = 20.0f
    private var widthMeasureSpec = 0
    private var heightMeasureSpec = 0

    // ─── Init ─────────────────────────────────────────────────────

    private fun initialise() {
        maxFontSize = MAX_FONT_SIZE_DEFAULT_VALUE
        mTestPaint = Paint().also { it.set(paint) }
    }

    private fun getStyledAttributes(attr: AttributeSet?) {
        context.obtainStyledAttributes(attr, R.styleable.StrokedTextView).apply {
            // Index 1 is read as a dimension with a 4 px default and index 0 as a colour with a
            // red default. These replace the field initialisers whenever attributes are passed in.
            strokeWidth = getDimensionPixelSize(1, 4).toFloat()
            strokeColor = getColor(0, Color.RED)
            recycle()
        }
    }

    // ─── Measurement & Drawing ────────────────────────────────────

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width handed to the StaticLayout, so lines wrap inside the start padding. End padding is
        // not subtracted here.
        calcWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingStart
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        reinitialzieStaticLayout()
        canvas.save()
        canvas.translate(paddingStart.toFloat(), 0f)
        // The stroke pass runs first so that the fill pass paints over the inner half of the
        // outline and the glyphs stay readable.
        configureForStroke(staticLayoutPaint)
        staticLayout.draw(canvas)
        configureForFill(staticLayoutPaint)
        staticLayout.draw(canvas)
        canvas.restore()
    }

    private fun reinitialzieStaticLayout() {
        staticLayout = StaticLayout.Builder
            .obtain(text,0,text.length,staticLayoutPaint,calcWidth)
            .setLineSpacing(lineSpacingExtra,lineSpacingMultiplier)
            .build()!!
    }

    private fun configureForFill(paint: Paint) {
        paint.style = Paint.Style.FILL
        // Only the default colour of the ColorStateList is used, so pressed or disabled text
        // colours have no effect on the drawing.
        paint.color = textColors.defaultColor
    }

    private fun configureForStroke(paint: Paint) {
        paint.style = Paint.Style.STROKE
        paint.color = strokeColor
        paint.strokeWidth = strokeWidth
    }
    // ─── Auto-Resize Logic ────────────────────────────────────────

    private fun isTooBig(textSize: Float, targetWidth: Int, targetHeight: Int): Boolean {
        // Applies the candidate size to the view itself and calls measure(0, 0), which passes
        // UNSPECIFIED specs, so measuredWidth and measuredHeight give the text's natural size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        measure(0, 0)
        return when (mode) {
            Mode.Both   -> measuredWidth >= targetWidth || measuredHeight >= targetHeight
            Mode.Width  -> measuredWidth >= targetWidth
            else        -> measuredHeight >= targetHeight
        }
    }

    /**
     * Maps the spec modes to the dimensions that are fixed. For example, an EXACTLY width with an
     * AT_MOST height gives Mode.Width.
     */
    private fun getMode(widthMeasureSpec: Int, heightMeasureSpec: Int): Mode {
        val wm = MeasureSpec.getMode(widthMeasureSpec)
        val hm = MeasureSpec.getMode(heightMeasureSpec)
        return when {
            wm == MeasureSpec.EXACTLY && hm == MeasureSpec.EXACTLY -> Mode.Both
            wm == MeasureSpec.EXACTLY -> Mode.Width
            hm == MeasureSpec.EXACTLY -> Mode.Height
            else -> Mode.None
        }
    }

    /**
     * Bisects between 2 and maxFontSize on the glyph bounds at each size. It needs mTestPaint to
     * have been set by initialise, otherwise the !! throws. With hi 20 and lo 2 it tries 11, then
     * 15.5 if 11 fits, and stops once the gap is at most 1. It then applies lo, the largest size
     * tried that fitted inside the padded width and height.
     */
    private fun refitText(text: String, textWidth: Int, textHeight: Int) {
        if (textWidth <= 0) return
        val targetWidth = textWidth - paddingLeft - paddingRight
        val targetHeight = textHeight - paddingTop - paddingBottom

        var hi = maxFontSize
        var lo = 2f
        val testRect = Rect()

        mTestPaint!!.set(paint)
        while (hi - lo > 1f) {
            val size = (hi + lo) / 2
            mTestPaint!!.textSize = size
            mTestPaint!!.getTextBounds(text, 0, text.length, testRect)
            if (testRect.width() >= targetWidth || testRect.height() >= targetHeight)
                hi = size else lo = size
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo)
    }

    private fun resizeText() {
        if (width <= 0 || height <= 0) return
        if (mode == Mode.None) return

        val targetWidth = width
        val targetHeight = height
        inComputation = true

        val hi = maxTextSize.toFloat()
        var lo = minTextSize.toFloat()
        val currentTextSize = textSize

        while (hi - lo > THRESHOLD) {
            lo = (lo + hi) / 2
            isTooBig(lo, targetWidth, targetHeight)
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo)
        measure(widthMeasureSpec, heightMeasureSpec)
        inComputation = false
    }
}
