/*
 * Shows an invoice as HTML in a WebView inside a card-shaped dialog body, between a top bar and a
 * cancel button. The constructor creates the three child views in one base container and styles
 * them. The caller must then give the card layout params and call setFrameOfActivityView, which
 * uses them to size and place the children. HTML arrives through loadInvoice or refreshWebData,
 * and when a page finishes loading, the WebView client shows the view, lays out the children again
 * and hides the loader.
 */
package com.torsabex.quanticpos.dialogs.invoice.viewinvoice

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.helpers.pixelToDP
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.utils.MPTheme

/**
 * listenersTopBar is passed straight to the top bar, and cancelInvoiceHandler runs on each tap of
 * the cancel button.
 */
class MPInvoiceDialogView(
    var ctx: Context,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val cancelInvoiceHandler: () -> Unit) : CardView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var webView: WebView
    private lateinit var btnCancel: MaterialButton

    private val contentViewMain = MPBaseView(ctx)
    private var webViewWidth = phoneWidth/2

    init {
        webViewWidth = MPPrintableData.receiptWidth
        if(webViewWidth < 512){
            webViewWidth = 512
        }

        //To initialize all the views
        initializeAllView()
    }

    /**
     * This function is responsible to initialize and add the Views in UI.
     */
    private fun initializeAllView(){
        // Children are added in the order top bar, web view, button, and designActivityView runs
        // only after all three exist, because it styles each of them.
        vwTopBar = MPCommonDialogTopBar(ctx,listenersTopBar)
        contentViewMain.addView(vwTopBar)

        webView = WebView(ctx)
        contentViewMain.addView(webView)

        btnCancel = MaterialButton(ctx)
        contentViewMain.addView(btnCancel)

        addView(contentViewMain)
        designActivityView()
    }

    private fun initWebView() {
        webView.webViewClient = object :WebViewClient(){
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {}
            // Each finished load lays the children out again from the card's current layout
            // params, so those params must be set before any content is loaded.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                webView.show()
                updateParams()
                QMessage.hideLoader()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageCommitVisible(view: WebView, url: String) {
                super.onPageCommitVisible(view, url)
            }

        }
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()

        webView.settings.allowFileAccess = true

        webView.isHorizontalScrollBarEnabled = false
        // Wide viewport with overview mode lets the page be fitted to the view width, and the
        // initial scale of 100 starts it at 100 percent.
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.setInitialScale(100)
    }

    private fun designActivityView(){
        vwTopBar.setTitleForHeader(ctx.getString(R.string.invoice), localizedString(R.string.share))

        initWebView()

        btnCancel.setCustomTextSize(R.dimen._7ssp)
        btnCancel.setTextColor(MPTheme.whiteColor)
        btnCancel.typeface = MPTheme.regularFont
        btnCancel.text = resources.getString(R.string.cancel_invoice)
        btnCancel.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        btnCancel.isAllCaps = false
        btnCancel.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        btnCancel.setInsetTop(0)
        btnCancel.setInsetBottom(0)
        btnCancel.setPadding(MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding())

        btnCancel.setOnClickListener {
            cancelInvoiceHandler()
        }

        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

    fun setFrameOfActivityView(){
        // Reads the size the parent set in layoutParams, so it must run after those are assigned;
        // every child is placed from the card's top-left corner.
        val svWidth = this.layoutParams.width
        val svHeight = this.layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0,0, svWidth, svHeight)

        webViewWidth = ((svWidth*0.7)).toInt()

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0,0, svWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        //To set the size of cancel button
        btnCancel.measure(0,0)
        // The web view fills the space between the top bar and the button: with height 1000, top
        // bar 100, button 80 and small padding 10, it gets 1000 - 100 - 80 - 20 = 800 px.
        webView.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.requiredHeight, svWidth, svHeight - vwTopBar.requiredHeight - btnCancel.measuredHeight - (MPUtility.kDefaultInternalSmallPadding() * 2))
        // The button sits at the left medium padding, with its bottom edge one small padding above
        // the card's bottom.
        btnCancel.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(),
            svHeight - btnCancel.measuredHeight - MPUtility.kDefaultInternalSmallPadding(),
            btnCancel.measuredWidth,
            btnCancel.measuredHeight)
    }

    fun loadInvoice(htmlData: String){
        webView.loadData(htmlData, "text/html", "UTF-8")
    }

    fun refreshWebData(webData: String) {
        // Takes the attribute text of the first <table tag. For '<table width="600" border=0>',
        // lineTableWidth is ' width="600" border=0' and pixelWidth is '600'. With no numeric
        // width, toIntOrNull yields null and the HTML is loaded unchanged.
        val lineTableStart = webData.substringAfter("<table")
        val lineTableWidth = lineTableStart.substringBefore(">")
        val pixelWidth = lineTableWidth.substringAfter("width=\"").substringBefore("\"")
        val htmlWidth = pixelWidth.toIntOrNull()

        var validWebData = webData

        if (htmlWidth != null) {
            // The pixel width is converted with pixelToDP and written back into the tag text.
            // Every occurrence of that original tag text in the document is replaced, not only the
            // first.
            val convertToDPWidth = pixelToDP(ctx, htmlWidth).toInt()
            val updatedLineTableWidth = lineTableWidth.replace( "width=\"$htmlWidth\"", "width=\"$convertToDPWidth\"")

            validWebData = webData.replace(lineTableWidth, updatedLineTableWidth)

            if (convertToDPWidth > 0) {
                webViewWidth = convertToDPWidth
            }
        }

        // Loads the rewritten HTML, or the original if no width was found, with a null base URL
        // and a null history URL.
        webView.loadDataWithBaseURL(null, validWebData, "text/html", "UTF-8",null)

    }

    /**
     * Called from onPageFinished, so the layout is redone after each loaded page.
     */
    private fun updateParams(){
        setFrameOfActivityView()
    }
    
}
