package com.tordedex.component_client.secondaryScreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the show callback AIDL interface of the device's component service (com.tordedex.component_service;
 * the service is not rebuilt). Stub is the local side.
 */
public interface IShowCallbackBinder extends IInterface {
    void onSuccess() throws RemoteException;

    void onFailure(int errorCode, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IShowCallbackBinder {
        private static final String DESCRIPTOR = "com.tordedex.component_client.secondaryScreen.IShowCallbackBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
