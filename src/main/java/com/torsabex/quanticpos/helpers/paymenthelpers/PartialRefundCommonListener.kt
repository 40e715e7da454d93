/*
 * Maps the positive and negative responses of a CommonListeners prompt. A positive response sends
 * a Dejavoo void sale request for the model with the same completion. A negative response reports
 * false with an empty message and the unchanged model, then hides the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPTransactionObject

internal class PartialRefundCommonListener(
    private val model: MPTransactionObject ,
    private val completion: (Boolean, String, MPTransactionObject?) -> Unit
) : CommonListeners {

    override fun onPositive() {

        MPDejavooHelper.createDejavooVoidSaleRequest(model, completion)
    }

    override fun onNegative() {

        completion(false, "", model)

        QMessage.hideLoader()
    }
}
