/*
 * Decides whether a device model string belongs to the recognised family of POS terminals, using a
 * prefix test, a substring test and exact case-insensitive matches against fixed model names. The
 * static method is the only entry point, and the private constructor keeps the class from being
 * instantiated.
 */
package com.bellera.app.invokewizor.restrictedmode.internal;

import android.text.TextUtils;

/**
 * Utility methods for identifying Wizor POS devices.
 */
final class WizorDeviceUtils {

    private static final String WIZAR_POS_PREFIX = "WIZARPOS";
    private static final String WIZOR_POS_LEGACY = "WIZORPOS";
    private static final String WIZAR_POS_MODEL_QD1 = "WIZARHAND Q1(QD1)";
    private static final String WIZAR_POS_MODEL_QD2 = "WIZARPOS Q2(QD2)";
    private static final String WIZAR_POS_MODEL_QD3 = "WIZARPOS Q3(QD3)";
    private static final String WIZAR_POS_MODEL_QD3_PRO = "WIZARPOS Q3pro(QD3)";
    private static final String WIZAR_POS_MODEL_QD3_MINI = "WIZARPOS Q3mini(QD3)";
    private static final String WIZAR_POS_MODEL_QD4 = "WIZARPOS Q2(QD4)";
    private static final String WIZAR_POS_MODEL_QD5 = "WIZARPOS Q2(QD5)";
    private static final String WIZAR_POS_MODEL_Q2_Q2 = "WIZARPOS Q2(Q2)";
    private static final String WIZAR_POS_MODEL_Q3_QD3 = "WIZARPOS Q3(Q3)";
    private static final String WIZAR_POS_MODEL_Q3 = "WIZARPOS Q3";
    private static final String WIZAR_POS_MODEL_Q2 = "WIZARPOS Q2";
    private static final String TYPICAL_ANDROID_SHORT = "TA";

    private WizorDeviceUtils() {
    }

    static boolean isWizorPosModel(String model) {
        // A null or empty model returns false here, so trim() is never called on null.
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        String trimmed = model.trim();
        // Only the prefix and substring tests use this upper-cased copy; the exact matches compare
        // the trimmed text with equalsIgnoreCase, so surrounding spaces never block a match.
        String uppercase = trimmed.toUpperCase();
        // Most exact names already start with WIZAR_POS_PREFIX and are caught by the prefix test
        // first; WIZAR_POS_MODEL_QD1 and TYPICAL_ANDROID_SHORT are the two exact names it does not
        // cover. Example: " wizarpos x9 " becomes "WIZARPOS X9" and matches by prefix.
        return uppercase.startsWith(WIZAR_POS_PREFIX)
                || uppercase.contains(WIZOR_POS_LEGACY)
                || trimmed.equalsIgnoreCase(WIZAR_POS_MODEL_Q2)
                || trimmed.equalsIgnoreCase(WIZAR_POS_MODEL_Q2_Q2)
                || trimmed.equalsIgnoreCase(WIZAR_POS_MODEL_QD1)
                || trimmed.equalsIgnoreCase(WIZAR_POS_MODEL_QD2)
                || trimmed.equalsIgnoreCase(WIZAR_POS_MODEL_QD5)
                || trimmed.equalsIgnoreCase(WIZAR_POS_MODEL_QD4)
                || trimmed.equalsIgnoreCase(WIZAR_POS_MODEL_QD3)
                || trimmed.equalsIgnoreCase(WIZAR_POS_MODEL_QD3_PRO)
                || trimmed.equalsIgnoreCase(WIZAR_POS_MODEL_QD3_MINI)
                || trimmed.equalsIgnoreCase(WIZAR_POS_MODEL_Q3)
                || trimmed.equalsIgnoreCase(WIZAR_POS_MODEL_Q3_QD3)
                || trimmed.equalsIgnoreCase(TYPICAL_ANDROID_SHORT);
    }
}
