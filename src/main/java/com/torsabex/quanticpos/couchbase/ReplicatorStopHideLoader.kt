/*
 * Hides the loader when replication stops, unless hideLoaderOnStop is true or transaction mode is
 * active.
 */
package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager

suspend fun replicatorStopHideLoader()
{
    if (!CouchbaseHelper.hideLoaderOnStop)
    {
        if (!MPPaxHelperManager.isInTransactionMode())
            QMessage.hideLoader()
    }
    // Cleared on every call, so a true flag affects only this stop.
    CouchbaseHelper.hideLoaderOnStop = false
}
