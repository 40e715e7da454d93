/*
 * Gathers the fixed text and numbers that the webservice code shares: JSON and map key names,
 * event and failure type names, response and status codes, API paths and firmware folder paths, so
 * that code writing a key and code reading it use the same string. Every member is a public static
 * field read as NetWorkConstants.NAME, and the class holds no logic. Most fields are final String
 * literals, some String fields are not final and can be reassigned at run time, and
 * DEVICE_SIGNATURE alone is computed, from BuildMode, when the class is first initialized.
 */
package com.bellera.app.top.business.webservice;

import com.bellera.app.top.utility.BuildMode;

/**
 * No constructor is declared, so Java supplies a public no-argument one; an instance carries
 * nothing, since all state is static.
 */
public class NetWorkConstants {
  /**
   * Computed once, when the class is initialized, by calling BuildMode.getBuildSignature().
   * Because it is not a compile-time constant, reading it from another class triggers that
   * initialization, and an unchecked exception thrown by the call surfaces as an
   * ExceptionInInitializerError on first use of the class.
   */
  public static  final String DEVICE_SIGNATURE = BuildMode.getBuildSignature();

  /**
   * Each final String initialized with a literal is a compile-time constant, which javac copies
   * into every class that reads it. After changing one of these values, recompile the readers too,
   * or they keep the old text. Renaming a field does not change what callers get, since they
   * receive the value, not the name.
   */
  public   static  final String HB = "HB";
  public   static  final String HF = "HF";
  public   static  final String CRASH = "crash";
  public   static  final String SF = "SF";
  public   static  final String REBOOT = "REBOOT";
  /**
   * Field name and value differ: the text is "FW_UPGRADE", so anything matching on text must look
   * for that, not "FW_INSTALL".
   */
  public   static  final String FW_INSTALL = "FW_UPGRADE";
  public   static  final String APP = "APP";
  public   static  final String CREDIT = "CREDIT";
  public   static  final String SETTLEMENT = "SETTLEMENT";
  /**
   * The value is "REVERSAL", without the _STATUS suffix of the field name.
   */
  public   static  final String REVERSAL_STATUS = "REVERSAL";
  public   static  final String WALLET = "WALLET";
  public   static  final String PARAM = "PARAM";
  public   static  final String NW_FAIL = "NW_FAIL";
  public   static  final String LOADER_FAIL = "LOADER_FAIL";
  public   static  final String APP_FAIL = "APP_FAIL";
  public   static  final String PARAM_INIT_FAIL = "PARAM_INIT_FAIL";
  public   static  final String PARAM_DOWNLOAD_FAIL = "PARAM_DOWNLOAD_FAIL";
  public   static  final String SETTLEMENT_FAIL = "SETTLEMENT_FAIL";
  public   static  final String SETTLEMENT_RETRY = "SETTLEMENT_RETRY";
  public   static  final String SIGNATURE_UPLOAD_FAIL = "SIGNATURE_UPLOAD_FAIL";
  public   static  final String VOID_FAIL = "VOID_FAIL";
  public   static  final String REVERSAL_FAIL = "REVERSAL_FAIL";
  public   static  final String REVERSAL_SUCCESS = "REVERSAL_SUCCESS";
  public   static  final String VALIDATE_MERCHANT_TIMER = "VALIDATE_MERCHANT_TIMER";
  public   static  final String HB_TIMER = "HB_TIMER";
  public   static final String appDownload = "appDownload";
  /**
   * The value "autoDownload" drops the App part of the field name, and the value is what callers
   * receive.
   */
  public   static final String autoAppDownload = "autoDownload";
  public   static final String intentAutoAppDownload = "intentAutoDownload";
  public   static final String applicationDownload = "applicationDownload";
  /**
   * Held as a String, so the leading zero is kept; as an int it would become 20310.
   */
  public   static final String errorCodeAppDownload = "020310";

  public   static final String downloadType = "downloadType";
  public   static final String pinStatus = "pinStatus";
  public   static final String autoFWDownload = "autoFWDownload";
  public   static final String intentAutoFWDownload = "intentAutoFWDownload";
  public   static final String intentAutoFWDownloadConfirmed = "intentAutoFWDownloadConfirmed";
  public   static final String commonMode = "commonMode";
  public   static final String appName = "appName";
  public   static final String reqDate = "reqDate";
  public   static final String moreTags = "moreTags";
  public   static final String serialNumber = "serialNumber";
  public   static final String KeyboardBeep = "Keyboard";
  public   static final String TransBeep = "Transaction";

  /**
   * An int, unlike the String status codes near the end of the class, so it is compared with ==
   * against a numeric status such as the HTTP code 401.
   */
  public static  final int unAuth = 401;

  public   static  final String TXN_RSP_DATA_MIS = "TXN_RESP_DATA_MISSING";

  /**
   * Not final: any class can assign a new value, and every later reader sees it, because there is
   * one copy per loaded class. Since it is not a compile-time constant, it is read at run time
   * rather than copied into callers. The same holds for the other non-final String fields below.
   */
  public  static String ref = "ref";
  public   static final String TxAmountFee="TxAmountFee";
  public   static final String Msg="Msg";
  public   static final String Message="Message";
  public   static final String spin="spin";
  public   static final String serviceFee="serviceFee";
  public   static final String TipAmountFee="TipAmountFee";
  public   static final String IsSurcharge="IsSurcharge";
  public   static final String GTaxFee="GTaxFee";
  public   static final String LTaxFee="LTaxFee";
  public   static final String TapZoneData="TapZoneData";
  public   static final String DiscountFee="DiscountFee";
  public   static final String AIDName="AIDName";

  public  static String itemDetails = "itemDetails";
  public  static String itemList = "itemList";

  public  static String id = "id";
  public  static String cashPrice = "cashPrice";
  public  static String cardPrice = "cardPrice";
  public  static String count = "count";
  public  static String cashTotal = "cashTotal";
  public  static String cardTotal = "cardTotal";
  /**
   * The value has a space and capitals, unlike the camel-case keys around it, and must be matched
   * exactly, space included.
   */
  public  static String requiredPrecision = "Required Precision";
  public  static String precision = "Precision";

  public   static final String entryLegend = "entryLegend";
  public   static final String encryptedPan = "encryptedPan";
  public   static final String APK_FILE_PATH = "APK_FILE_PATH";
  public   static final String APP_INSTALLER_LAUNCHED = "APP_INSTALLER_LAUNCHED";
  public   static final String APP_UPDATE_DISMISS = "APP_UPDATE_DISMISS";

  public   static final String cashMessageLabel = "cashMessageLabel";
  public   static final String creditMessageLabel = "creditMessageLabel";
  public   static final String msrpAmount = "msrpAmount";
  public   static final String msrpLabel = "msrpLabel";
  public   static final String commercialTaxAmount = "commercialTaxAmount";
  public   static final String stateTaxAmount = "stateTaxAmount";
  public   static final String localTaxAmount = "localTaxAmount";
  public   static final String stateTaxLabel = "stateTaxLabel";
  public   static final String localTaxLabel = "localTaxLabel";
  public   static final String commMedia = "commMedia";
  public   static final String invoiceNumber = "invoiceNumber";
  public   static final String maskedPan = "maskedPan";
  /**
   * The value is "ticketId", not the field's own name.
   */
  public   static final String ticket_number = "ticketId";
  public   static final String manufacturer = "manufacturer";
  public   static final String manufacturerId = "manufacturerId";
  public   static final String identifier = "identifier";
  public   static final String device_details = "device_details";
  public   static final String buildNumber = "buildNumber";
  public   static final String currentBuildNumber = "currentBuildNumber";
  public   static final String destType = "destType";
  public   static final String hostResponseTime = "hostResponseTime";
  public   static final String deviceModelId = "deviceModelId";
  public   static final String serverResponse = "serverResponse";
  /**
   * The leading dot is part of the text.
   */
  public   static final String expires = ".expires";
  /**
   * Snake-case values such as this one, grant_type, error_code and error_description differ from
   * their camel-case field names; the value is what must match.
   */
  public   static final String accessToken = "access_token";

  public   static final String sourceType = "sourceType";
  public   static final String phone = "phone";
  public   static final String posBatchNumber = "posBatchNumber";
  public   static final String tpnBatchNumber = "tpnBatchNumber";
  /**
   * Key names only; no credential is stored in this class.
   */
  public   static final String username = "username";
  public   static final String password = "password";
  public   static final String grant_type = "grant_type";
  public   static final String majorEventType = "majorEventType";
  public   static final String minorEventType = "minorEventType";
  public   static final String message = "message";
  public   static final String transactionType = "transactionType";
  public   static final String transactionId = "transactionId";
  public   static final String eventData = "eventData";
  public   static final String deviceInfo = "deviceInfo";
  public   static final String pinPad = "pinPad";
  public   static final String description = "description";
  public   static final String signatureLine = "signatureLine";
  public   static final String verificationLine1 = "verficationLine1";
  public   static final String verificationLine2 = "verificationLine2";
  public   static final String tpn = "tpn";
  public   static final String isUniqueError = "isUniqueError";
  public   static final String data = "data";
  public   static final String errorCode = "error_code";
  public   static final String errorDescription = "error_description";
  public   static final String error = "error";
  public   static final String email = "email";
  public   static final String walletObj = "walletObj";
  public   static final String statusCode = "statusCode";
  public   static final String paymentType = "paymentType";
  public   static final String customFeeLabel = "customFeeLabel";
  public   static final String customFee = "customFee";
  public   static final String surcharge = "surcharge";
  public   static final String totalAmount = "totalAmount";
  public   static final String isWalletTx = "isWalletTx";
  public   static final String txAmount = "txAmount";
  public   static final String txnCcy = "txnCcy";
  /**
   * Unlike the key names around it, this is a value: three digits kept as text, so it stays a
   * String wherever it is used.
   */
  public   static final String txnCcy840 = "840";
  public   static final String merchantFeeLabel = "merchantFeeLabel";
  public   static final String merchantFee = "merchantFee";
  public   static final String tipAmount = "tipAmount";
  public   static final String customField = "customField";
  public   static final String tagLabel = "tagLabel";
  public   static final String tagValue = "tagValue";
  public   static final String templateValueJson = "templateValueJson";
  public  static String savingsMsgLabel = "savingsMsgLabel";

  public   static final String cashDiscount = "cashDiscount";
  public   static final String discLabel = "discLabel";
  public   static final String refundPolicy1 = "refundPolicy1";
  public   static final String refundPolicy2 = "refundPolicy2";
  public   static final String referenceId = "referenceId";
  public   static final String tc = "tc";
  public   static final String tsi = "tsi";
  public   static final String phoneNumber = "phoneNumber";
  public   static final String isAlternatePayment = "isAlternatePayment";
  public   static final String surveyQuest = "surveyQuest";
  public   static final String surveyAns = "surveyAns";
  public   static final String base64Image = "base64Image";
  public   static final String hostResponseCode = "hostResponseCode";
  public   static final String hostResponseDate = "hostResponseDate";
  public   static final String downloadReqTime = "downloadReqTime";
  public   static final String downloadDuration = "downloadDuration";
  public   static final String batchNum = "batchNum";
  public   static final String readyToAppDownload = "readyToAppDownload";
  public   static final String readyToFirmwareDownload = "readyToFirmwareDownload";
  public   static final String readyToParamDownload = "readyToParamDownload";

  public   static final String TIMER = "TIMER";
  public   static final String posRequestTime = "posRequestTime";
  public   static final String posRequestDate = "posRequestDate";
  public   static final String posResponseCode = "posResponseCode";
  public   static final String posType = "posType";
  public   static final String feeType = "feeType";
  public   static final String isPrint = "isPrint";

  public   static final String pinpad = "pinpad";
  public   static final String traceNo = "traceNo";

  public   static final String MERCHANT_KEY = "MERCHANT_KEY";
  public   static final String applicationSign = "applicationSign";
  public   static String ebtCashBalance = "ebtCashBalance";
  public   static final String tipAdjAmount = "tipAdjAmount";
  public   static final String approvedAmount = "approvedAmount";
  public   static final String approvalCode = "approvalCode";
  /**
   * A response code value rather than a key, kept as text. Compare it with equals against String
   * codes, such as the one SettlementApiResponse.getResponseCode() returns, because == on Strings
   * compares references.
   */
  public   static final String noTxnToSettleRSPCode = "95";

  public    static final String txnType = "txnType";
  public    static final String txId = "txId";
  public    static final String txBaseId = "txBaseId";
  public    static final String txDuration = "txDuration";
  public    static final String downloadLog = "downloadLog";
  public    static final String chName = "chName";
  public    static final String processingCode = "processingCode";
  public    static final String tvr = "tvr";
  public    static final String txName = "txName";
  public    static final String topic = "topic";
  public    static final String txDate = "txDate";
  public    static final String txTime = "txTime";
  public    static final String tsysRespData = "tsysRespData";

  /**
   * These four hold lower-case text, unlike the upper-case event names at the top; String equals
   * is case-sensitive, so "void" does not match "VOID".
   */
  public    static final String value_void = "void";
  public    static final String value_tipAdjust = "tipadjust";
  public    static final String value_reprint = "reprint";
  public    static final String value_ticket = "ticket";

  public    static final String Info = "Info";
  public    static final String aid = "aid";
  public    static final String applicationSignatureId = "applicationSignatureId";
  /**
   * Not final, and its value "giftBalAmt" is shorter than the field name.
   */
  public    static String giftBalanceAmount = "giftBalAmt";

  /**
   * These two values are readable phrases with spaces rather than camel-case keys.
   */
  public    static final String SSL_Failure = "SSL Failure";
  public    static final String NEW_SSL_PIN = "New ssl pin";

  /**
   * No leading slash, so the path is relative; this and sendLinkPostAPIName are not final and may
   * be reassigned.
   */
  public static String preSalePostAPIName = "v2/updatePresale";
  public static String sendLinkPostAPIName = "v2/updateInvoice-java";

  //Firmware URL Path
  public static String FW_URL_P3 = "/data/portal/assets/demo/android-firmware/firmware-P3/";
  /**
   * Like FW_URL_P3 above, each firmware path ends with a slash, so a file name can be appended
   * directly. All four paths are not final and can be reassigned at run time.
   */
  public static String FW_URL_P5 = "/data/portal/assets/demo/android-firmware/firmware-P5/";
  public static String FW_URL_P1 = "/data/portal/assets/demo/android-firmware/firmware-P1/";
  public static String FW_URL_P8 = "/data/portal/assets/demo/android-firmware/firmware-P8/";

  public  static final String rspCode = "rspcode";
  /**
   * These codes and messages are Strings, unlike the int unAuth, so "200" equals only the text
   * "200"; an int 200 would not match without conversion.
   */
  public  static final String STATUS_CODE_SUCCESS = "200";
  public  static final String STATUS_MESSAGE_SUCCESS = "Downloaded successfully";
  public  static final String STATUS_CODE_FAILURE = "400";
  public  static final String STATUS_MESSAGE_FAILURE = "Downloaded failed";
  /**
   * The six STATUS_CHECK values differ only in the final letter, and each value is the same text
   * as its field name.
   */
  public  static final String STATUS_CHECK_M = "STATUS_CHECK_M";
  public  static final String STATUS_CHECK_V = "STATUS_CHECK_V";
  public  static final String STATUS_CHECK_B = "STATUS_CHECK_B";
  public  static final String STATUS_CHECK_C = "STATUS_CHECK_C";
  public  static final String STATUS_CHECK_U = "STATUS_CHECK_U";
  public  static final String STATUS_CHECK_I = "STATUS_CHECK_I";

  public static final String posConditionCode = "posConditionCode";
  /**
   * The value is "additionalEntryMode", not "posEntryMode"; code reading the map or JSON must use
   * the value.
   */
  public static final String posEntryMode = "additionalEntryMode";

}
