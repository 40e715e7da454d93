/*
 * Hides the QMessage loader when FetchIpAction's lookup throws.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage

class HideLoaderOnError {

    operator fun invoke() {
        QMessage.hideLoader()
    }
}
