/*
 * Reports a wrong local sync URL: hides the loader outside transaction mode, then shows a small
 * message dialog.
 */
package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPDialogManager

suspend fun localSyncWrongUrlDialog()
{
    if (!MPPaxHelperManager.isInTransactionMode())
        QMessage.hideLoader()

    MPDialogManager.showSmallMessageDialog(message = "Wrong local sync url")
}
