/*
 * Shows the localized sync-error string as a toast when replication fails; nothing is returned.
 */
package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

suspend fun replicatorSyncErrorToast()
{
    QMessage.showToast(localizedString(R.string.sync_error))
}
