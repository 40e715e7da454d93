/*
 * Hides the QMessage loader after FetchIpAction's lookup completes without throwing.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage

class HideLoaderOnSuccess {

    operator fun invoke() {
        QMessage.hideLoader()
    }
}
