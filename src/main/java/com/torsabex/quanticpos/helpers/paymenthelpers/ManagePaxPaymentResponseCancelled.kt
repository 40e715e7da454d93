/*
 * Works like the cancelled-request handler but shows the terminal's ResultTxt instead of a fixed
 * string. It hides the loader and shows the text on the CDS and in a dialog for non-CDS types,
 * then notifies the listener.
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

internal fun handlePaxCode000100(
    request: ManageRequest,
    response: ManageResponse,
    context: Context?,
    listener: PaxGatewayListener
) {
    QMessage.hideLoader()
    if(!MPPaxHelperManager.isCDSRequest(request.TransType)) {
        MPCDSManager.showInternalCDSLoader(response.ResultTxt)
        MPDialogManager.showSmallMessageDialog(
            null,
            localizedString(R.string.Error),
            response.ResultTxt,
            ManagePaxPaymentResponseCancelledListener(),
            context
        )
    }
    listener.onPaxCancelled()
    listener.onManageError(response)
}
