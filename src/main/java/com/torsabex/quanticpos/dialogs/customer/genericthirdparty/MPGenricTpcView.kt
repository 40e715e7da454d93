package com.torsabex.quanticpos.dialogs.customer.genericthirdparty

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.cds.MPCDSKeyBoardView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toMap
import com.torsabex.quanticpos.utils.MPTheme
import org.json.JSONObject

/**
 * A third-party loyalty front end (Como and the like, tpcType names it) in a web view, on the POS or
 * on the customer display (isCDS). The page and the app talk in events {"action", "value"}: the page
 * calls the "pointOfSale" bridge's handleData; the app answers through sendNativeEvent, which the
 * page receives as a "nativeEvent" DOM event. Page actions: scanQrCode (camera scan, answered with
 * appClientID), showKeyboard (the customer display's keyboard, answered with keyboardResult or
 * keyboardCancelled), memberLogin (the member becomes the order's customer), applyDiscounts (the
 * discounts and deals go to the listener's save), payment (the payment result goes to the listener's
 * save) and close.
 */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
open class MPGenricTpcView(
    val ctx: Context,
    val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val isCDS: Boolean = false,
    type: String
) : MPBaseView(ctx) {

    val tpcType: String = type
    var alphaNumericKeyPad: MPCDSKeyBoardView? = null
    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val webView = WebView(ctx)
    private val handler = Handler(Looper.getMainLooper())

    init {
        addView(vwTopBar)
        addView(webView)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(type.replaceFirstChar { it.uppercase() })
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                if (!isCDS) QMessage.showLoader()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (!isCDS) QMessage.hideLoader()
            }
        }
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun handleData(data: String) {
                val json = try { JSONObject(data) } catch (e: Exception) { return }
                handler.post { handleMessage(json) }
            }
        }, "pointOfSale")
    }

    /** Loads the page; the plain values of params (action, type ...) go along as query parameters. */
    fun loadWebView(url: String, params: Map<String, Any?>? = null) {
        val uri = Uri.parse(url).buildUpon()
        params?.forEach { (key, value) ->
            if (value is String || value is Number || value is Boolean) uri.appendQueryParameter(key, value.toString())
        }
        webView.loadUrl(uri.build().toString())
    }

    protected open fun handleMessage(json: JSONObject) {
        when (json.optString("action")) {
            "scanQrCode" -> ScanQrCodeAction(this).run()
            "showKeyboard" -> showCDSAlphaNumericKeyboard(json.optJSONObject("value")?.optString("title") ?: "")
            "memberLogin" -> ComoCustomerSaver(json, this).run()
            "applyDiscounts" -> json.optJSONObject("value")?.let { DiscountSaver(this, it).run() }
            "payment" -> topBarListener.onSaveClicked(null, json.optJSONObject("value") ?: JSONObject())
            "close" -> topBarListener.onCloseDialog()
        }
    }

    /** Sends an event to the page. */
    fun sendNativeEvent(event: Map<String, Any?>) {
        val payload = JSONObject(event).toString()
        handler.post {
            webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('nativeEvent', {detail: $payload}));", null)
        }
    }

    /**
     * The page's discount answer (version 1): {"discounts": {title: [cart discounts]}, "deals": {...}}
     * as the listener's save reads it; null when it holds neither.
     */
    fun parseComoVersion1DiscountResponse(valDiscount: JSONObject): Map<String, Any>? {
        val response = HashMap<String, Any>()
        valDiscount.toMap().forEach { (key, value) ->
            if ((key == "discounts" || key == "deals") && value != null) response[key] = value
        }
        return response.takeIf { it.isNotEmpty() }
    }

    fun showCDSAlphaNumericKeyboard(title: String) {
        hideCDSAlphaNumericKeyboard()
        val keyPad = MPCDSKeyBoardView(
            title.ifEmpty { localizedString(R.string.enter_text) }, MPAmountPadType.ALPHANUMERIC,
            ctx = ctx, listeners = KeyboardAmountListener(this), topBarListener = KeyboardDialogListener(this)
        )
        alphaNumericKeyPad = keyPad
        addView(keyPad)
        keyPad.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, layoutParams.width, layoutParams.height)
        keyPad.setFrameOfActivityView()
    }

    fun hideCDSAlphaNumericKeyboard() {
        alphaNumericKeyPad?.let { removeView(it) }
        alphaNumericKeyPad = null
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        webView.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.requiredHeight, width, height - vwTopBar.requiredHeight)
        alphaNumericKeyPad?.let {
            it.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, height)
            it.setFrameOfActivityView()
        }
    }
}
