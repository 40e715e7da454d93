/*
 * Extension that shows the receiving string as a toast through QMessage.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun String.showPrintsToast() {
    QMessage.showToast(this)
}
