/*
 * Callback contract for receiving swipe card data, a map of EMV data and an EMV response object.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPSyviviaEMVResponse

import java.util.HashMap

interface MPSyviviaManagerDelegate {
    fun dataReceived(data: MPSyviviaCardData)
    fun emvDataReceived(data: HashMap<String, Any>)
    fun emvResponseReceived(response: MPSyviviaEMVResponse)
}
