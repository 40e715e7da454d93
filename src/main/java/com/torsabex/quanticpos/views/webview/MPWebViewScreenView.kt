/*
 * Builds a web page screen as a view holding a top bar and a WebView, and starts loading the given
 * address while it is being constructed. Construction adds both children, sets the header title
 * and configures the WebView. The host must then give this view layoutParams and call
 * setFrameOfActivityView to place the children. The shared loader is shown before the first load
 * and on each page start, and hidden when a page finishes. JavaScript alert, confirm and prompt
 * calls become native dialogs whose buttons complete the page's pending result.
 */
package com.torsabex.quanticpos.views.webview

import android.content.Context
import android.graphics.Bitmap
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.app.AlertDialog
import android.widget.EditText
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.utils.MPTheme

class MPWebViewScreenView(
    private val ctx: Context,
    private val listeners: MPCommonTopBar.MPCommonTopBarListener,
    private val webUrl: String,
    private val title: String
) : MPBaseView(ctx) {
    private lateinit var vwTopBar: MPCommonTopBar
    /**
     * This is assigned during init, so it is already set when the constructor returns.
     */
    lateinit var webView: WebView

    init {
        // This runs after the constructor properties are stored, so ctx, listeners, webUrl and
        // title can be used here.
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonTopBar(ctx, listeners)
        this.addView(vwTopBar)

        webView = WebView(ctx)
        this.addView(webView)

        // designActivityView replaces this colour right away with white, so white is the
        // background that stays.
        this.setBackgroundColor(MPTheme.colorLightBGBlue)
        designActivityView()
        fitsSystemWindows = true
    }

    private fun designActivityView() {
        this.setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(title)
        initWebView()
    }

    private fun initWebView() {
        // The loader is shown before the first load starts, and onPageFinished hides it.
        QMessage.showLoader(localizedString(R.string.loading) + "...")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // This hides the loader that was shown before the load or in onPageStarted.
                webView.show()
                QMessage.hideLoader()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // This defers to the default, which returns false, so the WebView loads each
                // navigated link itself.
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageCommitVisible(view: WebView, url: String) {
                super.onPageCommitVisible(view, url)
            }

            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
            }

               override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                QMessage.showLoader(localizedString(R.string.loading) + "...")
            }
        }
        // JavaScript must be on for pages to call alert, confirm or prompt, which reach the
        // handlers below.
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // The alert text is shown with OK and Cancel. Either button completes the
                // JsResult, which lets the page's script continue.
                MPDialogManager.showSmallConfirmationDialog(
                    localizedString(R.string.ok),
                    localizedString(R.string.cancel),
                    message ?: "",
                    "",
                    object : CommonListeners {
                        override fun onPositive() {
                            result?.confirm()
                        }

                        override fun onNegative() {
                            result?.cancel()
                        }
                    }
                )
                // Returning true tells the WebView this client shows the dialog itself, so the
                // WebView shows none and waits for confirm or cancel.
                return true
            }

            // An input field shows defaultValue; confirm() passes the entered text to the page.
            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                val input = EditText(ctx)
                input.setText(defaultValue ?: "")
                // A plain AlertDialog is used so an input field can be attached. The cancel
                // listener completes the result when the dialog is closed without a button.
                AlertDialog.Builder(ctx)
                    .setMessage(message ?: "")
                    .setView(input)
                    .setPositiveButton(localizedString(R.string.ok)) { _, _ ->
                        result?.confirm(input.text.toString())
                    }
                    .setNegativeButton(localizedString(R.string.cancel)) { _, _ ->
                        result?.cancel()
                    }
                    .setOnCancelListener { result?.cancel() }
                    .show()
                return true
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // This is the same dialog as the alert. Here OK makes the page's confirm call
                // return true and Cancel makes it return false.
                MPDialogManager.showSmallConfirmationDialog(
                    localizedString(R.string.ok),
                    localizedString(R.string.cancel),
                    message ?: "",
                    "",
                    object : CommonListeners {
                        override fun onPositive() {
                            result?.confirm()
                        }

                        override fun onNegative() {
                            result?.cancel()
                        }
                    }
                )
                return true
            }
        }
        webView.settings.allowFileAccess = true
        webView.isHorizontalScrollBarEnabled = false
        // Wide viewport and overview mode let the page use its own viewport width.
        // setInitialScale(100) starts the page at 100 percent zoom.
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.setInitialScale(100)
        // The load starts during construction, before the view is attached or framed.
        webView.loadUrl(webUrl)
    }

    /**
     * This reads this view's own layoutParams, so the host must assign them before calling.
     */
    fun setFrameOfActivityView() {
        val maxWidth: Int = layoutParams.width
        val maxHeight: Int = layoutParams.height
        // measure(0, 0) passes unspecified specs before requiredHeight is read. The web view then
        // fills the rest: a 1152 high view with a 96 high top bar gives the web view y 96 and
        // height 1056.
        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, maxWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        webView.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                vwTopBar.requiredHeight,
                maxWidth,
                maxHeight - vwTopBar.requiredHeight
            )
    }
}
