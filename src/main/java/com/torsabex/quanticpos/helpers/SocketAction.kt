/*
 * Actions for socket messages. Each rawValue is the exact string carried in a message, and most
 * actions come in request/response pairs or as FromCDS and POS-side counterparts. Conversions to
 * or from the string must use rawValue, because it often differs from the constant's name.
 */
package com.torsabex.quanticpos.helpers

// Enum for Socket Action
enum class SocketAction(val rawValue: String) {
    EXTRA_INFO("updateExtraInfo"),
    UPDATE_PAX_READER_AMOUNT("updatePaxReaderAmount"),
    TIP_REQUEST("tipRequest"),
    TIP_RESPONSE("tipResponse"),
    PRE_TIP_REQUEST("preTipRequest"),
    PRE_TIP_RESPONSE("preTipResponse"),
    CANCEL_TIP_FROM_CDS("cancelTipFromCDS"),
    /**
     * The rawValue is plain "cancelTip", without the suffix its CDS counterpart carries.
     */
    CANCEL_TIP_FROM_POS("cancelTip"),
    RECEIPT_REQUEST("receiptRequest"),
    RECEIPT_RESPONSE("receiptResponse"),
    CANCEL_RECEIPT_FROM_CDS("cancelReceiptFromCDS"),
    CANCEL_RECEIPT("cancelReceipt"),
    /**
     * The constant is TEXT_REQUEST, but the string is "receiptTextRequest".
     */
    TEXT_REQUEST("receiptTextRequest"),
    EMAIL_REQUEST("receiptEmailRequest"),
    PAIR_RESPONSE("pairResponse"),
    CONFIGURATION("configuration"),
    ORDER_UPDATE("orderUpdate"),
    SHOWPAYMENTBUTTON("showPaymentButtons"),
    HIDEPAYMENTBUTTON("hidePaymentButtons"),
    SHOWCREDITDEBITBUTTON("showCreditDebitButtons"),
    HIDECREDITDEBITBUTTON("hideCreditDebitButtons"),
    META_RESPONSE("metaResponse"),
    PaymentClickFromCDS("paymentClickFromCDS"),
    CardOptionClickFromCDS("cardOptionClickFromCDS"),
    CustomerLoginRequest("customerLoginRequest"),
    CustomerLoginResponse("customerLoginResponse"),
    /**
     * The string spells "Signup" in lowercase, unlike the constant name.
     */
    CustomerSignUpResponse("customerSignupResponse"),
    CustomerSignUpRequest("customerSignupRequest"),
    SendRedeemPointFromCDS("sendRedeemPointFromCDS"),
    SendSkipPointFromCDS("sendSkipPointFromCDS"),
    LaunchApp("launchApp")
}
