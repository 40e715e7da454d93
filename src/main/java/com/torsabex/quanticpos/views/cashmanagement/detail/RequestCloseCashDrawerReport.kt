/*
 * Requests the closing cash drawer report and routes the outcome to the screen. A loader is shown
 * on the main thread, then the base URL is built, the shared API service is pointed at it, and the
 * layout's report endpoint is called with the placeholders as query parameters. A successful reply
 * becomes either a message dialog or the opened report, after which the documents are closed. An
 * error only hides the loader.
 */
package com.torsabex.quanticpos.views.cashmanagement.detail

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun closeCashDrawerRequest(
    layoutAssoc: CBReportLayoutAssoc,
    templatePlaceholders: HashMap<String, Any>,
    screen: MPCashDrawerDetailScreenView
) {
    withContext(Dispatchers.Main) {
        showFetchingReportLoader()
    }
    // Prefers posApiURL; when it is null or empty, uses the portal URL with index.php/ appended.
    val baseURL = if (MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty()) {
        MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.portalURL ?: "") + "index.php/"
    } else {
        MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL!!)
    }
    // Replaces the shared service, so later MPApiHelper calls also use this base URL.
    MPApiHelper.apiService = RetrofitUtil.createUnformattedApiService(baseUrl = baseURL)
    val endPoint = "reports/${layoutAssoc.reportURL}/"
    val result = MPApiHelper.getDynamicReport(
        endpoint = endPoint,
        queryParams = templatePlaceholders,
        apiHeader = MPSSOManager.getCommonApiHeader()
    )
    when (result) {
        is UseCaseResult.Success -> {
            val resultData = result.data
            val resultMap = MPUtility.getStringToHashMap(resultData)
            // An errorCode of 13 carries a message to show instead of the report
            if (resultMap?.containsKey("errorCode")
                    ?.and(resultMap["errorCode"].toString().toDoubleOrNull() != null)
                    ?.and(resultMap["errorCode"].toString().toDoubleOrNull() == 13.0) == true
            ) {
                if (resultMap["msg"] is String) {
                    withContext(Dispatchers.Main) {
                        showReportMessage(resultMap)
                    }
                    // Skips opening the report, since showReportMessage has already hidden the
                    // loader.
                    return
                }
            }
            withContext(Dispatchers.Main) {
                openReportAndClose(screen, result)
            }
        }
        is UseCaseResult.Error, is UseCaseResult.CustomError -> {
            withContext(Dispatchers.Main) {
                hideLoaderOnError()
            }
        }
        UseCaseResult.Empty -> {}
    }
}
