package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;

public enum RuaDeviceInformationFactory {
    RuaDeviceInformationListener;

    public interface RuaDeviceInformationListener {
    
    default void ruaDeviceInformationRetrievalSucceeded(RuaDeviceInformation targetDeviceInformation) {}
    default void ruaDeviceInformationRetrievalFailed(RuaWrapperError error) {}
}
    public static void getDeviceInformation(boolean p0, RuaConnectivityHelper ruaConnectivityHelper, RuaDeviceInformationListener ruaDeviceInformationListener, DeviceManager deviceManager) { }
}
