/*
 * Shared string constants: outcome and environment labels, a log tag, and manufacturer and model
 * names for Tordedex and Wizar POS devices, all as static finals.
 */
package com.bellera.app.invokekozen.swipereader.helpers;

public class Constants {

    /**
     * Each outcome value is the same text as its constant's name.
     */
    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";
    public static final String TIMEOUT = "TIMEOUT";

    public static final String DEBUG = "DEBUG";

    public static final String PROD = "PROD";
    public static final String UAT = "UAT";
    /**
     * The value has no underscore, unlike the constant's name.
     */
    public static final String PRE_PROD = "PREPROD";
    public static final String DEV = "DEV";

    public static final String TAG = "SWIPE SDK";


    /**
     * Manufacturer name of Wizar POS devices
     */
    public static final String WIZAR_POS_MANUFACTURER = "WIZORPOS";

    /**
     * For getting Tordedex POS details
     */
    public static final String TORDEDEX_P3_SHORT = "P3";

    /**
     * "P18" begins with "P1", so a prefix test against the P1 value also matches this model.
     */
    public static final String TORDEDEX_POS_MODEL_P18 = "P18";

    public static final String TORDEDEX_POS_MODEL_P1 = "P1";

    /**
     * Holds the same text as TORDEDEX_POS_MODEL_P1; the P3, P5 and P8 short and model pairs are
     * likewise equal, so comparing against either gives the same result.
     */
    public static final String TORDEDEX_P1_SHORT = "P1";


    public static final String TORDEDEX_POS_MODEL_P3 = "P3";

    public static final String TORDEDEX_POS_MODEL_P5 = "P5";

    public static final String TORDEDEX_P5_SHORT = "P5";

    public static final String TORDEDEX_POS_MODEL_P8 = "P8";

    public static final String TORDEDEX_P8_SHORT = "P8";

    public static final String TORDEDEX_POS_MODEL_L200 = "L200";

    /**
     * For getting Wizar POS details
     */
    public static final String WIZAR_POS_MODEL_Q2 = "WIZARPOS Q2";

    /**
     * "WIZARPOS Q2" is a prefix of this value and of the QD2, QD4 and QD5 values.
     */
    public static final String WIZAR_POS_MODEL_Q2_Q2 = "WIZARPOS Q2(Q2)";


    public static final String WIZAR_POS_MODEL_Q3_QD3 = "WIZARPOS Q3(Q3)";

    public static final String WIZAR_POS_MODEL_Q3 = "WIZARPOS Q3";


    /**
     * Unlike every other Wizar model value, this one starts with "WIZARHAND".
     */
    public static final String WIZAR_POS_MODEL_QD1 = "WIZARHAND Q1(QD1)";

    public static final String WIZAR_POS_MODEL_QD2 = "WIZARPOS Q2(QD2)";

    public static final String WIZAR_POS_MODEL_QD3 = "WIZARPOS Q3(QD3)";

    public static final String WIZAR_POS_MODEL_QD4 = "WIZARPOS Q2(QD4)";

    public static final String WIZAR_POS_MODEL_QD5 = "WIZARPOS Q2(QD5)";

    /**
     * Ends in "(QD3)" like the QD3 and QD3 mini values.
     */
    public static final String WIZAR_POS_MODEL_QD3_PRO = "WIZARPOS Q3pro(QD3)";

    public static final String WIZAR_POS_MODEL_QD3_MINI = "WIZARPOS Q3mini(QD3)";

    /**
     * For getting Typical Android POS details
     */
    public static final String TYPICAL_ANDROID_SHORT = "TA";

}
