/*
 * Gathers the string names and a few numeric settings of the spin code into one class with no
 * behaviour; other classes read them by static reference. Members marked final with literal values
 * are compile-time constants that the Java compiler copies into each class that uses them, so
 * changing one requires rebuilding those classes. The non-final members are read at run time, and
 * any code can reassign them.
 */
package com.bellera.app.top.uilayer.spin;

public class SpinConstants {

    /**
     * Shares the value "CustomFee" with customFee, so the two are interchangeable wherever only
     * the string is compared.
     */
    public static String fee = "CustomFee";
    public static String local_tax_removed = "local_tax_removed";
    public static String state_tax_removed = "state_tax_removed";
    public static String tax1Removed = "TaxOneRemoved";
    public static String tax2Removed = "TaxTwoRemoved";
    public static String feeRemoved = "FeeRemoved";
    public static final String Without_Fee = "without fee";
    public static final String settle_type = "Settle";
    public static String printReceipt = "PrintReceipt";
    public static String maxLen = "maxlen";
    public static String amount = "Amount";
    public static String refId = "RefId";
    public static String regId = "RegisterId";
    public static String message = "Message";
    public static String authKey = "AuthKey";
    public static String transNum = "TransNum";
    public static String transType = "TransType";
    public static final String NUM = "NUM";
    public static final String App = "App";
    public static final String Amt = "Amt";
    public static final String AuthAmt = "AuthAmt";
    public static final String card_type = "Card";
    public static final String cash_type = "Cash";
    public static final String SaleAmt = "SaleAmt";
    public static final String ReturnAmt = "ReturnAmt";
    public static final String VoidAmt = "VoidAmt";
    public static final String CashAdvanceAmt = "CashAdvanceAmt";
    public static final String ReversalAmt = "ReversalAmt";
    public static final String TicketAmt = "TicketAmt";
    public static final String TotalAmt = "TotalAmt";
    /**
     * Holds the same value as the non-final transType above; only the finality differs.
     */
    public static final String TransType = "TransType";
    public static final String Report = "Report";
    public static final String ReportType = "ReportType";
    public static final String invoiceNumber = "InvNum";
    public static final String FromTransNo = "FromTransNo";
    public static String title = "title";
    public static String timeout = "timeout";
    public static String type = "type";
    public static final String userChoice = "userChoice";
    public static final String ToTransNo = "ToTransNo";
    public static final String credit_type = "Credit";
    public static final String debit_type = "Debit";
    /**
     * ebt_type further down holds this same value, "EBT_Food".
     */
    public static final String ebt_cash = "EBT_Cash";
    public static final String ebt_food = "EBT_Food";

    public static final String userInput = "userInput";
    public static final String userInputTitle = "userInputTitle";
    public static final String userInputType = "userInputType";
    public static final String userInputLength = "userInputLength";
    public static final String userChoiceArray = "userChoiceArray";
    public static final String userChoiceTitle = "userChoiceTitle";
    public static final String userSelectedChoice = "userSelectedChoice";
    public static final String userSelectedChoiceStatus = "userSelectedChoiceStatus";

    public static String printer = "printer";
    public static String printerData = "printerData";

    /**
     * Each numbered tag group follows the pattern Cust{n}, Tag{n}Value, TagLabel{n}, TagValue{n},
     * and the three groups differ only in that digit.
     */
    public static String cust1 = "Cust1";
    public static String cust1Value = "Tag1Value";
    public static String tagLabel1 = "TagLabel1";
    public static String tagValue1 = "TagValue1";

    public static String cust2 = "Cust2";
    public static String cust2Value = "Tag2Value";
    public static String tagLabel2 = "TagLabel2";
    public static String tagValue2 = "TagValue2";

    public static String cust3 = "Cust3";
    public static String cust3Value = "Tag3Value";
    public static String tagLabel3 = "TagLabel3";
    public static String tagValue3 = "TagValue3";

    public static String tip = "Tip";
    public static String cashAdvance = "CashbackAmount";
    public static String customFee = "CustomFee";
    public static String paymentType = "PaymentType";
    public static String statusCode = "StatusCode";
    public static String performedBy = "PerformedBy";
    /**
     * Differs from performedBy only in the case of its first letter, so a case-sensitive
     * comparison treats the two as different strings.
     */
    public static String performedBy_sigUpload = "performedBy";
    public static String traceNo = "traceNo";
    public static String batchNum = "batchNum";
    public static String getParam = "getParam";
    public static final String success = "Success";
    public static final String cancel = "Cancel";
    public static final String get = "Get";
    public static String extReceiptData = "extReceiptData";
    public static String getParamNode1 = "getParamNode1";
    public static String getParamNode2 = "getParamNode2";
    public static String getParamData1 = "getParamData1";
    public static String getParamData2 = "getParamData2";
    public static String getReceipt = "GetReceipt";
    public static String rrn = "RRN";
    public static String appCode = "appCode";
    public static String serviceMsg = "ServiceMessage";
    public static String Sign = "Sign";
    public static String SignCapable = "SignCapable";
    public static final String batch_type = "Batch";
    public static final String status_type = "Status";
    public static final String VOID_TYPE = "Void";
    public static final String CAPTURE_TYPE = "Capture";
    public static final String TICKET_TYPE = "Ticket";
    public static final String AUTH_TYPE = "Auth";
    public static final String RETURN_TYPE = "Return";
    public static final String SALE_TYPE = "Sale";
    public static final String TIPADJUST_TYPE = "TipAdjust";
    /**
     * Has the same value as ebt_food, so the two cannot be told apart by their string.
     */
    public static final String ebt_type = "EBT_Food";
    public static final String Total = "Total";
    public static final String TrnsCnt = "TrnsCnt";
    /**
     * Lists the receipt print choices. PRINT_RECEIPT_SETTLE has the value "Settle", the same as
     * settle_type.
     */
    public static final String PRINT_RECEIPT_BOTH="Both";
    public static final String PRINT_RECEIPT_NO="No";
    public static final String PRINT_RECEIPT_MER="Merchant";
    public static final String PRINT_RECEIPT_CUST="Customer";
    public static final String PRINT_RECEIPT_SETTLE="Settle";



    /**
     * Host and port are kept side by side; the port 48777 lies within the valid TCP range of 0 to
     * 65535.
     */
    public static final String spin_tunnel_host = "tunnel.example";
    /**
     * NetworkInterval and HBInterval are plain ints with no unit fixed in this class, so a new
     * value must follow the unit their readers assume.
     */
    public static final int NetworkInterval = 3000;
    public static final int HBInterval = 30;
    public static final int spin_tunnel_port = 48777;
    /**
     * Differs from userChoice only in letter case, which gives it a distinct string value.
     */
    public static final String userchoice = "userchoice";
    public static final String SPIN_PROXY_HB = "SPIN_PROXY_HB";

    /**
     * Unlike the DvPayLite names after it, this is non-final, so its value can be changed at run
     * time.
     */
    public static String TPN = "TPN";
    public static final String DvPayLiteCredit="DvPayLiteCredit";
    public static final String DvPayLiteCashAlter="DvPayLiteCashAlter";
    public static final String DvPayLiteCash="DvPayLiteCash";

}
