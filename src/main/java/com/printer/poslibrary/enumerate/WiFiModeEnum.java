package com.printer.poslibrary.enumerate;

/**
 * Wi-Fi mode as one of two plain constants.
 */
public enum WiFiModeEnum {
    STA, AP
}
