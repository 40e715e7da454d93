/*
 * Shows a server-built report as an HTML page inside a dialog view. The caller creates the view,
 * assigns its layoutParams and calls setFrameOfActivityView, then passes a report layout to
 * setReportObject. That call works out a default date range, checks it and, if the range is valid,
 * fetches the report on an IO coroutine. The returned HTML goes through refreshWebData into the
 * WebView, whose client shows and hides the shared QMessage loader. currentObject carries the
 * chosen layout and date model from one step to the next.
 */
package com.torsabex.quanticpos.dialogs.essreport

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.MPReportDateViewDM
import com.torsabex.quanticpos.model.MPReportScreenVCDM
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.utils.MPTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The view is an MPBaseView container; its children are created in init but get their absolute
 * frames only in setFrameOfActivityView.
 */
class MPESSReportDialogView(
    private val ctx: Context,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx){

    private lateinit var vwTopBar: MPCommonDialogTopBar
    lateinit var contentView : MPBaseView
    lateinit var scrollView: ScrollView
    lateinit var webView: WebView
    private lateinit var webImage: AppCompatImageView
    /**
     * Shared by setReportObject, the date check and the request; each setReportObject call
     * replaces its layoutAsso and dateModel.
     */
    private var currentObject = MPReportScreenVCDM()

    init {
        initializeAllView()
    }

    /**
     * Builds the tree in order: top bar, then a scroll view wrapping contentView and webImage,
     * then the WebView. The WebView is added last, so it draws above the scroll view, which gets
     * the same frame.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        webImage = AppCompatImageView(ctx)
        contentView = MPBaseView(ctx)
        contentView.addView(webImage)
        scrollView = ScrollView(ctx)
        addView(scrollView)
        scrollView.addView(contentView)
        webView = WebView(ctx)
        addView(webView)
        // The client and settings are in place before any report HTML can be loaded.
        initWebView()

        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.reports))
        webImage.scaleType = ImageView.ScaleType.FIT_XY
        scrollView.isFillViewport = true
        webImage.scaleType = ImageView.ScaleType.FIT_XY
    }

    /**
     * Reads this view's own layoutParams, so the caller must assign them first. Example: an
     * 800x600 view with a 60-high top bar and padding 8 puts both the scroll view and the WebView
     * at y=68 with height 532.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        val yOriginForTopListView = vwTopBar.requiredHeight + MPUtility.kDefaultInternalSmallPadding()
        val heightForTopListView = height - yOriginForTopListView
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0, yOriginForTopListView, width, heightForTopListView
        )

        webImage.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width)
        webView.layoutParams = MPUtility.getConstraintLayoutParam(
            0, yOriginForTopListView, width, heightForTopListView
        )
    }

    private fun adjustDeclareTipButtonOnlyForThisDialog() {
        // Posted so it runs after the top bar has taken its new title. setFrameOfView lays the bar
        // out again, and the code below then overrides the frames of the button and the label.
        vwTopBar.post {
            vwTopBar.setFrameOfView()

            // Child 1 of the top bar is the declare-tip button, child 4 its label.
            val declareTipButton = vwTopBar.getChildAt(1) as? MaterialButton ?: return@post
            val lblButton = vwTopBar.getChildAt(4) as? AppCompatTextView ?: return@post

            val selfWidth = vwTopBar.layoutParams.width
            val selfHeight = vwTopBar.layoutParams.height

            // measure(0, 0) passes UNSPECIFIED for both sides, so measuredWidth and measuredHeight
            // give the natural sizes.
            lblButton.measure(0, 0)
            declareTipButton.measure(0, 0)

            val desiredHeight = (selfHeight * 0.8).toInt()
            val improveWidth = lblButton.measuredWidth
            // The left padding is the label width plus a small padding, which leaves room for the
            // label drawn over the left part of the button.
            declareTipButton.setPadding(
                improveWidth + MPUtility.kDefaultInternalSmallPadding(),
                0,
                MPUtility.kDefaultInternalSmallPadding() * 2,
                0
            )
            // Measured again with the new padding, then kept at least _85sdp wide.
            declareTipButton.measure(0, 0)
            val desiredWidth = declareTipButton.measuredWidth.coerceAtLeast(
                customSizeDimens(R.dimen._85sdp).toInt()
            )

            // Right-aligned in the bar. Example: bar width 600, button 170 and padding 8 give x =
            // 422. The height is 80% of the bar, so a bar of 60 gives 48.
            val xOriginForButton = selfWidth - desiredWidth - MPUtility.kDefaultInternalSmallPadding()
            val yOriginForButton = MPUtility.centerOrigin(selfHeight, desiredHeight)
            declareTipButton.layoutParams = MPUtility.getConstraintLayoutParam(
                xOriginForButton, yOriginForButton, desiredWidth, desiredHeight
            )

            // The label starts one small padding inside the button's left edge, which matches the
            // button's left inset.
            val xOriginForTextView = xOriginForButton + MPUtility.kDefaultInternalSmallPadding()
            val yOriginForTextView = MPUtility.centerOrigin(selfHeight, lblButton.measuredHeight)
            lblButton.layoutParams = MPUtility.getConstraintLayoutParam(
                xOriginForTextView, yOriginForTextView, improveWidth, lblButton.measuredHeight
            )

            declareTipButton.bringToFront()
            // The label is brought forward last so it stays above the button.
            lblButton.bringToFront()
        }
    }

    /**
     * With a null layoutObj the title is left as it is and the dates are still computed and
     * checked. No request is sent, because requestToGetReportWithDate needs layoutAsso.
     */
    fun setReportObject(layoutObj: CBReportLayoutAssoc?) {
        currentObject.layoutAsso = layoutObj
        currentObject.layoutAsso?.let {
            vwTopBar.setTitleForHeader(
                localizedString(R.string.report) + " - ${it.reportLabel}",
                localizedString(R.string.declare_tip)
            )
            adjustDeclareTipButtonOnlyForThisDialog()
        }
        // A fresh date model replaces the old one on every call, so the range always comes from
        // MPExecutionManager for this layout.
        currentObject.dateModel = MPReportDateViewDM()
        currentObject.dateModel?.startDateStr = MPExecutionManager.currentDateWith5AM(layoutObj)
        currentObject.dateModel?.endDateStr = MPExecutionManager.endDateInStr(layoutObj)
        currentObject.dateModel?.startDate = MPExecutionManager.currentDateWith5amInTimeStamp(layoutObj)
        currentObject.dateModel?.endDate  = MPExecutionManager.endDateWith5amInTimeStamp(layoutObj)
        validateStartEndDateReportEntry()
    }

    /**
     * A timestamp of 0.0 counts as unset. A range reaches the request only if start is not after
     * end; equal values pass. Both ends are formatted as "MM/dd/yyyy hh:mm a" before sending.
     */
    private fun validateStartEndDateReportEntry() {
        currentObject.dateModel?.let {
            if (it.startDate == 0.0 || it.endDate == 0.0) {
                QMessage.showToast(localizedString(R.string.please_select_start_or_end_date))
            } else if (it.startDate > it.endDate) {
                QMessage.showToast(localizedString(R.string.start_date_cannot_be_more_than_end_date))
            } else {
                val startDate = MPUtility.getDateTimeByFormatExact(
                    it.startDate, "MM/dd/yyyy hh:mm a", null
                )
                val endDate = MPUtility.getDateTimeByFormatExact(
                    it.endDate, "MM/dd/yyyy hh:mm a", null
                )
                requestToGetReportWithDate(startDate, endDate)
            }
        } ?: run {
            // Reached only when dateModel is null.
            QMessage.showToast(localizedString(R.string.please_select_report_date))
        }
    }

    private fun requestToGetReportWithDate(startDate: String, endDate: String) {
        currentObject.layoutAsso?.let {
            // When the date model has no empID or roleID, each is sent as "".
            val params = MPCommonFunctions().requestToGetReportWithDate(
                startDate, endDate, it, "", currentObject.dateModel?.empID
                    ?: "", currentObject.dateModel?.roleID ?: ""
            )

            // The coroutine is started without a parent job. Every UI call inside it switches to
            // Dispatchers.Main.
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    QMessage.showLoader("Fetching reports...")
                }
                val layoutAsso = currentObject.layoutAsso
                // Uses the SSO posApiURL, with a trailing slash ensured, when it is non-empty.
                // Otherwise it uses the default base plus "index.php/".
                var slugURL = if (!MPSSOManager.getSSOAuthObject()?.posApiURL.isNullOrEmpty()) {
                    MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.getSSOAuthObject()?.posApiURL!!)
                } else {
                    CBConstants.webServiceBaseURL + "index.php/"
                }
                val newService = RetrofitUtil.createUnformattedApiService(slugURL)
                // Replaces the service that MPApiHelper holds for later callers. slugURL is then
                // reused as the relative path "reports/<reportURL>/".
                MPApiHelper.setApiService(newService)
                slugURL = "reports/${layoutAsso?.reportURL}/"

                val result = MPApiHelper.getDynamicReport(slugURL, params, MPSSOManager.getCommonApiHeader())
                // Error and Empty only hide the loader. No message is shown and the WebView keeps
                // its previous content.
                when (result) {
                    is UseCaseResult.Error -> {
                        withContext(Dispatchers.Main) {
                            QMessage.hideLoader()
                        }
                    }
                    is UseCaseResult.Success -> {
                        val returnedData = result.data
                        var showData = true
                        val hashmap = MPUtility.getStringToHashMap(returnedData)

                        if (hashmap != null) {
                            if (hashmap.containsKey("errorCode")) {
                                // errorCode 13 carries a message that is shown instead of the report.
                                val code = hashmap["errorCode"].toString().toDoubleOrNull()
                                if(code == 13.0) {
                                    val customMsg = hashmap["msg"]
                                    // If msg is not a String, showData stays true and the raw
                                    // response is rendered as HTML.
                                    if (customMsg is String) {
                                        withContext(Dispatchers.Main){
                                            QMessage.hideLoader()
                                            MPDialogManager.showSmallMessageDialog(
                                                title = localizedString(R.string.report),
                                                message = customMsg
                                            )
                                        }
                                        showData = false
                                    }
                                }
                            }
                        }
                        // Any response that is not a map, or has no errorCode 13, is passed to the
                        // WebView as it is.
                        if (showData) {
                            withContext(Dispatchers.Main) {
                                refreshWebData(returnedData)
                                QMessage.hideLoader()
                            }
                        }
                    }
                    is UseCaseResult.Empty -> {
                        withContext(Dispatchers.Main) {
                            QMessage.hideLoader()
                        }
                    }
                }
            }
        }
    }

     /**
      * Wraps the fragment in a page whose viewport and CSS cap tables and images at 100% width and
      * allow horizontal scrolling. A null webData is written into the template as the text "null".
      */
     fun refreshWebData(webData: String?) {
        val htmlData = """
        <html>
        <head>
            <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0">
            <style>
                html, body {
                    width: 100%;
                    margin: 0;
                    padding: 0;
                    overflow-x: auto;
                }

                body {
                    box-sizing: border-box;
                }

                table {
                    width: 100% !important;
                    max-width: 100% !important;
                    border-collapse: collapse;
                }

                img {
                    max-width: 100% !important;
                    height: auto !important;
                }

                * {
                    box-sizing: border-box;
                }
            </style>
        </head>
        <body>
            $webData
        </body>
        </html>
    """.trimIndent()

        // Passes null as both the base URL and the history URL. Loading runs asynchronously, so
        // the page callbacks in initWebView fire after this returns.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null)
    }

    private fun initWebView() {
        webView.webViewClient = object : WebViewClient() {
            // Shows the loader again at each page start. It stays up until onPageFinished, even
            // after the caller has hidden it.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                QMessage.showLoader("Loading...")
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

        // JavaScript and DOM storage are turned on for the report HTML, with a default
        // WebChromeClient.
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.settings.allowFileAccess = true
        // A scale of 1, together with loadWithOverviewMode and useWideViewPort, lets the WebView
        // zoom the page out to fit the view's width.
        webView.setInitialScale(1)
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // Scrollbars stay visible and are drawn over the content at the edge.
        webView.isScrollbarFadingEnabled = false
    }
}
