package com.fenterio.commerce;

public enum ECLCardTenderScheme {
    AMEX, CHINA_UNION_PAY, DINERS, DISCOVER, GIFT_CARD, JCB, MASTERCARD, MBNA, PAYPAL, UNKNOWN, VISA;
}
