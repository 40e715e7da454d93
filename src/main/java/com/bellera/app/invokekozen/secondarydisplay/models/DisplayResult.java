package com.bellera.app.invokekozen.secondarydisplay.models;

/**
 * Result of a secondary display call: success, or a failure with code and message.
 */
public class DisplayResult {

    private final boolean success;
    private final int code;
    private final String message;

    private DisplayResult(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public static DisplayResult success() {
        return new DisplayResult(true, 0, null);
    }

    public static DisplayResult failure(int code, String message) {
        return new DisplayResult(false, code, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
