/*
 * Builds an on-screen keypad as a LinearLayout whose rows come from a subclass's buildRows, made
 * with the button, spacer and row helpers here. layoutKeys sets the unit width and then builds the
 * rows, and every button and spacer is that width times its unit count. Char and key buttons
 * forward clicks to the optional InputBuffer controller through dispatchChar or dispatchKey.
 */
package com.jalvonor.valorvp500sdk

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.graphics.drawable.DrawableCompat

import com.jalvonor.valorsdk.R

abstract class KeypadLayout
@JvmOverloads constructor(
    context: Context,
    val controller: InputBuffer?,
    var hasNextFocus: Boolean = false
) : LinearLayout(context) {
    internal var textSize = 26f
    internal var textSizeNumeric = 48f
    internal var abcTextSize = 26f

    // Width in pixels of one key unit; it is 0 until layoutKeys sets it, so rows built earlier get
    // zero-width keys.
    @JvmField
    var unitWidth = 0f

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    abstract fun buildRows(): List<LinearLayout>

    // Width is unitWidth times units, truncated; for example 40.5 times 1.5 gives 60. CAN is
    // tinted red and Done green, both with white text, and every other label is tinted light gray.
    fun createButton(text: String, units: Float): Button {
        val button = Button(context)
        button.layoutParams = LayoutParams(
            (unitWidth * units).toInt(), LayoutParams.WRAP_CONTENT
        )
        var color = 0
        if (text == "CAN") {
            color = Color.RED
        } else if (text == "Done") {

                color = context.resources.getColor(R.color.green_active)
        } else {
            val wrappedDrawable = DrawableCompat.wrap(button.background)
            DrawableCompat.setTint(wrappedDrawable, Color.LTGRAY)
        }
        // Only the cancel and done keys get a solid color with white text
        if (text == "CAN" || text == "Done") {
            val wrappedDrawable = DrawableCompat.wrap(button.background)
            DrawableCompat.setTint(wrappedDrawable, color)
            button.setTextColor(Color.WHITE)
        }

        // Make text without caps
        button.isAllCaps = false

        // Adjust text size
        val text_size = if (text == "ABC" || text == "Sym (2/2)" || text == "Sym (1/2)"
            || text == "Del" || text == "Symbols")
        {abcTextSize}
        else {textSize}
        // The labels ABC, Sym (1/2), Sym (2/2), Del and Symbols use abcTextSize; all other labels
        // use textSize.
        button.textSize = text_size

        button.text = text
        return button
    }

    fun createCharButton(text: String, units: Float, c: Char): Button {
        val button = createButton(text, units)
        button.setOnClickListener { view: View? -> onCharButtonClick(this, c, view) }
        return button
    }

    fun createKeyButton(
        text: String,
        units: Float,
        key: InputBuffer.KeyCode
    ): Button {
        val button = createButton(text, units)
        button.setOnClickListener { view: View? -> onKeyButtonClick(this, key, view) }
        return button
    }

    fun createRow(buttons: List<View>): LinearLayout {
        val row = LinearLayout(context)
        row.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        orientation = HORIZONTAL
        row.gravity = Gravity.CENTER
        for (button in buttons) {
            row.addView(button)
        }
        return row
    }

    // The spacer is invisible, disabled and 0 high, but it still takes its unit width, so it
    // leaves a gap in the row.
    fun createSpacer(units: Float): View {
        val lineSpacer = View(context)
        lineSpacer.layoutParams = LayoutParams((unitWidth * units).toInt(), 0)
        lineSpacer.isEnabled = false
        lineSpacer.visibility = INVISIBLE
        return lineSpacer
    }

    // removeAllViews runs first so that repeated calls replace the keypad instead of stacking a
    // second one. unitWidth must be assigned before buildRows runs, because the rows size their
    // buttons from it.
    fun layoutKeys(width: Float) {
        removeAllViews()
        unitWidth = width
        val keypadView = LinearLayout(context)
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        // The margin is 15 divided by the screen density and then truncated; at density 2.0 this
        // gives 7 pixels.
        val px = (15 / Resources.getSystem().displayMetrics.density).toInt()
        layoutParams.topMargin = px
        layoutParams.bottomMargin = px
        keypadView.layoutParams = layoutParams
        keypadView.orientation = VERTICAL
        for (row in buildRows()) {
            keypadView.addView(row)
        }
        addView(keypadView)
    }


    // The handlers read the controller when the click happens, so a layout built with a null
    // controller ignores its clicks.
    companion object {
        private fun onCharButtonClick(keypadLayout: KeypadLayout, c: Char, view: View?) {
            val controller = keypadLayout.controller
            controller?.dispatchChar(c)
        }

        private fun onKeyButtonClick(keypadLayout: KeypadLayout, code: InputBuffer.KeyCode, view: View?) {
            val controller = keypadLayout.controller
            controller?.dispatchKey(code)
        }
    }
}
