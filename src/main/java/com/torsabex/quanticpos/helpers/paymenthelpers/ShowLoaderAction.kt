/*
 * Shows the QMessage loader with a fixed IP-retrieval message before FetchIpAction's lookup.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage

class ShowLoaderAction {

    operator fun invoke() {
        QMessage.showLoader("Retrieving IP from reader...")
    }
}
