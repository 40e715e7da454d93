/*
 * Shows the loader with the localized fetching-logs text plus an ellipsis, which deliverSavedLogs
 * or hideFetchingLogsLoader later hide.
 */
package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

suspend fun showFetchingLogsLoader(){
    QMessage.showLoader(localizedString(R.string.fetching_logs) + "...")
}
