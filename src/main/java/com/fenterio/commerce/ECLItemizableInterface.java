package com.fenterio.commerce;

import java.math.BigDecimal;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.List;

public interface ECLItemizableInterface {
    List<ECLCurrencyTransactionItemInterface> getCopyOfItems();

    ECLCurrencyTransactionItemInterface createAndAddItem(String description, ECLMoney pricePerItem, BigDecimal count);
    ECLCurrencyTransactionItemInterface createAndAddItem(String description, ECLMoney pricePerItem, BigDecimal count, String productCode, String commodityCode, String unitOfMeasure, ECLMoney itemTotal);
    ECLCurrencyTransactionItemInterface createItem(String description);
    void addItem(ECLCurrencyTransactionItemInterface CurrencyTransactionItemInterface);
    void removeItem(ECLCurrencyTransactionItemInterface CurrencyTransactionItemInterface);
    void clearItems();
}
