package com.pax.poslink.proxy.commandHandler;

/** Stand-in for the PAX POSLink SDK's proxy step result (no registry serves the SDK): 1 return msg, 2 send msg next. */
public class HandleResult {
    public final int action;
    public final String msg;

    public HandleResult(int action, String msg) {
        this.action = action;
        this.msg = msg;
    }
}
