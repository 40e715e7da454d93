package com.tordedex.component_client.keyboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the key callback AIDL interface of the device's component service (com.tordedex.component_service;
 * the service is not rebuilt). Stub is the local side.
 */
public interface IInputCallbackBinder extends IInterface {
    void onKey(int keyCode, int action) throws RemoteException;

    abstract class Stub extends Binder implements IInputCallbackBinder {
        private static final String DESCRIPTOR = "com.tordedex.component_client.keyboard.IInputCallbackBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
