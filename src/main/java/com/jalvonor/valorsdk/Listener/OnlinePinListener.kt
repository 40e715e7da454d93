/*
 * Callback that delivers a PIN block with its KSN, or an error.
 */
package com.jalvonor.valorsdk.Listener

interface OnlinePinListener {
    fun Success(pinblock: String,ksn:String)
    fun Fail(errorMsg:String)
}
