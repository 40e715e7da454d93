/*
 * Hides the QMessage loader; this is the counterpart of showImageLoader.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

fun hideImageLoader() {
    QMessage.hideLoader()
}
