/*
 * Handles a Magensa sale's result for the bar tab dialog. With no error, a map response becomes a
 * transaction document, and an error is shown as a toast; the loader is hidden in every case.
 */
package com.torsabex.quanticpos.dialogs.bartab

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaCardData
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.model.MPError
import java.util.HashMap

class MagensaSaleResultHandler(
  private val error: MPError?,
  private val resp: Any?,
  private val dialog: MPBarTabDialog,
  private val cardData: MPSyviviaCardData
) {
  fun run() {
    if (error == null) {
      // If there is no error but the response is not a map, nothing is created and only the loader
      // is hidden.
      if (resp is HashMap<*, *>) {
        dialog.createMagensaTransactionDocument(resp as HashMap<String, Any?>, cardData)
      }
    } else {
      QMessage.showToast(error.displayMessage.toCapsWords())
    }
    QMessage.hideLoader()
  }
}

/** The bar tab's Magensa sale result, as MPBarTabDialog calls it. */
fun showMagensaResult(error: MPError?, resp: Any?, dialog: MPBarTabDialog, cardData: MPSyviviaCardData) =
  MagensaSaleResultHandler(error, resp, dialog, cardData).run()
