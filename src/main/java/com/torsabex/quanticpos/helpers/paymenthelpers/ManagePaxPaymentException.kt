/*
 * Reports an exception from a PAX manage call. It turns transaction mode off, hides the loader and
 * passes the exception to the gateway listener, then shows the message on the CDS and in an error
 * dialog.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDialogManager

internal fun handleManageException(listener: PaxGatewayListener, e: Exception, context: Context?) {
    MPPaxHelperManager.setInTransactionMode(false)
    QMessage.hideLoader()
    listener.onManageError(e)
    // A null message produces just "Exception ".
    MPCDSManager.showInternalCDSLoader("Exception ${e.message ?: ""}")
    MPDialogManager.showSmallMessageDialog(null, localizedString(R.string.Error), "Exception ${e.message ?: ""}", null, context)
}
