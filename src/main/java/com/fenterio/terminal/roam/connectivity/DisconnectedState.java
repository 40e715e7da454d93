/*
 * Serves as the idle state when no reader is connected. On entry it clears the shared device
 * information and tells listeners about the disconnect. A connect request first selects the device
 * on the helper and moves to the matching connecting state only when that succeeds; otherwise it
 * reports DeviceNotConnected. Connect events that arrive without a request jump straight to a
 * connected state. Searching, finding pairable devices and pairing check for a wired headset first
 * and, when the audio device can be selected, hand off to audio states that connect and then do
 * the work.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.error.RuaWrapperError.CommunicationError;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DisconnectedState implements ConnectivityState {
    private static final Logger logger = LoggerFactory.getLogger(DisconnectedState.class);

    @Override
    public void onEnter(final RuaConnectivityHelper ctx) {
        // Clearing the holder means that states which read it later do not start from stale
        // information.
        DeviceInformationHolder.getInstance().setDeviceInformation(null);
        ctx.notifyDeviceDisconnected();
    }
    @Override
    public void onConnect(final RuaConnectivityHelper ctx, final ConnectivityType connectivityType) {
        // A connect event with no request in progress goes straight to the connected state for its
        // transport; other types, such as USB, are ignored here.
        if(connectivityType == ConnectivityType.AUDIO) {
            ctx.setConnectivityState(new AudioConnectedState());
        } else if(connectivityType == ConnectivityType.BLUETOOTH) {
            ctx.setConnectivityState(new BluetoothConnectedState());
        }
    }
    @Override
    public void onError(final RuaConnectivityHelper ctx, final RuaWrapperError error, final ConnectivityType connectivityType) {
    }
    @Override
    public void onDisconnect(final RuaConnectivityHelper ctx, final ConnectivityType connectivityType) {
        // we are already disconnected so just bail
    }
    @Override
    public void onExit(final RuaConnectivityHelper ctx){
    }
    @Override
    public void connectToAudioDevice(final RuaConnectivityHelper ctx){
        // Audio needs both a wired headset and a successful selection of the fixed audio device
        // name. The headset check runs first, so setDevice is not called when no headset is
        // present.
        if(!ctx.isWiredHeadsetConnected() || ctx.setDevice("RP457c Audio") != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            ctx.notifyConnectFailure(CommunicationError.DeviceNotConnected);
            return;
        }
        ctx.setConnectivityState(new AudioConnectingState());
    }
    @Override
    public void connectToBluetoothDevice(final RuaConnectivityHelper ctx, final String deviceNameOrAddress) {
        // A failed selection is reported at once, and the state stays disconnected.
        if (ctx.setDevice(deviceNameOrAddress) != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            ctx.notifyConnectFailure(CommunicationError.DeviceNotConnected);
            return;
        }
        ctx.setConnectivityState(new BluetoothConnectingState());
    }
    @Override
    public void connectToUsbDevice(final RuaConnectivityHelper ctx, final String deviceName) {
        if (ctx.setDevice(deviceName) != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            ctx.notifyConnectFailure(CommunicationError.DeviceNotConnected);
            return;
        }
        ctx.setConnectivityState(new UsbConnectingState());
    }
    @Override
    public void disconnect(final RuaConnectivityHelper ctx) {
        // we are already disconnected, so do nothing
    }
    @Override
    public void findDevices(final RuaConnectivityHelper ctx, final RuaDeviceFindListener listener, final EnumSet<ConnectivityType> connectivityTypes) {
        // The listener is stored first so that either branch can report to it later.
        ctx.setFindListener(listener);
        // a wired device may already be connected, so this is a special case
        if (ctx.isWiredHeadsetConnected() && ctx.setDevice("RP457c Audio") == RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            // Under findLock, an already stopped search only gets searchDone. Otherwise the find
            // state is marked as finding the audio device before the state switch.
            synchronized (ctx.findLock) {
                if (ctx.getFindDeviceState() == RuaConnectivityHelper.FIND_DEVICE_STATE.STOPPED) {
                    listener.ruaDeviceSearchDone();
                    return;
                }
                ctx.setFindDeviceState(RuaConnectivityHelper.FIND_DEVICE_STATE.FINDING_AUDIO_DEVICE);
            }
            // ok so it is connected, lets get information then return
            ctx.setConnectivityState(new AudioConnectAndFindDevicesState());
        } else {
            logger.debug("DisconnectedState::findDevices - No audio device detected");
            logger.debug("DisconnectedState::findDevices - connectivityTypes {}", connectivityTypes);
            // no wired device, so search without audio
            connectivityTypes.remove(ConnectivityType.AUDIO);
            ctx.startSearch(connectivityTypes);
        }
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper ctx, RuaDeviceFindListener listener) {
        ctx.setFindListener(listener);
        // pairable devices can only be found through a connected wired headset
        if (ctx.isWiredHeadsetConnected() && ctx.setDevice("RP457c Audio") == RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            // Once the audio device is selected, the pairable search continues in
            // AudioConnectAndFindPairableState; without a headset the search ends with no results.
            ctx.setConnectivityState(new AudioConnectAndFindPairableState());
        } else {
            listener.ruaDeviceSearchDone();
        }
    }

    @Override
    public void pair(RuaConnectivityHelper ctx, RuaDevicePairingListener pairingListener) {
        // pairing is only possible through a connected wired headset
        if (ctx.isWiredHeadsetConnected() && ctx.setDevice("RP457c Audio") == RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            ctx.setConnectivityState(new AudioConnectAndPairState());
        } else {
            // With no headset, or a failed audio selection, pairing fails with DeviceNotConnected,
            // unlike the connected states, which use DeviceFailedToPair.
            pairingListener.devicePairingFailed(CommunicationError.DeviceNotConnected);
        }
    }

    @Override
    public void cancelFind(final RuaConnectivityHelper ctx) {
        // we are already disconnected, so do nothing
    }
    @Override
    public void pairingFinished(final RuaConnectivityHelper ctx) {
        // we are already disconnected, so do nothing
    }
    @Override
    public void getDeviceInformation(final RuaConnectivityHelper ctx) {
    }
}
