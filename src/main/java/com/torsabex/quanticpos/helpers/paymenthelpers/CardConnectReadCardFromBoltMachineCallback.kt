/*
 * Passes the data map of a read-card result to completion with no error. The cast is unchecked, so
 * callers must pass only a Success result; any other result throws ClassCastException.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError

class CardConnectReadCardFromBoltMachineCallback(
    private val result: UseCaseResult<HashMap<String, Any?>>,
    private val completion: (Any?, MPError?) -> Unit
) {
    operator fun invoke() {
        completion(
            (result as UseCaseResult.Success<HashMap<String, Any?>>).data,
            null
        )
    }
}
