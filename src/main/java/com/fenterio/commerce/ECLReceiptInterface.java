package com.fenterio.commerce;

/**
 * A receipt the application can print or e-mail.
 */
public interface ECLReceiptInterface {
    ECLCommerceError validate();

    ECLReceiptType getType();
}
