package com.tordedex.component_client.secondaryScreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tordedex.component_client.data.secondaryScreen.ClickableArea;
import com.tordedex.component_client.data.secondaryScreen.PicRect;

import java.util.List;

/**
 * Stand-in for the secondary screen AIDL interface of the device's component service (com.tordedex.component_service;
 * the service is not rebuilt). Stub is the local side.
 */
public interface IViceScreenBinder extends IInterface {
    int showPic(String picPath) throws RemoteException;

    int showPicList(List<String> picPathList, int intervalSeconds) throws RemoteException;

    int showVideo(String videoPath) throws RemoteException;

    int power(boolean on) throws RemoteException;

    int setBrightness(int value) throws RemoteException;

    int setBootLogo(String filePath) throws RemoteException;

    int[] getScreenResolution() throws RemoteException;

    /** Announces a view of size bytes, sent next in chunks tagged "index-taskId". */
    void showView(int size, int timeoutSeconds, List<PicRect> picRects, List<ClickableArea> clickableAreas,
                  IShowCallbackBinder callback, IBtnClickListenerBinder clickListener, String taskId) throws RemoteException;

    void sendChunk(byte[] chunk, String chunkId) throws RemoteException;

    abstract class Stub extends Binder implements IViceScreenBinder {
        private static final String DESCRIPTOR = "com.tordedex.component_client.secondaryScreen.IViceScreenBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
