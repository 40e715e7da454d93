/*
 * Abstract base for connecting to an Ingenico terminal through RbaOperation. It holds the
 * auto-detect flag and connection method, and it supplies default timeouts and the connect
 * sequence. connect calls refreshConnectionInformation, then convertToCommSettings, then
 * connectWith, so a subclass must have its refreshed data ready before conversion. A static
 * initializer loads RBA device groups and Bluetooth vendor ids once per class load, and every
 * subclass shares the resulting lists.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.util.PropertiesLoader;
import com.ingenico.rba_sdk.Comm_Settings;
import com.ingenico.rba_sdk.Comm_Timeout;
import com.ingenico.rba_sdk.ERROR_ID;

import deckard.hardware.Connections;
import deckard.hardware.DeviceGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConnectivitySettings {
	
	/**
	 * Used by createTimeouts for both the send and the receive timeout.
	 */
	protected static final int DEFAULT_SEND_RECEIVE_TIMEOUT = 5;
	
	// constants
	private static final int DEFAULT_CONNECT_TIMEOUT = 10;
	private static final int DEFAULT_DISCONNECT_SIGNAL_TIMEOUT = 30;

	// property-based settings
	private static final String RBA_PROPERTIES_FILE = "rba.properties";
	private static final String BLUETOOTH_PROPERTIES_FILE = "bluetooth.properties"; 
	private static final String VENDORS_KEY = "vendors";
	
    private static final Logger LOG = LoggerFactory.getLogger(ConnectivitySettings.class);

    private boolean useAutoDetectFlag;
    private RbaConnectionMethod connectionMethod;

    /**
     * These static lists are filled once in the static block. If a properties file raises
     * IOException, its list stays empty and class initialization still completes.
     */
    protected static final List<DeviceGroup> rbaDeviceGroups;
    protected static final List<String> vendorIds;
    protected static final List<DeviceGroup> bluetoothDeviceGroups;

    static {
    	rbaDeviceGroups = new ArrayList<DeviceGroup>();
    	vendorIds = new ArrayList<String>();
    	bluetoothDeviceGroups = new ArrayList<DeviceGroup>();
    	
        try {
            rbaDeviceGroups.addAll(PropertiesLoader.loadDeviceGroups(RBA_PROPERTIES_FILE));
        } catch (IOException e) {
            LOG.error("Could not load "+ RBA_PROPERTIES_FILE + "...");
        }
        
        try {
        	vendorIds.addAll(PropertiesLoader.loadValues(BLUETOOTH_PROPERTIES_FILE, VENDORS_KEY));
            for (String id : vendorIds) {
                // For example, the id "00:1A:2B" becomes "001A2B" and is parsed as base 16. Only
                // IOException is caught, so a NumberFormatException from parseInt propagates out
                // of the static initializer.
                String sanitizedId = id.replaceAll(":", ""); // strip colons before parsing the id as hex
                bluetoothDeviceGroups.add(new DeviceGroup(Integer.parseInt(sanitizedId, 16)));
            }
        } catch (IOException e) {
            LOG.error("Could not load "+ BLUETOOTH_PROPERTIES_FILE + "...");
        }
    }

    public ConnectivitySettings(boolean useAutoDetect, RbaConnectionMethod connectionMethod) {
    	this.useAutoDetectFlag = useAutoDetect;
    	this.connectionMethod = connectionMethod;
    }

    public abstract int getReconnectDelayForLongUpdate();

    public abstract int getReconnectDelayForShortUpdate();

    public abstract boolean connectionExhausted();

    /**
     * Subclasses may override this default of 30.
     */
    public int getWaitDisconnectSignalTimeout() {
        return DEFAULT_DISCONNECT_SIGNAL_TIMEOUT;
    }

    public RbaConnectionMethod getConnectionMethod() {
        return this.connectionMethod;
    }
    
    /**
     * These defaults (false, false, UNKNOWN) describe a connection that is neither IP nor
     * Bluetooth. Subclasses override the ones that apply to them.
     */
    public boolean isIPBased() {
    	return false;
    }
    
    public boolean isBluetooth() {
    	return false;
    }
    
    public ECLConnectionMethod getECLConnectionMethod() {
    	return ECLConnectionMethod.UNKNOWN;
    }

    public abstract void refreshConnectionInformation();

    public abstract void retrieveConnectionInformation(Connections connectionsObject);

    public abstract boolean isSameAsConfiguration();

    public boolean useAutoDetect() {
        return useAutoDetectFlag;
    }

    public abstract Comm_Settings convertToCommSettings(IngenicoConfigurationHelper configurationHelper, Logger log);

    /**
     * Only connectWith sits inside the try. Any exception from it becomes
     * RESULT_ERROR_IO_COMMUNICATION, but exceptions from the refresh or conversion steps reach the
     * caller. The message is prepended with no separator.
     */
    public ERROR_ID connect(IngenicoConfigurationHelper configurationHelper, Logger log, String message) {

    	// refresh connection information(RBA settings)
    	refreshConnectionInformation();
    	
        // build communication settings
        Comm_Settings comm_setting = convertToCommSettings(configurationHelper, log);

        try {
            // connect to the terminal
            return connectWith(comm_setting);
        } catch (Exception ex) {
            log.error(message + "experienced exception when calling RBA_API.Connect(...) {}", ex);
            return ERROR_ID.RESULT_ERROR_IO_COMMUNICATION;
        }
    }

	/**
	 * Builds a new object on each call with a connect timeout of 10 and send and receive timeouts
	 * of 5. Subclasses may override it to change these values.
	 */
	protected Comm_Timeout createTimeouts() {    
        Comm_Timeout timeout = new Comm_Timeout();
        timeout.connectTimeOut = DEFAULT_CONNECT_TIMEOUT;
        timeout.sendTimeOut = DEFAULT_SEND_RECEIVE_TIMEOUT;
        timeout.receiveTimeOut = DEFAULT_SEND_RECEIVE_TIMEOUT;
	    return timeout;
	}
	
    /**
     * Applies whatever createTimeouts returns, so an overriding createTimeouts also changes what
     * is set here.
     */
    public void setConnectionTimeout() {
    	Comm_Timeout timeout = createTimeouts();
        RbaOperation.setTimeouts(timeout.connectTimeOut, timeout.sendTimeOut, timeout.receiveTimeOut);
    }
    
    /**
     * A protected hook, so subclasses can replace the actual RbaOperation.connect call.
     */
    protected ERROR_ID connectWith(Comm_Settings comm_setting) {
        return RbaOperation.connect(comm_setting);
    }
}
