/*
 * Runs while a Bluetooth reader is connected. On entry it reuses device information already held
 * in DeviceInformationHolder when that matches the active device's friendly name; otherwise it
 * clears the holder and fetches fresh information, then saves it and notifies listeners. A request
 * to connect elsewhere switches to a disconnecting-then-connecting state and resets the device. A
 * connect to the same name is answered from the held information, and a connect that arrives while
 * that information is still loading polls for it. A Bluetooth disconnect moves to
 * DisconnectedState, searches leave out audio, and pairing is refused.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory.RuaDeviceInformationListener;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.error.RuaWrapperError.CommunicationError;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothConnectedState implements ConnectivityState {
    private final static Logger logger = LoggerFactory.getLogger(BluetoothConnectedState.class);
    /**
     * This is the upper bound on polling attempts in waitForDeviceInformation. With 500 ms between
     * checks, it allows about 10 seconds before the connect is failed.
     */
    private static final int maxRetries = 20;

    @Override
    public void onEnter(final RuaConnectivityHelper ctx) {
        RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
        String deviceFriendlyName = ctx.getActiveDeviceFriendlyName();
        // if we already connected and have active device and its from the same bluetooth item, we don't have to retrieve device information
        if (deviceInformation != null && (deviceFriendlyName == null || deviceInformation.getDeviceName().equalsIgnoreCase(deviceFriendlyName))) {
            ctx.getRoamConfiguration().saveDeviceInformation(deviceInformation);
            ctx.notifyDeviceConnected(deviceInformation);
        } else {
            // The held information is cleared first, so connectToBluetoothDevice sees null while
            // the fetch runs and waits, instead of comparing against a stale name.
            DeviceInformationHolder.getInstance().setDeviceInformation(null);
            RuaDeviceInformationFactory.getDeviceInformation(true, ctx, new RuaDeviceInformationListener() {
                @Override
                public void ruaDeviceInformationRetrievalSucceeded(final RuaDeviceInformation targetDeviceInformation) {
                    // The update is posted to the handler. When a friendly name is known, it
                    // replaces the reported name before the information is stored, saved and
                    // announced.
                    ctx.getHandler().post(() -> {
                        // confirm case of bluetooth name
                        if (deviceFriendlyName != null) targetDeviceInformation.setDeviceName(deviceFriendlyName);
                        DeviceInformationHolder.getInstance().setDeviceInformation(targetDeviceInformation);
                        ctx.getRoamConfiguration().saveDeviceInformation(targetDeviceInformation);
                        ctx.notifyDeviceConnected(targetDeviceInformation);
                    });
                }
                @Override
                public void ruaDeviceInformationRetrievalFailed(final RuaWrapperError error) {
                    // The failure is reported, but the state is left unchanged.
                    ctx.getHandler().post(() -> ctx.notifyConnectFailure(error));
                }
            }, ctx.getDeviceManager());
        }
    }
    @Override
    public void onConnect(final RuaConnectivityHelper ctx, final ConnectivityType connectivityType) {
    }
    @Override
    public void onDisconnect(final RuaConnectivityHelper ctx, final ConnectivityType connectivityType) {
        if (connectivityType != ConnectivityType.BLUETOOTH) return;
        ctx.setConnectivityState(new DisconnectedState());
    }
    @Override
    public void onError(final RuaConnectivityHelper ctx, final RuaWrapperError error, final ConnectivityType connectivityType) {
    }
    @Override
    public void onExit(final RuaConnectivityHelper ctx) {
    }
    @Override
    public void connectToAudioDevice(final RuaConnectivityHelper ctx){
        // Switching to another transport goes through a combined disconnect-then-connect state
        // plus a reset. The state is set before the reset, so events the reset triggers reach the
        // new state.
        ctx.setConnectivityState(new DisconnectingThenAudioConnectingState());
        ctx.resetDevice();
    }
    @Override
    public void connectToUsbDevice(final RuaConnectivityHelper ctx, final String deviceName) {
        ctx.setConnectivityState(new DisconnectingThenUsbConnectingState());
        ctx.resetDevice();
    }
    /**
     * Polls every 500 ms while the held information is still null. Trace: attempt 1 schedules a
     * check, and each check that finds null calls the next attempt. Attempts 1 to 20 therefore
     * make 20 checks, and attempt 21 exceeds maxRetries and reports DeviceNotConnected.
     */
    private void waitForDeviceInformation(final RuaConnectivityHelper ctx, int attempt) {
        if (attempt > maxRetries) {
            logger.error("BluetoothConnectedState::waitForDeviceInformationToBeRetrieved - exceeded retries");
            ctx.notifyConnectFailure(CommunicationError.DeviceNotConnected);
            return;
        }
        // we appear to be connected, but we are still getting device information, lets wait until we get it, or until we timed out
        ctx.getHandler().postDelayed(() -> {
            if (DeviceInformationHolder.getInstance().getDeviceInformation() == null) {
                // we still havent gotten device information, lets keep waiting
                waitForDeviceInformation(ctx, attempt + 1);
            }
        }, 500);
    }
    @Override
    public void connectToBluetoothDevice(final RuaConnectivityHelper ctx, final String deviceNameOrAddress) {
        RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
        if (deviceInformation == null) {
            // we have connected, but getting device information is still in progress, lets do check again until timeout
            waitForDeviceInformation(ctx, 1);
        } else if (deviceInformation.getDeviceName().equalsIgnoreCase(deviceNameOrAddress)) {
            // The held name matches ignoring case, so the device is reported as connected again
            // without reconnecting.
            ctx.notifyDeviceConnected(DeviceInformationHolder.getInstance().getDeviceInformation());
        } else {
            // Any value that does not equal the held name ignoring case, such as an address, leads
            // to a disconnect and a fresh Bluetooth connect.
            ctx.setConnectivityState(new DisconnectingThenBluetoothConnectingState());
            ctx.resetDevice();
        }
    }
    @Override
    public void disconnect(final RuaConnectivityHelper ctx) {
        // An explicit disconnect goes through BluetoothDisconnectingState, which is set before the
        // reset.
        ctx.setConnectivityState(new BluetoothDisconnectingState());
        ctx.resetDevice();
    }
    @Override
    public void findDevices(final RuaConnectivityHelper ctx, final RuaDeviceFindListener listener, final EnumSet<ConnectivityType> connectivityTypes) {
        // The listener is stored on the helper before the search starts, so results from
        // startSearch can reach it.
        ctx.setFindListener(listener);
        // The passed set is changed in place, so the caller's EnumSet no longer contains AUDIO
        // after this call.
        connectivityTypes.remove(ConnectivityType.AUDIO);
        // we are already bluetooth connected, so audio is left out of the search
        ctx.startSearch(connectivityTypes);
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper ctx, RuaDeviceFindListener listener) {
        // No pairable devices are reported while Bluetooth is connected; the search finishes at
        // once.
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void pair(RuaConnectivityHelper ctx, RuaDevicePairingListener pairingListener) {
        pairingListener.devicePairingFailed(CommunicationError.DeviceFailedToPair);
    }

    @Override
    public void cancelFind(final RuaConnectivityHelper ctx) {
        // we are connected, no finding!
    }
    @Override
    public void pairingFinished(final RuaConnectivityHelper ctx) {
    }
    @Override
    public void getDeviceInformation(final RuaConnectivityHelper ctx) {
    }
}
