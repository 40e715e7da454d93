/*
 * Builds a two-pane login screen entirely in code. The left pane holds branding, and the right
 * pane is a scrollable form with username and password fields, a remember-me checkbox, a login
 * button, a language picker and terms links. The constructor creates every child in
 * initializeAllViews, which ends in designScreenUI. That call sets text, fonts, colours, images
 * and click handlers according to whichever build flavor check is true. setFrameOfView then places
 * each child by explicit measurement, reading this view's own layoutParams, so those must be set
 * before it runs. Prefs load off the main thread, and updateCredentials copies stored credentials
 * into the fields. A language choice reruns styling and layout and tells the LoginListener to
 * refresh.
 */
package com.torsabex.quanticpos.views.login

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.LoginListener
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPExtentions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.centerOriginByViewV
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getFrameLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getScreenStatusBarHeight
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.makeLinks
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.localization.LocaleHelper
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.MPOrderScreen
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The login screen view. Login clicks and post-language-change refreshes go to the LoginListener
 * through listenerRef. Layout is not automatic: after construction, a caller must give this view
 * layoutParams with real pixel sizes and then call setFrameOfView. Coroutines launched here run in
 * viewScope, which ends when the view is detached.
 */
class MPPOSLoginView(private val ctx: Context, private val listner: LoginListener) : MPBaseView(ctx) {

    /**
     * These five are public and lateinit. They are assigned in initializeAllViews, so reading any
     * of them before that call throws UninitializedPropertyAccessException.
     */
    lateinit var scrlVw:ScrollView
    lateinit var txtUserName: MPIconTextField
    lateinit var txtPassword: MPIconTextField
    lateinit var checkMarkSave: MPCheckMarkView
    lateinit var btnLogin: MaterialButton
    private val tvLoginInTitle= MaterialTextView(ctx)
    /**
     * leftView is the branding pane holding the background, both logo views and the banner texts.
     * rightContentView is the form pane and lives inside scrlVw, so it can scroll when it is
     * taller than its viewport.
     */
    private var leftView= MPBaseView(ctx)
    private var rightContentView= MPBaseView(ctx)
    /**
     * ivLogo1 draws the logo as a glyph in MPTheme.fontIcon (set in the default branch of
     * designScreenUI). ivLogoImage shows a drawable or cached bitmap logo. For each flavor,
     * designScreenUI shows at most one of them.
     */
    private val ivLogo1 = MaterialTextView(ctx)
    private val ivLogoImage = AppCompatImageView(ctx)
    private val ivLogoBG= AppCompatImageView(ctx)
    private val lblLogoText= MaterialTextView(ctx)
    private val welcomeText= MaterialTextView(ctx)
    /**
     * ivLang is an icon glyph placed over the left part of tvLang by setFrameOfView. tvLang shows
     * the current language name and opens the language dropdown when tapped.
     */
    private val ivLang=MaterialTextView(ctx)
    private val tvLang= MaterialTextView(ctx)
    private lateinit var tvLoginIn:MaterialTextView
    private lateinit var termsAgreeTile:MaterialTextView
    private lateinit var termsAgreeValue:MaterialTextView
    private lateinit var lblVersion: AppCompatTextView
    private lateinit var tvPoweredBy: AppCompatTextView
    /**
     * prefs stays null until the IO load in init finishes. updateCredentials reads it through safe
     * calls, so while it is null, no credentials are read.
     */
    var prefs: Prefs? = null

    /**
     * Every listener call goes through get(). If the referent has been collected, the call is
     * skipped, and the button or language change produces no callback.
     */
    private val listenerRef = WeakReference<LoginListener?>(listner)
    /**
     * A SupervisorJob keeps one failed child from cancelling the others. With Main.immediate, a
     * launch made on the main thread runs at once up to its first suspension instead of being
     * queued. Once cancelled in onDetachedFromWindow, the scope stays cancelled and later launches
     * in it do not run.
     */
    private val viewScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        // Prefs are created on the IO dispatcher
        viewScope.launch {
            prefs = withContext(Dispatchers.IO) { Prefs(ctx) }
            // This second updateCredentials call runs after prefs is set. If the earlier call made
            // from designScreenUI read prefs as null, its credentials came back null, and it only
            // left the checkbox checked.
            updateCredentials()
        }
        // Runs in the same constructor pass as the IO launch above, so prefs may still be null
        // when designScreenUI reaches updateCredentials. It runs again once prefs is ready.
        initializeAllViews(ctx)
        // Allows this view to take focus while the device is in touch mode.
        isFocusableInTouchMode=true
    }

    /**
     * Creates and attaches all children and then styles them. Call it once only: the eagerly
     * created views such as ivLogoBG would already have a parent, and Android throws
     * IllegalStateException when a view with a parent is added again.
     */
    fun initializeAllViews(cntxt: Context) {
        leftView.addView(ivLogoBG)
        leftView.addView(ivLogo1)
        leftView.addView(ivLogoImage)
        leftView.addView(lblLogoText)
        leftView.addView(welcomeText)
        // scrlVw is added before leftView, so leftView comes later in this view's child order.
        scrlVw= ScrollView(cntxt)
        scrlVw.addView(rightContentView)
        addView(scrlVw)
        addView(leftView)
        // fillViewport stretches rightContentView to at least the scroll view's height, so
        // bottom-anchored items in setFrameOfView sit at the viewport's bottom even when the form
        // is short.
        scrlVw.isFillViewport=true
        txtUserName = MPIconTextField(ctx)
        txtPassword = MPIconTextField(ctx)
        rightContentView.addView(txtPassword)
        rightContentView.addView(txtUserName)
        checkMarkSave=MPCheckMarkView(ctx)
        rightContentView.addView(checkMarkSave)
        rightContentView.addView(tvLoginInTitle)
        btnLogin = MaterialButton(ctx)
        rightContentView.addView(btnLogin)
        rightContentView.addView(tvLang)
        rightContentView.addView(ivLang)
        tvLoginIn=MaterialTextView(ctx)
        rightContentView.addView(tvLoginIn)
        termsAgreeTile=MaterialTextView(ctx)
        rightContentView.addView(termsAgreeTile)
        termsAgreeValue=MaterialTextView(ctx)
        rightContentView.addView(termsAgreeValue)
        lblVersion = AppCompatTextView(ctx)
        rightContentView.addView(lblVersion)
        tvPoweredBy=AppCompatTextView(ctx)
        rightContentView.addView(tvPoweredBy)

        // Runs last because it touches every view created above, including the lateinit ones.
        designScreenUI()
    }

    /**
     * Applies every flavor- and language-dependent property: backgrounds, logo images, banner
     * text, field hints, fonts, colours and click handlers. It sets no positions; setFrameOfView
     * does that. It is called on construction and again from selectEnglish and selectSpanish, so
     * each statement here must give the same result when repeated.
     */
    fun designScreenUI(){
        // Called first, so each restyle also reloads stored credentials. When credentials come
        // back and storage is flagged, the fields are overwritten with the stored values.
        updateCredentials()
        // Three flavors use MPTheme.highlightColor as the screen background. Every other flavor,
        // including the final else, uses MPTheme.primaryColor.
        if(MPUtility.isVividFlavor()) {
            setBackgroundColor(MPTheme.highlightColor)
        }else if(MPUtility.isHomeTownFlavor()) {
            setBackgroundColor(MPTheme.highlightColor)
        }else if(MPUtility.isEzPayFlavor()) {
            setBackgroundColor(MPTheme.highlightColor)
        }else if(MPUtility.isWavesFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isVLoreFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isTorchFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isSweepFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isPhase3Flavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isProtoFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isTThaiFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isFFBFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isForthrightFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isPayMintFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        } else if(MPUtility.isFloFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.islyfePAYFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isCantinaFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isPROMARKPOSFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isPaidPOSFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isExPayPOSFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isLiquorBeePOSFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isNextEraPOSFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isEMSPOSFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isPOSLauncherFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isEPAYPOSFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isJustkbPOSFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else if(MPUtility.isAMPFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        }else{
            setBackgroundColor(MPTheme.primaryColor)
        }
        // The form pane stays white whatever the outer background is.
        scrlVw.setBackgroundColor(MPTheme.whiteColor)

        ivLogo1.setOnClickListener {
        }

        ivLogoImage.setOnClickListener {
        }
        // Picks the logo. Most flavors hide the glyph and show a drawable. One flavor hides both,
        // the launcher flavor uses a cached bitmap, and the final else shows the glyph.
        // setFrameOfView reads the isVisible results from here to decide what to place.
        if(MPUtility.isVividFlavor()){
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.vivid_logo)
        }else if(MPUtility.isHomeTownFlavor()){
            // No logo view is visible in this branch, so setFrameOfView leaves maxHeight at 0 and
            // positions the banner text from contentTopPadding alone.
            hide(ivLogo1)
            hide(ivLogoImage)
        }else if(MPUtility.isEzPayFlavor()){
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.ez_pay_logo)
        }else if(MPUtility.isVitaPayFlavor()){
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.vitapay_pos_logo)
        }else if(MPUtility.isWavesFlavor()){
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.waves_pos_logo)
        } else if(MPUtility.isVLoreFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.v_lore_logo_with_white_bg)
        }else if(MPUtility.isTorchFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.torch_logo)
        }else if(MPUtility.isSweepFlavor()){
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.sweep_white)
        }else if(MPUtility.isTThaiFlavor()){
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.tthai_logo)
        }else if(MPUtility.isFFBFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.ffb_logo)
        }else if(MPUtility.isForthrightFlavor()){
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.fs_logo)
        }else if(MPUtility.isPayMintFlavor()){
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.paymintpos_logo)
        } else if(MPUtility.isFloFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.flo_pos_logo)
        } else if(MPUtility.islyfePAYFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.lyfepay_logo)
        }else if(MPUtility.isCantinaFlavor()){
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.cantina_logo)
        }else if(MPUtility.isPROMARKPOSFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.promark_white_logo)
        }else if(MPUtility.isPaidPOSFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.paidpos_logo)
        }else if(MPUtility.isExPayPOSFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.expay_logo)
        }else if(MPUtility.isLiquorBeePOSFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.liquor_bee_logo)
        }else if(MPUtility.isNextEraPOSFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.nextera_logo)
        }else if(MPUtility.isEMSPOSFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.ems_pro_commerce)
        }else if(MPUtility.isPOSLauncherFlavor()) {
            // The launcher flavor takes its logo from MPCacheManager.launchImages under the key
            // "imgLogo" rather than from a resource.
            hide(ivLogo1);hide(ivLogoImage)
            if(MPCacheManager.launchImages!=null) {
                // ivLogoImage stays invisible unless a bitmap is found, and show() at the end of
                // the block is reached only in that case.
                invisible(ivLogoImage)
                var bitmap: Bitmap? = MPCacheManager.launchImages!!.get("imgLogo")
                if (bitmap != null) {
                    var imgW = bitmap.getWidth()
                    var imgH = bitmap.getHeight()
                    val logoW: Int = 800
                    val logoH: Int = 200
                    var newW: Int = imgW
                    var newH: Int = imgH
                    // Oversized logos are capped. For a 1000x300 bitmap, the width exceeds 800, so
                    // newW=800 and newH=140. That is not above 200, so the scale target is 800
                    // wide by 140 high. For 600x300, the width passes, newH=300 is clamped to 200,
                    // and the target is 600x200. A 700x150 bitmap is not rescaled.
                    if ((imgW > logoW) || (imgH > logoH)) {
                        if (imgW > logoW) {
                            newW = logoW
                            newH = 140
                        }
                        if (newH > logoH) {
                            newH = logoH
                        }
                        // Arguments are passed height first, then width.
                        bitmap = MPUtility.scaleBitmapAndKeepRation(bitmap, newH, newW)
                    }
                    ivLogoImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    ivLogoImage.adjustViewBounds = true
                    ivLogoImage.setImageBitmap(bitmap)
                    show(ivLogoImage)
                }
            }else{
                // With no cached images, the image view is shown, but this method sets no image on
                // it.
                hide(ivLogo1)
                show(ivLogoImage)
                ivLogoImage.scaleType = ImageView.ScaleType.CENTER_CROP
                ivLogoImage.adjustViewBounds = true
            }
        }else if(MPUtility.isEPAYPOSFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.epay_pos)
        }else if(MPUtility.isJustkbPOSFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.justkb_logo)
        }else if(MPUtility.isAMPFlavor()) {
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.amp_pos_white)
        }else if(MPUtility.isPhase3Flavor()){
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.phase3_logo)
        }else if(MPUtility.isProtoFlavor()){
            hide(ivLogo1)
            show(ivLogoImage)
            ivLogoImage.setImageResource(R.drawable.protopos_logo)
        } else {
            // Default branch: the logo is the glyph string R.string.icon_mirefen_logo drawn in the
            // icon font.
            setCustomTextSize(ivLogo1, R.dimen._55ssp)
            ivLogo1.typeface = MPTheme.fontIcon
            ivLogo1.setTextColor(MPTheme.whiteColor)
            ivLogo1.text = localizedString(R.string.icon_mirefen_logo)
            show(ivLogo1)
            hide(ivLogoImage)
        }

        // The launcher flavor shows a cached "imgSplashBG" bitmap as the left background and hides
        // the view when the cache or that key is absent. ivLogoBG's visibility here later chooses
        // between two logo layouts in setFrameOfView. Every other flavor uses
        // R.drawable.login_bg_logo.
        if(MPUtility.isPOSLauncherFlavor()){
            if(MPCacheManager.launchImages!=null){
                if(MPCacheManager.launchImages?.get("imgSplashBG")!=null){
                    var bitmap: Bitmap? = MPCacheManager.launchImages?.get("imgSplashBG")
                    if(bitmap!=null){
                        ivLogoBG.setImageBitmap(bitmap)
                        show(ivLogoBG)
                    }
                }else{
                    hide(ivLogoBG)
                }
            }else{
                hide(ivLogoBG)
            }
        }else {
            ivLogoBG.setImageResource(R.drawable.login_bg_logo)
        }

        // The flavors listed here stretch the background to fill its box exactly. The launcher
        // flavor and all others crop it to fill while keeping its aspect ratio.
        if(MPUtility.isHomeTownFlavor()||MPUtility.isEzPayFlavor()||MPUtility.isVitaPayFlavor()||
            MPUtility.isWavesFlavor()||MPUtility.isVLoreFlavor()||MPUtility.isTorchFlavor()||
            MPUtility.isSweepFlavor()||MPUtility.isPhase3Flavor()||MPUtility.isProtoFlavor()||MPUtility.isTThaiFlavor()||MPUtility.isFFBFlavor()||MPUtility.isForthrightFlavor()||
            MPUtility.isPayMintFlavor()||MPUtility.isFloFlavor()||MPUtility.islyfePAYFlavor()||MPUtility.isCantinaFlavor()||MPUtility.isPROMARKPOSFlavor()||MPUtility.isPaidPOSFlavor()
            ||MPUtility.isExPayPOSFlavor()||MPUtility.isLiquorBeePOSFlavor()||MPUtility.isNextEraPOSFlavor()||MPUtility.isEMSPOSFlavor()||MPUtility.isEPAYPOSFlavor()||MPUtility.isJustkbPOSFlavor()||MPUtility.isAMPFlavor()){
            ivLogoBG.scaleType=ImageView.ScaleType.FIT_XY
        }else if(MPUtility.isPOSLauncherFlavor()) {
            ivLogoBG.scaleType = ImageView.ScaleType.CENTER_CROP

        }else{
            ivLogoBG.scaleType=ImageView.ScaleType.CENTER_CROP
        }

        // Font and size of the banner text per flavor. Only the launcher branch also styles
        // welcomeText, since only that flavor can show it.
        if(MPUtility.isPhase3Flavor()||MPUtility.isProtoFlavor()||MPUtility.isFFBFlavor()){
            lblLogoText.typeface = MPTheme.regularFont
            setCustomTextSize(lblLogoText, R.dimen._20ssp)
        }else if(MPUtility.isPayMintFlavor()||MPUtility.isFloFlavor()||MPUtility.islyfePAYFlavor()){
            lblLogoText.typeface = MPTheme.mediumFont
            setCustomTextSize(lblLogoText, R.dimen._15ssp)
        }else if(MPUtility.isCantinaFlavor()){
            lblLogoText.typeface = MPTheme.mediumFont
            setCustomTextSize(lblLogoText, R.dimen._20ssp)
        }else if(MPUtility.isPROMARKPOSFlavor()){
            lblLogoText.typeface = MPTheme.mediumFont
            setCustomTextSize(lblLogoText, R.dimen._20ssp)
        }else if(MPUtility.isPaidPOSFlavor()){
            lblLogoText.typeface = MPTheme.mediumFont
            setCustomTextSize(lblLogoText, R.dimen._20ssp)
        }else if(MPUtility.isExPayPOSFlavor()) {
            lblLogoText.typeface = MPTheme.mediumFont
            setCustomTextSize(lblLogoText, R.dimen._20ssp)
        }else if(MPUtility.isLiquorBeePOSFlavor()){
            lblLogoText.typeface = MPTheme.regularFont
            setCustomTextSize(lblLogoText, R.dimen._15ssp)
        }else if(MPUtility.isNextEraPOSFlavor()){
            lblLogoText.typeface =  MPTheme.mediumFont
            setCustomTextSize(lblLogoText, R.dimen._15ssp)
        }else if(MPUtility.isEMSPOSFlavor()){
            lblLogoText.typeface = MPTheme.mediumFont
            setCustomTextSize(lblLogoText, R.dimen._20ssp)
        }else if(MPUtility.isPOSLauncherFlavor()){
            lblLogoText.typeface = MPTheme.regularFont
            setCustomTextSize(lblLogoText, R.dimen._13ssp)
            setCustomTextSize(welcomeText, R.dimen._13ssp)
            welcomeText.typeface=MPTheme.boldFont
        }else if(MPUtility.isEPAYPOSFlavor()){
            lblLogoText.typeface = MPTheme.semiBoldFont
            setCustomTextSize(lblLogoText, R.dimen._20ssp)
        }else if(MPUtility.isJustkbPOSFlavor()){
            lblLogoText.typeface = MPTheme.semiBoldFont
            setCustomTextSize(lblLogoText, R.dimen._20ssp)
        }else if(MPUtility.isAMPFlavor()){
            lblLogoText.typeface = MPTheme.mediumFont
            setCustomTextSize(lblLogoText, R.dimen._20ssp)
        }else{
            lblLogoText.typeface = MPTheme.regularFont
            setCustomTextSize(lblLogoText, R.dimen._14ssp)
        }
        // Banner colour. The launcher flavor takes both banner and welcome colours from
        // launchObj.textColor. It falls back to a fixed hex string when launchObj or textColor is
        // null, and parses through MPExtentions.getColorFromHexString.
        if(MPUtility.isEPAYPOSFlavor()){
            lblLogoText.setTextColor(MPTheme.highlightColor)
        }else if(MPUtility.isNextEraPOSFlavor()) {
            lblLogoText.setTextColor(MPTheme.darkColor)
        }else if(MPUtility.isPOSLauncherFlavor()) {
            var textColor=MPCacheManager.launchObj?.textColor ?: "FFFFFF"
            lblLogoText.setTextColor(MPExtentions.getColorFromHexString(textColor))
            welcomeText.setTextColor(MPExtentions.getColorFromHexString(textColor))
        }else{
            lblLogoText.setTextColor(MPTheme.whiteColor)
        }
        // The welcome text is set whenever launchObj.welcomeBack is 1, but it is only made visible
        // for the launcher flavor in the block below.
        if(MPCacheManager.launchObj?.welcomeBack==1) {
            welcomeText.text = localizedString(R.string.welcome_back)
        }
        // Selects the banner sentence per flavor. The final else supplies the default sentence for
        // flavors not listed.
        var strText:CharSequence? = null
        if(MPUtility.isWavesFlavor()||MPUtility.isVLoreFlavor())
        {
            strText= localizedString(R.string.the_smarter_point_of_sale_system)
        }else if(MPUtility.isVitaPayFlavor()){
            strText= localizedString(R.string.customized_point_of_sale_system_for_your_business)
        }else if(MPUtility.isTorchFlavor()) {
            strText= localizedString(R.string.the_pos_you_need_to_run_your_business_smarter)
        }else if(MPUtility.isSweepFlavor()) {
            strText= localizedString(R.string.sweep_provides_smart_simple_secure_solution_for_your_buisiness)
        }else if(MPUtility.isPhase3Flavor()) {
            strText= localizedString(R.string.point_of_sale_simplified)
        }else if(MPUtility.isProtoFlavor()) {
            strText= localizedString(R.string.intelligent_systems_for_better_business)
        }else if(MPUtility.isTThaiFlavor()){
            strText=localizedString(R.string.customize_point_of_sale_system_for_your_business)
        }else if(MPUtility.isFFBFlavor()) {
            strText = localizedString(R.string.real_reliable_responsive)
        }else if(MPUtility.isForthrightFlavor()) {
            strText = localizedString(R.string.customize_point_of_sale_system_for_your_business)
        }else if(MPUtility.isPayMintFlavor()) {
            strText = localizedString(R.string.where_fresh_info_begins)
        }else if(MPUtility.isFloFlavor()) {
            strText = localizedString(R.string.transparent_reliable_committed_let_your_business_flo)
        }else if(MPUtility.islyfePAYFlavor()) {
            strText = localizedString(R.string.any_payment_anytime_anywhere)
        }else if(MPUtility.isCantinaFlavor()) {
            strText = localizedString(R.string.point_of_sale_simplified)
        }else if(MPUtility.isPROMARKPOSFlavor()){
            strText = localizedString(R.string.zero_fee_pos_and_marketing_in_one)
        }else if(MPUtility.isPaidPOSFlavor()){
            strText = localizedString(R.string.go_higher_productivity_service_savings)
        }else if(MPUtility.isExPayPOSFlavor()) {
            strText = localizedString(R.string.your_business_simplified)
        }else if(MPUtility.isLiquorBeePOSFlavor()){
            strText = localizedString(R.string.the_complete_pos_sol_built_mississipi_liquor_stores)
        }else if(MPUtility.isNextEraPOSFlavor()){
            strText = localizedString(R.string.welcome_back_take_your_business_to_next_level_nextera)
        }else if(MPUtility.isEMSPOSFlavor()){
            strText = localizedString(R.string.pos_for_your_growing_business)
        }else if(MPUtility.isPOSLauncherFlavor()){
            // bannerText comes from cached launch data and may be null, which leaves lblLogoText
            // with no text.
            strText = MPCacheManager.launchObj?.bannerText
        }else if(MPUtility.isEPAYPOSFlavor()) {
            strText = localizedString(R.string.simplified_point_of_sale_for_your_business_epay)
        }else if(MPUtility.isJustkbPOSFlavor()) {
            strText = localizedString(R.string.a_point_of_sale_not_wall_street)
        }else if(MPUtility.isAMPFlavor()) {
            strText = localizedString(R.string.a_new_point_of_view_for_point_of_sale)
        }else{
            strText= localizedString(R.string.simplified_point_of_sale_for_your_business)
        }
        lblLogoText.text=strText
        // welcomeText is visible only when both the launcher flavor and welcomeBack==1 hold; every
        // other case hides it.
        if(MPUtility.isPOSLauncherFlavor()){
            if(MPCacheManager.launchObj?.welcomeBack==1){
                show(welcomeText)
            }else{
                hide(welcomeText)
            }
        }else{
            hide(welcomeText)
        }
        // Placeholders are upper-cased after localization, so they follow the current language on
        // each restyle.
        txtUserName.setPlaceholderText(toUpper(localizedString(R.string.username_email)))
        txtPassword.setPlaceholderText(toUpper(localizedString(R.string.password)))
        // Error display is turned on here so that validateLoginCredentials can show messages under
        // the fields.
        txtUserName.getTextInputLayout().setErrorEnabled(true)
        txtPassword.getTextInputLayout().setErrorEnabled(true)
        addCornerRadius(txtPassword, MPTheme.whiteColor, customSizeDimens(R.dimen._8sdp))
        // The email variation gives the username field an email-style keyboard. The password
        // variation combined with TYPE_CLASS_TEXT masks the typed characters.
        txtUserName.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        txtPassword.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        txtUserName.setLeftText(localizedString(R.string.icon_user))
        txtPassword.setLeftText(localizedString(R.string.icon_lock))
        txtUserName.showLeftSideIcon()
        txtPassword.showLeftSideIcon()
        txtPassword.showLeftSideTextSize(R.dimen._11ssp)
        txtUserName.showLeftSideTextSize(R.dimen._11ssp)
        btnLogin.setTextColor(MPTheme.themeBtnColor)
        btnLogin.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )
        btnLogin.backgroundTintList = ColorStateList.valueOf(MPTheme.loginBtnColor)
        btnLogin.typeface = MPTheme.mediumFont
        setCustomTextSize(btnLogin, R.dimen._8ssp)
        btnLogin.text = localizedString(R.string.login)
        btnLogin.insetTop = 0
        btnLogin.insetBottom = 0
        btnLogin.elevation= 3f
        // The button never validates or reads the fields itself. It only notifies the listener,
        // which does nothing if the reference has been cleared.
        btnLogin.setOnClickListener {
            val listener = listenerRef.get()
            listener?.clickToLogin()
        }
        lblVersion.text = MPUtility.getAppVersionTxt()
        lblVersion.setTextColor(MPTheme.darkGrayColor)
        setCustomTextSize(lblVersion, R.dimen._6ssp)
        lblVersion.typeface = MPTheme.regularFont

        // The powered-by line is filled and styled but hidden. setFrameOfView still measures it
        // and reserves its height at the bottom.
        tvPoweredBy.text = localizedString(R.string.powered_by)+" "+ CBConstants.poweredByText
        tvPoweredBy.setTextColor(MPTheme.darkGrayColor)
        setCustomTextSize(tvPoweredBy, R.dimen._5ssp)
        tvPoweredBy.typeface = MPTheme.regularFont
        hide(tvPoweredBy)

        // This line and termsAgreeValue below it are centred one above the other near the bottom
        // of the form by setFrameOfView.
        termsAgreeTile.text = localizedString(R.string.by_logging_in_you_agree_to_the)+" "+ CBConstants.poweredByText
        termsAgreeTile.setTextColor(MPTheme.darkGrayColor2)
        setCustomTextSize(termsAgreeTile, R.dimen._6ssp)
        termsAgreeTile.typeface = MPTheme.regularFont

        termsAgreeValue.text = localizedString(R.string.term_and_condition)
        termsAgreeValue.setTextColor(MPTheme.darkColor)
        setCustomTextSize(termsAgreeValue, R.dimen._6ssp)
        termsAgreeValue.typeface = MPTheme.regularFont

        tvLoginIn.text = ctx.getString(R.string.login_with_your_details)
        tvLoginIn.setTextColor(MPTheme.darkGrayColor2)
        setCustomTextSize(tvLoginIn, R.dimen._8ssp)
        tvLoginIn.typeface = MPTheme.regularFont
        ivLang.text = localizedString(R.string.icon_lang)
        ivLang.setTextColor(MPTheme.whiteColor)
        setCustomTextSize(ivLang, R.dimen._9ssp)
        ivLang.typeface=MPTheme.fontIcon
        // Any language other than "es" is labelled English.
        if (LocaleHelper.getLanguage(ctx) == "es") {
            tvLang.text = localizedString(R.string.espanol)
        } else {
            tvLang.text = localizedString(R.string.english)
        }
        tvLang.setTextColor(MPTheme.whiteColor)
        setCustomTextSize(tvLang, R.dimen._8ssp)
        tvLang.typeface = MPTheme.regularFont
        // The larger left padding leaves room for ivLang, which setFrameOfView draws inside
        // tvLang's left edge at langLeft plus an extra-small padding.
        tvLang.setPadding(MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultExtraSmallPadding())
        addCornerRadius(tvLang, lighterColor(MPTheme.darkGrayColor,0.34f), customSizeDimens(R.dimen._2sdp))

        // Each tap builds a fresh popup anchored to tvLang.
        tvLang.setOnClickListener {
            showLanguageSelectDropDown()
        }
        tvLang.elevation= 0f

        tvLoginInTitle.text = toUpper(localizedString(R.string.log_in))
        tvLoginInTitle.setTextColor(MPTheme.darkColor)
        setCustomTextSize(tvLoginInTitle, R.dimen._11ssp)
        tvLoginInTitle.typeface = MPTheme.semiBoldFont
        checkMarkSave.setCheckmarkText(localizedString(R.string.remember_me))
        checkMarkSave.setCheckmarkTextColor(MPTheme.darkGrayColor)
        checkMarkSave.setCheckBoxColor(MPTheme.primaryColor)
        checkMarkSave.setCheckBoxSize(R.dimen._10ssp)
        checkMarkSave.setCheckBoxTextSize(R.dimen._7ssp)
        btnLogin.isAllCaps=false
        // Constants.termsConditionURL is a pair. first is the terms URL and second the privacy
        // policy URL, each used by one link below.
        val linkUrl=Constants.termsConditionURL

        // makeLinks makes the two given substrings of termsAgreeValue clickable. Each runs its own
        // listener, so the first pair element must stay the terms handler and the second the
        // privacy handler.
        makeLinks(termsAgreeValue, Pair(localizedString(R.string.term_and_condition_only),View.OnClickListener {
            // An empty URL makes the link do nothing.
            if(linkUrl.first.length>0) {
                try {
                    (ctx as? MPOrderScreen)?.startActivity(
                        Intent(Intent.ACTION_VIEW).setData(Uri.parse(linkUrl.first))
                    )
                }
                catch (ex: ActivityNotFoundException) {
                    // If no app can handle the ACTION_VIEW intent, the same URL opens in the
                    // in-app web view through a bundle with "title" and "webUrl". The view intent
                    // is only attempted when ctx is an MPOrderScreen; otherwise the safe cast
                    // gives null and nothing opens.
                    val bundle = Bundle()
                    bundle.putString("title", localizedString(R.string.term_and_condition_only))
                    bundle.putString("webUrl",linkUrl.first)
                    MPCommonFunctions.goToWebViewScreen(bundle)
                }
            }
        }),  Pair(localizedString(R.string.privacy_policy_only),View.OnClickListener {
            if(linkUrl.second.length>0) {
                try {
                    (ctx as? MPOrderScreen)?.startActivity(
                        Intent(Intent.ACTION_VIEW).setData(Uri.parse(linkUrl.second))
                    )
                }
                catch (ex: ActivityNotFoundException) {
                    val bundle = Bundle()
                    bundle.putString("title", localizedString(R.string.privacy_policy_only))
                    bundle.putString("webUrl",linkUrl.second)
                    MPCommonFunctions.goToWebViewScreen(bundle)
                }
            }
        }))
    }

    /**
     * Shows a dropdown of languages under tvLang. Picking an item dismisses it and switches locale
     * through selectEnglish or selectSpanish.
     */
    private fun showLanguageSelectDropDown() {
        val listPopUp = ListPopupWindow(ctx)
        if(listPopUp.isShowing) listPopUp.dismiss()
        // The order of R.array.language_list matters: the click handler maps position 0 to English
        // and any other position to Spanish.
        val strTemp = ctx.resources.getStringArray(R.array.language_list)
        listPopUp.setAdapter(AdapterPopup(strTemp))
        listPopUp.anchorView=tvLang
        listPopUp.verticalOffset=-4
        // The width is tvLang's measured width, which is 0 until tvLang has been measured;
        // setFrameOfView measures it.
        listPopUp.width=tvLang.measuredWidth
        listPopUp.setDropDownGravity(Gravity.START)
        listPopUp.setBackgroundDrawable(ColorDrawable(Color.WHITE) as Drawable)
        listPopUp.setOnItemClickListener(
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                listPopUp.dismiss()
                // With only two entries, 0 is English and 1 is Spanish. Extra array entries would
                // all select Spanish.
                when (position) {
                    0-> selectEnglish()
                    else -> selectSpanish()
                }
            })
        listPopUp.show()
    }

    /**
     * Positions every child by hand from this view's size. Most children are measured with
     * measure(0,0) and given their natural size at computed coordinates. contentTopPadding is a
     * running y cursor: it is reused for the left pane and then restarted for the right pane. It
     * must run after designScreenUI, because measured sizes depend on the text and visibility set
     * there.
     */
    fun setFrameOfView(){
        // layoutParams must already be set with real pixel sizes. A missing value fails here, and
        // match_parent or wrap_content constants would feed negative numbers into every
        // calculation below.
        val mainW = layoutParams.width
        val mainH = layoutParams.height
        // Left panel takes 60% of the width, the login form the remaining 40%
        val layoutW = (0.6 * mainW).toInt()
        // For mainW=1000, layoutW=600 and layoutRW=400, so the form's x origin equals the left
        // pane's width.
        val layoutRW = (mainW * 0.4).toInt()
        // For this one flavor, the form pane starts below the status bar and is shortened by its
        // height. The left pane always spans the full height.
        val layoutH = if(MPUtility.isEPAYPOSFlavor()) mainH-MPUtility.getScreenStatusBarHeight() else mainH
        leftView.layoutParams = getConstraintLayoutParam(0, 0, layoutW, mainH)
        scrlVw.layoutParams = getConstraintLayoutParam(layoutW, if(MPUtility.isEPAYPOSFlavor()) MPUtility.getScreenStatusBarHeight() else  0, layoutRW,layoutH)
        if(MPUtility.isEPAYPOSFlavor()){
            rightContentView.layoutParams = getFrameLayoutParam(0, 0, layoutRW, layoutH)
        }else{
            rightContentView.layoutParams = getFrameLayoutParam(0, 0, layoutRW, layoutH)
        }

        // For mainH=800, mediParam=100, so the inset background box is 700 high and layoutW-200
        // wide. Its x origin is layoutW minus its width, which puts its right edge against the
        // form pane.
        val mediParam = mainH /8
        val logoBGHeight = mainH-mediParam
        val logoBGWidth = layoutW - (mediParam*2)
        // The flavors listed fill the whole left pane below the status bar with the background.
        // All others use the inset box computed above, placed vertically by centerOrigin.
        if(MPUtility.isHomeTownFlavor()||MPUtility.isEzPayFlavor()||MPUtility.isVitaPayFlavor()||
            MPUtility.isWavesFlavor()||MPUtility.isVLoreFlavor()||MPUtility.isTorchFlavor()||MPUtility.isSweepFlavor()||MPUtility.isPhase3Flavor()||MPUtility.isProtoFlavor()||MPUtility.isTThaiFlavor()||MPUtility.isFFBFlavor() ||MPUtility.isForthrightFlavor()||MPUtility.isPayMintFlavor()||
            MPUtility.isFloFlavor()||MPUtility.islyfePAYFlavor()||MPUtility.isCantinaFlavor()||MPUtility.isPROMARKPOSFlavor()||MPUtility.isPaidPOSFlavor()||MPUtility.isExPayPOSFlavor()
            ||MPUtility.isLiquorBeePOSFlavor()||MPUtility.isNextEraPOSFlavor()||MPUtility.isEMSPOSFlavor()||MPUtility.isPOSLauncherFlavor()||MPUtility.isEPAYPOSFlavor()||MPUtility.isJustkbPOSFlavor()||MPUtility.isAMPFlavor()){
            ivLogoBG.layoutParams = getConstraintLayoutParam(0, getScreenStatusBarHeight(), layoutW, mainH-getScreenStatusBarHeight())
        }else {
            ivLogoBG.layoutParams =
                getConstraintLayoutParam(layoutW - logoBGWidth, centerOrigin(mainH, logoBGHeight), logoBGWidth, logoBGHeight)
        }

        // maxHeight tracks the height of the visible logo, and the banner text below is offset by
        // it. It stays 0 when no logo view is visible.
        var maxHeight = 0
        var contentTopPadding: Int
        // Top offset of the logo per flavor. Note that this is a top padding, not a margin added
        // to the logo's size.
        if(MPUtility.isVividFlavor()){
            contentTopPadding=MPUtility.kDefaultInternalMediumPadding()
        }else if(MPUtility.isHomeTownFlavor()||MPUtility.isEzPayFlavor()||MPUtility.isVitaPayFlavor()||
            MPUtility.isWavesFlavor()||MPUtility.isVLoreFlavor()||MPUtility.isPhase3Flavor()||MPUtility.isProtoFlavor()||MPUtility.isTThaiFlavor()||MPUtility.isFFBFlavor()||MPUtility.isForthrightFlavor()||
            MPUtility.isFloFlavor()||MPUtility.islyfePAYFlavor()||MPUtility.isEPAYPOSFlavor()||MPUtility.isJustkbPOSFlavor()){
            contentTopPadding=MPUtility.kDefaultInternalMediumPadding()
        }else if(MPUtility.isTorchFlavor()||MPUtility.isPayMintFlavor()){
            contentTopPadding=MPUtility.kDefaultMediumPadding()
        }else if(MPUtility.isCantinaFlavor()){
            contentTopPadding=MPUtility.kDefaultSidePadding()
        }else if(MPUtility.isPROMARKPOSFlavor()){
            contentTopPadding=MPUtility.kDefaultSidePadding()
        }else if(MPUtility.isPaidPOSFlavor()){
            contentTopPadding=MPUtility.kDefaultSidePadding()
        }else if(MPUtility.isPOSLauncherFlavor()){
            contentTopPadding=MPUtility.kDefaultSidePadding()
        }else if(MPUtility.isAMPFlavor()){
            contentTopPadding=MPUtility.kDefaultSidePadding()
        }else if(MPUtility.isEMSPOSFlavor()){
            contentTopPadding=MPUtility.kDefaultSidePadding()
        }else if(MPUtility.isPayMintFlavor()||MPUtility.isExPayPOSFlavor()||MPUtility.isLiquorBeePOSFlavor()||MPUtility.isNextEraPOSFlavor()){
            contentTopPadding=MPUtility.kDefaultInternalSmallPadding()
        }else{
            // Default top offset. One third of the height, minus two internal-medium paddings and
            // one internal-small padding, places the logo about a third of the way down for
            // flavors not listed.
            contentTopPadding=(mainH/3)-(MPUtility.kDefaultInternalMediumPadding()*2) -MPUtility.kDefaultInternalSmallPadding()
        }
        if(ivLogo1.isVisible){
            // measure(0,0) passes an UNSPECIFIED spec of size 0, so the view reports its natural
            // size, which is then used as its frame size.
            ivLogo1.measure(0,0)
            maxHeight=ivLogo1.measuredHeight
            ivLogo1.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultSidePadding(), contentTopPadding, ivLogo1.measuredWidth, ivLogo1.measuredHeight)
        }
        if(ivLogoImage.isVisible){
            // Logo box size is chosen from dimension resources, 140x110 sdp unless a branch below
            // overrides it. maxHeight then becomes the box height, even when the glyph was also
            // measured above.
            var widthAdjust=R.dimen._140sdp
            var heightAdjust=R.dimen._110sdp
            ivLogoImage.measure(0,0)
            if(MPUtility.isTorchFlavor()) {
                heightAdjust = R.dimen._122sdp
                widthAdjust = R.dimen._200sdp
            }else if(MPUtility.isPhase3Flavor()) {
                heightAdjust = R.dimen._70sdp
                widthAdjust = R.dimen._100sdp
            }else if(MPUtility.isProtoFlavor()) {
                heightAdjust = R.dimen._70sdp
                widthAdjust = R.dimen._60sdp
            }else if(MPUtility.isCantinaFlavor()) {
                heightAdjust = R.dimen._60sdp
                widthAdjust = R.dimen._70sdp
            }else if(MPUtility.isPROMARKPOSFlavor()) {
                heightAdjust = R.dimen._60sdp
                widthAdjust = R.dimen._60sdp
            }else if(MPUtility.isPaidPOSFlavor()) {
                heightAdjust = R.dimen._80sdp
                widthAdjust = R.dimen._140sdp
            }else if(MPUtility.isExPayPOSFlavor()) {
                heightAdjust = R.dimen._80sdp
                widthAdjust = R.dimen._100sdp
            }else if(MPUtility.isLiquorBeePOSFlavor()) {
                heightAdjust = R.dimen._100sdp
                widthAdjust = R.dimen._120sdp
            }else if(MPUtility.isNextEraPOSFlavor()) {
                heightAdjust = R.dimen._100sdp
                widthAdjust = R.dimen._120sdp
            }else if(MPUtility.isEMSPOSFlavor()) {
                heightAdjust = R.dimen._55sdp
                widthAdjust = R.dimen._75sdp
            }else if(MPUtility.isEPAYPOSFlavor()) {
                heightAdjust = R.dimen._80sdp
                widthAdjust = R.dimen._105sdp
            }else if(MPUtility.isJustkbPOSFlavor()) {
                heightAdjust = R.dimen._40sdp
                widthAdjust = R.dimen._105sdp
            }else if(MPUtility.isAMPFlavor()) {
                heightAdjust = R.dimen._70sdp
                widthAdjust = R.dimen._70sdp
            }else if(MPUtility.isPOSLauncherFlavor()) {
                heightAdjust = R.dimen._90sdp
                widthAdjust = R.dimen._120sdp
            }
            maxHeight= customSizeDimens(heightAdjust).toInt()
            var logoWidth = customSizeDimens(widthAdjust).toInt()
            if(MPUtility.isJustkbPOSFlavor()){
                // This flavor anchors its logo to the bottom-right of the left pane, inset by
                // paddings, instead of stacking it at contentTopPadding.
                ivLogoImage.layoutParams = getConstraintLayoutParam(layoutW-logoWidth-MPUtility.kDefaultMediumPadding()-MPUtility.kDefaultInternalSmallPadding(),mainH-maxHeight-MPUtility.kDefaultInternalSmallPadding(), logoWidth, maxHeight)
            }else {
                if (MPUtility.isPOSLauncherFlavor()) {
                    // With a background image, the launcher logo sits top-left like other logos.
                    // Without one, the logo gets a centred box: for layoutW=600 and mainH=800,
                    // that is 461 wide by 400 high.
                    if(ivLogoBG.isVisible) {
                        ivLogoImage.layoutParams = getConstraintLayoutParam(
                            MPUtility.kDefaultSidePadding(), contentTopPadding,
                            logoWidth, maxHeight
                        )
                    }else{
                        val launcherWidth=(layoutW/1.3).toInt()
                        val launcherHeight=mainH/2
                        ivLogoImage.layoutParams = getConstraintLayoutParam(
                            centerOrigin(layoutW,launcherWidth),centerOrigin(mainH,launcherHeight),
                            launcherWidth,launcherHeight
                        )
                    }
                }else{
                // The flavors in this condition indent the logo by the internal medium padding;
                // all others use the side padding.
                ivLogoImage.layoutParams =
                    getConstraintLayoutParam(
                        if(MPUtility.isPayMintFlavor()||MPUtility.isCantinaFlavor()||MPUtility.isPROMARKPOSFlavor()||MPUtility.isPaidPOSFlavor()||MPUtility.isAMPFlavor()||MPUtility.isEMSPOSFlavor()||MPUtility.isEPAYPOSFlavor()||MPUtility.isJustkbPOSFlavor()||MPUtility.isLiquorBeePOSFlavor()||MPUtility.isNextEraPOSFlavor()) MPUtility.kDefaultInternalMediumPadding() else MPUtility.kDefaultSidePadding(),
                        contentTopPadding,
                        logoWidth, maxHeight
                    )
                }
            }
        }
        // For the launcher flavor, contentTopPadding is advanced past the logo here. Its banner
        // placement below therefore adds only a small gap and not maxHeight.
        if(MPUtility.isPOSLauncherFlavor()){
            if((welcomeText.isVisible)){
                welcomeText.measure(0,0)
                contentTopPadding+= (maxHeight+(MPUtility.kDefaultLeftSidePadding()))
                welcomeText.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultSidePadding(), contentTopPadding, welcomeText.measuredWidth, welcomeText.measuredHeight)
                contentTopPadding+=welcomeText.measuredHeight
                maxHeight+=welcomeText.measuredHeight
            }else {
                // When no welcome text is shown, the cursor moves down by the taller of the two
                // logo views' layout heights, plus a medium padding.
                val posIconHeight=ivLogoImage.layoutParams?.height ?: 0
                val posTitleHeight=ivLogo1.layoutParams?.height ?: 0
                contentTopPadding+=posIconHeight.coerceAtLeast(posTitleHeight)+MPUtility.kDefaultMediumPadding()
            }
        }
        // Banner placement per flavor. Most branches put it a fixed gap below the logo, at
        // contentTopPadding + gap + maxHeight. Two branches centre it vertically over the full
        // height instead, and the launcher branch uses a width-only frame spanning the pane minus
        // side paddings.
        if(lblLogoText.isVisible){
          if((MPUtility.isHomeTownFlavor())) {
              lblLogoText.measure(0, 0)
              lblLogoText.layoutParams = getConstraintLayoutParam(
                  MPUtility.kDefaultSidePadding(),
                  contentTopPadding+(MPUtility.kDefaultSidePadding()*4)+maxHeight,lblLogoText.measuredWidth, lblLogoText.measuredHeight)
          }else if(MPUtility.isPhase3Flavor()){
              lblLogoText.measure(0, 0)
              lblLogoText.layoutParams = getConstraintLayoutParam(
                  MPUtility.kDefaultSidePadding(),
                  centerOrigin(mainH, lblLogoText.measuredHeight),lblLogoText.measuredWidth, lblLogoText.measuredHeight)
          }else if(MPUtility.isEMSPOSFlavor()){
              lblLogoText.measure(0, 0)
              lblLogoText.layoutParams = getConstraintLayoutParam(
                  MPUtility.kDefaultSidePadding(),
                  contentTopPadding+MPUtility.kDefaultSidePadding()+maxHeight,lblLogoText.measuredWidth, lblLogoText.measuredHeight)
          }else if(MPUtility.isCantinaFlavor()){
              lblLogoText.measure(0, 0)
              lblLogoText.layoutParams = getConstraintLayoutParam(
                  MPUtility.kDefaultInternalMediumPadding(),
                  contentTopPadding+MPUtility.kDefaultInternalMediumPadding()+maxHeight,lblLogoText.measuredWidth, lblLogoText.measuredHeight)
          }else if(MPUtility.isPROMARKPOSFlavor()){
              lblLogoText.measure(0, 0)
              lblLogoText.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(), contentTopPadding+MPUtility.kDefaultInternalMediumPadding()+maxHeight, lblLogoText.measuredWidth, lblLogoText.measuredHeight)
          }else if(MPUtility.isPaidPOSFlavor()){
              lblLogoText.measure(0, 0)
              lblLogoText.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(), contentTopPadding+MPUtility.kDefaultInternalMediumPadding()+maxHeight, lblLogoText.measuredWidth, lblLogoText.measuredHeight)
          }else if(MPUtility.isAMPFlavor()){
              lblLogoText.measure(0, 0)
              lblLogoText.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(),contentTopPadding+MPUtility.kDefaultInternalMediumPadding()+maxHeight,lblLogoText.measuredWidth, lblLogoText.measuredHeight)
          }else if(MPUtility.isLiquorBeePOSFlavor()){
              lblLogoText.measure(0, 0)
              lblLogoText.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(), contentTopPadding+MPUtility.kDefaultInternalMediumPadding()+maxHeight, lblLogoText.measuredWidth, lblLogoText.measuredHeight)
          }else if(MPUtility.isNextEraPOSFlavor()){
              lblLogoText.measure(0, 0)
              lblLogoText.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(), contentTopPadding+MPUtility.kDefaultInternalMediumPadding()+maxHeight, lblLogoText.measuredWidth, lblLogoText.measuredHeight)
          }else if(MPUtility.isEPAYPOSFlavor()){
              lblLogoText.measure(0, 0)
              lblLogoText.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(), contentTopPadding+MPUtility.kDefaultInternalMediumPadding()+maxHeight, lblLogoText.measuredWidth, lblLogoText.measuredHeight)
          }else if(MPUtility.isJustkbPOSFlavor()){
              lblLogoText.measure(0, 0)
              lblLogoText.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(), centerOrigin(mainH,lblLogoText.measuredHeight), lblLogoText.measuredWidth, lblLogoText.measuredHeight)
          }else if(MPUtility.isPOSLauncherFlavor()){
              lblLogoText.measure(0, 0)
              lblLogoText.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultSidePadding(),contentTopPadding+MPUtility.kDefaultInternalSmallPadding(),layoutW-(MPUtility.kDefaultSidePadding()*2))
          }else {
            lblLogoText.measure(0, 0)
            lblLogoText.layoutParams = getConstraintLayoutParam(
                MPUtility.kDefaultSidePadding(),
                contentTopPadding+MPUtility.kDefaultInternalMediumPadding()+maxHeight,lblLogoText.measuredWidth, lblLogoText.measuredHeight)
        }
        }

        // The cursor restarts at the top of the form pane.
        contentTopPadding = (MPUtility.kDefaultSidePadding()+MPUtility.kDefaultMediumPadding())
        // txtPassword is measured first so that getEditTextX returns a value based on a measured
        // field. Adding it to the side padding lines up the title, subtitle and checkbox with the
        // text inside the fields.
        txtPassword.measure(0, 0)
        val finalLeftPadding = MPUtility.kDefaultInternalMediumPadding()+txtPassword.getEditTextX()
        tvLang.measure(0, 0)
        // The language pill is right-aligned in the form pane. ivLang is then placed inside its
        // left edge, vertically centred against it with centerOriginByViewV.
        val langLeft = layoutRW-tvLang.measuredWidth-MPUtility.kDefaultInternalMediumPadding()
        tvLang.layoutParams = getConstraintLayoutParam(langLeft, MPUtility.kDefaultMediumPadding()+MPUtility.kDefaultExtraSmallPadding(), tvLang.measuredWidth, tvLang.measuredHeight)
        ivLang.measure(0, 0)
        ivLang.layoutParams = getConstraintLayoutParam(langLeft+MPUtility.kDefaultExtraSmallPadding(), centerOriginByViewV(tvLang, ivLang), ivLang.measuredWidth, ivLang.measuredHeight)

        tvLoginInTitle.measure(0, 0)
        tvLoginInTitle.layoutParams = getConstraintLayoutParam(finalLeftPadding,contentTopPadding,tvLoginInTitle.measuredWidth, tvLoginInTitle.measuredHeight)

        // Vertical stack: title, then a small gap, then the subtitle, then a larger gap before the
        // fields.
        contentTopPadding += tvLoginInTitle.measuredHeight+MPUtility.kDefaultExtraSmallPadding()
        tvLoginIn.measure(0, 0)
        tvLoginIn.layoutParams = getConstraintLayoutParam(finalLeftPadding,contentTopPadding,tvLoginIn.measuredWidth, tvLoginIn.measuredHeight)

        contentTopPadding += tvLoginIn.measuredHeight+MPUtility.kDefaultInternalMediumPadding()

        // Both fields span the pane width minus the internal medium padding on each side.
        val finalUserWidth = layoutRW-(MPUtility.kDefaultInternalMediumPadding()*2)

        txtUserName.measure(0, 0)
        txtUserName.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(),contentTopPadding, finalUserWidth, txtUserName.measuredHeight)
        // Each field's own setFrameOfView is called after its layoutParams are assigned here.
        txtUserName.setFrameOfView()
        txtPassword.measure(0, 0)
        // The password field sits directly below the username field with no gap.
        txtPassword.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(),contentTopPadding+txtUserName.measuredHeight, finalUserWidth, txtPassword.measuredHeight)
        txtPassword.setFrameOfView()
        contentTopPadding += txtUserName.measuredHeight+txtPassword.measuredHeight
        checkMarkSave.measure(0, 0)
        // The checkbox frame uses getRequiredHeight rather than its measured height, and the
        // cursor advances by the same value.
        checkMarkSave.layoutParams = getConstraintLayoutParam(finalLeftPadding,contentTopPadding, checkMarkSave.measuredWidth, checkMarkSave.getRequiredHeight())
        checkMarkSave.setFrameOfView()
        contentTopPadding += checkMarkSave.getRequiredHeight()
        btnLogin.measure(0, 0)
        // The login button keeps its natural size and is right-aligned under the checkbox.
        btnLogin.layoutParams = getConstraintLayoutParam(layoutRW-btnLogin.measuredWidth-MPUtility.kDefaultInternalMediumPadding(),contentTopPadding, btnLogin.measuredWidth, btnLogin.measuredHeight)



        val poweredTopPadding = MPUtility.kDefaultButtonHeight()
        val finalbottomPadding = MPUtility.kDefaultInternalSmallPadding()
        tvPoweredBy.measure(0, 0)
        lblVersion.measure(0, 0)
        // Bottom items are laid out upward from layoutH. The powered-by line is at the bottom, the
        // version above it, then the terms value, then the terms title, all horizontally centred
        // except powered-by, which is right-aligned.
        val versionTop = layoutH-lblVersion.measuredHeight-finalbottomPadding-tvPoweredBy.measuredHeight
        lblVersion.layoutParams = getConstraintLayoutParam(centerOrigin(layoutRW,lblVersion.measuredWidth),versionTop, lblVersion.measuredWidth, lblVersion.measuredHeight)
        tvPoweredBy.layoutParams = getConstraintLayoutParam(layoutRW-tvPoweredBy.measuredWidth-MPUtility.kDefaultInternalMediumPadding(),layoutH-tvPoweredBy.measuredHeight-finalbottomPadding, tvPoweredBy.measuredWidth, tvPoweredBy.measuredHeight)

        termsAgreeValue.measure(0,0)
        // Each higher line's top is the previous top minus a padding and its own measured height,
        // so taller text pushes the lines above it upward.
        val termsValueTop = versionTop-(MPUtility.kDefaultInternalSmallPadding()+termsAgreeValue.measuredHeight)
        termsAgreeValue.layoutParams = getConstraintLayoutParam(centerOrigin(layoutRW, termsAgreeValue.measuredWidth),
            termsValueTop,termsAgreeValue.measuredWidth, termsAgreeValue.measuredHeight)
        termsAgreeTile.measure(0,0)
        termsAgreeTile.layoutParams = getConstraintLayoutParam(centerOrigin(layoutRW, termsAgreeTile.measuredWidth),
            termsValueTop-(MPUtility.kDefaultExtraSmallPadding()+termsAgreeTile.measuredHeight),termsAgreeTile.measuredWidth, termsAgreeTile.measuredHeight)
    }

    /**
     * Switches to English only if it is not already active. Otherwise it does nothing, and no
     * listener callback fires.
     */
    private fun selectEnglish(){
        if(LocaleHelper.getLanguage(ctx)!= "en") {
            LocaleHelper.setLocale(ctx, "en")
            // Restyling must come before relayout, because setFrameOfView measures the newly
            // localized text. The listener is told last, once this view is consistent.
            designScreenUI()
            setFrameOfView()
            val listener = listenerRef.get()
            listener?.onRefreshUI()
        }
    }

    /**
     * Same sequence as selectEnglish, for the "es" locale.
     */
    private fun selectSpanish(){
        if(LocaleHelper.getLanguage(ctx)!= "es") {
            LocaleHelper.setLocale(ctx, "es")
            designScreenUI()
            setFrameOfView()
            val listener = listenerRef.get()
            listener?.onRefreshUI()
        }
    }

    /**
     * Checks the given values, not the field contents, so the caller supplies them. The username
     * is checked first and the method returns at the first empty value. For email "a" and password
     * "", the username error is cleared, the password error is set, focus moves there, and the
     * result is false. Null counts as empty.
     */
    fun validateLoginCredentials(email:String?, password:String?):Boolean{
        if(email.isNullOrEmpty()){
            // The error text is the localized field name, and focus moves to that field.
            txtUserName.getTextInputLayout().setError(localizedString(R.string.username))
            txtUserName.getTextInputLayout().requestFocus()
            return false
        }else{
            // A non-empty value clears any earlier error on that field.
            txtUserName.getTextInputLayout().setError(null)
        }
        if(password.isNullOrEmpty()){
            txtPassword.getTextInputLayout().setError(localizedString(R.string.password))
            txtPassword.getTextInputLayout().requestFocus()
            return false
        }else{
            txtPassword.getTextInputLayout().setError(null)
        }
        return true
    }

    /**
     * Shows stored login details. Each call launches its own coroutine in viewScope, so
     * overlapping calls each run to completion in launch order.
     */
    fun updateCredentials(){
        // Returns early if called before initializeAllViews has created checkMarkSave, since the
        // coroutine below touches the lateinit fields.
        if (!::checkMarkSave.isInitialized)
            return
        viewScope.launch {
            // The box starts checked, and it stays checked whenever no credentials come back,
            // including while prefs is null.
            checkMarkSave.setCheckmarkState(true)
            // ssoAuth runs on the IO dispatcher; with prefs null, the safe call yields null and
            // the block below is skipped.
            val credentials = withContext(Dispatchers.IO) { prefs?.ssoAuth() }
            if (credentials != null) {
                // Fields are filled only when the stored flag is set, and a missing key becomes an
                // empty string. With credentials present but the flag false, the fields are left
                // untouched and the box is unchecked.
                if (prefs?.isCredStored() == true) {
                    val uName = credentials?.get("loginemailid")
                    val password = credentials?.get("loginpassword")
                    txtUserName.setText(uName ?: "")
                    txtPassword.setText(password ?: "")
                }
                checkMarkSave.setCheckmarkState(prefs?.isCredStored() ?: false)
            }
        }
    }

    /**
     * Cancelling the scope stops any pending prefs load or credential read. Their UI updates do
     * not run after detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewScope.cancel()
    }
}
