/*
 * Device provider for one simulated wired card reader named "SimulatedCardReader". Searches are
 * answered later through the dispatcher. The reader is reported only when WIRED is among the
 * requested types, and each search is closed with a done callback. provide builds a CardReader
 * around a SimulatedCardReader for that name. The lifecycle and configuration hooks are empty, and
 * the default device and provider type are null.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

class SimulatedCardReaderProvider implements DeviceProvider<ECLCardReaderInterface> {

    private ECLDispatcher dispatcher;

    @Override
    public ECLCardReaderInterface getDefaultDevice() {
        return getDefaultCardReader();
    }

    @Override
    public ECLCardReaderInterface provide(String deviceName, EnumSet<ECLDeviceConnectionType> deviceConnectionType) {
        return createCardReader(deviceName, deviceConnectionType);
    }

    public SimulatedCardReaderProvider(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void findDevice(DeviceProviderSearchingListener deviceFinder, EnumSet<ECLDeviceConnectionType> sourceTypes, boolean reportDiscoveredDevices, int timeOutInSeconds) {
        SimulatedCardReaderProvider ths = this;
        // Callbacks run later on the dispatcher, not within this call. reportDiscoveredDevices and
        // timeOutInSeconds are not used.
        dispatcher.postRunnable( () -> {
            if (sourceTypes.contains(ECLDeviceConnectionType.WIRED)) {
                deviceFinder.deviceProviderSearchFound(ths, "SimulatedCardReader", ECLDeviceConnectionType.WIRED);
            }
            // Sent whether or not a device was found.
            deviceFinder.deviceProviderSearchDone(ths);
        });
    }

    @Override
    public void applicationMovingToForeground() {
    }

    @Override
    public void applicationMovingToBackground() {
    }

    @Override
    public void setTerminalConfiguration(ECLTerminalConfiguration paramECLTerminalConfiguration) {

    }

    @Override
    public void findPairableDevice(DeviceProviderSearchingListener deviceFinder, int timeOutInSeconds) {
        SimulatedCardReaderProvider ths = this;
        dispatcher.postRunnable( () -> {
            // A pairing search never finds a device; it only reports completion.
            deviceFinder.deviceProviderSearchDone(ths);
        });
    }

    @Override
    public void stopFindingDevice() {

    }

    @Override
    public ECLDeviceProviderType getDeviceProviderType() {
        return null;
    }

    /**
     * No default reader exists, so getDefaultDevice also returns null.
     */
    public ECLCardReaderInterface getDefaultCardReader() {
        return null;
    }

    @Override
    public List<ECLVersionInfo> getVersionInfos() {
        return Collections.singletonList(new ECLVersionInfo("Simulated Card Reader", "1.0"));
    }

    @Override
    public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener paramECLCardReaderDailyRebootNotificationListener) {

    }

    @Override
    public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {

    }

    /**
     * Returns a reader only when the types include WIRED and the name matches case-insensitively,
     * e.g. "simulatedcardreader". Any other request gives null. A null name together with WIRED
     * throws NullPointerException.
     */
    public ECLCardReaderInterface createCardReader(String deviceName, EnumSet<ECLDeviceConnectionType> deviceConnectionType) {
        if (deviceConnectionType.contains(ECLDeviceConnectionType.WIRED)) {
            if (deviceName.equalsIgnoreCase("SimulatedCardReader")) {
                return new CardReader(dispatcher, new SimulatedCardReader(dispatcher));
            }
        }
        return null;
    }
}
