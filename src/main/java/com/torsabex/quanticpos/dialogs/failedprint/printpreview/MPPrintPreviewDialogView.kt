/*
 * Shows a print preview inside a dialog, either as HTML in a web view or as a rendered image in a
 * scroll view, below a common top bar. The constructor builds every child view hidden. A caller
 * sets this view's layoutParams and then calls setFrameOfActivityView to place the children.
 * refreshWebData loads HTML, and when the page finishes loading the web view is shown and laid out
 * again. refreshWebBitmap renders an image object off the main thread and then shows it in the
 * scroll view.
 */
package com.torsabex.quanticpos.dialogs.failedprint.printpreview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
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
import com.torsabex.quanticpos.helpers.getPhoneWidth
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.pixelToDP
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.utils.MPTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("SetJavaScriptEnabled")
class MPPrintPreviewDialogView(
    private val ctx: Context,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
) : MPBaseView(ctx) {

    /**
     * Centred horizontally with a fixed width of webViewWidth, unlike the scroll view, which spans
     * the full width.
     */
    private val webView: CustomWebView = CustomWebView(ctx)
    internal val webImage = AppCompatImageView(ctx)
    internal lateinit var vwTopBar: MPCommonDialogTopBar
    private var webViewWidth = getPhoneWidth() / 2
    internal val scrollView = ScrollView(ctx)
    private val contentView = MPBaseView(ctx)

    init {
        // The receipt width has a floor of 512, so a receipt width of 384 gives a preview width of
        // 512.
        webViewWidth = MPPrintableData.receiptWidth
        if (webViewWidth < 512) {
            webViewWidth = 512
        }

        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)

        addView(vwTopBar)
        addView(webView)

        contentView.addView(webImage)
        scrollView.addView(contentView)
        addView(scrollView)
        scrollView.hide()
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.preview))

        webImage.hide()
        initWebView()

        webView.hide()
    }

    /**
     * Reads width and height from layoutParams, so they must be set before this is called.
     */
    fun setFrameOfActivityView() {
        val vwWidth = layoutParams.width
        val vwHeight = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, vwWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        webView.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(vwWidth, webViewWidth),
            vwTopBar.getRequiredHeight(),
            webViewWidth,
            vwHeight - vwTopBar.getRequiredHeight() - MPUtility.kDefaultInternalMediumPadding()
        )
        // The scroll view, its content and the image are sized only while the scroll view is
        // visible, so refreshWebBitmap calls this again after showing it.
        if (scrollView.visibility == View.VISIBLE) {
            scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight(), vwWidth, vwHeight - vwTopBar.getRequiredHeight())
            contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, vwWidth, vwHeight - vwTopBar.getRequiredHeight())
            webImage.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, vwWidth)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // The loader shown when a page starts is hidden when it finishes. Before that, the web
        // view is revealed and laid out again, which applies any width set by refreshWebData.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                QMessage.showLoader("Loading...")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                webView.show()
                updateParams()
                QMessage.hideLoader()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
            }
        }


        webView.settings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            webView.webChromeClient = WebChromeClient()
            allowFileAccess = true
        }

        webView.isHorizontalScrollBarEnabled = false
        // Wide viewport, overview mode and an initial scale of 100 control how the HTML content is
        // scaled to the view's width.
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.setInitialScale(100)
    }

    private fun updateParams() {
        if (webViewWidth == 0) {
            webView.contentWidth
        }

        setFrameOfActivityView()
    }

    fun refreshWebData(webData: String, title: String) {
        vwTopBar.setTitleForHeader(title, localizedString(R.string.print))

        // calculate width of the preview
        val tableTag = webData.substringAfter("<table").substringBefore(">")
        // If the table tag has no width attribute, the parsed text is not a number and the HTML is
        // loaded unchanged. For example, <table width="576"> yields 576, which is converted with
        // pixelToDP and written back into the tag.
        val width = tableTag.substringAfter("width=\"").substringBefore("\"").toIntOrNull()
        var newWebData = webData
        if (width != null) {
            val newWidth = pixelToDP(ctx, width).toInt()
            val newTableTag = tableTag.replace("width=\"$width\"", "width=\"$newWidth\"")
            // Replaces every occurrence of the original tag text in the document, not just the
            // first.
            newWebData = newWebData.replace(tableTag, newTableTag)
            // Only a positive converted width replaces the preview width; otherwise the previous
            // width stays.
            if (newWidth > 0) {
                webViewWidth = newWidth
            }
        }

        // The base URL is null, so the HTML is loaded with no page address to resolve relative
        // references against.
        webView.loadDataWithBaseURL(null, newWebData, "text/html", "UTF-8", null)
    }

    fun refreshWebBitmap(imageObj: MPImageObject?) {
        // The bitmap is built on the IO dispatcher, and the views are updated only after switching
        // to Main.
        CoroutineScope(Dispatchers.IO).launch {
            // render the image object to a bitmap off the main thread
            var qrCodeBitmap: Bitmap? = null
            if (imageObj != null) {
                qrCodeBitmap = MPPrinterManager.getBitmapFromImageObj(imageObj)
            }

            withContext(Dispatchers.Main) {
                // With a null image object the bitmap is null, so the image view is cleared but
                // still shown.
                webImage.setImageBitmap(qrCodeBitmap)
                webImage.show()
                scrollView.show()
                vwTopBar.setTitleForHeader(localizedString(R.string.print))
                setFrameOfActivityView()
            }
        }
    }

    fun onDestroyCalled() {
        // Destroys the web view, so no refresh method should be called afterwards.
        webView.destroy()
    }
}
