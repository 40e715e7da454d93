// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal;

/** Hands out the terminal's modules by name: CARD_READER, KEY_MANAGER, PIN_ENTRY, CRYPTO ... */
public interface NSDKModuleManager {
    Object getModule(String name);
}
