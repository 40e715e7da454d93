package com.pax.poslink;

/** Stand-in for the PAX POSLink SDK's outcome of talking to the terminal (no registry serves the SDK). */
public class ProcessTransResult {
    public enum ProcessTransResultCode { OK, ERROR, TimeOut }

    public ProcessTransResultCode Code;
    public String Msg;

    public ProcessTransResult(ProcessTransResultCode code, String msg) {
        Code = code;
        Msg = msg;
    }
}
