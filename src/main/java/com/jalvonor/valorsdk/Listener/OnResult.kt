package com.jalvonor.valorsdk.Listener

//created the generic result
interface OnResult {
    /**
     * Success has no payload, and only Fail and Onprocess take a message.
     */
    fun Success()
    fun Fail(errorMsg: String?)
    fun Onprocess(msg: String?)
}
