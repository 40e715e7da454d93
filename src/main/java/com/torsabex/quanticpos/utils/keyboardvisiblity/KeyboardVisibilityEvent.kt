package com.torsabex.quanticpos.utils.keyboardvisiblity

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference

/**
 * Watches one activity's window for the soft keyboard: it is taken as open when it covers more than
 * a sixth of the root view. One listener at a time; setting a new one replaces the last.
 */
object KeyboardVisibilityEvent {

    private const val KEYBOARD_MIN_RATIO = 0.15

    private var rootView: WeakReference<View>? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    fun isKeyboardVisible(activity: Activity): Boolean {
        val root = activity.findViewById<View>(android.R.id.content)?.rootView ?: return false
        return isKeyboardVisible(root)
    }

    private fun isKeyboardVisible(root: View): Boolean {
        val rect = Rect()
        root.getWindowVisibleDisplayFrame(rect)
        val screenHeight = root.height
        if (screenHeight == 0) return false
        return (screenHeight - rect.bottom) > screenHeight * KEYBOARD_MIN_RATIO
    }

    fun setEventListener(activity: Activity, listener: KeyboardVisibilityEventListener) {
        unregisterListener()
        val root = activity.findViewById<View>(android.R.id.content)?.rootView ?: return
        var wasOpen = isKeyboardVisible(root)
        val globalListener = ViewTreeObserver.OnGlobalLayoutListener {
            val isOpen = isKeyboardVisible(root)
            if (isOpen != wasOpen) {
                wasOpen = isOpen
                listener.onVisibilityChanged(isOpen)
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(globalListener)
        rootView = WeakReference(root)
        layoutListener = globalListener
    }

    fun unregisterListener() {
        val root = rootView?.get()
        val listener = layoutListener
        if (root != null && listener != null) {
            root.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
        rootView = null
        layoutListener = null
    }
}
