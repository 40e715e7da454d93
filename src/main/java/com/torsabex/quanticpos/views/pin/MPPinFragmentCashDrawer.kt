/*
 * Fetches a cash drawer report from the POS API and then either shows a server message or opens
 * the report. The single suspend function does its network work on the IO dispatcher and switches
 * to Main for each UI step: showing the loader, then hiding it in the success and error branches
 * and showing a dialog or the report. Before the request it replaces the shared
 * MPApiHelper.apiService, so the base URL follows the current SSO auth state.
 */
package com.torsabex.quanticpos.views.pin

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun closeCashDrawerRequest(
    obj: CBReportLayoutAssoc,
    request: HashMap<String, Any>,
    fragment: MPPinFragment,
    serviceArea: CBServiceArea?
) = with(fragment) {
    withContext(Dispatchers.IO) {
        withContext(Dispatchers.Main) {
            QMessage.showLoader(localizedString(R.string.fetching_report) + "...")
        }

        // Falls back to the default web service base plus "index.php/" when the SSO object is null
        // or its URL is null or empty; otherwise a trailing slash is added if one is missing.
        val baseURL = MPSSOManager.ssoAuthObject?.posApiURL.let {
            if (it.isNullOrEmpty()) CBConstants.webServiceBaseURL + "index.php/"
            else MPCommonFunctions.appendBaseURLSlashIfNotExist(it)
        }

        // The shared service is replaced here, so later MPApiHelper calls elsewhere also use this
        // base URL.
        MPApiHelper.apiService = RetrofitUtil.createUnformattedApiService(baseURL)
        // For example, a reportURL of "daily" gives "reports/daily/".
        val endPoint = "reports/" + obj.reportURL + "/"
        val reportResponse = MPApiHelper.getDynamicReport(
            endPoint,
            request,
            MPSSOManager.commonApiHeader
        )

        when (reportResponse) {
            is UseCaseResult.Success -> {
                // Parse the success response to extract the error code
                val errorResponse = MPUtility.getStringToHashMap(reportResponse.data)
                val errorCode =
                    errorResponse?.get("errorCode")?.toString()?.toDoubleOrNull()
                        ?.takeIf { errorResponse.containsKey("errorCode") }
                val message = errorResponse?.get("msg") as? String

                // If errorCode is 13 and a message is present, display the message, otherwise proceed to open the report
                when {
                    // A code of 13 without a string msg falls through to opening the report.
                    errorCode == 13.0 && message != null -> {
                        withContext(Dispatchers.Main) {
                            QMessage.hideLoader()
                            MPDialogManager.showSmallMessageDialog(
                                title = localizedString(R.string.report), message = message
                            )
                        }
                    }

                    else -> {
                        withContext(Dispatchers.Main) {
                            QMessage.hideLoader()
                            openCashDrawerReport(reportResponse.data, serviceArea)
                            // Runs on Main only after the report has been opened.
                            closeAllCashManagementDocument()
                        }
                    }
                }
            }

            is UseCaseResult.Error -> {
                // On error only the loader is hidden and no message is shown.
                withContext(Dispatchers.Main) {
                    QMessage.hideLoader()
                }
            }

            else -> {
                // Nothing to do for an empty result
            }
        }

    }
}
