package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.EnumSet;
import java.util.List;

/**
 * A transaction the application builds and hands to the transaction processor.
 */
public interface ECLTransactionInterface {
    boolean canCancel();
    ECLValidationErrors validate();
    ECLTransactionType getType();
    ECLLanguageInformation getLanguageInformation();
    String getInvoiceNumber();
    void setInvoiceNumber(String invoiceNumber);
}
