/*
 * Connects to a terminal over a USB serial port and asks the wrapper for a device update when it
 * reports that it is not up to date. run initializes with English, US and USD, selects port COM22,
 * applies the same configuration values again through setTerminalConfiguration, and connects. The
 * device-ready callback then runs the check.
 */
package com.fenterio.terminal.ingenico.demo;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.terminal.ingenico.IngenicoRbaInitializationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.connectivity.UsbSerialConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;

import org.slf4j.LoggerFactory;

public class FirmwareUpdateDemo extends BaseDemoListener {

    public static void main(String[] args) throws IngenicoRbaInitializationException {
        new FirmwareUpdateDemo().run();
    }

    private void run() throws IngenicoRbaInitializationException {

        this.log = LoggerFactory.getLogger(FirmwareUpdateDemo.class);

        this.initialize(new IngenicoTerminalConfiguration(ECLLanguageCode.ENGLISH, ECLLanguageCode.ENGLISH, ECLCountryCode.US, ECLCurrencyCode.USD, null));

        // Port settings are applied before connect; the first argument is false.
        this.wrapper.setConnectivitySettings(new UsbSerialConnectivitySettings(false, "COM22"));

        // The values are identical to those passed to initialize above.
        IngenicoTerminalConfiguration ctc = new IngenicoTerminalConfiguration(ECLLanguageCode.ENGLISH, ECLLanguageCode.ENGLISH, ECLCountryCode.US, ECLCurrencyCode.USD, null);

        this.wrapper.setTerminalConfiguration(ctc);

        this.connect();
    }

    /**
     * When isUpToDate returns true nothing happens. Otherwise the method logs and calls
     * doDeviceUpdate.
     */
    private void checkFirmwareUpToDate(){
        if(!this.wrapper.isUpToDate())
        {
            log.info("-- device NOT up to date -- ");
            this.wrapper.doDeviceUpdate();
        }
    }


    @Override
    protected void onDeviceReady(IngenicoRbaWrapper wrapper, IngenicoDeviceInformation deviceDetails){
        checkFirmwareUpToDate();
    }
}
