/*
 * Outcome codes that SDK calls return inside a RestrictedModeResult.
 */
package com.bellera.app.invokewizor.restrictedmode.enums;

public enum RestrictedModeResultCode {
    SUCCESS,
    INVALID_ARGUMENT,
    NOT_INITIALIZED,
    PERMISSION_DENIED,
    UNSUPPORTED_DEVICE,
    UNSUPPORTED_API,
    PLATFORM_ERROR,
    THREAD_ERROR
}
