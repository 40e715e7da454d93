/*
 * Ends a log fetch without delivering files: hides the loader unless in transaction mode and drops
 * any pending fileCallBack.
 */
package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager

suspend fun hideFetchingLogsLoader() {
    if (!MPPaxHelperManager.isInTransactionMode()) {
        QMessage.hideLoader()
    }
    CouchbaseHelper.fileCallBack = null
}
