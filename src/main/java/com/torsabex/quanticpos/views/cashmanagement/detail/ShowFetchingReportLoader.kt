/*
 * Shows the loader with the localized fetching-report text followed by an ellipsis.
 */
package com.torsabex.quanticpos.views.cashmanagement.detail

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

internal suspend fun showFetchingReportLoader() {
    QMessage.showLoader(localizedString(R.string.fetching_report) + "...")
}
