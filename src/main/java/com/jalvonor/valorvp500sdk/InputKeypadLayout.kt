package com.jalvonor.valorvp500sdk

import android.content.Context

/**
 * The letter keypad of the custom keyboard: digits, three letter rows and a row of Cancel, space,
 * Next and Done. Every key goes to inputBuffer.
 */
class InputKeypadLayout(context: Context, val inputBuffer: InputBuffer) : KeypadLayout(context, inputBuffer) {

    override fun buildRows() = listOf(
        createRow("1234567890".map { createCharButton(it.toString(), 0.1f, it) }),
        createRow("qwertyuiop".map { createCharButton(it.toString(), 0.1f, it) }),
        createRow(listOf(createSpacer(0.05f)) + "asdfghjkl".map { createCharButton(it.toString(), 0.1f, it) } +
                createSpacer(0.05f)),
        createRow("zxcvbnm".map { createCharButton(it.toString(), 0.1f, it) } +
                createKeyButton("Del", 0.3f, InputBuffer.KeyCode.BACKSPACE)),
        createRow(listOf(
            createKeyButton("CAN", 0.2f, InputBuffer.KeyCode.DELETE),
            createCharButton(" ", 0.4f, ' '),
            createKeyButton("Next", 0.2f, InputBuffer.KeyCode.NEXT),
            createKeyButton("Done", 0.2f, InputBuffer.KeyCode.DONE)
        ))
    )
}
