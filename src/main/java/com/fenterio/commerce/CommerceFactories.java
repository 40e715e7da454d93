package com.fenterio.commerce;

import deckard.content.Context;
import deckard.graphics.BitmapFactory;
import deckard.hardware.Connections;
import deckard.util.Base64;

import java.util.List;
import java.util.Set;

/**
 * The library's parts as one build of the SDK wires them: the dispatcher for its own work, the
 * platform services, the account factories and the device providers.
 */
public interface CommerceFactories {
    ECLDispatcher getDispatcher();

    Context getContext();

    Base64 getBase64();

    BitmapFactory getBitmapFactory();

    Connections getConnections();

    Set<AccountFactory> getAccountCreators();

    Set<List<ECLVersionInfo>> getVersionInfo();

    Set<DeviceProvider<ECLCardReaderInterface>> getConvergeCardReaders();

    Set<DeviceProvider<ECLPrinterInterface>> getConvergePrinters();

    Set<DeviceProvider<ECLCheckReaderInterface>> getConvergeCheckReaders();
}
