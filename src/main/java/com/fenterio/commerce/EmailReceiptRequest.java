package com.fenterio.commerce;

public class EmailReceiptRequest {
    public void updateCustomerEmailAddressStoredInTransaction(boolean p0) { }
    public EmailReceiptRequest(ECLTerminalConfiguration eCLTerminalConfiguration, MerchantSession merchantSession, String string2, Object object3) { }
}
