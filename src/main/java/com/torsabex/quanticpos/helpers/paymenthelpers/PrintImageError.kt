/*
 * Error path for image printing: it only hides the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage

fun printImageError() {
    QMessage.hideLoader()
}
