/*
 * Implements CommonListeners with no members, relying wholly on the interface's defaults.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners

class InvoicePaymentListener : CommonListeners {
}
