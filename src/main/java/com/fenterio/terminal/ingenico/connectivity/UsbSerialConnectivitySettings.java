package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.ingenico.rba_sdk.Comm_Timeout;

import deckard.hardware.Connections;

/**
 * Extension of serial port connectivity information relevant for Deckard and the Ingenico wrapper,
 * used for USB serial connections.
 */
public class UsbSerialConnectivitySettings extends SerialConnectivitySettings {
	// overrides the send and receive timeouts of the base serial settings
	private static final int TIMEOUT_MS = 25001;
	/**
	 * The short delay here is longer than the USB HID short delay; the long delays are equal.
	 */
	private static final int LONG_RECONNECT_DELAY = 100;
	private static final int SHORT_RECONNECT_DELAY = 85;

	public UsbSerialConnectivitySettings( final boolean shouldAutoDetect, final String comPort ) {
		super( shouldAutoDetect, comPort, RbaConnectionMethod.USB_SERIAL );
	}

	@Override
	public void retrieveConnectionInformation( final Connections connections ) {

		// Candidate ports are only loaded when auto detect is off. A null connections argument
		// leaves the previous list in place.
		if ( !useAutoDetect() ) {
			if ( connections != null ) {
				pendingConnections = connections.getSerialConnectionsForDeviceGroups( rbaDeviceGroups );
			}
		}
	}

	@Override
	public int getReconnectDelayForShortUpdate() {
		return SHORT_RECONNECT_DELAY;
	}

	@Override
	public int getReconnectDelayForLongUpdate() {
		return LONG_RECONNECT_DELAY;
	}

	@Override
	protected Comm_Timeout createTimeouts() {
		// Starts from the base timeouts so their other fields are kept; only send and receive are
		// raised to 25001 ms.
		final Comm_Timeout timeouts = super.createTimeouts();
		timeouts.sendTimeOut = TIMEOUT_MS;
		timeouts.receiveTimeOut = TIMEOUT_MS;
		return timeouts;
	}
}
