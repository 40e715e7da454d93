/*
 * Handles the state in which the wired audio reader is connected. Events and requests arrive
 * through the helper passed as ctx. An audio disconnect drops to DisconnectedState, while an
 * explicit disconnect goes through AudioDisconnectingState and a device reset; Bluetooth and USB
 * connect requests are refused with AlreadyConnected. Device information is refreshed through
 * RuaDeviceInformationFactory, and each result is posted to the helper's handler before the shared
 * DeviceInformationHolder, the saved configuration and the listeners are updated. Searches report
 * only the one connected audio device, and pairing goes ahead only when the held device
 * information says pairing is possible.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.PairingManager;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory.RuaDeviceInformationListener;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.error.RuaWrapperError.CommunicationError;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioConnectedState implements ConnectivityState {
    private static final Logger logger = LoggerFactory.getLogger(AudioConnectedState.class);

    @Override
    public void onEnter(final RuaConnectivityHelper ctx) {
    }

    @Override
    public void onConnect(final RuaConnectivityHelper ctx, final ConnectivityType connectivityType) {
    }
    @Override
    public void onDisconnect(final RuaConnectivityHelper ctx, final ConnectivityType connectivityType) {
        // Disconnect events for any other connection type are ignored, so a Bluetooth or USB event
        // cannot end the audio connection.
        if (connectivityType != ConnectivityType.AUDIO) return;
        // we got disconnected, oops!
        ctx.setConnectivityState(new DisconnectedState());
    }
    @Override
    public void connectToAudioDevice(final RuaConnectivityHelper ctx){
        // already connected
        RuaDeviceInformationFactory.getDeviceInformation(true, ctx, new RuaDeviceInformationListener() {
            @Override
            public void ruaDeviceInformationRetrievalSucceeded(final RuaDeviceInformation information) {
                // Posting to the handler moves the holder, configuration and listener updates onto
                // the handler's thread, in the same order as the connecting path.
                ctx.getHandler().post(() -> {
                    // RP457c Audio is always the device name
                    information.setDeviceName("RP457c Audio");
                    DeviceInformationHolder.getInstance().setDeviceInformation(information);
                    ctx.getRoamConfiguration().saveDeviceInformation(information);
                    ctx.notifyDeviceConnected(information);
                });
            }
            @Override
            public void ruaDeviceInformationRetrievalFailed(final RuaWrapperError error) {
                ctx.getHandler().post(() -> {
                    // The failure is reported to listeners before the switch to DisconnectedState.
                    ctx.notifyConnectFailure(error);
                    ctx.setConnectivityState(new DisconnectedState());
                });
            }
        }, ctx.getDeviceManager());
    }
    @Override
    public void connectToBluetoothDevice(final RuaConnectivityHelper ctx, String deviceNameOrAddress) {
        ctx.notifyConnectFailure(CommunicationError.AlreadyConnected);
    }
    @Override
    public void connectToUsbDevice(final RuaConnectivityHelper ctx, String deviceName) {
        ctx.notifyConnectFailure(CommunicationError.AlreadyConnected);
    }
    @Override
    public void disconnect(final RuaConnectivityHelper ctx) {
        // The state is switched before the reset, so a disconnect event that follows the reset is
        // handled by AudioDisconnectingState and not by this state's onDisconnect, which would go
        // straight to DisconnectedState.
        ctx.setConnectivityState(new AudioDisconnectingState());
        ctx.resetDevice();
    }
    @Override
    public void findDevices(final RuaConnectivityHelper ctx, final RuaDeviceFindListener listener, final EnumSet<ConnectivityType> connectivityTypes) {
        // findLock guards the find state so that a stop and this check cannot interleave. If the
        // search was already stopped, the listener only gets searchDone; otherwise the state is
        // marked STOPPED here, so a second call just finishes.
        synchronized (ctx.findLock) {
            if (ctx.getFindDeviceState() == RuaConnectivityHelper.FIND_DEVICE_STATE.STOPPED) {
                listener.ruaDeviceSearchDone();
                return;
            }
            ctx.setFindDeviceState(RuaConnectivityHelper.FIND_DEVICE_STATE.STOPPED);
        }
        // the wired device is already connected, report only it
        ctx.clearDevices();
        listener.ruaDeviceFound("RP457c Audio", ConnectivityType.AUDIO);
        listener.ruaDeviceSearchDone();
    }
    @Override
    public void cancelFind(final RuaConnectivityHelper ctx) {
    }
    @Override
    public void findPairableDevices(final RuaConnectivityHelper ctx, final RuaDeviceFindListener listener) {
        RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
        if (deviceInformation != null) {
            // Pairing capability is recomputed from the MAC address on each call instead of
            // reusing the stored flag. When no device information is held, the listener gets only
            // searchDone.
            deviceInformation.setCapableOfPairing(ctx.capableOfPairing(true, deviceInformation.getMacAddress()));
            if (deviceInformation.isCapableOfPairing()) {
                listener.ruaDeviceFound("RP457c Audio", ConnectivityType.AUDIO);
            }
        }
        listener.ruaDeviceSearchDone();
    }
    @Override
    public void pairingFinished(final RuaConnectivityHelper ctx) {
        PairingManager.getInstance().onPairingFinished(ctx);
    }
    @Override
    public void pair(final RuaConnectivityHelper ctx, final RuaDevicePairingListener pairingListener) {
        RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
        if (deviceInformation != null) {
            // This uses the same capability check as findPairableDevices. A device that cannot
            // pair is reported as DeviceAlreadyPaired, while missing device information is
            // reported as DeviceFailedToPair.
            deviceInformation.setCapableOfPairing(ctx.capableOfPairing(true, deviceInformation.getMacAddress()));
            if (deviceInformation.isCapableOfPairing()) {
                ctx.startPairing(pairingListener);
            } else {
                logger.error("device already paired");
                pairingListener.devicePairingFailed(CommunicationError.DeviceAlreadyPaired);
            }
        } else {
            pairingListener.devicePairingFailed(CommunicationError.DeviceFailedToPair);
        }
    }
    @Override
    public void onError(final RuaConnectivityHelper ctx, final RuaWrapperError error, final ConnectivityType connectivityType) {
    }
    @Override
    public void onExit(final RuaConnectivityHelper ctx) {
    }
    @Override
    public void getDeviceInformation(final RuaConnectivityHelper ctx) {
    }
}
