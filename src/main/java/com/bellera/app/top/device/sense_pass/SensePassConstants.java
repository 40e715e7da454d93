/*
 * Holds the fixed strings for a SensePass payment integration: base addresses for the REST and
 * socket endpoints on the UAT and production hosts, key and field names, pipe-separated
 * transaction event names, and a few literal values and user-facing messages. Most constants are
 * public static final Strings whose value equals the field name, so callers refer to a key through
 * the constant rather than a literal. SENSE_PASS_PARTNERS_BASE_URL is the only value built from
 * another constant, and timeOutSec is the only field that can change at run time.
 */
package com.bellera.app.top.device.sense_pass;

public class SensePassConstants {

    /**
     * Holds the same value as SENSE_PASS_BASE_URL_UAT; among the base and socket addresses, only
     * the _PROD constants point at a different host.
     */
    public static  final String  SENSE_PASS_BASE_URL = "https://paybeta.sensepass-api.com/api/";

    public static  final String SENSE_PASS_BASE_URL_UAT = "https://paybeta.sensepass-api.com/api/";

    public static  final String SENSE_PASS_BASE_URL_PROD = "https://pay.sensepass-api.com/api/";

    /**
     * The socket addresses use the same hosts as the REST addresses but add an explicit port and
     * have no api path.
     */
    public static  final String SENSE_PASS_SOCKET_URL = "https://paybeta.sensepass-api.com:8081/";

    public static  final String SENSE_PASS_SOCKET_URL_UAT = "https://paybeta.sensepass-api.com:8081/";

    public static  final String SENSE_PASS_SOCKET_URL_PROD = "https://pay.sensepass-api.com:8081/";

    /**
     * Built from SENSE_PASS_BASE_URL_UAT rather than SENSE_PASS_BASE_URL, so it keeps the UAT
     * value even if the default base address is changed.
     */
    public static  final String SENSE_PASS_PARTNERS_BASE_URL = SENSE_PASS_BASE_URL_UAT + "partners/";

    public static final String currencyCode = "currencyCode";
    public static final String transactions = "transactions";
    public static final String receiptInfo = "receiptInfo";
    public static final String device_identifier = "device_identifier";

    public static final String language = "language";
    public static final String status = "status";
    public static final String secondsToCommit = "secondsToCommit";

    public static final String result = "result";
    public static final String paymentMethodData = "paymentMethodData";
    public static final String DISC= "DenovoPay";
    public static final String deviceId= "deviceId";
    /**
     * Unlike deviceId, this value and accessTokenAPI end with a colon, so they are not
     * interchangeable with their colon-less counterparts.
     */
    public static final String deviceIdAPI= "deviceIdAPI:";
    public static final String deviceAliasKey ="deviceAliasKey";
    public static final String apiKey ="apiKey";
    public static final String url ="url";
    public static final String email ="email";
    public static final String transactionNumber ="transactionNumber";
    public static final String clientEmail ="clientEmail";
    public static final String clientPhoneNumber ="clientPhoneNumber";
    public static final String amount ="amount";
    public static final String currency ="currency";
    public static final String transaction ="transaction";
    /**
     * Event names have three parts joined by '|'; the four status values below share the
     * "Transaction|Status|" prefix and differ only in the last part.
     */
    public static final String txnInit ="Transaction|Data|Init";
    public static final String txnStatusCancel ="Transaction|Status|Cancel";
    public static final String txnStatusApproved ="Transaction|Status|Approved";
    public static final String txnStatusTimedOut ="Transaction|Status|TimedOut";
    public static final String txnStatusDisconnectWebSocket ="Transaction|Status|DisconnectWebSocket";
    public static final String reason ="reason";
    public static final String other ="Other";
    /**
     * This is the only field here that is not final, so any code can reassign it, and every later
     * reader sees the new value.
     */
    public static int timeOutSec = 360;
    public static final String clientId ="clientId";
    public static final String clientSecret ="clientSecret";
    public static final String timeOut ="timeOut";
    public static final String cancelURL ="cancelURL";
    public static final String returnURL ="returnURL";
    public static final String callbackURL ="callbackURL";
    public static final String dueDate ="dueDate";
    public static final String firstName ="firstName";
    public static final String lastName ="lastName";
    public static final String pinCode ="pinCode";
    public static final String posIdentifier ="posIdentifier";
    public static final String confirmationNumber ="confirmationNumber";
    public static final String message ="message";
    public static final String errorCode ="errorCode";
    public static final String method ="method";
    public static final String errorMessage ="errorMessage";
    public static final String accessToken ="accessToken";
    public static final String accessTokenAPI ="accessTokenAPI:";
    public static final String transactionID ="transactionID";
    public static final String statusName ="statusName";
    public static final String phoneNumber ="phoneNumber";
    /**
     * QUANTITY and CURRENCY hold literal values ("1" and "USD"), while the lower-case quantity and
     * currency hold key names; the pairs differ only in letter case.
     */
    public static final String QUANTITY ="1";
    public static final String name ="name";
    public static final String description ="description";
    public static final String unitPrice ="unitPrice";
    public static final String CURRENCY ="USD";
    public static final String price ="price";
    public static final String quantity ="quantity";
    public static final String address ="address";
    public static final String city ="city";
    public static final String active ="active";
    public static final String socialID ="socialID";
    public static final String branchId ="branchId";
    public static final String accountingProvider ="accountingProvider";
    public static final String confirmation ="confirmation";
    public static final String items ="items";
    public static final String vat ="vat";
    public static final String zipCode ="zipCode";
    public static final String androidLink = "androidLink";
    public static final String mode = "mode";
    public static final String maxInstallments = "maxInstallments";
    /**
     * The value is snake_case while the field name is camelCase, as with displayName; customer_id
     * is snake_case in both.
     */
    public static final String paymentCommitRequired = "payment_commit_required";
    public static final String paymentMethodName ="paymentMethodName";
    public static final String sensePass ="SensePass";
    public static final String wallet ="WALLET";
    public static final String commitLink ="commitLink";
    public static final String customer_id = "customer_id";
    public static final String invoice = "invoice";
    public static final String paymentCommit = "paymentCommit";
    public static final String directAppLinks = "directAppLinks";
    public static final String products = "products";
    /**
     * The value differs from transactionNumber only by its capital T, and both are kept because
     * string comparison is case sensitive.
     */
    public static final String TransactionNumber = "TransactionNumber";
    public static final String isCent = "isCent";
    public static final String discount = "discount";
    public static final String type = "type";
    public static final String receipt = "receipt";
    /**
     * From here down, most values are status words or readable messages rather than key names.
     */
    public static final String emptyResponse = "Empty Response";
    public static final String unExpectedResponse = "UnExcepted Response";
    public static final String SUCCESS = "Success";
    public static final String FAILURE = "Failure";
    public static final String paringFail = "SensePassParingFail";
    public static final String CREDIT = "Credit";
    public static final String declined = "Declined";
    public static final String displayName = "display_name";
    public static final String responseParserError = "Response parser error.";
    public static final String paringFailMessage = "Pairing failed.";

}
