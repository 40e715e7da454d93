/*
 * Stand-in for the PAX Store client SDK (com.pax.market.android.app.sdk), which no registry the build
 * uses serves: the calls the app makes at start. Without the PAXSTORE client app on the device the
 * real SDK cannot reach its service and reports initFailed; this machine has none, so init does the
 * same. initInquirer keeps the app's answer to "may the store update the app now?" for the store
 * to ask.
 */
package com.pax.market.android.app.sdk;

import android.content.Context;
import android.os.RemoteException;

public class StoreSdk {

    private static final StoreSdk INSTANCE = new StoreSdk();

    private Inquirer inquirer;

    public static StoreSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String appSecret, BaseApiService.Callback callback) {
        callback.initFailed(new RemoteException("PAXSTORE client is not installed"));
    }

    public void initInquirer(Inquirer inquirer) {
        this.inquirer = inquirer;
    }

    /** The app's answer, asked before the store installs an update. */
    public interface Inquirer {
        boolean isReadyUpdate();
    }
}
