/*
 * Collects the numeric and string codes used across the tap-on-phone flow: error codes with
 * matching display texts, refusal codes returned with host or kernel outcomes, request codes,
 * timing values, and card-present status codes. The integer error codes 100, 101 and 104 are the
 * same numbers that CardTapManager.getErrorMessage switches on, so changing one here does not
 * change that mapping.
 */
package com.bellera.app.top.device.tap_on_phone.detect_tap;

public class TapConstants {
    //used for show on UI when internal error. Check from getErrorMessage(errorCode) in CardTapManager
    public static final int INTERNAL_ERROR = 100;
    /**
     * Matches the 101 case in CardTapManager.getErrorMessage, which returns the same text as
     * CONNECTION_ERROR_DESCRIPTION.
     */
    public static final int CONNECTION_ERROR = 101;

    public static final String DECLINE_TRANSACTION = "Transaction Decline";
    public static final String KERNEL_DECLINE_TRANSACTION = "Kernel Decline Transaction";

    /**
     * Refusal codes are two-character strings compared as text, so "00" and "0" are not equal.
     */
    public static final String HOST_DECLINE_REFUSAL_CODE = "51";
    public static final String HOST_ACCEPT_REFUSAL_CODE = "00";
    public static final String ONLINE_ACCEPT_TRANSACTION = "Kernel and Online Host Accept Transaction";
    public static final String ONLINE_DECLINE_TRANSACTION = "Online Host Decline Transaction";


    public static final String REVERSAL_TRANSACTION_ERROR = "Last transaction reversal is in progress.\n" +
            "Please try again later.";


    //used for show on UI when Tap init internal error.
    public static final String INTERNAL_ERROR_DESCRIPTION = "Currently your operation cannot proceed";
    public static final String CONNECTION_ERROR_DESCRIPTION = "Service not available Please try again later";
    public static final String SERVER_ERROR_DESCRIPTION = "Service is not available. Please try again later";
    public static final String TXN_REVERSAL_REFUSAL_CODE = "RV";
    /**
     * Empty, unlike the other refusal codes.
     */
    public static final String KERNEL_DECLINE_REFUSAL_CODE = "";
    public static final String ERROR_REFUSAL_CODE = "96";

    /**
     * Numerically separate from the error codes above, so these request codes cannot be confused
     * with them.
     */
    public static final int MANAGE_STORAGE_PERMISSION = 1005;


    public static final int CASH_ACTIVITY_CODE = 1006;

    //used for show on UI when any exception occurs or any service not running
    public static final int SERVER_ERROR = 104;
    public static final int CHECK_POS_SERVICE_FAILED = 105;
    public static final String BEEP_SUCCESS = "SUCCESS";
    public static final int TAG_LABEL_CHAR_LIMIT = 60;
    public static final long CARD_READ_SUCCESS_DELAY = 500;
    public static final long CARD_REMOVE_TIMEOUT = 1500;

    /**
     * Four consecutive string codes, "32" to "35", held as text rather than integers.
     */
    public static final String CARD_TXN_DECLINED = "32";
    public static final String CARD_PRESENT_SCREEN_TIMEOUT = "33";
    public static final String CARD_PRESENT_TXN_CANCELLED = "34";
    public static final String CARD_PRESENT_NO_NETWORK = "35";
}
