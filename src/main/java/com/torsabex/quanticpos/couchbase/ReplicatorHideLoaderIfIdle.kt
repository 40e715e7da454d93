/*
 * Hides the loader when replication is idle, returning early instead during transaction mode.
 */
package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager

suspend fun replicatorHideLoaderIfIdle()
{
    if (MPPaxHelperManager.isInTransactionMode())
        return

    QMessage.hideLoader()
}
