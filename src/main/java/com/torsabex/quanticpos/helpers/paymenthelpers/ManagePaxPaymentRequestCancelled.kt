/*
 * Handles a cancelled PAX manage request. It hides the loader; for non-CDS transaction types it
 * shows a localized cancellation notice on the CDS and in a dialog. Finally it reports the
 * cancellation and the response to the gateway listener.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDialogManager
import com.pax.poslink.ManageRequest
import com.pax.poslink.ManageResponse

internal fun handlePaxCode100002(
    request: ManageRequest,
    context: Context?,
    listener: PaxGatewayListener,
    response: ManageResponse
) {
    QMessage.hideLoader()
    // CDS transaction types get neither notice, but the listener calls below run for every type.
    if(!MPPaxHelperManager.isCDSRequest(request.TransType)) {
        MPCDSManager.showInternalCDSLoader(localizedString(R.string.transaction_cancelled))
        MPDialogManager.showSmallMessageDialog(
            null,
            localizedString(R.string.Error),
            localizedString(R.string.transaction_cancelled),
            ManagePaxPaymentRequestCancelledListener(),
            context
        )
    }
    listener.onPaxCancelled()
    listener.onManageError(response)
}
