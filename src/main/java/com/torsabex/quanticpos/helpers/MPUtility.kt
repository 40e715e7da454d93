package com.torsabex.quanticpos.helpers

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.style.TypefaceSpan
import android.util.Base64
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ListAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.BuildConfig
import com.torsabex.quanticpos.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import retrofit2.HttpException

/**
 * Shared helpers of the app: layout params for the hand-positioned views, the default paddings and
 * sizes (all in sdp/ssp so they scale with the screen), flavor and device checks, dates, JSON maps
 * and bitmaps.
 */
@SuppressLint("StaticFieldLeak")
object MPUtility {

    private val res: Resources get() = MPGlobalCache.globalContext.resources

    private fun dimen(id: Int): Int = res.getDimension(id).toInt()

    //MARK: - Layout params (views are placed by absolute origin inside their parent)

    /**
     * The origin is given as x/y; some callers name it left/top, leftMargin/topMargin, originX/originY
     * or xAxis/yAxis, and those names win over x/y when given.
     */
    @JvmOverloads
    fun getConstraintLayoutParam(x: Int = 0, y: Int = 0, width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                                 height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                                 left: Int? = null, top: Int? = null, leftMargin: Int? = null, topMargin: Int? = null,
                                 originX: Int? = null, originY: Int? = null, xAxis: Int? = null, yAxis: Int? = null,
                                 w: Int? = null, h: Int? = null): ConstraintLayout.LayoutParams {
        val param = ConstraintLayout.LayoutParams(w ?: width, h ?: height)
        param.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        param.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        param.leftMargin = left ?: leftMargin ?: originX ?: xAxis ?: x
        param.topMargin = top ?: topMargin ?: originY ?: yAxis ?: y
        return param
    }

    fun getFrameLayoutParam(x: Int = 0, y: Int = 0, width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                            height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, left: Int? = null, top: Int? = null,
                            leftMargin: Int? = null, topMargin: Int? = null, gravity: Int? = null, margin: Int? = null,
                            w: Int? = null, h: Int? = null): FrameLayout.LayoutParams {
        val param = FrameLayout.LayoutParams(w ?: width, h ?: height)
        if (margin != null) {
            param.setMargins(margin, margin, margin, margin)
        } else {
            param.leftMargin = left ?: leftMargin ?: x
            param.topMargin = top ?: topMargin ?: y
        }
        gravity?.let { param.gravity = it }
        return param
    }

    fun getDrawerLayoutParam(x: Int, y: Int, width: Int, height: Int): DrawerLayout.LayoutParams {
        val param = DrawerLayout.LayoutParams(width, height)
        param.leftMargin = x
        param.topMargin = y
        return param
    }

    /** Origin that centres a length of [size] inside [total]. */
    fun centerOrigin(total: Int, size: Int): Int = (total - size) / 2

    private fun originOf(view: View): Pair<Int, Int> {
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams
        return Pair(lp?.leftMargin ?: view.left, lp?.topMargin ?: view.top)
    }

    /** Top of [view] so that it is centred vertically on [anchor] (both measured and placed). */
    fun centerOriginByViewV(anchor: View, view: View): Int =
        originOf(anchor).second + centerOrigin(anchor.measuredHeight, view.measuredHeight)

    /** Left of [view] so that it is centred horizontally on [anchor]. */
    fun centerOriginByViewH(anchor: View, view: View): Int =
        originOf(anchor).first + centerOrigin(anchor.measuredWidth, view.measuredWidth)

    //MARK: - Default paddings and sizes

    fun kDefaultBorderWidth(): Int = maxOf(1, dimen(R.dimen._1sdp) / 2)
    fun kDefaultExtraSmallPadding(): Int = dimen(R.dimen._2sdp)
    fun kDefaultExtraSmallMediumPadding(): Int = dimen(R.dimen._4sdp)
    fun kDefaultExtraSmallMediumPadding2(): Int = dimen(R.dimen._3sdp)
    fun kDefaultInternalSmallPadding(): Int = dimen(R.dimen._5sdp)
    fun kDefaultSmallMediumPadding(): Int = dimen(R.dimen._6sdp)
    fun kDefaultInternalPadding(): Int = dimen(R.dimen._7sdp)
    fun kDefaultInternalMediumPadding(): Int = dimen(R.dimen._8sdp)
    fun kDefaultTextFieldPadding(): Int = dimen(R.dimen._8sdp)
    fun kDefaultMediumPadding(): Int = dimen(R.dimen._10sdp)
    fun kDefaultLeftSidePadding(): Int = dimen(R.dimen._12sdp)
    fun kDefaultSidePadding(): Int = dimen(R.dimen._15sdp)
    fun kDefaultEdittextHeight(): Int = dimen(R.dimen._30sdp)
    fun kDefaultButtonHeight(): Int = dimen(R.dimen._30sdp)
    fun kDefaultTabHeight(): Int = dimen(R.dimen._30sdp)

    fun kDefaultHeightRatioForDialog(): Double = 0.9
    fun kDefaultMediumHeightRatioForDialog(): Double = 0.7
    fun kDefaultSmallHeightRatioForDialog(): Double = 0.5
    fun kDefaultWidthRatioForDialog(): Double = 0.6
    fun kDefaultWidthRatioForDialog2(): Double = 0.7
    fun kDefaultWidthLargeRatioForDialog(): Double = 0.8
    fun kDefaultMediumWidthRatioForDialog(): Double = 0.5
    fun kDefaultMediumWidthRatioForDialog2(): Double = 0.45
    fun kDefaultSmallWidthRatioForDialog(): Double = 0.4

    /** The dialogs' card radius, as MaterialCardView takes it. */
    val dialogCornerRadius: Float get() = res.getDimension(R.dimen._5sdp)
    val dialogCornerRadius1: Int get() = dimen(R.dimen._3sdp)
    val dialogCornerRadius2: Int get() = dimen(R.dimen._8sdp)

    @JvmName("getDialogCornerRadiusValue")
    fun getDialogCornerRadius(): Float = dialogCornerRadius

    val screenStatusBarHeight: Int get() = dimen(R.dimen._20sdp)
    @JvmName("getScreenStatusBarHeightValue")
    fun getScreenStatusBarHeight(): Int = screenStatusBarHeight
    fun getStatusBarHeight(): Int {
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else screenStatusBarHeight
    }

    val screenTopBarHeight: Int get() = dimen(R.dimen._40sdp)
    @JvmName("getScreenTopBarHeightValue")
    fun getScreenTopBarHeight(): Int = screenTopBarHeight
    val screenTopBarHeight2: Int get() = dimen(R.dimen._30sdp)
    @JvmName("getScreenTopBarHeight2Value")
    fun getScreenTopBarHeight2(): Int = screenTopBarHeight2
    fun getScreenTopBarSmallDialogHeight(): Int = dimen(R.dimen._30sdp)

    val cartViewWidth: Int get() = (res.displayMetrics.widthPixels * 0.32).toInt()
    val callLineItemHeight: Int get() = dimen(R.dimen._40sdp)
    val checkListHeight: Int get() = dimen(R.dimen._30sdp)
    @JvmName("getCheckListHeightValue")
    fun getCheckListHeight(): Int = checkListHeight
    fun getRequiredServiceAreaOrderHeight(): Int = dimen(R.dimen._80sdp)

    /** Height left for content above the soft keyboard, for the given root. */
    fun getKeyPadHeight(view: View): Int {
        val rect = android.graphics.Rect()
        view.getWindowVisibleDisplayFrame(rect)
        val visible = rect.height()
        return if (visible > 0) visible else view.rootView.height
    }

    // Text sizes are ssp dimension ids, handed to setCustomTextSize.
    val topBarTitleTextSize: Int get() = R.dimen._9ssp
    @JvmName("getTopBarTitleTextSizeValue")
    fun getTopBarTitleTextSize(): Int = topBarTitleTextSize
    val topBarSubTitleTextSize: Int get() = R.dimen._7ssp
    @JvmName("getTopBarSubTitleTextSizeValue")
    fun getTopBarSubTitleTextSize(): Int = topBarSubTitleTextSize
    val topBarRightTitleTextSize: Int get() = R.dimen._8ssp
    val topBarLeftIconTextSize: Int get() = R.dimen._14ssp
    @JvmName("getTopBarLeftIconTextSizeValue")
    fun getTopBarLeftIconTextSize(): Int = topBarLeftIconTextSize
    val topBarDialogLeftIconTextSize: Int get() = R.dimen._12ssp
    val topBarDialogRightIconTextSize: Int get() = R.dimen._12ssp
    val dialogTopBarTitleTextSize: Int get() = R.dimen._9ssp
    @JvmName("getDialogTopBarTitleTextSizeValue")
    fun getDialogTopBarTitleTextSize(): Int = dialogTopBarTitleTextSize
    val dialogTopBarSubTitleTextSize: Int get() = R.dimen._7ssp

    // Receipt text sizes, handed to setCustomTextSizeForReceipt.
    val receiptFontSmall: Int get() = R.dimen._6ssp
    @JvmName("getReceiptFontSmallValue")
    fun getReceiptFontSmall(): Int = receiptFontSmall
    val receiptFontMedium: Int get() = R.dimen._7ssp
    val receiptFontLarge: Int get() = R.dimen._9ssp
    val receiptSeparatorHeight: Int get() = maxOf(1, dimen(R.dimen._1sdp))
    fun getReceiptBottomSpace(addExtraSpace: Boolean): Int = if (addExtraSpace) dimen(R.dimen._40sdp) else dimen(R.dimen._10sdp)

    // Table layouts store positions in dp, so a layout looks the same on every screen density.
    fun getTableXSub(x: Int): Int = (x / res.displayMetrics.density).toInt()
    fun getTableYSub(y: Int): Int = (y / res.displayMetrics.density).toInt()
    fun getTableXDiff(x: Int): Int = (x * res.displayMetrics.density).toInt()
    fun getTableYDiff(y: Int): Int = (y * res.displayMetrics.density).toInt()

    //MARK: - Flavors and devices

    /** The setting that names the client flavour in place of the build's, as another build variant would. */
    const val FLAVOR_PROPERTY = "quanticpos.flavor"

    private fun isFlavor(flavour: MPFlavour): Boolean =
        (System.getProperty(FLAVOR_PROPERTY) ?: BuildConfig.FLAVOR_client).equals(flavour.rawValue, true)

    fun isVividFlavor(): Boolean = isFlavor(MPFlavour.Vivid)
    fun isHomeTownFlavor(): Boolean = isFlavor(MPFlavour.HomeTown)
    fun isEzPayFlavor(): Boolean = isFlavor(MPFlavour.EzPay)
    fun isVitaPayFlavor(): Boolean = isFlavor(MPFlavour.VitaPay)
    fun isVLoreFlavor(): Boolean = isFlavor(MPFlavour.VLore)
    fun isWavesFlavor(): Boolean = isFlavor(MPFlavour.Waves)
    fun isTorchFlavor(): Boolean = isFlavor(MPFlavour.Torch)
    fun isSweepFlavor(): Boolean = isFlavor(MPFlavour.Sweep)
    fun isPhase3Flavor(): Boolean = isFlavor(MPFlavour.Phase3)
    fun isProtoFlavor(): Boolean = isFlavor(MPFlavour.Proto)
    fun isTThaiFlavor(): Boolean = isFlavor(MPFlavour.TThai)
    fun isFFBFlavor(): Boolean = isFlavor(MPFlavour.FFB)
    fun isForthrightFlavor(): Boolean = isFlavor(MPFlavour.Forthright)
    fun isPayMintFlavor(): Boolean = isFlavor(MPFlavour.PayMint)
    fun isFloFlavor(): Boolean = isFlavor(MPFlavour.FloPOS)
    fun islyfePAYFlavor(): Boolean = isFlavor(MPFlavour.lyfePAY)
    fun isCantinaFlavor(): Boolean = isFlavor(MPFlavour.CantinaPOS)
    fun isAMPFlavor(): Boolean = isFlavor(MPFlavour.AMPPOS)
    fun isPROMARKPOSFlavor(): Boolean = isFlavor(MPFlavour.PROMARKPOS)
    fun isExPayPOSFlavor(): Boolean = isFlavor(MPFlavour.ExPayPOS)
    fun isLiquorBeePOSFlavor(): Boolean = isFlavor(MPFlavour.LiquorBeePOS)
    fun isEMSPOSFlavor(): Boolean = isFlavor(MPFlavour.EMSPOS)
    fun isPaidPOSFlavor(): Boolean = isFlavor(MPFlavour.PaidPOS)
    fun isEPAYPOSFlavor(): Boolean = isFlavor(MPFlavour.EPAYPOS)
    fun isJustkbPOSFlavor(): Boolean = isFlavor(MPFlavour.JustkbPOS)
    fun isNextEraPOSFlavor(): Boolean = isFlavor(MPFlavour.NextEraPOS)
    fun isPOSLauncherFlavor(): Boolean = isFlavor(MPFlavour.POSLauncher)

    // Some callers read these checks as properties.
    val isEPAYPOSFlavor: Boolean @JvmName("isEPAYPOSFlavorValue") get() = isEPAYPOSFlavor()
    val isJustkbPOSFlavor: Boolean @JvmName("isJustkbPOSFlavorValue") get() = isJustkbPOSFlavor()
    val isNextEraPOSFlavor: Boolean @JvmName("isNextEraPOSFlavorValue") get() = isNextEraPOSFlavor()
    val isPOSLauncherFlavor: Boolean @JvmName("isPOSLauncherFlavorValue") get() = isPOSLauncherFlavor()

    private val manufacturer: String get() = (Build.MANUFACTURER ?: "").lowercase()
    private val model: String get() = (Build.MODEL ?: "").lowercase()

    fun isRunningOnPax(): Boolean = manufacturer.contains("pax")
    fun isRunningOnInternalPax(): Boolean = isRunningOnPax() && (model.startsWith("a") || model.startsWith("e") || model.startsWith("im"))
    fun isRunningOnA60(): Boolean = isRunningOnPax() && model.contains("a60")
    fun isRunningOnA80(): Boolean = isRunningOnPax() && model.contains("a80")
    fun isRunningOnESeries(): Boolean = isRunningOnPax() && model.startsWith("e")
    fun isRunningOnElo(): Boolean = manufacturer.contains("elo")
    fun isRunningOnDejavoo(): Boolean = manufacturer.contains("dejavoo")

    // The credit gateway of this terminal decides these: its ccTerminalType names the reader.
    private fun isTerminalType(type: MPCCGatewayTerminalType): Boolean =
        MPPaymentGatewayManager.creditPaymentGateway?.ccTerminalType.equals(type.rawValue, true)
    fun isRunningOnDirectPax(): Boolean = isTerminalType(MPCCGatewayTerminalType.PAX)
    fun isRunningOnApio(): Boolean = isTerminalType(MPCCGatewayTerminalType.APIO)
    fun isRunningOnCardConnect(): Boolean = isTerminalType(MPCCGatewayTerminalType.BOLT)
    fun isRunningOnDynaflex(): Boolean = isTerminalType(MPCCGatewayTerminalType.SYVIVIA)
    val isRunningOnESeries: Boolean @JvmName("isRunningOnESeriesValue") get() = isRunningOnESeries()
    val isRunningOnInternalPax: Boolean @JvmName("isRunningOnInternalPaxValue") get() = isRunningOnInternalPax()
    val isRunningOnApio: Boolean @JvmName("isRunningOnApioValue") get() = isRunningOnApio()
    val isRunningOnPositiveWeblink: Boolean get() = isTerminalType(MPCCGatewayTerminalType.QPS)

    fun isEloHavingPrinter(): Boolean = isRunningOnElo()
    fun isEloHavingCashDrawer(): Boolean = isRunningOnElo()
    val isEloHavingCashDrawer: Boolean @JvmName("isEloHavingCashDrawerValue") get() = isEloHavingCashDrawer()
    fun isEloHavingCFD(): Boolean = isRunningOnElo()
    fun isEloHavingBCR(): Boolean = isRunningOnElo()
    fun isEloHavingMSR(): Boolean = isRunningOnElo()

    fun isHavingKeypad(): Boolean = res.configuration.keyboard != android.content.res.Configuration.KEYBOARD_NOKEYS

    fun isPhysicalKeyboard(event: KeyEvent): Boolean {
        val device = event.device ?: return false
        return !device.isVirtual && (device.sources and InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD
    }

    val isAndroid15OrAbove: Boolean @JvmName("isAndroid15OrAboveValue") get() = isAndroid15OrAbove()
    fun isAndroid15OrAbove(): Boolean = Build.VERSION.SDK_INT >= 35

    /** "pos" for this app's terminals; the audit logs and terminal documents carry it. */
    val androidAppType: String get() = MPTerminalType.POS.rawValue
    @JvmName("getAndroidAppTypeValue")
    fun getAndroidAppType(): String = androidAppType
    val posAppType: String get() = MPTerminalType.POS.rawValue
    @JvmName("getPosAppTypeValue")
    fun getPosAppType(): String = posAppType

    fun getAppVersionTxt(): String = "v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"

    @SuppressLint("HardwareIds")
    fun getDeviceID(): String =
        Settings.Secure.getString(MPGlobalCache.globalContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    val deviceID: String @JvmName("deviceIDValue") get() = getDeviceID()

    @SuppressLint("HardwareIds")
    fun getSerialNoFromDevice(): String {
        val serial = try { Build.getSerial() } catch (e: Exception) { Build.UNKNOWN }
        return if (serial.isNullOrEmpty() || serial == Build.UNKNOWN) getDeviceID() else serial
    }
    val serialNoFromDevice: String @JvmName("serialNoFromDeviceValue") get() = getSerialNoFromDevice()

    //MARK: - Activity, keyboard, threads

    val topActivity: AppCompatActivity? @JvmName("topActivityValue") get() = getTopActivity()
    fun getTopActivity(): AppCompatActivity? = MPGlobalCache.getCurrentActivity() as? AppCompatActivity

    val commonContext: Context @JvmName("commonContextValue") get() = getCommonContext()
    fun getCommonContext(): Context = getTopActivity() ?: MPGlobalCache.globalContext

    /** The content view of the top activity, where snackbars are shown. */
    val currentView: View? get() = getTopActivity()?.findViewById(android.R.id.content)

    var currentBundle: Bundle? = null
        @JvmName("currentBundleValue") get
        @JvmName("currentBundleSet") set
    fun getCurrentBundle(): Bundle? = currentBundle
    fun setCurrentBundle(bundle: Bundle?) { currentBundle = bundle }
    fun isFromSideMenu(): Boolean = currentBundle?.getBoolean("isFromSideMenu", false) ?: false

    fun hideKeyboard(view: View?) {
        view ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(activity: Activity?) {
        val view = activity?.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun showKeyBoardForTesting(view: View?) {
        view ?: return
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    val mainThread: CoroutineDispatcher get() = Dispatchers.Main
    fun runInMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    /** Payments run one at a time on their own thread. */
    val threadPaymentPool: CoroutineDispatcher by lazy { Executors.newSingleThreadExecutor().asCoroutineDispatcher() }
    @JvmName("getThreadPaymentPoolValue")
    fun getThreadPaymentPool(): CoroutineDispatcher = threadPaymentPool

    //MARK: - Network and services

    fun isNetworkAvailable(act: Context?): Boolean {
        val cm = act?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun hasTransport(context: Context?, transport: Int): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasTransport(transport)
    }
    fun wifiOnAndConnected(context: Context?): Boolean = hasTransport(context, NetworkCapabilities.TRANSPORT_WIFI)
    fun ethernetOnAndConnected(context: Context?): Boolean = hasTransport(context, NetworkCapabilities.TRANSPORT_ETHERNET)

    /** Whether NFC is on, with the message to show when it is not. */
    fun getNfcStatus(context: Context): Pair<Boolean, String> {
        val adapter = NfcAdapter.getDefaultAdapter(context)
        return when {
            adapter == null -> Pair(false, localizedString(R.string.nfc_not_supported_on_this_device))
            !adapter.isEnabled -> Pair(false, localizedString(R.string.please_enable_nfc_in_settings))
            else -> Pair(true, "")
        }
    }

    @Suppress("DEPRECATION")
    fun isMyServiceRunning(serviceClassName: String): Boolean {
        val manager = MPGlobalCache.globalContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClassName }
    }

    /** Logs the receivers the app registers in its manifest. */
    fun fetchRegisterdReceivers() {
        try {
            val ctx = MPGlobalCache.globalContext
            val info = ctx.packageManager.getPackageInfo(ctx.packageName, android.content.pm.PackageManager.GET_RECEIVERS)
            info.receivers?.forEach { showLogs("Receivers", it.name) }
        } catch (e: Exception) {
            showLogs("Receivers", e.message ?: "")
        }
    }

    //MARK: - Memory

    var ramDisplay: String = ""
    var ramAvailable: String = ""
        @JvmName("ramAvailableValue") get
        @JvmName("ramAvailableSet") set
    var ramTotal: String = ""
        @JvmName("ramTotalValue") get
        @JvmName("ramTotalSet") set
    fun getRamAvailable(): String = ramAvailable
    fun getRamTotal(): String = ramTotal

    /** Refreshes ramDisplay, ramAvailable and ramTotal. */
    fun getAvailableRAM() {
        com.torsabex.quanticpos.helpers.getAvailableRAM()
    }

    fun performGarbageCollection(logMemory: Boolean) {
        collectGarbage()
        if (logMemory) showLogs("Memory", ramDisplay)
    }

    fun clearAppCache() {
        try {
            MPGlobalCache.globalContext.cacheDir?.deleteRecursively()
        } catch (e: Exception) {
            showLogs("clearAppCache", e.message ?: "")
        }
    }

    /** Logcat cuts a line at about 4,000 characters, so long texts go out in pieces. */
    fun printInLongText(text: String) {
        text.chunked(4000).forEach { Log.d("MPLog", it) }
    }

    /** Stack frames of these packages are left out of crash and error logs. */
    val ignoredPrefixes: List<String> = listOf("java.", "javax.", "kotlin.", "kotlinx.", "android.", "androidx.", "com.android.", "dalvik.", "sun.")

    fun vibrate() {
        val vibrator = MPGlobalCache.globalContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    fun vibrateClick() {
        val vibrator = MPGlobalCache.globalContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    /** Error feedback: a long vibration. */
    fun notifyError() {
        vibrate()
    }

    /** The incoming-call ring plays through the device's ringtone; this stops it. */
    private var ringtone: android.media.Ringtone? = null
    fun stopRingingCallAlert() {
        ringtone?.stop()
        ringtone = null
    }

    //MARK: - Random values and strings

    val uniqueUuid: String @JvmName("uniqueUuidValue") get() = getUniqueUuid()
    fun getUniqueUuid(): String = UUID.randomUUID().toString()

    fun getRandomString(length: Int): String {
        val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..length).map { chars.random() }.joinToString("")
    }

    /** A number from [min] to [max], both included. */
    fun getRandomNumber(min: Int, max: Int): Int = Random.nextInt(min, max + 1)

    /** A 10-digit random reference. */
    fun generateRandomNo(): String = generateRandomNumberWithDigits(10)

    fun generateRandomNumberWithDigits(digits: Int): String =
        (1..digits).map { if (it == 1) Random.nextInt(1, 10) else Random.nextInt(0, 10) }.joinToString("")

    fun containsIgnoreCase(text: String?, search: String?): Boolean {
        if (text == null || search == null) return false
        return text.contains(search, ignoreCase = true)
    }

    /** First letters of the first and the last name, e.g. "John Smith" -> "JS". */
    fun getFirstAndLastNamePrefix(name: String?): String {
        val parts = (name ?: "").trim().split(" ").filter { it.isNotEmpty() }
        return when {
            parts.isEmpty() -> ""
            parts.size == 1 -> parts[0].take(1).uppercase()
            else -> (parts.first().take(1) + parts.last().take(1)).uppercase()
        }
    }

    /**
     * Scanners may send a UPC-A with a leading 0 (EAN-13) or a trailing line end; the item lookup
     * uses the bare code.
     */
    fun getFinalBarcode(code: String): String {
        val trimmed = code.trim()
        return if (trimmed.length == 13 && trimmed.startsWith("0")) trimmed.substring(1) else trimmed
    }

    /** Shortens a class or process name for logs to at most [maxLength] characters. */
    fun shortenReadable(text: String, maxLength: Int = 20): String {
        val last = text.substringAfterLast('.')
        return if (last.length <= maxLength) last else last.take(maxLength)
    }

    fun getFormattedQty(qty: Double?): String {
        val value = qty ?: 0.0
        return if (value % 1.0 == 0.0) value.toLong().toString() else String.format(Locale.US, "%.2f", value).trimEnd('0').trimEnd('.')
    }

    fun getFormattedQtyString(qty: Double?): String = getFormattedQty(qty)

    fun getTypefaceSpan(font: Typeface): TypefaceSpan = TypefaceSpan(font)

    fun measureContentWidth(adapter: ListAdapter, ctx: Context): Int {
        var maxWidth = 0
        val parent = FrameLayout(ctx)
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var view: View? = null
        for (i in 0 until adapter.count) {
            view = adapter.getView(i, view, parent)
            view.measure(spec, spec)
            maxWidth = maxOf(maxWidth, view.measuredWidth)
        }
        return maxWidth
    }

    //MARK: - JSON maps

    /** Any object as a map of its JSON fields; empty when it has none. */
    fun convertToHashMap(value: Any?): HashMap<String, Any?> {
        value ?: return HashMap()
        return try {
            val json = MPGlobals.mpJsonParser.toJson(value)
            val map: Map<String, Any?>? = MPGlobals.mpJsonParser.fromJson(json, MPUtilityGetStringToHashMapToken().type)
            HashMap(map ?: emptyMap())
        } catch (e: Exception) {
            HashMap()
        }
    }

    fun getStringToHashMap(string: String?): HashMap<String, Any> {
        if (string.isNullOrEmpty()) return HashMap()
        return try {
            val map: Map<String, Any>? = MPGlobals.mpJsonParser.fromJson(string, MPUtilityGetStringToHashMapToken().type)
            HashMap(map ?: emptyMap())
        } catch (e: Exception) {
            HashMap()
        }
    }

    fun convertJsonStringToHashMap(string: String?): HashMap<String, Any>? {
        if (string.isNullOrEmpty()) return null
        return try {
            val map: Map<String, Any>? = MPGlobals.mpJsonParser.fromJson(string, MPUtilityConvertJsonStringMapToken().type)
            map?.let { HashMap(it) }
        } catch (e: Exception) {
            null
        }
    }

    fun stringToArrayHashMap(string: String?): ArrayList<HashMap<String, Any>>? {
        if (string.isNullOrEmpty()) return null
        return try {
            MPGlobals.mpJsonParser.fromJson(string, MPUtilityStringToArrayHashMapToken().type)
        } catch (e: Exception) {
            null
        }
    }

    /** The JSON body of an HTTP error as a map, or null when it has none. */
    fun getHashMapFromError(error: Throwable?): HashMap<String, Any?>? {
        val http = error as? HttpException ?: return null
        return try {
            val body = http.response()?.errorBody()?.string()
            if (body.isNullOrEmpty()) return null
            val map: Map<String, Any>? = MPGlobals.mpJsonParser.fromJson(body, MPUtilityGetHashMapFromErrorToken().type)
            map?.let { HashMap<String, Any?>(it) }
        } catch (e: Exception) {
            null
        }
    }

    /** An exception as a map for the logs: its body when it is an HTTP error, else its class and message. */
    fun exceptionToMap(error: Throwable?): HashMap<String, Any?> {
        getHashMapFromError(error)?.let { return it }
        val map = HashMap<String, Any?>()
        error ?: return map
        map["exception"] = error.javaClass.simpleName
        map["message"] = error.message ?: ""
        (error as? HttpException)?.let { map["code"] = it.code() }
        return map
    }

    //MARK: - Dates

    val currentMilliSecond: Double @JvmName("currentMilliSecondValue") get() = getCurrentMilliSecond()
    fun getCurrentMilliSecond(): Double = System.currentTimeMillis().toDouble()

    /** Now, in milliseconds; MPLocationManager sets the default time zone to the location's. */
    fun getCurrentMilliSecondTimeZone(): Double = Calendar.getInstance().timeInMillis.toDouble()

    val localCalender: Calendar @JvmName("localCalenderValue") get() = getLocalCalender()
    fun getLocalCalender(): Calendar = Calendar.getInstance()

    private fun timeZoneOf(locationTimezone: String?): TimeZone =
        if (locationTimezone.isNullOrEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(locationTimezone)

    /**
     * Formats the time with [format] in the location's time zone; 0 gives "". The time is in
     * milliseconds, though one caller names the parameter "seconds".
     */
    fun getDateTimeByFormat(seconds: Number, format: String, locationTimezone: String?): String {
        if (seconds.toDouble() <= 0.0) return ""
        return getDateTimeByFormatExact(seconds, format, locationTimezone)
    }

    fun getDateTimeByFormatExact(timeMS: Number, format: String, locationTimezone: String?): String {
        val sdf = SimpleDateFormat(format, Locale.US)
        sdf.timeZone = timeZoneOf(locationTimezone)
        return sdf.format(Date(timeMS.toLong()))
    }

    fun getFormattedDateTime(timeMS: Number, locationTimezone: String?): String =
        getDateTimeByFormat(timeMS, "MM/dd/yyyy hh:mm a", locationTimezone)

    fun getDateOnly(timeMS: Number, locationTimezone: String?): String =
        getDateTimeByFormat(timeMS, "MM/dd/yyyy", locationTimezone)

    fun getHourMinuteTime(timeMS: Number, locationTimezone: String?): String =
        getDateTimeByFormat(timeMS, "hh:mm a", locationTimezone)

    fun getDateTimeAmPmString(timeMS: Number, locationTimezone: String?): String =
        getDateTimeByFormat(timeMS, "MMM dd, yyyy hh:mm a", locationTimezone)

    fun getDateAttributedStringFromDate(timeMS: Number?): String =
        getDateTimeByFormat(timeMS ?: 0.0, "MMM dd, yyyy hh:mm a", null)

    fun getDateFromTimeStamp(timeMS: Long): Date = Date(timeMS)

    /** Parses [text] with [format]; null when it does not match. */
    fun getDateByFormatStr(text: String, format: String): Date? {
        return try {
            val sdf = SimpleDateFormat(format, Locale.US)
            sdf.isLenient = false
            sdf.parse(text)
        } catch (e: Exception) {
            null
        }
    }

    /** Re-formats a server date string to "MM/dd/yyyy hh:mm a"; an unreadable one comes back as is. */
    fun getDateTimeByString(text: String, format: String): String {
        val date = getDateByFormatStr(text, format) ?: return text
        return SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(date)
    }

    /** "HH:mm" of the batch-close setting, shown as "hh:mm a"; other texts come back unchanged. */
    fun parseBatchCloseTime(value: String): String {
        val date = getDateByFormatStr(value, "HH:mm") ?: return value
        return SimpleDateFormat("hh:mm a", Locale.US).format(date)
    }

    /** Whole minutes from [start] to [end], both in milliseconds. */
    fun getTimeinBetween(start: Long, end: Long): Long = abs(end - start) / 60000

    /** The time from [start] to [end] (milliseconds) as elapsed-time text: whole minutes, "12 min ago". */
    fun differenceBtnTimeStamps(start: Number, end: Number): String =
        "${abs(end.toLong() - start.toLong()) / 60000} ${localizedString(R.string.min_ago)}"

    fun getTimeAgo(timeMS: Long): String {
        val diff = System.currentTimeMillis() - timeMS
        val minutes = diff / 60000
        return when {
            minutes < 1 -> localizedString(R.string.just_now)
            minutes < 60 -> "$minutes ${localizedString(R.string.min_ago)}"
            minutes < 60 * 24 -> "${minutes / 60} ${localizedString(R.string.hr_ago)}"
            else -> "${minutes / (60 * 24)} ${localizedString(R.string.days_ago)}"
        }
    }

    //MARK: - Bitmaps and files

    fun encodeImage(bitmap: Bitmap?): String {
        bitmap ?: return ""
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
    }

    fun decodeImage(encoded: String?): Bitmap? {
        if (encoded.isNullOrEmpty()) return null
        return try {
            val bytes = Base64.decode(encoded, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            null
        }
    }

    fun resizeBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)

    /** Scales [bitmap] to fit inside [maxHeight] x [maxWidth], keeping its aspect ratio. */
    fun scaleBitmapAndKeepRation(bitmap: Bitmap, maxHeight: Int, maxWidth: Int): Bitmap {
        if (bitmap.width <= 0 || bitmap.height <= 0) return bitmap
        val ratio = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        val w = maxOf(1, (bitmap.width * ratio).toInt())
        val h = maxOf(1, (bitmap.height * ratio).toInt())
        return Bitmap.createScaledBitmap(bitmap, w, h, true)
    }

    fun compressBitmapByQuality(bitmap: Bitmap, quality: Int): Bitmap {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        val bytes = stream.toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: bitmap
    }

    /** Draws [view] (laid out at [width]) into a bitmap. */
    fun getBitmapFromView(view: View, width: Int): Bitmap {
        if (view.measuredWidth == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        }
        val h = maxOf(1, view.measuredHeight)
        view.layout(0, 0, width, h)
        val bitmap = Bitmap.createBitmap(maxOf(1, width), h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    fun getFilePathByName(name: String): String = File(MPGlobalCache.globalContext.cacheDir, "$name.png").absolutePath

    fun saveMediaToStorageWithPathName(bitmap: Bitmap, path: String): File? {
        return try {
            val file = File(path)
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file
        } catch (e: Exception) {
            null
        }
    }

    @Suppress("DEPRECATION")
    fun getAddressFromLatLng(latitude: Double, longitude: Double): android.location.Address? {
        return try {
            Geocoder(MPGlobalCache.globalContext, Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }
}
