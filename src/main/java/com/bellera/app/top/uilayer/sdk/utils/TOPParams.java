/*
 * Shared constants: string keys, transaction-type names, and error or status codes, each with a
 * matching message. The message constants pair with their codes by name only. Activity request and
 * result codes are also kept here.
 */
package com.bellera.app.top.uilayer.sdk.utils;

public class TOPParams {
    /**
     * Key names and values differ, for example TXN_TYPE is "txType" and MERCHANT_KEY is
     * "merchKey". Lookups must use the constant, not a guessed string.
     */
    public static final String AMOUNT = "amount";

    public static final String TXN_TYPE = "txType";

    public static final String MERCHANT_KEY = "merchKey";

    public static final String TPN = "tpn";

    public static final String PARAM_DOWNLOAD_FOR_SDK = "paramDownloadForSDK";

    public static final String ASSIGNED_BUILD_NUMBER = "assignedBuildNumber";

    public static final String MESSAGE = "message";

    public static final String TYPE = "type";

    public static final String ERROR_CODE = "error_code";

    public static final String TRANSACTION_RESULT = "transactionResult";

    /**
     * These values are uppercase copies of their own names, unlike the camelCase keys above.
     */
    public static final String ADMINISTRATIVE_TXN = "ADMINISTRATIVE_TXN";

    public static final String SALE_TXN = "SALE_TXN";

    public static final String BUILD_NUMBER = "BUILD_NUMBER";

    public static final String TIP_ADJUSTMENT = "tipAdjustment";

    public static final String IS_VALID_TPN = "isValidTPN";

    public static final String SHOW_APPROVAL_SCREEN = "showApprovalScreen";
    public static final String E_COM_AUTH_TOKEN = "ecomAuthToken";
    //Paired Transaction Values
    public static final String TICKET = "TICKET";
    /**
     * Same naming style as TICKET: each value equals its constant name.
     */
    public static final String TRANSACTION = "TRANSACTION";
    public static final String RECENT_TXN = "RECENT_TXN";
    public static final String BATCH = "BATCH";

    /**
     * The value is camelCase, unlike the uppercase paired values just above.
     */
    public static final String IS_RECEIPTS_NEEDED = "isReceiptsNeeded";

    //Error Codes
    public static final String TRANSACTION_CANCELLED = "21";
    /**
     * Pairs with TRANSACTION_CANCELLED "21". These codes are Strings, and int codes below reuse
     * the numbers 20 and 21, so compare within one type.
     */
    public static final String TRANSACTION_CANCELLED_MESSAGE = "Transaction Cancelled";

    public static final String TRANSACTION_FAILED = "20";
    public static final String TRANSACTION_FAILED_MESSAGE = "Transaction Failed";

    /**
     * The two result codes differ from Android's RESULT_OK (-1) and RESULT_CANCELED (0), so a
     * receiver must test for these exact values.
     */
    public static final int ACTIVITY_REQUEST_CODE = 10001;
    public static final int ACTIVITY_RESULT_CODE_SUCCESS = 10002;
    public static final int ACTIVITY_RESULT_CODE_FAILURE = 10003;

    /**
     * Each int code is followed by a _MESSAGE constant with the same prefix that holds its display
     * text.
     */
    public static final int EMPTY_TPN = 1;
    public static final String EMPTY_TPN_MESSAGE = "TPN not found";

    public static final int INVALID_TPN = 2;
    public static final String INVALID_TPN_MESSAGE = "Invalid TPN";

    public static final int EMPTY_MERCHANT_CODE = 3;
    public static final String EMPTY_MERCHANT_CODE_MESSAGE = "Merchant code not found";

    public static final int INVALID_MERCHANT_CODE = 4;
    public static final String INVALID_MERCHANT_CODE_MESSAGE = "Invalid Merchant code";

    public static final int PARAM_NOT_CONFIGURED = 15;
    public static final String PARAM_NOT_CONFIGURED_MESSAGE = "TPN is not Configured";

    public static final int ERROR_REGISTER = 16;
    public static final String ERROR_REGISTER_MESSAGE = "Unable to Register";

    public static final int NO_INTENT_DATA_REGISTER = 17;
    /**
     * The text is identical to ERROR_REGISTER_MESSAGE, so only the code tells these two cases
     * apart.
     */
    public static final String NO_INTENT_DATA_REGISTER_MESSAGE = "Unable to Register";

    public static final int TYPE_NOT_DEFINED = 18;
    public static final String TYPE_NOT_DEFINED_MESSAGE = "Type not Defined";

    public static final int UNABLE_TO_TXN = 19;
    public static final String UNABLE_TO_TXN_MESSAGE = "Unable to perform Transaction";

    public static final int DEVELOPER_OPTION_ENABLED_CODE = 26;
    public static final String DEVELOPER_OPTION_ENABLED_MESSAGE = "Developer Options Enabled!,Turn OFF to Continue";

    public static final int DEVELOPER_OPTION_DETECT_FAILED_CODE = 27;
    public static final String DEVELOPER_OPTION_DETECT_FAILED_MESSAGE = "Developer Options enable detection failed";

    /**
     * The int value 20 also appears as the String TRANSACTION_FAILED "20". The types differ, so
     * the two never compare equal.
     */
    public static final int NO_INTERNET_CODE = 20;
    public static final String NO_INTERNET_MESSAGE = "Internet is not available,please try later";

    public static final int LOCATION_PERMISSION_MISSING = 21;
    public static final String LOCATION_PERMISSION_MISSING_MESSAGE = "Location permission denied,kindly allow the permission";

    public static final String SDK_VERSION = "7011";

    /**
     * Progress and failure texts from here on have no paired code.
     */
    public static final String PARAMETERS_FETCHING_MESSAGE = "Fetching Parameters";

    public static final String PARAMETERS_DOWNLOADED_MESSAGE = "Parameters has been downloaded";

    public static final String REGISTER_INSTALLING_MESSAGE = "Register has been installing";

    public static final String TIP_ADJUST_FAILED = "Some of the Tip Adjust transactions failed. Please try again later.";

    public static final String UNABLE_TO_SETTLE_BATCH = "Unable to settle the batch, please try again later.";

    public static final String TXN_STATUS_FAILED = "Unable to fetch recent transactions. Please try again later.";

    public static final String BATCH_UNABLE_TO_FETCH_MESSAGE = "Unable to fetch the Batch,please try later";

    public static final String BATCH_NO_TRANSACTION_MESSAGE = "There is no Transaction in the Batch";

    /**
     * Pairs by name with SESSION_KEY_EXPIRED_CODE "990".
     */
    public static final String SESSION_KEY_EXPIRED_MESSAGE = "Session key expired, Need to Re-register";

    /**
     * Suffixes 1 to 4 line up by name with SESSION_KEY_EXPIRED_CODE1 to CODE4 below, and all four
     * texts are identical.
     */
    public static final String SESSION_KEY_EXPIRED_MESSAGE1 = "Unable to process session key, Need to Re-register";
    public static final String SESSION_KEY_EXPIRED_MESSAGE2 = "Unable to process session key, Need to Re-register";
    public static final String SESSION_KEY_EXPIRED_MESSAGE3 = "Unable to process session key, Need to Re-register";
    public static final String SESSION_KEY_EXPIRED_MESSAGE4 = "Unable to process session key, Need to Re-register";

    /**
     * Shown with ADMINISTRATIVE_TXN_NOT_ENABLED "996".
     */
    public static final String ADMINISTRATIVE_TXN_NOT_ENABLED_MSG = "This Feature is not Enabled in the S.T.E.A.M, please contact Support Team";

    public static final String REGISTER = "REGISTER";

    public static final String SPL_code = "SPL_code";

    /**
     * Stored as a String, so it must be parsed before any arithmetic or comparison.
     */
    public static final String SESSION_EXPIRY_TIME = "86400000";

    /**
     * Transaction-type names. PRE_AUTH's value uses a hyphen although the constant name uses an
     * underscore.
     */
    public static final String PRE_AUTH = "PRE-AUTH";

    public static final String SALE = "SALE";

    public static final String REFUND = "REFUND";

    public static final String VOID = "VOID";

    /**
     * Status codes from here down are Strings that pair by name with the messages above.
     */
    public static final String SESSION_KEY_EXPIRED_CODE = "990";

    /**
     * The suffixed codes are not consecutive: 981, 982 and 983, then 991.
     */
    public static final String SESSION_KEY_EXPIRED_CODE1 = "981";
    public static final String SESSION_KEY_EXPIRED_CODE2 = "982";
    public static final String SESSION_KEY_EXPIRED_CODE3 = "983";
    public static final String SESSION_KEY_EXPIRED_CODE4 = "991";

    /**
     * Pairs with USER_SESSION_KEY_NOT_VALID_MESSAGE.
     */
    public static final String USER_SESSION_KEY_NOT_VALID_CODE = "980";

    public static final String USER_SESSION_KEY_NOT_VALID_MESSAGE = "Session key is empty";

    public static final String SESSION_KEY_NOT_MATCHING = "984";

    public static final String SESSION_KEY_NOT_MATCHING_MESSAGE = "Session key is not matching";

    /**
     * Pairs with TXN_STATUS_FAILED.
     */
    public static final String TXN_STATUS_CODE = "997";

    public static final String BATCH_UNABLE_TO_FETCH_CODE = "994";

    public static final String BATCH_NO_TRANSACTION_CODE = "992";

    public static final String TIP_UNABLE_TO_FETCH_CODE = "995";

    /**
     * Shares the value "994" with BATCH_UNABLE_TO_FETCH_CODE. The two cannot be told apart by
     * value or used as separate cases in one switch.
     */
    public static final String UNABLE_TO_SETTLE_BATCH_CODE = "994";

    public static final String ADMINISTRATIVE_TXN_NOT_ENABLED = "996";

    /**
     * SPL_failure_code and SPL_sent_code are used with the SPL_code key above.
     */
    public static final String SPL_failure_code = "32";

    public static final String SPL_sent_code = "31";

    public static final String SSL_SECURE_CONNECTION_ISSUE_CODE = "998";

    /**
     * Pairs with SSL_SECURE_CONNECTION_ISSUE_CODE "998".
     */
    public static final String SSL_SECURE_CONNECTION_ISSUE_MESSAGE = "A secure connection could not be established. Please register device again.";
}
