/*
 * Shows a report under a common top bar, either as HTML in a web view or as a rendered bitmap
 * inside a scroll view. Setup adds all children and hides both content views until content
 * arrives. refreshWebData loads HTML, and the page-finished callback reveals the web view and lays
 * the dialog out again. refreshWebBitmap renders the image on an IO coroutine, then shows it and
 * lays out on the main thread. Layout reads this view's own layoutParams, so the owner must assign
 * them before any layout or HTML refresh runs.
 */
package com.torsabex.quanticpos.dialogs.webviewreport

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatImageView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.CustomWebView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.helpers.pixelToDP
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.utils.MPTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MPWebViewReportDialogView(private val ctx: Context, private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
                                private val printCallback:()->Unit, val showPrintButton: Boolean = true): MPBaseView(ctx) {
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val webView = CustomWebView(ctx)
    val webImage = AppCompatImageView(ctx)
    /**
     * Placeholder only; init replaces it with the receipt width.
     */
    private var webViewWidth = (phoneWidth/2)
    val scrollView = ScrollView(ctx)
    private val contentView = MPBaseView(ctx)

    init {
        webViewWidth = MPPrintableData.getReceiptWidth()
        // Floors the width at 512, so a receipt width of 384 becomes 512 while 576 stays 576.
        if(webViewWidth < 512){
            webViewWidth = 512
        }
        initializeAllView()
    }

    private fun initializeAllView(){
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)
        addView(webView)
        contentView.addView(webImage)
        scrollView.addView(contentView)
        addView(scrollView)
        // The scroll view stays hidden until a bitmap is shown, and only then does layout size it.
        hide(scrollView)
        designActivityView()
    }

    private fun designActivityView(){
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.report), localizedString(R.string.print))
        hide(webImage)
        initWebView()
        hide(webView)
    }

    /**
     * Reads this view's layoutParams width and height, so they must be set before the first call.
     */
    fun setFrameOfActivityView(){
        val totalWidth = this.layoutParams.width
        val totalHeight = this.layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, totalWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // Centers the web view horizontally under the top bar; its height leaves room for the bar
        // and one medium padding at the bottom.
        val xWebView = MPUtility.centerOrigin(totalWidth, webViewWidth)
        val yWebView = vwTopBar.requiredHeight
        webView.layoutParams = MPUtility.getConstraintLayoutParam(xWebView, yWebView, webViewWidth, totalHeight - vwTopBar.requiredHeight - MPUtility.kDefaultInternalMediumPadding())
        // The scroll view, its content and the image are sized only while the scroll view is
        // visible.
        if(scrollView.visibility == VISIBLE) {
            scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.requiredHeight, totalWidth, totalHeight - vwTopBar.requiredHeight)
            contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, totalWidth, totalHeight - vwTopBar.requiredHeight)
            webImage.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, totalWidth)
        }
    }

    private fun initWebView(){
        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Shows the loader on each page start; onPageFinished hides it again.
                QMessage.showLoader("Loading...")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The web view has been hidden since setup and becomes visible only after a page
                // finishes loading.
                show(webView)
                updateParams()
                QMessage.hideLoader()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
            }
        }
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.settings.allowFileAccess = true
        webView.isHorizontalScrollBarEnabled = false
        // Overview mode with a wide viewport fits the page to the view's width, starting at 100
        // percent scale.
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.setInitialScale(100)
    }

    private fun updateParams(){
        if(webViewWidth == 0) {
            webView.contentWidth
        }
        setFrameOfActivityView()
    }

    fun refreshWebData(webData: String, title: String){
        vwTopBar.setTitleForHeader(title, if(showPrintButton) localizedString(R.string.print) else "")

        // Rescale the first table's pixel width to dp
        val rawStr = webData.substringAfter("<table").substringBefore(">")
        // Reads the width attribute of the first table tag, e.g. ` border="0" width="600"` gives
        // "600", and converts it with pixelToDP. Every identical copy of that tag text has its
        // width rewritten. With no table or a non-numeric width, the width falls back to this
        // view's layout width minus padding.
        val oldStr = rawStr.substringAfter("width=\"").substringBefore("\"")
        val widthStr = oldStr.toIntOrNull()
        var finalWebData = webData
        if(widthStr != null) {
            val dpWidth = pixelToDP(ctx, widthStr).toInt()
            // A non-positive dp result keeps the previous width, but the attribute is still
            // rewritten.
            if (dpWidth > 0) {
                webViewWidth = dpWidth
            }
            val newStr = "width=\"" + dpWidth.toString() + "\""
            val fullOldStr = "width=\"" + widthStr.toString() + "\""
            finalWebData = webData.replace(rawStr, rawStr.replace(fullOldStr, newStr))
        }else{
            webViewWidth = this.layoutParams.width - MPUtility.kDefaultInternalMediumPadding()
        }

        // Loads the HTML with no base URL as UTF-8 text; the client callbacks above run once
        // loading finishes.
        webView.loadDataWithBaseURL(null, finalWebData, "text/html", "UTF-8", null)
    }

    fun refreshWebBitmap(imgObj: MPImageObject?, title: String){
        // Nothing happens for a null image; otherwise the image width is half this view's width,
        // or half phoneWidth with no layoutParams, so 800 gives 400.
        CoroutineScope(Dispatchers.IO).launch {
            if(imgObj != null){
                val listWidth = layoutParams?.width ?: phoneWidth
                val customWidth = (listWidth * 0.5).toInt()
                imgObj.customWidth = customWidth
                imgObj.displayOnPOS = true
                webViewWidth = imgObj.customWidth ?: 0
                var bitmap = MPPrinterManager.getBitmapFromImageObj(imgObj)
                // View updates must run on the main thread, so the result is handed back here.
                withContext(Dispatchers.Main) {
                    if(bitmap != null) {
                        webImage.setImageBitmap(bitmap)
                        show(webImage)
                        show(scrollView)
                        setFrameOfActivityView()
                    }
                    vwTopBar.setTitleForHeader(title, if(showPrintButton) localizedString(R.string.print) else "")
                    setFrameOfActivityView()
                }
            }
        }

    }

    fun onDestroyCalled(){
        // Releases the web view; this dialog view should not be refreshed afterwards.
        webView.destroy()
    }
}
