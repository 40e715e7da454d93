/*
 * Reports whether a PAX reset succeeded: any manage response counts as success whatever its
 * content, and a cancellation or communication error reports failure.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse

class ResetPaxCdsListener(private val handler: (Boolean) -> Unit) : PaxGatewayListener {
        override fun onPaxManageResponse(response: ManageResponse) {
            handler(true)
        }

        override fun onPaxCancelled() {
            handler(false)
        }

        override fun onCommError(response: PaymentResponse) {
            handler(false)
        }
    }
