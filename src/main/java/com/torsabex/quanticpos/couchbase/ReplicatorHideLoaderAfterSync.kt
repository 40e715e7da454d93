/*
 * Hides the loader after replication, returning early and leaving it shown during transaction
 * mode.
 */
package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager

suspend fun replicatorHideLoaderAfterSync()
{
    if (MPPaxHelperManager.isInTransactionMode())
        return

    QMessage.hideLoader()
}
