package com.tordedex.component.constant

import android.view.KeyEvent

/** The physical keyboard's keys and actions, valued as Android's key codes and actions. */
object KeyboardConstant {
    enum class KeyCode(val value: Int) {
        KEY_0(KeyEvent.KEYCODE_0),
        KEY_1(KeyEvent.KEYCODE_1),
        KEY_2(KeyEvent.KEYCODE_2),
        KEY_3(KeyEvent.KEYCODE_3),
        KEY_4(KeyEvent.KEYCODE_4),
        KEY_5(KeyEvent.KEYCODE_5),
        KEY_6(KeyEvent.KEYCODE_6),
        KEY_7(KeyEvent.KEYCODE_7),
        KEY_8(KeyEvent.KEYCODE_8),
        KEY_9(KeyEvent.KEYCODE_9),
        KEY_DOT(KeyEvent.KEYCODE_PERIOD),
        KEY_ENTER(KeyEvent.KEYCODE_ENTER),
        KEY_CLEAR(KeyEvent.KEYCODE_DEL),
        KEY_CANCEL(KeyEvent.KEYCODE_ESCAPE),
    }

    enum class KeyAction(val action: Int) {
        DOWN(KeyEvent.ACTION_DOWN),
        UP(KeyEvent.ACTION_UP),
    }
}
