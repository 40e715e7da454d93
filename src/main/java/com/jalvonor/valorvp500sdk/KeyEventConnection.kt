package com.jalvonor.valorvp500sdk

import android.view.inputmethod.InputConnection

/**
 * [InputBuffer] that maps key codes to cursor and delete operations and inserts typed characters.
 */
open class KeyEventConnection(inputConnection: InputConnection) : InputBuffer(inputConnection) {

    final override fun handleKey(key: KeyCode) {
        when (key) {
            KeyCode.BACK -> moveLeft()
            KeyCode.FORWARD -> moveRight()
            KeyCode.BACKSPACE -> deleteBackward()
            KeyCode.CLEAR -> {
                // Clears the whole buffer
                while (cursor < text.length) {
                    deleteForward()
                }
                // Forward deletes keep the cursor in place, so the text after it goes first.
                // Backward deletes then remove the rest, leaving the cursor at 0.
                while (cursor > 0) {
                    deleteBackward()
                }
            }
            KeyCode.DELETE -> deleteForward()
            else -> {}
        }
    }

    override fun handleChar(key: Char) {
        insertChar(key)
    }
}
