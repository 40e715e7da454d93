package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPError

class PreAuthReturnCoroutine6(
    private val completion: (Any?, MPError) -> Unit,
    private val error: MPError
) {
    /**
     * Resets RenbeZa return state and loader before completion gets a null result and the error.
     */
    operator fun invoke() {
        MPGlobalCache.setRenbeZaReturnPending(false)
        MPRenbezaHelper.finishRenbeZaReturn()
        QMessage.hideLoader()
        completion(null, error)
    }
}
