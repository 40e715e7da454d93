/*
 * Immutable pairing of a result code with a message describing how a restricted mode operation
 * ended.
 */
package com.bellera.app.invokewizor.restrictedmode.models;

import com.bellera.app.invokewizor.restrictedmode.enums.RestrictedModeResultCode;

/**
 * Represents the outcome of a restricted mode operation.
 */
public final class RestrictedModeResult {

    private final RestrictedModeResultCode code;
    private final String message;

    public RestrictedModeResult(RestrictedModeResultCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public RestrictedModeResultCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only the SUCCESS code counts, whether the result was built with success(), of() or the
     * constructor; a null code gives false.
     */
    public boolean isSuccess() {
        return code == RestrictedModeResultCode.SUCCESS;
    }

    public static RestrictedModeResult success(String message) {
        return new RestrictedModeResult(RestrictedModeResultCode.SUCCESS, message);
    }

    public static RestrictedModeResult of(RestrictedModeResultCode code, String message) {
        return new RestrictedModeResult(code, message);
    }
}
