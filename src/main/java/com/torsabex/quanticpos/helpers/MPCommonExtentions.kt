package com.torsabex.quanticpos.helpers

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.Html
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.google.gson.reflect.TypeToken
import com.torsabex.quanticpos.utils.DoubleClickListener
import com.torsabex.quanticpos.utils.OnSingleClickListener
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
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

// The app's top-level helpers that need nothing of the app but plain values and views: visibility,
// clicks, colours, bitmaps, values read from documents, amounts, text and dates.

//MARK: - Visibility and input

fun View?.show() { this?.visibility = View.VISIBLE }
fun View?.hide() { this?.visibility = View.GONE }
fun View?.invisible() { this?.visibility = View.INVISIBLE }

@JvmName("showView")
fun show(view: View?) = view.show()
@JvmName("hideView")
fun hide(view: View?) = view.hide()
@JvmName("invisibleView")
fun invisible(view: View?) = view.invisible()

fun Context.hideKeyboard() {
    val view = (this as? Activity)?.currentFocus ?: (this as? Activity)?.window?.decorView ?: return
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(context: Context?) = context?.hideKeyboard()

fun View.setAllEnabled(enabled: Boolean) {
    isEnabled = enabled
    if (this is ViewGroup) {
        for (i in 0 until childCount) getChildAt(i).setAllEnabled(enabled)
    }
}

@JvmName("setAllEnabledOf")
fun setAllEnabled(view: View, enabled: Boolean) = view.setAllEnabled(enabled)

/** A click is taken at most once every [interval] ms, so a double tap does not run an action twice. */
fun View.setClickWithDebounce(interval: Int = 600, action: (View?) -> Unit) {
    setOnClickListener(OnSingleClickListener(interval, action))
}

@JvmName("setClickWithDebounceOf")
fun setClickWithDebounce(view: View, action: (View?) -> Unit) = view.setClickWithDebounce(action = action)

fun View.setClickWithLongDebounce(interval: Int, action: (View?) -> Unit) = setClickWithDebounce(interval, action)

fun View.setClickWithDebounceLessInterval(action: (View?) -> Unit) = setClickWithDebounce(300, action)

fun View.setOnDoubleClickListener(action: (View) -> Unit) {
    setOnClickListener(DoubleClickListener(action))
}

/** The texts typed into this field, as they change. */
fun TextView.textChangesFlow(): Flow<String> = callbackFlow {
    val watcher = TextChangesWatcher(this)
    addTextChangedListener(watcher)
    awaitClose { removeTextChangedListener(watcher) }
}

fun showLogs(tag: String, message: String?) {
    Log.d(tag, message ?: "")
}

//MARK: - Colours

/** [color] moved toward white by [factor] (0 keeps it, 1 gives white). */
fun lighterColor(color: Int, factor: Float): Int = ColorUtils.blendARGB(color, Color.WHITE, factor.coerceIn(0f, 1f))

@JvmName("intLighterColor")
fun Int.lighterColor(factor: Float): Int = lighterColor(this, factor)

/** [color] moved toward black by [factor]. */
fun darkenColor(color: Int, factor: Float): Int = ColorUtils.blendARGB(color, Color.BLACK, factor.coerceIn(0f, 1f))

@JvmName("intDarkenColor")
fun Int.darkenColor(factor: Float): Int = darkenColor(this, factor)

//MARK: - Bitmaps

/** Cuts off the rows and columns at the edges that are all [color]. */
fun trimBitmap(bitmap: Bitmap, color: Int): Bitmap {
    val w = bitmap.width
    val h = bitmap.height
    var left = w
    var top = h
    var right = -1
    var bottom = -1
    for (y in 0 until h) {
        for (x in 0 until w) {
            if (bitmap.getPixel(x, y) != color) {
                if (x < left) left = x
                if (x > right) right = x
                if (y < top) top = y
                if (y > bottom) bottom = y
            }
        }
    }
    if (right < left || bottom < top) return bitmap
    return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1)
}

@JvmName("bitmapTrimBitmap")
fun Bitmap.trimBitmap(color: Int): Bitmap = trimBitmap(this, color)

/** This bitmap with [other] below it, both left-aligned. */
fun Bitmap.combine(other: Bitmap): Bitmap {
    val result = Bitmap.createBitmap(maxOf(width, other.width), height + other.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    canvas.drawColor(Color.WHITE)
    canvas.drawBitmap(this, 0f, 0f, null)
    canvas.drawBitmap(other, 0f, height.toFloat(), null)
    return result
}

/** This bitmap with [other] centred below it. */
fun Bitmap.combineInCenter(other: Bitmap): Bitmap {
    val w = maxOf(width, other.width)
    val result = Bitmap.createBitmap(w, height + other.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    canvas.drawColor(Color.WHITE)
    canvas.drawBitmap(this, ((w - width) / 2).toFloat(), 0f, null)
    canvas.drawBitmap(other, ((w - other.width) / 2).toFloat(), height.toFloat(), null)
    return result
}

//MARK: - Values read from documents and JSON (numbers may arrive as Int, Long, Double or text)

fun fromAnyToInt(value: Any?): Int? = when (value) {
    null -> null
    is Number -> value.toInt()
    is Boolean -> if (value) 1 else 0
    is String -> value.trim().toIntOrNull() ?: value.trim().toDoubleOrNull()?.toInt()
    else -> null
}

fun fromAnyToDouble(value: Any?): Double? = when (value) {
    null -> null
    is Number -> value.toDouble()
    is Boolean -> if (value) 1.0 else 0.0
    is String -> value.trim().toDoubleOrNull()
    else -> null
}

fun fromAnyToLong(value: Any?): Long? = when (value) {
    null -> null
    is Number -> value.toLong()
    is String -> value.trim().toLongOrNull() ?: value.trim().toDoubleOrNull()?.toLong()
    else -> null
}

fun fromAnyToFloat(value: Any?): Float? = fromAnyToDouble(value)?.toFloat()

@JvmName("anyToInt")
fun Any?.fromAnyToInt(): Int? = fromAnyToInt(this)
@JvmName("anyToDouble")
fun Any?.fromAnyToDouble(): Double? = fromAnyToDouble(this)
@JvmName("anyToLong")
fun Any?.fromAnyToLong(): Long? = fromAnyToLong(this)
@JvmName("anyToFloat")
fun Any?.fromAnyToFloat(): Float? = fromAnyToFloat(this)

/** True for null and for zero of any number type. */
fun isNilOrZero(value: Number?): Boolean = value == null || value.toDouble() == 0.0

@JvmName("numberIsNilOrZero")
fun Number?.isNilOrZero(): Boolean = isNilOrZero(this)

fun getGreaterThanZero(value: Double?): Boolean = (value ?: 0.0) > 0.0

@JvmName("doubleGreaterThanZero")
fun Double?.getGreaterThanZero(): Boolean = getGreaterThanZero(this)

@JvmName("getGreaterThanZeroInt")
fun Int?.getGreaterThanZero(): Boolean = (this ?: 0) > 0

val Double?.greaterThanZero: Boolean @JvmName("doubleIsGreaterThanZero") get() = (this ?: 0.0) > 0.0

fun <T : Any> T.deepCopy(): T = MPGlobals.mpJsonParser.fromJson(MPGlobals.mpJsonParser.toJson(this), this::class.java)

// An exception is written as its text: Gson cannot write a Throwable (its cause field refers to itself).
fun toJsonString(value: Any?): String? = value?.let { MPGlobals.mpJsonParser.toJson(if (it is Throwable) it.toString() else it) }

@JvmName("anyToJsonString")
fun Any?.toJsonString(): String? = toJsonString(this)

/** A JSON text read into [T] (e.g. a map); null when it is not JSON. */
inline fun <reified T> String.getJsonObject(): T? = try {
    MPGlobals.mpJsonParser.fromJson<T>(this, object : TypeToken<T>() {}.type)
} catch (e: Exception) {
    null
}

inline fun <reified T> ResponseBody.getJsonObject(): T? = string().getJsonObject<T>()

/** The message of an error body: its "message", "error" or "errMessage" field, else the text itself. */
fun String.errorMessage(): String {
    val map: Map<String, Any>? = try {
        MPGlobals.mpJsonParser.fromJson(this, MPUtilityConvertJsonStringMapToken().type)
    } catch (e: Exception) {
        null
    }
    map ?: return this
    return (map["message"] ?: map["error"] ?: map["errMessage"])?.toString() ?: this
}

fun JSONObject.toMap(): HashMap<String, Any?> {
    val map = HashMap<String, Any?>()
    keys().forEach { key -> map[key] = jsonValue(opt(key)) }
    return map
}

private fun jsonValue(value: Any?): Any? = when (value) {
    JSONObject.NULL -> null
    is JSONObject -> value.toMap()
    is JSONArray -> (0 until value.length()).map { jsonValue(value.opt(it)) }
    else -> value
}

/** Writes each non-null value of [dict] into this document. */
fun com.couchbase.lite.MutableDocument.setNonNullValue(dict: Map<String, Any?>) {
    dict.forEach { (key, value) -> if (value != null) setValue(key, value) }
}

//MARK: - Amounts (money is rounded half up to cents)

fun roundTo2Decimal(value: Double?): Double =
    BigDecimal.valueOf(value ?: 0.0).setScale(2, RoundingMode.HALF_UP).toDouble()

@JvmName("doubleRoundTo2Decimal")
fun Double.roundTo2Decimal(): Double = roundTo2Decimal(this)

/** Cash rounding to the nearest 0.05. */
fun Double.roundToNickel(): Double = (this * 20.0).roundToInt() / 20.0

/** Up to the next 0.25. */
fun Double.quarterRoundUp(): Double = ceil(roundTo2Decimal(this) * 4.0) / 4.0

/** To the nearest whole number. */
fun nearestRounding(value: Double): Double = Math.round(value).toDouble()

@JvmName("doubleNearestRounding")
fun Double.nearestRounding(): Double = nearestRounding(this)

/** "1234.5" -> "1234.50". */
fun getAmountDoubleDigitDecimal(value: Double?): String = String.format(Locale.US, "%.2f", roundTo2Decimal(value))

@JvmName("doubleAmountDoubleDigitDecimal")
fun Double?.getAmountDoubleDigitDecimal(): String = getAmountDoubleDigitDecimal(this)

/** "2.0" -> "2", "2.5" -> "2.5". */
fun avoidDecimalZero(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else String.format(Locale.US, "%.2f", value).trimEnd('0').trimEnd('.')

@JvmName("doubleAvoidDecimalZero")
fun Double.avoidDecimalZero(): String = avoidDecimalZero(this)

//MARK: - Text

fun toUpper(text: String?): String = (text ?: "").uppercase()
fun toLower(text: String?): String = (text ?: "").lowercase()

@JvmName("stringToUpper")
fun String?.toUpper(): String = toUpper(this)
@JvmName("stringToLower")
fun String?.toLower(): String = toLower(this)

/** Each word starts with a capital and goes on in small letters. */
fun toCapsWords(text: String?): String =
    (text ?: "").split(" ").joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.titlecase(Locale.getDefault()) } }

@JvmName("stringToCapsWords")
fun String?.toCapsWords(): String = toCapsWords(this)

/** The first letter of the text in capitals. */
fun toCapsSentences(text: String?): String = (text ?: "").replaceFirstChar { it.titlecase(Locale.getDefault()) }

@JvmName("stringToCapsSentences")
fun String?.toCapsSentences(): String = toCapsSentences(this)

/** A name as shown: HTML entities decoded, trimmed, and each word begun with a capital. */
fun formatName(name: String?): String =
    (name ?: "").htmlDecoded().trim().split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.getDefault()) } }

@JvmName("stringFormatName")
fun String?.formatName(): String = formatName(this)

fun htmlDecoded(text: String?): String {
    if (text.isNullOrEmpty()) return ""
    return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString()
}

@JvmName("stringHtmlDecoded")
fun String?.htmlDecoded(): String = htmlDecoded(this)

fun urlDecoded(text: String?): String = try {
    URLDecoder.decode(text ?: "", "UTF-8")
} catch (e: Exception) {
    text ?: ""
}

@JvmName("stringUrlDecoded")
fun String?.urlDecoded(): String = urlDecoded(this)

fun removeAllSpaces(text: String?): String = (text ?: "").replace("\\s".toRegex(), "")

@JvmName("stringRemoveAllSpaces")
fun String?.removeAllSpaces(): String = removeAllSpaces(this)

/** The digits and the decimal point of the text. */
fun getOnlyNumericDigits(text: String?): String = (text ?: "").filter { it.isDigit() || it == '.' }

@JvmName("stringOnlyNumericDigits")
fun String?.getOnlyNumericDigits(): String = getOnlyNumericDigits(this)

fun String?.getOnlyAlphbets(): String = (this ?: "").filter { it.isLetter() }

/** The number's digits put into Constants.phoneNumberPattern, where each # takes one digit. */
fun formatPhoneNumber(phone: String?): String {
    val digits = (phone ?: "").filter { it.isDigit() }
    if (digits.length != Constants.mobileNumberValidCount) return phone ?: ""
    val sb = StringBuilder()
    var i = 0
    for (ch in Constants.phoneNumberPattern) {
        if (ch == '#') {
            if (i < digits.length) sb.append(digits[i++])
        } else sb.append(ch)
    }
    return sb.toString()
}

@JvmName("stringFormatPhoneNumber")
fun String?.formatPhoneNumber(): String = formatPhoneNumber(this)

/** A phone number is valid with exactly Constants.mobileNumberValidCount digits. */
fun isValidMobile(text: CharSequence?): Boolean = (text ?: "").count { it.isDigit() } == Constants.mobileNumberValidCount

@JvmName("charsIsValidMobile")
fun CharSequence?.isValidMobile(): Boolean = isValidMobile(this)

fun isValidEmail(text: CharSequence?): Boolean = !text.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(text).matches()

@JvmName("charsIsValidEmail")
fun CharSequence?.isValidEmail(): Boolean = isValidEmail(this)

fun isValidUrl(text: String?): Boolean = !text.isNullOrEmpty() && Patterns.WEB_URL.matcher(text).matches()

@JvmName("stringIsValidUrl")
fun String?.isValidUrl(): Boolean = isValidUrl(this)

/** [base] and [path] with one slash between them. */
fun String?.join(path: String?): String {
    val base = this ?: ""
    return (if (base.isEmpty() || base.endsWith("/")) base else "$base/") + (path ?: "").removePrefix("/")
}

fun StringBuilder.appendWithSeparator(text: String): StringBuilder {
    if (isNotEmpty()) append(" | ")
    return append(text)
}

@JvmName("appendWithSeparatorOf")
fun appendWithSeparator(builder: StringBuilder, text: String): StringBuilder = builder.appendWithSeparator(text)

var StringBuilder.length: Int
    get() = this.length
    set(value) = setLength(value)

//MARK: - Dates and signatures

/** This date in UTC as "yyyy-MM-dd'T'HH:mm:ss'Z'". */
fun Date.getCurrentGMTTimeUTCFormat(): String {
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    return sdf.format(this)
}

/** HMAC-SHA256 of [message] (the bytes of [data]) under [key]; null if it fails. */
fun hmacSHA256Sign(data: String, message: ByteArray, key: ByteArray): ByteArray? = try {
    val mac = Mac.getInstance("HmacSHA256")
    mac.init(SecretKeySpec(key, "HmacSHA256"))
    mac.doFinal(message)
} catch (e: Exception) {
    showLogs("hmacSHA256Sign", "${e.message} for $data")
    null
}

fun hmacSHA256Verify(data: String, message: ByteArray, key: ByteArray, signature: ByteArray): Boolean =
    hmacSHA256Sign(data, message, key)?.let { java.security.MessageDigest.isEqual(it, signature) } ?: false

/** The property form of getOnlyNumericDigits: the digits and the decimal point of the text. */
val String.onlyNumericDigits: String
    @JvmName("onlyNumericDigitsOf") get() = getOnlyNumericDigits(this)

/** The message with the word "Error" before it, as error alerts show it. */
fun String.prependErrorText(): String = localizedString(com.torsabex.quanticpos.R.string.Error) + ": " + this

/** The message with the word "Success" before it, as success alerts show it. */
fun String.prependSuccessText(): String = localizedString(com.torsabex.quanticpos.R.string.success) + ": " + this
