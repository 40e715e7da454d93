/*
 * Hides the shared loader after a delivery detail request fails or returns nothing.
 */
package com.torsabex.quanticpos.dialogs.doordashdeliverydetails

import com.torsabex.quanticpos.helpers.QMessage

class DeliveryDetailErrorUpdate() {

    fun execute() {
        QMessage.hideLoader()
    }

}
