/*
 * Passes each typed character to insertChar, except a '.' when the current text already contains
 * one; that second point is dropped.
 */
package com.jalvonor.valorvp500sdk

import android.view.inputmethod.InputConnection

class DecimalInputConnection(inputConnection: InputConnection) : KeyEventConnection(
    inputConnection
) {
    override fun handleChar(c: Char) {
        if (c == '.') {
            if (!text.contains('.')) {
                insertChar(c)
            }
        } else {
            insertChar(c)
        }
    }
}
