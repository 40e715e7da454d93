package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.ingenico.rba_sdk.Comm_Settings;

import deckard.hardware.Connection;
import deckard.hardware.Connections;

import java.util.List;

import org.slf4j.Logger;

/**
 * Holds serial port connectivity information relevant for Deckard and the Ingenico wrapper.
 */
public class SerialConnectivitySettings extends ConnectivitySettings {

	/**
	 * The current COM port which is being connected to.
	 */
	private String comPort;

	/**
	 * The list of connections that should be attempted when an auto detect is not possible.
	 * Each connection that is attempted will be removed until there are none left
	 */
	protected List<Connection> pendingConnections;

	/**
	 * Attaches the connection method to the serial connectivity settings.
	 *
	 * @param shouldAutoDetect A flag indicating if the Ingenico device is auto detectable for this type
	 * @param comPort The current COM port.
	 * @param connectionMethod The connection method for the serial ports
	 */
	public SerialConnectivitySettings( boolean shouldAutoDetect, final String comPort, final RbaConnectionMethod connectionMethod ) {
		super( shouldAutoDetect, connectionMethod );

		this.comPort = comPort;
	}

	@Override
	public void refreshConnectionInformation() {
		// Each refresh takes the head of the pending list so the next attempt uses the next port.
		// When there is no list or it is empty, the current port is kept.
		if ( pendingConnections != null && !pendingConnections.isEmpty() ) {
			this.comPort = pendingConnections.remove( 0 ).getPort();
		}
	}

	@Override
	public boolean connectionExhausted() {
		// Serial is exhausted once no candidate ports remain, including when the list was never
		// filled.
		return pendingConnections == null || pendingConnections.isEmpty();
	}

	@Override
	public int getReconnectDelayForShortUpdate() {
		// Plain serial reconnects with no delay for both update kinds; the USB serial subclass
		// overrides both values.
		return 0;
	}

	@Override
	public int getReconnectDelayForLongUpdate() {
		return 0;
	}

	@Override
	public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper configurationHelper, Logger logger) {
		final Comm_Settings commSettings = new Comm_Settings();
		commSettings.Interface_id = 1;

		// Auto detect wins over a configured port. With auto detect off and no port known, auto
		// detect is still used, so the SDK is never handed an empty port.
		if ( useAutoDetect() ) {

			logger.debug( "[SerialConnectivitySettings :: trying {} with autodetect", getConnectionMethod() );

			commSettings.AutoDetect = 1;
		} else if ( this.comPort != null ) {
			commSettings.AutoDetect = 0;
			// These line settings are fixed for every port; only Com_Port changes between
			// attempts.
			commSettings.BaudRate = 115200;
			commSettings.DataBits = 8;
			commSettings.Parity = 0;
			commSettings.StopBits = 1;
			commSettings.FlowControl = 0;
			commSettings.Com_Port = this.comPort;

			logger.debug( "SerialConnectivitySettings :: trying {} with port {}", getConnectionMethod(), comPort );
		} else {

			logger.debug( "SerialConnectivitySettings :: trying {} with autodetect because no COM port was provided", getConnectionMethod() );

			commSettings.AutoDetect = 1;
		}

		return commSettings;
	}

	@Override
	public boolean isSameAsConfiguration() {
		// Counts as matching the configuration for every configured method except INET.
		return ECLConnectionConfiguration.getInstance().getMethod() != ECLConnectionMethod.INET;
	}

	@Override
	public void retrieveConnectionInformation( final Connections connections ) {
	}
}
