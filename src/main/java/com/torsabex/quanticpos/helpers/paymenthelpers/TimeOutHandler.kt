/*
 * Reports a transaction time-out from a PAX manage call by hiding the general loader, showing the
 * localized time-out text on the CDS loader and in a dialog for non-CDS requests, then notifying
 * the listener.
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

internal fun handlePaxCode100001(request: ManageRequest, topActivity: Context?, listener: PaxGatewayListener, response: ManageResponse) {
    QMessage.hideLoader()
    // For CDS requests nothing is shown here, so TimeOutListener has no loader to hide.
    if (!MPPaxHelperManager.isCDSRequest(request.TransType)) {
        MPCDSManager.showInternalCDSLoader(localizedString(R.string.transaction_time_out))
        MPDialogManager.showSmallMessageDialog(
            null, localizedString(R.string.Error),
            localizedString(R.string.transaction_time_out), TimeOutListener(), topActivity
        )
    }
    listener.onPaxCancelled()
    listener.onManageError(response)
}
