/*
 * Shows a PAX manage response's own ResultTxt as the error on the CDS loader and in a dialog for
 * non-CDS requests, then reports cancellation and the error to the listener.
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

internal fun handlePaxResponseUnknown(request: ManageRequest, response: ManageResponse, topActivity: Context?, listener: PaxGatewayListener) {
    QMessage.hideLoader()
    if (!MPPaxHelperManager.isCDSRequest(request.TransType)) {
        // ResultTxt is taken from the response without localization, and only the dialog title is
        // localized.
        MPCDSManager.showInternalCDSLoader(response.ResultTxt)
        MPDialogManager.showSmallMessageDialog(
            null, localizedString(R.string.Error),
            response.ResultTxt, ResultTextListener(), topActivity
        )
    }
    listener.onPaxCancelled()
    listener.onManageError(response)
}
