/*
 * Deploys a TGZ package from the working directory to a terminal, reboots it, and checks afterward
 * for the expected custom configuration version. A single-thread scheduler calls connect every 10
 * seconds until the device is connected. flowState tells the device-ready callback whether this is
 * the first connection or the reconnect after the reboot. On the first connection the file is
 * deployed, and completion sets the state, reboots the device and starts a new poll. On the
 * reconnect the version is compared, and a match shows a prompt and beeps. The process exits on
 * both outcomes.
 */
package com.fenterio.terminal.ingenico.demo;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaInitializationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoStatusHolder;
import com.fenterio.terminal.ingenico.IngenicoStatusListener;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.operation.RbaCallExecutor;
import com.fenterio.terminal.ingenico.tms.IngenicoFileEncodingFormat;
import com.fenterio.terminal.ingenico.tms.ResourceFileDeployer;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TgzDeployerDemo extends BaseDemoListener {

    /**
     * INITIAL selects deployment; only onDeployCompleted moves the state to
     * RECONNECT_AFTER_UPDATE_REBOOT.
     */
    private static enum FlowState {INITIAL, RECONNECT_AFTER_UPDATE_REBOOT}
    /**
     * A new executor is stored on each scheduleConnectionPoll call, and onDeviceReady shuts down
     * whichever one is current.
     */
    private ScheduledExecutorService scheduler = null;
    private FlowState flowState = FlowState.INITIAL;
    /**
     * After the reboot, the device's custom configuration version must equal this value for the
     * run to count as a success.
     */
    private final static String CUSTOM_CONFIGURATION_VERSION = "IPP320_FENTERIO_US_EMV_011";

    public static void main(String[] args) throws IngenicoRbaInitializationException {
        new TgzDeployerDemo().run();
    }

    private void run() throws IngenicoRbaInitializationException {
        this.initialize(new IngenicoTerminalConfiguration(
                ECLLanguageCode.FRENCH, ECLLanguageCode.FRENCH, 
                ECLCountryCode.CA, ECLCurrencyCode.CAD, null));
        System.out.println("Waiting for Device to Connect... Please plug in device if need be.");
        scheduleConnectionPoll(7);
    }

    /**
     * The first run comes after initialDelay seconds, then there are 10 seconds between the end of
     * one run and the start of the next. With an initial delay of 7 and instant runs, attempts
     * happen at about 7, 17 and 27 seconds.
     */
    private void scheduleConnectionPoll(int initialDelay) {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(() -> {
            System.out.println("Task Run...");
            // throwing stops further runs of this task once the device is connected
            if(wrapper.isDeviceConnected()) {
                throw new RuntimeException();
            }
            // connect is called from the scheduler thread on each run in which the device is not
            // yet connected.
            connect();
        }, initialDelay, 10, TimeUnit.SECONDS);	
    }

    private void deployTgzFile(File fileToDeploy, IngenicoStatusListener listener) {
        // This is the file name on the device. The arguments after it are the 8-bit encoding,
        // true, null, and the listener that reports completion.
        final String TARGET_OS_PATH = "TGZ030617.TGZ";
        ResourceFileDeployer.deploy(fileToDeploy, TARGET_OS_PATH, IngenicoFileEncodingFormat.BIT_8, true, null, listener);
    }
    
    @Override
    protected void onDeviceReady(IngenicoRbaWrapper wrapper, IngenicoDeviceInformation deviceDetails) {
        // The super call receives the inherited wrapper field rather than the parameter.
        super.onDeviceReady(this.wrapper, deviceDetails);
        // Shutdown stops further poll runs before either branch does work that could take time.
        scheduler.shutdown();
        if(flowState == FlowState.INITIAL) {
            String msg = String.format("Device Connected - %s :: Serial Number %s", deviceDetails.getDeviceModel(), deviceDetails.getSerialNumber());
            System.out.println(msg);
            // Only the INITIAL state deploys, so a second device-ready callback in this state
            // would deploy again.
            sendDeployFile();
        } else if(flowState == FlowState.RECONNECT_AFTER_UPDATE_REBOOT){
            String msg = String.format("Device RE-connected After Update - %s :: Serial Number %s", deviceDetails.getDeviceModel(), deviceDetails.getSerialNumber());
            System.out.println(msg);
            verifyRebootedDevice(wrapper);
        }
    }

    private void sendDeployFile() {
        deployTgzFile(new File("./TGZ030617.TGZ"), new IngenicoStatusListener(){
            @Override
            public void onStatus(IngenicoStatusHolder statusHolder) {}
            @Override
            public void onCompleted() {
                // Completion is the only listener event acted on; status and write-progress
                // updates are ignored.
                onDeployCompleted();
            }
            @Override
            public void onWriteStatus(IngenicoFileWriteStatus fileWriteStatus) {}
        });
    }

    /**
     * The state is set before the reboot, so the reconnect's device-ready callback takes the
     * verification branch. The first poll waits 35 seconds after the reboot request.
     */
    private void onDeployCompleted() {
        flowState = FlowState.RECONNECT_AFTER_UPDATE_REBOOT;
        System.out.println("Deploy completed.  Waiting for pinpad to reboot...");
        this.wrapper.rebootDevice();
        scheduleConnectionPoll(35);
    }
    
    private void verifyRebootedDevice(IngenicoRbaWrapper wrapper) {
        // The version is read from the reconnected device through configHelper.
        String customConfigVersionValue = configHelper.getCustomConfigurationVersion(wrapper);
        if (CUSTOM_CONFIGURATION_VERSION.equals(customConfigVersionValue)) {
            System.out.println("SUCCESS!  You may now unplug the device...");					
            // On a match, a raw message string is sent by name to show the prompt, with false as
            // the third argument, and a beep follows with tone and time parameters.
            RbaCallExecutor.INSTANCE.executeByName(
                    wrapper, "24.MSG.K3Z\u001cTPROMPTLINE1,You may disconnect me now : )",
                    false);
            List<ParamData> beepParameters = new ArrayList<ParamData>();					
            beepParameters.add(new ParamData(PARAMETER_ID.P51_REQ_TONE, "2", 0));
            beepParameters.add(new ParamData(PARAMETER_ID.P51_REQ_TIME, "2", 0));
            RbaCallExecutor.INSTANCE.execute(
                    wrapper, MESSAGE_ID.M51_BEEP, beepParameters, null);
        } else {
            System.out.println("ERROR!!  Please rerun.  (Received incorrect version value: " + customConfigVersionValue);
        }
        // The process exits with status 0 on both branches, which ends the scheduler and any other
        // running threads.
        System.exit(0);
    }
}
