package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.EnumSet;
import java.util.List;

/**
 * How a transaction is paid.
 */
public interface ECLTenderInterface {
    boolean isCard();
    boolean isCreditCard();
    boolean isTokenizedCard();
    boolean isDebitCard();
    boolean isManualCardEntry();
    boolean hasMagStripeData();
    boolean hasEmvData();
    boolean hasAvsData(ECLAVSField field);
    ECLTenderType getType();
    ECLValidationErrors validate(ECLTransactionType transactionType);
    void setAVSField(ECLAVSField avsField, String avsValue);
}
