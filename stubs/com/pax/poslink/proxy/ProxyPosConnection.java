package com.pax.poslink.proxy;

/** Stand-in for the PAX POSLink SDK's proxy link to the terminal (no registry serves the SDK). */
public interface ProxyPosConnection {
    /** 0 when open, negative on failure. */
    int open();

    /** Sends request and appends the terminal's answer to response; negative on failure. */
    int exchange(String request, StringBuffer response);

    void close();
}
