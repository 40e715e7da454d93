/*
 * Hides the loader, opens the report HTML from a successful result, then has the screen close all
 * cash-management documents.
 */
package com.torsabex.quanticpos.views.cashmanagement.detail

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult

internal suspend fun openReportAndClose(
    screen: MPCashDrawerDetailScreenView,
    result: UseCaseResult<String>
) {
    QMessage.hideLoader()
    val html = (result as UseCaseResult.Success).data
    screen.openCashDrawerReport(html)
    screen.closeAllCashManagementDocument()
}
