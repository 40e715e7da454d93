package com.torsabex.quanticpos.dialogs.customer.citycheers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.gson.Gson
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.MPOrderWebhook
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPThirdPartyConfigurationType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.model.OrderWebhookResponseObject
import com.torsabex.quanticpos.utils.CryptoUtils
import com.torsabex.quanticpos.utils.MPTheme

import org.json.JSONObject

/**
 * Hosts a web page inside a dialog that links an outside patron to the current order or check. It
 * stores the patron's name and food notes on the order and writes them to the database. The page
 * reports back through the pointOfSale bridge, and the listener is told to save or close.
 */
class MPCityCheersExpressView(private val ctx: Context, private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx) {
    private lateinit var vwCityCheersWebView: WebView
    private lateinit var vwTopBar : MPCommonDialogTopBar
    /**
     * Written on the UI thread in onPageStarted and read from the JavaScript bridge thread in
     * isCityCheersPage, so writes must be visible across threads.
     */
    @Volatile private var currentPageUrl: String? = null
    /**
     * Set by loadCityCheersUrl before the page loads. While it is null, isCityCheersPage returns
     * false, so any data the bridge receives is ignored.
     */
    @Volatile private var cityCheersHost: String? = null

    init {
        initializeAllView()
    }

    /**
     * Builds the child views in a fixed order: the top bar first, then the web view.
     * designActivityView needs both to exist, so it must run last.
     */
    fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)
        vwCityCheersWebView = WebView(ctx)
        addView(vwCityCheersWebView)
        setBackgroundColor(MPTheme.colorLightBGBlue)
        designActivityView()
    }

    /**
     * The white background set here replaces the light blue set just before in initializeAllView.
     */
    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader("ExpressCheck")

        initWebView()

        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Returns true only when the page now shown has the same host as the URL built in
     * loadCityCheersUrl, ignoring case. If either host is null, the page is treated as foreign.
     */
    private fun isCityCheersPage(): Boolean {
        val expectedHost = cityCheersHost ?: return false
        val pageHost = currentPageUrl?.let { Uri.parse(it).host } ?: return false
        return pageHost.equals(expectedHost, ignoreCase = true)
    }

    /**
     * Undoes the text that the single-order assign appends to the note, using the preferences
     * stored for the current check. For example, with note "Lunch\nAllergies: nuts\n" and stored
     * allergies "nuts", the rebuilt block is "Allergies: nuts\n". Replacing "\n" plus that block
     * leaves "Lunch".
     */
    private fun removeCityCheersNotes(orderNote: String?, citycheersData: Any?): String {
        val note = orderNote ?: ""
        // Looks up the preferences under the current check ID, the same key the single-order
        // assign uses. If anything is missing or has the wrong type, the note comes back
        // unchanged.
        val prefs = (citycheersData as? Map<*, *>)?.get(MPAddOrderManager.getCurrentCheckID()) as? Map<*, *> ?: return note
        val notes = StringBuilder()
        (prefs["allergies"] as? String)?.let { if (it.isNotEmpty()) notes.append("Allergies: $it\n") }
        (prefs["dietary"] as? String)?.let { if (it.isNotEmpty()) notes.append("Dietary: $it\n") }
        (prefs["general"] as? String)?.let { if (it.isNotEmpty()) notes.append("General: $it\n") }
        // When no preference is non-empty, nothing was appended, so the note is returned
        // unchanged.
        if (notes.isEmpty()) return note
        return note.replace("\n" + notes.toString(), "")
    }

    /**
     * Sets up the page client, the JavaScript bridge and the display settings. This must run
     * before loadCityCheersUrl loads a page.
     */
    private fun initWebView() {
        vwCityCheersWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Records each new navigation so that the host check in handleData matches the
                // page that is now loading, not an earlier one.
                currentPageUrl = url
                QMessage.showLoader("Loading...")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The loader shown in onPageStarted is hidden here, once for each page load.
                vwCityCheersWebView.show()
                QMessage.hideLoader()
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        // DOM storage and JavaScript are needed for the page's script to run and to reach the
        // pointOfSale bridge.
        vwCityCheersWebView.settings.domStorageEnabled = true
        vwCityCheersWebView.settings.javaScriptEnabled = true

        // The page calls pointOfSale.handleData with a JSON string. Android runs these calls on a
        // background bridge thread, not the UI thread.
        vwCityCheersWebView.addJavascriptInterface(object {
            @JavascriptInterface
            fun handleData(data: String) {
                // Data from any page whose host differs from the configured one is dropped before
                // parsing.
                if (!isCityCheersPage()) {
                    return
                }
                try {
                    // Malformed JSON throws here and goes to the catch block, which closes the
                    // dialog.
                    val jsonObject = JSONObject(data)
                    val cityCheersObject: OrderWebhookResponseObject = Gson().fromJson(jsonObject.toString(), OrderWebhookResponseObject::class.java)

                    // The orderID field carries "encryptedOrder:encryptedCheck", the same format
                    // loadCityCheersUrl puts in x_checkId.
                    val keys = cityCheersObject.orderID?.split(":")

                    // A missing part or a failed decryption gives an empty string, which then
                    // fails the order ID match below.
                    val orderID = if (keys?.indices?.contains(0) == true) CryptoUtils.getDecryptedPublicUUIDStringFrom(keys[0]) ?: "" else ""
                    val checkID = if (keys?.indices?.contains(1) == true) CryptoUtils.getDecryptedPublicUUIDStringFrom(keys[1]) ?: "" else ""
                    val notes = StringBuilder()
                    // Holds only the non-empty preferences, keyed allergies, dietary and general.
                    // It is stored in extraData so removeCityCheersNotes can rebuild the appended
                    // note text later.
                    var map: MutableMap<String, String?> = mutableMapOf()
                    cityCheersObject.patron?.patronFoodPreference?.let { preference ->
                        preference.allergies?.let { allergy ->
                            if (allergy.isEmpty().not()) {
                                notes.append("Allergies: $allergy\n")
                                map["allergies"] = allergy
                            }
                        }
                        preference.dietary?.let { dietary ->
                            if (dietary.isEmpty().not()) {
                                notes.append("Dietary: $dietary\n")
                                map["dietary"] = dietary
                            }
                        }
                        preference.general?.let { general ->
                            if (general.isEmpty().not()) {
                                notes.append("General: $general\n")
                                map["general"] = general
                            }
                        }
                    }
                    // First and last names are joined with one space, so "Ana" and "Ruiz" give
                    // "Ana Ruiz".
                    var customerName = cityCheersObject.patron?.firstName ?: ""
                    cityCheersObject.patron?.lastName?.let {
                        customerName += " $it"
                    }

                    // Updates happen only when the decrypted order ID equals the open order's ID.
                    // On a mismatch nothing is written, but onSaveClicked still runs.
                    MPAddOrderManager.getCurrentOrder()?.let { currentOrder ->
                        if (currentOrder.orderID == orderID) {

                            // An order split into more than one check is updated on the check
                            // given by the decrypted check ID. Otherwise the whole order is
                            // updated.
                            if(currentOrder.getSplitCount() > 1) {
                                //Split order
                                val selectedCheck = MPAddOrderManager.getCheckFromOrder(currentOrder, checkID)
                                // If no check in the order has that ID, nothing is changed or
                                // written.
                                selectedCheck?.let { check ->
                                    //Do the operation based on action parameter
                                    val updateData: HashMap<String, Any?> = HashMap()
                                    if (cityCheersObject.action == "assign") {
                                        // The name moves to the check level, so the order-level
                                        // name is cleared.
                                        currentOrder.customerName = ""
                                        check.customerName = customerName
                                        check.customerID = customerName
                                        currentOrder.orderNote = (currentOrder.orderNote ?: "") + "\n" + notes.toString()

                                        // If the stored value is missing or is not a mutable map,
                                        // a new empty map is started.
                                        var citycheersData = currentOrder.extraData?.get("CITYCHEERS") as? MutableMap<String, Any?>
                                        if (citycheersData == null) {
                                            citycheersData = mutableMapOf()
                                        }

                                        // Each check keeps its own preference map under its check
                                        // ID, so several checks can each hold a patron.
                                        citycheersData[checkID] = map as Map<String, Any>?

                                        val extraData = currentOrder.extraData ?: hashMapOf()
                                        extraData["CITYCHEERS"] = citycheersData
                                        currentOrder.extraData = extraData

                                        // Order Setting Update
                                        MPOrderWebhook.initializeHelper(cityCheersObject.venueID ?: "")

                                        // These keys are written to the check document only. The
                                        // order document gets its own values below.
                                        updateData["customerName"] = check.customerName
                                        updateData["customerID"] = check.customerName
                                    } else if (cityCheersObject.action == "unassign") {
                                        MPAddOrderManager.removeCurrentCustomerTPC(checkID)

                                        check.customerName = ""
                                        var citycheersData = currentOrder.extraData?.get("CITYCHEERS") as? MutableMap<String, Any?>
                                        if (citycheersData!= null) {
                                            citycheersData.remove(checkID)
                                            // When the last check's entry is removed, the whole
                                            // key is dropped rather than storing an empty map.
                                            if (citycheersData.isEmpty()) {
                                                currentOrder.extraData?.remove("CITYCHEERS")
                                            } else {
                                                // A non-empty map is put back under the
                                                // configuration type's raw value.
                                                currentOrder.extraData?.put(MPThirdPartyConfigurationType.CITYCHEERS.rawValue, citycheersData)
                                            }
                                        }

                                        // These customer fields are cleared on the stored
                                        // documents. The same values are written to both the check
                                        // and the order document.
                                        updateData["custZip"] = null
                                        updateData["custCity"] = null
                                        updateData["custState"] = null
                                        updateData["customerID"] = null
                                        updateData["custAddress"] = null
                                        updateData["custLandMark"] = null
                                        updateData["custPhoneNum"] = null
                                        updateData["custNoteList"] = null
                                        updateData["customerName"] = null
                                    }

                                    // Both actions write the current extraData and order note, so
                                    // the stored documents match memory.
                                    updateData["extraData"] = currentOrder.extraData
                                    updateData["orderNote"] = currentOrder.orderNote
                                    //Update check and order level documents with the selected keys
                                    CouchbaseDBHelper.updateSelectedKeysForCheckDocument(check.checkID, updateData)

                                    // The copy lets the order document take the order-level name
                                    // and ID on assign while the check document keeps the check's
                                    // values.
                                    val orderUpdateData = HashMap(updateData)
                                    if (cityCheersObject.action == "assign") {
                                        orderUpdateData["customerName"] = currentOrder.customerName
                                        orderUpdateData["customerID"] = currentOrder.customerID
                                    }
                                    // Runs after the check document update, using the same keys
                                    // and any assign overrides.
                                    CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(currentOrder.orderID, orderUpdateData)
                                }
                            } else {
                                //Single order

                                val updateData = hashMapOf<String, Any?>()
                                // A single-check order takes the name and notes directly on the
                                // order.
                                if (cityCheersObject.action == "assign") {
                                    currentOrder.customerName = customerName
                                    currentOrder.customerID = customerName
                                    currentOrder.orderNote = (currentOrder.orderNote ?: "") + "\n" + notes.toString()
                                    val extraData = currentOrder.extraData ?: hashMapOf()
                                    // Replaces the whole CITYCHEERS entry with one map keyed by
                                    // the current check ID, which removeCityCheersNotes later
                                    // reads.
                                    extraData["CITYCHEERS"] = hashMapOf(MPAddOrderManager.getCurrentCheckID() to map)
                                    currentOrder.extraData = extraData

                                    // Order Setting Update
                                    MPOrderWebhook.initializeHelper(cityCheersObject.venueID ?: "")

                                } else if (cityCheersObject.action == "unassign") {
                                    currentOrder.customerName = ""
                                    // This must run before the next line removes CITYCHEERS,
                                    // because it reads the stored preferences to know which text
                                    // to cut.
                                    currentOrder.orderNote = removeCityCheersNotes(currentOrder.orderNote, currentOrder.extraData?.get("CITYCHEERS"))
                                    currentOrder.extraData?.remove("CITYCHEERS")

                                    // These keys clear the stored customer fields on the order
                                    // document.
                                    updateData["custZip"] = null
                                    updateData["custCity"] = null
                                    updateData["custState"] = null
                                    updateData["customerID"] = null
                                    updateData["custAddress"] = null
                                    updateData["custLandMark"] = null
                                    updateData["custPhoneNum"] = null
                                    updateData["custNoteList"] = null
                                    updateData["customerName"] = null
                                }

                                // Written for both actions so the stored order matches the
                                // in-memory order.
                                updateData["extraData"] = currentOrder.extraData
                                updateData["orderNote"] = currentOrder.orderNote

                                updateData["customerName"] = currentOrder.customerName
                                updateData["customerID"] = currentOrder.customerName

                                CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(currentOrder.orderID, updateData)
                            }
                            // Refreshes the cart display after any change to the matched order.
                            MPAddOrderManager.updateCurrentOrderCartView()
                        }
                    }
                    // Reached whenever parsing succeeds, even if no order matched, so the dialog
                    // is always treated as saved.
                    topBarListener.onSaveClicked()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception while parsing or updating closes the dialog without saving.
                    topBarListener.onCloseDialog()
                }
            }
        }, "pointOfSale")

        // The default chrome client is set so the page's browser-level events are handled.
        vwCityCheersWebView.webChromeClient = WebChromeClient()

        vwCityCheersWebView.settings.allowFileAccess = true
        vwCityCheersWebView.isHorizontalScrollBarEnabled = false
        vwCityCheersWebView.settings.loadWithOverviewMode = true
        vwCityCheersWebView.settings.useWideViewPort = true  // for 100%
        vwCityCheersWebView.setInitialScale(100) // for 100%
    }

    /**
     * Builds the page URL from the encrypted order and check IDs and records its host for the
     * bridge check. If an ID, the key or an encryption result is empty, it shows a toast and
     * closes instead.
     */
    fun loadCityCheersUrl() {
        var isSuccess = true

        val orderID = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
        // With an empty key, the encrypted order ID becomes empty and the check below fails.
        val encryptedOrderID = if (CryptoUtils.ENCRYPT_KEY.isNotEmpty()) CryptoUtils.getEncryptedUUIDStringFrom(orderID) ?: "" else ""
        val checkID = MPAddOrderManager.getCurrentCheckID()
        if(checkID != null && encryptedOrderID.isNotEmpty() && checkID.isNotEmpty() && CryptoUtils.ENCRYPT_KEY.isNotEmpty()) {

            val encryptedCheckID = CryptoUtils.getEncryptedUUIDStringFrom(checkID) ?: ""
            if(encryptedCheckID.isNotEmpty()) {

                val map = MPCacheManager.getThirdPartyConfiguration(MPThirdPartyConfigurationType.CITYCHEERS.rawValue)
                // A missing or non-string apiUrl gives an empty base URL, and the query is still
                // appended to it.
                val baseUrl = map?.get("apiUrl") as? String ?: ""

                // The result is the base URL, made to end in a slash, plus "?x_checkId=" and the
                // encrypted order and check IDs joined by a colon.
                val finalUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(url = baseUrl) + "?x_checkId=" + encryptedOrderID + ":" + encryptedCheckID
                // The host is recorded before loading, so the first page's bridge calls already
                // pass isCityCheersPage.
                cityCheersHost = Uri.parse(finalUrl).host
                vwCityCheersWebView.loadUrl(finalUrl)
            } else {
                isSuccess = false
            }
        } else {
            isSuccess = false
        }

        // Both failure paths end here, so the dialog never stays open without a page.
        if (isSuccess.not()) {
            QMessage.showToast("No order found. Please start an order.")
            topBarListener.onCloseDialog()
        }
    }

    /**
     * Lays out the children from this view's own layout params, so those params must be set before
     * this is called.
     */
    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height

        // 1. Top bar
        var frameTop = 0
        // Both children start at x 0 and span the full width.
        var frameLeft = 0
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            x = frameLeft,
            y = frameTop,
            width = viewWidth,
            height = vwTopBar.requiredHeight
        )
        // 1.1: Set frame of child of top bar
        vwTopBar.setFrameOfView()

        // 2. Content view Y
        frameTop += vwTopBar.requiredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
        // The web view starts below the top bar plus the extra-small padding. Its height subtracts
        // the bar height and the internal medium padding from the view height.
        vwCityCheersWebView.layoutParams = MPUtility.getConstraintLayoutParam(
            x = frameLeft,
            y = frameTop,
            width = viewWidth,
            height = viewHeight - vwTopBar.requiredHeight - MPUtility.kDefaultInternalMediumPadding()
        )
    }
}
