/*
 * Stand-in for the PAX Store client SDK's BaseApiService (see StoreSdk.java): its init callback.
 */
package com.pax.market.android.app.sdk;

import android.os.RemoteException;

public class BaseApiService {

    public interface Callback {
        void initSuccess();

        void initFailed(RemoteException e);
    }
}
