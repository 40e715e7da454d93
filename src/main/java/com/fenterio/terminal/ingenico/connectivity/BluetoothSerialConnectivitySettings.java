/*
 * Serial-port settings for Bluetooth serial links. The class reuses the serial base class, reports
 * its own reconnect delays of 30 and 70 (30 plus 40), and fills the inherited pending connections
 * from the Bluetooth device groups.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.terminal.ingenico.RbaConnectionMethod;

import deckard.hardware.Connections;

public class BluetoothSerialConnectivitySettings extends SerialConnectivitySettings {
	
	private static final int SHORT_UPDATE_DELAY = 30;
	private static final int LONG_UPDATE_DELAY = SHORT_UPDATE_DELAY + 40;
	
	public BluetoothSerialConnectivitySettings(boolean autoDetect, String comPort) {
		super(autoDetect, comPort, RbaConnectionMethod.BLUETOOTH_SERIAL);
	}

	@Override
	public int getReconnectDelayForLongUpdate() {
		return LONG_UPDATE_DELAY;
	}

	@Override
	public int getReconnectDelayForShortUpdate() {
		return SHORT_UPDATE_DELAY;
	}

	@Override
	public void retrieveConnectionInformation(Connections deckardConnections) {
		// Skipped when auto-detect is on or no connections object is given, which leaves
		// pendingConnections as it was.
		if (!useAutoDetect() && deckardConnections != null) {
			pendingConnections = deckardConnections.getSerialConnectionsForDeviceGroups(bluetoothDeviceGroups);
		}
	}

}
