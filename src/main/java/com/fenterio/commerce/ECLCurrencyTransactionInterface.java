package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.EnumSet;
import java.util.List;

/**
 * A sale or pre-auth: a subtotal with optional tax, discount and gratuity.
 */
public interface ECLCurrencyTransactionInterface extends ECLTransactionInterface {
    ECLMoney getTotal();
    ECLMoney getTotalWithoutGratuity();
    ECLMoney getTax();
    ECLMoney getSubtotal();
    ECLMoney getDiscount();
    String getNote();
    boolean getIsTaxInclusive();
    ECLMoney getGratuity();
    boolean isGratuityRequested();
    boolean isGratuityAmountSpecified();
    boolean isGratuityCustomAmountEntryAllowed();
    List<ECLGratuityQuickValue> getGratuityQuickValues();
    String getMerchantTransactionReference();
    void setMerchantTransactionReference(String merchantTransactionReference);
    void setDiscount(ECLMoney discount);
    void setNote(String note);
    void setTax(ECLMoney tax);
    void setIsTaxInclusive(boolean isTaxInclusive);
    void setGratuity(ECLMoney gratuity);
    void setGratuityRequested(boolean gratuityRequested);
    void setGratuityCustomAmountEntryAllowed(boolean allowCustomAmountEntry);
    void setGratuityQuickValues(List<ECLGratuityQuickValue> gratuityQuickValues);
}
