/*
 * Prints an image object on the Elo printer. The image is turned into a bitmap and printed at its
 * own width and height from offset 0, 0 on the main dispatcher. When the printer reports a status,
 * the paper is cut and the optional completion handler runs.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.elo.MPEloHelper
import com.torsabex.quanticpos.elo.printer.MPStarEloPrinterHelper
import com.torsabex.quanticpos.helpers.Results
import com.torsabex.quanticpos.model.MPImageObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrintOnEloTask(
    private val imgObj: MPImageObject,
    private val completionHandler: (() -> Unit)?
) {
    suspend fun execute() {
        val bitmapPrint = MPPrinterManager.getBitmapFromImageObj(imgObj)

        // If no bitmap can be made, nothing prints and the completion handler never runs.
        if (bitmapPrint != null) {
            withContext(Dispatchers.Main) {
                val eloHelperInstance = MPEloHelper.getEloHelperInstance()

                // With no Elo helper instance, the call is skipped and the handler is not invoked.
                eloHelperInstance?.printImage(
                    bitmapPrint, 0, 0, bitmapPrint.height,
                    bitmapPrint.width, object : MPStarEloPrinterHelper.SendCallback {
                        // The cut and the handler run whatever result is reported.
                        override fun onStatus(result: Boolean, communicateResult: Results?) {
                            MPEloHelper.getEloHelperInstance()?.cutPaper()

                            if (completionHandler != null) {
                                completionHandler.invoke()
                            }
                        }
                    }
                )
            }
        }
    }
}
