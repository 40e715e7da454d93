/*
 * Fetches a clockout summary report as HTML and sends it to the printer. A loader is shown on the
 * main thread, then the shared API service is pointed at the POS API URL, which also affects every
 * later caller of it. The request uses the report path and the common headers. On success the HTML
 * is wrapped for printing and handed to the print helper, which hides the loader; on error the
 * loader is hidden directly.
 */
package com.torsabex.quanticpos.managers

import android.content.Context

import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the dynamic clockout summary report HTML and prints it.
 */
suspend fun printClockoutSummaryReport(
    reportObj: CBReportLayoutAssoc,
    request: HashMap<String, Any?>,
    ctx: Context
) {
    withContext(Dispatchers.Main) { showClockoutReportLoader() }

    // Point the API service at the POS API URL, falling back to the web service base URL
    MPApiHelper.apiService = RetrofitUtil.createUnformattedApiService(
        if (MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty())
            CBConstants.webServiceBaseURL + "index.php/"
        else
            MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL!!)
    )

    // For a reportURL of "summary" this yields "reports/summary/", which is relative to the base
    // URL chosen above.
    val apiURL = "reports/" + reportObj.reportURL + "/"
    val apiHeader = MPSSOManager.getCommonApiHeader()

    when (val response = MPApiHelper.getDynamicReport(apiURL, request, apiHeader)) {
        is UseCaseResult.Success -> {
            val imgObj = MPImageObject().apply {
                htmlStr = response.data
                htmlEmptySpace = true
                htmlExtraHeight = 200
            }
            withContext(Dispatchers.Main) {
                showClockoutReportForPrint(imgObj, ctx)
            }
        }
        is UseCaseResult.Error -> {
            // Only the loader is hidden here, so nothing is printed.
            withContext(Dispatchers.Main) { hideClockoutReportLoader() }
        }
        else -> {}
    }
}
