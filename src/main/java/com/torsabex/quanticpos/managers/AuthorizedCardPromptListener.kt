/*
 * Adapts a two-button prompt to a callback: the positive choice reports true and the negative
 * false, each passing back the transaction detail given at construction.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

class AuthorizedCardPromptListener(private val completion: (Boolean, CBTransactionDetail) -> Unit
                                                            ,
                                                            private val transDetail: CBTransactionDetail) : CommonListeners {
    override fun onPositive() {
        completion(true,transDetail)
    }

    override fun onNegative() {
        completion(false,transDetail)

    }

}
