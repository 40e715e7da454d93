package com.torsabex.quanticpos.helpers.paymenthelpers

/**
 * Only ends the RenbeZa return and calls no completion callback.
 */
class ProcessSaleSuccessCoroutine {
    operator fun invoke() {
        MPRenbezaHelper.finishRenbeZaReturn()
    }
}
