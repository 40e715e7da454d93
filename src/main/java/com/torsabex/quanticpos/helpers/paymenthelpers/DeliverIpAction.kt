/*
 * Calls the completion with the address only when it is non-null and non-empty; otherwise nothing
 * is called.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

class DeliverIpAction(
    private val ipAddress: String?,
    private val completion: (String?) -> Unit
) {

    operator fun invoke() {
        if (!ipAddress.isNullOrEmpty()) {
            completion.invoke(ipAddress)
        }
    }
}
