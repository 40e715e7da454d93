package com.pax.poslink;

/** Stand-in for the PAX POSLink SDK's terminal-management request (no registry serves the SDK). */
public class ManageRequest {
    public static final int TRANS_INIT = 1, TRANS_GETVAR = 2, TRANS_SETVAR = 3, TRANS_SHOWDIALOG = 4, TRANS_INPUTTEXT = 5, TRANS_GETSIGNATURE = 6, TRANS_RESET = 7;

    public int TransType;
    public String VarName = "";
    public String VarValue = "";
    public String Title = "";
    public String Button1 = "";
    public String Button2 = "";
    public String Button3 = "";
    public String Button4 = "";
    public String DefaultValue = "";

    /** INIT, GETVAR, SETVAR, SHOWDIALOG, INPUTTEXT, GETSIGNATURE or RESET; 0 for any other name. */
    public static int ParseTransType(String name) {
        return PaymentRequest.indexOf(name, "INIT", "GETVAR", "SETVAR", "SHOWDIALOG", "INPUTTEXT", "GETSIGNATURE", "RESET");
    }
}
