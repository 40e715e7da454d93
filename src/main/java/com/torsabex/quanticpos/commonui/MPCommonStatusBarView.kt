/*
 * Draws an app status bar in code: a sync label with a cloud glyph, a network name with a wifi
 * glyph, a clock, a terminal label, a card-reader glyph, a caller-ID button with a ripple
 * background, and a logo chosen by flavor checks. initializeAllViews creates and adds the
 * children, and designScreenUI styles them. setFrameOfView measures each child at its natural size
 * and gives it absolute constraint params. Outside code pushes state in through
 * updateReplicatorStatus, updateTime, updateInternetStatus and the card-reader and caller methods,
 * and most of these lay the bar out again because text widths change. On Android 15 and above, the
 * bar height follows the status-bar insets.
 */
package com.torsabex.quanticpos.commonui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.ReplicatorChange
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.ethernetOnAndConnected
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getDateTimeAmPmString
import com.torsabex.quanticpos.helpers.MPUtility.isAMPFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isAndroid15OrAbove
import com.torsabex.quanticpos.helpers.MPUtility.isCantinaFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isEMSPOSFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isEPAYPOSFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isExPayPOSFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isEzPayFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isFFBFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isFloFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isForthrightFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isHomeTownFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isJustkbPOSFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isLiquorBeePOSFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isNextEraPOSFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isPOSLauncherFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isPROMARKPOSFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isPaidPOSFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isPayMintFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isPhase3Flavor
import com.torsabex.quanticpos.helpers.MPUtility.isProtoFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isRunningOnElo
import com.torsabex.quanticpos.helpers.MPUtility.isSweepFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isTThaiFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isTorchFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isVLoreFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isVitaPayFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isVividFlavor
import com.torsabex.quanticpos.helpers.MPUtility.isWavesFlavor
import com.torsabex.quanticpos.helpers.MPUtility.islyfePAYFlavor
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.screenStatusBarHeight
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.managers.socketmanager.MPCallerSocketDataManager
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.login.MPLoginFragment

/**
 * isWhite sets the palette: false gives white text on primaryColor, and true gives dark text on
 * white. isLoginView gives a transparent background with primaryColor text unless isEPAYPOSFlavor
 * or isPOSLauncherFlavor returns true, and it makes updateInternetStatus do nothing.
 */
class MPCommonStatusBarView @JvmOverloads constructor(
    private val ctx: Context,
    private var isWhite: Boolean = false,
    private var isLoginView: Boolean = false
) : MPBaseView(ctx) {


    private lateinit var tvSyncStatus: AppCompatTextView
    /**
     * A text view, not an image. It draws a font-icon glyph, and its text colour signals the sync
     * state: green when connecting, busy or idle, grey otherwise.
     */
    private lateinit var ivSyncStatus: AppCompatTextView

    private lateinit var tvTime: AppCompatTextView
    private lateinit var tvWifiStatus: AppCompatTextView
    private lateinit var ivWifiStatus: AppCompatTextView
    private lateinit var tvTerminal: AppCompatTextView
    private lateinit var ivLogo: AppCompatTextView
    private lateinit var ivCardLogo: AppCompatTextView
    private lateinit var ivLogoImage: AppCompatImageView
    /**
     * Styled in designScreenUI. showLoginStatusBar and hideLoginStatusBar toggle its visibility.
     */
    private val ivPrint: MaterialTextView = MaterialTextView(context)
    /**
     * True unless the context is an MPOrderScreen whose visibleFragment is an MPLoginFragment.
     * When the context is not an MPOrderScreen, the safe cast gives null, and null !is
     * MPLoginFragment is true. It gates the terminal label.
     */
    private var isNotLoginScreen = false
    /**
     * The last replicator level applied. updateReplicatorStatus compares incoming changes against
     * it, so repeated events with the same level do not relabel or relayout.
     */
    private var currentRepStatus: ReplicatorActivityLevel = ReplicatorActivityLevel.STOPPED


    /**
     * Created once with the view. designScreenUI detaches it and adds it again, so it survives
     * repeated styling.
     */
    private var btnCall = AppCompatTextView(context)
    /**
     * Hosts the ripple children that startRingingAnimation adds. A tap on it opens the
     * incoming-call screen, just like btnCall.
     */
    private var mBtnCallBG = MPBaseView(context)

    /**
     * The children must exist before the inset listener is installed, because the listener posts
     * setFrameOfView, which reads every lateinit field. requestApplyInsets asks for a fresh inset
     * dispatch so the listener runs at least once.
     */
    init {
        initializeAllViews()
        if (isAndroid15OrAbove()) {
            applyStatusBarInsets()
            ViewCompat.requestApplyInsets(this)
        }
    }

    /**
     * The isWhite override must come before designScreenUI, which reads isWhite to pick the
     * palette. The addView order sets the drawing order, so later children draw above earlier ones
     * until bringToFront changes it.
     */
    fun initializeAllViews() {
        if(isEPAYPOSFlavor()) isWhite = true

        clipChildren = false
        // Seeds from the helper's last known level, with null mapped to STOPPED. The final step of
        // designScreenUI shows the matching text.
        currentRepStatus = CouchbaseHelper.replicateStatus ?: ReplicatorActivityLevel.STOPPED
        tvSyncStatus = AppCompatTextView(context)
        ivSyncStatus = AppCompatTextView(context)
        tvWifiStatus = AppCompatTextView(context)
        ivWifiStatus = AppCompatTextView(context)
        tvTerminal = AppCompatTextView(context)
        ivLogo = AppCompatTextView(context)
        ivCardLogo = AppCompatTextView(context)
        ivLogoImage = AppCompatImageView(context)
        tvTime = AppCompatTextView(context)

        addView(tvSyncStatus)
        addView(ivSyncStatus)

        addView(ivWifiStatus)
        addView(tvWifiStatus)

        addView(tvTime)
        addView(tvTerminal)
        addView(ivLogo)
        addView(ivLogoImage)
        addView(ivCardLogo)
        addView(mBtnCallBG)

        designScreenUI()
    }

    private fun applyStatusBarInsets() {
        // The height becomes the larger of the top status-bar inset and screenStatusBarHeight. For
        // example, an inset of 24 px with a constant of 36 gives 36, and an inset of 48 gives 48.
        // Layout is posted so that it runs after the new height has been measured, since
        // setFrameOfView reads measuredHeight on Android 15+. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->

            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            layoutParams = layoutParams.apply {
                height = systemBarsInsets.top.coerceAtLeast(screenStatusBarHeight)
            }

            post {
                setFrameOfView()
            }
            insets
        }
    }

    fun designScreenUI() {

        // The text colour contrasts with the background chosen below: white text on the primary
        // bar, and dark text on the white bar.
        val color = if (!isWhite) MPTheme.whiteColor else MPTheme.darkColor
        val txtSize = R.dimen._6ssp

        if (isLoginView && !isEPAYPOSFlavor() && !isPOSLauncherFlavor()) {
            setBackgroundColor(Color.TRANSPARENT)
        } else {
            if (!isWhite) {
                setBackgroundColor(MPTheme.primaryColor)
            } else {
                setBackgroundColor(MPTheme.whiteColor)
            }
        }

        // A placeholder only. The showOffline call near the end of this method replaces it, and
        // changeStatus may replace it again.
        tvSyncStatus.text = "Offline"
        setCustomTextSize(tvSyncStatus, txtSize)
        tvSyncStatus.setTextColor(if (isLoginView && !isEPAYPOSFlavor() && !isPOSLauncherFlavor()) MPTheme.primaryColor else color)
        tvSyncStatus.typeface = MPTheme.regularFont

        //Sync Icon
        ivSyncStatus.text = context.getString(R.string.icon_cloud)
        setCustomTextSize(ivSyncStatus, R.dimen._7ssp)
        ivSyncStatus.setTextColor(MPTheme.borderGrayColor2)
        ivSyncStatus.typeface = MPTheme.fontIcon

        ivPrint.text = context.getString(R.string.icon_printer)
        setCustomTextSize(ivPrint, R.dimen._7ssp)
        ivPrint.setTextColor(MPTheme.borderGrayColor2)
        ivPrint.typeface = MPTheme.fontIcon

        ivCardLogo.text = context.getString(R.string.icon_credit_card)
        setCustomTextSize(ivCardLogo, R.dimen._7ssp)
        ivCardLogo.setTextColor(MPTheme.borderGrayColor2)
        ivCardLogo.typeface = MPTheme.fontIcon
        // Stays hidden until showCardReaderIcon runs, either from the hardware check below or from
        // updateCardReaderStatus(true).
        hide(ivCardLogo)

        tvTerminal.text = context.getString(R.string.disconnected)
        setCustomTextSize(tvTerminal, R.dimen._6ssp)
        tvTerminal.setTextColor(if (isLoginView && !isEPAYPOSFlavor() && !isPOSLauncherFlavor()) MPTheme.primaryColor else color)
        tvTerminal.typeface = MPTheme.regularFont

        // The same green choice is used for the online sync glyph and the connected card glyph, so
        // all "active" indicators match.
        val callerButtonColor =
            if (isNextEraPOSFlavor()) MPTheme.themeGreenColor else MPTheme.colorLightGreen
        btnCall.setTextColor(callerButtonColor)
        btnCall.text = localizedString(R.string.icon_caller_id)
        btnCall.typeface = MPTheme.fontIcon
        setCustomTextSize(btnCall, R.dimen._7ssp)
        // Both the glyph and its ripple background open the incoming-call screen, so a tap
        // anywhere on the ringing area works. The debounce limits repeated taps.
        btnCall.setClickWithDebounce {
            MPCallerSocketDataManager.openIncomingCallScreen()
        }
        mBtnCallBG.setClickWithDebounce {
            MPCallerSocketDataManager.openIncomingCallScreen()
        }
        // Elevation 4 raises the ripple background above siblings that have no elevation. A null
        // clipBounds lets it draw its full area.
        mBtnCallBG.elevation = 4f
        mBtnCallBG.clipBounds = null
        hide(mBtnCallBG)

        hide(btnCall)
        // btnCall is a field that outlives a single designScreenUI call. Adding a view that still
        // has a parent throws IllegalStateException, so it is detached first.
        if (btnCall.parent != null) {
            (btnCall.parent as ViewGroup).removeView(btnCall)
        }
        addView(btnCall)

        // FIT_XY stretches the drawable to the fixed frame that setFrameOfView gives this flavor,
        // ignoring the aspect ratio.
        if (isVLoreFlavor()) ivLogoImage.scaleType = ImageView.ScaleType.FIT_XY
        // The first matching flavor check wins. Each image branch sets a drawable, hides the
        // ivLogo glyph and shows ivLogoImage. Only the final else keeps the font-glyph logo, so
        // after this chain exactly one of the two logo views is visible.
        if (isVividFlavor()) {
            ivLogoImage.setImageResource(R.drawable.vivid_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isHomeTownFlavor()) {
            ivLogoImage.setImageResource(R.drawable.home_town_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isEzPayFlavor()) {
            ivLogoImage.setImageResource(R.drawable.ez_pay_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isVitaPayFlavor()) {
            ivLogoImage.setImageResource(R.drawable.vitapay_pos_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isWavesFlavor()) {
            ivLogoImage.setImageResource(R.drawable.waves_pos_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isVLoreFlavor()) {
            ivLogoImage.setImageResource(R.drawable.v_lore_logo_with_white_bg)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isTorchFlavor()) {
            ivLogoImage.setImageResource(R.drawable.torch_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isSweepFlavor()) {
            ivLogoImage.setImageResource(R.drawable.sweep_white)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isTThaiFlavor()) {
            ivLogoImage.setImageResource(R.drawable.tthai_logo_white)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isForthrightFlavor()) {
            ivLogoImage.setImageResource(R.drawable.fs_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isFFBFlavor()) {
            ivLogoImage.setImageResource(R.drawable.ffb_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isPhase3Flavor()) {
            ivLogoImage.setImageResource(R.drawable.phase3_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isProtoFlavor()) {
            ivLogoImage.setImageResource(R.drawable.protopos_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isPayMintFlavor()) {
            ivLogoImage.setImageResource(R.drawable.paymintpos_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isFloFlavor()) {
            ivLogoImage.setImageResource(R.drawable.flo_pos_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (islyfePAYFlavor()) {
            ivLogoImage.setImageResource(R.drawable.lyfepay_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isCantinaFlavor()) {
            ivLogoImage.setImageResource(R.drawable.cantina_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isPROMARKPOSFlavor()) {
            ivLogoImage.setImageResource(R.drawable.promark_white_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isPaidPOSFlavor()) {
            ivLogoImage.setImageResource(R.drawable.paidpos_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isExPayPOSFlavor()) {
            ivLogoImage.setImageResource(R.drawable.expay_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isLiquorBeePOSFlavor()) {
            ivLogoImage.setImageResource(R.drawable.liquor_bee_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isNextEraPOSFlavor()) {
            ivLogoImage.setImageResource(R.drawable.nextera_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isEMSPOSFlavor()) {
            ivLogoImage.setImageResource(R.drawable.ems_pro_commerce)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isPOSLauncherFlavor()) {
            // The bitmap comes from the cache map under "imgStatusBar". If the map or that key is
            // missing, ivLogoImage is still shown but gets no new image.
            MPCacheManager.launchImages?.let {
                val logoBitmap = it["imgStatusBar"]
                logoBitmap?.let { logo -> ivLogoImage.setImageBitmap(logo) }
            }
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isEPAYPOSFlavor()) {
            ivLogoImage.setImageResource(R.drawable.epay_pos)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isJustkbPOSFlavor()) {
            ivLogoImage.setImageResource(R.drawable.justkb_logo)
            hide(ivLogo)
            show(ivLogoImage)
        } else if (isAMPFlavor()) {
            ivLogoImage.setImageResource(R.drawable.amp_pos_white)
            hide(ivLogo)
            show(ivLogoImage)
        } else {
            // The fallback logo is a white font glyph drawn in ivLogo instead of a drawable.
            setCustomTextSize(ivLogo, R.dimen._7ssp)
            ivLogo.typeface = MPTheme.fontIcon
            ivLogo.setTextColor(MPTheme.whiteColor)
            if (isVividFlavor()) {
                ivLogo.text = localizedString(R.string.icon_vivid_logo)
            } else {
                if (isHomeTownFlavor()) {
                    ivLogo.text = localizedString(R.string.icon_home_town)
                } else
                    ivLogo.text = localizedString(R.string.icon_mirefen_logo)
            }
            show(ivLogo)
            hide(ivLogoImage)
        }

        //Wifi
        tvWifiStatus.text = context.getString(R.string.disconnected)
        // Both wifi views use the smaller _5ssp size when isRunningOnElo returns true. The text
        // ellipsizes at the end so that a long SSID is cut off with an ellipsis.
        setCustomTextSize(tvWifiStatus, if (isRunningOnElo()) R.dimen._5ssp else R.dimen._6ssp)
        tvWifiStatus.setTextColor(color)
        tvWifiStatus.typeface = MPTheme.regularFont
        tvWifiStatus.ellipsize = TextUtils.TruncateAt.END

        //Wifi Icon
        ivWifiStatus.text = context.getString(R.string.icon_wifi)
        setCustomTextSize(ivWifiStatus, if (isRunningOnElo()) R.dimen._5ssp else R.dimen._6ssp)
        ivWifiStatus.setTextColor(if (!isWhite) MPTheme.whiteColor else MPTheme.darkColor)
        ivWifiStatus.typeface = MPTheme.fontIcon

        //time
        updateTime()
        setCustomTextSize(tvTime, if (isRunningOnElo()) R.dimen._5ssp else txtSize)
        tvTime.setTextColor(color)
        tvTime.typeface = MPTheme.regularFont

        // The caller button starts visible only when MPServiceAreaManager already holds caller-ID
        // calls.
        if (MPServiceAreaManager.callerIDCalls.isNotEmpty()) show(btnCall) else hide(btnCall)
        // If the context is not an MPOrderScreen, this is true, so the terminal label can show
        // outside the order screen.
        isNotLoginScreen = (context as? MPOrderScreen)?.visibleFragment !is MPLoginFragment

        // The check is on the terminal's name, but the label shows displayName run through
        // formatName.
        if (MPTerminalManager.terminalObject?.name.isNullOrEmpty().not() && isNotLoginScreen) {
            tvTerminal.text = MPTerminalManager.terminalObject?.displayName?.formatName()
            show(tvTerminal)
        } else {
            hide(tvTerminal)
        }

        // A known hardware object shows the card glyph. It stays grey until
        // updateCardReaderStatus(true) colours it.
        if (MPSyviviaManager.objHardware != null) {
            showCardReaderIcon()
        }
        // The default state is "not syncing" with a grey glyph. If the helper reports a level,
        // changeStatus overwrites it straight after.
        showOffline(localizedString(R.string.not_syncing))

        if (CouchbaseHelper.replicateStatus != null) {
            currentRepStatus = CouchbaseHelper.replicateStatus ?: ReplicatorActivityLevel.STOPPED
            changeStatus()
        }
    }

    /**
     * Lays out by hand in three groups. The first group runs leftward from the right edge: sync
     * text, sync glyph, then whichever of the caller button, terminal and card glyph are visible.
     * Next, the time is centred. Last, the logo and the wifi pair run rightward from the left
     * edge. measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural size.
     * Nothing happens until layoutParams exist, and sw is read from them as the bar width.
     */
    fun setFrameOfView() {
        layoutParams?.let {
            val sw = it.width
            // On Android 15+ the real measured height is used once it is known, falling back to
            // screenStatusBarHeight before the first measure pass.
            val sh: Int = if (isAndroid15OrAbove()) {
                if (this.measuredHeight > 0) this.measuredHeight
                else screenStatusBarHeight
            } else screenStatusBarHeight
            tvSyncStatus.measure(0, 0)
            ivSyncStatus.measure(0, 0)
            tvWifiStatus.measure(0, 0)
            ivWifiStatus.measure(0, 0)
            tvTime.measure(0, 0)

            var extraSpace = kDefaultInternalSmallPadding()

            // Worked example: sw=1000, sync text 80 wide and internal padding 10 give x=910. A
            // sync glyph 20 wide with extra-small padding 4 then gives 910-(20+2*4)=882.
            var xOrigin = sw - (tvSyncStatus.measuredWidth + extraSpace)
            tvSyncStatus.layoutParams = getConstraintLayoutParam(
                xOrigin,
                centerOrigin(sh, tvSyncStatus.measuredHeight),
                tvSyncStatus.measuredWidth,
                tvSyncStatus.measuredHeight
            )

            xOrigin -= (ivSyncStatus.measuredWidth + (2 * kDefaultExtraSmallPadding()))
            ivSyncStatus.layoutParams = getConstraintLayoutParam(
                xOrigin,
                centerOrigin(sh, ivSyncStatus.measuredHeight),
                ivSyncStatus.measuredWidth,
                ivSyncStatus.measuredHeight
            )
            extraSpace = kDefaultInternalSmallPadding()

            //set caller button margins
            if (btnCall.visibility == VISIBLE) {
                btnCall.measure(0, 0)
                xOrigin -= btnCall.measuredWidth + extraSpace
                btnCall.layoutParams = getConstraintLayoutParam(
                    xOrigin,
                    centerOrigin(sh, btnCall.measuredHeight),
                    btnCall.measuredWidth,
                    btnCall.measuredHeight
                )


                if (mBtnCallBG.visibility == VISIBLE) {
                    // The background is a square whose side is the button width plus _7sdp, placed
                    // at y=0 and centred on the button. With a width of 30 and an extra 20, the
                    // side is 50 and centerX=842+15-25=832.
                    val elementWidth = btnCall.measuredWidth + customSizeDimens(R.dimen._7sdp).toInt()
                    val centerX = xOrigin + btnCall.measuredWidth / 2 - elementWidth / 2
                    mBtnCallBG.layoutParams = getConstraintLayoutParam(centerX, 0, elementWidth, elementWidth)
                }
            }

            if (tvTerminal.visibility == VISIBLE) {
                tvTerminal.measure(0, 0)
                xOrigin -= tvTerminal.measuredWidth + extraSpace
                tvTerminal.layoutParams = getConstraintLayoutParam(
                    xOrigin,
                    centerOrigin(sh, tvTerminal.measuredHeight),
                    tvTerminal.measuredWidth,
                    tvTerminal.measuredHeight
                )
            }

            if (ivCardLogo.visibility == VISIBLE) {
                ivCardLogo.measure(0, 0)
                xOrigin -= ivCardLogo.measuredWidth + extraSpace
                ivCardLogo.layoutParams = getConstraintLayoutParam(
                    xOrigin,
                    centerOrigin(sh, ivCardLogo.measuredHeight),
                    ivCardLogo.measuredWidth,
                    ivCardLogo.measuredHeight
                )
            }

            // The time is centred on the whole bar width, independent of the right-hand stack.
            tvTime.layoutParams = getConstraintLayoutParam(
                centerOrigin(sw, tvTime.measuredWidth),
                centerOrigin(sh, tvTime.measuredHeight),
                tvTime.measuredWidth,
                tvTime.measuredHeight
            )

            // The left group starts at the extra-small padding. A visible logo image sits at x=0,
            // and the cursor moves past its fixed width plus that padding.
            xOrigin = kDefaultExtraSmallPadding()
            if (ivLogoImage.visibility == VISIBLE) {
                ivLogoImage.measure(0, 0)

                // For two flavors the image is 95% of the bar height, so sh=40 gives 38. The width
                // is a fixed sdp value per flavor, not the drawable's measured width.
                val logoHeightMultiplier = if (isSweepFlavor() || isJustkbPOSFlavor()) 0.95 else 1.0
                val adjustedLogoHeight = (sh * logoHeightMultiplier).toInt()
                val imageWidth = when {
                    isSweepFlavor() -> customSizeDimens(R.dimen._33sdp)
                    isVLoreFlavor() -> customSizeDimens(R.dimen._20sdp)
                    isPhase3Flavor() -> customSizeDimens(R.dimen._38sdp)
                    else -> customSizeDimens(R.dimen._35sdp)
                }

                val logoImageWidth = imageWidth.toInt()

                ivLogoImage.layoutParams = getConstraintLayoutParam(
                    0,
                    centerOrigin(sh, adjustedLogoHeight),
                    logoImageWidth,
                    adjustedLogoHeight,
                )
                xOrigin = logoImageWidth + kDefaultExtraSmallPadding()
            }
            extraSpace = kDefaultInternalSmallPadding()

            // designScreenUI shows only one of ivLogo and ivLogoImage. When the glyph logo is
            // visible, it restarts the cursor at its own padding, and the wifi glyph follows after
            // it.
            if (ivLogo.visibility == VISIBLE) {
                xOrigin = kDefaultExtraSmallMediumPadding()
                ivLogo.measure(0, 0)
                ivLogo.layoutParams = getConstraintLayoutParam(
                    xOrigin,
                    centerOrigin(sh, ivLogo.measuredHeight),
                    ivLogo.measuredWidth,
                    ivLogo.measuredHeight
                )
                xOrigin += extraSpace + ivLogo.measuredWidth
            }

            // The wifi glyph is followed by the SSID text, with half the internal padding between
            // them. In the LAN case the glyph text is empty, so it measures narrower.
            ivWifiStatus.layoutParams = getConstraintLayoutParam(
                xOrigin,
                centerOrigin(sh, ivWifiStatus.measuredHeight),
                ivWifiStatus.measuredWidth,
                ivWifiStatus.measuredHeight
            )
            xOrigin += (kDefaultInternalSmallPadding() / 2) + ivWifiStatus.measuredWidth
            tvWifiStatus.layoutParams = getConstraintLayoutParam(
                xOrigin,
                centerOrigin(sh, tvWifiStatus.measuredHeight),
                tvWifiStatus.measuredWidth,
                tvWifiStatus.measuredHeight
            )
        }
    }

    /**
     * Public entry point for callers that only need a relayout. It does nothing beyond
     * setFrameOfView.
     */
    fun showRightView() {
        setFrameOfView()
    }

    // replicator listener update method
    fun updateReplicatorStatus(replicatorChange: ReplicatorChange) {
        // Only a change of activity level updates the label. Progress events at the same level are
        // ignored.
        if (replicatorChange.status.activityLevel != currentRepStatus) {
            currentRepStatus = replicatorChange.status.activityLevel
            changeStatus()
        }
    }

    /**
     * BUSY, CONNECTING and IDLE get the green glyph, while OFFLINE and STOPPED get the grey glyph.
     * Any other level leaves the current text and colour unchanged.
     */
    private fun changeStatus() {
        when (currentRepStatus) {
            ReplicatorActivityLevel.BUSY -> showOnlineOrSyncing(localizedString(R.string.syncing))
            ReplicatorActivityLevel.CONNECTING -> showOnlineOrSyncing(localizedString(R.string.connecting))
            ReplicatorActivityLevel.IDLE -> showOnlineOrSyncing(localizedString(R.string.online))
            ReplicatorActivityLevel.OFFLINE -> showOffline(localizedString(R.string.offline))
            ReplicatorActivityLevel.STOPPED -> showOffline(localizedString(R.string.stopped))
            else -> {}
        }
    }

    /**
     * Despite its name, this also refreshes the terminal label and the network label. It formats
     * the current time in the location's timezone, or with a null timezone when there is no
     * location, and lays out again only if the view has layoutParams.
     */
    fun updateTime() {
        if (MPTerminalManager.terminalObject?.name.isNullOrEmpty().not() && isNotLoginScreen) {
            tvTerminal.text = MPTerminalManager.terminalObject?.displayName?.formatName()
            show(tvTerminal)
        } else {
            hide(tvTerminal)
        }

        tvTime.text = getDateTimeAmPmString(MPUtility.currentMilliSecond, MPLocationManager.locationObject?.timezone)
        setUpWifi()
        if (layoutParams != null) {
            setFrameOfView()
        }
    }

    /**
     * The new text can change the label's width, so the right-hand stack is laid out again.
     */
    private fun showOnlineOrSyncing(statusTxt: String) {
        tvSyncStatus.text = statusTxt
        val color = if (isNextEraPOSFlavor()) MPTheme.themeGreenColor else MPTheme.colorLightGreen
        ivSyncStatus.setTextColor(color)
        setFrameOfView()
    }

    private fun showOffline(statusTxt: String) {
        tvSyncStatus.text = statusTxt
        ivSyncStatus.setTextColor(MPTheme.borderGrayColor2)
        setFrameOfView()
    }

    /**
     * An unavailable connection turns the whole bar red, and a restored one brings back the
     * isWhite background. The login variant ignores both and keeps its transparent background.
     */
    fun updateInternetStatus(isAvailable: Boolean) {
        if (isLoginView) return

        if (isAvailable) {
            if (!isWhite) {
                setBackgroundColor(MPTheme.primaryColor)
            } else setBackgroundColor(MPTheme.whiteColor)
        } else setBackgroundColor(MPTheme.redColor)
    }


    /**
     * Shows the literal "Clearing" with the green glyph. A later replicator level change replaces
     * it.
     */
    fun showPurgingStatus() {
        showOnlineOrSyncing("Clearing")
    }

    /**
     * A connected reader turns the glyph green and makes sure it is visible. A disconnected reader
     * only turns it grey and leaves it on screen; hideCardReaderIcon is needed to remove it.
     */
    fun updateCardReaderStatus(isConnected: Boolean) {
        if (isConnected) {
            ivCardLogo.setTextColor(
                if (isNextEraPOSFlavor()) MPTheme.themeGreenColor else MPTheme.colorLightGreen
            )
        } else {
            ivCardLogo.setTextColor(MPTheme.borderGrayColor2)
        }

        // Ensure it is visible if it is connected
        if (isConnected) {
            if (ivCardLogo.visibility != VISIBLE) {
                showCardReaderIcon()
            }
        }
    }

    /**
     * The visibility guards relayout only on a real change, so repeated calls do no layout work.
     */
    fun showCardReaderIcon() {
        if (ivCardLogo.visibility != VISIBLE) {
            show(ivCardLogo)
            setFrameOfView()
        }
    }

    fun hideCardReaderIcon() {
        if (ivCardLogo.visibility == VISIBLE) {
            hide(ivCardLogo)
            setFrameOfView()
        }
    }

    fun updatePrinterStatus() {

    }

    private fun updateWifiStatus(status: String) {
        tvWifiStatus.text = status
    }

    /**
     * Wifi takes priority over ethernet. The SSID from WifiManager.connectionInfo comes wrapped in
     * double quotes on Android, so the quotes are removed, and an empty SSID falls back to the
     * "disconnected" text.
     */
    private fun setUpWifi() {
        // getting wifi information
        if (MPUtility.wifiOnAndConnected(context) || ethernetOnAndConnected(context)) {
            if (MPUtility.wifiOnAndConnected(context)) {
                val wifiManager: WifiManager =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                val networkName: String = wifiInfo?.ssid ?: ""
                if (networkName.isNullOrEmpty()) {
                    updateWifiStatus(localizedString(R.string.disconnected))
                } else {
                    updateWifiStatus(networkName.replace("\"", ""))
                }
                // Restores the glyph, which the LAN branch may have cleared earlier.
                ivWifiStatus.text = context.getString(R.string.icon_wifi)
            } else {
                // With ethernet only, the wifi glyph is blanked and the label reads "LAN".
                ivWifiStatus.text = ""
                updateWifiStatus("LAN")
            }
        } else {
            // Only the label changes here, so the wifi glyph keeps its previous text.
            updateWifiStatus(localizedString(R.string.disconnected))
        }
    }

    /**
     * Hides the button and its ripple background. The ripple children stay inside mBtnCallBG until
     * startRingingAnimation clears them.
     */
    fun removeCallerButton() {
        hide(btnCall)
        removeCallAnimations()
    }

    fun removeCallAnimations() {
        hide(mBtnCallBG)
    }

    fun startRingingAnimation() {
        // A configuration value of 0, which is also the default for the key
        // "showCallerIDOnStatausBar", leaves the bar unchanged.
        if (MPConfigurationManager.getConfigurationIntValueForKey("showCallerIDOnStatausBar", 0) == 0) {
            return  // Exit early if the configuration does not allow the button to be shown
        }

        show(btnCall)
        show(mBtnCallBG)
        // The first layout gives mBtnCallBG its square frame before the ripples are added to it.
        setFrameOfView()

        // Clears the ripples from an earlier ring, so that repeated calls do not stack extra
        // ripples.
        mBtnCallBG.removeAllViews()

        val duration = 3000L
        val numRipples = 3
        // 3000 ms spread over 3 ripples gives start offsets of 0, 1000 and 2000 ms.
        val delayBetweenRipples = duration / numRipples

        repeat(numRipples) { index ->
            val ripple = RippleView(context).apply {
                layoutParams = getConstraintLayoutParam(0, 0, -1, -1)
            }
            mBtnCallBG.addView(ripple)
            // bringToFront moves the background to the end of the child order, so it draws after
            // the other children, including btnCall.
            mBtnCallBG.bringToFront()
            // Posting defers the start until the ripple has been attached and laid out inside
            // mBtnCallBG.
            ripple.post {
                ripple.startRippleAnimation(index * delayBetweenRipples)
            }
        }
        setFrameOfView()
    }

    private fun startRippleAnimation() {
        val scaleXAnimator = ObjectAnimator.ofFloat(
            btnCall,
            SCALE_X,
            1f,
            1.5f
        )
        val scaleYAnimator = ObjectAnimator.ofFloat(
            btnCall,
            SCALE_Y,
            1f,
            1.5f
        )
        val alphaAnimator = ObjectAnimator.ofFloat(btnCall, ALPHA, 1f, 0f)

        val animatorSet = AnimatorSet().apply {
            playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator)
            duration = 1000
        }
        animatorSet.start()
    }

    /**
     * On login the terminal label and printer glyph are hidden. The relayout only runs once the
     * view has layoutParams.
     */
    fun showLoginStatusBar() {
        hide(tvTerminal)
        hide(ivPrint)
        if (layoutParams != null) {
            setFrameOfView()
        }
    }

    fun hideLoginStatusBar() {
        // The terminal label is shown without checking the terminal name. The next updateTime call
        // applies that check again.
        show(tvTerminal)
        show(ivPrint)
        if (layoutParams != null) {
            setFrameOfView()
        }
    }

}
