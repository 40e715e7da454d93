package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * The check reader provider of the simulator. No check reader is simulated, so every search ends
 * without a device.
 */
class SimulatedCheckReaderProvider implements DeviceProvider<ECLCheckReaderInterface> {

    private final ECLDispatcher dispatcher;

    SimulatedCheckReaderProvider(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public ECLCheckReaderInterface getDefaultDevice() {
        return null;
    }

    @Override
    public ECLCheckReaderInterface provide(String deviceName, EnumSet<ECLDeviceConnectionType> deviceConnectionType) {
        return null;
    }

    @Override
    public void findDevice(DeviceProviderSearchingListener deviceFinder, EnumSet<ECLDeviceConnectionType> sourceTypes, boolean reportDiscoveredDevices, int timeOutInSeconds) {
        dispatcher.postRunnable(() -> deviceFinder.deviceProviderSearchDone(this));
    }

    @Override
    public void findPairableDevice(DeviceProviderSearchingListener deviceFinder, int timeOutInSeconds) {
        dispatcher.postRunnable(() -> deviceFinder.deviceProviderSearchDone(this));
    }

    @Override
    public void stopFindingDevice() {
    }

    @Override
    public void applicationMovingToBackground() {
    }

    @Override
    public void applicationMovingToForeground() {
    }

    @Override
    public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
    }

    @Override
    public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener) {
    }

    @Override
    public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {
    }

    @Override
    public ECLDeviceProviderType getDeviceProviderType() {
        return null;
    }

    @Override
    public List<ECLVersionInfo> getVersionInfos() {
        return Collections.singletonList(new ECLVersionInfo("Simulated Check Reader", "1.0"));
    }
}
