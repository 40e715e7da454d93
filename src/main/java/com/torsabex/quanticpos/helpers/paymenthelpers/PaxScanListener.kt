/*
 * Passes a scanned code to the callback, turning missing content into an empty string, and closes
 * the scanner after a read or when scanning finishes.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.pax.poslink.entity.ScanResult
import com.pax.poslink.peripheries.POSLinkScanner

class PaxScanListener(
	private val completionHandler: (String?) -> Unit,
	private val posLinkScanner: POSLinkScanner
) : POSLinkScanner.IScanListener {
	override fun onRead(result: ScanResult) {
		val content = result.content ?: ""
		completionHandler(content)
		posLinkScanner.close()
	}

	override fun onFinish() {
		posLinkScanner.close()
	}
}
