package com.tordedex.component_client.keyboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the keyboard AIDL interface of the device's component service (com.tordedex.component_service;
 * the service is not rebuilt). Stub is the local side.
 */
public interface IKeyboardBinder extends IInterface {
    int startPhysicalKeyboard(IInputCallbackBinder callback) throws RemoteException;

    int stopPhysicalKeyboard() throws RemoteException;

    int switchKeyButtonVoiceEnable(boolean enable) throws RemoteException;

    int isKeyButtonVoiceEnable() throws RemoteException;

    abstract class Stub extends Binder implements IKeyboardBinder {
        private static final String DESCRIPTOR = "com.tordedex.component_client.keyboard.IKeyboardBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
