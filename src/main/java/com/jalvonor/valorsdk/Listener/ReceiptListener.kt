/*
 * Callback reporting receipt success, or failure with a nullable message.
 */
package com.jalvonor.valorsdk.Listener

interface ReceiptListener {
    fun OnSuccess()
    fun OnFailure(error_message: String?)
}
