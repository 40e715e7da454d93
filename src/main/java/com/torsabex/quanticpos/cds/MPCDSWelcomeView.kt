/*
 * Shows the customer display's idle screen: either the merchant logo with a hidden "Welcome"
 * label, or custom HTML from the current CDS shown in a full-size WebView. The constructor builds
 * and styles the child views once and sets up the WebView. setLogo picks which of the two is
 * visible. It then calls setFrameForViews, which places the children by hand from this view's
 * layoutParams and records logoBottomY. That layout depends on the logo's visibility, so it must
 * run again whenever setLogo changes it.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPMerchantManager
import com.torsabex.quanticpos.utils.MPTheme

class MPCDSWelcomeView(private val ctx: Context) : MPBaseView(ctx) {

    // Logo area ki bottom edge (setFrameForViews me update hoti hai)
    var logoBottomY = 0
        /**
         * Written only by setFrameForViews, so it stays 0 until the first layout pass; when the
         * logo is hidden it holds half the view height.
         */
        private set

    private val tvWelcome = MaterialTextView(ctx)
    private val tvTest = MaterialTextView(ctx)
    private val ivLogo = AppCompatImageView(ctx)
    private val vwWebView = WebView(ctx)

    init {
        designViews()
    }

    private fun designViews() {
        tvWelcome.typeface = MPTheme.mediumFont
        tvWelcome.setCustomTextSize(R.dimen._30ssp)
        tvWelcome.setTextColor(MPTheme.darkColor)
        tvWelcome.text = "Welcome"
        // Still added and positioned in both layout branches, so calling show() on it later needs
        // no extra layout.
        tvWelcome.hide()
        addView(tvWelcome)

        tvTest.typeface = MPTheme.mediumFont
        tvTest.setCustomTextSize(R.dimen._7ssp)
        tvTest.setTextColor(MPTheme.redColor)
        // Empty text measures to just its padding, so this label stays centred but takes up almost
        // no space.
        tvTest.text = ""
        addView(tvTest)

        addView(ivLogo)
        addView(vwWebView)

        setBackgroundColor(MPTheme.CDSHighlightColor)
        vwWebView.setBackgroundColor(MPTheme.CDSHighlightColor)
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        initWebView()
    }

    private fun initWebView() {
        vwWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                vwWebView.show() /*Show WebView Only when page is loaded*/
            }
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
            override fun onPageCommitVisible(view: WebView, url: String) {
                super.onPageCommitVisible(view, url)
            }
        }
        // JavaScript and DOM storage are enabled so wait-screen HTML that relies on scripts or
        // localStorage can run.
        vwWebView.settings.domStorageEnabled = true
        vwWebView.settings.javaScriptEnabled = true
        vwWebView.webChromeClient = WebChromeClient()
        vwWebView.settings.allowFileAccess = true
        vwWebView.setHorizontalScrollBarEnabled(false)
        vwWebView.settings.loadWithOverviewMode = true
        // Loads at 100% scale; combined with overview mode, wide content is fitted rather than
        // scrolled, and horizontal scrolling is already turned off above.
        vwWebView.setInitialScale(100)
    }

    fun setFrameForViews() {
        // Reads the sizes from layoutParams rather than measured size, so the caller must set
        // explicit pixel sizes first; MATCH_PARENT or WRAP_CONTENT would give negative values
        // here.
        val vwSelfW = layoutParams.width
        val vwSelfH = layoutParams.height

        // A 0,0 measure spec is UNSPECIFIED in both axes, so the label is measured at its natural,
        // unwrapped size.
        tvTest.measure(0, 0)
        tvTest.layoutParams = MPUtility.getConstraintLayoutParam(
            x = MPUtility.centerOrigin(vwSelfW, tvTest.measuredWidth),
            y = MPUtility.centerOrigin(vwSelfH, tvTest.measuredHeight),
            w = tvTest.measuredWidth,
            h = tvTest.measuredHeight
        )

        tvWelcome.measure(0, 0)

        // Variable to track where the logo ends
        val logoBottomEdge: Int

        // A new view's ivLogo is VISIBLE by default, so a layout done before setLogo takes this
        // branch.
        if (ivLogo.visibility == View.VISIBLE) {
            val logoAreaHeight = vwSelfH / 2
            val logoHeight = customSizeDimens(R.dimen._80sdp)
            val gap = MPUtility.kDefaultInternalSmallPadding()

            // 1. Logo ka Size Calculate Karo
            val availW = (vwSelfW * 0.6).toInt() // 60% Width
            val availH = (vwSelfH * 0.45).toInt() // 45% Height

            // 2. Logo ka Position Calculate Karo
            val logoX = MPUtility.centerOrigin(vwSelfW, availW)

            // 3. Logo ka Y Position Calculate Karo
            // Vertically center kiya aur usme se 20sdp upar utha diya
            val halfScreenH = vwSelfH / 2
            // The centred Y is lifted by the _20sdp dimension; on short views this can go
            // negative, which the next line clamps to 0.
            val calculatedY = (MPUtility.centerOrigin(vwSelfH, availH) - customSizeDimens(R.dimen._20sdp).toInt())
            // Safety check ke liye ki Y kabhi negative na ho jaye
            val logoY = calculatedY.coerceAtLeast(0)

            // Logo View ko Move karo
            ivLogo.layoutParams = MPUtility.getConstraintLayoutParam(logoX, logoY, availW, availH)

            // Logo ki bottom edge save karo
            logoBottomEdge = logoY + availH

            // Welcome Text ko screen ke aadhe se thoda niche rakho
            val welcomeY = halfScreenH + MPUtility.kDefaultInternalSmallPadding()
            tvWelcome.layoutParams = MPUtility.getConstraintLayoutParam(
                x = MPUtility.centerOrigin(vwSelfW, tvWelcome.measuredWidth),
                y = welcomeY,
                w = tvWelcome.measuredWidth,
                h = tvWelcome.measuredHeight
            )
        } else {
            // Agar logo visible nahi hai, to welcome ko beech me rakho
            tvWelcome.layoutParams = MPUtility.getConstraintLayoutParam(
                x = MPUtility.centerOrigin(vwSelfW, tvWelcome.measuredWidth),
                y = MPUtility.centerOrigin(vwSelfH, tvWelcome.measuredHeight),
                w = tvWelcome.measuredWidth,
                h = tvWelcome.measuredHeight
            )
            // Agar logo hi nahi hai, to screen ka center use karo
            logoBottomEdge = vwSelfH / 2
        }

        logoBottomY = logoBottomEdge

        // The WebView always covers the whole view, whichever branch ran above.
        vwWebView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, vwSelfW, vwSelfH)
    }

    /**
     * The background colours are set again on every call, so theme changes made since construction
     * take effect.
     */
    fun setLogo() {
        setBackgroundColor(MPTheme.CDSHighlightColor)
        vwWebView.setBackgroundColor(MPTheme.CDSHighlightColor)

        val currentCDS = MPCDSManager.getCurrentCDS()
        val html = currentCDS?.waitScreenHTML

        // A missing CDS, a null HTML field and an empty string all fall back to the merchant logo.
        if (html.isNullOrEmpty()) {
            ivLogo.setImageBitmap(MPMerchantManager.getMerchantLogo())
            ivLogo.show()
            vwWebView.hide()
        } else {
            // With a null base URL, relative links in the HTML have no origin to resolve against.
            vwWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            vwWebView.show()
            ivLogo.hide()
        }
        // Re-layout is needed because the logo's visibility decides which branch setFrameForViews
        // takes.
        setFrameForViews()
    }
}
