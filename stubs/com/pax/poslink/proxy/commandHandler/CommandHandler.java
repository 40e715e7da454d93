package com.pax.poslink.proxy.commandHandler;

import com.pax.poslink.proxy.ProxyHostConnection;
import com.pax.poslink.proxy.ProxyPosConnection;

/** Stand-in for the PAX POSLink SDK's proxy command handler (no registry serves the SDK). request is the
 * Proxy.RespondsMsg being answered. */
public abstract class CommandHandler {
    public abstract boolean shouldHandleTheCommand(String cmd);

    public abstract HandleResult handle(String message, Object request, ProxyPosConnection pos, ProxyHostConnection host);
}
