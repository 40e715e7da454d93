/*
 * Finds Star printers over Bluetooth with StarIO and builds StarMicronicsPrinterAndroid instances
 * for them. findDevice runs the search on the dispatcher and reports each printer as "port name
 * (MAC address)" to the searching listener. stopFindingDevice sets a shared flag that the running
 * search checks between steps. provide runs a fresh search, matches the requested name against
 * those strings and builds the printer's port name from the MAC address in parentheses.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StarMicronicsPrinterProviderAndroid implements DeviceProvider<ECLPrinterInterface> {

    private static final String BT_DEVICE_FORMAT = "%s (%s)";
    private static final Logger LOG = LoggerFactory.getLogger(StarMicronicsPrinterProviderAndroid.class);


    /**
     * Shared between the dispatched search and stopFindingDevice; each findDevice resets it to
     * false before posting.
     */
    private AtomicBoolean searchCancelled = new AtomicBoolean();
    private ECLDispatcher dispatcher;

    public StarMicronicsPrinterProviderAndroid(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Returns an empty list if the search throws or no printer is found.
     */
    private List<String> searchPrinters(String prefix) {
        // Each entry has the form "name (mac)", which provide later parses to rebuild the port
        // name.
        List<String> devices = new ArrayList<>();

        try {
            List<PortInfo> portInfos = StarIOPort.searchPrinter(prefix);
            for (PortInfo portInfo : portInfos) {
                LOG.debug("Star Printer found: mac={},model={},port={}",
                        portInfo.getMacAddress(), portInfo.getModelName(), portInfo.getPortName());
                String portName = portInfo.getPortName();
                // substring(3) removes the three-character prefix from the port name; "BT:" is
                // exactly that length, so "BT:Printer1" becomes "Printer1".
                devices.add(String.format(BT_DEVICE_FORMAT, portName.substring(3), portInfo.getMacAddress()));
            }
        }
        catch (StarIOPortException e) {
            LOG.error("Unable to find star printers: exception = {}", e.getMessage());
            // Any search failure yields an empty list, so callers cannot tell an error from
            // finding no printers.
            return Collections.emptyList();
        }
        return devices;
    }

    private List<String> searchBluetoothPrinters()
    {
        return searchPrinters(StarMicronicsPrinterAndroid.BT_PREFIX);
    }

    @Override
    public void findDevice(
            final DeviceProviderSearchingListener deviceProviderSearchingListener,
            final EnumSet<ECLDeviceConnectionType> connectionTypes,
            boolean reconnect, int timeoutInSeconds) {

        searchCancelled.set(false);

        // The whole search runs on the dispatcher, so findDevice returns at once and the results
        // arrive later.
        dispatcher.postRunnable(() -> {
            if (connectionTypes.contains(ECLDeviceConnectionType.WIRED) && searchCancelled.get()) {
                return;
            }

            // The cancel flag is read before the search and before each found device, so a stop
            // during the search suppresses both the remaining results and the done callback.
            if (connectionTypes.contains(ECLDeviceConnectionType.WIRELESS)) {
                if (searchCancelled.get()) {
                    return;
                }
                for (String device: searchBluetoothPrinters()) {
                    if (searchCancelled.get()) {
                        return;
                    }
                    deviceProviderSearchingListener.deviceProviderSearchFound(StarMicronicsPrinterProviderAndroid.this, device, ECLDeviceConnectionType.WIRELESS);
                }
            }
            // Sent only when the search is not cancelled; if no wireless search was requested, it
            // follows right away.
            deviceProviderSearchingListener.deviceProviderSearchDone(StarMicronicsPrinterProviderAndroid.this);
        });
    }

    @Override
    public void findPairableDevice(final DeviceProviderSearchingListener deviceProviderSearchingListener, int timeoutInSeconds) {
        // Pairing is not supported, so the search reports done right away, still through the
        // dispatcher.
        dispatcher.postRunnable(() -> deviceProviderSearchingListener.deviceProviderSearchDone(StarMicronicsPrinterProviderAndroid.this));
    }

    @Override
    public void stopFindingDevice() {
        searchCancelled.set(true);
    }

    @Override
    public ECLPrinterInterface provide(String deviceName, EnumSet<ECLDeviceConnectionType> connectionTypes) {
        ECLPrinterInterface star = null;

        // Without WIRELESS in the connection types this returns null, as it does when no found
        // printer matches deviceName.
        if (connectionTypes.contains(ECLDeviceConnectionType.WIRELESS)) {
            List<String> btStars = searchBluetoothPrinters();

            for (String btStar : btStars) {
                // deviceName must equal, ignoring case, a string produced by searchPrinters, for
                // example "Printer1 (X)".
                if (btStar.equalsIgnoreCase(deviceName)) {
                    LOG.debug("star printer to provide: {}", btStar);
                    int openParenIdx = btStar.indexOf('(');
                    if (openParenIdx == -1)
                        return null;

                    // strip out prefix and suffix -- keep only the mac address
                    String macAddress = btStar.substring(openParenIdx + 1, btStar.length() - 1);

                    LOG.debug("star printer to provide: mac address= {}", macAddress);
                    // The MAC address is added back after the Bluetooth prefix to form the StarIO
                    // port name the printer will open.
                    String portName = StarMicronicsPrinterAndroid.BT_PREFIX + macAddress;
                    star = new StarMicronicsPrinterAndroid(dispatcher, deviceName, portName);
                    break;
                }
            }
        }

        return star;
    }

    @Override
    public List<ECLVersionInfo> getVersionInfos() {
        return Collections.singletonList(new ECLVersionInfo("StarIO", StarIOPort.getStarIOVersion()));
    }

    @Override
    public ECLDeviceProviderType getDeviceProviderType() {
        return ECLDeviceProviderType.STAR;
    }

    @Override
    public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {

    }

    @Override
    public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {

    }

    @Override
    public void applicationMovingToBackground() {

    }

    @Override
    public void applicationMovingToForeground() {

    }

    @Override
    public ECLPrinterInterface getDefaultDevice() {
        return null;
    }

    @Override
    public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener) {

    }

}
