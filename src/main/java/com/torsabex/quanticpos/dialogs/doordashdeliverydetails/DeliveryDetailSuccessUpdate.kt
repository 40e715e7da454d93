/*
 * Applies a successful tracking result. It copies the returned map into a HashMap that allows null
 * values, passes that copy to the view, then hides the loader.
 */
package com.torsabex.quanticpos.dialogs.doordashdeliverydetails

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult

class DeliveryDetailSuccessUpdate(
    private val result: UseCaseResult<HashMap<String, Any>>,
    private val view: MPDoordashDeliveryDetailsDialogView
) {

    fun execute() {
        // The cast throws if the result is not a Success, so only success results may be passed
        // in.
        val value = (result as UseCaseResult.Success).data
        view.setData(HashMap<String, Any?>(value))
        QMessage.hideLoader()
    }

}
