package com.obnovia.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for a result callback AIDL interface of the device's barcode-scanner service (not
 * rebuilt). Stub is the local side.
 */
public interface IScannerCallBack extends IInterface {
    void onResult(String result) throws RemoteException;

    abstract class Stub extends Binder implements IScannerCallBack {
        private static final String DESCRIPTOR = "com.obnovia.scanner.IScannerCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
