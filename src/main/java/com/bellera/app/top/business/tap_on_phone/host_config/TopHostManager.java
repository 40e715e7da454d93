/*
 * Chooses the gateway URL, the host-name pattern and the acquirer ID for the current build, based
 * on BuildMode's build mode and, for the acquirer ID, also its flavour. Only the URL can be
 * overridden, through the bellera.hostDomain system property; the host-name pattern always follows
 * the build mode. Unknown build modes fall back to the development values in every method.
 */
package com.bellera.app.top.business.tap_on_phone.host_config;

import com.bellera.app.top.utility.BuildMode;

public class TopHostManager {

    /**
     * DEV and UAT use the same URL and host-name pattern; only PROD differs.
     */
    private final String DEV_URL = "https://gateway.staging.example";
    private final String DEV_HOST_NAME = "*.staging.example";

    private final String UAT_URL = "https://gateway.staging.example";
    private final String UAT_HOST_NAME = "*.staging.example";

    private final String PROD_URL = "https://gateway.live.example";
    private final String PROD_HOST_NAME = "*.live.example";

    public static final long US_DEV_ACQUIRER_ID=270027;
    public static final long US_UAT_ACQUIRER_ID=480048;
    public static final long US_PROD_ACQUIRER_ID=220022;

    public static final long EUROPE_DEV_ACQUIRER_ID=111111;
    public static final long EUROPE_UAT_ACQUIRER_ID=250025;
    public static final long EUROPE_PROD_ACQUIRER_ID=111111;

    /**
     * Returned by getTimeOut; TXN_TIMEOUT is public and is not read in this class.
     */
    private final int SESSION_TIMEOUT= 1440000;
    public static final int TXN_TIMEOUT= 60;

    public String getHostUrl(){
        // the setting "bellera.hostDomain" (host:port) points the gateway at the host stand-in, as it does ApiPath's domains
        String setting = System.getProperty("bellera.hostDomain");
        if (setting != null && !setting.isEmpty()) {
            return "https://" + setting;
        }

        switch (BuildMode.getBuildMode()){
            case "PROD":
                return PROD_URL;
            case "UAT":
                return UAT_URL;
            case "DEV":
            case "DEBUG":
            default:
                return DEV_URL;
        }
    }

    public String getHostName() {
        switch (BuildMode.getBuildMode()) {
            case "PROD":
                return PROD_HOST_NAME;
            case "UAT":
                return UAT_HOST_NAME;
            case "DEV":
            case "DEBUG":
            default:
                return DEV_HOST_NAME;
        }
    }

    public long getAcquirerId(){

        // The flavour is matched to "EUROPE" ignoring case; every other flavour uses the US
        // acquirer IDs.
        if(BuildMode.getFlavourName().equalsIgnoreCase("EUROPE")){
            switch (BuildMode.getBuildMode()){
                case "UAT":
                    return EUROPE_UAT_ACQUIRER_ID;
                case "PROD":
                    return EUROPE_PROD_ACQUIRER_ID;
                case "DEBUG":
                case "DEV":
                default:
                    return EUROPE_DEV_ACQUIRER_ID;
            }
        }
        switch (BuildMode.getBuildMode()){
            case "UAT":
                return US_UAT_ACQUIRER_ID;
            case "PROD":
                return US_PROD_ACQUIRER_ID;
            case "DEBUG":
            case "DEV":
            default:
                return US_DEV_ACQUIRER_ID;
        }
    }

    public int getTimeOut(){

        return SESSION_TIMEOUT;
    }
}
