/*
 * Shows the QMessage loader with an orders-loading message.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

private fun showOrdersLoader() {
    QMessage.showLoader("Loading orders....")
}
