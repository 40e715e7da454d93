/*
 * Provides an in-app collapsible keypad panel that stands in for the system soft keyboard on
 * EditText fields. attachKeyboard gives each field its own keypad layout, built over that field's
 * input connection, and hooks the field's focus and click events. When a field gains focus, it is
 * recorded in focusedField, its keypad is put in the panel and the panel expands. Focus moving to
 * a view that is not an attached field collapses the panel. All keypads share one key listener,
 * which collapses the panel on DONE or DELETE and moves focus on NEXT.
 */
package com.jalvonor.valorsdk.Util.custom_keyboard.keyboard

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import com.jalvonor.valorvp500sdk.CollapsibleView
import com.jalvonor.valorvp500sdk.DecimalInputConnection
import com.jalvonor.valorvp500sdk.InputBuffer
import com.jalvonor.valorvp500sdk.InputKeypadLayout
import com.jalvonor.valorvp500sdk.KeyEventConnection
import com.jalvonor.valorvp500sdk.KeypadLayout
import com.jalvonor.valorvp500sdk.Protocol
import com.jalvonor.valorvp500sdk.SheetCallback
import com.jalvonor.valorvp500sdk.SheetState
import com.jalvonor.valorvp500sdk.StateListener

class CustomKeyboardView(context: Context, attr: AttributeSet) : CollapsibleView(context, attr) {

    enum class KeyboardType {
        NUMBER, NUMBER_DECIMAL, QWERTY
    }

    /**
     * Registering even this no-op listener makes the panel clickable, so taps on it are consumed
     * by the panel rather than passed through.
     */
    private fun ignoreClick(v: View) {}

    /**
     * Holds one keypad per attached field, keyed by the EditText instance; attaching the same
     * field twice replaces its keypad with a new one.
     */
    private val fieldKeyboards = HashMap<EditText, KeypadLayout>()
    /**
     * Set only when an attached field gains focus and never cleared on focus loss, so it may name
     * a field that no longer has focus.
     */
    private var focusedField: EditText? = null

    /**
     * The sheet callback scrolls the focused field into view each time the panel reaches EXPANDED.
     */
    init {
        setBackgroundColor(Color.parseColor("#024E9A"))
        addListener(object : SheetCallback {
            override fun onStateChanged(state: SheetState, cause: InputBuffer.KeyCode) {
                if (state == SheetState.EXPANDED) {
                    scrollFocusedFieldIntoView()
                }
            }
        })

        // make a click NoOP
        setOnClickListener(::ignoreClick)

        // no click sound on the keybord
        isSoundEffectsEnabled = false
    }

    /**
     * Disabled fields are ignored and keep the system keyboard. Setting showSoftInputOnFocus to
     * false stops the system keyboard from opening on focus, leaving the panel as the only
     * keyboard.
     */
    fun attachKeyboard(field: EditText) {
        if (!field.isEnabled) return

        field.setRawInputType(InputType.TYPE_CLASS_TEXT)
        field.setTextIsSelectable(true)
        field.showSoftInputOnFocus = false
        field.isSoundEffectsEnabled = false
        field.isLongClickable = false

        // Create a keyboard for the field and listen to its keys
        val outAttrs = EditorInfo()
        // The keypad is built around the field's own input connection, created here with a fresh
        // EditorInfo.
        val connection = field.onCreateInputConnection(outAttrs)
        val helper = createInputHelper(connection)
        fieldKeyboards[field] = InputKeypadLayout(context, helper)
        fieldKeyboards[field]?.controller?.addListener(keyListener)

        // These calls replace any focus or click listener the field already had.
        field.setOnFocusChangeListener { v, hasFocus ->
            onFieldFocusChanged(field, v, hasFocus)
        }
        field.setOnClickListener(::toggleKeyboardOnClick)
    }
    private val keyListener = object : StateListener {
        override fun onStarted() {}
        override fun onStateChanged(key: InputBuffer.KeyCode) {
            when (key) {
                // Close keyboard
                InputBuffer.KeyCode.DONE -> collapseAnimated(key)

                // Moves to the next focusable view below. requestFocus runs onFieldFocusChanged
                // for an attached field, which updates focusedField before the scroll. With no
                // view below, nothing happens and the panel stays open.
                InputBuffer.KeyCode.NEXT -> {
                    focusedField?.focusSearch(View.FOCUS_DOWN)?.let { next ->
                        next.requestFocus()
                        scrollFocusedFieldIntoView()
                    }
                }

                // DELETE collapses the panel just as DONE does.
                InputBuffer.KeyCode.DELETE -> collapseAnimated(key)

                // Ignore key events not required
                else -> return
            }
        }
    }

    /**
     * The when subject is the constant QWERTY, so the else branch is always taken and every field
     * gets a KeyEventConnection.
     */
    private fun createInputHelper(connection: InputConnection): InputBuffer {
        return when (KeyboardType.QWERTY) {
            KeyboardType.NUMBER_DECIMAL -> DecimalInputConnection(connection)
            else -> KeyEventConnection(connection)
        }
    }

    override fun onExpanded() {
        showKeyboardForFocusedField()
        scrollFocusedFieldIntoView()
    }

    /**
     * Finds the nearest ScrollView ancestor and does nothing if there is none or smooth scrolling
     * is off. If the field's top is lower on screen than the panel's top, it scrolls by that gap
     * plus the field height plus dpToPx(10). Example: a field at y 1200, the panel at y 1000,
     * scrollY 300 and a field height of 80 give a target of 580 plus dpToPx(10).
     */
    private fun scrollFocusedFieldIntoView() {
        val field = focusedField ?: return
        var parent = field.parent
        while (parent != null && (parent !is ScrollView)) {
            parent = parent.parent
        }
        if (parent == null) return
        with(parent as ScrollView) {
            if (!isSmoothScrollingEnabled) return

            val fieldPos = IntArray(2)
            field.getLocationOnScreen(fieldPos)

            val keybordPos = IntArray(2)
            this@CustomKeyboardView.getLocationOnScreen(keybordPos)

            val fieldY = fieldPos[1]
            val keybordY = keybordPos[1]
            if (fieldY > keybordY) {
                val diff = fieldY - keybordY
                val scroll = this.scrollY + diff
                val scrollView = scroll + field.measuredHeight + dpToPx(10)
                this.smoothScrollTo(0, scrollView)
            }
        }
    }

    /**
     * Removes any previous keypad first, so at most one is ever a child; if there is no focused
     * field, or it has no keypad, the panel is left empty. Keys are laid out to this view's
     * measured width.
     */
    private fun showKeyboardForFocusedField() {
        removeAllViews()
        val keybord = focusedField?.run(fieldKeyboards::get) ?: return
        val layout = keybord.apply {
            setOrientation(LinearLayout.VERTICAL)
            layoutKeys(this@CustomKeyboardView.measuredWidth.toFloat())
        }
        addView(layout)
    }

    /**
     * A gained focus expands the panel only if it is collapsed. On focus loss, the panel collapses
     * only when no attached field holds focus, so moving between attached fields keeps it open.
     */
    private fun onFieldFocusChanged(field: EditText, v: View, hasFocus: Boolean) {
        // show keybord for the focused field
        if (hasFocus) {
            Protocol.show(context, field)
            focusedField = field
            showKeyboardForFocusedField()
            if (!isExpanded) {
                // a new field is focused
                toggle()
            }
        } else if (isExpanded) {
            // check if some other view is focused
            // if this is the case
            var anyHasFoused = false
            for (rel in fieldKeyboards.keys) {
                if (rel.hasFocus()) {
                    anyHasFoused = true
                    break
                }
            }
            // focus on an EditText, do nothing
            // otherwise collapse expanded keybord
            if (!anyHasFoused)
                toggle()
        }
    }
    /**
     * Clicks only open the panel; an expanded panel stays open.
     */
    private fun toggleKeyboardOnClick(v: View) {
        if (!isExpanded) {
            // open the keyboard on click
            toggle()
        }
    }
}
