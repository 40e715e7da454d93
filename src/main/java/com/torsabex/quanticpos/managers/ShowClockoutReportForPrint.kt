/*
 * Starts printing the report with the given context, then hides the loader shown before the fetch.
 */
package com.torsabex.quanticpos.managers

import android.content.Context

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPImageObject

fun showClockoutReportForPrint(imgObj:MPImageObject, ctx: Context) {
    MPPrintTriggerManager.startPrintingReport(imgObj, ctx)
    QMessage.hideLoader()
}
