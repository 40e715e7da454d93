/*
 * Holds fixed receipt labels for total lines and short code strings. Every field is a public
 * static final String, and the class has no behaviour.
 */
package com.bellera.app.top.device.printer;

public class PrinterConstants {
    /**
     * TOTAL ends in two spaces instead of a colon, so text built from it keeps that spacing.
     */
    public static final String TOTAL = "Total:  ";
    public static final String BASE_AMOUNT = "Base Amount:";
    public static final String TOTAL_TIP = "Total Tip:";
    public static final String TOTAL_FEE = "Total Fee:";
    public static final String TOTAL_CASHBACK = "Total Cash Back:";
    public static final String TOTAL_DISCOUNT = "Total Discount:";
    public static final String TOTAL_STATE_TAX = "Total State Tax:";
    public static final String TOTAL_LOCAL_TAX = "Total Local Tax:";
    public static final String TOTAL_TAX = "Total Tax:";
    public static final String DTI_FEE_TOTAL = "DTI Fee Total:";
    public static final String SURCHARGE_FEE_TOTAL = "SurCharge Fee Total:";
    public static final String CUSTOM_FEE_TOTAL = "Custom Fee Total:";
    public static final String NET_DEP_TOTAL = "Net Dep. Total:";
    public static final String TOTAL_WITHOUT_FEE = "Total w/o Fee:";
    public static final String TOTAL_WITHOUT_DTI_FEE = "Total Fee w/o DTI Fee:";
    public static final String TOTAL_WITHOUT_SURCHARGE_FEE = "Total Fee w/o SurCharge Fee:";
    public static final String TOTAL_WITHOUT_TAX = "Total w/o Tax:";
    public static final String TOTAL_WITHOUT_DISCOUNT = "Total w/o Discount:";
    public static final String TOTAL_WITHOUT_CUSTOM_FEE = "Total w/o Custom Fee:";
    public static final String TOTAL_WITHOUT_TIP = "Total w/o Tip:";
    public static final String TOTAL_WITHOUT_FEE_AND_TIP = "Total w/o Fee, w/o Tip:";
    /**
     * These four single-letter values must stay distinct, because they are used as type codes, not
     * as printed labels.
     */
    public static final String CREDIT_CONSTANT = "C";
    public static final String DEBIT_CONSTANT = "D";
    public static final String INTEGER_CONSTANT = "I";
    public static final String PERCENTAGE_CONSTANT = "P";
    public static final String T_HEADERS = "T_Headers";
}
