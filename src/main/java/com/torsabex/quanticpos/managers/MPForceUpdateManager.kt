/*
 * Decides whether a PIN or login screen may continue, or must first show an update prompt, by
 * posting device and build details to a "sendalert" endpoint and reading the reply. validateBuild
 * wraps checkForceUpdateIfRequired, which passes through a chain of guards: a live top activity,
 * an active maintenance window, no request already in flight, and at least one minute since the
 * last check. Only then does it launch the request on an IO coroutine. handleForceUpdateResponse
 * turns the reply map into a ForceUpdateUiModel, delivered through ForceUpdateCallback on the main
 * thread. The shared fields isApiRunning and lastCheckTimeMillis gate repeated checks across all
 * callers.
 */
package com.torsabex.quanticpos.managers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object MPForceUpdateManager {

    private const val TAG = "MPForceUpdateManager"

    /**
     * True from the moment a request is launched until its result is handled on the main thread,
     * so a second caller in that span is told no update is needed.
     */
    private var isApiRunning = false
    /**
     * Recorded when a request starts, not when it succeeds, so failed or erroring checks also
     * count toward the interval.
     */
    private var lastCheckTimeMillis = 0L
    /**
     * One minute, i.e. 60,000 ms; a check at 10:00:30 blocks any other until 10:01:30.
     */
    private const val MIN_CHECK_INTERVAL_MILLIS = 1 * 60 * 1000L

    /**
     * Runs the check and reports true to let the screen continue or false to stop it; only a
     * required update that the user dismisses yields false.
     */
    fun validateBuild(
        source: ScreenSource,
        callback: (proceedAfterValidation: Boolean) -> Unit
    ) {

        // Guards against the caller's callback running more than once, even if the dialog listener
        // or the check callback fires again.
        var isCallbackCompleted = false

        fun completeValidation(proceedAfterValidation: Boolean) {
            if (isCallbackCompleted) {
                return
            }

            isCallbackCompleted = true
            callback(proceedAfterValidation)
        }

        checkForceUpdateIfRequired(
            source = source,
            callback = object : ForceUpdateCallback {

                override fun onForceUpdateAvailable(model: ForceUpdateUiModel) {
                    // For a required update the only button is "Cancel" and the flow stops; for an
                    // optional one it reads "Later" and the flow continues.
                    MPDialogManager.showSmallMessageDialog(
                        mPositiveLabel = if (model.isForceUpdate) {
                            "Cancel"
                        } else {
                            "Later"
                        },
                        mHeaderTitle = "Update Available",
                        mMessage = model.messageHtml,
                        mListeners = object : CommonListeners {

                            override fun onPositive() {
                                if (model.isForceUpdate) {
                                    // Required update case.
                                    // Do not proceed.
                                    completeValidation(false)
                                } else {
                                    // Optional update case.
                                    // "Later" continues the normal flow.
                                    completeValidation(true)
                                }
                            }
                        }
                    )
                }
                override fun onNoForceUpdateRequired() {
                    completeValidation(true)
                }

                // A failed check still lets the user proceed, so a server outage never locks the
                // screen.
                override fun onForceUpdateCheckFailed(errorMessage: String) {
                    // Non-blocking fallback.
                    completeValidation(true)
                }
            }
        )
    }

    /**
     * Early exits call onNoForceUpdateRequired synchronously on the caller's thread; results from
     * the network path arrive later on Dispatchers.Main.
     */
    fun checkForceUpdateIfRequired(
        source: ScreenSource,
        callback: ForceUpdateCallback
    ) {
        // The activity is needed later for its package name and package manager when building the
        // request, so without a usable one the check is skipped.
        val currentActivity = MPUtility.getTopActivity()

        if (currentActivity == null || currentActivity.isFinishing) {
            callback.onNoForceUpdateRequired()
            return
        }

        if (currentActivity.isDestroyed) {
            callback.onNoForceUpdateRequired()
            return
        }

        // A missing location detail gives a null window, which isMaintenanceWindowActive treats as
        // inactive, so no check is made.
        val maintenanceWindow = MPLocationManager.getLocationDetail()?.maintenanceWindow

        if (isMaintenanceWindowActive(maintenanceWindow).not()) {
            Log.i(TAG, "Skipping force update. Outside maintenance window: $maintenanceWindow")
            callback.onNoForceUpdateRequired()
            return
        }

        if (isApiRunning) {
            Log.i(TAG, "Skipping force update. API already running.")
            callback.onNoForceUpdateRequired()
            return
        }

        val currentTimeMillis = System.currentTimeMillis()

        if (currentTimeMillis - lastCheckTimeMillis < MIN_CHECK_INTERVAL_MILLIS) {
            Log.i(TAG, "Skipping force update. Checked recently.")
            callback.onNoForceUpdateRequired()
            return
        }

        // Both fields are set before launching, so the in-flight and interval guards above take
        // effect at once for later callers.
        isApiRunning = true
        lastCheckTimeMillis = currentTimeMillis

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = buildRequestForceUpdate(currentActivity)
                Log.i(TAG, "Force update API request from $source: $request")
                // The shared service is pointed at this request's address, as the other common POST requests do.
                MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl)
                // Any result that is neither Success nor Error is treated as no update required.
                when (val result = MPApiHelper.createCommonPOSTPathRequest(request)) {

                    is UseCaseResult.Success -> {
                        withContext(Dispatchers.Main) {

                            isApiRunning = false

                            val resultObj = result.data

                            // An empty map is reported as a failed check rather than no update;
                            // validateBuild proceeds either way.
                            if (resultObj.isEmpty()) {
                                callback.onForceUpdateCheckFailed("Empty force update response")
                                return@withContext
                            }

                            handleForceUpdateResponse(
                                response = resultObj,
                                callback = callback
                            )
                        }
                    }

                    is UseCaseResult.Error -> {
                        withContext(Dispatchers.Main) {

                            isApiRunning = false

                            Log.e(TAG, "Force update API failed. Code=${result.exception.message}")

                            callback.onForceUpdateCheckFailed("API failed with code ${result.exception.message}")
                        }
                    }

                    else -> {
                        withContext(Dispatchers.Main) {

                            isApiRunning = false

                            callback.onNoForceUpdateRequired()
                        }
                    }
                }

            } catch (exception: Exception) {

                Log.e(TAG, "Force update check failed", exception)

                withContext(Dispatchers.Main) {

                    isApiRunning = false

                    callback.onNoForceUpdateRequired()
                }
            }
        }
    }

    /**
     * Every field is read from the raw map with toString(), so only values whose text is "true"
     * (case-insensitive) count as true, and absent keys default to false or null.
     */
    private fun handleForceUpdateResponse(
        response: HashMap<String, Any>,
        callback: ForceUpdateCallback
    ) {

        val status = if (response.containsKey("shouldUpdate")) {
            response["status"].toString().toBoolean()
        } else {
            false
        }

        val shouldUpdate = if (response.containsKey("shouldUpdate")) {
            response["shouldUpdate"].toString().toBoolean()
        } else {
            false
        }

        val isForceUpdate = if (response.containsKey("isForceUpdate")) {
            response["isForceUpdate"].toString().toBoolean()
        } else {
            false
        }

        val forceUpdateMessage = if (response.containsKey("forceUpdateMessage")) {
            response["forceUpdateMessage"].toString()
        } else {
            null
        }

        val updateUrl = if (response.containsKey("url")) {
            response["url"].toString()
        } else {
            null
        }

        val alertType = if (response.containsKey("alertType")) {
            response["alertType"].toString()
        } else {
            null
        }

        val buildNumber = if (response.containsKey("buildNumber")) {
            response["buildNumber"].toString()
        } else {
            null
        }

        // Both status and shouldUpdate must be true to prompt; for example {status=true,
        // shouldUpdate=false} continues the normal flow.
        if (!status) {
            Log.i(TAG, "Force update status=false. Continue normal flow.")
            callback.onNoForceUpdateRequired()
            return
        }

        if (!shouldUpdate) {
            Log.i(TAG, "No update required.")
            callback.onNoForceUpdateRequired()
            return
        }

        // A null or blank server message is replaced by the built-in text, which includes the link
        // when one was sent.
        val finalMessageHtml = if (forceUpdateMessage.isNullOrBlank()) {
            getFallbackMessage(updateUrl)
        } else {
            forceUpdateMessage
        }

        callback.onForceUpdateAvailable(
            ForceUpdateUiModel(
                shouldUpdate = true,
                isForceUpdate = isForceUpdate,
                alertType = AlertType.from(alertType),
                updateUrl = updateUrl,
                buildNumber = buildNumber,
                messageHtml = finalMessageHtml
            )
        )
    }

    /**
     * Collects the parameters first, but only attaches them, along with headers and the
     * "sendalert" path, when a base URL is found.
     */
    private fun buildRequestForceUpdate(activity: Activity): MPServiceRequest {
        val params = HashMap<String, Any?>().apply {
            put("locationID", MPLocationManager.getLocationID())
            put("commChannel", MPLocationManager.getCommChannel())

            put("packageName", activity.packageName)
            put("currentBuildNo", getCurrentBuildNumber(activity))
            put("currentDateTime", getCurrentDateTime())
            put("locale", getCurrentLocale())
            put("deviceID",MPDeviceSettingManager.getInstalltionID())
        }

        val serviceRequest = MPServiceRequest()

        // The POS API URL is preferred; the custom portal URL is used only when the former is
        // empty or the SSO object is absent.
        var posApiURL = MPSSOManager.getSSOAuthObject()?.posApiURL ?: ""
        if (posApiURL.isEmpty()) {
            val customPortalManagerURL = MPSSOManager.getSSOAuthObject()?.customPortalURL
            if (!customPortalManagerURL.isNullOrEmpty()) {
                posApiURL = customPortalManagerURL
            }
        }
        // With neither URL available the request is returned with only its default fields.
        if (posApiURL.isEmpty()) return serviceRequest

        // The base URL is passed through MPCommonFunctions.appendBaseURLSlashIfNotExist and then
        // "api" is appended to it.
        serviceRequest.serviceURl =
            "${MPCommonFunctions.appendBaseURLSlashIfNotExist(posApiURL)}api"
        serviceRequest.pathUrl = "sendalert"

        // The key and secret go in the request headers as the pair's first and second values.
        val portalKeySet = MPCommonFunctions.getPortalAPIAPIKeySecret()
        val requestHeaders: HashMap<String, String?> = hashMapOf(
            "apiKey" to portalKeySet.first,
            "apiSecret" to portalKeySet.second,
        )
        serviceRequest.requestHeaders = requestHeaders as HashMap<String, Any>

        serviceRequest.requestParams = params as HashMap<String, Any>
        return serviceRequest
    }

    /**
     * Returns the long version code as text, or an empty string if the package info cannot be
     * read.
     */
    private fun getCurrentBuildNumber(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.longVersionCode.toString()
        } catch (e: Exception) {
            Log.e(TAG, "Unable to get build number", e)
            ""
        }
    }

    /**
     * Formats the current instant in the device's default time zone; Locale.US keeps the digits
     * ASCII.
     */
    private fun getCurrentDateTime(): String {
        val dateFormat = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.US
        )
        return dateFormat.format(Date())
    }

    private fun getCurrentLocale(): String {
        return Locale.getDefault().toString()
    }

    /**
     * Without a URL this returns plain text with a newline; with one it returns text using HTML
     * line breaks, and trimIndent strips the shared indentation and the blank first and last
     * lines.
     */
    fun getFallbackMessage(updateUrl: String?): String {
        if (updateUrl.isNullOrBlank()) {
            return "A new version of the application is available. \n" +
                "Please update the application to continue using the latest features and improvements."
        }

        return """
                A new version of the application is available. 
                Please update the application to continue using the latest features and improvements.
                <br/><br/>
                Update Link: $updateUrl
            """.trimIndent()
    }

    /**
     * Expects "HH:mm-HH:mm" in local time, inclusive at both ends. A null or blank value, a wrong
     * part count or a bad time all give false.
     */
    fun isMaintenanceWindowActive(maintenanceWindow: String?): Boolean {

        if (maintenanceWindow.isNullOrBlank()) {
            return false
        }

        return try {
            val times = maintenanceWindow.split("-")

            if (times.size != 2) {
                return false
            }

            val startMinutes = parseTimeToMinutes(times[0].trim()) ?: return false
            val endMinutes = parseTimeToMinutes(times[1].trim()) ?: return false

            val now = Calendar.getInstance()

            val currentMinutes =
                now.get(Calendar.HOUR_OF_DAY) * 60 +
                        now.get(Calendar.MINUTE)

            // For "09:00-17:00", start is 540 and end is 1020, so 12:00 (720) is inside.
            if (startMinutes <= endMinutes) {
                currentMinutes in startMinutes..endMinutes
            } else {
                // A window crossing midnight, e.g. "22:00-02:00", has start 1320 and end 120;
                // 23:30 (1410) passes the first test and 01:00 (60) the second, while 03:00 (180)
                // passes neither.
                currentMinutes >= startMinutes || currentMinutes <= endMinutes
            }

        } catch (exception: Exception) {
            Log.e(TAG, "Invalid maintenanceWindow=$maintenanceWindow", exception)
            false
        }
    }

    /**
     * Returns minutes since midnight, or null if the text is not exactly hour:minute with an hour
     * of 0–23 and a minute of 0–59; "7:05" gives 425.
     */
    private fun parseTimeToMinutes(time: String): Int? {
        val parts = time.split(":")

        if (parts.size != 2) {
            return null
        }

        val hour = parts[0].toIntOrNull() ?: return null
        val minute = parts[1].toIntOrNull() ?: return null

        if (hour !in 0..23) {
            return null
        }

        if (minute !in 0..59) {
            return null
        }

        return hour * 60 + minute
    }

    /**
     * Does nothing for a missing activity or blank URL; a failure to start the view intent, such
     * as having no app to handle it, is logged, not thrown.
     */
    fun openUpdateUrl(activity: Activity?, url: String?) {
        if (activity == null || url.isNullOrBlank()) {
            return
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Unable to open update URL: $url", e)
        }
    }

    enum class AlertType {
        POPUP,
        SNACKBAR,
        BADGE;

        companion object {
            /**
             * Matching ignores case; null or any unrecognised value falls back to POPUP.
             */
            fun from(value: String?): AlertType {
                return when (value?.uppercase(Locale.US)) {
                    "SNACKBAR" -> SNACKBAR
                    "BADGE" -> BADGE
                    else -> POPUP
                }
            }
        }
    }

    /**
     * Holds the same fields that buildRequestForceUpdate puts into its parameter map.
     */
    data class ForceUpdateRequest(
        val locationID: String?,
        val commChannel: String?,
        val packageName: String?,
        val currentBuildNo: String?,
        val currentDateTime: String?,
        val locale: String?,
        val deviceID: String?,
    )

    /**
     * Every field is nullable with a false or null default, matching how handleForceUpdateResponse
     * defaults missing keys.
     */
    data class ForceUpdateResponse(
        val status: Boolean? = false,
        val shouldUpdate: Boolean? = false,
        val url: String? = null,
        val isForceUpdate: Boolean? = false,
        val alertType: String? = null,
        val buildNumber: String? = null,
        val forceUpdateMessage: String? = null
    )

    /**
     * When built by handleForceUpdateResponse, shouldUpdate is always true, and messageHtml holds
     * either the server text or the fallback text.
     */
    data class ForceUpdateUiModel(
        val shouldUpdate: Boolean,
        val isForceUpdate: Boolean,
        val alertType: AlertType,
        val updateUrl: String?,
        val buildNumber: String?,
        val messageHtml: String
    )

    /**
     * Only onForceUpdateAvailable must be implemented; the other two default to doing nothing.
     */
    interface ForceUpdateCallback {

        fun onForceUpdateAvailable(model: ForceUpdateUiModel)

        fun onNoForceUpdateRequired() = Unit

        fun onForceUpdateCheckFailed(errorMessage: String) = Unit
    }

    /**
     * A Retrofit definition that posts a ForceUpdateRequest as the JSON body to the relative path
     * "force-update" and returns the full response.
     */
    interface ForceUpdateApiService {

        @POST("force-update")
        suspend fun checkForceUpdate(
            @Body request: ForceUpdateRequest
        ): Response<ForceUpdateResponse>
    }

    /**
     * Inside this object the source appears only in the request log line.
     */
    enum class ScreenSource {
        PIN,
        LOGIN
    }
}
