package com.tordedex.component.keyboard

/** The device's physical keyboard. Each call answers the service's result code, negative on failure. */
interface IKeyboard {
    fun startPhysicalKeyboard(callback: InputCallback): Int

    fun stopPhysicalKeyboard(): Int

    fun switchKeyButtonVoiceEnable(enable: Boolean): Int

    fun isKeyButtonVoiceEnable(): Int
}
