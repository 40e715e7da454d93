package com.fenterio.commerce;

public interface ECLTransactionRequirementsInterface {
    boolean isTaxRequired();
    boolean isGratuityRequired();
    boolean isDiscountRequired();
}
