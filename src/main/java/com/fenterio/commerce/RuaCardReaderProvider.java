/*
 * Exposes card readers reached through a RoamRuaWrapper as a device provider. Searches record the
 * serial numbers they find, and provide builds a CardReader only for a serial that a search has
 * recorded. findDevice allows one limited search at a time by holding an AsynchronousLimiter in
 * searchLimiter. The inner find listener starts the wrapper search once the limiter is acquired,
 * forwards each reader it finds to the caller, and releases its own limiter when the search ends.
 * Search and stop calls to the wrapper are posted through the dispatcher rather than made on the
 * caller's thread.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.RoamRuaWrapper;
import com.fenterio.terminal.roam.RuaPersistentSettingsInterface;
import com.fenterio.terminal.roam.connectivity.RuaDeviceFindListener;

import deckard.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RuaCardReaderProvider implements DeviceProvider<ECLCardReaderInterface> {
    private static final Logger logger = LoggerFactory.getLogger(RuaCardReaderProvider.class);
    private RoamRuaWrapper rua;
    private ECLDispatcher dispatcher;
    /**
     * Passed to the wrapper and also checked in acquired(): when it is false, no connectivity
     * types are requested from the wrapper search.
     */
    private boolean isAndroid;
    /**
     * Non-null while a findDevice search holds the limiter. It is guarded by this provider's
     * monitor: findDevice is synchronized, and the other users lock on this.
     */
    private AsynchronousLimiter searchLimiter;
    /**
     * Serials reported by findDevice searches. This class never clears it, so serials build up
     * across searches and stay providable.
     */
    private Vector<String> devicesFound = new Vector<>();
    /**
     * Serials from the latest pairing search; findPairableDevice clears it before each new search.
     */
    private Vector<String> pairingDevicesFound = new Vector<>();

    RuaCardReaderProvider(ECLDispatcher dispatcher, Context context, boolean isAndroid) {
        this.isAndroid = isAndroid;
        // One wrapper per provider, shared by every RuaCardReader that provide builds.
        rua = new RoamRuaWrapper(ECLCommerce.commerceFactories.getConnections(), context, isAndroid);
        this.dispatcher = dispatcher;
    }

    /**
     * The persistent settings listener, the application will receive this when persist data needs to be saved or retrieved
     * the method is a mirror method, the ListenerInterface just changes the ECL namespace for we can provide multiples providers for the ECL
     * but the application side remains the same
     */
    @Override
    public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettingsInterface) {
        // Does nothing when either the wrapper or the settings are null; otherwise the wrapper
        // gets an adapter that passes each call through unchanged.
        if(rua != null && persistentSettingsInterface != null) {
            rua.setRuaPersistentSettings(new RuaPersistentSettingsInterface() {
                @Override
                public void saveSetting(String key, String value) {
                    persistentSettingsInterface.saveSetting(key, value);
                }
                @Override
                public String retrieveSettingForKey(String key) {
                    return persistentSettingsInterface.retrieveSettingForKey(key);
                }
                @Override
                public void clearSettingForKey(String key) {
                    persistentSettingsInterface.clearSettingForKey(key);
                }
            });
        }
    }

    @Override
    public synchronized void findDevice(DeviceProviderSearchingListener deviceSearchListener, EnumSet<ECLDeviceConnectionType> deviceConnectionTypes, boolean b, int timeoutInSeconds) {
        // A search is already running, so this caller is told at once that searching is done
        // rather than being queued, and it gets no devices from the running search.
        if(searchLimiter != null) {
            deviceSearchListener.deviceProviderSearchDone(this);
        } else {
            RuaCardReaderFindListener ruaListener = new RuaCardReaderFindListener(deviceSearchListener, deviceConnectionTypes, devicesFound);
            // The listener keeps its own limiter. After stopFindingDevice nulls searchLimiter, or
            // a later search replaces it, the listener's completion releases nothing unless
            // searchLimiter is still that same limiter.
            searchLimiter = new AsynchronousLimiter(true, true);
            ruaListener.ownLimiter = searchLimiter;
            // The listener's acquired callback starts the wrapper search and notAcquired ends it;
            // the timeout is handed to the limiter.
            searchLimiter.acquire("Roam", ruaListener, timeoutInSeconds);
        }
    }

    @Override
    public void findPairableDevice(DeviceProviderSearchingListener deviceSearchListener, int timeoutInSeconds) {
        // Clearing first means provide accepts only serials from this pairing search or from any
        // findDevice search.
        pairingDevicesFound.clear();
        // Pairing searches are tagged WIRED and never take the limiter. ownLimiter stays null, so
        // their completion never touches searchLimiter.
        RuaCardReaderFindListener ruaListener = new RuaCardReaderFindListener(deviceSearchListener, EnumSet.of(ECLDeviceConnectionType.WIRED), pairingDevicesFound);
        dispatcher.postRunnable(() -> rua.findPairableDevices(ruaListener));
    }

    @Override
    public void stopFindingDevice() {
        // The limiter is detached under the lock before abandon, so the find listener's done
        // callback sees a different searchLimiter and does not release it again.
        synchronized(this) {
            AsynchronousLimiter limiter = searchLimiter;
            if(limiter != null) {
                searchLimiter = null;
                limiter.abandon();
            }
        }
        // Posted whether or not a limiter was held.
        dispatcher.postRunnable(() -> rua.stopFindingDevices());
    }

    @Override
    public ECLCardReaderInterface getDefaultDevice() {
        return null;
    }

    @Override
    public ECLCardReaderInterface provide(String serialNumber, EnumSet<ECLDeviceConnectionType> deviceConnectionTypes) {
        ECLCardReaderInterface cardReader = null;
        // only readers found by a search can be provided
        if(devicesFound.contains(serialNumber) || pairingDevicesFound.contains(serialNumber)) {
            RuaCardReader ruaCardReader;
            // WIRED wins when both types are requested; for example {WIRED, WIRELESS} yields a
            // wired reader. If neither type is present, or the serial was never found, null is
            // returned.
            if(deviceConnectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
                ruaCardReader = new RuaCardReader(dispatcher, rua, serialNumber, ECLDeviceConnectionType.WIRED);
                cardReader = new CardReader(dispatcher, ruaCardReader);
            } else if(deviceConnectionTypes.contains(ECLDeviceConnectionType.WIRELESS)) {
                ruaCardReader = new RuaCardReader(dispatcher, rua, serialNumber, ECLDeviceConnectionType.WIRELESS);
                cardReader = new CardReader(dispatcher, ruaCardReader);
            }
        }
        return cardReader;
    }

    @Override
    public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener cardReaderDailyRebootNotificationListener) {
    }

    @Override
    public void applicationMovingToForeground() {
    }

    @Override
    public void applicationMovingToBackground() {
    }

    @Override
    public List<ECLVersionInfo> getVersionInfos() {
        List<ECLVersionInfo> versionInfos = new ArrayList<>();
        // Three entries in a fixed order: the two versions from RuaVersionInfo, then the version
        // the wrapper reports for RUA.
        versionInfos.add(new ECLVersionInfo("roam-rua", RuaVersionInfo.getRuaVersion()));
        versionInfos.add(new ECLVersionInfo("roam-rua-wrapper", RuaVersionInfo.getRuaWrapperVersion()));
        String ruaVersion = RoamRuaWrapper.getRuaVersion();
        versionInfos.add(new ECLVersionInfo("RUA", ruaVersion));
        return versionInfos;
    }

    @Override
    public ECLDeviceProviderType getDeviceProviderType() {
        return ECLDeviceProviderType.RUA;
    }

    @Override
    public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
    }

    // inner class respond to the conduit device search listener from the Commerce API
    // used by both findDevice and findPairableDevice
    private class RuaCardReaderFindListener implements RuaDeviceFindListener, AsynchronousLimiter.Listener  {
        /**
         * Explicit handle on the provider. It serves as the lock shared with findDevice and
         * stopFindingDevice, and as the source passed in listener calls.
         */
        private final RuaCardReaderProvider parentThis = RuaCardReaderProvider.this;
        private DeviceProviderSearchingListener searchingListener;
        private EnumSet<ECLDeviceConnectionType> connectionTypes;
        private Vector<String> foundDevices;
        /**
         * Set only by findDevice; it stays null for pairing searches.
         */
        private AsynchronousLimiter ownLimiter;

        public RuaCardReaderFindListener(DeviceProviderSearchingListener searchingListener, EnumSet<ECLDeviceConnectionType> connectionTypes, Vector<String> foundDevices) {
            this.connectionTypes = connectionTypes;
            this.searchingListener = searchingListener;
            this.foundDevices = foundDevices;
        }

        @Override
        public void acquired() {
            // Maps the requested ECL types to wrapper connectivity: WIRED becomes AUDIO and USB,
            // and WIRELESS becomes BLUETOOTH, so {WIRED, WIRELESS} yields {AUDIO, USB, BLUETOOTH}.
            // The set stays empty when not on Android.
            EnumSet<ConnectivityType> connectionTypeEnum = EnumSet.noneOf(ConnectivityType.class);
            if(isAndroid && rua != null) {
                if (connectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
                    connectionTypeEnum.add(ConnectivityType.AUDIO);
                    connectionTypeEnum.add(ConnectivityType.USB);
                }

                if (connectionTypes.contains(ECLDeviceConnectionType.WIRELESS)) {
                    connectionTypeEnum.add(ConnectivityType.BLUETOOTH);
                }
            }
            // With no requested ECL types the search ends at once and the limiter is released. An
            // empty connectivity set on a non-Android host is still sent to the wrapper.
            if (connectionTypes.isEmpty())
                ruaDeviceSearchDone();
            else
                dispatcher.postRunnable(() -> rua.findDevices(this, connectionTypeEnum));
        }

        @Override
        public void notAcquired() {
            // Nothing was acquired; ruaDeviceSearchDone clears this search's limiter only, letting a
            // later findDevice start a new search.
            ruaDeviceSearchDone();
        }

        @Override
        public void ruaDeviceFound(String serialNumber, ConnectivityType connectivityType) {
            DeviceProviderSearchingListener listeners;
            // Read under the provider lock because ruaDeviceSearchDone nulls it. Devices reported
            // after done are still recorded but are not forwarded.
            synchronized(parentThis) {
                listeners = searchingListener;
            }
            foundDevices.add(serialNumber);
            if (listeners != null) {
                // BLUETOOTH maps back to WIRELESS; AUDIO, USB or any other connectivity is
                // reported as WIRED.
                listeners.deviceProviderSearchFound(parentThis,
                        serialNumber,
                        connectivityType == ConnectivityType.BLUETOOTH ?
                                ECLDeviceConnectionType.WIRELESS :
                                ECLDeviceConnectionType.WIRED
                );
            }
        }

        @Override
        public void ruaDeviceSearchDone() {
            DeviceProviderSearchingListener listeners;
            // Taking and nulling the listener under the lock means deviceProviderSearchDone fires
            // at most once per find listener, even if this runs from both notAcquired and the
            // wrapper.
            synchronized(parentThis) {
                listeners = searchingListener;
                searchingListener = null;
                // Releases only while the provider still holds this listener's limiter. A search
                // that was already stopped, or a pairing search with no limiter, leaves
                // searchLimiter alone.
                if (ownLimiter != null && searchLimiter == ownLimiter) {
                    searchLimiter.release();
                    searchLimiter = null;
                }
            }
            // Called after the lock is released, so a handler that calls findDevice again finds
            // searchLimiter already cleared.
            if(listeners != null)
                listeners.deviceProviderSearchDone(parentThis);
        }
    }
}
