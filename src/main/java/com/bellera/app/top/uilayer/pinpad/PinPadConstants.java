/*
 * Constants for pinpad communication: a UI command name, the inquire-or-abort prompt and its
 * button label, and the pinpad port 9001.
 */
package com.bellera.app.top.uilayer.pinpad;

/**
 * Common constants for Pinpad communication
 */

public class PinPadConstants {

    public static final String UICmdShowInfo = "UICmdShowInfo";
    public static final String InquireStatusMsg = "Oops!! Unable to get the final transaction status from Pinpad. Do you want inquire the status or abort the transaction?";
    public static final String inquireStatus = "Inquire status";

    public static final int pinpad_port = 9001;
}
