/*
 * Sends the text of every edit into a coroutine producer as the whole current text, and ignores
 * the before and after callbacks.
 */
package com.torsabex.quanticpos.helpers

import android.text.Editable
import android.text.TextWatcher
import kotlinx.coroutines.channels.ProducerScope

class TextChangesWatcher(private val producerScope: ProducerScope<String>) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // trySend never suspends the UI thread, and its result is not checked; a null sequence
        // becomes the text "null".
        producerScope.trySend(s.toString())
    }
}
