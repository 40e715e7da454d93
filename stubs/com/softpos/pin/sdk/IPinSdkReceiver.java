package com.softpos.pin.sdk;

import java.util.Map;

// Stand-in for the PIN SDK's IPinSdkReceiver: the result of a remote key injection.
public interface IPinSdkReceiver {
    void onError(int errorCode, String errorMessage);

    void onSuccess(Map<String, byte[]> keys);
}
