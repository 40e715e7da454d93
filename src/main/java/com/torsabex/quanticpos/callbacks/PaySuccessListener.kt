/*
 * Receipt callbacks for printing, email, SMS and closing. All four are abstract and must be
 * implemented.
 */
package com.torsabex.quanticpos.callbacks

import com.torsabex.quanticpos.helpers.MPPrintCopy

interface PaySuccessListener {
    fun onPrintReceipt(copyType: MPPrintCopy?)
    fun onSendEmailReceipt(email: String?)
    fun onSendSmsReceipt(phone: String?)
    fun onCloseDialog()
}
