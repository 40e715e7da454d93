/*
 * Cancelling the loader asks MPCDSManager to hide the payment buttons.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView

class PaymentButtonsCancelListener: MPLoaderView.LoaderListener  {
    override fun onCancel() {
        MPCDSManager.sendHidePaymentButtonsFromPOSToCDS()
    }
}
