package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.ingenico.rba_sdk.Comm_Settings;
import com.ingenico.rba_sdk.ERROR_ID;

import deckard.hardware.Connections;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public class PclConnectivitySettings extends ConnectivitySettings {

	/**
	 * Reconnect delays of 55 and 100, where 100 is 55 plus 45.
	 */
	private static final int SHORT_UPDATE_DELAY = 55;
	private static final int LONG_UPDATE_DELAY = SHORT_UPDATE_DELAY + 45;
	
	/**
	 * Atomic, so threads asking connectionExhausted see the latest refresh or retrieval.
	 */
	private final AtomicBoolean exhausted = new AtomicBoolean(false);
	private final ECLInetAddress address;
	
	public PclConnectivitySettings() {
		super(false, RbaConnectionMethod.PCL);
		// Fixed loopback host and port; no constructor or setter changes them.
		this.address = new ECLInetAddress("127.0.0.1", 12000, ECLEncryptionScheme.NONE);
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
	public void retrieveConnectionInformation(Connections ingenicoConnections) {
		exhausted.set(false);
	}

	@Override
	public void refreshConnectionInformation() {
		exhausted.set(true);
	}

	@Override
	public boolean connectionExhausted() {
		return exhausted.get();
	}

	@Override
	public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper configurationHelper, Logger logger) {
		logger.debug("[INGENICO] Wrapper :: trying pcl service connection");
		Comm_Settings settings = new Comm_Settings();
		// Interface id 0, with the loopback host and the port sent as the text "12000".
		settings.Interface_id = 0;
		settings.IP_Address = address.host;
		settings.Port_Num = Integer.toString(address.port);
		return settings;
	}
	
	@Override
	public boolean isSameAsConfiguration() {
		// Matches the stored configuration whenever its method is anything but INET.
		return ECLConnectionConfiguration.getInstance().getMethod() != ECLConnectionMethod.INET;
	}
	
	@Override
	public boolean isBluetooth() {
		return true;
	}

	@Override
	protected ERROR_ID connectWith(Comm_Settings settings) {
        // Always connects without encryption and with no extra attributes.
        return RbaOperation.connectViaIp(false, address.host, address.port, null);
	}

}
