package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPError

class PreAuthReturnCoroutine5(
    private val completion: (Any?, MPError) -> Unit,
    private val error: MPError
) {
    /**
     * Same reset order as the other pre-auth returns: flag, RenbeZa return, loader, then error
     * callback.
     */
    operator fun invoke() {
        MPGlobalCache.setRenbeZaReturnPending(false)
        MPRenbezaHelper.finishRenbeZaReturn()
        QMessage.hideLoader()
        completion(null, error)
    }
}
