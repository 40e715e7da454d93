package com.tordedex.component_client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tordedex.component_client.keyboard.IKeyboardBinder;
import com.tordedex.component_client.secondaryScreen.IViceScreenBinder;

/**
 * Stand-in for the engine AIDL interface of the device's component service (com.tordedex.component_service;
 * the service is not rebuilt). Stub is the local side: asInterface returns a Stub made in this process.
 */
public interface IComponentEngineBinder extends IInterface {
    IViceScreenBinder getViceScreenBinder() throws RemoteException;

    IKeyboardBinder getKeyboardBinder() throws RemoteException;

    abstract class Stub extends Binder implements IComponentEngineBinder {
        private static final String DESCRIPTOR = "com.tordedex.component_client.IComponentEngineBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IComponentEngineBinder asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IComponentEngineBinder ? (IComponentEngineBinder) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
