package com.valnetia.roamreaderunifiedapi.callback;

/** Stand-in for the Roam reader unified API (a device SDK that no registry serves): the members this project calls. No Roam reader is attached to this host. */
public interface AudioJackPairingListener {
    void onPairConfirmation(String passkey, String detail);

    void onPairSucceeded();

    void onPairNotSupported();

    void onPairFailed();
}
