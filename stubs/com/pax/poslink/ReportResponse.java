package com.pax.poslink;

/** Stand-in for the PAX POSLink SDK's report response (no registry serves the SDK). Amounts in cents. */
public class ReportResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String Message = "";
    public String HostResponse = "";
    public String RefNum = "";
    public String ApprovedAmount = "";
    public String TotalRecord = "";
}
