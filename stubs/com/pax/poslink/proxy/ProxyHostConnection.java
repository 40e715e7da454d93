package com.pax.poslink.proxy;

/** Stand-in for the PAX POSLink SDK's proxy link to the host (no registry serves the SDK). */
public interface ProxyHostConnection {
    void disconnect();
}
