/*
 * Implements IKeyboard by forwarding each call to an IKeyboardBinder. All four public methods
 * first run the same two guards: an incompatible version returns -10004, and a failed binder check
 * returns -10001, both before the binder is touched. Any exception from the binder call is logged
 * and turned into -30001. Otherwise the binder's own integer result is returned unchanged. For
 * physical key input, a callback stub goes to the binder, and each raw event is mapped to enum
 * values and relayed to the caller's InputCallback through mainThread.
 */
package com.tordedex.component_client.keyboard

import android.util.Log
import com.tordedex.component.constant.KeyboardConstant
import com.tordedex.component.keyboard.IKeyboard
import com.tordedex.component.keyboard.InputCallback
import com.tordedex.component_client.Utils
import com.tordedex.component_client.mainThread

class KeyboardManager constructor(private val iBinder: IKeyboardBinder) : IKeyboard {
    companion object {
        private const val TAG = "KeyboardManager"
    }

    override fun startPhysicalKeyboard(callback: InputCallback): Int {
        // The version check runs before the binder check. So an incompatible version reports
        // -10004 even when the binder check would also fail.
        if (!Utils.isVersionCompatible()) {
            return -10004
        }

        if (!Utils.verifyBinderStatus()) {
            return -10001
        }

        return try {
            // A new stub object is created on every call and wraps the caller's callback.
            iBinder.startPhysicalKeyboard(object : IInputCallbackBinder.Stub() {
                override fun onKey(keyCode: Int, action: Int) {
                    // An unmatched keyCode yields null and the event is dropped below. An
                    // unmatched action still gets forwarded, with null as its action.
                    val keyCodeEnum = codeFromInt(keyCode)
                    val keyActionEnum = actionFromInt(action)
                    Log.e(
                        TAG,
                        "[SDK]startPhysicalKeyboard keyCodeEnum: $keyCodeEnum, keyActionEnum: $keyActionEnum"
                    )
                    // Only events whose key code matched a KeyCode entry reach the callback. A raw
                    // code with no entry is logged and then ignored.
                    keyCodeEnum?.let { keyCode ->
                        mainThread { callback.onKey(keyCode, keyActionEnum) }
                    }
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "[SDK]startPhysicalKeyboard error, errorMessage: ${e.message}")
            -30001
        }
    }

    override fun stopPhysicalKeyboard(): Int {
        if (!Utils.isVersionCompatible()) {
            return -10004
        }

        if (!Utils.verifyBinderStatus()) {
            return -10001
        }

        // Returns whatever status the binder reports. Only thrown exceptions are mapped to -30001.
        return try {
            iBinder.stopPhysicalKeyboard()
        } catch (e: Exception) {
            Log.e(TAG, "[SDK]stopPhysicalKeyboard error, errorMessage: ${e.message}")
            -30001
        }
    }

    override fun switchKeyButtonVoiceEnable(enable: Boolean): Int {
        if (!Utils.isVersionCompatible()) {
            return -10004
        }

        if (!Utils.verifyBinderStatus()) {
            return -10001
        }

        return try {
            iBinder.switchKeyButtonVoiceEnable(enable)
        } catch (e: Exception) {
            Log.e(TAG, "[SDK]switchKeyButtonVoiceEnable error, errorMessage: ${e.message}")
            -30001
        }
    }

    override fun isKeyButtonVoiceEnable(): Int {
        if (!Utils.isVersionCompatible()) {
            return -10004
        }

        if (!Utils.verifyBinderStatus()) {
            return -10001
        }

        return try {
            iBinder.isKeyButtonVoiceEnable()
        } catch (e: Exception) {
            Log.e(TAG, "[SDK]switchKeyButtonVoiceEnable error, errorMessage: ${e.message}")
            -30001
        }
    }

    // Maps a raw key code to its enum entry, or null if none matches
    private fun codeFromInt(value: Int): KeyboardConstant.KeyCode? {
        // Linear scan in declaration order. The first entry whose value matches wins, so duplicate
        // values resolve to the earlier-declared entry.
        for (code in KeyboardConstant.KeyCode.values()) {
            if (code.value == value) {
                return code
            }
        }
        return null
    }

    // Maps a raw key action to its enum entry, or null if none matches
    private fun actionFromInt(value: Int): KeyboardConstant.KeyAction? {
        // Same first-match scan as codeFromInt, but compared against each entry's action field.
        for (action in KeyboardConstant.KeyAction.values()) {
            if (action.action == value) {
                return action
            }
        }
        return null
    }
}
