package com.fenterio.commerce;

public interface ECLTransactionRequirementsInterface { //GEN
    boolean isTaxRequired();
    boolean isGratuityRequired();
    boolean isDiscountRequired();
}
