/*
 * A report screen that shows server-supplied HTML in a WebView, under a top bar, an optional
 * employee button and an optional row with start and end date fields and a Go button. Construction
 * creates, styles and adds all children, then hides the WebView until its first page finishes
 * loading. The caller must give this view layoutParams, then call setFrameOfActivityView to
 * position children by absolute origins, and refreshWebData to resize the first table, frame the
 * WebView and load the HTML. Taps never act here: each one is passed to the handler lambda as an
 * int code, and the caller pushes date text back through the two update methods.
 */
package com.torsabex.quanticpos.views.reports.webreport

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.CustomWebView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.helpers.pixelToDP
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Suppresses the lint warning raised by turning on JavaScript in initWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
class MPWebReportsScreenView(private var reportLayoutAssoc: CBReportLayoutAssoc?,
                             private val ctx: Context,
                             private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener,
                             private val handler: (type: Int) -> Unit) : MPBaseView(ctx) {

    /**
     * Width in pixels given to the WebView frame; the initial half-phone value is replaced in init
     * and again by refreshWebData before the WebView is framed.
     */
    private var webViewWidth: Int = phoneWidth / 2
    private lateinit var vwTopBar: MPCommonTopBar
    private lateinit var tvStartTime: MaterialTextView
    private lateinit var tvEndTime: MaterialTextView
    private lateinit var ivStart: MaterialTextView
    private lateinit var ivEnd: MaterialTextView
    private lateinit var btnGo: MaterialButton
    lateinit var webView: CustomWebView
    lateinit var btnAdmin: MaterialButton
    /**
     * Main-looper handler whose pending callbacks are all removed in onDetachedFromWindow.
     */
    private val handlerRef : Handler = Handler(Looper.getMainLooper())
    init {
        webViewWidth = MPPrintableData.receiptWidth
        // Receipt width with a floor of 512, e.g. a receipt width of 384 becomes 512, while 576 is
        // kept.
        if (webViewWidth < 512) {
            webViewWidth = 512
        }
        // Runs after the property initializers above, so handlerRef and webViewWidth are already
        // set when the children are built.
        initializeAllView()
    }

    /**
     * Below function used to initialize required views.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
        addView(vwTopBar)
        webView = CustomWebView(ctx)
        addView(webView)
        tvStartTime = MaterialTextView(ctx)
        addView(tvStartTime)
        tvEndTime = MaterialTextView(ctx)
        addView(tvEndTime)
        ivStart = MaterialTextView(ctx)
        addView(ivStart)
        ivEnd = MaterialTextView(ctx)
        addView(ivEnd)
        btnGo = MaterialButton(ctx)
        addView(btnGo)
        btnAdmin = MaterialButton(ctx)
        addView(btnAdmin)
        // Activity view design
        designActivityView()
    }

    /**
     * Below function used to initialize to activity view.
     */
    private fun designActivityView() {
        setBackgroundColor(MPTheme.colorLightBGBlue)
        // The title is the localized report word, a dash and the layout's label; with no assoc or
        // no label it falls back to the plain localized reports string.
        vwTopBar.setTitleAndRightIconForHeader(reportLayoutAssoc?.reportLabel?.let { localizedString(R.string.report) + " - " + it }
                ?: localizedString(R.string.reports), localizedString(R.string.icon_printer))
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))

        tvStartTime.setCustomTextSize(R.dimen._8ssp)
        tvStartTime.setTextColor(MPTheme.darkColor)
        tvStartTime.typeface = MPTheme.regularFont

        tvEndTime.setCustomTextSize(R.dimen._8ssp)
        tvEndTime.setTextColor(MPTheme.darkColor)
        tvEndTime.typeface = MPTheme.regularFont

        ivStart.setCustomTextSize(R.dimen._12ssp)
        ivStart.setTextColor(MPTheme.darkColor)
        ivStart.typeface = MPTheme.fontIcon
        ivStart.text = localizedString(R.string.icon_business)

        ivEnd.setCustomTextSize(R.dimen._12ssp)
        ivEnd.setTextColor(MPTheme.darkColor)
        ivEnd.typeface = MPTheme.fontIcon
        ivEnd.text = localizedString(R.string.icon_business)

        // Only a value of exactly 1 shows the date row; a null assoc or any other value hides all
        // five date controls.
        if (reportLayoutAssoc?.showDateRange == 1){
            tvStartTime.show()
            tvEndTime.show()
            ivStart.show()
            ivEnd.show()
            btnGo.show()
        }else{
            tvStartTime.hide()
            tvEndTime.hide()
            ivStart.hide()
            ivEnd.hide()
            btnGo.hide()
        }

        btnGo.setCustomTextSize(R.dimen._7ssp)
        btnGo.setTextColor(MPTheme.darkColor)
        btnGo.typeface = MPTheme.mediumFont
        btnGo.text = localizedString(R.string.go)
        btnGo.setInsetBottom(0)
        btnGo.setInsetTop(0)
        btnGo.setPadding(MPUtility.kDefaultExtraSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultExtraSmallPadding(),MPUtility.kDefaultInternalSmallPadding())
        btnGo.backgroundTintList = ColorStateList.valueOf(MPTheme.highlightColor)
        // Replaces the dark text color set a few lines above, so the Go label is white on the
        // highlight tint.
        btnGo.setTextColor(MPTheme.whiteColor)

        btnAdmin.setCustomTextSize(R.dimen._7ssp)
        btnAdmin.setTextColor(MPTheme.darkColor)
        btnAdmin.typeface = MPTheme.mediumFont
        btnAdmin.text = MPEmployeeManager.getCurrentEmployeeName()
        btnAdmin.isSingleLine = true
        btnAdmin.maxLines = 1
        btnAdmin.ellipsize = TextUtils.TruncateAt.END
        btnAdmin.setInsetBottom(0)
        btnAdmin.setInsetTop(0)
        btnAdmin.setPadding(MPUtility.kDefaultExtraSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultExtraSmallPadding(),MPUtility.kDefaultInternalSmallPadding())
        btnAdmin.isAllCaps = false
        btnAdmin.backgroundTintList = ColorStateList.valueOf(MPTheme.highlightColor)
        btnAdmin.setTextColor(MPTheme.whiteColor)
        // Same rule as the date row: the employee button shows only when the flag is exactly 1.
        if (reportLayoutAssoc?.showClockInEmp == 1){
            btnAdmin.show()
        }else{
            btnAdmin.hide()
        }
        tvStartTime.setPadding(MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultInternalSmallPadding())
        tvEndTime.setPadding(MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultInternalSmallPadding())
        tvStartTime.addSimpleBorder(MPTheme.borderGrayColor, 0,0,0,customSizeDimens(R.dimen._1sdp).toInt(),0)
        tvEndTime.addSimpleBorder(MPTheme.borderGrayColor, 0,0,0,customSizeDimens(R.dimen._1sdp).toInt(),0)
        // Action codes sent to the handler: 1 start date, 2 end date, 3 Go, 4 employee button.
        tvStartTime.setOnClickListener {
            handler.invoke(1)
        }
        tvEndTime.setOnClickListener {
            handler.invoke(2)
        }
        btnGo.setOnClickListener {
            handler.invoke(3)
        }

        btnAdmin.setOnClickListener {
            handler.invoke(4)
        }
        // webView
        initWebView()
        // Stays hidden until onPageFinished shows it, so a half-loaded page is not seen.
        webView.hide()
    }

    /**
     * Below method used to configure the WebView.
     */
    private fun initWebView() {
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The loader opens on every page start and is closed in onPageFinished.
                QMessage.showLoader("${localizedString(R.string.loading)}...")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                webView.show()
                QMessage.hideLoader()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
            }
        }

        // DOM storage and JavaScript let report pages use scripts and web storage.
        webView.settings.domStorageEnabled = true

        // For Java Script in html
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()

        webView.settings.allowFileAccess = true
        webView.isHorizontalScrollBarEnabled = false
        // Wide viewport with overview mode fits the page width to the view, and an initial scale
        // of 100 starts at 100 percent zoom.
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.setInitialScale(100)
    }

    private fun updateParams(){
        handlerRef.postDelayed({
            webViewWidth = webView.contentWidth
            setFrameOfActivityView()
            webView.show()
        },100)
    }

    /**
     * Display width relative to the phone width, as a percentage (integer division).
     */
    private fun getScale(): Int {
        val display = (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val width = display.width
        val scale = width / phoneWidth
        val val2: Int = scale * 100
        return val2
    }

    /**
     * Reads this view's own layoutParams, so they must be set before the call; with
     * applyWebViewParams false the WebView keeps its existing frame.
     */
    fun setFrameOfActivityView(applyWebViewParams: Boolean = false) {
        val width = this.layoutParams.width
        val height = this.layoutParams.height
        var y = 0
        var x = 0

        // top bar
        x = 0
        y = 0
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(x, y, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        // y moves below the top bar plus a small gap, and all controls in the next row share this
        // top edge.
        y += vwTopBar.requiredHeight + MPUtility.kDefaultInternalSmallPadding()
        // Admin
        val wdAdmin = (width * 0.18).toInt()
        if (btnAdmin.visibility == View.VISIBLE) {
            x = MPUtility.kDefaultInternalMediumPadding()
            btnAdmin.measure(0,0)
            btnAdmin.layoutParams = MPUtility.getConstraintLayoutParam(x, y, wdAdmin, btnAdmin.measuredHeight)
        }else{
            x = 0
        }
        if (reportLayoutAssoc?.showDateRange == 1){
            // Each date field takes 30 percent of the width. x2 centers the pair plus one gap, and
            // x1 starts just right of the employee button. The larger origin wins, so the pair
            // stays centered unless that would overlap the button.
            val wd = ((width * 0.3)).toInt()
            val x2 = MPUtility.centerOrigin(width, (wd * 2) + MPUtility.kDefaultInternalSmallPadding())
            val x1 = x + wdAdmin + MPUtility.kDefaultInternalSmallPadding()
            val xStart = if (x1 > x2) x1 else x2
            x = xStart

            // Start time
            tvStartTime.measure(0,0)
            tvStartTime.layoutParams = MPUtility.getConstraintLayoutParam(x, y, wd, tvStartTime.measuredHeight)
            // Start Icon
            ivStart.measure(0,0)
            // The icon is right-aligned inside the start field, one small padding from its right
            // edge, and vertically centered on the field.
            val x3 = x + wd - MPUtility.kDefaultInternalSmallPadding()
            x = x3 - ivStart.measuredWidth
            val y2 = MPUtility.centerOriginByViewV(tvStartTime, ivStart)
            ivStart.layoutParams = MPUtility.getConstraintLayoutParam(x, y2, ivStart.measuredWidth, ivStart.measuredHeight)

            // end time
            tvEndTime.measure(0,0)
            // The end field starts one field width plus a small gap after the start field, so the
            // two fields never overlap.
            x = xStart + (MPUtility.kDefaultInternalSmallPadding() + wd)
            tvEndTime.layoutParams = MPUtility.getConstraintLayoutParam(x, y, wd, tvEndTime.measuredHeight)
            // end Icon
            ivEnd.measure(0,0)
            val x4 = x + wd - MPUtility.kDefaultInternalSmallPadding()
            x = x4 - ivEnd.measuredWidth
            val y3 = MPUtility.centerOriginByViewV(tvEndTime, ivEnd)
            ivEnd.layoutParams = MPUtility.getConstraintLayoutParam(x, y3, ivEnd.measuredWidth, ivEnd.measuredHeight)
        }

        // go button
        x = MPUtility.kDefaultInternalSmallPadding()
        // The Go button is always right-aligned with a medium right margin; when the date row
        // shows, it is vertically centered on the start field, otherwise it sits at y.
        if (tvStartTime.visibility == View.VISIBLE){
            btnGo.measure(0,0)
            x = width - btnGo.measuredWidth - MPUtility.kDefaultInternalMediumPadding()
            val y4 = MPUtility.centerOriginByViewV(tvStartTime, btnGo)
            btnGo.layoutParams = MPUtility.getConstraintLayoutParam(x, y4, btnGo.measuredWidth, btnGo.measuredHeight)
        }else{
            btnGo.measure(0,0)
            x = width - btnGo.measuredWidth - MPUtility.kDefaultInternalMediumPadding()
            btnGo.layoutParams = MPUtility.getConstraintLayoutParam(x, y, btnGo.measuredWidth, btnGo.measuredHeight)
        }
        // The button is measured in both branches, so y always advances by its measured height,
        // even when it is hidden.
        y += btnGo.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        // Web View
        if (applyWebViewParams) {
            // Centered horizontally at webViewWidth and stretched from y down to the bottom of
            // this view.
            webView.layoutParams = MPUtility.getConstraintLayoutParam(
                    MPUtility.centerOrigin(width, webViewWidth),
                    y, webViewWidth, (height - y)
            )
        }
    }

    fun refreshWebImage(bitmap: Bitmap) {
        setFrameOfActivityView()
    }

    /**
     * Limits the width of the first table to half the phone width and loads the html.
     */
    fun refreshWebData(webData: String) {
        // Takes the attribute text of the first table tag, i.e. everything after the first
        // "<table" up to the next ">".
        var webData2 = webData

        val divWidth = webData2.substringAfter("<table").substringBefore(">")
        var divWidthValue = try{
            // When the attribute is missing or not an integer, toInt throws and the value becomes
            // null, so the HTML and webViewWidth are left as they are.
            divWidth.substringAfter("width=\"").substringBefore("\"").toInt()
        }catch (e: Exception){
            null
        }
        divWidthValue?.let {valueDefinedInDiv->
            val webViewNewWidth = pixelToDP(ctx, valueDefinedInDiv).toInt()
            val maxWidthAllowed = (phoneWidth/2)
            val webViewNewWidthValue = if (webViewNewWidth > maxWidthAllowed) maxWidthAllowed else webViewNewWidth
            val newDivWidth = divWidth.replace("width=\"$valueDefinedInDiv\"", "width=\"${webViewNewWidthValue}\"")
            // String.replace swaps every identical copy of that attribute text in the HTML, not
            // only the first table's.
            webData2 = webData2.replace(divWidth, newDivWidth)
            webViewWidth = webViewNewWidthValue
        }

        // The frame is updated, WebView included, before loading so the page is laid out at the
        // new width.
        setFrameOfActivityView(true)
        // No base URL is given, and the HTML string is loaded as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, webData2, "text/html", "UTF-8", null)
    }

    fun updateStartCalendarDate(startDate:String){
        tvStartTime.text = startDate
    }

    fun updateEndCalendarDate(endDate:String){
        tvEndTime.text = endDate
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops pending delayed runnables so none of them run after this view leaves the window.
        handlerRef.removeCallbacksAndMessages(null)
    }
}
