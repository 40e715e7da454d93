package com.syvivia.mobile.android.mtusdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the card reader SDK's entry (no registry serves the SDK; no reader is rebuilt):
 * the readers attached are those a run registers with attach; none by default.
 */
public class CoreAPI {
    public interface DeviceListCallback {
        void OnDeviceList(List<IDevice> devices);
    }

    private static final List<IDevice> ATTACHED = new ArrayList<>();

    public static void attach(IDevice device) {
        ATTACHED.add(device);
    }

    public static void detach(IDevice device) {
        ATTACHED.remove(device);
    }

    public static void getDeviceList(Context context, DeviceType type, DeviceListCallback callback) {
        List<IDevice> devices = new ArrayList<>();
        for (IDevice device : ATTACHED) {
            if (device.getConnectionInfo().getDeviceType() == type) devices.add(device);
        }
        callback.OnDeviceList(devices);
    }
}
