/*
 * Passes the text of a selected popup item to MPConnectPayHelper.redeemFromConnectPay and ignores
 * its position.
 */
package com.torsabex.quanticpos.views.pay

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.paymenthelpers.MPConnectPayHelper

class ConnectPayPopupListener : CommonListeners {

    override fun onItemSelect(position: Int, text: String) {
        MPConnectPayHelper.redeemFromConnectPay(text)
    }
}
