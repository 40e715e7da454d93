/*
 * Cancelling the loader tells MPCDSManager to hide the credit/debit buttons.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView

class CreditDebitButtonsCancelListener: MPLoaderView.LoaderListener  {
    override fun onCancel() {
        MPCDSManager.sendHideCreditDebitButtonsFromPOSToCDS()
    }
}
