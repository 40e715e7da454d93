/*
 * Reports a duplicate-transaction result from a PAX manage call by hiding the general loader,
 * showing the localized message on the CDS loader and in a dialog for non-CDS requests, then
 * notifying the listener.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.pax.poslink.ManageRequest
import com.pax.poslink.ManageResponse

internal fun handlePaxCode100011(request: ManageRequest, topActivity: Context?, listener: PaxGatewayListener, response: ManageResponse) {
    QMessage.hideLoader()
    if (!MPPaxHelperManager.isCDSRequest(request.TransType)) {
        MPCDSManager.showInternalCDSLoader(localizedString(R.string.duplicate_transaction))
        MPDialogManager.showSmallMessageDialog(null, localizedString(R.string.Error),
            localizedString(R.string.duplicate_transaction), DuplicateTransactionListener(), topActivity)
    }
    // Both callbacks run whether or not the dialog was shown: first the cancellation, then the raw
    // response.
    listener.onPaxCancelled()
    listener.onManageError(response)
}
