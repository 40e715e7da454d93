/*
 * Waits for the wired audio reader to finish connecting after DisconnectedState has selected it. A
 * 10-second timer set in onEnter fails the attempt if neither a connect nor an error arrives. An
 * audio connect fetches device information and then moves to AudioConnectedState, while errors,
 * disconnects and the timeout end in DisconnectedState. Requests to search, find pairable devices
 * or pair are retried after one second instead of being handled here, and further connect requests
 * are ignored.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.PairingManager;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory.RuaDeviceInformationListener;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.error.RuaWrapperError.CommunicationError;

import java.util.EnumSet;

public class AudioConnectingState implements ConnectivityState {
    @Override
    public void onEnter(final RuaConnectivityHelper ctx) {
        // The instance is captured so the timer can tell whether this exact state is still
        // current. A later AudioConnectingState is a different object, so an older timer does not
        // fail it.
        ConnectivityState connectivityState = this;
        ctx.getHandler().postDelayed(() -> {
            if (ctx.getConnectivityState() == connectivityState) {
                // we timed out waiting for on connect or error
                onError(ctx, CommunicationError.DeviceNotConnected, ConnectivityType.AUDIO);
            }
        }, 10000);
    }

    @Override
    public void onConnect(final RuaConnectivityHelper ctx, final ConnectivityType connectivityType) {
        if (connectivityType != ConnectivityType.AUDIO) return;
        // Device information is fetched before any state change, so AudioConnectedState is set
        // only after the information has been stored and saved.
        RuaDeviceInformationFactory.getDeviceInformation(true, ctx, new RuaDeviceInformationListener() {
            @Override
            public void ruaDeviceInformationRetrievalSucceeded(final RuaDeviceInformation information) {
                ctx.getHandler().post(() -> {
                    // RP457c Audio is always the device name
                    information.setDeviceName("RP457c Audio");
                    DeviceInformationHolder.getInstance().setDeviceInformation(information);
                    ctx.getRoamConfiguration().saveDeviceInformation(information);
                    // The state is switched before notifyDeviceConnected, so listener code that
                    // reacts to the connection already sees AudioConnectedState.
                    ctx.setConnectivityState(new AudioConnectedState());
                    ctx.notifyDeviceConnected(information);
                });
            }
            @Override
            public void ruaDeviceInformationRetrievalFailed(final RuaWrapperError error) {
                ctx.getHandler().post(() -> {
                    ctx.notifyConnectFailure(error);
                    ctx.setConnectivityState(new DisconnectedState());
                });
            }
        }, ctx.getDeviceManager());
    }
    @Override
    public void onError(final RuaConnectivityHelper ctx, final RuaWrapperError error, final ConnectivityType connectivityType) {
        // Only audio errors end this attempt; errors for other connection types leave the attempt
        // and its timer running.
        if (connectivityType != ConnectivityType.AUDIO) return;
        ctx.notifyConnectFailure(error);
        ctx.setConnectivityState(new DisconnectedState());
    }
    @Override
    public void onDisconnect(final RuaConnectivityHelper ctx, final ConnectivityType connectivityType) {
        if (connectivityType != ConnectivityType.AUDIO) return;
        // somehow we disconnected
        ctx.setConnectivityState(new DisconnectedState());
    }
    @Override
    public void disconnect(final RuaConnectivityHelper ctx) {
        ctx.setConnectivityState(new AudioDisconnectingState());
        ctx.resetDevice();
    }
    @Override
    public void findDevices(final RuaConnectivityHelper ctx, final RuaDeviceFindListener listener, final EnumSet<ConnectivityType> connectivityTypes) {
        // if we are trying to connect, lets just wait until we timeout or connect to do this
        Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper. After one second the request goes
        // back through the helper, so the state current at that time handles it; while the connect
        // is still in progress, this repeats every second.
        handler.postDelayed(() -> ctx.findDevices(listener, connectivityTypes), 1000);
    }
    @Override
    public void findPairableDevices(final RuaConnectivityHelper ctx, final RuaDeviceFindListener listener) {
        // if we are trying to connect, lets just wait until we timeout or connect to do this
        Handler handler = new Handler();
        // The request is dispatched to the state current after the delay, not to this instance,
        // because the connect may have finished or failed in the meantime.
        handler.postDelayed(() -> ctx.getConnectivityState().findPairableDevices(ctx, listener), 1000);
    }
    @Override
    public void pairingFinished(final RuaConnectivityHelper ctx) {
        PairingManager.getInstance().onPairingFinished(ctx);
    }
    @Override
    public void pair(final RuaConnectivityHelper ctx, final RuaDevicePairingListener pairingListener) {
        // if we are trying to connect, lets just wait until we timeout or connect to do this
        Handler handler = new Handler();
        // Pairing is deferred in the same way, so the pairing listener is answered by whichever
        // state is current once the connect settles.
        handler.postDelayed(() -> ctx.getConnectivityState().pair(ctx, pairingListener), 1000);
    }
    @Override
    public void onExit(final RuaConnectivityHelper ctx) {
    }
    @Override
    public void cancelFind(final RuaConnectivityHelper ctx) {
    }
    @Override
    public void connectToAudioDevice(final RuaConnectivityHelper ctx){
    }
    @Override
    public void connectToBluetoothDevice(final RuaConnectivityHelper ctx, final String deviceNameOrAddress) {
    }
    @Override
    public void connectToUsbDevice(final RuaConnectivityHelper ctx, final String deviceName) {
    }
    @Override
    public void getDeviceInformation(final RuaConnectivityHelper ctx) {
    }
}
