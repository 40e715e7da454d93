package com.pax.poslink.peripheries;

/** Stand-in for the PAX POSLink SDK's peripheral result (no registry serves the SDK). */
public class ProcessResult {
    public static final String CODE_OK = "0";

    public final String code;
    public final String message;

    public ProcessResult(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
