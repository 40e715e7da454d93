/*
 * Builds a rounded card dialog with a titled top bar above a web view that shows a tracking page.
 * The constructor assembles the view tree and sets up the web view, which stays hidden until a
 * page finishes loading. After the caller assigns this card's layoutParams, setFrameOfActivityView
 * sizes the children from them. refreshWebData then loads an address, and the web client shows the
 * loader while each page loads and hides it when the page is done.
 */
package com.torsabex.quanticpos.dialogs.doordashdeliverydetails

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.cardview.widget.CardView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.CustomWebView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme

class MPDoordashDeliveryTrackDialogView(
    private var ctx: Context,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    lateinit var webView : CustomWebView
    /**
     * The root container that holds the top bar and the web view. It is the card's only child.
     */
    private val contentViewMain = MPBaseView(ctx)

    init {
        this.initializeAllView()
    }

    private fun initializeAllView() {
        //region Control Declaration
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentViewMain.addView(vwTopBar)
        webView = CustomWebView(ctx)
        contentViewMain.addView(webView)
        this.addView(contentViewMain)
        //endregion

        this.designActivityView()
        this.setCardBackgroundColor(MPTheme.whiteColor)
        this.radius = MPUtility.dialogCornerRadius
        this.useCompatPadding = true
        this.cardElevation = 3f
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader("Track Dasher")
        initWebView()
        // Hidden until onPageFinished shows it, so a partly loaded page is never displayed.
        webView.hide()
    }


    /**
     * layoutParams must be set before this call, because width and height are read from them.
     * Example: with h = 600 and a top bar height of 80, the web view starts at y 80 and is 520
     * tall.
     */
    fun setFrameOfActivityView() {
        val w = this.layoutParams.width
        val h = this.layoutParams.height
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, w, h)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, w, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        webView.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.requiredHeight, w, h - vwTopBar.requiredHeight)
    }

    private fun initWebView() {
        val webViewCallback = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The loader appears again each time a page starts loading, and onPageFinished
                // hides it.
                QMessage.showLoader("${localizedString(R.string.loading)}...")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The first finished page makes the web view visible. Later loads leave it shown.
                webView.show()
                QMessage.hideLoader()
            }

            // Returning the default result lets the web view follow links by itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
            }
        }
        webView.webViewClient = webViewCallback
        webView.settings.domStorageEnabled = true
        // JavaScript and DOM storage are turned on so pages that rely on scripts can run inside
        // the view.
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.settings.allowFileAccess = true
        webView.isHorizontalScrollBarEnabled = false
        // Overview mode with a wide viewport fits the page width to the view. The page starts at
        // 100 percent scale.
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.setInitialScale(100)
    }

    /**
     * The parameter is loaded as a URL, not as inline HTML.
     */
    fun refreshWebData(webData: String) {
        webView.loadUrl(webData)
    }


}
