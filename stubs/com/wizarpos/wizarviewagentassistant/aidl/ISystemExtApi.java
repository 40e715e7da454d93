// Stand-in for the Wizar device assistant's AIDL interface (SystemExtApiService), which only the
// device image has. asInterface hands back a local service when the binder holds one; any other
// binder gets a proxy whose calls fail, as no assistant runs here.
package com.wizarpos.wizarviewagentassistant.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISystemExtApi extends IInterface {

    void setStatusBarLocked(boolean locked) throws RemoteException;

    abstract class Stub extends Binder implements ISystemExtApi {
        private static final String DESCRIPTOR = "com.wizarpos.wizarviewagentassistant.aidl.ISystemExtApi";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISystemExtApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISystemExtApi) {
                return (ISystemExtApi) local;
            }
            return new ISystemExtApi() {
                @Override
                public void setStatusBarLocked(boolean locked) throws RemoteException {
                    throw new RemoteException("SystemExtApiService is not available");
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
