package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * An error code returned by the Converge gateway, with the gateway's message. Each code has its
 * own number in the gateway's error field; numbers the SDK doesn't know give Unknown.
 */
public class ECLConvergeError implements ECCError {

    public enum Codes {
        Unknown(0),
        GatewayNotResponding(4000),
        TimeOut(4001),
        AdapterError(4002),
        GatewayError(4003),
        SystemUnavailable(4004),
        MidNotSupplied(4005),
        PinInvalid(4006),
        PinMissing(4007),
        MidOrUserIdInvalid(4008),
        CredentialsInvalid(4009),
        UserIdMissing(4010),
        InvalidCredentials(4011),
        HttpNotAllowed(4012),
        Denied(4013),
        NotPermitted(4014),
        HttpReferrerInvalid(4015),
        KeyedCheckIsNotAllowedForThisTerminal(4016),
        EmailInvalid(4017),
        Cvv2Missing(4018),
        Cvv2NoData(4019),
        MissingField(4020),
        InvalidType(4021),
        ReceiptUrlMissing(4022),
        InvalidInstallmentID(4023),
        InvalidRecurringID(4024),
        InvalidInstallmentNumber(4025),
        InvalidPaymentDate(4026),
        InvalidBillingCycle(4027),
        InvalidImageData(4028),
        InvalidKeyPointer(4029),
        InvalidField(4030),
        MinimumLengthError(4031),
        MissingMACValue(4032),
        MICRDataAndImageMismatch(4033),
        InvalidMICRData(4034),
        InvalidVoucherNumber(4035),
        InvalidEGCTenderType(4036),
        InvalidEGCTransactionType(4037),
        SurchargeInvalid(4038),
        AccountTypeInvalid(4039),
        TaxInvalid(4040),
        FieldTooLarge(4041),
        InvalidBatchFileExtension(4042),
        InvalidBatchFileFormat(4043),
        InvalidBatchFileName(4044),
        MissingBatchFile(4045),
        InvalidResponseFileName(4046),
        MissingResponseFileName(4047),
        InvalidTip(4048),
        EndOfMonthAndNextPaymentDateCombinationMismatch(4049),
        SwipeDataIsNotAllowedForThisMarketSegment(4050),
        ExceededThe10MinutesWindow(4051),
        InvalidTransactionID(4052),
        HalfOfMonthAndNextPaymentDateCombinationMismatch(4053),
        InvalidHalfOfMonthValue(4054),
        InvalidEndOfMonthValue(4055),
        InvalidResponseFileLength(4056),
        InvalidFieldsInTheBatchFile(4057),
        FileAlreadyImported(4058),
        InvalidTransactionTypePresentInBatchFile(4059),
        InvalidBatchImportRequest(4060),
        MissingTravelInformation(4061),
        TransactionCurrencyMismatch(4062),
        InvalidTravelInformation(4063),
        TransactionTimeExceeded(4064),
        InvalidCountryCode(4065),
        InvalidAmount(4066),
        InvalidBINOverrideValue(4067),
        InvalidDBAName(4068),
        ValueForSsl_xidIsRequired(4069),
        ValuesForSsl_3dsecure_valueAndSsl_xidAreRequired(4070),
        MasterPassIsNotSetupForThisTerminal(4071),
        EmvNotAllowedForThisCardType(4072),
        InvalidPOSEntryModeCardDataCombination(4073),
        InvalidMerchantIPAddress(4074),
        InvalidMobileIndicator(4075),
        MissingCheckHolderInformation(4076),
        InvalidCheckNumber(4077),
        InvalidBankRoutingNumber(4078),
        InvalidBankAccountNumber(4079),
        InvalidAgreementIndicatorValue(4080),
        InvalidBankAccountTypeValue(4081),
        RequestExceedsBalance(4082),
        CardAlreadyActive(4083),
        InvalidCardType(4084),
        InvalidRequest(4085),
        InvalidCardInformation(4086),
        DeclinedInvalidCard(4087),
        PanInvalid(4088),
        ExpiryInvalid(4089),
        MissingPinData(4090),
        InvalidCVV2Value(4091),
        InvalidCVV2IndicatorValue(4092),
        InvalidCardPresentIndicator(4093),
        SignatureAlreadyInSystem(4094),
        SignatureIsNotAllowedForThisMarketSegment(4095),
        SignatureImageExceedsSizeLimitation(4096),
        SignatureNotAllowedForCard(4097),
        SignatureFormatInvalid(4098),
        SignatureTypeInvalid(4099),
        InvalidTrackData(4100),
        InvalidTrack2Data(4101),
        InvalidToken(4102),
        AmountInvalid(4103),
        CashBackAmountInvalid(4104),
        RefundExcessive(4105),
        TransactionCurrencyIsNotAllowedForThisTerminal(4106),
        UnsupportedTransactionCurrency(4107),
        InvalidTransactionCurrency(4108),
        TransactionCurrencyIsNotAllowedForThisCardType(4109),
        InvalidSearchCriteria(4110),
        InvalidSearchDate(4111),
        InvalidSearchCardBrand(4112),
        InvalidSearchCardType(4113),
        InvalidSearchAmount(4114),
        InvalidSearchTransaction(4115),
        EmailIsNotSetupForThisTerminal(4116),
        ManualTransactionDeclined(4117),
        DeclinedPleaseRetryXXXX(4118),
        DeclinedCVV2(4119),
        DeclinedCallRef(4120),
        DeclinedCallAuthCenter(4121),
        DeclinedSeqErrPlsCall(4122),
        DeclinedServNotAllowed(4123),
        DeclinedRecordNotFound(4124),
        DeclinedNotOnFile(4125),
        DeclinedMustSettleMMDD(4126),
        DeclinedInvalidVoidData(4127),
        DeclinedInvalidTermID2(4128),
        DeclinedInvalidTermID1(4129),
        DeclinedInvalidTermID(4130),
        DeclinedIncorrectPIN(4131),
        DeclinedExpiredCard(4132),
        DeclinedReqExceedsBal(4133),
        DeclinedHelp(4134),
        Declined(4135),
        DeclinedApplTypeError(4136),
        DeclinedAmountError(4137),
        DeclinedPickUpCard(4138),
        DeclinedInvalidRecordNumberInResponse(4139),
        DeclinedInvalidLRCInResponse(4140),
        DeclinedInvalidResponse(4141),
        DeclinedInvalidLRC(4142),
        DeclinedInvalidPacket(4143),
        DeclinedInvalidRegKey(4144);

        private final int code;

        Codes(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static Codes fromCode(int code) {
            for (Codes c : values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return Unknown;
        }
    }

    private final Codes code;
    private final String message;

    public ECLConvergeError(Codes code, String message) {
        this.code = code;
        this.message = message;
    }

    public Codes getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getDebugDescription() {
        return "Converge error " + code + " (" + code.getCode() + "): " + message;
    }

    @Override
    public String toString() {
        return getDebugDescription();
    }
}
