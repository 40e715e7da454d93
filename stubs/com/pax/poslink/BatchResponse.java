package com.pax.poslink;

/** Stand-in for the PAX POSLink SDK's batch response (no registry serves the SDK). Amounts in cents. */
public class BatchResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String Message = "";
    public String AuthCode = "";
    public String MID = "";
    public String BatchNum = "";
    public String CreditCount = "0";
    public String CreditAmount = "0";
    public String DebitCount = "0";
    public String DebitAmount = "0";
    public String EBTCount = "0";
    public String EBTAmount = "0";
    public String GiftCount = "0";
    public String GiftAmount = "0";
}
