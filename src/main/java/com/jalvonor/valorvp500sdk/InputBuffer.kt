/*
 * Keeps a local copy of the text and cursor of an InputConnection. Each edit sends the change to
 * the connection first and then updates the copy. dispatchChar and dispatchKey are synchronized.
 * They refresh the copy from the connection, call the subclass handler, and then notify every
 * listener.
 */
package com.jalvonor.valorvp500sdk

import android.view.KeyEvent
import android.view.inputmethod.InputConnection

/**
 * Ensures the integrity of the text buffer and its
 * state when accepting inserted characters or keys.
 */
abstract class InputBuffer(val inputConnection: InputConnection) {
    /** Define a collection of key actions to be received by [InputBuffer]. */
    enum class KeyCode {
        DELETE,
        BACKSPACE,
        CLEAR,
        FORWARD,
        BACK,
        NEXT,
        CAPS,
        SYMBOL,
        ALPHA,
        DONE,
        NONE
    }

    var text: String = ""
        private set

    /**
     * Index into text, kept between 0 and text.length by the edit methods.
     */
    var cursor: Int = 0
        private set

    fun insertChar(ch: Char) {
        if (cursor >= Int.MAX_VALUE) return

        inputConnection.commitText(ch.toString(), 1)

        // The post-increment inserts at the old cursor. With "ab", cursor 1 and 'x', cursor
        // becomes 2 and text becomes "a"+"x"+"b", which is "axb".
        val insert = if (cursor++ >= text.length) "$text$ch"
        else text.substring(0, cursor - 1) + ch + text.substring(cursor - 1)

        text = insert
    }

    fun deleteBackward() {
        if (cursor == 0) return

        inputConnection.deleteSurroundingText(1, 0)
        // The pre-decrement deletes the character before the cursor. With "abc" and cursor 2, 'b'
        // goes and cursor becomes 1.
        text = StringBuilder(text).deleteCharAt(--cursor).toString()
    }

    fun deleteForward() {
        if (cursor >= text.length) return

        inputConnection.deleteSurroundingText(0, 1)
        text = StringBuilder(text).deleteCharAt(cursor).toString()
    }

    /**
     * Only key events are sent and cursor stays unchanged here. The next syncTextFromInput picks
     * up the new position.
     */
    fun moveLeft() {
        if (cursor == 0) return

        inputConnection.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT))

        inputConnection.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP,
            KeyEvent.KEYCODE_DPAD_LEFT))
    }

    fun moveRight() {
        if (cursor >= text.length) return

        inputConnection.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_DPAD_RIGHT))

        inputConnection.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP,
            KeyEvent.KEYCODE_DPAD_RIGHT))
    }

    fun syncTextFromInput() {
        // Reads at most 100 characters on each side, so longer text is cut off in the copy. The
        // cursor is set to the length of the text before it.
        val prevText = inputConnection.getTextBeforeCursor(100, 0)?.toString() ?: ""
        val postText = inputConnection.getTextAfterCursor(100, 0)?.toString() ?: ""
        cursor = prevText.length
        text = prevText + postText
    }

    private val listeners = mutableListOf<StateListener>()

    fun addListener(listener: StateListener) {
        listeners.add(listener)
    }

    @Synchronized
    fun dispatchChar(ch: Char) {
        // Syncing first lets handleChar see the connection's current text and cursor.
        syncTextFromInput()
        handleChar(ch)

        for (listener in listeners)
            listener.onStarted()
    }

    abstract fun handleChar(ch: Char)

    @Synchronized
    fun dispatchKey(key: KeyCode) {
        syncTextFromInput()

        handleKey(key)

        for (listener in listeners)
            listener.onStateChanged(key)
    }

    abstract fun handleKey(key: KeyCode)
}
