package com.tordedex.component.engine

import android.content.Context
import com.tordedex.component.keyboard.IKeyboard
import com.tordedex.component.secondaryScreen.ISecondaryScreen

/**
 * Entry to the device's component service: init binds it and reports through the listener; the
 * managers are null until it is bound.
 */
interface IComponentEngine {
    fun init(application: Context?, callback: InitListener?)

    fun deInit()

    fun getSecondaryScreenManager(): ISecondaryScreen?

    fun getKeyboardManager(): IKeyboard?
}
