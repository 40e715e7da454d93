package com.softpos.pin.sdk;

import android.content.Context;

// Stand-in for the SoftPOS PIN-on-glass SDK's SoftPosPinManager. The PIN SDK and its secure
// element can't be had on this machine: it starts, reports that it is not ready, and each remote
// key injection fails.
public class SoftPosPinManager {
    private static boolean initialised;

    public static void init(Context context, String language, long timeoutMs, String sessionId,
                            OrientationType orientation, boolean testMode, int flags) {
        initialised = true;
    }

    public static void deInit() {
        initialised = false;
    }

    public static String getVersion() {
        return "0";
    }

    public static void setFileNameId(String fileNameId) {
    }

    public static void setFilePath(String filePath) {
    }

    public static Object setLanguage(String language) {
        return null;
    }

    public Object initRKI(IPinSdkReceiver receiver) {
        receiver.onError(com.pelriren.softpos.utils.InternalErrorCodes.E121.getCode(), "PIN SDK not available");
        return null;
    }

    public void getKeyVersion(IPinSdkReceiver receiver, Object request) {
        receiver.onError(com.pelriren.softpos.utils.InternalErrorCodes.E121.getCode(), "PIN SDK not available");
    }

    public Object isReadyForExecution() {
        return Boolean.FALSE;
    }

    public void stop() {
    }
}
