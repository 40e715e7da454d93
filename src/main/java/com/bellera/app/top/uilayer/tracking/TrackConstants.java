/*
 * Holds the fixed text used to build tracking and log entries: log-category names, short action
 * and choice labels, prefixes that take a value after them, and HTML fragments that tag screens,
 * modes and failure categories. The class holds no state and no methods, so the order of use is
 * entirely up to whoever combines these strings. Many values end in a colon, a space or a dash,
 * and some begin with a space, so that an appended value or a preceding fragment reads correctly.
 * The HTML tags wrap a bracketed name in bold, coloured span markup, mostly with line breaks
 * around it.
 */
package com.bellera.app.top.uilayer.tracking;

/**
 * Every member is a public static final String initialised from a literal. That makes each one a
 * compile-time constant that Java copies into the classes using it, so changing a value only takes
 * effect in callers once they are recompiled too.
 */
public class TrackConstants {
    /**
     * A constant's name does not tell you how its value is written. createdDateAndTime holds lower
     * camel case text, while dateAndTime below holds "DateAndTime" with a capital first letter.
     */
    public static final String createdDateAndTime = "createdDateAndTime";
    public static final String updatedDateAndTime = "updatedDateAndTime";
    /**
     * Java names are case-sensitive, so Message here and message further down are separate
     * constants. This one is plain text, while the lower-case one is an HTML bold label.
     */
    public static final String Message = "Message";
    /**
     * The value "PinpadPairingLog" is longer than the constant's name suggests, so search by value
     * when tracing where this category shows up.
     */
    public static final String PinPadLog = "PinpadPairingLog";
    public static final String systemLog = "systemLog";
    public static final String requestData = "RequestData";
    public static final String responseData = "ResponseData";
    public static final String alertTimeOut = "Alert timeout";
    public static final String TransactionInfo = "Transaction info";
    public static final String txnFailureLog = "TxnFailureLog";
    public static final String eventType = "eventType";
    public static final String dateAndTime = "DateAndTime";
    public static final String successtxnlog = "SuccessTxnLog";
    public static final String additionalDebugLog = "additionalDebugLog";
    public static final String rewardPayTxnFail = "RewardPayTxnFail";
    public static final String signUpload = "SignUpload";
    /**
     * Unlike the short category names around it, this value is a full sentence.
     */
    public static final String pinPadNotConnecting = "PinPad not connecting now, Transaction going via standalone mode";
    /**
     * Both this and txnTitle end in a colon with no space after it, so anything appended follows
     * the colon directly.
     */
    public static final String appTrack = "AppTrack:";
    public static final String txnTitle = "Txn title:";
    public static final String screenTimerFailureLog = "screenTimerFailureLog";
    public static final String keyInjectionLog = "KIAttemptLog";
    public static final String deviceTimeLog = "DeviceTimeLog";
    public static final String logoDownloadLog = "LogoDownloadLog";
    public static final String attemptLog = "TxnAttemptLog";
    public static final String printFailLog = "printFailLog";
    /**
     * The trailing ": " lets an appended value read as "Choice: value" with no extra separator.
     */
    public static final String choice = "Choice: ";
    public static final String sale = "Sale";
    public static final String cashBack = "Cashback:";
    public static final String standAlone = "Standalone";
    public static final String transactionLimitExceeded = "Transaction Limit Exceeded";
    public static final String rewardPayEnabled = "Reward pay enabled";
    public static final String onBackPressed = "onBackPressed";
    public static final String action = "Action ";
    public static final String tapReadFailed = "Failed to read card. Hold the card near the reader little longer";
    public static final String closedCardReader = "CardReading Closed";

    public static final String close = "Close";
    public static final String cancel = "Cancel";
    public static final String alert = "Alert ";
    public static final String screenTimeOut = "Screen timeout";
    public static final String ok = "OK";
    public static final String back = "Back";
    /**
     * These transaction-id labels are HTML bold fragments, while txnIdKey holds the bare text
     * "txnId". Use the key form where plain text is expected and the label form where markup is
     * rendered.
     */
    public static final String walletTxnId = "<b>Wallet Txn id:</b>";
    public static final String txnId = "<b>Txn id:</b>";
    public static final String txnIdKey = "txnId";
    public static final String basedOn = "BasedOn";

    /**
     * Each of these names ends in a colon with no space, so a value appended to it reads as, for
     * example, "tip:" followed by the value.
     */
    public static final String tip = "tip:";
    public static final String checkTipOnPaper = "checkTipOnPaper:";
    public static final String checkTipOnPos = "checkTipOnPos:";
    public static final String sTax = "sTax:";
    public static final String lTax = "lTax:";
    public static final String tipIsAvail = "tipIsAvail:";
    public static final String taxIsAvail = "taxIsAvail:";
    public static final String fee = "fee:";
    public static final String feeIsAvail = "feeIsAvail:";
    public static final String isCreditEnabled = "isCreditEnabled:";
    public static final String isDebitEnabled = "isDebitEnabled:";
    /**
     * This is the error-tag pattern used again further down: a line break, a bold span with a
     * fixed colour value, a bracketed tag name, and another line break. Appending it starts the
     * tag on its own line and pushes the following text onto the next line.
     */
    public static final String topRefusalCode = "<br><b><span style=\"color: #ED1B24\";>[TopRefusalCode]</span></b><br>";
    /**
     * The sign-upload messages in this group are plain sentences describing each step, from
     * starting or retrying the upload through building the request to the success or failure of
     * the response.
     */
    public static final String signUploadSafetyMsg = "Sign upload thread not called and initiating sign upload as safetynet.";
    public static final String signUploadInitMsg = "Initiating sign upload";
    public static final String signUploadRequestCreated = "request framed";
    public static final String signUploadRequestCreationFailed = "request framing failed";
    public static final String signUploadNotCalled = "Sign upload thread not called";
    public static final String signUploadProcessStarted = "Sign upload process started";
    public static final String signUploadSuccess = "response success";
    public static final String signUploadFailure = "response failure";
    //PinPad
    public static final String PinPad = "PinPad";
    public static final String pin_not_required = "Pin not required";
    /**
     * The leading space, which pin_not_required lacks, lets this value be appended straight after
     * other text.
     */
    public static final String pin_required = " Pin required";
    /**
     * This ends in a dash instead of a colon, so an appended count follows the dash.
     */
    public static final String chipRetryLimit = "Chip retry limit-";
    public static final String apiCallStarted = "API call started";
    public static final String PAY = "PAY";
    public static final String appFlowLog = "appFlowLog";
    /**
     * The value "Present device:" differs from what the constant's name suggests.
     */
    public static final String isPDCAvailable = "Present device:";
    public static final String limitInParam = "Limit in param:";
    public static final String transaction = "Transaction: ";
    public static final String receivedKeyFromClient = "Key received from pinpad";
    public static final String pswdProtectionAvail = "Password Protection available";
    public static final String pswdProtectionNotAvail = "Password Protection not available";
    /**
     * This follows the same bracketed HTML tag pattern as topRefusalCode.
     */
    public static final String transactionLimit = "<br><b><span style=\"color: #ED1B24\";>[TransactionLimit]</span></b><br>";
    public static final String openingTCDFeeNA = "Opening TCD Fee not applicable alert window";
    public static final String openingSurchargeNA = "Opening surcharge not applicable alert window";
    /**
     * The trailing " : " puts a space on both sides of the colon before the appended value.
     */
    public static final String at = "Request received at : ";
    public static final String openingRPAP = "Opening Reward Pay confirmation alert window";
    public static final String feeRemoved = "Fee removed by merchant";
    public static final String taxRemoved = "Tax removed by merchant";
    public static final String showNoItemsToAdjustWarning = "No items to adjust price warning - ok";
    public static final String openingConfirmationWindow = "Opening confirmation window";
    public static final String no_tip = "No Tip";
    public static final String Selected_EBT_Cash = "Selected EBT Cash, Waiting for Card Information";
    public static final String Selected_EBT_Food = "Selected EBT Food, Waiting for Card Information";
    public static final String Selected_Manual_Entry = "Selected Manual Entry";
    public static final String Selected_EBT_Cash_advance = "Selected EBT Cash, Waiting for cash back input";
    public static final String Selected_alternate_payments = "Selected alternate payments";
    public static final String Selected_send_payment_link = "Selected send payment link";
    public static final String Selected_Gift = "Gift";
    public static final String checkingPinPadOrStandAlone = "Checking PinPad or Standalone?";
    /**
     * These card-field labels each start with a space and end in "- ". Chaining several of them
     * builds a single line such as " MaskPan- value CardType- value".
     */
    public static final String maskPan = " MaskPan- ";
    public static final String cardType = " CardType- ";
    public static final String expiryDate = " ExpiryDate- ";
    /**
     * Unlike its neighbours, this value already ends in a fixed mask of asterisks rather than "-
     * ", so nothing in the constant itself expects a value to follow.
     */
    public static final String cvv = " CVV- ***";
    public static final String address = " Address- ";
    public static final String zipCode = " ZipCode- ";
    public static final String cardMalfunctioning = "The Card chip on this card may be malfunctioning";
    public static final String pairingSuccess = "Pairing success";
    /**
     * These are HTML bold labels like the transaction-id ones. They have no trailing space, so an
     * appended value sits right after the closing tag.
     */
    public static final String rrnCode = "<b>RRN id:</b>";
    public static final String respCode = "<b>Response code:</b>";
    public static final String message = "<b>Message:</b>";
    public static final String selectedTip = "Selected tip:";
    /**
     * Comma followed by a space, for joining several values into one line.
     */
    public static final String delimiter = ", ";
    public static final String no = "No";
    public static final String next = "Next";
    public static final String enter = "Enter";
    public static final String selected_debit = "Debit";
    public static final String error = "Error";
    /**
     * The leading space lets this be appended directly after a name or count.
     */
    public static final String reached = " reached";
    public static final String hostTxnId = "<b>Host txn id:</b>";
    public static final String finalAmount = "<b>Amount:</b>";
    public static final String clear = "Clear";
    public static final String enteredPoints = "Entered point: ";
    public static final String displayPairingSuccessDialog = "Opening pairing success prompt";
    public static final String startPairingProcess = "Pairing process started";
    public static final String pairingError = "Pairing error - ";
    public static final String enteredTip = "Entered tip:";
    /**
     * This ends with a dollar sign, so an appended number reads as a dollar amount.
     */
    public static final String enteredAmount = "Entered amount:$";
    public static final String confirmedAmt = "Confirmed amount:";
    public static final String receivedAmt = "Received amount:";
    public static final String master = "Master:";
    /**
     * This holds the same text as PinPad above. Because both are constant literals, Java interns
     * them, so the two compare equal with both equals and ==.
     */
    public static final String pinPad = "PinPad";
    public static final String info = "Info";
    public static final String cardEntryModeNotAvailable = "Alternative card entry mode not available";
    public static final String cash_register = "From Cash Register, Clicked Payments ";
    public static final String physical_keyboard = "Hardware keyboard ";
    public static final String softKeyboardOk = "Soft keyboard OK ";
    public static final String checkingScreen = "Checking screen ";
    public static final String transaction_type = " Transaction type:";
    public static final String longPress = "Long pressed";
    public static final String param = "Param";
    public static final String RKL_BILLING = "RKL Billing";
    public static final String paramDataReceived = "Received param data";
    public static final String passwordReceived = "Password received";
    public static final String masterKeyReceived = "Master key received";
    /**
     * completed and notCompleted are single tokens with no spaces, unlike most status texts here.
     */
    public static final String completed = "completed";
    public static final String notCompleted = "notCompleted";
    public static final String receivedCorruptedMasterKey = "Received corrupted master key";
    public static final String incorrectPasswordReceived = "Incorrect password received";
    public static final String sendingParam = "Sending param";
    public static final String gettingAccessToken =  "Getting  access token";
    public static final String serviceCode = "Service code: ";
    public static final String confirm = "Confirm";
    public static final String sendingRequest = "Sending Request to PinPad";

    /**
     * These three bold labels name the processing mode: stand alone, spin or PinPad.
     */
    public static final String standAloneMode = "<b>Mode:Stand Alone</b>";
    public static final String spinMode = "<b>Mode:Spin</b>";
    public static final String pinPadMode = "<b>Mode:PinPad</b>";
    public static final String done ="Done";
    public static final String confirmationNotRequired = "Confirmation not required";
        public static final String yes ="Yes";
        public static final String notNow = "NotNow";
     /**
      * These two lines are indented differently from the rest, but they are ordinary constants
      * like the others.
      */
     public static final String SPVersionDown = "SP Version Down";
     public static final String userChoice = "User choice:";

    // TOP Stats constants

    public static final String topTxnTimeOut = "<br><b><span style=\"color: #ED1B24\";>[TopTimeOut]</span></b><br>";
    /**
     * These stats tags reuse the same colour value and line-break layout as topTxnTimeOut and
     * topRefusalCode.
     */
    public static final String topCardReadFail = "<br><b><span style=\"color: #ED1B24\";>[TopCardReadFail]</span></b><br>";
    public static final String topRegistrationFailed = "<br><b><span style=\"color: #ED1B24\";>[TopRegistration]</span></b><br>";

    /**
     * This tag follows the same layout as the stats tags above.
     */
    public static final String checkPosService = "<br><b><span style=\"color: #ED1B24\";>[CheckPosService]</span></b><br>";

// Screen Name Constant
public static final String screenNameUIAmountEntry = "<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>";

    /**
     * Screen tags use a different colour value from the error tags. screenNameUIAmountEntry, just
     * above, is the only screen tag without a leading line break, so it continues the current line
     * when appended.
     */
    public static final String screenNameDebit = "<br><b><span style=\"color: #46A748\";>[DebitScreen]</span></b><br>";
    public static final String screenNameAdjustPrice = "<br><b><span style=\"color: #46A748\";>[AdjustPriceScreen]</span></b><br>";

    public static final String screenNameEBTBreakUp = "<br><b><span style=\"color: #46A748\";>[EBTBreakUpScreen]</span></b><br>";

    public static final String screenNamePoints = "<br><b><span style=\"color: #46A748\";>[PointsScreen]</span></b><br>";

    /**
     * The decline screen is the only screen tag that uses the error-tag colour value instead of
     * the one the other screen tags share.
     */
    public static final String screenNameDecline = "<br><b><span style=\"color: #ED1B24\";>[DeclineScreen]</span></b><br>";

    public static final String screenNamePinpadProcess = "<br><b><span style=\"color: #46A748\";>[PinPadScreen]</span></b><br>";
    public static final String screenNameTip= "<br><b><span style=\"color: #46A748\";>[TipScreen]</span></b><br>";
    public static final String screenNameCustomerCopy= "<br><b><span style=\"color: #46A748\";>[CustomercopyScreen]</span></b><br>";

    public static final String screenNamePinPadStatusScreen = "<br><b><span style=\"color: #46A748\";>[PinPadStatusScreen]</span></b><br>";

    public static final String screenNameManualEntry = "<br><b><span style=\"color: #46A748\";>[ManualEntryScreen]</span></b><br>";
    public static final String screenNameKeyInjectPassword = "<br><b><span style=\"color: #46A748\";>[KeyInjectPasswordScreen]</span></b><br>";
    public static final String screenNameSettings = "<br><b><span style=\"color: #46A748\";>[SettingsScreen]</span></b><br>";
    public static final String screenNameKeyInjectOption = "<br><b><span style=\"color: #46A748\";>[KeyInjectOptionsScreen]</span></b><br>";
    public static final String screenNameOfflinePin = "<br><b><span style=\"color: #46A748\";>[OfflinePinScreen]</span></b><br>";
    public static final String screenNameUICardEntry = "<br><b><span style=\"color: #46A748\";>[CardEntryScreen]</span></b><br>";
    /**
     * The bracketed name inside this tag does not follow the "…Screen" pattern of the surrounding
     * tags.
     */
    public static final String screenNamePinWizorProcess = "<br><b><span style=\"color: #46A748\";>[PinBlockWizar]</span></b><br>";
    public static final String screenNameBreakUp = "<br><b><span style=\"color: #46A748\";>[BreakUpScreen]</span></b><br>";
    public static final String screenNameSCustomTip = "<br><b><span style=\"color: #46A748\";>[CustomTipScreen]</span></b><br>";
    public static final String screenNameCashBack = "<br><b><span style=\"color: #46A748\";>[EBTCashBackScreen]</span></b><br>";
    public static final String screenNameGiftAmountEntry = "<br><b><span style=\"color: #46A748\";>[GiftAmountEntryScreen]</span></b><br>";
    public static final String screenNameSendPaymentLink = "<br><b><span style=\"color: #46A748\";>[SendPaymentLinkScreen]</span></b><br>";
    public static final String screenNamePin = "<br><b><span style=\"color: #46A748\";>[PinScreen]</span></b><br>";
    public static final String screenNamePinBlock = "<br><b><span style=\"color: #46A748\";>[PinBlockScreen]</span></b><br>";
    public static final String screenNameSignature = "<br><b><span style=\"color: #46A748\";>[SIgnatureScreen]</span></b><br>";
    public static final String screenNameSignUploadProcess = "<br><b><span style=\"color: #46A748\";>[SignUploadProcess]</span></b><br>";

    /**
     * The last two tags return to the error-tag colour value and layout used by the stats
     * constants.
     */
    public static final String topTxnError = "<br><b><span style=\"color: #ED1B24\";>[TopTxnError]</span></b><br>";
    public static final String topTxnReceiptData = "<br><b><span style=\"color: #ED1B24\";>[TopReceiptData]</span></b><br>";
}
