/*
 * Manages a card reader's connection over the audio jack, Bluetooth or USB. Public calls post
 * their work to a handler, and that work runs the current ConnectivityState object under
 * stateLock; the state objects call back into this helper to search, pair, notify listeners and
 * switch state. A search fills devicesByName, keyed by friendly name, and connect and setDevice
 * later look names up there, so every name except the audio-jack name must come from an earlier
 * search. Pairing registers a bond-state receiver and uses the pairingInProgress flag so that only
 * the first result of an attempt reaches the listener. The Android context must be set through
 * setAndroidContext before searching, pairing or checking for a headset.
 */
package com.fenterio.terminal.roam.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.Toast;

import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.RuaCardReaderConnectionIndicator;
import com.fenterio.terminal.roam.RuaWrapperConnectionListener;
import com.fenterio.terminal.roam.RuaDeviceInfoHolder;
import com.fenterio.terminal.roam.RuaManager;
import com.fenterio.terminal.roam.RuaDeviceResponseHandler;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.data.Device;

import deckard.android.os.AndroidHandler;
import deckard.os.Handler;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuaConnectivityHelper
{
    final static boolean verbose = true;

    final static Logger logger =  LoggerFactory.getLogger(RuaConnectivityHelper.class);

    private final RoamConfiguration roamConfiguration;
    
    /**
     * startSearch passes this to the library search, and startPairing, the pairing result methods
     * and isWiredHeadsetConnected call methods on it directly, so it has to be set before any of
     * those run.
     */
    Context context; // used for toasts, receiver registration and device search

    /**
     * Only stored and returned here; it is read through getConnectivitySettings.
     */
    private ConnectivitySettings connectivitySettings = null;

    /**
     * Keys come from friendlyNameOf: USB readers are stored as "RP457c USB (identifier)" and other
     * readers under their reported name. A later device with the same key replaces the earlier
     * one, and each search run clears the whole map first.
     */
    private final HashMap<String, Device> devicesByName = new HashMap<String, Device>();

    /**
     * Guards connectionListeners so that the duplicate check and the add in
     * addRuaWrapperConnectionListener happen as one step, and so notifiers can take a consistent
     * snapshot.
     */
    private final Object listenerLock = new Object();

    private final Vector<RuaWrapperConnectionListener> connectionListeners = new Vector<>();

    /**
     * Created lazily by getStateNotifier and then reused, so the same object is attached to
     * whichever status handler setDevice activates.
     */
    private DeviceConnectionStatusHandler stateNotifier = null;

    /**
     * Every call into connectivityState and every state swap takes this lock, so state methods
     * never run concurrently with each other.
     */
    private final Object stateLock = new Object();

    /**
     * The current state object; the helper starts disconnected, and setConnectivityState is the
     * only method here that replaces it.
     */
    private ConnectivityState connectivityState = new DisconnectedState();

    /**
     * The listener for the current search. handleDeviceFound reports results to it, and the
     * discovery-complete task sets it back to null after reporting that the search is done.
     */
    RuaDeviceFindListener findListener = null;

    /**
     * Stored by startPairing and read by bondStateReceiver when a bond broadcast arrives.
     */
    private RuaDevicePairingListener pairingListener = null;

    /**
     * Work from public entry points and from library callbacks is posted here instead of running
     * on the caller's thread.
     */
    final Handler handler = new AndroidHandler();

    /**
     * Stays UNSET until the state notifier first reports a connect or a disconnect.
     */
    private RuaCardReaderConnectionIndicator cardReaderConnectionIndicator = RuaCardReaderConnectionIndicator.UNSET;

    /**
     * There is one status handler per transport: selectStatusHandler picks between audio and
     * Bluetooth for response handlers, and setDevice picks the one it hands to RuaManager.
     */
    private final RuaDeviceStatusHandler audioStatusHandler;
    private final RuaDeviceStatusHandler bluetoothStatusHandler;
    private final RuaDeviceStatusHandler usbStatusHandler;

    /**
     * Guards pairingInProgress. startPairing sets the flag, and whichever of
     * notifyPairingSucceeded or notifyPairingFailed clears it first delivers the result.
     */
    private final Object pairingLock = new Object();
    private Boolean pairingInProgress = false;

    /**
     * The %s is replaced with the device identifier; for example, identifier "A1" gives "RP457c
     * USB (A1)".
     */
    private static final String usbNameFormat = "RP457c USB (%s)";

    /**
     * Name of the audio-jack reader. It is never looked up in devicesByName. connect matches it
     * case-sensitively, while pair and setDevice ignore case.
     */
    public static final String AUDIO_JACK_NAME = "RP457c Audio";

    /**
     * A search moves from STOPPED to STARTING in findDevices, then to FINDING_BLUETOOTH_DEVICES or
     * FINDING_USB_DEVICES in startSearch, and back to STOPPED on completion or in stopFind.
     */
    enum FIND_DEVICE_STATE {
        STOPPED,
        STARTING,
        FINDING_AUDIO_DEVICE,
        FINDING_BLUETOOTH_DEVICES,
        FINDING_USB_DEVICES
    }

    /**
     * setDevice returns FAILED_TO_ACTIVATE for a null or unknown name or when RuaManager refuses
     * to activate the reader. It returns FAILED_TO_INITIALIZE when the active manager cannot be
     * initialized.
     */
    public enum SET_DEVICE_RESULT {
        SUCCEEDED,
        FAILED_TO_ACTIVATE,
        FAILED_TO_INITIALIZE
    }

    /**
     * Guards findDeviceState, which is read and written both from callers' threads and from posted
     * tasks.
     */
    final Object findLock = new Object();
    FIND_DEVICE_STATE findDeviceState = FIND_DEVICE_STATE.STOPPED;


    /**
     * This receiver is registered only for the length of a pairing attempt. Bond states other than
     * BONDED and NONE, such as BONDING, fall through and are ignored.
     */
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null)
                return;

            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // A missing extra yields -1, and the check below drops such broadcasts.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

                if (state < 0)
                    return;

                if (state == BluetoothDevice.BOND_BONDED) {
                    onBondCompleted(RuaConnectivityHelper.this, pairingListener);
                } else if (state == BluetoothDevice.BOND_NONE) {
                    // BOND_NONE counts as a failed pairing; notifyPairingFailed discards it if no
                    // pairing attempt is in progress.
                    notifyPairingFailed(pairingListener, RuaWrapperError.CommunicationError.DeviceFailedToPair);
                }
            }
        }
    };

    /**
     * Static forwarder to notifyPairingSucceeded, used by the bond receiver when the bond
     * completes.
     */
    static void onBondCompleted(RuaConnectivityHelper helper, RuaDevicePairingListener listener) {
        helper.notifyPairingSucceeded(listener);
    }

    /**
     * Builds the three transport status handlers and attaches to each a listener that applies the
     * configured command timeout once that transport connects.
     */
    public RuaConnectivityHelper(RoamConfiguration roamConfiguration)
    {
        this.roamConfiguration = roamConfiguration;

        final RuaConnectivityHelper helper = this;

        audioStatusHandler = new RuaDeviceStatusHandler(ConnectivitySettings.ConnectivityType.AUDIO);
        bluetoothStatusHandler = new RuaDeviceStatusHandler(ConnectivitySettings.ConnectivityType.BLUETOOTH);
        usbStatusHandler = new RuaDeviceStatusHandler(ConnectivitySettings.ConnectivityType.USB);

        audioStatusHandler.addRuaWrapperConnectionListener(new DeviceConnectionStatusHandler() {
            @Override
            public void onConnected(ConnectivitySettings.ConnectivityType connectionType)
            {
                // Each listener checks the type it receives and acts only for its own transport.
                if (connectionType == ConnectivitySettings.ConnectivityType.AUDIO)
                {
                    int commandTimeout = helper.roamConfiguration.getCommandTimeout();

                    RuaManager.getInstance().getDeviceManager().getConfigurationManager().setCommandTimeout(commandTimeout);
                    // Only the audio path also sets the wrapper's response timeout, two units
                    // longer than the reader's command timeout; for example, a command timeout of
                    // 10 gives a response timeout of 12.
                    RuaDeviceResponseHandler.setResponseTimeout(commandTimeout + 2);
                }
            }

            @Override
            public void onDisconnected(ConnectivitySettings.ConnectivityType connectionType)
            {

            }

            @Override
            public void onError(String error, ConnectivitySettings.ConnectivityType connectionType)
            {

            }
        });

        bluetoothStatusHandler.addRuaWrapperConnectionListener(new DeviceConnectionStatusHandler() {
            @Override
            public void onConnected(ConnectivitySettings.ConnectivityType connectionType)
            {
                if (connectionType == ConnectivitySettings.ConnectivityType.BLUETOOTH)
                {
                    // The Bluetooth path sets only the reader's command timeout and leaves the
                    // response timeout as it is.
                    RuaManager.getInstance().getDeviceManager().getConfigurationManager().setCommandTimeout(helper.roamConfiguration.getCommandTimeout());
                }
            }

            @Override
            public void onDisconnected(ConnectivitySettings.ConnectivityType connectionType)
            {

            }

            @Override
            public void onError(String error, ConnectivitySettings.ConnectivityType connectionType)
            {

            }
        });

        usbStatusHandler.addRuaWrapperConnectionListener(new DeviceConnectionStatusHandler() {
            @Override
            public void onConnected(ConnectivitySettings.ConnectivityType connectionType)
            {
                if (connectionType == ConnectivitySettings.ConnectivityType.USB)
                {
                    RuaManager.getInstance().getDeviceManager().getConfigurationManager().setCommandTimeout(helper.roamConfiguration.getCommandTimeout());
                }
            }

            @Override
            public void onDisconnected(ConnectivitySettings.ConnectivityType connectionType)
            {

            }

            @Override
            public void onError(String error, ConnectivitySettings.ConnectivityType connectionType)
            {

            }
        });
    }

    RoamConfiguration getRoamConfiguration()
    {
        return roamConfiguration;
    }

    ConnectivitySettings getConnectivitySettings()
    {
        return connectivitySettings;
    }

     /**
      * Fetched from the RuaManager singleton on each call instead of being cached.
      */
     DeviceManager getDeviceManager()
    {
        return  RuaManager.getInstance().getDeviceManager();
    }

    void setFindListener(RuaDeviceFindListener findListener) {
        this.findListener = findListener;
    }

    RuaDeviceFindListener getFindListener()
    {
        return findListener;
    }

     FIND_DEVICE_STATE getFindDeviceState() {
        return findDeviceState;
    }

     void setFindDeviceState(FIND_DEVICE_STATE findDeviceState) {
        this.findDeviceState = findDeviceState;
    }

    private void setPairingListener(RuaDevicePairingListener pairingListener) {
        this.pairingListener = pairingListener;
    }

     RuaDevicePairingListener getPairingListener() {
        return pairingListener;
    }

    Handler getHandler()
    {
        return handler;
    }

     ConnectivityState getConnectivityState()
    {
        return connectivityState;
    }

    /**
     * Uses the Bluetooth handler whenever RuaManager reports Bluetooth active and the audio
     * handler otherwise; the USB handler is never returned here.
     */
    private RuaDeviceStatusHandler selectStatusHandler()
    {
        if (RuaManager.getInstance().isBluetoothActive())
        {
            return bluetoothStatusHandler;
        }

        return audioStatusHandler;
    }

    public String getFenterioConfigVersion() {
        return getRoamConfiguration().getFenterioConfigVersion();
    }

    /**
     * The Parameter.Command entry is cast to Command. A missing entry passes null, and a value of
     * another type throws ClassCastException.
     */
    public RuaDeviceResponseHandler createRuaDeviceResponseHandler(DeviceResponseHandler deviceResponseHandler, Map<Parameter, Object> params)
    {
        return new RuaDeviceResponseHandler(deviceResponseHandler, selectStatusHandler(), (Command)params.get(Parameter.Command));
    }

    public RuaDeviceResponseHandler createRuaDeviceResponseHandler(DeviceResponseHandler deviceResponseHandler)
    {
        return new RuaDeviceResponseHandler(deviceResponseHandler, selectStatusHandler());
    }

    /**
     * Adding a listener that is already present does nothing, so each listener receives each event
     * once.
     */
    public void addRuaWrapperConnectionListener(RuaWrapperConnectionListener listener)
    {
        synchronized (listenerLock)
        {
            if(connectionListeners.contains(listener))
            {
                return;
            }

            connectionListeners.add(listener);
        }
    }

    public void removeRuaWrapperConnectionListener(RuaWrapperConnectionListener listener) {

        synchronized (listenerLock)
        {
            connectionListeners.remove(listener);
        }
    }

    public void setAndroidContext(Context ctx) {
        this.context = ctx;
    }

    public void setConnectivitySettings(ConnectivitySettings settings) {
        this.connectivitySettings = settings;
    }

    /**
     * Returns true only when pairing is supported and the MAC address is not already bonded. For
     * example, (true, an address already bonded) gives false, and (true, null) gives true because
     * a null address never counts as bonded.
     */
    public boolean capableOfPairing(boolean pairingSupported, String macAddress) {

        if (pairingSupported == false) {

            return false;
        } else if (isDeviceBonded(macAddress)) {
            return false; // already bonded
        }
        return pairingSupported;
    }

    /**
     * Compares the address case-insensitively against the default adapter's bonded devices. It
     * returns false when the address is null or the device has no Bluetooth adapter.
     */
    private boolean isDeviceBonded(String macAddress) {
        if (macAddress == null)
            return false;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            return false;
        }

        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices(); // Get a set of currently paired devices

        // Look for a paired device with the given address
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equalsIgnoreCase(macAddress)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Works in two phases. First it claims the search synchronously by moving findDeviceState from
     * STOPPED to STARTING, and a second caller during a running search gets an immediate done
     * callback instead. Then a posted task checks whether stopFind cancelled the search in the
     * meantime before handing it to the current state.
     */
    public void findDevices(final RuaDeviceFindListener findListener, final EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {

        logger.debug("RuaConnectivityHelper::findDevices");

        final RuaConnectivityHelper helper = this;

        synchronized (findLock) {
            if (RuaConnectivityHelper.this.findDeviceState != FIND_DEVICE_STATE.STOPPED) {
                logger.debug("RuaConnectivityHelper::findDevices one already in progress");
                // The rejected caller gets no results; the running search continues with its own
                // listener.
                findListener.ruaDeviceSearchDone();
                return;
            }
            RuaConnectivityHelper.this.findDeviceState = FIND_DEVICE_STATE.STARTING;
        }

        handler.post(() -> {

            synchronized (findLock) {
                // stopFind run between the claim and this task leaves STARTING reset to STOPPED,
                // so this caller is told the search is done without searching.
                if (RuaConnectivityHelper.this.findDeviceState == FIND_DEVICE_STATE.STOPPED) {
                    logger.debug("RuaConnectivityHelper::findDevices was canceled so stop search for audio");
                    findListener.ruaDeviceSearchDone();
                    return;
                }
            }

            synchronized (stateLock)
            {
                connectivityState.findDevices(helper, findListener, connectivityTypes);
            }
        });
    }

    void clearDevices()
    {
        devicesByName.clear();
    }

    /**
     * Stores the device under its friendly name, then reports that name and the converted
     * transport type. The listener field is read once into a local, so the null check and the call
     * see the same object even if completion clears the field.
     */
    private void handleDeviceFound(final Device device)
    {
        String name = friendlyNameOf(device);

        devicesByName.put(name, device);

        logger.debug("[handleDeviceIsGood] Conn Type [{}] - Name [{}] - Friendly Name [{}]",
                device.getConnectionType().name(), device.getName(), name);

        ConnectivitySettings.ConnectivityType connType = convertFromRuaCommunicationType(device.getConnectionType());

        RuaDeviceFindListener findListener = RuaConnectivityHelper.this.findListener;

        if (findListener != null) {
            findListener.ruaDeviceFound(name, connType);
        }
    }

    /**
     * Searches for USB readers and, when Bluetooth is available and requested,
     * for paired Bluetooth readers.
     */
    void startSearch(final EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes)
    {
        // Runs the whole search on the handler under findLock. It clears old results, chooses
        // between a Bluetooth search and a USB search based on the requested types and the
        // adapter, and filters each discovery by transport, name and bond state. A discovered USB
        // reader ends the search through stopFind.
        logger.debug("[doRoamSearchDevices] entering method - searching for types: {}", connectivityTypes);

        // Filled once before the search starts; discovered Bluetooth readers are accepted only if
        // their name matches one of these.
        final HashSet<BluetoothDevice> bondedDevices = new HashSet<BluetoothDevice>();

        // A one-element array so the inner listener can read the decision made here. It stays
        // UNKNOWN when Bluetooth is not requested, which leads to the USB search below.
        final ECLTriState[] bluetoothIsRequiredForScanning = new ECLTriState[] { ECLTriState.UNKNOWN };

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {

                synchronized (findLock) {

                    // Old results are cleared before any early return, so even a call with no
                    // types empties the map.
                    clearDevices();

                    if (connectivityTypes == null || connectivityTypes.isEmpty()) {

                        logger.debug("[doRoamSearchDevices] No connectivity types specified, ending search.");

                        RuaConnectivityHelper.this.findDeviceState = FIND_DEVICE_STATE.STOPPED;

                        findListener.ruaDeviceSearchDone();

                        return;
                    }

                    // A stop requested since findDevices ends the run here without another done
                    // callback.
                    if (RuaConnectivityHelper.this.findDeviceState == FIND_DEVICE_STATE.STOPPED) {

                        logger.debug("[doRoamSearchDevices] Search stop requested, ending search.");

                        return;
                    }

                    if (connectivityTypes.contains(ConnectivitySettings.ConnectivityType.BLUETOOTH)) {
                        // True when BLUETOOTH is the only type requested; if Bluetooth is then
                        // unavailable, there is nothing left to search.
                        boolean bluetoothOnly = connectivityTypes.size() == 1;

                        boolean bluetoothSearchSupported = isBluetoothSearchSupported();

                        if (bluetoothSearchSupported) {
                            logger.debug("[doRoamSearchDevices] Bluetooth search results will be included.");
                            bluetoothIsRequiredForScanning[0] = ECLTriState.YES;
                        } else {
                            if (bluetoothOnly) {
                                logger.debug("[doRoamSearchDevices] Only Bluetooth requested and not available, ending search");

                                RuaConnectivityHelper.this.findDeviceState = FIND_DEVICE_STATE.STOPPED;
                                findListener.ruaDeviceSearchDone();
                                return;
                            } else {
                                logger.debug("[doRoamSearchDevices] Bluetooth search results will NOT be included.");
                                // If Bluetooth was requested together with other types but is
                                // unavailable, the run continues as a USB-only search.
                                bluetoothIsRequiredForScanning[0] = ECLTriState.NO;
                            }
                        }

                        BluetoothAdapter bluetoothAdapter = null;

                        if (bluetoothIsRequiredForScanning[0] == ECLTriState.YES) {
                            logger.debug("[doRoamSearchDevices] Getting bonded Bluetooth devices.");
                            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            // The adapter is non-null here because isBluetoothSearchSupported
                            // returns true only when an adapter exists and is enabled.
                            bondedDevices.addAll(bluetoothAdapter.getBondedDevices()); // Get a set of currently paired devices
                        }
                    }

                    // Attempt to search as specified by the connectivity type filter.

                    SearchListener searchListener = new SearchListener()
                    {
                        @Override
                        public void onDeviceDiscovered(final Device device)
                        {
                            logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Conn Type [{}] - Name [{}]",
                                    device.getConnectionType().name(), device.getName());

                            // Each discovery is moved to the handler and checked against STOPPED,
                            // so devices reported after a cancellation are dropped.
                            handler.post(() -> {
                                synchronized (findLock) {
                                    if (RuaConnectivityHelper.this.findDeviceState == FIND_DEVICE_STATE.STOPPED) {

                                        logger.debug("[doRoamSearchDevices] finding was canceled so ignore device discovered");

                                        return;
                                    }
                                }

                                String deviceName = device.getName();

                                // Audio-jack readers reported by the search are ignored; the audio
                                // reader is reached by name instead.
                                if (device.getConnectionType() == CommunicationType.AudioJack) {

                                    logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Audio found, but not used here.");
                                } else if (device.getConnectionType() == CommunicationType.Usb) {
                                    if (connectivityTypes.contains(ConnectivitySettings.ConnectivityType.USB)) {
                                        logger.debug("[doRoamSearchDevices] onDeviceDiscovered - USB found [{}]", deviceName);
                                        handleDeviceFound(device);
                                        // Passing this listener makes stopFind cancel the library
                                        // search and call this listener's onDiscoveryComplete,
                                        // which in turn delivers the done callback.
                                        stopFind(this);
                                    } else {
                                        logger.debug("[doRoamSearchDevices] onDeviceDiscovered - USB found, but discarding [{}]", deviceName);
                                    }
                                } else if (device.getConnectionType() == CommunicationType.Bluetooth) {
                                    if (bluetoothIsRequiredForScanning[0] == ECLTriState.YES) {
                                        logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth found [{}]", deviceName);

                                        // A Bluetooth device is accepted only if its name starts
                                        // with "POGO" or "RP" and it also matches, ignoring case,
                                        // the name of an already bonded device. For example, an
                                        // unbonded "RP457c" is logged and skipped.
                                        if (deviceName != null && (deviceName.startsWith("POGO") || deviceName.startsWith("RP"))) {
                                            boolean found = false;

                                            if (bondedDevices.size() > 0) {
                                                for (BluetoothDevice bluetoothDevice : bondedDevices) {
                                                    if (deviceName.equalsIgnoreCase(bluetoothDevice.getName())) {
                                                        found = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (found) {
                                                handleDeviceFound(device);
                                            } else {
                                                logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth device not paired [{}]", deviceName);
                                            }
                                        } else {
                                            logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth device is not Roam [{}]", deviceName);
                                        }
                                    } else {
                                        logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth found, but discarding [{}]", deviceName);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDiscoveryComplete()
                        {
                            logger.debug("[doRoamSearchDevices] onDiscoveryComplete");

                            // The posted task records whether a search was actively running and
                            // forces the state to STOPPED. Only an active search with a listener
                            // still set reports done and clears the listener. If completion
                            // arrives twice, for example once from stopFind and once from the
                            // library, only the first reports.
                            handler.post(() -> {
                                boolean wasFinding;

                                synchronized(findLock) {
                                    wasFinding = findDeviceState == FIND_DEVICE_STATE.FINDING_BLUETOOTH_DEVICES || findDeviceState == FIND_DEVICE_STATE.FINDING_USB_DEVICES;
                                    findDeviceState = FIND_DEVICE_STATE.STOPPED;
                                }

                                logger.debug("[doRoamSearchDevices] onDiscoveryComplete - wasFinding={}", wasFinding);

                                if (wasFinding && findListener != null) {
                                    findListener.ruaDeviceSearchDone();
                                    findListener = null;
                                }
                            });
                        }
                    };

                    // if bluetooth is required to be on, start searching for Bluetooth devices

                    if (bluetoothIsRequiredForScanning[0] == ECLTriState.YES) {

                        // The state is set before the search call so that discovery callbacks
                        // already see an active search.
                        RuaConnectivityHelper.this.findDeviceState = FIND_DEVICE_STATE.FINDING_BLUETOOTH_DEVICES;

                        getDeviceManager().searchDevices(context, true, searchListener);

                    }
                    // otherwise, start searching for Roam readers connected via USB interface

                    else {

                        RuaConnectivityHelper.this.findDeviceState = FIND_DEVICE_STATE.FINDING_USB_DEVICES;

                        // This USB search runs both when Bluetooth was not requested and when it
                        // was requested but is unavailable.
                        getDeviceManager().searchDevices(context, false, 0L,
                                (short) 0, (short) 0,
                                searchListener);
                    }
                }
            }
        });
    }

    /**
     * Returns true only if the device has a Bluetooth adapter and it is switched on.
     */
    final boolean isBluetoothSearchSupported()
    {
        boolean result = true;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            result = false;
            logger.debug("[isBluetoothDeviceSearchSupported] Device hardware does not support bluetooth.");
        } else if (!bluetoothAdapter.isEnabled()) {
            result = false;
            logger.debug("[isBluetoothDeviceSearchSupported] Bluetooth hardware is switched off.");
        }

        return result;
    }

    /**
     * Any other value, including null, maps to UNKNOWN.
     */
    public static ConnectivitySettings.ConnectivityType convertFromRuaCommunicationType(CommunicationType ct)
    {
        ConnectivitySettings.ConnectivityType result;

        if (ct == CommunicationType.AudioJack) {
            result = ConnectivitySettings.ConnectivityType.AUDIO;
        } else if (ct == CommunicationType.Bluetooth) {
            result = ConnectivitySettings.ConnectivityType.BLUETOOTH;
        } else if (ct == CommunicationType.Usb) {
            result = ConnectivitySettings.ConnectivityType.USB;
        } else {
            logger.debug("[convertFromRuaCommunicationType] Unknown connection type.");
            result = ConnectivitySettings.ConnectivityType.UNKNOWN;
        }

        return result;
    }

    /**
     * Runs on the handler. The listener always gets devicePairingStarted first. Any name other
     * than the audio-jack name, compared without case, then fails with DeviceNotConnected, and the
     * audio-jack name is handed to the current state under stateLock.
     */
    public void pair(String deviceName, final RuaDevicePairingListener listener)
    {
        logger.debug("RuaConnectivityHelper::pair, name({})", deviceName);

        final RuaConnectivityHelper helper = this;

        handler.post(() -> {
            listener.devicePairingStarted();

            if (!AUDIO_JACK_NAME.equalsIgnoreCase(deviceName))
            {
                logger.error("RuaConnectivityHelper::pair, not audio device so cannot pair");
                listener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceNotConnected);
                return;
            }

            synchronized (helper.stateLock)
            {
                helper.connectivityState.pair(helper, listener);
            }
        });
    }

    /**
     * Only the first result of an attempt gets past the flag check. The bond receiver is then
     * unregistered, tolerating the IllegalArgumentException raised when it was not registered. A
     * posted task clears capableOfPairing on the cached device information and lets the state
     * finish pairing before the listener hears of the success.
     */
    private void notifyPairingSucceeded(RuaDevicePairingListener listener) {

        synchronized (pairingLock) {

            // ignore multiple events
            if (pairingInProgress == false) {
                return;
            }

            pairingInProgress = false;
        }

        try {
            context.unregisterReceiver(bondStateReceiver);
        } catch (IllegalArgumentException ex) {
            // receiver was not registered
        }

        final RuaConnectivityHelper helper = this;

        // post to final target.
        handler.post(() -> {

            RuaDeviceInformation deviceInformation = RuaDeviceInfoHolder.getInstance().getDeviceInformation();

            if(deviceInformation != null) {
                deviceInformation.setCapableOfPairing(false);
            }

            synchronized (helper.stateLock) {
                helper.connectivityState.pairingFinished(helper);
            }

            // notify listener
            listener.devicePairingSucceeded();
        });
    }

    /**
     * Uses the same first-result gate and receiver removal as notifyPairingSucceeded. Here the
     * listener is told of the failure before the state's pairingFinished runs, the reverse of the
     * success path.
     */
    private void notifyPairingFailed(RuaDevicePairingListener listener, RuaWrapperError rwe) {

        synchronized (pairingLock) {

            // ignore multiple events
            if (pairingInProgress == false) {
                return;
            }

            pairingInProgress = false;
        }

        try {

            context.unregisterReceiver(bondStateReceiver);

        } catch (IllegalArgumentException ex) {
            // receiver was not registered
        }

        logger.debug("RuaConnectivityHelper::doPairing, on pair failed");

        final RuaConnectivityHelper helper = this;

        // post to final target
        handler.post(() -> {

            listener.devicePairingFailed(rwe);

            synchronized (helper.stateLock) {
                helper.connectivityState.pairingFinished(helper);
            }
        });
    }

    /**
     * Reads and sets the flag in one step, so a second concurrent attempt fails with
     * PairingInProgress and leaves the running attempt's flag untouched. The bond receiver is
     * registered before the pairing request is posted, so the broadcast that signals success can
     * be received.
     */
    void startPairing(final RuaDevicePairingListener listener) {

        logger.debug("RuaConnectivityHelper::doPairing, requesting pairing");

        boolean inprogress;

        synchronized (pairingLock) {
            inprogress = pairingInProgress;
            pairingInProgress = true;
        }

        if (inprogress) {
            listener.devicePairingFailed(RuaWrapperError.CommunicationError.PairingInProgress);
            return;
        }

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(bondStateReceiver, filter);

        setPairingListener(listener);

        handler.post(() -> {
            // Attempt to pair the reader; there will be result callbacks via RUA toward the AudioJackPairingListener.
            getDeviceManager().requestPairing(new AudioJackPairingListener()
            {
                @Override
                public void onPairConfirmation(String passkey, String detail)
                {
                    // The passkey is shown as a toast, and pairing is confirmed automatically
                    // without waiting for the user.
                    Toast.makeText(context, "Reader Passkey is " + passkey, Toast.LENGTH_LONG).show();
                    getDeviceManager().confirmPairing(true);
                    logger.debug("RuaConnectivityHelper::doPairing, onPairConfirmation");
                }

                @Override
                public void onPairSucceeded()
                {
                    // Success is taken from the bond-state broadcast instead, which calls
                    // notifyPairingSucceeded.
                    logger.debug("RuaConnectivityHelper::doPairing, onPairSucceeded called but wait for notification");
                }

                @Override
                public void onPairNotSupported()
                {
                    notifyPairingFailed(listener, RuaWrapperError.CommunicationError.DevicePairingNotSupported);
                }

                @Override
                public void onPairFailed()
                {

                    logger.debug("RuaConnectivityHelper::doPairing, onPairFailed");
                    notifyPairingFailed(listener, RuaWrapperError.CommunicationError.DeviceFailedToPair);
                }
            });

        });
    }

    /**
     * Listeners are copied under listenerLock and called outside it, so a listener can add or
     * remove listeners during the callback without blocking on the lock.
     */
    void notifyConnectFailure(RuaWrapperError error)
    {
        Vector< RuaWrapperConnectionListener > cv;
        synchronized (listenerLock)
        {
            cv = new Vector<>(connectionListeners);
        }

        for (RuaWrapperConnectionListener rwc : cv)
        {
            rwc.onDeviceConnectFailure(error);
        }
    }

    void notifyDeviceConnected(RuaDeviceInformation deviceInformation)
    {
        // copy so listeners are notified outside the lock

        Vector<RuaWrapperConnectionListener> cv;

        synchronized (listenerLock)
        {
            cv = new Vector<>(connectionListeners);
        }

        for (RuaWrapperConnectionListener rwc : cv)
        {
            rwc.onDeviceConnect(deviceInformation);
        }
    }

    void notifyDeviceDisconnected()
    {
        // copy so listeners are notified outside the lock

        Vector<RuaWrapperConnectionListener> cv;

        synchronized (listenerLock)
        {
            cv = new Vector<>(connectionListeners);
        }

        for (RuaWrapperConnectionListener rwc : cv)
        {
            rwc.onDeviceDisconnect();
        }
    }

    /**
     * A null name or the exact audio-jack name selects the audio reader. Any other name must come
     * from a previous search, otherwise listeners get DeviceNotConnected and the method returns
     * false. A true result only means the attempt was posted; the outcome reaches listeners later
     * through the state object.
     */
    public boolean connect(String deviceName)
    {

        Device device = null;

        CommunicationType ct;

        if ((deviceName == null) || (deviceName.equals(AUDIO_JACK_NAME))) {
            deviceName = AUDIO_JACK_NAME;
            ct = CommunicationType.AudioJack;

            logger.debug("[connect] Device name is null; defaulting to AUDIO device [{}]", AUDIO_JACK_NAME);
        } else {
            device = devicesByName.get(deviceName);

            if (device == null)
            {
                logger.debug("[connect] Unable to find device with name [{}]; aborting connecting attempt.", deviceName);
                notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
                return false;
            }

            ct = device.getConnectionType();
        }

        logger.debug("[connect] Attempt connection to device name [{}] w/comm type [{}]", deviceName, ct);

        if (ct == CommunicationType.AudioJack)
        {
            final RuaConnectivityHelper helper = this;

            handler.post(() -> {
                synchronized (helper.stateLock)
                {
                    connectivityState.connectToAudioDevice(helper);
                }
            });

            return true;
        }
        else if (ct == CommunicationType.Bluetooth)
        {
            final RuaConnectivityHelper helper = this;
            final Device connectDevice = device;

            handler.post(() -> {
                synchronized (helper.stateLock)
                {
                    // Bluetooth connects by the device's reported name.
                    connectivityState.connectToBluetoothDevice(helper, connectDevice.getName());
                }
            });

            return true;
        }
        else if (ct == CommunicationType.Usb)
        {
            final RuaConnectivityHelper helper = this;
            final Device connectDevice = device;

            handler.post(() -> {
                synchronized (helper.stateLock)
                {
                    // USB connects by friendly name, the same key under which the device is stored
                    // in devicesByName.
                    connectivityState.connectToUsbDevice(helper, friendlyNameOf(connectDevice));
                }
            });

            return true;
        }

        // A stored device with any other transport gets InvalidOperationParameters from all
        // listeners and a false return.
        logger.debug("[connect] Unknown connectivity type; aborting connection attempt.");

        // notify registered observers (for non-RUA specific connection problems)
        Vector<RuaWrapperConnectionListener> cv;
        synchronized (listenerLock)
        {
            cv = new Vector<>(connectionListeners);
        }

        for (RuaWrapperConnectionListener rwc : cv)
        {
            rwc.onDeviceConnectFailure(RuaWrapperError.GeneralError.InvalidOperationParameters);
        }

        return false;
    }

    /**
     * Posted to the handler, so it runs after any connect or search work already queued there.
     */
    public void disconnect()
    {
        logger.debug("RuaConnectivityHelper::disconnect");

        final RuaConnectivityHelper helper = this;

        handler.post(() ->
        {
            synchronized (stateLock)
            {
                connectivityState.disconnect(helper);
            }
        });
    }

    /**
     * The notifier's callbacks update the connection indicator right away on the calling thread,
     * then post the matching state transition under stateLock. Errors leave the indicator
     * unchanged and reach the state as GeneralError; the library's error text is only logged.
     */
    private DeviceConnectionStatusHandler getStateNotifier()
    {
        if (stateNotifier == null)
        {
            final RuaConnectivityHelper helper = this;

            stateNotifier = new DeviceConnectionStatusHandler()
            {
                @Override
                public void onConnected(final ConnectivitySettings.ConnectivityType connectionType)
                {
                    logger.debug("RuaConnectivityHelper::getStateNotifier onConnected {}", connectionType.toString());

                    RuaConnectivityHelper.this.setCardReaderConnectionIndicator(RuaCardReaderConnectionIndicator.CONNECTED);

                    RuaConnectivityHelper.this.handler.post(() ->
                    {
                        synchronized (RuaConnectivityHelper.this.stateLock)
                        {
                            RuaConnectivityHelper.this.connectivityState.onConnect(helper, connectionType);
                        }
                    });
                }

                @Override
                public void onDisconnected(final ConnectivitySettings.ConnectivityType connectionType)
                {
                    logger.debug("RuaConnectivityHelper::getStateNotifier onDisconnected {}", connectionType.toString());

                    RuaConnectivityHelper.this.setCardReaderConnectionIndicator(RuaCardReaderConnectionIndicator.DISCONNECTED);

                    RuaConnectivityHelper.this.handler.post(() ->
                    {
                        synchronized (RuaConnectivityHelper.this.stateLock)
                        {
                            RuaConnectivityHelper.this.connectivityState.onDisconnect(helper, connectionType);
                        }
                    });
                }

                @Override
                public void onError(final String error, final ConnectivitySettings.ConnectivityType connectionType)
                {
                    logger.debug("RuaConnectivityHelper::getStateNotifier onError, error({}), {}", error, connectionType.toString());

                    RuaConnectivityHelper.this.handler.post(() ->
                    {
                        synchronized (RuaConnectivityHelper.this.stateLock)
                        {
                            RuaConnectivityHelper.this.connectivityState.onError(helper, RuaWrapperError.GeneralError.GeneralError, connectionType);
                        }
                    });
                }
            };
        }

        return stateNotifier;
    }

    public SET_DEVICE_RESULT setAudioDevice()
    {
        return setDevice(AUDIO_JACK_NAME);
    }

    /**
     * Resolves the name, activates the reader through RuaManager, picks the USB handler for USB
     * readers and the Bluetooth handler for any other non-audio transport, attaches the state
     * notifier and initializes the active manager. Every name except the audio-jack name must
     * already be in devicesByName from a search.
     */
    SET_DEVICE_RESULT setDevice(String deviceName)
    {
        if (deviceName == null) {
            logger.error("[setDevice] Failed, device name is null.");
            return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
        }

        RuaDeviceStatusHandler managerWithListenerToUse = null;

        if (!AUDIO_JACK_NAME.equalsIgnoreCase(deviceName)) {

            // Case where USB or Bluetooth device.

            Device device = devicesByName.get(deviceName);

            if (device == null) {

                logger.error("[setDevice] Failed, retrieval by name returned null device.");

                return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
            }

            CommunicationType ct = device.getConnectionType();

            boolean deviceActivated = RuaManager.getInstance().activateDevice(device);

            if (deviceActivated) {

                // Pick the specific manager to be used at runtime for interaction with USB or Bluetooth reader.
                if (ct == CommunicationType.Usb) {

                    managerWithListenerToUse = this.usbStatusHandler;
                } else {

                    // Default to BT
                    managerWithListenerToUse = this.bluetoothStatusHandler;
                }
            } else {

                logger.error("[setDevice] Failed to activate device [{}] using comm [{}]", device.getName(), ct.name());

                return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
            }
        } else {

            // Case where Audio device.

            boolean audioActivated = RuaManager.getInstance().activateAudioDevice();

            if (audioActivated) {

                // Pick the specific manager to be used at runtime for interaction with Audio reader.
                managerWithListenerToUse = this.audioStatusHandler;
            } else {

                logger.error("[setDevice] Failed to activate audio device.");
                return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
            }
        }

        // Listener that's used to keep track of status; listeners may have been added so need to add this one too.

        managerWithListenerToUse.addRuaWrapperConnectionListener(getStateNotifier());

        boolean initialized = RuaManager.getInstance().initializeActiveManager(managerWithListenerToUse);

        if (!initialized) {

            logger.error("[setDevice] Failed to initialize active manager.");

            return SET_DEVICE_RESULT.FAILED_TO_INITIALIZE;
        }

        return SET_DEVICE_RESULT.SUCCEEDED;
    }

    public void findPairableDevices(final RuaDeviceFindListener findListener)
    {
        logger.debug("RuaConnectivityHelper::findPairableDevices");

        final RuaConnectivityHelper helper = this;

        handler.post(() -> {

            synchronized (stateLock)
            {
                connectivityState.findPairableDevices(helper, findListener);
            }

        });
    }

    /**
     * If a search is actively running, it cancels the library search. With a listener, it calls
     * that listener's onDiscoveryComplete, which later sets STOPPED and sends the done callback;
     * without one, it sets STOPPED directly. STARTING is also reset to STOPPED, which findDevices
     * and startSearch both check. The state's cancelFind is posted in every case.
     */
    public void stopFind(SearchListener searchListener)
    {
        final RuaConnectivityHelper helper = this;

        synchronized(findLock) {

            if (findDeviceState == FIND_DEVICE_STATE.FINDING_BLUETOOTH_DEVICES || findDeviceState == FIND_DEVICE_STATE.FINDING_USB_DEVICES) {

                getDeviceManager().cancelSearch();

                // If we are going to be stopping a previous search make sure that the updated listener
                // will be notified of callback so that cleanup will occur.
                if (searchListener != null) {

                    searchListener.onDiscoveryComplete();
                }
                else {

                    this.findDeviceState = FIND_DEVICE_STATE.STOPPED;
                }
            }
            else {

                this.findDeviceState = FIND_DEVICE_STATE.STOPPED;
            }

            handler.post(() -> {

                synchronized (stateLock) {

                    connectivityState.cancelFind(helper);
                }
            });
        }
    }

    /**
     * Swaps the state first, then calls onExit on the old state and onEnter on the new one, so
     * onEnter already sees the new state as current. Java monitors are reentrant, so state methods
     * that already hold stateLock can call this.
     */
    void setConnectivityState(ConnectivityState newState)
    {
        synchronized (stateLock)
        {
            logger.debug("RuaConnectivityHelper::setConnectivityState, oldState = {}, newState = {}", connectivityState.toString(), newState.toString());

            ConnectivityState oldState = connectivityState;

            connectivityState = newState;

            oldState.onExit(this);
            connectivityState.onEnter(this);
        }
    }

    /**
     * Returns null when RuaManager has no active device, because friendlyNameOf maps null to null.
     */
    public String getActiveDeviceFriendlyName()
    {
        return friendlyNameOf(RuaManager.getInstance().getActiveDevice());
    }

    void resetDevice()
    {
        RuaManager.getInstance().resetDevice();
    }

    /**
     * Returns false when the audio service is unavailable, as well as when no wired headset is
     * reported.
     */
    boolean isWiredHeadsetConnected()
    {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

    private String usbFriendlyName(Device d)
    {
        return String.format(usbNameFormat, d.getIdentifier());
    }

    /**
     * Maps null to null, a USB device to its formatted name, and any other device to its reported
     * name.
     */
    private String friendlyNameOf(Device d)
    {
        return d != null ? d.getConnectionType() == CommunicationType.Usb ? usbFriendlyName(d) : d.getName() : null;
    }

    /**
     * Called only from the state notifier's connect and disconnect callbacks.
     */
    private void setCardReaderConnectionIndicator(RuaCardReaderConnectionIndicator cardReaderConnectionIndicator)
    {
        this.cardReaderConnectionIndicator = cardReaderConnectionIndicator;
    }

    public RuaCardReaderConnectionIndicator getCardReaderConnectionIndicator() { return this.cardReaderConnectionIndicator; }
}
