package com.torsabex.quanticpos.commonui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.graphics.ColorUtils
import com.torsabex.quanticpos.commonui.blurpopup.BlurUtils

/**
 * A full-screen popup over a blurred, tinted picture of the screen behind it. Subclasses give the
 * content (createContentView) and react once it shows (onShow); the blur is set through a Builder.
 */
abstract class BlurPopupWindow(private val ctx: Context) :
    Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    private var scaleRatio = 1f
    private var blurRadius = 10f
    private var tintColor = Color.TRANSPARENT

    /** The popup's content; a subclass that shows something gives it here. */
    open fun createContentView(parent: ViewGroup): View = FrameLayout(context)

    /** Called right after the popup is on screen. */
    open fun onShow() {}

    /** Whether the back key closes the popup. */
    fun setDismissOnClickBack(dismissOnClickBack: Boolean) {
        setCancelable(dismissOnClickBack)
    }

    override fun show() {
        val root = FrameLayout(context)
        blurredBackground()?.let { root.background = it }
        root.addView(createContentView(root))
        setContentView(root)
        super.show()
        onShow()
    }

    /**
     * The activity's screen blurred, under the tint. Where the blur can't be made (no activity, an
     * unmeasured screen, no RenderScript) the tint alone is shown.
     */
    private fun blurredBackground(): Drawable? {
        val tint = if (tintColor == Color.TRANSPARENT) null else ColorDrawable(ColorUtils.setAlphaComponent(tintColor, 0x66))
        val decor = (ctx as? Activity)?.window?.decorView
        val blurred = try {
            if (decor != null && decor.width > 0 && decor.height > 0) {
                // The screen is drawn at scaleRatio of its size, which also softens it.
                val shot = Bitmap.createBitmap(maxOf(1, (decor.width * scaleRatio).toInt()), maxOf(1, (decor.height * scaleRatio).toInt()), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(shot)
                canvas.scale(scaleRatio, scaleRatio)
                decor.draw(canvas)
                BitmapDrawable(ctx.resources, BlurUtils.blur(ctx, shot, blurRadius))
            } else null
        } catch (e: Exception) {
            null
        }
        return when {
            blurred != null && tint != null -> LayerDrawable(arrayOf(blurred, tint))
            else -> blurred ?: tint
        }
    }

    /** Makes a popup of type [T]; the settings apply to the popups it makes. */
    abstract class Builder<T : BlurPopupWindow?>(protected val mContext: Context) {

        private var scaleRatio = 1f
        private var blurRadius = 10f
        private var tintColor = Color.TRANSPARENT

        abstract fun createPopupWindow(): T

        /** A popup with this builder's blur and tint. */
        fun build(): T {
            val popup = createPopupWindow()
            popup?.scaleRatio = scaleRatio
            popup?.blurRadius = blurRadius
            popup?.tintColor = tintColor
            return popup
        }

        /** The size, from 0 to 1, at which the screen behind is drawn before the blur. */
        fun setScaleRatio(ratio: Float): Builder<T> {
            scaleRatio = ratio.coerceIn(0.05f, 1f)
            return this
        }

        /** In (0, 25], the range the blur takes. */
        fun setBlurRadius(radius: Float): Builder<T> {
            blurRadius = radius.coerceIn(0.1f, 25f)
            return this
        }

        fun setTintColor(color: Int): Builder<T> {
            tintColor = color
            return this
        }
    }
}
