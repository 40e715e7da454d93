package com.torsabex.quanticpos.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.toMap
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.utils.MPTheme
import org.json.JSONObject

/**
 * The gateways' hosted card-entry pages (Valor, Tsys, Quest, Dejavoo, Magensa, PaidYet, AuthNet,
 * IBX, manual credit): a top bar over a web view that loads webUrl. The page hands its result to
 * the app through the "pointOfSale" bridge (handleData with a JSON object), which is logged against
 * the payment request and passed to onPageResult on the main thread.
 */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
abstract class MPManualPaymentWebView(
    protected val ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    protected val webUrl: String,
    title: String
) : MPBaseView(ctx) {

    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    protected val webView = WebView(ctx)
    private var requestLog: Any? = null

    init {
        addView(vwTopBar)
        addView(webView)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(title)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                QMessage.showLoader()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                QMessage.hideLoader()
            }
        }
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun handleData(data: String) {
                val result = HashMap<String, Any>()
                try {
                    JSONObject(data).toMap().forEach { (key, value) -> if (value != null) result[key] = value }
                } catch (e: Exception) {
                    result["error"] = data
                }
                MPDeviceLogManager.storeTransactionResponse(requestLog, result)
                Handler(Looper.getMainLooper()).post { onPageResult(result) }
            }
        }, "pointOfSale")
        webView.loadUrl(webUrl)
    }

    /** Logs the request that opened the page; its result is logged against it. */
    fun setRequestLogObject(payRequest: Any?, url: String) {
        requestLog = MPDeviceLogManager.createTransactionRequestLoging(payRequest, url)
    }

    protected abstract fun onPageResult(result: Map<String, Any>)

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        webView.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.requiredHeight, width, height - vwTopBar.requiredHeight)
    }
}
