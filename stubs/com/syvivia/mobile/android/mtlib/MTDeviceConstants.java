package com.syvivia.mobile.android.mtlib;

/** Stand-in for the card reader SDK's constants (no registry serves the SDK); the service UUID is this stand-in's own. */
public class MTDeviceConstants {
    /** Reported when a reader does not give its battery level or swipe count. */
    public static final long BATTERY_LEVEL_NA = -1;
    public static final long SWIPE_COUNT_NA = -1;
    public static final String UUID_SCRA_BLE_EMV_T_DEVICE_READER_SERVICE = "64194fd8-0a94-4966-97bf-2d33ff9a8488";
}
