package com.torsabex.quanticpos.utils.keyboardvisiblity

/**
 * Told when the soft keyboard opens or closes.
 */
fun interface KeyboardVisibilityEventListener {
    fun onVisibilityChanged(isOpen: Boolean)
}
