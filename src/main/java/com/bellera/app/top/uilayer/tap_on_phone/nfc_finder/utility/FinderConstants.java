/*
 * Holds the constants shared by the NFC finder code. ZONE_DATA is the preference key under which
 * the tapped zone is stored, and the zone names are the values NFCSpotterView switches on to pick
 * a finder layout.
 */
package com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.utility;

public class FinderConstants {
    public static final String TAP_DETECTED_FULLY = "TAP_DETECTED_FULLY";
    public static final String TAP_DETECTED_PARTIALLY = "TAP_DETECTED_PARTIALLY";
    public static final String NO_TAP_DETECTED = "NO_TAP_DETECTED";

    public static final String ZONE_DATA = "ZONE_DATA";
    /**
     * ALL_ZONE picks the full-screen finder, and any other stored value shows no finder.
     */
    public static final String ZONE_ONE = "ZONE_ONE";
    public static final String ZONE_TWO = "ZONE_TWO";
    public static final String ZONE_THREE = "ZONE_THREE";
    public static final String ZONE_FOUR = "ZONE_FOUR";
    public static final String ZONE_FIVE = "ZONE_FIVE";
    public static final String ALL_ZONE = "ALL_ZONE";
    public static final String SEGMENT_ONE = "SEGMENT_ONE";
    public static final String SEGMENT_TWO = "SEGMENT_TWO";
    public static final String SEGMENT_THREE = "SEGMENT_THREE";
    public static final String LOADING_JSON = "nfc_loader.json";
    public static final String SUCCESS_JSON = "tap_success.json";
    public static final String ALERT_JSON = "alert.json";
    public static final int ZONE_DETECTED = 1986;

}
