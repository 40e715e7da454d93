/*
 * Device provider for one simulated wired printer named "SimulatedPrinter". Searches are answered
 * later on the dispatcher. The printer is reported only when WIRED is requested, and each search
 * ends with a done callback. provide returns a SimulatedPrinter directly for a matching name. The
 * default printer and provider type are null, and the lifecycle and configuration hooks do
 * nothing.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

class SimulatedPrinterProvider implements DeviceProvider<ECLPrinterInterface> {

    private ECLDispatcher dispatcher;

    @Override
    public ECLPrinterInterface getDefaultDevice() {
        return getDefaultPrinter();
    }

    @Override
    public ECLPrinterInterface provide(String deviceName, EnumSet<ECLDeviceConnectionType> deviceConnectionType) {
        return createPrinter(deviceName, deviceConnectionType);
    }

    public SimulatedPrinterProvider(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void findDevice(DeviceProviderSearchingListener deviceFinder, EnumSet<ECLDeviceConnectionType> sourceTypes, boolean reportDiscoveredDevices, int timeOutInSeconds) {
        SimulatedPrinterProvider ths = this;
        // Listener callbacks run later on the dispatcher, not within findDevice.
        // reportDiscoveredDevices and timeOutInSeconds are ignored.
        dispatcher.postRunnable( () -> {
            if (sourceTypes.contains(ECLDeviceConnectionType.WIRED)) {
                deviceFinder.deviceProviderSearchFound(ths, "SimulatedPrinter", ECLDeviceConnectionType.WIRED);
            }
            // Done is reported whether or not the printer was found.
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
        SimulatedPrinterProvider ths = this;
        // Pairing never finds a printer; the listener only hears that the search is done.
        dispatcher.postRunnable( () -> {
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
     * No default printer exists, so getDefaultDevice also returns null.
     */
    public ECLPrinterInterface getDefaultPrinter() {
        return null;
    }

    @Override
    public List<ECLVersionInfo> getVersionInfos() {
        return Collections.singletonList(new ECLVersionInfo("Simulated Printer", "1.0"));
    }

    @Override
    public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener paramECLCardReaderDailyRebootNotificationListener) {

    }

    @Override
    public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {

    }

    /**
     * Returns a new SimulatedPrinter only for WIRED with a case-insensitive name match, e.g.
     * "simulatedprinter". Other names or types give null. A null name with WIRED throws
     * NullPointerException.
     */
    public ECLPrinterInterface createPrinter(String deviceName, EnumSet<ECLDeviceConnectionType> deviceConnectionType) {
        if (deviceConnectionType.contains(ECLDeviceConnectionType.WIRED)) {
            if (deviceName.equalsIgnoreCase("SimulatedPrinter")) {
                return new SimulatedPrinter(dispatcher);
            }
        }
        return null;
    }
}
