/*
 * Hands the collected files to the pending fileCallBack, hides the loader unless
 * MPPaxHelperManager is in transaction mode, then clears the callback so it fires only once.
 */
package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import java.io.File

suspend fun deliverSavedLogs(list: ArrayList<File>){
    CouchbaseHelper.fileCallBack?.invoke(list)
    if (!MPPaxHelperManager.isInTransactionMode()) {
        QMessage.hideLoader()
    }
    CouchbaseHelper.fileCallBack = null
}
