/*
 * Serves as an abstract base for states used while a device reset is under way, and ignores most
 * events and requests. Audio and USB connect requests replace it with a
 * disconnecting-then-connecting state. Bluetooth connect requests, searches and repeated
 * disconnects do nothing. Pairing requests are retried after one second against whatever state is
 * current then.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.EnumSet;

public abstract class DisconnectingState implements ConnectivityState {
    @Override
    public void onEnter(final RuaConnectivityHelper ctx){
    }
    @Override
    public void onConnect(final RuaConnectivityHelper ctx, final ConnectivityType connectivityType) {

    }
    @Override
    public void connectToAudioDevice(final RuaConnectivityHelper ctx){
        // Only the state is replaced; resetDevice is not called again here.
        ctx.setConnectivityState(new DisconnectingThenAudioConnectingState());
    }
    @Override
    public void connectToBluetoothDevice(final RuaConnectivityHelper ctx, final String deviceNameOrAddress) {

    }
    @Override
    public void connectToUsbDevice(final RuaConnectivityHelper ctx, final String deviceName) {
        ctx.setConnectivityState(new DisconnectingThenUsbConnectingState());
    }
    @Override
    public void disconnect(final RuaConnectivityHelper ctx) {
        // we're currently disconnecting, ignore this
    }
    @Override
    public void findDevices(final RuaConnectivityHelper ctx, final RuaDeviceFindListener listener, final EnumSet<ConnectivityType> connectivityTypes) {
    }
    @Override
    public void findPairableDevices(RuaConnectivityHelper ctx, RuaDeviceFindListener listener) {
        // The pairable search ends at once with no results.
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void pair(RuaConnectivityHelper ctx, final RuaDevicePairingListener pairingListener) {
        Handler handler = new Handler();
        // new Handler() uses the calling thread's Looper. After a second the request goes to the
        // state current at that time, so it repeats each second for as long as this pair method is
        // still the one in use.
        handler.postDelayed(() -> ctx.getConnectivityState().pair(ctx, pairingListener), 1000);
    }

    @Override
    public void cancelFind(final RuaConnectivityHelper ctx) {
    }
    @Override
    public void onError(final RuaConnectivityHelper ctx, final RuaWrapperError error, final ConnectivityType connectivityType) {
    }
    @Override
    public void onDisconnect(final RuaConnectivityHelper ctx, final ConnectivityType connectivityType) {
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
