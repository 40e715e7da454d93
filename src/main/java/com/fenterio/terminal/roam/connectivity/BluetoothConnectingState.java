/*
 * Waits for a Bluetooth connection started from DisconnectedState to complete or fail. A Bluetooth
 * connect moves to BluetoothConnectedState, while a Bluetooth error or disconnect moves to
 * DisconnectedState, with errors reported first. Events for other transports are ignored.
 * Switching to audio or USB, or disconnecting, sets a disconnecting state and resets the device.
 * Searches are retried after a second, while pairing and pairable searches end at once.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.error.RuaWrapperError.CommunicationError;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothConnectingState implements ConnectivityState {
    private static final Logger logger = LoggerFactory.getLogger(BluetoothConnectingState.class);

    @Override
    public void onEnter(final RuaConnectivityHelper ctx) {
    }

    @Override
    public void onConnect(final RuaConnectivityHelper ctx, final ConnectivityType connectivityType) {
        // Only a Bluetooth connect completes this attempt; device information handling is left to
        // BluetoothConnectedState.
        if (connectivityType != ConnectivityType.BLUETOOTH) return;
        ctx.setConnectivityState(new BluetoothConnectedState());
    }
    @Override
    public void onError(final RuaConnectivityHelper ctx, final RuaWrapperError error, final ConnectivityType connectivityType) {
        if (connectivityType != ConnectivityType.BLUETOOTH) return;
        // The failure goes to listeners before the move to DisconnectedState.
        ctx.notifyConnectFailure(error);
        ctx.setConnectivityState(new DisconnectedState());
    }
    @Override
    public void onDisconnect(final RuaConnectivityHelper ctx, final ConnectivityType connectivityType) {
        // Events from any other transport are ignored here, not only audio ones.
        if (connectivityType != ConnectivityType.BLUETOOTH) {
            logger.debug("onDisconnect for AUDIO but we are connecting for BT");
            return;
        }
        ctx.setConnectivityState(new DisconnectedState());
    }
    @Override
    public void connectToAudioDevice(final RuaConnectivityHelper ctx){
        ctx.setConnectivityState(new DisconnectingThenAudioConnectingState());
        // The state changes before resetDevice, so events caused by the reset reach the new state.
        ctx.resetDevice();
    }
    @Override
    public void connectToBluetoothDevice(final RuaConnectivityHelper ctx, final String deviceNameOrAddress) {
    }
    @Override
    public void connectToUsbDevice(final RuaConnectivityHelper ctx, final String deviceName) {
        ctx.setConnectivityState(new DisconnectingThenUsbConnectingState());
        ctx.resetDevice();
    }
    @Override
    public void disconnect(final RuaConnectivityHelper ctx) {
        ctx.setConnectivityState(new BluetoothDisconnectingState());
        ctx.resetDevice();
    }
    @Override
    public void findDevices(final RuaConnectivityHelper ctx, final RuaDeviceFindListener listener, final EnumSet<ConnectivityType> connectivityTypes) {
        // if we are trying to connect, lets just wait until we timeout or connect
        Handler handler = new Handler();
        // new Handler() uses the calling thread's Looper. After one second the search is handed
        // back to the helper, so the state current at that time decides; while the connect is
        // still in progress, this repeats every second.
        handler.postDelayed(() -> ctx.findDevices(listener, connectivityTypes), 1000);
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper ctx, RuaDeviceFindListener listener) {
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void pair(RuaConnectivityHelper ctx, RuaDevicePairingListener pairingListener) {
        // Pairing is refused outright during a Bluetooth connect, with DeviceFailedToPair.
        pairingListener.devicePairingFailed(CommunicationError.DeviceFailedToPair);
    }

    @Override
    public void cancelFind(final RuaConnectivityHelper ctx) {
    }
    @Override
    public void onExit(final RuaConnectivityHelper ctx) {
    }
    @Override
    public void pairingFinished(final RuaConnectivityHelper ctx) {
    }
    @Override
    public void getDeviceInformation(final RuaConnectivityHelper ctx) {
    }
}
