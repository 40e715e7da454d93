package com.jalvonor.valorsdk.Listener

//created the rki result
interface OnRKIResult {
    /**
     * Success takes no arguments, and only Fail and Onprocess carry text.
     */
    fun Success()
    fun Fail(errorMsg: String)
    fun Onprocess(msg: String)
}
