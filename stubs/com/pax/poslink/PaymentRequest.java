package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's payment request (no registry serves the SDK). Amounts are in
 * cents; the tender and transaction numbers are this stand-in's own (see ParseTenderType and
 * ParseTransType).
 */
public class PaymentRequest {
    public static final int TENDER_CREDIT = 1, TENDER_DEBIT = 2, TENDER_EBT = 3, TENDER_GIFT = 4, TENDER_CASH = 5;
    public static final int TRANS_SALE = 1, TRANS_RETURN = 2, TRANS_AUTH = 3, TRANS_POSTAUTH = 4, TRANS_VOID = 5, TRANS_ADJUST = 6, TRANS_BALANCE = 7;

    public int TenderType;
    public int TransType;
    public String Amount = "";
    public String TipAmount = "";
    public String ECRRefNum = "";
    public String OrigRefNum = "";
    public String ExtData = "";

    /** CREDIT, DEBIT, EBT, GIFT or CASH; 0 for any other name. */
    public static int ParseTenderType(String name) {
        return indexOf(name, "CREDIT", "DEBIT", "EBT", "GIFT", "CASH");
    }

    /** SALE, RETURN, AUTH, POSTAUTH, VOID, ADJUST or BALANCE; 0 for any other name. */
    public static int ParseTransType(String name) {
        return indexOf(name, "SALE", "RETURN", "AUTH", "POSTAUTH", "VOID", "ADJUST", "BALANCE");
    }

    static int indexOf(String name, String... names) {
        for (int i = 0; i < names.length; i++) if (names[i].equalsIgnoreCase(name)) return i + 1;
        return 0;
    }
}
