/*
 * Describes a USB HID link to an Ingenico terminal, which has only one connection to try.
 * retrieveConnectionInformation clears an exhausted flag and refreshConnectionInformation sets it,
 * so each retrieve allows one attempt before connectionExhausted reports true.
 * convertToCommSettings builds SDK settings with interface id 2 and sets AutoDetect to 1 only when
 * auto detection is on. Unlike the serial settings, it sets no port, baud rate or line parameters.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.ingenico.rba_sdk.Comm_Settings;

import deckard.hardware.Connections;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Holds USB HID connectivity information relevant for Deckard and the Ingenico wrapper.
 */
public class UsbHidConnectivitySettings extends ConnectivitySettings {
	/**
	 * These are the values returned as the long and short reconnect delays, where the serial
	 * settings return 0 for both.
	 */
	private static final int LONG_RECONNECT_DELAY = 100;
	private static final int SHORT_RECONNECT_DELAY = 55;
	/**
	 * Set once the single USB HID connection has been attempted, since there is no alternate to try.
	 */
	private final AtomicBoolean connectionExhaustedFlag = new AtomicBoolean( false );

	public UsbHidConnectivitySettings( boolean shouldAutoDetect ) {
		super( shouldAutoDetect, RbaConnectionMethod.USB_HID );
	}

	@Override
	public boolean connectionExhausted() {
		return connectionExhaustedFlag.get();
	}

	@Override
	public void retrieveConnectionInformation( final Connections connections ) {
		// Resets the flag so the next connection cycle gets its one attempt again; the Connections
		// argument is not read.
		connectionExhaustedFlag.set( false );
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
	public void refreshConnectionInformation() {
		connectionExhaustedFlag.set( true );
	}

	@Override
	public boolean isSameAsConfiguration() {
		return ECLConnectionConfiguration.getInstance().getMethod() != ECLConnectionMethod.INET;
	}

	@Override
	public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper configurationHelper, Logger logger) {

		final Comm_Settings commSettings = new Comm_Settings();

		logger.debug( "[INGENICO] Wrapper :: trying USB HID" );

		// Set interface type
		commSettings.Interface_id = 2;

		// Set up auto detection
		if ( useAutoDetect() ) {
			// Without auto detection, AutoDetect is left as Comm_Settings initialises it.
			commSettings.AutoDetect = 1;
		}

		return commSettings;
	}

}
