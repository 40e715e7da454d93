/*
 * When status is true, the message is shown as an error prompt, otherwise as a toast.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

suspend fun showMemoryLogResult(status: Boolean, message: String) {
    if (status) QMessage.showErrorMessagePrompt(message)
    else QMessage.showToast(message)
}
