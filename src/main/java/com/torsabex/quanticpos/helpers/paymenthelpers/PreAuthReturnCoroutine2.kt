package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPError

/**
 * Clears the pending RenbeZa return flag and the loader, then reports the error with no result.
 */
class PreAuthReturnCoroutine2(
    private val completion: (Any?, MPError) -> Unit,
    private val error: MPError
) {
    operator fun invoke() {
        MPGlobalCache.setRenbeZaReturnPending(false)
        MPRenbezaHelper.finishRenbeZaReturn()
        QMessage.hideLoader()
        completion(null, error)
    }
}
