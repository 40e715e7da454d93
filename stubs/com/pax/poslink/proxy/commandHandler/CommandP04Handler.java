package com.pax.poslink.proxy.commandHandler;

/** Stand-in for the PAX POSLink SDK's receive-command handler (no registry serves the SDK). */
public abstract class CommandP04Handler extends CommandHandler {
    public abstract void clear();
}
