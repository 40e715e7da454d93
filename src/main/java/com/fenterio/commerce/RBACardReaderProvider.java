/*
 * Finds, connects and hands out an Ingenico card reader by driving an IngenicoRbaWrapper through
 * an RBAConnections instance. findDevice picks connection methods from the global connection
 * configuration and the requested connection types, and passes them to RBAConnections. This
 * provider is the listener of RBAConnections, so connect results come back through onDeviceConnect
 * or onDeviceConnectFailure, and finishSearch then reports to the stored searching listener once.
 * The connected reader's attributes are cached in cardReaderAttributes, and provide builds a
 * reader only while they are set. Most wrapper work is posted on the dispatcher, and
 * searchingListener is read and cleared under the instance lock.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoRbaInitializationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperDailyRebootNotificationListener;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.connectivity.BluetoothConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;

import deckard.content.Context;
import deckard.hardware.ConnectionListener;
import deckard.hardware.DeviceConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implement the provider for the Ingenico's {@link CardReader} device.
 */

class RBACardReaderProvider implements DeviceProvider<ECLCardReaderInterface>, RBAConnectionListener {
    private static final Logger logger = LoggerFactory.getLogger(RBACardReaderProvider.class);

    /**
     * Connection state machine built with this provider as its listener; it also records the
     * connectivity settings of the current attempt or connection.
     */
    private RBAConnections connections;

    /**
     * Guarded by the instance lock in stopFindingDevice; it is released and cleared in
     * finishSearch, and cleared when RbaCardReaderFindListener fails to acquire.
     */
    private AsynchronousLimiter limiter;
    private ECLDispatcher dispatcher;
    /**
     * Shared with RBAConnections and with every RBACardReader built in provide; the wrapper's
     * connection events go to it, and RBAConnections adds and removes itself on it.
     */
    private RBAProxyConnectionListener proxyConnectionListener;
    /**
     * Set by findDevice and cleared by finishSearch or stopFindingDevice; while it is non-null, a
     * search is still waiting for its single result.
     */
    private DeviceProviderSearchingListener searchingListener;

    /**
     * Set in onDeviceConnect and cleared on either kind of disconnect; while it is null, provide
     * returns null and findDevice does not reuse the connection.
     */
    private ECLCardReaderAttributes cardReaderAttributes;
    /**
     * Stays null when the wrapper fails to load; most methods check this before using it.
     */
    private IngenicoRbaWrapper rbaWrapper;
    private CardReaderServiceInterface cardReaderService;
    /**
     * When the configured method is not INET, this picks between the card reader service or
     * Bluetooth path and the wired or Bluetooth serial path in findDevice.
     */
    private boolean cardReaderServiceEnabled;
    private Context context;
    /**
     * Bluetooth link watched for disconnect events; ensureBluetoothListener rebuilds it when the
     * wrapper's Bluetooth name changes.
     */
    private DeviceConnection bluetoothConnection;

    RBACardReaderProvider(ECLDispatcher dispatcher, Context context, RBAFactory factory, boolean cardReaderServiceEnabled) {
        this.context = context;
        this.cardReaderServiceEnabled = cardReaderServiceEnabled;
        try {
            // Catching UnsatisfiedLinkError lets construction finish when the native library is
            // absent, leaving rbaWrapper null.
            rbaWrapper = new IngenicoRbaWrapper(ECLCommerce.commerceFactories.getConnections(), cardReaderServiceEnabled, null);
        } catch (IngenicoRbaInitializationException | UnsatisfiedLinkError e) {
            logger.info("failed to load RBA", e);
        }
        this.dispatcher = dispatcher;
        proxyConnectionListener = new RBAProxyConnectionListener();
        // RBAConnections gets the same wrapper, which may be null, so it must be created after the
        // load attempt.
        connections = new RBAConnections(this, rbaWrapper, dispatcher, proxyConnectionListener, context);

        if (rbaWrapper != null) {
            logger.info("setting RBA Connect Listener to {}", this);
            // Wrapper events go through the proxy so that RBAConnections and each RBACardReader
            // can subscribe and unsubscribe without replacing the wrapper's listener.
            rbaWrapper.setWrapperConnectionListener(proxyConnectionListener);
        }

        this.cardReaderService = factory.getCardReaderService(context);
    }

    // DeviceProvider

    @Override
    public void applicationMovingToForeground() {
    }

    @Override
    public void applicationMovingToBackground() {
    }

    /**
     * Set the card reader daily reboot notification listener.
     * <p>
     * A null listener is ignored.
     *
     * @param listener - the listener to be triggered when the card reader is about the daily reboot.
     */
    @Override
    public void setCardReaderDailyRebootNotificationListener(final ECLCardReaderDailyRebootNotificationListener listener) {
        // With no wrapper the call is silently ignored; otherwise both wrapper callbacks are
        // re-posted on the dispatcher, so the caller's listener runs there.
        if (rbaWrapper != null && listener != null) {
            rbaWrapper.setDailyRebootNotificationListener(new IngenicoRbaWrapperDailyRebootNotificationListener() {
                @Override
                public void onCardReaderWillPerformDailyReboot(final long rebootTimeMs) {
                    dispatcher.postRunnable(() -> listener.cardReaderWillPerformDailyReboot(rebootTimeMs));
                }

                @Override
                public void onCardReaderWillReconnect() {
                    dispatcher.postRunnable(listener::cardReaderWillReconnect);
                }
            });
        }
    }

    @Override
    public void setTerminalConfiguration(final ECLTerminalConfiguration terminalConfiguration) {
        if (rbaWrapper != null && terminalConfiguration != null) {
            // Both the conversion and the wrapper call run on the dispatcher, after any work
            // already queued there.
            dispatcher.postRunnable(() -> {
                logger.info("RBACardReaderProvider: setTerminalConfiguration");
                rbaWrapper.setTerminalConfiguration(toIngenicoTerminalConfiguration(terminalConfiguration));
            });
        }
    }

    /**
     * The same language code fills the first two constructor arguments.
     */
    private IngenicoTerminalConfiguration toIngenicoTerminalConfiguration(ECLTerminalConfiguration eclTerminalConfiguration) {
        IngenicoTerminalConfiguration configuration =
                new IngenicoTerminalConfiguration(eclTerminalConfiguration.getLanguage().getLanguageCode(),
                        eclTerminalConfiguration.getLanguage().getLanguageCode(),
                        eclTerminalConfiguration.getCountryCode(),
                        eclTerminalConfiguration.getCurrencyCode(),
                        eclTerminalConfiguration.getDebitNetworkPreferences());
        return configuration;
    }

    // DeviceProvider<ECLCardReaderInterface>

    @Override
    public void setPersistentSettings(final ECLPersistentSettingsInterface persistentSettings) {
    }

    @Override
    public void findDevice(DeviceProviderSearchingListener searchingListener, EnumSet<ECLDeviceConnectionType> connectionTypes, boolean forceReconnect, int timeout) {
        // Stored before any work is posted so that finishSearch and onReconnectingDevice can reach
        // it; a second findDevice call replaces the earlier listener.
        this.searchingListener = searchingListener;

        // Called at once on the caller's thread with the configured method, before any connection
        // work; each re-entry below calls it again.
        searchingListener.uponSearchingDevice(ECLConnectionConfiguration.getInstance().getMethod());

        dispatcher.postRunnable(() -> {
            if (rbaWrapper == null) {
                logger.error("RBACardReaderProvider: IngenicoRbaWrapper was null");
                // Ends the search with no device found, so the listener only gets
                // deviceProviderSearchDone.
                finishSearch(null);
            } else {
                // Passed to rbaWrapper.disconnect(boolean) below when the current connection is
                // missing or not IP based.
                final boolean disconnectOnlyIfNotIp = true;
                // A forced search drops the live connection and re-enters findDevice, which posts
                // a new pass that takes the connect path once the wrapper no longer reports a
                // device.
                if (forceReconnect && rbaWrapper.isDeviceConnected()) {
                    rbaWrapper.disconnect();
                    findDevice(searchingListener, connectionTypes, true, timeout);
                } else {
                    // An existing connection with known attributes is reused only while its
                    // settings still match the configuration; otherwise it is dropped and the
                    // search starts again.
                    if (rbaWrapper.isDeviceConnected() && cardReaderAttributes != null) {
                        ConnectivitySettings currentConnection = connections.getCurrentConnectivitySettings();
                        boolean ok = (currentConnection != null) && currentConnection.isSameAsConfiguration();
                        if (ok) {
                            finishSearch(cardReaderAttributes);
                        } else {
                            // For example, an INET connection gives disconnect(false), while a
                            // Bluetooth connection or missing settings give disconnect(true).
                            rbaWrapper.disconnect((currentConnection == null) || !currentConnection.isIPBased() ? disconnectOnlyIfNotIp : false);
                            findDevice(searchingListener, connectionTypes, forceReconnect, timeout);
                        }
                    } else {
                        ECLConnectionConfiguration connectionConfiguration = ECLConnectionConfiguration.getInstance();

                        // The service listener below captures this list, so on that path PCL is
                        // added only when the service reports that it has started.
                        Collection<RbaConnectionMethod> connectionMethods = new ArrayList<RbaConnectionMethod>();

                        // An INET configuration takes priority and ignores the requested
                        // connectionTypes.
                        if (connectionConfiguration.getMethod() == ECLConnectionMethod.INET) {
                            logger.debug("RBACardReaderProvider: Using INET: {}", connectionConfiguration);
                            connectionMethods.add(RbaConnectionMethod.INET);
                        } else if (cardReaderServiceEnabled) {
                            // On the service path the attempt waits for cardReaderServiceDidStart,
                            // and the return below ends this pass without calling tryConnect.
                            if (cardReaderService != null && cardReaderService.isCardReaderAvailable()) {
                                cardReaderService.setCardReaderServiceListener(new CardReaderServiceListener() {
                                    @Override
                                    public void cardReaderServiceDidStart() {
                                        dispatcher.postRunnable(() -> {
                                            logger.debug("RBACardReaderProvider: Using PCL");
                                            // On this path the list was empty, so RBAConnections
                                            // is given exactly {PCL}.
                                            connectionMethods.add(RbaConnectionMethod.PCL);
                                            connections.tryConnect(EnumSet.copyOf(connectionMethods));
                                        });
                                    }

                                    @Override
                                    public void cardReaderServiceDidStop() {
                                        dispatcher.postRunnable(() -> {
                                            // When the service stops, any live wrapper connection
                                            // is dropped on the dispatcher.
                                            if (rbaWrapper.isDeviceConnected()) {
                                                rbaWrapper.disconnect();
                                            }
                                        });
                                    }
                                });
                                try {
                                    cardReaderService.startCardReaderService();
                                } catch (RuntimeException e) {
                                    logger.error("RBACardReaderProvider: card reader service did not start", e);
                                    // A service that throws while starting ends the search with no
                                    // device.
                                    finishSearch(null);
                                }
                                return;
                            }
                            // With no service available it falls back to BLUETOOTH, and clears the
                            // old link so that ensureBluetoothListener builds a new one after
                            // connecting.
                            bluetoothConnection = null;
                            logger.debug("RBACardReaderProvider: Using BLUETOOTH: {}", connectionConfiguration);
                            connectionMethods.add(RbaConnectionMethod.BLUETOOTH);
                        } else {
                            // For example, {WIRED, WIRELESS} gives USB_SERIAL, USB_HID and
                            // BLUETOOTH_SERIAL, which RBAConnections tries in the EnumSet's enum
                            // declaration order.
                            if (connectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
                                connectionMethods.add(RbaConnectionMethod.USB_SERIAL);
                                connectionMethods.add(RbaConnectionMethod.USB_HID);
                            }
                            if (connectionTypes.contains(ECLDeviceConnectionType.WIRELESS)) {
                                connectionMethods.add(RbaConnectionMethod.BLUETOOTH_SERIAL);
                            }
                            logger.debug("RBACardReaderProvider: Using {}: {}", connectionMethods, connectionConfiguration);
                        }
                        // The result comes back asynchronously through onDeviceConnect or
                        // onDeviceConnectFailure.
                        connections.tryConnect(EnumSet.copyOf(connectionMethods));
                    }
                }
            }
        });
    }

    @Override
    public void findPairableDevice(DeviceProviderSearchingListener searchingListener, int timeout) {
        // No pairing search is done; the listener is told on the dispatcher that the search is
        // over, with nothing found.
        dispatcher.postRunnable(() -> {
            searchingListener.deviceProviderSearchDone(RBACardReaderProvider.this);
        });
    }

    @Override
    public void stopFindingDevice() {
        // The lock makes clearing these fields atomic with the read-and-clear in finishSearch, so
        // a result that arrives later notifies nobody.
        synchronized (this) {
            if (limiter != null) {
                // The field is nulled before abandon is called, so it never points at an abandoned
                // limiter.
                AsynchronousLimiter l = limiter;
                limiter = null;
                l.abandon();
            }
            searchingListener = null;

            // stopConnecting is queued on the dispatcher behind any connect work that was already
            // posted.
            dispatcher.postRunnable(() -> {
                if (rbaWrapper != null) {
                    rbaWrapper.stopConnecting();
                }
            });
        }
    }

    /**
     * If the RBA has a connected device, and the name matches, and the connection mode (USB/Bluetooth)
     * matches, then the device is provided.
     *
     * @param name target name
     * @param connectionTypes target connection mode
     * @return the connect device or null
     */
    @Override
    public ECLCardReaderInterface provide(final String name, final EnumSet<ECLDeviceConnectionType> connectionTypes) {
        // WIRED is checked first, so a set holding both types always takes the wired branch; names
        // are compared case-insensitively.
        if (connectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
            if (this.cardReaderAttributes != null
                    && this.cardReaderAttributes.getName().equalsIgnoreCase(name)
                    && rbaWrapper.isDeviceConnected()) {

                // Each successful call builds a new RBACardReader and CardReader around the shared
                // wrapper.
                RBACardReader rbaCardReader = new RBACardReader(dispatcher, rbaWrapper, cardReaderAttributes, proxyConnectionListener);

                // wrap Ingenico's CardReader with CardReader interface
                return new CardReader(dispatcher, rbaCardReader);
            }
        } else if (connectionTypes.contains(ECLDeviceConnectionType.WIRELESS)) {
            // The wireless branch also needs a context, because ensureBluetoothListener uses it to
            // obtain the Bluetooth link.
            if (this.cardReaderAttributes != null
                    && this.cardReaderAttributes.getName().equalsIgnoreCase(name)
                    && rbaWrapper.isDeviceConnected()
                    && context != null) {
                ensureBluetoothListener();

                RBACardReader rbaCardReader = new RBACardReader(dispatcher, rbaWrapper, cardReaderAttributes,
                        proxyConnectionListener);

                // wrap Ingenico's CardReader with CardReader interface
                return new CardReader(dispatcher, rbaCardReader);
            }
        }

        // Also reached when connectionTypes holds neither type.
        return null;
    }

    /**
     * Returns early only when settings exist and are not BLUETOOTH; missing settings still go on
     * to create a listener.
     */
    private void ensureBluetoothListener() {
        ConnectivitySettings currentConnectivitySettings = connections.getCurrentConnectivitySettings();
        if (currentConnectivitySettings != null && currentConnectivitySettings.getConnectionMethod() != RbaConnectionMethod.BLUETOOTH) {
            logger.debug("no need to create bluetooth event listener for this connection type");
            return;
        }

        if (bluetoothConnection != null) {
            String rbaBluetoothName = rbaWrapper.getBluetoothName();
            // A link whose name differs from the wrapper's current Bluetooth name is dropped so
            // that one for the right device is built; a link with a null name is kept.
            if (bluetoothConnection.getName() != null && !bluetoothConnection.getName().equalsIgnoreCase(rbaBluetoothName)) {
                bluetoothConnection = null;
            }
        }
        if (bluetoothConnection == null) {
            String name = rbaWrapper.getBluetoothName();
            logger.debug("creating bluetooth event listener for device: {}", name);
            bluetoothConnection = ECLCommerce.commerceFactories.getConnections().getBluetoothConnection(context, name);
            bluetoothConnection.addConnectionListener(new ConnectionListener() {
                @Override
                public void onDisconnect() {
                    ConnectivitySettings currentConnection = connections.getCurrentConnectivitySettings();
                    // Events are ignored unless the current connection is Bluetooth, so a link
                    // left over from an earlier connection cannot drop a connection made by
                    // another method.
                    if (currentConnection instanceof BluetoothConnectivitySettings) {
                        logger.debug("onDisconnect");
                        rbaWrapper.disconnect();
                        // The wrapper is disconnected before it is told that the device went away.
                        rbaWrapper.onDeviceDisconnect();
                    }
                }

                @Override
                public void onBluetoothOff() {
                }

                @Override
                public void onBluetoothOn() {
                }
            });
        }
    }

    @Override
    public ECLDeviceProviderType getDeviceProviderType() {
        return ECLDeviceProviderType.RBA;
    }

    /**
     * Tries a Bluetooth connection once the limiter is acquired; otherwise ends the search.
     */
    private class RbaCardReaderFindListener implements AsynchronousLimiter.Listener {
        /**
         * Starts a Bluetooth attempt and keeps the limiter held; finishSearch releases it when the
         * result comes in.
         */
        @Override
        public void acquired() {
            bluetoothConnection = null;
            logger.debug("RBACardReaderProvider: Using BLUETOOTH: {}", ECLConnectionConfiguration.getInstance());
            connections.tryConnect(EnumSet.of(RbaConnectionMethod.BLUETOOTH));
        }

        @Override
        public void notAcquired() {
            // The limiter is cleared first, so the finishSearch below does not release a limiter
            // that was never acquired.
            limiter = null;
            finishSearch(null);
        }
    }

    // RBAConnectionListener

    @Override
    public void onReconnectingDevice(ECLConnectionMethod connectionMethod) {
        // The listener is copied under the lock and called outside it, so it can call back into
        // this provider without holding the lock.
        DeviceProviderSearchingListener listener;
        synchronized (this) {
            listener = searchingListener;
        }
        if (listener != null) {
            listener.uponSearchingDevice(connectionMethod);
        }
    }

    @Override
    public void onDeviceConnect(ECLCardReaderAttributes attributes, ConnectivitySettings connectivitySettings) {
        // RBAConnections stores the reported settings before calling back, so the connection type
        // here reflects the new connection.
        if (connections.getCurrentDeviceConnectionType() == ECLDeviceConnectionType.WIRELESS) {
            ensureBluetoothListener();
        }

        // Attributes are cached before finishSearch, so provide already succeeds when the
        // searching listener reacts to the found device.
        cardReaderAttributes = attributes;
        finishSearch(attributes);
    }

    @Override
    public void onDeviceConnectFailure(ECLCommerceError error) {
        // The error is not passed on; the search ends with done and no found.
        finishSearch(null);
    }

    @Override
    public void onDisconnect(boolean relinquishingExclusiveControl) {
        logger.info("******* RBACardReader onDisconnect *******");
        // After this, provide returns null and findDevice takes the connect path until the next
        // onDeviceConnect.
        cardReaderAttributes = null;
    }

    @Override
    public void onDisconnectForUpdate() {
        cardReaderAttributes = null;
    }

    /**
     * Guarantee that only one DeviceProviderSearchingListener gets notified.
     * Set the search listener to null; record what the listener was; notify the items to clean up.
     *
     * @param cardReaderAttributes the found card reader on success, or null on failure.
     */
    private void finishSearch(final ECLCardReaderAttributes cardReaderAttributes) {
        // Because the listener is read and nulled in one locked step, a second call, or one after
        // stopFindingDevice, notifies nobody.
        DeviceProviderSearchingListener listener;
        synchronized (this) {
            listener = this.searchingListener;
            this.searchingListener = null;
        }

        if (listener != null) {
            if (cardReaderAttributes != null) {
                // The connection type comes from RBAConnections and is null if it has no current
                // settings.
                ECLDeviceConnectionType connectionType = connections.getCurrentDeviceConnectionType();
                listener.deviceProviderSearchFound(this, cardReaderAttributes.getName(), connectionType);
            }

            // The limiter is released before done is sent, so the next search can acquire it.
            if (limiter != null) {
                limiter.release();
                limiter = null;
            }

            listener.deviceProviderSearchDone(this);
        }
    }

    @Override
    public List<ECLVersionInfo> getVersionInfos() {
        // Three version entries are returned in a fixed order.
        List<ECLVersionInfo> list = new ArrayList<>();
        list.add(new ECLVersionInfo("ingenico-rba", RBAVersionInfo.getIngenicoRbaVersion()));
        list.add(new ECLVersionInfo("ingenico-rba-wrapper", RBAVersionInfo.getIngenicoRbaWrapperVersion()));
        list.add(new ECLVersionInfo("RBA", IngenicoRbaWrapper.getRBAVersion()));
        return list;
    }

    @Override
    public ECLCardReaderInterface getDefaultDevice() {
        // This provider has no default device.
        return null;
    }
}
