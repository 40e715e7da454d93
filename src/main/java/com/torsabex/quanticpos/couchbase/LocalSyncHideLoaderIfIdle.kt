/*
 * Hides the loader when local sync is idle, skipping it during transaction mode.
 */
package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager

suspend fun localSyncHideLoaderIfIdle()
{
    if (!MPPaxHelperManager.isInTransactionMode())
        QMessage.hideLoader()
}
