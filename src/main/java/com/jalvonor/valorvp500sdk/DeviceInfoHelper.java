/*
 * Reads device info through the shared ServiceHelper. It throws NsdkUninitializedException when no
 * module manager exists yet, and returns null when the DEVICE_MANAGER module lookup yields
 * nothing.
 */
package com.jalvonor.valorvp500sdk;

import com.newland.nsdk.core.api.internal.devicemanager.DeviceInfo;
import com.newland.nsdk.core.api.internal.devicemanager.DeviceManager;

public final class DeviceInfoHelper {

    public static DeviceInfo currentDeviceInfo() {
        if(ServiceHelper.getInstance().getModuleManager()==null){
            throw new NsdkUninitializedException();
        }
        final DeviceManager deviceManager = (DeviceManager) ServiceHelper.getInstance().getModuleManager().getModule("DEVICE_MANAGER");
        if (deviceManager == null) return null;
        return deviceManager.getDeviceInfo();
    }

}
