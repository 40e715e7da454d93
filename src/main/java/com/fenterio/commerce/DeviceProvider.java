package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import java.util.EnumSet;
import java.util.List;

public interface DeviceProvider<DeviceType extends ECLDeviceInterface> {
    void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener eCLCardReaderDailyRebootNotificationListener);
    void setTerminalConfiguration(ECLTerminalConfiguration eCLTerminalConfiguration);
    DeviceType getDefaultDevice();
    DeviceType provide(String deviceName, EnumSet<ECLDeviceConnectionType> deviceConnectionType);
    void findPairableDevice(DeviceProviderSearchingListener deviceFinder, int timeOutInSeconds);
    void findDevice(DeviceProviderSearchingListener deviceFinder, EnumSet<ECLDeviceConnectionType> sourceTypes, boolean reportDiscoveredDevices, int timeOutInSeconds);
    void stopFindingDevice();
    void applicationMovingToBackground();
    void applicationMovingToForeground();
    void setPersistentSettings(ECLPersistentSettingsInterface eCLPersistentSettingsInterface);
    List<ECLVersionInfo> getVersionInfos();
    ECLDeviceProviderType getDeviceProviderType();
}
