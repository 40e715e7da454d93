package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.EnumSet;
import java.util.List;

/**
 * A void of an earlier transaction.
 */
public interface ECLVoidTransactionInterface extends ECLTransactionInterface {
    String getTransactionIdentifier();
    void setTransactionIdentifier(String originalTransactionIdentifier);
}
