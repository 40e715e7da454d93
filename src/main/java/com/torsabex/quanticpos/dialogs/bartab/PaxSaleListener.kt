/*
 * Listens for a PAX terminal's answer to a bar tab sale. Approval updates the request document and
 * builds the bar tab's transaction document, and both outcomes clear the manager's listener.
 */
package com.torsabex.quanticpos.dialogs.bartab

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.pax.poslink.BatchResponse
import com.pax.poslink.PaymentRequest

class PaxSaleListener(
  private val saleRequest: PaymentRequest,
  private val payReqObject: MPPaymentRequestObject,
  private val dialog: MPBarTabDialog
) : PaxGatewayListener {
  override fun onPaxPaymentApproved(response: Any) {
    // Passes the sale request's transaction type together with the order and check IDs from the
    // request object.
    MPPaxHelperManager.updateTransactionRequestDocument(
        saleRequest.TransType,
        payReqObject.orderID,
        payReqObject.checkID,
        response,
        2
    )
    dialog.createPaxTransactionDocumentForBarTab(response)
    MPPaxHelperManager.setPaxListner(null)
  }

  override fun onError(response: BatchResponse?) {
    // An error only unregisters the listener, and the dialog is not told.
    MPPaxHelperManager.setPaxListner(null)
  }
}
