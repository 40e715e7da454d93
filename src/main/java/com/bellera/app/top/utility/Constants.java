/*
 * Gathers the fixed values that a card-payment terminal app shares across its screens, printing
 * and device handling: install result and mode codes, Android key codes, receipt labels,
 * transaction and card-type prefixes, response codes, request codes, timeouts, date patterns, file
 * paths and EMV application identifiers. The class has no methods. Its final fields set from
 * literals or constant expressions are compile-time constants that other classes copy in when they
 * are compiled, so changing one means rebuilding its readers. Only DOLLAR_SIGN, DEFAULT_AMOUNT and
 * emvDeclineReceipt run code, once, when the class is first initialised. The many non-final static
 * fields act as process-wide shared state that any code can read and overwrite, and they return to
 * these initial values only when the process starts again.
 */
package com.bellera.app.top.utility;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.bellera.app.top.business.models.EmvDeclineReceipt;

/**
 * Constants file with all application constants.
 *
 */

public class Constants {
    public static final String APP_EXIT = "336686";

    /**
     * These messages are plain text, so code that branches on them has to compare with equals
     * against these exact values, capitalisation included.
     */
    public static final String APK_PATH_IS_EMPTY = "APK path is empty";
    public static final String NOT_VALID_APK = "Not valid apk";
    public static final String APK_FILE_EXTENSION = ".apk";
    public static final String ACTION_CANCELLED = "cancelled";
    public static final String ACTION_CONFIRM = "confirm";
    /**
     * A custom intent action string; the three KEY_ strings below are extra-key names in the same
     * style, and their values equal their names.
     */
    public static final String ACTION_INSTALL_PACKAGE = "obnovia.intent.action.install_package";
    public static final String KEY_START_ACTIVITY_NAME = "KEY_START_ACTIVITY_NAME";
    public static final String KEY_INSTALL_MODE = "KEY_INSTALL_MODE";
    public static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    /**
     * The install modes are the consecutive ints 0 to 2, so a range check of 0 <= mode <= 2 covers
     * every mode declared here.
     */
    public static final int MODE_INSTALL_ONLY = 0;
    public static final int MODE_INSTALL_AND_START = 1;
    public static final int MODE_INSTALL_AND_REBOOT = 2;
    /**
     * Zero means success and every failure code in this group is negative, so a test of result < 0
     * catches any of them; for example -103 falls into that branch.
     */
    public static final int PACKAGE_INSTALL_SUCCESS = 0;
    public static final int ERROR_PACKAGE_INSTALL_FAILED = -100;
    public static final int ERROR_PACKAGE_INSTALL_FAILED_INVALID_APK = -101;
    public static final int ERROR_PACKAGE_INSTALL_FAILED_PERMISSION_FAILED = -102;
    public static final int ERROR_PACKAGE_INSTALL_FAILED_NO_SPACE = -103;
    public static final int ERROR_PACKAGE_INSTALL_FAILED_SIGNATURE_FAILED = -104;
    public static final int ERROR_PACKAGE_INSTALL_FAILED_VERSION_DOWNGRADE = -107;


    /**
     * This shares the value 0 with PACKAGE_INSTALL_SUCCESS, MODE_INSTALL_ONLY and APP_NOT_INSTALL,
     * so an int of 0 on its own cannot say which of these meanings applies.
     */
    public static final int INSTALL_APK_COMPLETED = 0;
    /**
     * These literals equal Android's KeyEvent.KEYCODE_ENTER (66), KEYCODE_BACK (4) and KEYCODE_DEL
     * (67), even though they are written as plain numbers rather than referring to KeyEvent.
     */
    public static final int P3_KEY_CODE = 66;
    public static final int P3_KEY_CLOSE = 4;
    public static final int P3_KEY_BACK = 67;
    public static final int P3_KEY_CODE_HOME = KeyEvent.KEYCODE_HOME;
    /**
     * Android numbers KEYCODE_0 to KEYCODE_9 consecutively from 7 to 16, so a pressed digit is
     * keyCode - P3_KEY_CODE_0; KEYCODE_5 is 12, and 12 - 7 gives 5.
     */
    public static final int P3_KEY_CODE_0 = KeyEvent.KEYCODE_0;
    public static final int P3_KEY_CODE_1 = KeyEvent.KEYCODE_1;
    public static final int P3_KEY_CODE_2 = KeyEvent.KEYCODE_2;
    public static final int P3_KEY_CODE_3 = KeyEvent.KEYCODE_3;
    public static final int P3_KEY_CODE_4 = KeyEvent.KEYCODE_4;
    public static final int P3_KEY_CODE_5 = KeyEvent.KEYCODE_5;
    public static final int P3_KEY_CODE_6 = KeyEvent.KEYCODE_6;
    public static final int P3_KEY_CODE_7 = KeyEvent.KEYCODE_7;
    public static final int P3_KEY_CODE_8 = KeyEvent.KEYCODE_8;
    public static final int P3_KEY_CODE_9 = KeyEvent.KEYCODE_9;
    /**
     * KEYCODE_POUND is the '#' key and KEYCODE_PERIOD the '.' key; both lie outside the 7 to 16
     * digit range, so digit arithmetic has to rule them out first.
     */
    public static final int P3_KEY_SPLCHAR1 = KeyEvent.KEYCODE_POUND;
    public static final int P3_KEY_SPLCHAR2 = KeyEvent.KEYCODE_PERIOD;
    /**
     * This is the same int as SET_ETHERNET_CODE, so a result handler that receives 25 cannot tell
     * these two apart by the code alone.
     */
    public static final int SYSTEM_PIN_CODE_OK_RESET = 25;

    /**
     * The literal 0.00 is simply the double 0.0, since trailing decimals carry no precision, so
     * showing two places needs explicit formatting.
     */
    public static final double DEFAULT_AMOUNT_DOUBLE = 0.00;
    public static final long THRESHOLD_INTERNAL_STORAGE = 500;
    public static final String WIZOR_API = "WizardPOS";
    public static final String DEMO_REQUIRED = "Demo Required";
    public static final int CARD_NO_CODE = 166;
    public static final String NOT_AVAILABLE = "Not Available";
    public static final String TAP_ON_PHONE = "Tap On Phone";
    /**
     * The trailing space is part of the value, so joining it with the digits that follow keeps a
     * gap: "xxxx " + "1234" gives "xxxx 1234".
     */
    public static final String CARD_MASK = "xxxx ";
    public static final String TIP_FEE = "tipFee";
    public static final String SIGNATURE_SUFFIX_NAME = "_sign.png";
    public static final int CANCEL_TXN_CODE = 167;
    /**
     * DEFAULT_TIMEOUT is 60 and DEFAULT_SWIPE_TIMEOUT is 60000, a factor of 1000 apart, so passing
     * one where the other is expected changes the wait a thousandfold.
     */
    public static final int DEFAULT_TIMEOUT = 60;
    public static final int DEFAULT_SWIPE_TIMEOUT = 60000;
    /**
     * Android treats PendingIntents with the same request code and a matching intent as one, so
     * the distinct codes 1001 and 1002 keep the two alarms separate; each code is paired with the
     * string key declared after it.
     */
    public static final int ALARM_REQUEST_CODE_SETTLEMENT = 1001;
    public static final String ALARM_REQUEST_KEY_SETTLEMENT = "settlement";
    public static final int ALARM_REQUEST_CODE_SOS = 1002;
    public static final String ALARM_REQUEST_KEY_SOS = "saveOurSoul";
    /**
     * Each of these six model strings ends in a parenthesised code. For the last four that code
     * equals one of the _SHORT values below, so a contains check for "QD3" matches
     * WIZAR_POS_MODEL_QD3 but not the "(Q3)" model.
     */
    public static final String WIZAR_POS_MODEL_Q2_Q2 = "WIZARPOS Q2(Q2)";
    public static final String WIZAR_POS_MODEL_Q3_QD3 = "WIZARPOS Q3(Q3)";
    public static final String WIZAR_POS_MODEL_QD2 = "WIZARPOS Q2(QD2)";
    public static final String WIZAR_POS_MODEL_QD3 = "WIZARPOS Q3(QD3)";
    public static final String WIZAR_POS_MODEL_QD4 = "WIZARPOS Q2(QD4)";
    public static final String WIZAR_POS_MODEL_QD5 = "WIZARPOS Q2(QD5)";
    public static final String WIZAR_QD2_SHORT = "QD2";
    public static final String WIZAR_QD3_SHORT = "QD3";
    public static final String WIZAR_QD4_SHORT = "QD4";
    public static final String WIZAR_QD5_SHORT = "QD5";
    public static final String WIZOR_DEVICE_NAME = "WIZAR";
    public static final String TORDEDEX_DEVICE_NAME = "KOZAN";
    /**
     * These are prefixes of the longer model strings above: startsWith against WIZAR_POS_MODEL_Q2
     * accepts the four "...Q2(...)" strings, and WIZAR_POS_MODEL_Q3 accepts both "...Q3(...)"
     * strings.
     */
    public static final String WIZAR_POS_MODEL_Q2 = "WIZARPOS Q2";
    public static final String WIZAR_POS_MODEL_Q3 = "WIZARPOS Q3";
    public static final String TORDEDEX_POS_MODEL_P1 = "P1";
    public static final String TORDEDEX_POS_MODEL_P3 = "P3";
    public static final String TORDEDEX_POS_MODEL_P5 = "P5";
    public static final String TORDEDEX_POS_MODEL_L200 = "L200";
    public static final String TORDEDEX_POS_MODEL_P8 = "P8";
    /**
     * 5 * 1000 evaluates to 5000 and the extra variant to 5000 + 10000 = 15000; both are long
     * constants.
     */
    public static final long DIALOGUE_AUTO_TIMEOUT = 5 * 1000;
    public static final long DIALOGUE_AUTO_TIMEOUT_EXTRA = 5 * 1000 + 10 * 1000;
    public static final String TORDEDEX_INSTALL = "obnovia.intent.action.INSTALL_RESULT_PUBLIC";
    public static final String FAILURE = "Failure";
    public static final String WIZAR_POS_MANUFACTURER = "WIZORPOS";
    public static final String TORDEDEX_API = "Tordedex";
    public static final String DEFAULT_TAG_LABEL = "SERVER ID";
    public static final String WIZORPOS_ADMIN = "99999999";
    /**
     * The two "never" timeouts differ. 18000000 is a finite value, while Integer.MAX_VALUE
     * (2147483647) is the largest int, so adding any positive amount to NEVER_TIMEOUT_FOR_WIZAR in
     * int arithmetic overflows to a negative number.
     */
    public static final int NEVER_TIMEOUT_FOR_TORDEDEX = 18000000;
    public static final int NEVER_TIMEOUT_FOR_WIZAR = Integer.MAX_VALUE;
    /**
     * These hold the same text as the TORDEDEX_POS_MODEL strings P1 to P8 above, so comparing
     * against either set gives identical results; L200 has no short counterpart.
     */
    public static final String TORDEDEX_P1_SHORT = "P1";
    public static final String TORDEDEX_P3_SHORT = "P3";
    public static final String TORDEDEX_P5_SHORT = "P5";
    public static final String TORDEDEX_P8_SHORT = "P8";
    public static final String WISORPOS_PRINTER = "cloudpos.device.printer";
    public static final String TIME_ZONE_DESCRIPTION = "click here to change time zone";
    public static final String CASH_ADVANCE = "Cash back";
    public static final String SELECT_TIME_ZONE = "Select Time Zone";
    public static final String ISO_LOGOS = "isoLogos";
    public static final String ISO_LOGO = "logo";
    /**
     * The values keep this exact spelling, and any key built from them must match it character for
     * character.
     */
    public static final String DIALOGUE_TITTLE = "Dialogue_Tittle";
    public static final String TITTLE = "Tittle";

    public static final String RETRY = "Retry";
    public static final String ELEGANT = "ELEGANT";
    public static final String RESTART = "restart";
    public static final String SUCCESS = "Success";
    /**
     * Every card-type tag here is three characters except CARD_TYPE_CARTE_PREFIX, which is two, so
     * logic that assumes a fixed width of three does not hold for it.
     */
    public static final String CARD_TYPE_UNIONPAY_PREFIX = "U/P";
    public static final String CARD_TYPE_MASTER_PREFIX = "M/C";
    public static final String CARD_TYPE_VISA_PREFIX = "VIS";
    public static final String CARD_TYPE_DEBIT_PREFIX = "DBT";
    public static final String CARD_TYPE_AE_PREFIX = "AMX";
    public static final String CARD_TYPE_DISCOVER_PREFIX = "DIS";
    public static final String CARD_TYPE_JCB_PREFIX = "JCB";
    public static final String CARD_TYPE_EBT_PREFIX = "EBT";
    public static final String CARD_TYPE_CARTE_PREFIX = "CB";
    public static final String CARD_TYPE_DINER_PREFIX = "DCI";
    /**
     * Some two-letter prefixes repeat: "VA" is both VOID_PREAUTH_PREFIX and VOIDADDVALUE_PREFIX,
     * "VR" both DEBIT_REFUND_PREFIX and VOID_REFUND_PREFIX, and "VT" both VOIDACTIVATION_PREFIX
     * and VOID_TICKET_PREFIX. A prefix read back from text therefore maps to more than one
     * constant.
     */
    public static final String GIFT_TRANSFER_PREFIX = "RF";
    public static final String GIFT_ADDPOINTS_PREFIX = "AP";
    public static final String GIFT_ADDVALUE_PREFIX = "AV";
    public static final String GIFT_ACTIVATION_PREFIX = "AT";
    public static final String VOID_PREAUTH_PREFIX = "VA";
    public static final String VOIDADDVALUE_PREFIX = "VA";
    public static final String VOIDREDEMPTION_PREFIX = "RV";
    public static final String VOIDACTIVATION_PREFIX = "VT";
    public static final String VOIDISSURANCE_PREFIX = "IV";
    public static final String REDEMPTION_PREFIX = "RD";
    public static final String DEBIT_REFUND_PREFIX = "VR";
    public static final String EBT_REFUND_PREFIX = "ER";
    public static final String VOID_REFUND_PREFIX = "VR";
    public static final String REFUND_PREFIX = "RT";
    public static final String VOID_TICKET_PREFIX = "VT";
    public static final String VOID_SALE_PREFIX = "VS";
    public static final String VOID_PREFIX = "VD";
    public static final String DEBIT_SALE_PREFIX = "DS";
    public static final String EBT_SALE_PREFIX = "ES";
    public static final String STORE_CREDIT_PREFIX = "SC";
    public static final String SALE_PREFIX = "SL";
    public static final String WALLET_PREFIX = "SP";
    public static final String PRE_AUTH_PREFIX = "AU";
    public static final String TICKET_PREFIX = "TK";
    /**
     * These are the display forms of the card brands; the _PRINTER values further down are
     * separate lower-case strings, for example "AMERICAN EXPRESS" here against "amex" there.
     */
    public static final String CARD_TYPE_VISA = "VISA";
    public static final String CASH_SALE_PREFIX = "CS";
    public static final String CARD_TYPE_MASTER = "MASTERCARD";
    public static final String CARD_TYPE_DEBIT = "DEBIT";
    public static final String CARD_TYPE_EBT = "EBT";
    public static final String CARD_TYPE_DISCOVER = "DISCOVER";
    public static final String CARD_TYPE_UP = "Union Pay";
    public static final String CARD_TYPE_AE = "AMERICAN EXPRESS";
    public static final String CARD_TYPE_JCB = "JCB";
    public static final String CARD_TYPE_CARTE = "Carte Blanche";
    public static final String CARD_TYPE_DINER = "Diner's Club";
    /**
     * These are lower-case, with no spaces or punctuation; "dinerclub" corresponds to "Diner's
     * Club" above, so converting between the two sets needs an explicit mapping rather than
     * toLowerCase.
     */
    public static final String CARD_TYPE_VISA_PRINTER = "visa";
    public static final String CARD_TYPE_UNIONPAY_PRINTER = "unionpay";
    public static final String CARD_TYPE_MASTER_PRINTER = "master";
    public static final String CARD_TYPE_DISCOVER_PRINTER = "discover";
    public static final String CARD_TYPE_DEBIT_PRINTER = "debit";
    public static final String CARD_TYPE_EBT_PRINTER = "ebt";
    public static final String CARD_TYPE_JCB_PRINTER = "jcb";
    public static final String CARD_TYPE_AE_SHORT = "AMEX";
    public static final String CARD_TYPE_DINER_PRINTER = "dinerclub";
    public static final String CARD_TYPE_AE_PRINTER = "amex";
    public static final String CARD_TYPE_CARTE_PRINTER = "carteblanche";
    public static final String CARD_TYPE_MASTERO_PRINTER = "mastero";
    public static final String ENTER_CARD_HPP = "ENTER-CARD-HPP";
    public static final String PIN_PAD = "PIN_PAD";
    public static final String KEYPAD_TEST = "KEYPAD TEST";
    public static final String SWIPE_TEST = "SWIPE TEST";
    public static final String EMV_TEST = "EMV TEST";
    public static final String NFC_TEST = "NFC TEST";
    public static final String PRINTER_TEST = "PRINTER TEST";
    /**
     * Like the other directory constants, this path starts and ends with '/', so a file name can
     * be appended directly without adding a separator.
     */
    public static final String MENU_DOWNLOAD = "/IPosGo/Menu/";
    public static final String BOOT_UP = "BOOT_UP";
    public static final String RESP = "Resp";
    public static final String IS_NON_CASH_ONLY = "isNonCashOnly";
    public static final String IS_FROM_BATCH_PAGE = "isFromBatchPage";
    public static final String TICKET_AMOUNT = "TICKET_AMOUNT";
    public static final String INSTALLSUCCESS = "Installed Successfully";
    public static final String MEGABYTE_PERSECOND = "MB/s";
    public static final String ZERO = "0";
    /**
     * Mutable shared state begins here. These static fields are not final, so any code in the
     * process can reassign them, readers always see the latest value, and they go back to these
     * initial values only when the class loads again in a new process.
     */
    public static String serial_no = "";
    public static  String SWIPE_MODE = "1";
    public static String fallback = "";
    public static int FALLBACKCOUNT = 0;
    public static int FALLBACKCOUNTPARAM = 0;
    public static boolean isSystemPINDialogOpen = false;
    public final static String CUSTOM_TIP_ACTIVITY = "customTipActivity";
    public final static String NAVIGATION_FLAG = "navigation";
    public static boolean navigation = false;
    public static boolean card_intialization_wizar = false;
    public final static int AUTO_DATE_AND_TIME = 10000;
    public final static int AUTO_DATE_AND_TIME_INTERVAL = 6000;
    /**
     * 90 * 1000 evaluates to 90000.
     */
    public final static int PINPAD_SEND_PARAM_TIME = 90 * 1000;
    public final static int GIFT_TXN_CODE = 7;
    public final static String AMOUNT_ENTRY_ACTIVITY = "amountEntryActivity";
    public final static String REPORT = "REPORT";
    public final static String EMAIL = "email";
    public static final int REFUND_TXN_CODE = 3;
    public static final String NOT_CONNECTED = "Not Connected";
    /**
     * Unlike the literal constants, these two call BuildMode.getCurrencySymbol() once, during
     * class initialisation, and later changes to what that method returns are not reflected here.
     * With a symbol of "$", DEFAULT_AMOUNT becomes "$0.00". Because they are not compile-time
     * constants, other classes read them at run time instead of inlining them.
     */
    public static final String DOLLAR_SIGN = BuildMode.getCurrencySymbol();
    public static final String DEFAULT_AMOUNT = BuildMode.getCurrencySymbol() + "0.00";
    /**
     * "0.00" and "0.0" are different strings under equals, so detecting a zero amount by string
     * comparison depends on which of these formats produced the text.
     */
    public static final String DEFAULT_AMOUNT_WITHOUT_SIGN = "0.00";
    public static final String AMOUNT_WITHOUT_SIGN = "0.0";
    public static final String F_FACTOR = "F";
    public static final String SMS = "SMS";
    public static final String SEND_LINK = "SEND-LINK";
    public static final String APP_CODE = "";
    public static final String RSP_CODE = "";
    public static final String NETWORK = "NETWORK";
    public static final String QR_CODE = "QR-CODE";
    public static final String RRN_CODE = "";
    public static final String RRN_CODE_LOCAL = "";
    /**
     * 1000 * 60 * 2 evaluates to 120000.
     */
    public static final int QR_CODE_TXN_TIME = 1000 * 60 * 2;
    /**
     * The processor selectors are the strings "1" and "2" and are compared as text, so an int
     * value must go through String.valueOf before it can match.
     */
    public static final String PROCESSOR = "1";
    public static final String PROCESSOR_FISERV = "2";
    public static final String CREDIT = "CREDIT";
    public static final String DEBIT = "DEBIT";
    public static final String EBT = "EBT";
    public static final String GIFT = "GIFT";
    public static final String CASH = "CASH";
    public static final String SALE = "SALE";
    /**
     * These three-digit codes keep leading zeros; parsing one to int turns "001" into 1, so they
     * are compared as strings.
     */
    public static final String SPL_SUCCESS_RSP_CODE = "001";
    public static final String SPL_FAILURE_RSP_CODE = "002";
    public static final String SPL_PENDING_RSP_CODE = "003";
    public static final String CASH_PAID = "Cash Paid:";
    public static final String BALANCE_ENQ = "BALANCE ENQ";
    public static final String MANUAL_ENTRY = "MANUAL ENTRY";
    public static final String REFUND = "REFUND";
    public static final String EBT_REFUND = "EBT REFUND";
    public static final String APP_NAME = "SampleApp";
    public static final String BASEAMNTLABEL = "Base Amt:";
    public static final String AMOUNTLABEL = "Amount:";
    public static final String FEE_LABEL = "feeLabel";
    public static final String SVCFEELABEL = "Svc Fee:";
    public static final String DISCFEELABEL = "Disc Fee:";
    public static final String MSRP = "MSRP";
    public static final String Processing_CODE = "";
    public static final String LTAX_LABEL = "localTaxLabel";
    public static final String STAX_LABEL = "stateTaxLabel";
    public static final String LTAX_AMOUNT = "localTaxAmount";
    public static final String STAX_AMOUNT = "stateTaxAmount";
    public static final String TAX = "Tax";

    public static final String LOCAL_TAX = "Local Tax:";
    public static final String STATE_TAX = "State Tax:";
    public static final String LTAX_AMOUNT_FEE = "localTaxAmountFee";
    public static final String STAX_AMOUNT_FEE = "stateTaxAmountFee";
    public static final String LTAX_AMOUNT_CASH = "localTaxAmountCash";
    public static final String STAX_AMOUNT_CASH = "stateTaxAmountCash";
    public static final String LOCAL_TAX_REMOVED = "LOCAL_TAX_REMOVED";
    public static final String STATE_TAX_REMOVED = "STATE_TAX_REMOVED";
    public static final String FEE_REMOVED = "FEE_REMOVED";
    public static final String CASHBACKLABEL = "Cash Back:";
    public static final String CASH_PRICE = "Cash Amount:";
    public static final String amountEntry = "AmountEntry";
    public static final String CARD_ENTRY = "cardEntry";
    /**
     * This is the standard algorithm name that java.security.MessageDigest.getInstance accepts;
     * algorithm names there are matched without regard to case.
     */
    public static final String SHA_256 = "SHA-256";
    public static final String CARD_NO = "card_no";
    public static final String BASE_FEE_AMOUNT = "baseFeeAmount";
    public static final String ACTUAL_AMOUNT = "actualAmount";
    public static final String TIPLABEL = "Tip Amt:";
    public static final String TIP_AMOUNT = "tipAmount";
    public static final String CASH_AMOUNT = "cashAmount";
    public static final int CARD_ENTRY_VALIDATION_ERROR_CODE = 122;
    /**
     * PIN_MODE and NO_PIN both hold "0", so a value matching one also matches the other;
     * ONLINE_PIN is "1".
     */
    public static final String PIN_MODE = "0";
    public static final String ONLINE_PIN = "1";
    public static final String NO_PIN = "0";
    public static final String SIGNATURE = "signature.bmp";
    /**
     * CARD_MIN_NUMBER (12) and CARD_MAX_NUMBER (19) bound card-number length, CARD_MAX_NUMBER_EDT
     * is 4 more than the plain maximum, and gift cards use the lower minimum of 10.
     */
    public static final int CARD_MAX_NUMBER = 19;
    public static final int CARD_MAX_NUMBER_EDT = 23;
    public static final int CARD_MIN_NUMBER = 12;
    public static final int GIFT_CARD_MIN_NUMBER = 10;
    /**
     * The directory paths sit under MAIN_DIRECTORY and end in '/'. Appending a name works
     * directly: SIGNATURE_DIRECTORY + "a_sign.png" gives "/IPosGo/Signatures/a_sign.png".
     */
    public static final String BACKUP_PATH = "/IPosGo/BackUp/";
    public static final String MAIN_DIRECTORY = "/IPosGo/";
    public static final String SIGNATURE_DIRECTORY = "/IPosGo/Signatures/";
    public static final String REGEX_EMAIL_PATTERN = "^[A-Za-z0-9+_.-]+@(.+)$";
    public static final String RESPONSE_FORMAT_ERROR = "Response format error";
    public static final String REQUEST_FORMAT_ERROR = "Request format error";
    public static final String FORMATTED_AMOUNT = "formatted_amount";
    /**
     * 1000 * 10 evaluates to 10000; WIFI_TIMER further down is 1000 * 25, which is 25000.
     */
    public static final long SWIPE_PROMPT_TIMER = 1000 * 10;
    public static final int NETWORK_CONFIGURE = 22;
    public static final int NETWORK_CONFIGURE_CLOSE = 23;
    public static final String FEE_AMOUNT = "feeAmount";
    public static final String SALE_FLOW = "sale_flow";
    public static final String PRINTER_ISSUE = "Printer Issue";
    /**
     * This is the string "200", while PASS_SUCCESS_RSP_CODE is the int 200. Compare each against a
     * value of its own type: "200".equals(200) is false because the int is boxed to an Integer.
     */
    public static final String SUCCESSCODE = "200";
    public static final String HEADER_AUTO_SETTLEMENT = "Auto Settlement Report";
    public static final String AUTO_SETL_SUCCESS = "Auto settlement completed successfully";
    public static final String AUTO_SETL_FAIL = "Auto settlement Failed";
    /**
     * Unlike most result codes this one is not final, so it can be reassigned at run time, and
     * readers in other classes see the current value rather than an inlined copy.
     */
    public static int EMV_OFFLINE_DECLINE = -85;
    public static final int PASS_FAILURE_RSP_CODE = 1;
    public static final int PASS_SUCCESS_RSP_CODE = 200;
    public static final int PASS_SUCCESS_RSP_CODE_TAX = 100;
    /**
     * DECLINE_RSP_CODE, PARTIAL_APPROVAL_DECLINE_RSPCODE and SURCHARGE_NA_RESPONSE_CODE all hold
     * "05", so only the message strings paired with them separate these outcomes.
     */
    public static final String DECLINE_RSP_CODE = "05";
    public static final String DECLINE_RSP_MSG = "Declined - V";
    public static final String DECLINE_PARTIAL_RSP_MSG = "Declined - P";
    public static final String PARTIAL_APPROVAL_CODE = "10";
    public static final String PARTIAL_APPROVAL_DECLINE_RSPCODE = "05";
    public static final String PARTIAL_APPROVAL_DECLINE_MSG = "PARTIAL APPROVAL DECLINE";
    public static final String PARTIAL_APPROVAL_MSG = "PARTIAL APPROVAL";
    /**
     * This is a two-character string; "00" and "0" differ under equals, so a code parsed to int
     * and printed back would no longer match it.
     */
    public static final String SUCCESS_RSP_CODE = "00";
    public static final String SEND_PAYMENT_LINK = "SEND PAYMENT LINK";
    public static final String RRNCODE = "RRNCODE";
    public static final String MANUAL_MODE = "4";
    public static final String CUST_SVC = "CUST SVC";
    public static final String SELECTED_TICKET_TXN = "selectedTicketTxn";
    /**
     * The pattern letters follow java.text.SimpleDateFormat: yyyy is the year, MM the month, dd
     * the day, HH the 24-hour hour, mm the minutes and ss the seconds. Swapping MM and mm changes
     * which field is printed.
     */
    public static final String PRINT_DATE_FORMAT = "yyyy-MM-dd";
    public static final int APP_NOT_INSTALL = 0;
    public static final String DATE_FORMAT_FETCH = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_POINT = "0";
    public static final String APPROVAL_CODE = "approval_code";
    public static final int CASH_TXN_CODE = 4;
    public static final String TICKET = "TICKET";
    public static final String DEFAULT_PERFORMEDBY = "";
    public static final String TRANSACTION_ID = "000001";
    /**
     * This gives a fixed-width 14-digit timestamp with fields from largest to smallest, so sorting
     * these strings as text gives the same order as sorting them by time.
     */
    public static final String ROOM_DB_DATE_FORMAT = "yyyyMMddHHmmss";
    public static final String BATCH_NUMBER = "batch_number";
    /**
     * EEE prints an abbreviated day name and MMM a month name, both of which depend on the locale,
     * so parsing text in this format needs a matching locale such as Locale.US; zzz prints the
     * zone name.
     */
    public static final String DATE_FORMAT_FETCH_RP = "EEE, dd MMM yyyy HH:mm:ss zzz";
    /**
     * Both are IDs that java.util.TimeZone.getTimeZone recognises.
     */
    public static final String GMT = "GMT";
    public static final String UTC = "UTC";
    public static final String INTENT_TIP_ADJ_OBJ = "intentTipAdjustObj";
    public static final String INTENT_BATCH_TYPE = "intentBatchType";
    public static final String INTENT_BATCH_DATA = "intentBatchData";
    public static final String INTENT_BATCH_TIPPED = "intentBatchTipped";
    public static final String INTENT_BATCH_GROUP = "intentBatchGroup";
    public static final String INTENT_STATUS = "";
    public static final String INTENT_PINPAD_CASH = "pinpadCash";
    public static final String INTENT_PRESALE_DATA = "intentPreSaleData";
    /**
     * This is a mutable long, so its 8000 holds only until some code reassigns it.
     */
    public static long AUTO_TIMEOUT_EXTRA = 8000;
    public static final long SEEK_BAR_ANIM = 1000;
    public static final long WIFI_TIMER = 1000 * 25;
    public static final String FW_DOWNLOADED_SUCCESSFULLY = "Firmware downloaded successfully";
    public static final String FW_FAIL_URL = "Firmware upgrade failed due to error while downloading the file. Response Code : ";
    public static final String FW_FAIL_ERROR = "Firmware upgrade failed due to missing destination file name ";
    public static final String FW_FAIL_WIFI = "Firmware upgrade failed as Wi-Fi configuration is not available.";
    public static final String APP_DOWNLOADED_SUCCESSFULLY = "Application downloaded successfully";
    public static final String PARAM_DOWNLOADED_SUCCESSFULLY = "Param downloaded successfully";
    public static final String APP_DOWNLOAD_FAILED = "Application download failed";
    public static final String PARAM_DOWNLOAD_FAILED = "Param download failed";
    public static final String invalidTxnRange = "Invalid range";
    public static final String NO_AVAILABLE = "Not Available";
    public static final String NO_ACCT_DATA = "****** NA ";
    /**
     * NO_PRINT_PAPER (-4) and CARD_REMOVE_ERROR (-77) are negative, so they never collide with the
     * positive request codes declared in this class.
     */
    public final static int NO_PRINT_PAPER = -4;
    /**
     * MIN_COUNT is 60000 and SEC_COUNT is 1000, so MIN_COUNT / SEC_COUNT is 60; both are mutable
     * ints, so that ratio holds only while neither is reassigned.
     */
    public static int MIN_COUNT = 1000 * 60;
    public static int SEC_COUNT = 1000 * 1;
    public final static int CARD_REMOVE_ERROR = -77;
    /**
     * This is a compile-time false, so code that tests it always takes the false branch, and
     * because the value is inlined, changing it means rebuilding every class that reads it.
     */
    public final static boolean CARD_REMOVE_DIALOG = false;
    public static final String PRINT = "Print";
    public static final String DEBUG = "DEBUG";
    public static final String UI_DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
    public static final String SUCCESS_RSP_CODE1 = "85";
    public final static String REPRINT = "REPRINT";
    public final static String HELP_SUPPORT = "Help/Support";
    /**
     * The char values 1 and 2 are control code points, not the digit characters '1' and '2' (which
     * are 49 and 50), so a character taken from text such as "1" does not equal
     * MERCHANT_COPY_CODE.
     */
    public final static char MERCHANT_COPY_CODE = 1;
    public final static char CUSTOMER_COPY_CODE = 2;
    public final static String MERCHANT_COPY = "MERCHANT_COPY";
    public final static String CUSTOMER_COPY = "CUSTOMER_COPY";
    public final static char GROUP_PRINT = 1;
    public static String USER_CHOICE_CREDIT_MODE = "creditMode";
    public static String USER_CHOICE_DEBIT_MODE = "debitMode";
    public static String TIMEOUT = "timeOut";
    /**
     * This pattern puts the month first, unlike UI_DATE_FORMAT, which puts the day first; both use
     * the 24-hour HH.
     */
    public static final String UI_DATE_FORMAT_MM_DD_YYYY = "MM-dd-yyyy HH:mm:ss";
    public static String SENDING_TRANSACTION = "Sending.. Please wait...";
    public final static String INVOICE = "invoice";
    public final static String INVOICE_PREFIX = "#";
    public static String RRN_LAST_XTN = "";
    /**
     * The field starts null and is shared across the process, so readers must check for null; a
     * Bitmap stored here stays reachable until the field is cleared or replaced.
     */
    public static Bitmap bitmap = null;
    public static boolean isAllowSignature = true;
    public static int SOCKET_TIMEOUT = 45;
    public static int COMMUNICATION_TIMEOUT = 60;
    public static final String PAID = "Paid";
    public static final String PAGO = "PAGO";
    public static boolean emv_close = false;
    public static final String VOID_TXN = "VoidTxn";
    public static final String WALLET_TXN = "WalletTxn";
    public static final int TIP_ACTIVITY_CODE = 3;
    public static final String TIP_ACTIVITY = "tipActivity";
    public static final String TIP_ADJUST = "TIP ADJUST";
    public static final String SETTLEMENT = "SETTLEMENT";
    public static final String REPRINT_ENTRY = "reprintEntry";
    public static final String TIP_LINE_YES = "1";
    public static final String TIP_LINE_NO = "0";
    public static boolean isdefaultMenuPassword = true;
    public static final String VOID_TICKET = "VOID TICKET";
    public static final String PRE_AUTH = "PRE-AUTH";
    public static final String PREAUTH = "PREAUTH";
    public static final String CARD_ISSURANCE_PREFIX = "CI";
    public static final String GIFT_PREFIX = "GF";
    public static final String GIFT_REPLACE_PREFIX = "GR";
    public static final String VOID_REFUND = "VOID REFUND";
    public static final String VOID_DEBIT_REFUND = "VOID DEBIT REFUND";
    public static final String PRE_SALE = "PRE-SALE";
    public static final String VOIDADDVALUE = "VOID ADDVALUE";
    public static final String VOIDADDPOINTS = "VOID ADDPOINTS";
    public static final String VOIDREDEMPTION = "VOID REDEMPTION";
    public static final String EBT_CASH = "EBT CASH";
    public static final String EBT_FOOD = "EBT FOOD";
    public static final String REDEMPTION = "REDEMPTION";
    public static final String BALANCE_INQUIRY_FN = "BALANCE INQUIRY";
    public static final String EBT_BALANCE_INQUIRY = "EBT BALANCE INQUIRY";
    /**
     * This differs from BALANCE_ENQ in both the vowel and the separator, so the two strings never
     * compare equal.
     */
    public static final String BALANCEINQUIRY = "BALANCE_INQ";
    public static final String BALANCEINQUIRY_PREFIX = "BI";
    public static final String CARD_ISSUE = "Card Issue";
    public static final String AUTO_RKL = "autoRKL";
    /**
     * "PRE AUTH", "PRE-AUTH" and "PREAUTH" are three spellings of the same words; equals treats
     * them as different, so matching text from elsewhere has to check each form it may arrive in.
     */
    public static final String PREAUTH_WithSpace = "PRE AUTH";
    public static final String VOID_SALE = "VOID SALE";
    public static final String REPRINT_PREV_TXN_MSG = "REPRINT PREV TXN";
    public static final String V_SALE = "V.SALE";
    public static final String PINPAD_ACTION = "pinpadAction";
    public static final int PINPAD_ACTIVITY_CODE = 9;
    public static final String BATCH = "BATCH";
    /**
     * The print codes are chars, each distinct among themselves: 0 and 3 to 9. GROUP_PRINT (1)
     * shares its value with MERCHANT_COPY_CODE, which matters only if both are tested against the
     * same variable.
     */
    public static final char BATCH_ALTER_PAY_PRINT_CODE = 6;
    public static final char BATCH_CASH_PRINT_CODE = 5;
    public static final char BATCH_SUMMARY_PRINT_CODE = 3;
    public static final char BATCH_DETAIL_PRINT_CODE = 4;
    public static final char REPORT_PRINT_CODE = 8;
    public static final char ITEMS_PRINT_CODE = 9;
    public static final char LIST_PRINT = 0;
    public static final char DIAGNOSIS_PRINT_CODE = 7;
    public static final String CASH_TRANSACTION_TITLE = "CASH";
    public static final String PINPAD_CASH_TRANSACTION = "pinpadCashTransaction";

    public static final String EIGHT = "8";
    public static final String VERY_WEAK = "Very Weak";
    public static final String WEAK = "Weak";
    public static final String FAIR = "Fair";
    public static final String GOOD = "Good";
    public static final String EXCELLENT = "Excellent";
    public static boolean TAP_FAILED = false;
    public static String AUT_AID_SEL = "0";
    public static String AUTO_SELECT_US_DEBIT = "0";
    public static boolean APP_EMPTY = false;
    /**
     * These digits are strings, so "1".equals(1) is false; EIGHT is declared separately further
     * up, and together they cover "1" to "9".
     */
    public static final String ONE = "1";
    public static final String TWO = "2";
    public static final String THREE = "3";
    public static final String FOUR = "4";
    public static final String FIVE = "5";
    public static final String SIX = "6";
    public static final String SEVEN = "7";
    public static final String NINE = "9";
    public static final String P2P = "P2P";
    /**
     * Request codes are not unique across this class. 14 is also PASSWORD_ACTIVITY_SPIN_BYPASS, 10
     * is both TIP_ADJUST_ACTIVITY_CODE and SUPPORT_ACTIVITY_CODE, 2 is both SALE_ACTIVITY_CODE and
     * CARD_ENTRY_ACTIVITY_CODE, 11 and 12 recur in APP_INSTALLER_CODE and APP_SETTINGS_CODE, and
     * 27 is both FIRMWARE_ACTIVITY_CODE and BATCH_SETTLE_SUCCESS. A result handler sees only the
     * int.
     */
    public final static int SETTINGS_ACTIVITY_CODE = 14;
    public static final int TIP_ADJUST_ACTIVITY_CODE = 10;
    public final static String Merron = "Merron";
    public final static String NAVIGATION_FROM = "navigationFrom";
    public final static String TXN_STATUS_SCREEN = "TxnStatusScreen";
    public final static String NAVI_CARD_ENTRY = "CardEntryPage";
    public final static String NAVI_PINPAD_CASH = "navpinpadCash";
    public final static String NAVI_SEND_LINK = "SendLink";

    public final static String NAVI_BREAK_UP = "BreakUpPage";
    /**
     * The ticket codes run 7 to 9 and the password codes run 4 to 6 and then 11 to 14, so each
     * group is distinct within itself.
     */
    public final static int TICKET_ACTIVITY_CODE = 7;
    public final static int TICKET_ACTIVITY_OK = 8;
    public final static int TICKET_ACTIVITY_CLOSE = 9;
    public final static int PASSWORD_ACTIVITY_CODE = 4;
    public final static int PASSWORD_ACTIVITY_CANCEL = 5;
    public final static int PASSWORD_ACTIVITY_OK = 6;
    public final static int PASSWORD_ACTIVITY_GIFT = 11;
    public final static int PASSWORD_ACTIVITY_PRE_AUTH = 12;
    public final static int PASSWORD_ACTIVITY_TICKET = 13;
    public final static int PASSWORD_ACTIVITY_SPIN_BYPASS = 14;
    public static final String TAG = "DPLog";
    /**
     * DEFAULT_BATCH_NUMBER is six digits with leading zeros and DEFAULT_BATCH_NUMBER_INT is the
     * same number unpadded; they compare equal only after Integer.parseInt, which yields 1 for
     * both.
     */
    public static final String DEFAULT_BATCH_NUMBER = "000001";
    public static final String DEFAULT_BATCH_NUMBER_INT = "1";
    /**
     * Both are compile-time true, so any test on them always takes the true branch, and changing
     * one requires rebuilding the classes that read it.
     */
    public final static boolean PRINT_MERCHANT_COPY = true;
    public final static boolean PRINT_CUSTOMER_COPY = true;
    public final static int TEST_SUCCESS = 10002;
    public final static int TEST_FAIL = 10003;
    /**
     * Transaction codes overlap: SALE and DEBIT_SALE are both 1; REFUND_TXN_CODE, DEBIT_REFUND and
     * EBT are all 3; CASH_TXN_CODE and PRE_AUTH are both 4. A Java switch cannot use two equal
     * constants as case labels, because duplicate labels do not compile.
     */
    public final static int VOID_TXN_CODE = 2;
    public final static int SALE_TXN_CODE = 1;
    public final static int DEBIT_SALE_TXN_CODE = 1;
    public final static int DEBIT_REFUND_TXN_CODE = 3;
    public final static int EBT_TXN_CODE = 3;
    public final static int PRE_AUTH_TXN_CODE = 4;
    public final static int TICKET_TXN_CODE = 5;
    public final static int TIP_ADJUST_TXN_CODE = 6;
    /**
     * These are standard MIME types, usable as an HTTP Content-Type value for a JSON body and for
     * a URL-encoded form body.
     */
    public static final String APPLICATION_JSON = "application/json";
    public static final String APPLICATION_FORM = "application/x-www-form-urlencoded";
    public static final String PAPER_ROLL = "Paper Roll";
    public static final String BATTERY_ISSUE = "Battery Issue";
    public static final String CHARGER_ISSUE = "Charger Issue";
    /**
     * This equals ConnectivityManager.CONNECTIVITY_ACTION. Android 7 and later do not deliver it
     * to receivers declared in the manifest, only to ones registered at run time.
     */
    public final static String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String NETWORK_SIM_ISSUE = "Network / Sim Issue";
    public final static String SETTLEMENT_ISSUE = "Settlement Issue";
    public static final String CARD_TYPE_DEBIT_SALE = "DEBIT SALE";
    /**
     * One EmvDeclineReceipt is created when this class initialises and shared by every reader, so
     * changes made through this reference are seen everywhere until the field is assigned a new
     * instance.
     */
    public static EmvDeclineReceipt emvDeclineReceipt = new EmvDeclineReceipt();
    public static final int CALL_CANCELLED = 2003;
    public static final int PRINT_EXCEPTION = 2001;
    public static final int CALL_TIMEOUT = 2004;
    public static final int PRINT_LIMIT_EXCEEDED = 2002;
    /**
     * These are entry-mode strings. With the mutable SWIPE_MODE ("1") and MANUAL_MODE ("4") they
     * cover "1" to "4", DEBIT_MODE is "6", and TRANSACTION_MODE1 is also "1".
     */
    public static final String CHIP_MODE = "2";
    public static final String CONTACT_LESS_MODE = "3";
    public static final String OPEN_BATCH = "openBatch";
    public static final String CLOSED_BATCH = "closedBatch";
    public static final String RKL_SUCCESS = "RKL Success";
    public static final String TRANSACTIONSWITCH = "transSwitch";
    public static final String KEYBOARDSWITCH = "keyboardSwitch";
    public static final String LANGUAGESWITCH = "languageSwitch";
    public static final String SPIN_BYPASS = "SPIN_BYPASS";
    public static final String SPIN = "SPIN";
    public static final String BLUE_GREY = "BlueGrey";
    public static final String CYAN = "Cyan";
    public static final String CASH_SAVED_MSG = "cashSavedmsg";
    public static final String CREDIT_MSG_CASH_TXN = "creditmsginCashTxn";
    public static final String SAMEIPADDRESS = "Same Ip Address";
    public static final String DUPLICATE_REPRINT = "duplicateReprint";
    public static final String appDownloadDuration = "appDownloadDurationFlag";
    public static final String installationFlag = "installationFlag";
    public static final String INTENT_TIP_TAG_LABEL = "intentTipTagLabel";
    public static final String AUTO_SETTLEMENT_RECEIVER = "autoSettlementReceiver";
public static final String PINPAD_REQ_AMOUNT = "PINPAD_REQ_AMOUNT";
    public static final String LOCAL_AUTO_SETTLEMENT_RECEIVER = "localAutoSettlement";
    public static final String TIP_ON_PAPER = "tipOnPaper";
    public static final String WAKE = "Wake up";
    /**
     * These hold the same text as NAVI_CARD_ENTRY and NAVI_BREAK_UP, so a value matches both names
     * in each pair.
     */
    public static final String INTENT_CARD_ENTRY = "CardEntryPage";
    public static final String INTENT_BREAK_UP = "BreakUpPage";
    public static int CASH_BACK_DEBIT = 0;
    public static int EMV_TERMINATED = -12;
    public static final String portal_ip = "portal_ip";
    public static final String txn_ip = "txn_ip";
    public static final String stream_ip = "stream_ip";
    public static final String items_list = "Items List";

    public static final String NO_TIP = "No Tip";
    public static final String TYPICAL_ANDROID = "Android Phone";
    public static final long TIMEOUT_2_SEC = 2000;
    public static final String TYPICAL_ANDROID_SHORT = "TA";
    public static final String NO_TAG_LABEL = "NO TAG";
    public static String EXTRA_INFO_OF_ISSUE = "";
    public static String TICKET_MESSAGE = "";
    public static String SUPPORT_MODE = "";
    public static final String NO_SIM_SERVICE = "No Service.";
    public static final String NO_SIM_SERVICE_LOWER = "noservice";
    public static final String TCOPCBDK_1301 = "TCOPCBDK-1301";
    public static final String TCTSYSSWIPED_1301 = "TCTSYSSWIPED-1301";
    public static final String TCPAYSAFETSYS_1301 = "TCPAYSAFETSYS-1301";
    public static final String TCVANTIV_1301 = "TCVANTIV-1301";
    public static final String TCPNXP1_1301 = "TCPNXP1-1301";
    public static final String TCMerrickTsys_1301 = "TCMerrickTsys-1301";
    public static final String TCPLATRELATSYS_1301 = "TCPLATRELATSYS-1301";
    public static final String TCTSYSFirstFed_1301 = "TCTSYSFirstFed_1301";
    public static final String TCTSYSGreenlight_1301 = "TCTSYSGreenlight-1301";
    public static final String TCPIVOTALTSYS_1301 = "TCPIVOTALTSYS-1301";
    public static final String THIN_CLIENT_1301 = "Thin Client-1301";
    public static final String THINCLIENT_1264 = "Thinclient-1264";
    public static final String THINCLIENT_Fiserv_1264 = "Thinclient-Fiserv-1264";
    /**
     * UNDEFINED_NETWORK and NO_NETWORK are different strings, so an unknown network type and no
     * connection at all stay distinguishable.
     */
    public static final String MOBILE_NETWORK = "MOBILE";
    public static final String WIFI_NETWORK = "WIFI";
    public static final String BLUETOOTH_NETWORK = "BLUETOOTH";
    public static final String ETHERNET_NETWORK = "ETHERNET";
    /**
     * This is an intent action string; if the device has no activity for it, Android's
     * startActivity throws ActivityNotFoundException.
     */
    public static final String ETHERNET_SETTINGS = "com.android.settings.ethernet.SUB_INFO_SETTINGS";
    public static final int SUCCESS_ACTIVITY_CODE = 30;
    public static final String DEV = "DEV";
    public static final String UAT = "UAT";
    public static final String PROD = "PROD";
    public static final String NO_NETWORK = "NO-INTERNET";
    public static final String SIM1 = "Sim 1";
    public static final String SIM2 = "Sim 2";
    public static final String SIM_SETTINGS = "com.android.settings.sim.SIM_SUB_INFO_SETTINGS";
    public static final String PREFERRED_NETWORK = "preferred_network";
    public static final String SIM_STATE_CHANGE = "android.intent.action.SIM_STATE_CHANGED";
    public static final String UNDEFINED_NETWORK = "UNDEFINED";
    /**
     * The system PIN codes 16, 17 and 18 are consecutive, and SYSTEM_PIN_CODE_OK_RESET further up
     * is 25.
     */
    public static final int SYSTEM_PIN_CODE = 16;
    public static final int SYSTEM_PIN_CODE_CLOSE = 17;
    public static final int SYSTEM_PIN_CODE_OK = 18;
    public static boolean VIEW_LOG = false;
    public static final int LOW_BATTERY_LEVEL = 6;
    /**
     * The preference codes 1 and 2 pair with the ISO 639-1 language codes "en" and "es" below,
     * which java.util.Locale accepts.
     */
    public static final int ENGLISH_PREF_CODE = 1;
    public static final int SPANISH_PREF_CODE = 2;
    public static final String ENGLISH_LANGUAGE = "United States - English";
    public static final String SPANISH_LANGUAGE = "Spanish";
    public static final String ENGLISH_CODE = "en";
    public static final String SPANISH_CODE = "es";

    public static final String EBT_CASH_TXN = "ebt_cash";
    public static final String EBT_CASH_ADV_TXN = "ebt_cash_advance";
    public static final String EBT_FOOD_TXN = "ebt_food";



    //----------------------------Authorization AIDS----------------------------
    public static String master_aid ="A0000000041010";

    /**
     * Each AID is a hex string, 12 to 16 characters long (6 to 8 bytes). None of these fields is
     * final, so any one can be reassigned at run time.
     */
    public static String maestro_aid="A0000000043060";

    public static String us_maestro_aid="A0000000042203";

    public static String amex_aid_A000000025010403="A000000025010403";

    public static String amex_aid_A000000025010701="A000000025010701";

    public static String amex_aid_A000000025010901="A000000025010901";

    public static String amex_aid_A000000025010802="A000000025010802";

    public static String amex_aid_A000000025010801="A000000025010801";

    /**
     * This 12-character value is a prefix of the five longer amex values above, so startsWith
     * against it accepts all of them, while equals accepts only itself.
     */
    public static String amex_aid_A00000002501="A00000002501";

    public static String discover_debit_aid_A0000001524010="A0000001524010";

    public static String visa_debit_aid_A0000000980840="A0000000980840";

    public static String discover_aid_A0000001523010="A0000001523010";


    public static String sale_txn="Sale Transaction";
    public static String sale_with_tip="Sale with Tip";
    public static String sale_with_fee="Sale with Fee";
    public static String void_txn="Void Transaction";
    public static String refund_txn="Refund Transaction";
    public static String ticket_txn="Ticket Transaction";
    public static String tip_adjust="Tip Adjust";
    public static String batch_settlement="Batch Settlement";
    public static String QR_TRANSACTION="QR Transaction";
    public static String SPOT_NFC_ZONE="How to Spot the NFC Zone";
    public static String KEY_NAME="";
    public static String SIG_LINE="1";
    public static String SIG_SCREEN="1";



    public static String P2P_KSN_PAN="";
    public static String P2P_DATA_PAN="";
    public static String P2P_DATA_TRACK="";
    public static String P2P_KSN_TRACK="";








    public static String device_serial_no ="";
    public static String DGROUP="";

    public static boolean isP2PEnabled = false;

    public static boolean isPinKeyEnabled = false;
    public static String DownloadKeyNames="";
    public static int DownloadKeyCount=0;

    /**
     * -45 to -49 are distinct negative codes, and CHIP_FBACK is a separate boolean. FALLBACK_CODE
     * starts at 0, which equals none of these codes.
     */
    public static int NFC_EMV_COMMAND_FAIL=-47;

    public static boolean CHIP_FBACK=false;
    public static int CHIP_FALLBACK=-45;
    public static int TAP_CHIP_FALLBACK=-46;
    public static int TAP_CHIP_FALLBACK_APP_EMPTY=-48;
    public static int TAP_FAILED_FALLBACK=-49;
    public static int FALLBACK_CODE=0;

    public static boolean CARD_REDER_CLOSE_KOZAN = false;
    public static final int CODE_WRITE_SETTINGS_PERMISSION = 15;


    public static final int APP_INSTALLER_CODE = 11;

    public static final int APP_SETTINGS_CODE = 12;
    public static boolean isCardRemoved=false;
    public final static int SEND_LINK_ACTIVITY_CODE = 1007;
    public static final String param = "Param";
    public static final String reInitParam ="Parameter reinitialization failed";
    public static final String rkl ="RKL";

    public static boolean IS_ELEGANT=false;

    /**
     * Both codes are 26, so a result carrying 26 does not show which of these screens returned it.
     */
    public static final int BATCH_ACTIVITY_CODE = 26;
    public static final int PRE_SALE_ACTIVITY_CODE = 26;
    public static String CARD_NO_4_DIGITS ="0";
    public static String CARD_NO_4_DIGITS_COUNTS ="0";
    /**
     * Only saveMsg_2 and creditSaveMsg end in a space: "You saved " + "1.00" reads "You saved
     * 1.00", whereas the same amount appended to saveMsg or saveMsg_3 follows the last word with
     * no gap.
     */
    public static String saveMsg = "By paying by cash you saved";
    public static  String saveMsg_2 = "You saved ";
    public static String saveMsg_3 = "Paying by cash you can save";
    public static final String PRE_SALE_LIST = "intentPreSaleList";

    public static String creditSaveMsg = "By paying with cash you could have saved ";
    /**
     * Android's View.setAlpha takes values from 0 (transparent) to 1 (opaque), so 0.4 and 0.2 dim
     * a view and VIEW_ALPHA_NON restores it fully.
     */
    public static final float VIEW_ALPHA = 0.4f;
    public static final float VIEW_ALPHA_LOW = 0.2f;
    public static String PIN_PROMPT_ALWAYS = "0";
    public static final int P3_ACTION_ID = 0;


    public static boolean CARD_ENTRY_SCREEN = false;

    public static final String PENDING = "Pending";
    public static final float VIEW_ALPHA_NON = 1.0f;

    /**
     * These are three further spellings of the same words, with no space, with a space and with a
     * hyphen; equals matches each one only against itself.
     */
    public static  final String VOID_PREAUTH_NO_SPACE = "VOID PREAUTH";
    public  static final String VOID_PRE_AUTH_SPACE = "VOID PRE AUTH";
    public static final String VOID_PRE_AUTH = "VOID PRE-AUTH";

    /**
     * ACTIVITY_BACK is 0, ACTIVITY_CLOSE is 1 and ACTIVITY_CLOSE_CASH_SALE is 4, so callers
     * distinguish them by exact value.
     */
    public static final int ACTIVITY_BACK = 0;
    public static final int ACTIVITY_CLOSE = 1;
    public static final int ACTIVITY_CLOSE_CASH_SALE = 4;
    public static final String ANY_DESK_PACKAGE = "com.anydesk.anydeskandroid";
    /**
     * This has the same value, 600000, as FW_DOWNLOAD_TIMEOUT below.
     */
    public static final int APP_DOWNLOAD_TIME_OUT = 600000;
    public static final String APP_TPN_BACKUP_FAILED = "TPN BACKUP failed";
    public static final String BADREQUEST = "Bad Request";
    public static final int BATCH_SETTLE_FAIL = 28;
    public static final int BATCH_SETTLE_SUCCESS = 27;
    /**
     * The backup directory names end in '/' without a leading one, so BACKUP_PATH +
     * TPN_BACKUP_DIR_NAME + TPN_BACKUP_FILE_NAME gives "/IPosGo/BackUp/TpnBackUp/TpnBackUp.txt".
     */
    public static final String BEEP_BACKUP_DIR_NAME = "BeepBackUp/";
    public static final String BEEP_BACKUP_FILE_NAME = "BeepBackUp.txt";
    public static final String BOLD = "Bold";
    public static final String BOTH = "BOTH";
    public static final String BREAKUP = "BREAKUP";
    public static final String CANCEL = "CANCEL";
    public static final String CARD = "card";
    public static final int CARD_ENTRY_ACTIVITY_CODE = 2;
    /**
     * "%" is the SQL LIKE wildcard for any run of characters, so "%" + term + "%" matches text
     * containing term; PERCENT_SIGN holds the same value.
     */
    public static final String CONTAINS_QUERY = "%";
    public static final int CURRENT_YEAR = 2022;
    public static final int DEBIT_ACTIVITY_CODE = 10001;
    public static final String DEBIT_MODE = "6";
    public static final String DEBIT_REFUND = "DEBIT REFUND";
    /**
     * The position codes are 1001 to 1003, and the dialog times rise in steps of 5000: MIN 5000,
     * MID 10000, MIX 15000 and MAX 20000.
     */
    public static final int DIALOG_CENTER = 1001;
    public static final int DIALOG_DEFAULT_TIME = 0;
    public static final int DIALOG_INTERVAL = 1000;
    public static final int DIALOG_LEFT = 1003;
    public static final int DIALOG_LOGO_DOWNLOAD_TIME = 60000;
    public static final int DIALOG_MAX_TIME = 20000;
    public static final int DIALOG_MID_TIME = 10000;
    public static final int DIALOG_MIN_TIME = 5000;
    public static final int DIALOG_MIX_TIME = 15000;
    public static final int DIALOG_RIGHT = 1002;
    /**
     * The button counts are 1 to 3, and the allowed text length drops by one per extra button: 10,
     * 9 and then 8.
     */
    public static final int DOUBLE_BUTTON = 2;
    public static final int DOUBLE_BUTTON_TEXT_LENGTH = 9;
    public static final int EBT_ACTIVITY_CODE = 10000;
    public static final String E_MAIL = "support@vendor.example";
    public static final String FAILURE_TEMPLATE = "Failure Template";
    public static final String FEE = "Fee";
    public static final int FIRMWARE_ACTIVITY_CODE = 27;
    public static final int FOUR_SECCONDS = 4000;
    public static final String FROM_SCREEN = "from_screen";
    public static final int FW_DOWNLOAD_TIMEOUT = 600000;
    public static final String HD1 = "1-800-555-0100";
    public static final String INSTALL_BACKUP_DIR_NAME = "InstallBackUp/";
    public static final String INSTALL_BACKUP_FILE_NAME = "InstallBackUp.txt";
    public static final String INTENT = "Intent";
    public static final String INTENT_ADJUST_TIP = "intentAdjustTip";
    public static final String INTENT_BATCH = "intentBatch";
    public static final String INTENT_BATCH_TIP_TYPE = "tipType";
    public static final String INTENT_RESTART_APP = "IntentRestart";
    public static final int LOCATION_PERMISSION = 1004;
    public static final String MENU_BACKUP_FILE_NAME = "MenuBackUp.txt";
    /**
     * This literal equals KeyEvent.KEYCODE_MENU.
     */
    public static final int MENU_KEY_CODE = 82;
    public static final String NO_DATA_RSP_CODE = "36";
    public static final String NUMBER_SIGN = "#";
    public static final String PARAM_INIT_FAILED = "Param initialization failed";
    public static final String PERCENT_SIGN = "%";
    public static final int PHONE_STATE_PERMISSION = 1003;
    public static final int RETROFIT_DOWNLOAD_TIMEOUT = 180;
    public static final String REVERSAL_FAILED = "Reversal failed";
    public static final String REVERSAL_SUCCESS = "Reversal Success";
    public static final String REVERSAL_TIMEOUT = "Reversal timeout";
    public static final int SALE_ACTIVITY_CODE = 2;
    public static final String SERVERDOWN = "Server Down";
    public static final String SETTING = "SETTING";
    public static final int SETTLE_ACTIVITY_CODE = 10004;
    public static final int SET_APN_CODE = 19;
    public static final int SET_APN_FAILED = 21;
    public static final int SET_APN_SUCCESS = 20;
    public static final int SET_ETHERNET_CODE = 25;
    public static final int SINGLE_BUTTON = 1;
    public static final int SINGLE_BUTTON_TEXT_LENGTH = 10;
    public static final int STATE_INPUT_ONLINE_PIN_SWIPE = 20000;
    public static final String SUMMED_AMOUNT = "summedAmount";
    public static final int SUPPORT_ACTIVITY_CODE = 10;
    public static final String SURCHARGE_NA_RESPONSE_CODE = "05";
    public static final String SURCHARGE_NA_RESPONSE_MSG = "SCHRG N/A ON DC";
    public static final String TAGVALUE1 = "tagValue1";
    public static final String TAGVALUE2 = "tagValue2";
    public static final String TAGVALUE3 = "tagValue3";
    public static final String TAP_ZONE_BACKUP_FILE_NAME = "TapZoneData.txt";
    public static final String TIP = "Tip";
    public static final String TPN_BACKUP_DIR_NAME = "TpnBackUp/";
    public static final String TPN_BACKUP_FILE_NAME = "TpnBackUp.txt";
    public static final String TRANSACTION_MODE1 = "1";
    public static final int TRIPLE_BUTTON = 3;
    public static final int TRIPLE_BUTTON_TEXT_LENGTH = 8;
    public static final String UNKNOWN = "unknown";
    public static final String UNKNOWN_EXCEPTION = "Unknown Exception";
    public static final String UPGRADE_APP = "UPGRADE APP";
    public static final String VOID = "VOID";
    public static final String VOIDACTIVATION = "VOID ACTIVATION";
    /**
     * This holds the same text as VOID_REFUND, so either constant matches "VOID REFUND".
     */
    public static final String VOIDREFUND = "VOID REFUND";
    public static final int VOID_ACTIVITY_CODE = 24;
    public static final String WALLET = "WALLET";
    public static final int WRITE_STORAGE_PERMISSION = 1002;
    public static final String approval = "APPROVAL";
    public static final int cardEntryModeDisabled = -7001;
    public static final String cash_discount = "Cash Discount";
    public static final String cash_discount_offered = "Cash Discount Offered ";
    public static final String discount_on_credit_card = "Discount on credit card";
    /**
     * This is the last block of mutable state. The flags start false, PRE_BATTERY_LEVEL starts at
     * the same 6 as LOW_BATTERY_LEVEL, and ERROR_CODE_CONNECTION_REFUSE is the text "-13", so it
     * matches string comparisons, not ints.
     */
    public static boolean CANCEL_APP_QD = false;
    public static int PRE_BATTERY_LEVEL = 6;
    public static boolean PRE_SIG_UP_CALL_STS = false;
    public static boolean CARD_ENTRT_CALL_STS = false;
    public static String ERROR_CODE_CONNECTION_REFUSE = "-13";
    public static String pairingType = "PLAIN";
    public static String MAG_SEE = "MAG-SEE";
    public static boolean mAG_Contactless = false;

}
