package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult

/** The UI steps of an invoice send (sendInvoiceByPhoneRequest), as MPExecutionManager.sendInvoiceByPhone takes them. */
internal fun prepareInvoiceSend() {
    QMessage.showLoader("Sending invoice....")
}

internal fun handleInvoiceMessage(message: String, completionHandler: (String, Int) -> Unit, status: Int) {
    QMessage.showToast(message)
    completionHandler(message, status)
}

internal fun handleInvoiceWithoutMessage() {
    QMessage.hideLoader()
}

internal fun handleInvoiceFailure() {
    QMessage.hideLoader()
}

internal fun handleInvoiceError(result: UseCaseResult.Error) {
    QMessage.hideLoader()
    QMessage.showSnackBar(result.exception.message.toString())
}
