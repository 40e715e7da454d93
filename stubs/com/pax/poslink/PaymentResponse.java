package com.pax.poslink;

/** Stand-in for the PAX POSLink SDK's payment response (no registry serves the SDK). Amounts in cents. */
public class PaymentResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String Message = "";
    public String HostCode = "";
    public String HostResponse = "";
    public String AuthCode = "";
    public String ApprovedAmount = "";
    public String RefNum = "";
    public String BatchNum = "";
    public String ExtData = "";
}
