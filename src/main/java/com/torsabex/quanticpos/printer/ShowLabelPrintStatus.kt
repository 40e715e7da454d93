/*
 * Shows a toast whose text is the message carried by the given label print status.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

private suspend fun showLabelPrintStatus(readiness: MPLyntekPrinterHelper.MPLabelPrintStatus) = QMessage.showToast(readiness.message)
