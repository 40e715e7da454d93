/*
 * Base popup that can hide the system navigation bar one second after being called, using the
 * insets controller on API 30 and above and visibility flags below that. Its nested Builder
 * creates BaseDialog instances and presets scale, blur radius and black tint.
 */
package com.torsabex.quanticpos.commonui

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController

open class BaseDialog : BlurPopupWindow {

    constructor(ctx: Context):super(ctx)

    /**
     * Only delegates to the superclass, so focus handling is unchanged.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
    }

    fun hideBottomNavigationBar() {
        val delayMillis = 1000L
        val dialog = this

        // Runs on the main thread after the delay; a null window skips each step.
        Handler(Looper.getMainLooper()).postDelayed({
            // API 30 and above use the window insets controller; older releases use
            // systemUiVisibility flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dialog.window?.setDecorFitsSystemWindows(false)
                dialog.window?.insetsController?.let {
                    it.hide(WindowInsets.Type.navigationBars())
                    // An edge swipe shows the bar briefly before it hides again.
                    it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                dialog.window?.decorView?.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        )
            }
        }, delayMillis)


    }

    class Builder(context: Context?) :
        BlurPopupWindow.Builder<BaseDialog?>(context!!) {

        override fun createPopupWindow(): BaseDialog {
            return BaseDialog(mContext)
        }

        init {
            // These defaults are set before callers chain their own settings.
            setScaleRatio(0.9f).setBlurRadius(22f).setTintColor(Color.BLACK)
        }
    }
}
