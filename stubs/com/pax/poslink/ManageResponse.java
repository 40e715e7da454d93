package com.pax.poslink;

/** Stand-in for the PAX POSLink SDK's terminal-management response (no registry serves the SDK). */
public class ManageResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String VarValue = "";
    public String ButtonNum = "";
    public String Text = "";
}
