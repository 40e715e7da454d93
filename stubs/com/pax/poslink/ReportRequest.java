package com.pax.poslink;

/** Stand-in for the PAX POSLink SDK's report request (no registry serves the SDK). */
public class ReportRequest {
    public static final int TRANS_LOCALTOTALREPORT = 1, TRANS_LOCALDETAILREPORT = 2;

    public int TransType;
    public String ECRRefNum = "";

    /** LOCALTOTALREPORT or LOCALDETAILREPORT; 0 for any other name. */
    public static int ParseTransType(String name) {
        return PaymentRequest.indexOf(name, "LOCALTOTALREPORT", "LOCALDETAILREPORT");
    }
}
