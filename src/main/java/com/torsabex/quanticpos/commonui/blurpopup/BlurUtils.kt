/*
 * Blurs a view or bitmap with RenderScript's intrinsic Gaussian blur and returns the result as a
 * new bitmap. The view overload first draws the view into an ARGB_8888 bitmap of its current size
 * and then uses the bitmap path.
 */
package com.torsabex.quanticpos.commonui.blurpopup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View

class BlurUtils {

    companion object {
        fun blur(context: Context?, view: View, radius: Float): Bitmap {
            return blur(context, getScreenshot(view), radius)
        }

        fun blur(context: Context?, origin: Bitmap, radius: Float): Bitmap {
            val originCopy = Bitmap.createScaledBitmap(origin, origin.width, origin.height, false)
            val blured = Bitmap.createBitmap(originCopy)
            val rs = RenderScript.create(context)
            val input = Allocation.createFromBitmap(rs, originCopy)
            val output = Allocation.createFromBitmap(rs, blured)
            val script = ScriptIntrinsicBlur.create(rs, input.element)
            // ScriptIntrinsicBlur accepts only radii above 0 and up to 25, and throws for anything
            // outside that range.
            script.setRadius(radius)
            script.setInput(input)
            script.forEach(output)
            // The result is copied back into the bitmap before the script, allocations and
            // RenderScript context are destroyed. Only the returned bitmap outlives this call.
            output.copyTo(blured)
            script.destroy()
            input.destroy()
            output.destroy()
            rs.destroy()
            return blured
        }

        private fun getScreenshot(v: View): Bitmap {
            // Bitmap.createBitmap throws if the view has not been laid out yet and its width or
            // height is 0.
            val screenshot = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(screenshot)
            v.draw(c)
            return screenshot
        }
    }
}
