/*
 * Shows the QMessage loader with a report-fetching message; nothing here hides it.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

internal fun showClockoutReportLoader() {
    QMessage.showLoader("Fetching reports...")
}
