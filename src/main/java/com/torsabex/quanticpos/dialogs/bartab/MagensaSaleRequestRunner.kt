/*
 * Runs the bar tab's DynaFlex sale. It builds a request from the dialog's tab amount and the card
 * data carried by the response. When the flow returns, it copies the card details into the
 * dialog's current object. Then, on the main dispatcher, it hides the loader, dismisses the dialog
 * and hands that object to the dialog's listener.
 */
package com.torsabex.quanticpos.dialogs.bartab

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPMagensaRequestObject
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.BarTabRequestDto
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.MPSyviviaDynaFlexApiFlow
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MagensaSaleRequestRunner(
  private val magensaObject: MPMagensaRequestObject,
  private val dialog: MPBarTabDialog,
  private val resp: Any?
) {
  /**
   * resp must be an MPPaymentRequestObject with non-null syviViaData, or the cast or the !! throws.
   */
  suspend fun run() {
    // The flow gets null as its second argument, and the lambda receives the flow's result, which
    // may be null.
    MPSyviviaDynaFlexApiFlow(magensaObject, null).execute(
        BarTabRequestDto(dialog.barTabAmount, (resp as MPPaymentRequestObject).syviViaData!!)
    ) { transactionObject: MPTransactionObject? ->
      val detail = transactionObject?.transactionDetail
      // With a null transaction or detail, the ID stays null while card type and name become empty
      // strings.
      dialog.currentObject.barTransDetailID = detail?.transactionID
      dialog.currentObject.barTabCardType = detail?.cardType ?: ""
      dialog.currentObject.barTabName = detail?.cardHolderName ?: ""
      // The order ID is set whether or not a detail came back.
      dialog.currentObject.orderID = dialog.getCurrentOrderID()
      // The fields above are set before this is posted, so the listener receives the filled
      // object.
      CoroutineScope(Dispatchers.Main).launch {
        QMessage.hideLoader()
        dialog.dismiss()
        dialog.listener.didStartOrderCallBack(dialog.currentObject)
      }
    }
  }
}

/** The bar tab's DynaFlex sale, as MPBarTabDialog calls it. */
suspend fun magensaDynaflexSale(magensaObject: MPMagensaRequestObject, dialog: MPBarTabDialog, resp: Any?) =
  MagensaSaleRequestRunner(magensaObject, dialog, resp).run()
