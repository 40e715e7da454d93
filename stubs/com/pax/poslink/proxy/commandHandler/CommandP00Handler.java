package com.pax.poslink.proxy.commandHandler;

import com.pax.poslink.proxy.ProxyHostConnection;
import com.pax.poslink.proxy.ProxyPosConnection;

/** Stand-in for the PAX POSLink SDK's connect-command handler (no registry serves the SDK). request is the
 * Proxy.RespondsMsg being answered. */
public abstract class CommandP00Handler extends CommandHandler {
    public abstract HandleResult handleFirstP00(String message, Object request, ProxyPosConnection pos, ProxyHostConnection host);
}
