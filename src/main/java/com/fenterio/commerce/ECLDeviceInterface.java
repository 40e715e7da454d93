package com.fenterio.commerce;

/**
 * A device an account can use: a card reader, printer or check reader.
 */
public interface ECLDeviceInterface {
    String getName();

    boolean isNameEqual(String name);

    boolean isCapableOfPairing();

    void pair(ECLDevicePairingListener listener);

    /** Called when the account stops using the device. */
    void deviceWillBeReleased();

    void addStatusListener(ECLDeviceStatusListener statusListener);

    void removeStatusListener(ECLDeviceStatusListener statusListener);

    void refreshStatus();
}
