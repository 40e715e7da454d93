package com.zebra.scannercontrol;

/** Stand-in for the Zebra scanner SDK's command context (no registry serves the SDK): the SDK, scanner and delegate. */
public class CommandPacket {
    private final SDKHandler sdkHandler;
    private final DCSScannerInfo scannerInfo;
    private final IDcsSdkApiDelegate delegate;

    public CommandPacket(SDKHandler sdkHandler, DCSScannerInfo scannerInfo, IDcsSdkApiDelegate delegate) {
        this.sdkHandler = sdkHandler;
        this.scannerInfo = scannerInfo;
        this.delegate = delegate;
    }

    public SDKHandler getSdkHandler() { return sdkHandler; }

    public DCSScannerInfo getScannerInfo() { return scannerInfo; }

    public IDcsSdkApiDelegate getiDcsSdkApiDelegate() { return delegate; }
}
