package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage

private suspend fun MPPositiveWeblinkHelper.showPairingLoader() {
    QMessage.showLoader("Pairing reader...")
}
