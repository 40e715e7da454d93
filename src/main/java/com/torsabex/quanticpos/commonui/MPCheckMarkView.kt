/*
 * Draws a tappable checkbox inside MPBaseView as two text labels: an icon glyph and a one-line
 * caption. Tapping the view flips isChecked. Its setter swaps the icon between the checked and
 * unchecked glyphs and redoes the layout if layout parameters exist, and then the listener is told
 * the new state. setFrameOfView puts the icon at the left edge with the caption after it.
 * getRequiredWidth and getRequiredHeight report the size that layout needs, so callers can size
 * the view before giving it parameters. Many members exist as both a method and a property, and
 * JvmName keeps their JVM signatures from clashing.
 */
package com.torsabex.quanticpos.commonui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPCheckMarkView(ctx: Context, checkmarkLister: MPCheckMarkViewListner? = null) : MPBaseView(ctx) {

    private var isCheckBoxEnabled = true
    private lateinit var lblCheckmark: MaterialTextView
    private lateinit var lblCheckMarkText: MaterialTextView
    private val ctx = ctx
    private var checkOnly = false

    /**
     * The initializer sets the field directly, so the setter and its icon swap run only on later
     * assignments.
     */
    var isChecked = false
        set(value) {
            field = value
            setCheckmarkStateChanged(value)
        }

    // Some callers ask with isChecked().
    @JvmName("isCheckedValue")
    fun isChecked(): Boolean = isChecked

    private var checkMarkChecked = this.ctx.getString(R.string.icon_checkbox_checked)
    private var checkMarkUnChecked = this.ctx.getString(R.string.icon_checkbox_unchecked)
    var checkmarkLister : MPCheckMarkViewListner? = checkmarkLister

    // Call forms some callers use for isChecked and checkmarkLister.
    @JvmName("setCheckedValue")
    fun setChecked(value: Boolean) {
        isChecked = value
    }

    @JvmName("setCheckmarkListerValue")
    fun setCheckmarkLister(listener: MPCheckMarkViewListner?) {
        checkmarkLister = listener
    }

    /**
     * This block runs after the property initializers above it, so the glyph strings and the
     * listener are already set; captionSizeRes is initialized after it.
     */
    init {
        initializeAllViews(ctx)
    }

    fun initializeAllViews(cntxt: Context) {
        lblCheckmark = MaterialTextView(cntxt)
        lblCheckMarkText = MaterialTextView(cntxt)
        addView(lblCheckMarkText)
        addView(lblCheckmark)
        designScreenUI()
        setDataForView()
    }

    fun designScreenUI() {
        lblCheckmark.setTextColor(MPTheme.primaryColor)
        lblCheckMarkText.setTextColor(MPTheme.darkColor)
        lblCheckmark.typeface = MPTheme.fontIcon
        lblCheckMarkText.typeface = MPTheme.regularFont
        lblCheckmark.setCustomTextSize(R.dimen._11ssp)
        lblCheckMarkText.setCustomTextSize(R.dimen._8ssp)
        lblCheckMarkText.maxLines = 1
        lblCheckMarkText.isSingleLine = true
        lblCheckMarkText.ellipsize = TextUtils.TruncateAt.END
        // The whole view takes the tap, not just the icon; after setCheckBoxEnabled(false), taps
        // are ignored.
        setOnClickListener {
            if (isCheckBoxEnabled)
            {
                clickToCheckmarkButton()
            }

        }
    }

    fun setDataForView() {
        // This is a fixed starting glyph; the checked and unchecked glyphs replace it only once
        // isChecked is assigned. measure(0, 0) uses an unspecified measure spec, which gives the
        // label its natural size.
        lblCheckmark.text = "\ue905"
        lblCheckmark.measure(0, 0)
    }

    fun setCheckmarkState(isChek: Boolean)
    {
        isChecked = isChek
    }

    private fun setCheckmarkStateChanged(isChek: Boolean) {
        if (isChek) {
            lblCheckmark.text = checkMarkChecked
        } else {
            lblCheckmark.text = checkMarkUnChecked
        }

        // setFrameOfView reads layoutParams.height, so the layout is redone only after the view
        // has been given parameters.
        if (this.layoutParams != null) setFrameOfView()
    }

    fun setCheckmarkText(text: String) {
        lblCheckMarkText.text = text
        lblCheckMarkText.measure(0, 0)
        lblCheckmark.measure(0, 0)
    }

    fun setCheckmarkTextColor(color: Int) {
        lblCheckMarkText.setTextColor(color)
    }

    fun setCheckmarkTextTypeFace(typeface: Typeface?) {
        lblCheckMarkText.typeface = typeface
    }

    /**
     * This only stores the glyph; the icon on screen changes at the next isChecked assignment.
     */
    fun setCheckmarkCheckedIcon(text: String) {
        checkMarkChecked = text
    }

    fun setCheckmarkUnCheckedIcon(text: String) {
        checkMarkUnChecked = text
    }

    fun setCheckBoxColor(color: Int) {
        lblCheckmark.setTextColor(color)
    }

    fun setTextSize(fontSize: Int)
    {
        lblCheckMarkText.setCustomTextSize(fontSize)
    }

    fun setCheckBoxSize(fontSize: Int)
    {
        lblCheckmark.setCustomTextSize(fontSize)
    }

    fun setCheckBoxTextSize(fontSize: Int)
    {
        lblCheckMarkText.setCustomTextSize(fontSize)
    }

    fun getCheckmarkState(): Boolean {
        return isChecked
    }

    /** Property forms of the checkmark accessors, for Kotlin callers. */
    var checkmarkState: Boolean
        @JvmName("checkmarkStateValue") get() = getCheckmarkState()
        @JvmName("checkmarkStateValueSet") set(value) = setCheckmarkState(value)

    var checkmarkText: String
        @JvmName("checkmarkTextValue") get() = lblCheckMarkText.text.toString()
        @JvmName("checkmarkTextValueSet") set(value) = setCheckmarkText(value)

    var checkmarkTextColor: Int
        @JvmName("checkmarkTextColorValue") get() = lblCheckMarkText.currentTextColor
        @JvmName("checkmarkTextColorValueSet") set(value) = setCheckmarkTextColor(value)

    var checkBoxColor: Int
        @JvmName("checkBoxColorValue") get() = lblCheckmark.currentTextColor
        @JvmName("checkBoxColorValueSet") set(value) = setCheckBoxColor(value)

    var checked: Boolean
        @JvmName("checkedValue") get() = isChecked
        @JvmName("checkedValueSet") set(value) { isChecked = value }

    val checkBox: MaterialTextView
        @JvmName("checkBoxValue") get() = getCheckBox()

    /** The caption's size as a dimension resource; setting it is setTextSize. */
    private var captionSizeRes = 0
    /**
     * Holds the last dimension resource passed here, so it reads 0 until set, even though
     * designScreenUI already gave the caption a size.
     */
    var textSize: Int
        @JvmName("textSizeValue") get() = captionSizeRes
        @JvmName("textSizeValueSet") set(value) {
            captionSizeRes = value
            setTextSize(value)
        }

    /**
     * Call this only once layoutParams is set. The icon sits at x 0, centred in this view's
     * height, and the caption starts at the icon's width plus the padding, centred against the
     * icon.
     */
    fun setFrameOfView() {
        val selfHeight = this.layoutParams.height
        lblCheckmark.measure(0, 0)
        val yPos = MPUtility.centerOrigin(selfHeight, lblCheckmark.measuredHeight)
        val width = lblCheckmark.measuredWidth
        lblCheckmark.layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, width, lblCheckmark.measuredHeight)

        lblCheckMarkText.measure(0, 0)
        val xPos = lblCheckmark.measuredWidth + MPUtility.kDefaultExtraSmallMediumPadding()
        lblCheckMarkText.layoutParams = MPUtility.getConstraintLayoutParam(xPos, MPUtility.centerOriginByViewV(lblCheckmark, lblCheckMarkText))
    }

    private fun clickToCheckmarkButton() {

        // With setCheckOnlyEnabled(true), a tap can check the box but never uncheck it, and a tap
        // on a checked box sends no callback.
        if (checkOnly && isChecked){
            return
        }
        if (isChecked) {
            setCheckmarkState(false)
        } else {
            setCheckmarkState(true)
        }
        // Both overloads fire after the state change, so listeners see the new value; each does
        // nothing unless overridden.
        checkmarkLister?.clickToCheckMarkView(isChecked)
        checkmarkLister?.clickToCheckMarkView(isChecked,this)
    }

    /**
     * Caption width plus icon width plus the same padding gap used in setFrameOfView.
     */
    // Callers read it as a property too.
    val requiredWidth: Int
        @JvmName("requiredWidthValue") get() = getRequiredWidth()

    /**
     * Measures both labels at their natural size and adds the two widths plus the padding; for
     * example, a caption of 120 and an icon of 30 give 150 plus the padding.
     */
    fun getRequiredWidth(): Int {
        var height = 0

        lblCheckMarkText.measure(0, 0)
        lblCheckmark.measure(0, 0)
        height += lblCheckMarkText.measuredWidth
        height += lblCheckmark.measuredWidth
        height += MPUtility.kDefaultExtraSmallMediumPadding()

        return height
    }

    /**
     * The taller of the two labels, since both share one row.
     */
    // Callers read it as a property too.
    val requiredHeight: Int
        @JvmName("requiredHeightValue") get() = getRequiredHeight()

    fun getRequiredHeight(): Int {
        var height = 0

        lblCheckMarkText.measure(0, 0)
        lblCheckmark.measure(0, 0)
        height = maxOf(lblCheckMarkText.measuredHeight, lblCheckmark.measuredHeight)

        return height
    }

    fun getCheckBox(): MaterialTextView {
        return lblCheckmark
    }

    fun setCheckBoxEnabled(status: Boolean)
    {
        isCheckBoxEnabled = status
    }

    fun setCheckOnlyEnabled(status: Boolean)
    {
        checkOnly = status
    }
}
