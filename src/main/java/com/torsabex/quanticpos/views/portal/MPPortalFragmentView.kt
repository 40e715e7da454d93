/*
 * Shows a web portal inside a WebView, signs the current employee in through a login URL, and
 * saves files the portal links to instead of opening them as pages. loadWebView chooses the login
 * URL: an encrypted parameter sent to the custom portal URL for migrated SSO accounts, or plain
 * query values sent to the web service base URL. The WebView clients show the loader when a page
 * starts and hide it when it finishes, and they turn JavaScript alert, confirm and prompt calls
 * into app confirmation dialogs. Both download paths go through downloadFile, which runs at most
 * one download at a time in downloadJob and offers to open the saved file.
 */
package com.torsabex.quanticpos.views.portal

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.FileProvider
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.utils.CryptoUtils
import com.torsabex.quanticpos.utils.MPTheme
import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class MPPortalFragmentView(val ctx: Context) : MPBaseView(ctx){

    /**
     * Built with the view's context and added as the only child in initializeAllView, so every
     * other method works on this one instance.
     */
    private val webView:WebView = WebView(ctx)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        addView(webView)
        setBackgroundColor(MPTheme.colorLightBG)
        designActivityView()
    }

    private fun designActivityView() {
        initWebView()
    }

    private fun initWebView() {
        webView.webViewClient = object : WebViewClient() {

            // Hides the loader shown by onPageStarted or shouldOverrideUrlLoading, and makes the
            // WebView visible once its content has loaded.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                webView.show()
                QMessage.hideLoader()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?, request: WebResourceRequest?
            ): Boolean {
                // A null request gives the string "null", which matches none of the checks below,
                // so the WebView handles the load itself.
                val url = request?.url.toString()

                // PDF and export links are downloaded instead of being opened in the WebView
                if (url.endsWith(".pdf")
                    || url.contains("exportPdf")
                    || url.contains("exportcsv")
                ) {
                    // With an empty name and MIME type, downloadFile takes the name from the URL
                    // and the type from the name's extension. For example, an export link whose
                    // last segment is "exportcsv" has no dot, so it is saved as
                    // "download_<millis>" with type application/octet-stream.
                    downloadFile(
                        url,
                        mimeType = "",
                        suggestedFileName = "",
                        requestHeaders = request?.requestHeaders
                    )
                    // Returning true stops the WebView from navigating, so the current page stays
                    // on screen while the file downloads.
                    return true
                }

                QMessage.showLoader(localizedString(R.string.loading)+"...")
                return false
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                QMessage.showLoader(localizedString(R.string.loading) + "...")
            }

        }

        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true

        // Called for responses the WebView will not render itself. guessFileName uses the
        // Content-Disposition header and MIME type to pick a name. Only the User-Agent is passed
        // on here, and downloadFile adds the cookies.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
            val fileName = URLUtil.guessFileName(
                url, contentDisposition, mimeType
            )

            downloadFile(
                url,
                mimeType = mimeType,
                suggestedFileName = fileName,
                requestHeaders = mapOf("User-Agent" to userAgent)
            )
        }


        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView?, url: String?, message: String?, result: JsResult?
            ): Boolean {

                // Returning true tells the WebView this handler shows the alert. The page's script
                // stays blocked until a dialog button calls confirm or cancel on result.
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
                    })
                return true
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                // Shows the prompt message in the same OK/Cancel dialog, and the button pressed
                // settles the prompt through result.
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
                    })
                return true
            }

            override fun onJsConfirm(
                view: WebView?, url: String?, message: String?, result: JsResult?
            ): Boolean {
                // OK makes the page's confirm() return true and Cancel makes it return false.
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
                    })
                return true
            }
        }
        webView.settings.allowFileAccess = true
        webView.isHorizontalScrollBarEnabled = false
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // Starts the page at 100 percent zoom.
        webView.setInitialScale(100)
    }

    /**
     * Places the WebView at 0,0 with this view's own width and height. This view's layoutParams
     * must already be set before this is called.
     */
    fun setFrameOfActivityView() {
        webView.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0, 0, layoutParams.width, layoutParams.height
            )
    }

    fun loadWebView() {
        // The encrypted login is used only when isMigrated is exactly 1 and a custom portal URL is
        // present. Otherwise the legacy login below is used.
        if (MPSSOManager.ssoAuthObject?.isMigrated == 1
            && !MPSSOManager.ssoAuthObject?.customPortalURL.isNullOrEmpty()
        ) {

            val email = MPEmployeeManager.getCurrentEmployee()?.email1

            // Without an email there is no way to sign in to the portal, so the user is sent to
            // the order screen and nothing loads.
            if (email.isNullOrEmpty()) {
                MPCommonFunctions.goToOrderScreen()
                return
            }

            val connID: String =
                MPCommonFunctions.getBucketNameForAPIConnection()

            val params =
                "appType=${
                    MPDocumentAppType.ANDROID_POS.rawValue
                }&emailID=${MPEmployeeManager.getCurrentEmployee()?.email1}&locationID=${MPLocationManager.getLocationID()}&commChannel=${MPLocationManager.getCommChannel()}&connID=$connID"
            // If encryption returns null, the method returns before the loader is shown, so no
            // spinner is left on screen.
            var encryptedParam = CryptoUtils.encrypt(params) ?: return
            // Make the encrypted value usable as a single URL query parameter
            encryptedParam = encryptedParam.replace("/", "-").replace("\n", "")

            // appendBaseURLSlashIfNotExist makes sure a slash comes before "portaluserlogin",
            // whether or not the stored portal URL ends with one.
            val encryptedUrl =
                "${MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.customPortalURL ?: "")}portaluserlogin?param=${encryptedParam}"

            QMessage.showLoader(localizedString(R.string.loading) + "...")
            webView.loadUrl(encryptedUrl)

        } else {
            // When the employee has no empUserID, nothing is loaded and no loader is shown.
            if (!MPEmployeeManager.getCurrentEmployee()?.empUserID.isNullOrEmpty()) {
                val intentURL =
                    "${CBConstants.webServiceBaseURL}index.php/portaluserlogin?appType=pos&empUserID=${MPEmployeeManager.getCurrentEmployee()?.empUserID}&locationID=${MPLocationManager.getLocationID()}&commChannel=${MPLocationManager.getCommChannel()}"
                QMessage.showLoader(localizedString(R.string.loading) + "...")
                webView.loadUrl(intentURL)
            }
        }
    }


    /**
     * Holds the one running download. The loader's cancel button and the next call to downloadFile
     * both cancel it through this field.
     */
    private var downloadJob: Job? = null

    private fun downloadFile(
        url: String,
        mimeType: String = "",
        suggestedFileName: String = "",
        requestHeaders: Map<String, String>? = null
    ) {

        val fileName =
            if (suggestedFileName.isNotEmpty()) suggestedFileName
            else extractFileNameFromUrl(url)

        // Cookies and the User-Agent are read here on the calling thread, before the work moves to
        // the IO dispatcher, because WebView objects must be used on the thread they belong to.
        val cookies = CookieManager.getInstance().getCookie(url)
        val userAgent = webView.settings.userAgentString

        downloadJob?.cancel()
        downloadJob = CoroutineScope(Dispatchers.IO).launch {
            try {

                withContext(Dispatchers.Main) {
                    // The loader's cancel button cancels the job. The job then stops at the next
                    // withContext call or at the isActive check in the read loop.
                    QMessage.showLoader("${localizedString(R.string.loading)} $fileName", object :
                        MPLoaderView.LoaderListener {

                        override fun onCancel() {
                            downloadJob?.cancel()
                        }
                    })
                }


                // A new client is built for each download, with a 30 second connect timeout and a
                // 120 second read timeout.
                val client = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build()

                // Reuse the WebView session: cookies, request headers and its User-Agent
                val request = Request.Builder().url(url)
                    .apply {
                        // The cookie jar's Cookie header wins: any Cookie in requestHeaders is
                        // skipped. header() replaces earlier values that have the same name.
                        if (!cookies.isNullOrEmpty()) header("Cookie", cookies)
                        requestHeaders?.forEach {
                            if (!it.key.equals("Cookie", ignoreCase = true)) header(
                                it.key, it.value
                            )
                        }
                        // The WebView's User-Agent is added when requestHeaders is null or has no
                        // User-Agent key in any letter case. The none check returns null for a
                        // null map, and null != false is true.
                        if (requestHeaders?.keys?.none { it.equals("User-Agent", ignoreCase = true) } != false) {
                            header("User-Agent", userAgent)
                        }
                    }.build()
                // A blocking call, which is why this code runs on Dispatchers.IO. The Firebase
                // wrapper adds performance tracing to the call.
                val response = FirebasePerfOkHttpClient.execute(client.newCall(request))


                // Any status outside 200 to 299 stops the download. For example, a 404 shows
                // "Download failed (404)".
                if (!response.isSuccessful) {
                    response.close()
                    withContext(Dispatchers.Main) {
                        QMessage.hideLoader()
                        QMessage.showToast("Download failed (${response.code})")
                    }
                    return@launch
                }

                val body = response.body

                if (body == null) {
                    withContext(Dispatchers.Main) {
                        QMessage.hideLoader()
                        QMessage.showToast("Download failed: empty response")
                    }
                    return@launch
                }

                // The length is -1 when the server sends none. In that case the progress text is
                // not updated.
                val totalSize = body.contentLength()


                val dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                dir?.mkdirs()

                val file = File(
                    dir, fileName
                )

                val buffer = ByteArray(8 * 1024)
                var downloaded = 0L

                FileOutputStream(file).use { output ->
                    body.byteStream().use { input ->
                        var bytes: Int

                        // Stops reading once the job is cancelled
                        while (isActive) {
                            bytes = input.read(buffer)
                            if (bytes == -1) break

                            output.write(buffer, 0, bytes)
                            downloaded += bytes

                            if (totalSize > 0) {
                                // Integer division leaves only whole kilobytes. For example,
                                // 1,536,000 of 3,072,000 bytes shows "1500 KB / 3000 KB". The text
                                // is updated after every 8 KB chunk.
                                val downloadedKB = downloaded / 1024
                                val totalKB = totalSize / 1024

                                withContext(Dispatchers.Main) {
                                    QMessage.changeLoaderMessage("$downloadedKB KB / $totalKB KB")
                                }
                            }
                        }
                    }
                }

                // If the job was cancelled during the loop, this withContext throws
                // CancellationException instead of running, so the success toast is skipped.
                withContext(Dispatchers.Main) {
                    QMessage.hideLoader()
                    QMessage.showToast("$fileName downloaded")

                    // A type given by the download listener is used as it is. The file name's
                    // extension is used only when no type came with the download.
                    val finalMime = if (mimeType.isEmpty()) {
                        getMimeType(fileName)
                    } else mimeType

                    openDownloadedFile(file, finalMime)
                }

            } catch (e: CancellationException) {
                // NonCancellable is needed because the job is already cancelled. Without it, this
                // withContext would throw at once and the loader would stay on screen.
                withContext(NonCancellable + Dispatchers.Main) {
                    QMessage.hideLoader()
                }
            } catch (e: Exception) {
                // Covers timeouts, network errors and file errors. This catch must come after the
                // CancellationException catch, because that exception is also an Exception.
                withContext(Dispatchers.Main) {
                    QMessage.hideLoader()
                    QMessage.showToast("Download failed: ${e.message}")
                }
            }
        }
    }

    /**
     * The authority "<packageName>.provider" must match a FileProvider declared by the app.
     * FLAG_ACTIVITY_NEW_TASK lets ctx start the chooser even when ctx is not an Activity.
     */
    private fun openDownloadedFile(file: File, mimeType: String) {
        try {
            val uri = FileProvider.getUriForFile(
                ctx, "${ctx.packageName}.provider", file
            )
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, mimeType)
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            ctx.startActivity(Intent.createChooser(intent, "Open with"))
        } catch (e: Exception) {
            // Any failure here is caught, such as a FileProvider that does not match or no app
            // that can open the file. The saved file stays where it is, and only a toast is shown.
            QMessage.showToast("File saved to Downloads")
        }
    }


    /**
     * The checks ignore letter case. For example, "Report.CSV" gives text/csv, and any other
     * extension gives application/octet-stream.
     */
    private fun getMimeType(fileName: String): String {
        return when {

            fileName.endsWith(".pdf", true) -> "application/pdf"
            fileName.endsWith(".csv", true) -> "text/csv"
            fileName.endsWith(".xlsx", true) -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            fileName.endsWith(".xls", true) -> "application/vnd.ms-excel"

            else -> "application/octet-stream"
        }
    }

    /**
     * Decodes the whole URL, then keeps the text after the last slash and before any "?". For
     * example, ".../Report%20Q1.pdf" gives "Report Q1.pdf".
     */
    private fun extractFileNameFromUrl(url: String): String {
        return try {
            val decodedUrl = URLDecoder.decode(url, "UTF-8")
            val name = decodedUrl.substringAfterLast("/").substringBefore("?")

            // A name with no dot, such as "exportPdf", or a URL ending in a slash gets a
            // time-based name instead. A malformed percent escape makes decode throw, which leads
            // to the same time-based name.
            if (name.isBlank() || !name.contains(".")) {
                "download_" + System.currentTimeMillis()
            } else {
                name
            }
        } catch (e: Exception) {
            "download_" + System.currentTimeMillis()
        }
    }


}
