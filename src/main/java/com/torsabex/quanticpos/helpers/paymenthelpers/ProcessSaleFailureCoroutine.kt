/*
 * After a one-second pause, ends the RenbeZa return, hides the loader and refreshes the cart, then
 * hands completion a null result and the error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.MPError

import kotlinx.coroutines.delay

class ProcessSaleFailureCoroutine(private val completion: (Any?, MPError) -> Unit, private val error: MPError) {
    suspend operator fun invoke() {
        delay(1000)
        MPRenbezaHelper.finishRenbeZaReturn()
        QMessage.hideLoader()
        MPAddOrderManager.refreshCartUI()
        completion(null, error)
    }
}
