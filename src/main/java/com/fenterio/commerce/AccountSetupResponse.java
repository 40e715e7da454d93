/*
 * Holds the raw string fields of an account-setup reply, which AccountSetupReceiver converts into
 * typed account and terminal settings; of these, only vm_emv_debit_preference and
 * billingMerchantId are null-checked there.
 */
package com.fenterio.commerce;

class AccountSetupResponse extends TransactionResponse {
    public String vm_region;
    public String vm_currency;
    public String vm_catalog;
    public String POSLanguage;
    public String ContactEmail;
    public String Address1;
    public String City;
    public String StateProvince;
    public String PostalCode;

    public String CVN;          // Card verification number
    public String AVS;          // Address verification service
    public String InvoiceNumber;
    public String vm_friendly_name;
    public String vm_emv_debit_preference;
    public String vm_market_segment;
    public String vm_emv_signature_removal_preference;

    public String billingInvoicingEnabled;
    public String billingMerchantId;
}
