package com.torsabex.quanticpos.helpers

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.google.gson.reflect.TypeToken
import com.torsabex.quanticpos.localization.LocaleHelper
import com.torsabex.quanticpos.utils.DoubleClickListener
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.utils.OnSingleClickListener
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

class MPExtentions {

    companion object {
        // Cache for parsed colors to avoid repeated parsing
        private val colorCache = ConcurrentHashMap<String, Int>()

        /**
         * Converts a hex color string to an integer color value
         * @param hexString The hex color string (e.g., "#FF0000", "#ff0000", "FF0000", or "ff0000")
         * @return The parsed color as an Int, or the primary theme color if parsing fails
         */
        fun getColorFromHexString(hexString: String): Int {
            // A failed parse is never cached, so a bad string is parsed again on every call and
            // always yields the theme primary color.
            return try {
                // Normalize the input: trim whitespace and ensure it starts with #
                val normalizedHex = hexString.trim().let {
                    // The prefix lets bare "FF0000" parse, and uppercasing makes "#ff0000" and
                    // "ff0000" share one cache key.
                    if (!it.startsWith("#")) "#$it" else it
                }.uppercase()

                // Check cache first
                colorCache[normalizedHex] ?: run {
                    val parsedColor = Color.parseColor(normalizedHex)
                    // Cache the parsed color
                    colorCache[normalizedHex] = parsedColor
                    parsedColor
                }
            } catch (e: Exception) {
                // Fallback to primary theme color if parsing fails
                MPTheme.getPrimaryColor()
            }
        }
    }
}

//MARK: - Strings of the chosen language

private val localizedContexts = ConcurrentHashMap<String, Context>()

/** The text of [id] in the language chosen on the login screen (LocaleHelper), not the device's. */
fun localizedString(id: Int): String {
    val base = MPGlobalCache.globalContext
    val language = LocaleHelper.getLanguage(base) ?: Locale.getDefault().language
    val ctx = localizedContexts.getOrPut(language) {
        val config = Configuration(base.resources.configuration)
        config.setLocale(Locale(language))
        base.createConfigurationContext(config)
    }
    return ctx.getString(id)
}

@JvmName("localizedStringOf")
fun Int.localizedString(): String = localizedString(this)

val Int.localizedString: String get() = localizedString(this)

//MARK: - Sizes

/** A dimension resource (sdp/ssp) in pixels. */
fun customSizeDimens(id: Int): Float = MPGlobalCache.globalContext.resources.getDimension(id)

@JvmName("customSizeDimensOf")
fun Int.customSizeDimens(): Float = customSizeDimens(this)

/** Sets the text size to the dimension resource [id] (an ssp size), in pixels. */
fun TextView.setCustomTextSize(id: Int) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, customSizeDimens(id))
}

@JvmName("setCustomTextSizeOf")
fun setCustomTextSize(view: TextView, id: Int) = view.setCustomTextSize(id)

/** The text size of the dimension resource [id], in pixels, for spans. */
fun setCustomTextSize(id: Int): Float = customSizeDimens(id)

/** The text size of this dimension resource, in pixels (the form `R.dimen.x.setCustomTextSize()`). */
@JvmName("setCustomTextSizeOfRes")
fun Int.setCustomTextSize(): Float = customSizeDimens(this)

/** Receipt text sizes grow by [additionTextSize] pixels, the receipt's font-size setting. */
fun TextView.setCustomTextSizeForReceipt(id: Int, additionTextSize: Number?) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, customSizeDimens(id) + (additionTextSize?.toFloat() ?: 0f))
}

@JvmName("setCustomTextSizeForReceiptOf")
fun setCustomTextSizeForReceipt(view: TextView, id: Int, additionTextSize: Number?) =
    view.setCustomTextSizeForReceipt(id, additionTextSize)

/** [value] dp in pixels. */
fun sizeInDP(context: Context, value: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()

@JvmName("sizeInDPOf")
fun Context.sizeInDP(value: Float): Int = sizeInDP(this, value)

/** [value] pixels in dp; [value] may be a number or a numeric text. */
fun pixelToDP(context: Context, value: Any?): Float {
    val px = fromAnyToFloat(value) ?: 0f
    return px / context.resources.displayMetrics.density
}

fun Number.fromPixelToSp(): Float = toFloat() / MPGlobalCache.globalContext.resources.displayMetrics.scaledDensity

val phoneWidth: Int get() = MPGlobalCache.globalContext.resources.displayMetrics.widthPixels
val phoneHeight: Int get() = MPGlobalCache.globalContext.resources.displayMetrics.heightPixels

@JvmName("phoneWidthOf")
fun getPhoneWidth(): Int = phoneWidth
@JvmName("phoneHeightOf")
fun getPhoneHeight(): Int = phoneHeight

//MARK: - Backgrounds, borders and ripples

private fun Number.radiusPx(): Float = toFloat()

private fun shape(color: Int, radius: Float): GradientDrawable = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    cornerRadius = radius
    setColor(color)
}

/** A border of [borderColor] with the given side widths around a fill of [bgColor]. */
private fun borderDrawable(borderColor: Int, bgColor: Int, left: Int, top: Int, right: Int, bottom: Int, radius: Float): LayerDrawable {
    val layer = LayerDrawable(arrayOf(shape(borderColor, radius), shape(bgColor, radius)))
    layer.setLayerInset(1, left, top, right, bottom)
    return layer
}

/**
 * Side widths are left, top, right, bottom. Callers also name them by other words (borderWidth,
 * strokeWidth or all for all four sides, bottomLine for the bottom); a named side wins over the
 * positional one. The border color may come as color, strokeColor or colorStroke and the fill as
 * backgroundColor or colorBg; a missing one is transparent. topBorderColor draws a top line of the
 * default border width in that color where no top width is given. leftMargin, topMargin and
 * rightMargin name the left, top and right widths; with them, borderWidth is the bottom width.
 */
fun View.addBorderWithBg(borderColor: Int? = null, bgColor: Int? = null, left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0,
                         cornerRadius: Number? = 0, borderWidth: Number? = null, leftBorder: Int? = null, topBorder: Int? = null,
                         rightBorder: Int? = null, bottomBorder: Int? = null, borderwidth: Int? = null,
                         rightBorderWidth: Int? = null, bottomBorderWidth: Int? = null, borderLeft: Int? = null,
                         borderRight: Int? = null, borderWidthA: Int? = null, borderWidthB: Int? = null,
                         borderWidthC: Int? = null, borderWidthD: Int? = null, bb: Int? = null, radius: Number? = null,
                         roundedCorner: Number? = null, borderWidthTop: Int? = null, borderWidthBottom: Int? = null,
                         color: Int? = null, strokeColor: Int? = null, colorStroke: Int? = null,
                         backgroundColor: Int? = null, colorBg: Int? = null, strokeWidth: Number? = null,
                         all: Number? = null, bottomLine: Int? = null, topBorderColor: Int? = null,
                         leftMargin: Int? = null, topMargin: Int? = null, rightMargin: Int? = null) {
    val sidesNamed = leftMargin != null || topMargin != null || rightMargin != null
    val allSides = (if (sidesNamed) strokeWidth ?: all else borderWidth ?: strokeWidth ?: all)?.toInt()
    val l = leftMargin ?: leftBorder ?: borderLeft ?: borderWidthA ?: allSides ?: left
    val t = topMargin ?: topBorder ?: borderwidth ?: borderWidthB ?: borderWidthTop ?: allSides
        ?: (if (topBorderColor != null && top == 0) MPUtility.kDefaultBorderWidth() else top)
    val r = rightMargin ?: rightBorder ?: rightBorderWidth ?: borderRight ?: borderWidthC ?: allSides ?: right
    val b = bottomBorder ?: bottomBorderWidth ?: borderWidthD ?: bb ?: borderWidthBottom ?: bottomLine ?: (if (sidesNamed) borderWidth?.toInt() else null) ?: allSides ?: bottom
    val stroke = topBorderColor ?: borderColor ?: color ?: strokeColor ?: colorStroke ?: Color.TRANSPARENT
    val fill = bgColor ?: backgroundColor ?: colorBg ?: Color.TRANSPARENT
    background = borderDrawable(stroke, fill, l, t, r, b, (radius ?: roundedCorner ?: cornerRadius ?: 0).radiusPx())
}

@JvmName("addBorderWithBgOf")
fun addBorderWithBg(view: View, borderColor: Int? = null, backgroundColor: Int? = null, left: Int = 0, top: Int = 0, right: Int = 0,
                    bottom: Int = 0, radius: Number = 0, bb: Int? = null, colorStroke: Int? = null, colorBg: Int? = null,
                    strokeWidth: Number? = null) =
    view.addBorderWithBg(borderColor ?: colorStroke, backgroundColor ?: colorBg, left, top, right, bb ?: bottom, radius,
        borderWidth = strokeWidth)

fun View.addBorderTopRadiusWithBg(borderColor: Int, bgColor: Int, left: Int, top: Int, right: Int, bottom: Int, radius: Number) {
    val r = radius.radiusPx()
    val radii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
    val border = GradientDrawable().apply { setColor(borderColor); cornerRadii = radii }
    val fill = GradientDrawable().apply { setColor(bgColor); cornerRadii = radii }
    val layer = LayerDrawable(arrayOf(border, fill))
    layer.setLayerInset(1, left, top, right, bottom)
    background = layer
}

fun View.addDashBorderWithBg(borderColor: Int, bgColor: Int, left: Int, top: Int, right: Int, bottom: Int, radius: Number = 0) {
    background = GradientDrawable().apply {
        setColor(bgColor)
        cornerRadius = radius.radiusPx()
        val width = maxOf(left, top, right, bottom, 1)
        setStroke(width, borderColor, width * 4f, width * 2f)
    }
}

fun View.addBorder(color: Int, left: Int, top: Int, right: Int, bottom: Int) =
    addBorderWithBg(color, Color.TRANSPARENT, left, top, right, bottom)

/** A border on the given sides only, over a white fill; [radius] rounds the corners. */
fun View.addSimpleBorder(color: Int, left: Int, top: Int, right: Int, bottom: Int, radius: Int = 0) =
    addBorderWithBg(color, MPTheme.whiteColor, left, top, right, bottom, radius)

fun View.addSimpleBorderWithoutRippleEffect(color: Int, borderWidth: Int? = null, bottom: Int? = null, bottomThickness: Int? = null) {
    val b = bottom ?: bottomThickness
    if (b != null && borderWidth == null) addBorderWithBg(color, MPTheme.whiteColor, 0, 0, 0, b)
    else addBorderWithBg(color, MPTheme.whiteColor, borderWidth = borderWidth ?: 0)
}

fun View.addSimpleBorderWithRadius(borderColor: Int, bgColor: Int, borderWidth: Int, radius: Number) {
    background = GradientDrawable().apply {
        setColor(bgColor)
        cornerRadius = radius.radiusPx()
        setStroke(borderWidth, borderColor)
    }
}

fun View.addCornerRadius(color: Int, radius: Number) {
    background = shape(color, radius.radiusPx())
}

@JvmName("addCornerRadiusOf")
fun addCornerRadius(view: View, color: Int, radius: Number) = view.addCornerRadius(color, radius)

/** A fill of [bgColor] that ripples in [rippleColor] on touch. */
fun View.addRippleEffect(rippleColor: Int, bgColor: Int) = addRippleEffectWithRadius(bgColor, rippleColor, 0)

@JvmName("addRippleEffectOf")
fun addRippleEffect(view: View, rippleColor: Int, bgColor: Int) = view.addRippleEffect(rippleColor, bgColor)

fun View.addRippleEffectWithRadius(bgColor: Int, rippleColor: Int, radius: Number) {
    val content = shape(bgColor, radius.radiusPx())
    background = RippleDrawable(ColorStateList.valueOf(rippleColor), content, shape(Color.WHITE, radius.radiusPx()))
}

fun View.addBorderWithBgNRippleColor(borderColor: Int, bgColor: Int, rippleColor: Int, left: Int, top: Int, right: Int,
                                     bottom: Int, radius: Number = 0) {
    val content = borderDrawable(borderColor, bgColor, left, top, right, bottom, radius.radiusPx())
    background = RippleDrawable(ColorStateList.valueOf(rippleColor), content, shape(Color.WHITE, radius.radiusPx()))
}

@JvmName("addBorderWithBgNRippleColorOf")
fun addBorderWithBgNRippleColor(view: View, borderColor: Int, bgColor: Int, rippleColor: Int, left: Int, top: Int,
                                right: Int, bottom: Int, radius: Number = 0) =
    view.addBorderWithBgNRippleColor(borderColor, bgColor, rippleColor, left, top, right, bottom, radius)

/** A round background of [bgColor], ringed in [borderColor] when one is given. */
fun View.setCircleView(bgColor: Int, borderColor: Int? = null) {
    background = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(bgColor)
        borderColor?.let { setStroke(MPUtility.kDefaultBorderWidth(), it) }
    }
}

@JvmName("setCircleViewOf")
fun setCircleView(view: View, bgColor: Int, borderColor: Int? = null) = view.setCircleView(bgColor, borderColor)

fun View.setCircleViewWithRipple(bgColor: Int, rippleColor: Int) {
    val content = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(bgColor) }
    background = RippleDrawable(ColorStateList.valueOf(rippleColor), content, null)
}

/** [color] when enabled, [disabledColor] when not, with rounded corners. */
fun View.addBgStateColor(color: Int, disabledColor: Int, radius: Number) {
    val states = StateListDrawable()
    states.addState(intArrayOf(-android.R.attr.state_enabled), shape(disabledColor, radius.radiusPx()))
    states.addState(intArrayOf(), shape(color, radius.radiusPx()))
    background = states
}

/** The rounded tag behind a price. */
fun View.createPriceBg(radius: Number) {
    background = shape(MPTheme.whiteColor, radius.radiusPx())
}

/** A dashed line as the background of [view], or none when [show] is false. */
fun createDashStroke(view: View, show: Boolean) {
    if (!show) {
        view.background = null
        return
    }
    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    view.background = GradientDrawable().apply {
        shape = GradientDrawable.LINE
        setStroke(MPUtility.kDefaultBorderWidth(), MPTheme.darkColor, 8f, 4f)
    }
}

/** Colours the first [part] of the view's text in [color]. */
fun TextView.changePartialColor(part: String?, color: Int) {
    val full = text?.toString() ?: return
    if (part.isNullOrEmpty()) return
    val start = full.indexOf(part)
    if (start < 0) return
    val spannable = SpannableString(full)
    spannable.setSpan(ForegroundColorSpan(color), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = spannable
}

/** Makes each text of [links] in the view's text a link that runs its listener. */
fun makeLinks(textView: TextView, vararg links: Pair<String, View.OnClickListener>) {
    val full = textView.text?.toString() ?: return
    val spannable = SpannableString(full)
    for (link in links) {
        val start = full.indexOf(link.first)
        if (start < 0) continue
        val span = object : ClickableSpan() {
            override fun onClick(widget: View) {
                link.second.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = true
            }
        }
        spannable.setSpan(span, start, start + link.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    textView.movementMethod = LinkMovementMethod.getInstance()
    textView.setText(spannable, TextView.BufferType.SPANNABLE)
}

//MARK: - Amounts with the location's currency

/** "$1,234.50", "-$5.00": the location's currency sign before the amount. */
fun getAmountWithCurrency(value: Double?): String {
    val amount = roundTo2Decimal(value)
    val text = String.format(Locale.US, "%,.2f", kotlin.math.abs(amount))
    return (if (amount < 0) "-" else "") + MPCommonFunctions.currencyIcon + text
}

@JvmName("doubleAmountWithCurrency")
fun Double?.getAmountWithCurrency(): String = getAmountWithCurrency(this)

/** The value's text, or "" for null. */
fun Any?.toStringOrEmpty(): String = this?.toString() ?: ""

/** True when the value rounds to 0.00. */
fun roundedZeroCheck(value: Double): Boolean = roundTo2Decimal(value) == 0.0
