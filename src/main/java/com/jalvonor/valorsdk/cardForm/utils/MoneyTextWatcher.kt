/*
 * Reformats an EditText's content as a dollar amount while the user types. After each edit it
 * strips everything but digits, treats the last two digits as cents, writes back a grouped value
 * such as "$ 1,234.56" and places the cursor, detaching itself from the view during the rewrite.
 */
package com.jalvonor.valorsdk.cardForm.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.lang.ref.WeakReference
import java.text.DecimalFormat

internal class MoneyTextWatcher constructor(editText: EditText) :
    TextWatcher {
    val CURSOR_SPACING_COMPENSATION = 2
    /**
     * Held weakly so the watcher does not keep the view alive; once the view is gone,
     * afterTextChanged returns without doing anything.
     */
    private val editTextWeakReference: WeakReference<EditText> = WeakReference(editText)

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(editable: Editable?) {
        val editText: EditText = editTextWeakReference.get() ?: return
        val s = editable.toString()
        if (s.isEmpty()) {
            return
        }

        // Detached before setText and reattached at the end, otherwise writing the formatted text
        // would fire afterTextChanged again in a loop.
        editText.removeTextChangedListener(this)

        // keep only the digits; the last two of them are the cents
        var parsed = 0
        if (s.isNotEmpty()) {
            try {
                // Example: "$ 12.345" becomes 12345. More digits than an Int can hold throws here,
                // and the value falls back to 0.
                parsed = Regex("[^0-9]").replace(s, "").toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                parsed = 0
            }
        }

        // format only numeric value
        val formatted = DecimalFormat("#,##0.00").run {
            // 12345 / 100 = 123.45, which is written as "$ 123.45".
            val parsedNumeric = parsed.toDouble().div(100)
            try {
                String.format("$ %s", format(parsedNumeric))
            } catch (e: Exception) {
                e.printStackTrace()
                String.format("$ %s", "0.00")
            }
        }

        editText.setText(formatted)

        var selectionPosition = editText.text.length
        // The cursor is put 2 characters before the end only when the text starts with a digit;
        // otherwise it goes to the very end.
        if (formatted.isNotEmpty() && Character.isDigit(formatted[0])) {
            selectionPosition = selectionPosition.minus(CURSOR_SPACING_COMPENSATION)
        }
        editText.setSelection(selectionPosition)
        editText.addTextChangedListener(this)
    }
}
