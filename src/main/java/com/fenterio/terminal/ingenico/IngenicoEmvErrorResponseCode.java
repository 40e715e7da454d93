package com.fenterio.terminal.ingenico;

/** The error response code an RBA reader returns with an EMV authorization confirmation. */
public class IngenicoEmvErrorResponseCode {
    private final String code;

    private IngenicoEmvErrorResponseCode(String code) {
        this.code = code;
    }

    /** The code as read from the reader; null or empty gives null. */
    public static IngenicoEmvErrorResponseCode getFromCode(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        return new IngenicoEmvErrorResponseCode(code);
    }

    public String getCode() { return code; }

    @Override
    public String toString() { return code; }
}
