// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.internal;

import com.newland.nsdk.core.api.internal.NSDKModuleManager;
import com.newland.nsdk.core.api.internal.cardreader.CardReader;
import com.newland.nsdk.core.api.internal.crypto.Crypto;
import com.newland.nsdk.core.api.internal.devicemanager.DeviceManager;
import com.newland.nsdk.core.api.internal.futurex.FutureX;
import com.newland.nsdk.core.api.internal.keymanager.KeyManager;
import com.newland.nsdk.core.api.internal.pinentry.PINEntry;
import com.newland.nsdk.core.api.internal.printer.Printer;

import java.util.HashMap;
import java.util.Map;

/** One instance of each module; a name the terminal lacks gives null. */
public class NSDKModuleManagerImpl implements NSDKModuleManager {
    private static final NSDKModuleManagerImpl instance = new NSDKModuleManagerImpl();
    private final Map<String, Object> modules = new HashMap<>();

    public NSDKModuleManagerImpl() {
        modules.put("CARD_READER", new CardReader());
        modules.put("KEY_MANAGER", new KeyManager());
        modules.put("PIN_ENTRY", new PINEntry());
        modules.put("CRYPTO", new Crypto());
        modules.put("DEVICE_MANAGER", new DeviceManager());
        modules.put("PRINTER", new Printer());
        modules.put("FUTUREX", new FutureX());
    }

    public static NSDKModuleManagerImpl getInstance() {
        return instance;
    }

    @Override
    public Object getModule(String name) {
        return modules.get(name);
    }
}
