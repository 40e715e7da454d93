package com.jalvonor.valorsdk.Listener

//used to get the manual and cancel result
interface OnPresentCardResult {
    /**
     * Neither callback carries any data, so the call itself is the signal.
     */
    fun onManual()
    fun onCancel()
}
