/*
 * Parses a Como version 1 discount response through the view and hands the result to the top bar's
 * save handler.
 */
package com.torsabex.quanticpos.dialogs.customer.genericthirdparty

import org.json.JSONObject

class DiscountSaver(private val view: MPGenricTpcView, private val valDiscount: JSONObject) {

    fun run() {
        view.topBarListener.onSaveClicked(view.parseComoVersion1DiscountResponse(valDiscount), null)
    }
}
