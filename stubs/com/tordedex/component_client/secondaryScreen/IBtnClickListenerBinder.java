package com.tordedex.component_client.secondaryScreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the click callback AIDL interface of the device's component service (com.tordedex.component_service;
 * the service is not rebuilt). Stub is the local side.
 */
public interface IBtnClickListenerBinder extends IInterface {
    void onClick(int clickViewHashCode) throws RemoteException;

    abstract class Stub extends Binder implements IBtnClickListenerBinder {
        private static final String DESCRIPTOR = "com.tordedex.component_client.secondaryScreen.IBtnClickListenerBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
