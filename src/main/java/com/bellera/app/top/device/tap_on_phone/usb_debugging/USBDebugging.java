/*
 * Reports whether developer options are turned on, but only for builds whose BuildMode is "PROD";
 * other builds go straight to onDebuggingDisabled. Results reach the caller through the
 * DebuggingInterface given to setDebuggingInterface. It must be set before any check, since every
 * outcome and error calls it.
 */
package com.bellera.app.top.device.tap_on_phone.usb_debugging;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.Utils;

public class USBDebugging {
    /**
     * Request code passed to startActivityForResult, so the activity can recognise the result
     * coming back from this settings screen.
     */
    private final int DEVELOPER_OPTION_CODE = 1983;
    private final int USB_DEBUGGING_ENABLED = 1;
    private final int USB_DEBUGGING_DISABLED = 0;
    private Activity activity = null;
    private DebuggingInterface debuggingInterface = null;
    public USBDebugging(Activity activity){
        this.activity = activity;
    }

    public void setDebuggingInterface(DebuggingInterface debuggingInterface){
        this.debuggingInterface = debuggingInterface;
    }

    public void isUSBDebuggingEnabled(){
        try {
            String mode = BuildMode.getBuildMode();
            if (Utils.checkStringValue(mode) && mode.equalsIgnoreCase("PROD")){
                checkForDeveloperOptions();
            }else {
                debuggingInterface.onDebuggingDisabled();
            }
        }catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
            debuggingInterface.onFailed();
        }
    }

    private void checkForDeveloperOptions(){
        try {
            // Reads the system developer settings flag, defaulting to 0 when absent. 1 maps to
            // enabled, 0 to disabled and any other value to onFailed.
            int usbDebugging = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0);
            Utils.logPrint('E',"usb debugging:"+usbDebugging);
            if (usbDebugging == USB_DEBUGGING_ENABLED){
                debuggingInterface.onDebuggingEnabled();
            }else if (usbDebugging == USB_DEBUGGING_DISABLED){
                debuggingInterface.onDebuggingDisabled();
            }else {
                debuggingInterface.onFailed();
            }
        }catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
            debuggingInterface.onFailed();
        }
    }
    /**
     * Opens the system developer options screen so the user can change the setting; if launching
     * it throws, for example with no handler for the intent, onFailed is called.
     */
    public void intentToDeveloperOptionSetting(){
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            activity.startActivityForResult(intent,DEVELOPER_OPTION_CODE);
        }catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
            debuggingInterface.onFailed();
        }
    }
}
