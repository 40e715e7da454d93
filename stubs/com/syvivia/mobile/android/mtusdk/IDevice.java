package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's reader (no registry serves the SDK). */
public interface IDevice {
    String Name();

    ConnectionInfo getConnectionInfo();

    DeviceInfo getDeviceInfo();

    /** What the reader supports (its connection kinds); null when the reader has not said. */
    IDeviceCapabilities getCapabilities();

    ConnectionState getConnectionState();

    IDeviceControl getDeviceControl();

    boolean subscribeAll(IEventSubscriber subscriber);

    boolean unsubscribeAll(IEventSubscriber subscriber);

    boolean startTransaction(ITransaction transaction);

    boolean cancelTransaction();

    boolean requestPIN(PINRequest request);

    boolean requestSignature();

    boolean sendNFCCommand(IData command, boolean lastCommand, boolean encrypt);

    boolean sendClassicNFCCommand(IData command, boolean lastCommand, boolean encrypt);

    boolean sendDESFireNFCCommand(IData command, boolean lastCommand, boolean encrypt);
}
