package com.tordedex.component.keyboard

import com.tordedex.component.constant.KeyboardConstant

/** Told of each key on the physical keyboard, on the main thread; action is null when unknown. */
interface InputCallback {
    fun onKey(keyCode: KeyboardConstant.KeyCode, action: KeyboardConstant.KeyAction?)
}
