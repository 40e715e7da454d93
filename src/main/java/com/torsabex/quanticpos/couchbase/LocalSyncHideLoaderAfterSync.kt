/*
 * Hides the loader after a local sync, unless MPPaxHelperManager reports transaction mode.
 */
package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager

suspend fun localSyncHideLoaderAfterSync()
{
    if (!MPPaxHelperManager.isInTransactionMode())
        QMessage.hideLoader()
}
