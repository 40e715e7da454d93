/*
 * Describes a Bluetooth connection attempt for the card reader. retrieveConnectionInformation asks
 * the connections object for devices that match the vendor ids and keeps their names as a queue.
 * refreshConnectionInformation then takes the next name, and convertToCommSettings sends that name
 * in the RBA SDK settings. connectionExhausted reports true once the queue is empty or was never
 * filled, so the order of calls decides which name is tried.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.ingenico.rba_sdk.Comm_Settings;

import deckard.content.Context;
import deckard.hardware.Connections;
import deckard.hardware.DeviceConnection;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class BluetoothConnectivitySettings extends ConnectivitySettings {
	
	/**
	 * Reconnect delays returned to callers of the base class; the long delay is the short one plus
	 * 45, which gives 55 and 100.
	 */
	private static final int SHORT_UPDATE_DELAY = 55;
	private static final int LONG_UPDATE_DELAY = SHORT_UPDATE_DELAY + 45;
	
	/**
	 * Names found by findConnectedDevices. This stays null until a retrieval runs with a context,
	 * and refreshConnectionInformation takes names from its front.
	 */
	private List<String> devices;
	private String deviceName;
	private Context context;
	
	public BluetoothConnectivitySettings(boolean autoDetect, String name) {
		super(autoDetect, RbaConnectionMethod.BLUETOOTH);
		this.deviceName = name;
	}
	
	/**
	 * Only this constructor sets a context, and retrieval does nothing without one. deviceName
	 * stays null until refreshConnectionInformation takes a name from the queue.
	 */
	public BluetoothConnectivitySettings(Context context) {
		super(false, RbaConnectionMethod.BLUETOOTH);
		this.context = context;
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
		if (ingenicoConnections != null && context != null) {
			devices = findConnectedDevices(ingenicoConnections);
		}
	}

	@Override
	public void refreshConnectionInformation() {
		// Takes the first queued name as the device to try next. With no queue or an empty one,
		// the previous name is kept.
		if (devices != null && !devices.isEmpty()) {
			this.deviceName = devices.remove(0);
		}
	}

	@Override
	public boolean connectionExhausted() {
		// True before any retrieval, when the queue is null, and again after every found name has
		// been taken.
		return devices == null || devices.isEmpty();
	}

	@Override
	public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper configurationHelper, Logger logger) {
		logger.debug("[INGENICO] Wrapper :: trying bluetooth");
		Comm_Settings settings = new Comm_Settings();
		settings.Interface_id = 3;
		settings.AutoDetect = 0;
		settings.BT_Name = deviceName;
		return settings;
	}
	
	@Override
	public boolean isSameAsConfiguration() {
		// Counts as matching the stored configuration for every method except INET.
		return ECLConnectionConfiguration.getInstance().getMethod() != ECLConnectionMethod.INET;
	}
	
	@Override
	public boolean isBluetooth() {
		return true;
	}
	
    private List<String> findConnectedDevices(Connections ingenicoConnections) {
        List<String> devicesInfo = new ArrayList<String>();
        
        if (ingenicoConnections != null && context != null) {
            DeviceConnection bluetoothConnection = ingenicoConnections.getBluetoothConnection(context, deviceName);
            
            // The vendor id list comes from the base class. With none set, the result stays an
            // empty list, so connectionExhausted reports true at once.
            if (bluetoothConnection != null && vendorIds != null && !vendorIds.isEmpty()) {
            	devicesInfo = bluetoothConnection.getConnectedDevicesForVendor(vendorIds);
            }
        }
        
        return devicesInfo;
    }

}
