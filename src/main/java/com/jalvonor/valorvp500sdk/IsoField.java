package com.jalvonor.valorvp500sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The ISO 8583 data elements the host messages carry: number, data type ("n" packed digits,
 * "b" binary, "z" track, "an"/"ans" text), size (digits for "n", bytes otherwise; the maximum for
 * variable fields) and, for variable fields, the length prefix ("LL" or "LLL").
 */
public enum IsoField {
    F1_Bitmap(1, "b", 8, true, null),
    F2_PAN(2, "n", 19, false, "LL"),
    F3_ProcessCode(3, "n", 6, true, null),
    F4_AmountTransaction(4, "n", 12, true, null),
    F11_STAN(11, "n", 6, true, null),
    F12_LocalTime(12, "n", 6, true, null),
    F13_LocalDate(13, "n", 4, true, null),
    F14_ExpirationDate(14, "n", 4, true, null),
    F22_EntryMode(22, "n", 3, true, null),
    F24_NII_FunctionCode(24, "n", 3, true, null),
    F25_POS_ConditionCode(25, "n", 2, true, null),
    F35_Track2(35, "z", 37, false, "LL"),
    F37_RRN(37, "an", 12, true, null),
    F38_AuthIdResponse(38, "an", 6, true, null),
    F39_ResponseCode(39, "an", 2, true, null),
    F41_CA_TerminalID(41, "ans", 8, true, null),
    F42_CA_ID(42, "ans", 15, true, null),
    F44_AddResponseData(44, "ans", 25, false, "LL"),
    F45_Track1(45, "ans", 76, false, "LL"),
    F46_AddData_ISO(46, "ans", 999, false, "LLL"),
    F48_AddData_Private(48, "ans", 999, false, "LLL"),
    F52_PIN(52, "b", 8, true, null),
    F53_SecurityControlInfo(53, "n", 16, true, null),
    F54_AddAmount(54, "ans", 120, false, "LLL"),
    F55_ICC(55, "b", 255, false, "LLL"),
    F60_Reserved_National(60, "ans", 999, false, "LLL"),
    F61_Reserved_Private(61, "ans", 999, false, "LLL"),
    F62_Reserved_Private(62, "ans", 999, false, "LLL"),
    F63_Reserved_Private(63, "ans", 999, false, "LLL");

    public static final Map<Integer, IsoField> FIELDS = new HashMap<>();

    static {
        for (IsoField field : values()) {
            FIELDS.put(field.number, field);
        }
    }

    public final int number;
    public final String type;
    public final int length;
    public final boolean fixed;
    public final String lengthType;

    IsoField(int number, String type, int length, boolean fixed, String lengthType) {
        this.number = number;
        this.type = type;
        this.length = length;
        this.fixed = fixed;
        this.lengthType = lengthType;
    }
}
