/*
 * Ends a sale when cash is chosen: it hides the loader, leaves transaction mode and shows a short
 * dialog.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDialogManager

fun saleCashSelected() {
    QMessage.hideLoader()
    MPPaxHelperManager.setInTransactionMode(false)
    MPDialogManager.showSmallMessageDialog(
        message = "User selected cash payment method"
    )
}
