/*
 * Shows the shared loader with an orders loading message.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

fun showCustomerOrdersLoader() {
    QMessage.showLoader("Loading orders....")
}
