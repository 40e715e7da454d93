/*
 * Only toasts that USB permission was requested and calls no completion callback.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun showUsbPermissionRequested() {
    QMessage.showToast("USB permission requested.")
}
