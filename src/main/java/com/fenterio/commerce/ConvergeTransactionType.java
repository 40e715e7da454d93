/*
 * Pairs each Converge transaction type with a fixed text code. toString returns the code and
 * fromText maps a code back to its constant; since all codes are distinct, the two are inverses
 * for every constant.
 */
package com.fenterio.commerce;

enum ConvergeTransactionType {
    SALE_CASH("cashsale"),
    SALE_CREDITCARD("ccsale"),
    SALE_EMVCARD("emvchipsale"),
    SALE_EMV_SWIPE("emvswipesale"),
    SALE_DEBITCARD("dbpurchase"),
    SALE_GIFTCARD("egcsale"),
    LINKED_REFUND_CREDITCARD("ccreturn"),
    LINKED_REFUND_DEBITCARD("dbreturn"),
    REFUND_EMV_CHIP("emvchipreturn"),
    REFUND_DEBIT_EMV_CHIP("emvchipdebitreturn"),
    VOID_CREDITCARD("ccvoid"),
    SALE_CREDITCARD_FORCE("ccforce"),
    PREAUTH_CREDITCARD("ccauthonly"),
    PREAUTH_COMPLETE("cccomplete"),
    PREAUTH_DELETE("ccdelete"),
    PREAUTH_EMVCARD("emvchipauthonly"),
    PREAUTH_EMV_SWIPE("emvswipeauthonly"),
    ACTIVATION_GIFTCARD("egcactivation"),
    RELOAD_GIFTCARD("egcreload"),
    BALANCEINQUIRY_GIFTCARD("egcbalinquiry"),
    BALANCEINQUIRY_CREDITCARD("ccbalinquiry"),
    BALANCEINQUIRY_DEBITCARD("dbbainquiry"),
    QUERY("txnquery"),
    EMAILRECEIPT("txnemail"),
    LOYALTY_REDEEM("ltredeem"),
    LOYALTY_REFUND("ltreturn"),
    LOYALTY_ISSUE("ltaddpoints"),
    LOYALTY_VOID("ltvoid"),
    LOYALTY_MEMBER_INQUIRY("ltmemberinquiry"),
    LOYALTY_PROMOTION_INQUIRY("ltinquiry"),
    LOYALTY_LEAD_INQUIRY("ltleadinquiry"),
    LOYALTY_ENROLLMENT("ltenrollment"),
    /**
     * AccountSetupRequest uses this type to retrieve account information.
     */
    TERMINAL_SETUP("terminalsetup"),
    SIGNATURE("ccsignature"),
    EMV_UPDATE("emvchipupdatetxn"),
    EMV_REVERSE("emvreverse"),
    EMV_UPDATE_KEYS("emvkeyexchange"),
    SESSION_KEYS_RETRIEVAL("caddbkeyexchange"),
    STANDALONE_REFUND_CASH("cashcredit"),
    STANDALONE_REFUND_CREDITCARD("cccredit"),
    STANDALONE_REFUND_GIFTCARD("egccredit"),
    CREDENTIALS_INQUIRY("credentialsinquiry"),
    CATALOG_QUERY("catalogquery"),
    CATALOG_PRODUCT_QUERY("catalogproductquery");

    /**
     * Codes are compared ignoring case, so two codes that differ only by case would make fromText
     * always return the earlier one.
     */
    private final String text;

    private ConvergeTransactionType(String text) {
        this.text = text;
    }

    /**
     * Linear search in declaration order, ignoring case: "CCSALE" returns SALE_CREDITCARD.
     * Unmatched text throws IllegalArgumentException with the text in the message.
     */
    public static ConvergeTransactionType fromText(String txtString) throws IllegalArgumentException {
        // a null parameter falls through to the exception
        if (txtString != null) {
            for (ConvergeTransactionType type : ConvergeTransactionType.values()) {
                if (txtString.equalsIgnoreCase(type.text)) {
                    return type;
                }
            }
        }
        throw new IllegalArgumentException("No ConvergeAPITransactionType constant with text " + txtString + " found");
    }

    @Override
    public String toString() {
        return this.text;
    }
}
