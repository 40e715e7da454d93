/*
 * Builds an IngenicoDeviceInformation from a connected terminal using two RBA requests in order:
 * unit data, with retry, then health status. Only when both succeed does it add the SDK version,
 * the custom configuration version and branding, and a signature-capture flag; otherwise it
 * returns null. After each successful call, response fields are read one by one through
 * IngenicoParameterReader. Before each request it sets RbaOperation timeouts or synchronous
 * message mode, and these are static settings this class does not restore.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.operation.RbaCallExecutor;
import com.ingenico.rba_sdk.ERROR_ID;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import java.util.ArrayList;

public class IngenicoDeviceInformationFactory {
	
    /**
     * The model checks lowercase the id before calling startsWith, and these prefixes are already
     * lowercase, so the matches ignore case.
     */
    private static final String IPP320_MODEL_PREFIX = "ipp320-31t"; 
    private static final String V4_SUFFIX = "V4";
    private static final String IMP657_MODEL = "imp657";
    private static final String ISMP4_MODEL = "iSMP4";
    private static final String IMP627_MODEL = "imp627";
    private static final String ISMP4N_MODEL = "iSMP4n";
	
    /**
     * One reader per factory, reused for both the unit-data and the health-status responses.
     */
    private final IngenicoParameterReader parameterReader = new IngenicoParameterReader();

	public IngenicoDeviceInformationFactory() {
        super();
    }

	/**
	 * disconnectOnError reaches only the unit-data request; the health-status request does not
	 * receive it. On any failure the method returns null, so callers must check for null.
	 */
	public IngenicoDeviceInformation getDeviceInformation(IngenicoRbaWrapper rbaWrapper, boolean disconnectOnError) {
    	
        IngenicoDeviceInformation deviceInformation = new IngenicoDeviceInformation();
        
        // set timeouts
        RbaOperation.setTimeouts(0, 2, 2);

        // read unit data
        boolean success = readDeviceInfo(rbaWrapper, deviceInformation, disconnectOnError);
        
        // read health status if unit data was obtained OK
        if (success) {
        	// Skipped when unit data failed, so no health-status request is sent in that case.
        	success = readHealthStatus(rbaWrapper, deviceInformation);
        }

        // fill remaining parts if both header and health info were OK
        if (success) {

        	// The helper calls below also use rbaWrapper, so they run only after both reads
        	// succeeded on this connection.
        	deviceInformation.setRbaSdkVersion(RbaOperation.getVersion());

        	// get ECL config info
        	IngenicoConfigurationHelper helper = IngenicoConfigurationHolder.getConfigurationHelper();
        	deviceInformation.setFenterioConfigVersion(helper.getCustomConfigurationVersion(rbaWrapper));
        	deviceInformation.setFenterioConfigBranding(helper.getCustomConfigurationBranding(rbaWrapper));

           	// Signature capture is supported when the device name contains ISC, ignoring case, or
           	// when the pen status does not mention UNSUPPORTED; a null pen status counts as
           	// supported. For example, name "Lane" with pen "Unsupported" gives false, and name
           	// "iSC250" with the same pen gives true.
           	boolean deviceNameContainsIsc = deviceInformation.getDeviceName() != null && deviceInformation.getDeviceName().toUpperCase().contains("ISC");
            boolean penStatusPointsToUnsupported = deviceInformation.getPenStatus() != null && deviceInformation.getPenStatus().toUpperCase().contains("UNSUPPORTED");           
            deviceInformation.setSignatureCaptureSupported(deviceNameContainsIsc || !penStatusPointsToUnsupported);

        	return deviceInformation;
        } else {
        	// in any other case return null
        	return null;
        }
    }

    /**
     * Switches to synchronous message processing, then sends the unit-data request with no
     * parameters. The P07 fields are read only on RESULT_SUCCESS.
     */
    private boolean readDeviceInfo(IngenicoRbaWrapper rbaWrapper, IngenicoDeviceInformation deviceInformation, boolean disconnectOnError) {
        
    	RbaOperation.setProcessMessageSyncMode();

    	ERROR_ID rbaResult = RbaCallExecutor.INSTANCE.executeWithRetry(rbaWrapper, MESSAGE_ID.M07_UNIT_DATA, null, null, disconnectOnError);

    	// read RBA info for Unit Data if RBA call returned OK
        if (rbaResult == ERROR_ID.RESULT_SUCCESS) {
        	
        	// device ID is the model name, optionally followed by '-' and a hardware config reference
        	String fullDeviceId = parameterReader.readParameter(PARAMETER_ID.P07_RES_DEVICE);
        	
        	// The model and hardware reference come from the device id; the remaining fields are
        	// copied directly.
        	applyDeviceModel(deviceInformation, fullDeviceId);
        	
            deviceInformation.setSerialNumber(parameterReader.readParameter(PARAMETER_ID.P07_RES_UNIT_SERIAL_NUMBER));
            deviceInformation.setRamSize(parameterReader.readParameter(PARAMETER_ID.P07_RES_RAM_SIZE));
            deviceInformation.setFlashSize(parameterReader.readParameter(PARAMETER_ID.P07_RES_FLASH_SIZE));
            deviceInformation.setDigitizerVersion(parameterReader.readParameter(PARAMETER_ID.P07_RES_DIGITIZER_VERSION));
            deviceInformation.setSecurityModuleVersion(parameterReader.readParameter(PARAMETER_ID.P07_RES_SECURITY_MODULE_VERSION));
            deviceInformation.setOsVersion(parameterReader.readParameter(PARAMETER_ID.P07_RES_OS_VERSION));
            deviceInformation.setAppVersion(parameterReader.readParameter(PARAMETER_ID.P07_RES_APPLICATION_VERSION));
            deviceInformation.setEftlVersion(parameterReader.readParameter(PARAMETER_ID.P07_RES_EFTL_VERSION));
            deviceInformation.setEftpVersion(parameterReader.readParameter(PARAMETER_ID.P07_RES_EFTP_VERSION));
            deviceInformation.setPciVersion(parameterReader.readParameter(PARAMETER_ID.P07_RES_PCI_VERSION));
            deviceInformation.setBatteryChargingState(parameterReader.readParameter(PARAMETER_ID.P07_RES_MOB_DEV_BATTERY_CHRG_STAT));
            deviceInformation.setBatteryLevel(parameterReader.readParameter(PARAMETER_ID.P07_RES_MOB_DEV_BATTERY_LEVEL));
            
        	return true;
        } else {
        	return false;
        }
    }

    /**
     * Splits on the first '-' only. "ipp320-31t-ABC" gives model "ipp320V4" and reference
     * "31t-ABC". The IPP320 check runs on the full id because its prefix includes the part after
     * the dash. "imp657-xyz" gives "iSMP4" and "xyz". Null arguments leave the information
     * unchanged.
     */
    private void applyDeviceModel(IngenicoDeviceInformation deviceInformation, String fullDeviceId) {
    	if (deviceInformation != null && fullDeviceId != null) {
        	String deviceId = fullDeviceId;
        	String hardwareConfigRef = null;

        	int delimIndex = deviceId.indexOf('-');
        	if (delimIndex != -1) {

        		// get part of the device Id before delimiter
            	deviceId = deviceId.substring(0, delimIndex);

            	// for IPP320, append "V4" reference to the model name
            	if (fullDeviceId.toLowerCase().startsWith(IPP320_MODEL_PREFIX)) {
                	deviceId += V4_SUFFIX;
            	}
            	
        		// hardware config reference is the rest of the full device Id
        		hardwareConfigRef = fullDeviceId.substring(delimIndex+1);
        	}
        	
        	// consolidate ISMP4xx models
        	if (deviceId.toLowerCase().startsWith(IMP657_MODEL)) {
        		deviceId = ISMP4_MODEL;
        	} else if (deviceId.toLowerCase().startsWith(IMP627_MODEL)) {
        		deviceId = ISMP4N_MODEL;
        	}
        	
        	deviceInformation.setDeviceModel(deviceId);
        	// Called even when the reference is null, so an id with no '-' stores null here.
        	deviceInformation.setHardwareConfigReference(hardwareConfigRef);
    	}
    }
    
    private boolean readHealthStatus(IngenicoRbaWrapper rbaWrapper, IngenicoDeviceInformation deviceInformation) {
        RbaOperation.setProcessMessageSyncMode();

        ArrayList<ParamData> paramPairs = new ArrayList<ParamData>();
        // The third ParamData argument is passed as 0 and not interpreted in this class.
        paramPairs.add(new ParamData(PARAMETER_ID.P08_REQ_REQUEST_TYPE, "0", 0));

        // Unlike the unit-data request, this uses execute, without retry and without the
        // disconnect flag.
        ERROR_ID rbaResult = RbaCallExecutor.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M08_HEALTH_STAT, paramPairs, null);
    	
        if (rbaResult == ERROR_ID.RESULT_SUCCESS) {

			deviceInformation.setDeviceName(parameterReader.readParameter(PARAMETER_ID.P08_RES_DEVICE_NAME));
            deviceInformation.setTdaVersion(parameterReader.readParameter(PARAMETER_ID.P08_RES_TDA_VERSION));
        	deviceInformation.setManufactureDate(parameterReader.readParameter(PARAMETER_ID.P08_RES_MANUFACTURE_DATE));
        	deviceInformation.setCpemType(parameterReader.readParameter(PARAMETER_ID.P08_RES_CPEM_TYPE));
        	deviceInformation.setPenStatus(parameterReader.readParameter(PARAMETER_ID.P08_RES_PEN_STATUS));
            deviceInformation.setPaymentAppName(parameterReader.readParameter(PARAMETER_ID.P08_RES_APP_NAME));
            deviceInformation.setPaymentAppVersion(parameterReader.readParameter(PARAMETER_ID.P08_RES_APP_VERSION));
			deviceInformation.setSecurityLibVersion(parameterReader.readParameter(PARAMETER_ID.P08_RES_SECURITY_LIB_VERSION));
			deviceInformation.setManufactureId(parameterReader.readParameter(PARAMETER_ID.P08_RES_MANUFACTURE_ID));
			// Health status is read after unit data, so this replaces the digitizer version stored
			// by readDeviceInfo.
			deviceInformation.setDigitizerVersion(parameterReader.readParameter(PARAMETER_ID.P08_RES_DIGITIZER_VERSION));
			deviceInformation.setManufactureSerialNumber(parameterReader.readParameter(PARAMETER_ID.P08_RES_MANUFACTURING_SERIAL_NUMBER));

			// these values are read but not saved
            parameterReader.readParameter(PARAMETER_ID.P08_RES_S2_MSR_ENABLED);
			parameterReader.readParameter(PARAMETER_ID.P08_RES_S2_SMART_ENABLED);
			parameterReader.readParameter(PARAMETER_ID.P08_RES_S2_BARCODE_ENABLED);
			parameterReader.readParameter(PARAMETER_ID.P08_RES_S2_BLUETOOTH_SEARCHING);
			parameterReader.readParameter(PARAMETER_ID.P08_RES_S2_BLUETOOTH_CONNECTED);
			parameterReader.readParameter(PARAMETER_ID.P08_RES_S2_DISPLAY_LIGHT_ENABLED);
			
			deviceInformation.setCountMsrSwipes(parameterReader.readParameter(PARAMETER_ID.P08_RES_COUNT_MSR_SWIPES));
			deviceInformation.setCountBadTrack1Reads(parameterReader.readParameter(PARAMETER_ID.P08_RES_COUNT_BAD_TRACK1_READS));
			deviceInformation.setCountBadTrack2Reads(parameterReader.readParameter(PARAMETER_ID.P08_RES_COUNT_BAD_TRACK2_READS));
			deviceInformation.setCountBadTrack3Reads(parameterReader.readParameter(PARAMETER_ID.P08_RES_COUNT_BAD_TRACK3_READS));
			deviceInformation.setCountSignatures(parameterReader.readParameter(PARAMETER_ID.P08_RES_COUNT_SIGNATURES));
			deviceInformation.setCountReboots(parameterReader.readParameter(PARAMETER_ID.P08_RES_COUNT_REBOOT));

        	return true;
        } else {
        	return false;
        }
    }
	
}
