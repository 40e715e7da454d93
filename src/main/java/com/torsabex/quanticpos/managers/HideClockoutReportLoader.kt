/*
 * Hides the shared loader that the clockout report printing flow shows.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

fun hideClockoutReportLoader() {
    QMessage.hideLoader()
}
