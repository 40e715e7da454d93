/*
 * Holds a customer and a merchant receipt string, set in the constructor and read through getters.
 */
package com.bellera.app.top.uilayer.sdk.models;

public class ReceiptsData {

    String customerReceipt, merchantReceipt;
    public ReceiptsData(String customerReceipt, String merchantReceipt){
        this.customerReceipt = customerReceipt;
        this.merchantReceipt = merchantReceipt;
    }

    public String getCustomerReceipt() {
        return customerReceipt;
    }

    public String getMerchantReceipt() {
        return merchantReceipt;
    }

}
