/*
 * Prints an image on the terminal's built-in printer. After a short pause it shows a loader with
 * the given title, builds the bitmap from the image object and sends it to the printer. When the
 * printer listener fires, it hides the loader and runs the completion handler, each queued 100 ms
 * later.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import android.graphics.Bitmap
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPImageObject
import com.pax.poslink.peripheries.POSLinkPrinter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

suspend fun printOnPax(
    title: String,
    bitmap: Ref.ObjectRef<Bitmap?>,
    imageObj: MPImageObject,
    ctx: Context,
    completionHandler: () -> Unit
) {
    delay(100)
    QMessage.showLoader(title)
    // The bitmap is written into the caller's reference, so the caller still holds it after this
    // function returns.
    bitmap.element = MPPrinterManager.getBitmapFromImageObj(imageObj)
    try {
        POSLinkPrinter.getInstance(ctx).print(
            bitmap.element,
            0,
            com.pax.poslink.peripheries.POSLinkPrinter.PrintListener {
                // These are two separate dispatches, so the loader is hidden independently of
                // whatever the completion handler does.
                HandlerClass.dispatchAfter(100) { QMessage.hideLoader() }
                HandlerClass.dispatchAfter(100, completionHandler)
            }
        )
    } catch (e: Exception) {
        // On a printing error the loader is hidden and the completion handler still runs
        HandlerClass.dispatchAfter(100) { QMessage.hideLoader() }
        HandlerClass.dispatchAfter(100, completionHandler)
    }
}
